package unnamed;

import static org.junit.Assert.*;

import com.sonyericsson.kx.KxMIDlet;
import java.util.function.BooleanSupplier;
import org.junit.Test;

/** J21 garden and J22 ranch, sub-screens of the components screen (state 6), against the stand-in server. */
public class FarmTest {
    /** Logs in once, goes to the components screen and opens its row id (79 garden, 82 ranch). */
    private static FarmMenuScreen open(int id) throws Exception {
        MainCanvas canvas = Phone.start();
        if (canvas.state != 6) {
            Phone.login();
            Phone.press(-3);
            await(() -> canvas.state == 6);
        }
        MainScreen screen = canvas.componentsScreen;
        for (int i = 0; i < screen.menuIds.length && screen.menuIds[screen.selectedIndex] != id; i++) Phone.press(-2);
        Phone.press(-5);
        await(() -> MainScreen.showingSubScreen);
        return (FarmMenuScreen) screen.subScreen;
    }

    /** Waits for the condition, the running request to end and the wait screen, which takes the keys, to close. */
    private static void await(BooleanSupplier condition) throws Exception {
        Phone.waitFor(() -> condition.getAsBoolean() && KxMIDlet.actionHandler.currentTask == null && !MainCanvas.waitDialogActive);
    }

    private static void to(FarmMenuScreen farm, int row) {
        for (int i = 0; i < farm.itemCount && farm.selectedIndex != row; i++) Phone.press(-2);
    }

    /** Selects the row and waits for the popup with the server's answer; returns its text and closes it. */
    private static String act(FarmMenuScreen farm, int row, int softKey) throws Exception {
        to(farm, row);
        // The soft keys follow the selected row on the next frame.
        await(() -> KxMIDlet.mainScreen.softKeys[1] == softKey);
        Phone.press(-5);
        await(() -> farm.active);
        String text = farm.prompt.text;
        Phone.press(-5);
        return text;
    }

    private static void back(FarmMenuScreen farm, int mode) throws Exception {
        Phone.press(-7);
        await(() -> mode < 0 ? !MainScreen.showingSubScreen : farm.mode == mode);
    }

    @Test
    public void gardenHarvestFriendsStealAndBack() throws Exception {
        FarmMenuScreen garden = open(79);
        assertEquals(0, garden.mode);
        ItemInfo cabbage = (ItemInfo) garden.currentFarm.crops.elementAt(0);
        assertEquals(2, cabbage.status);
        assertTrue(act(garden, 0, 137).contains(cabbage.title));
        assertEquals(0, ((ItemInfo) garden.currentFarm.crops.elementAt(0)).status);

        to(garden, garden.itemCount - 1);
        await(() -> KxMIDlet.mainScreen.softKeys[1] == 125);
        Phone.press(-5);
        await(() -> garden.mode == 1);
        ImageEntry lei = (ImageEntry) garden.catalog.items.elementAt(0);
        await(() -> lei.image != null);
        Phone.press(-5);
        await(() -> garden.mode == 2 && garden.currentFarm.avatar != null);
        assertEquals(lei.friendUid, garden.currentFarm.ownerUid);
        ItemInfo melon = (ItemInfo) garden.currentFarm.crops.elementAt(0);
        assertTrue(act(garden, 0, 138).contains(melon.title));
        assertEquals(1, ((ItemInfo) garden.currentFarm.crops.elementAt(0)).stolen);
        // A crop can be stolen once: the second try shows the fixed failure text.
        assertEquals("失败！", act(garden, 0, 138));

        back(garden, 1);
        back(garden, 0);
        // Back in the own garden, a harvest reloads the own garden, not the friend's last seen.
        act(garden, 2, 137);
        assertEquals(0, garden.mode);
        assertEquals("1001", garden.currentFarm.ownerUid);
        back(garden, -1);
    }

    @Test
    public void ranchHarvestCollectFriendsStealAndBack() throws Exception {
        FarmScreen ranch = (FarmScreen) open(82);
        assertEquals(0, ranch.mode);
        PageInfo eggs = (PageInfo) ranch.currentRanch.products.elementAt(0);
        assertTrue(act(ranch, 0, 137).contains(eggs.name));
        assertEquals(1, ranch.currentRanch.products.size());

        // Animals follow the products: the chicken has eggs to collect, the pig is grown.
        AnimalEntry chicken = (AnimalEntry) ranch.currentRanch.animals.elementAt(0);
        assertEquals(2, chicken.byProduct);
        assertTrue(act(ranch, 1, 139).contains(chicken.label));
        assertEquals(1, ((AnimalEntry) ranch.currentRanch.animals.elementAt(0)).byProduct);
        assertEquals(2, ranch.currentRanch.products.size());
        AnimalEntry pig = (AnimalEntry) ranch.currentRanch.animals.elementAt(2);
        assertEquals(2, pig.status);
        assertTrue(act(ranch, 4, 137).contains(pig.label));
        assertEquals(2, ranch.currentRanch.animals.size());

        to(ranch, ranch.itemCount - 1);
        Phone.press(-5);
        await(() -> ranch.mode == 1);
        ImageEntry lei = (ImageEntry) ranch.ranchFriendList.items.elementAt(0);
        await(() -> lei.image != null);
        Phone.press(-5);
        await(() -> ranch.mode == 2 && ranch.currentRanch.avatar != null);
        assertEquals(lei.friendUid, ranch.currentRanch.ownerUid);
        PageInfo wool = (PageInfo) ranch.currentRanch.products.elementAt(0);
        assertTrue(act(ranch, 0, 138).contains(wool.name));
        assertEquals(1, ((PageInfo) ranch.currentRanch.products.elementAt(0)).stolen);

        back(ranch, 1);
        back(ranch, 0);
        act(ranch, 0, 137);
        assertEquals(0, ranch.mode);
        assertEquals("1001", ranch.currentRanch.ownerUid);
        // With both products harvested the own ranch has 3 rows. A cursor kept from row 3 of the
        // friend's ranch comes back inside them through the list's last row.
        act(ranch, 0, 137);
        to(ranch, ranch.itemCount - 1);
        Phone.press(-5);
        await(() -> ranch.mode == 1);
        Phone.press(-5);
        await(() -> ranch.mode == 2 && ranch.currentRanch.avatar != null);
        to(ranch, 3);
        back(ranch, 1);
        to(ranch, ranch.itemCount - 1);
        Phone.press(-5);
        await(() -> ranch.mode == 0);
        assertEquals(3, ranch.itemCount);
        assertEquals(2, ranch.selectedIndex);
        back(ranch, -1);
    }

    /** Key 4 on a growing crop or animal puts an event into the calendar five minutes before its harvest time. */
    @Test
    public void remindersFallFiveMinutesBeforeHarvest() throws Exception {
        FarmMenuScreen garden = open(79);
        ApiClient api = new ApiClient("http://127.0.0.1:" + Phone.server.getPort());
        to(garden, 1);
        await(() -> KxMIDlet.mainScreen.softKeys[1] == 140);
        Phone.press(-5);
        AlbumEntry g = new AlbumEntry();
        assertEquals(1, api.loadGarden(KxMIDlet.apiClient.uid, KxMIDlet.apiClient.verify, null, g));
        ItemInfo tomato = (ItemInfo) g.crops.elementAt(1);
        // The summary ends in one space a row index, so equal names on other rows differ.
        assertReminder(tomato.harvestTime, g.name + "的花园菜地中的" + tomato.title + "可以收获啦！ ");
        await(() -> !MainCanvas.dialogVisible);
        back(garden, -1);

        FarmScreen ranch = (FarmScreen) open(82);
        int row = ranch.currentRanch.products.size() + 1;
        to(ranch, row);
        await(() -> KxMIDlet.mainScreen.softKeys[1] == 140);
        Phone.press(-5);
        Book r = new Book();
        assertEquals(1, api.loadRanch(KxMIDlet.apiClient.uid, KxMIDlet.apiClient.verify, null, r));
        AnimalEntry cow = (AnimalEntry) r.animals.elementAt(1);
        assertReminder(cow.growTime, r.name + "的花园牧场中的" + cow.label + "可以生产啦！ ");
        await(() -> !MainCanvas.dialogVisible);
        back(ranch, -1);
    }

    /** A harvest time that is not a number keeps the plot's or the animal's texts, which paint its row. */
    @Test
    public void harvestTimeThatIsNotANumberKeepsTheRowTexts() throws Exception {
        FarmMenuScreen garden = open(79);
        back(garden, -1);
        ItemInfo plot = (ItemInfo) garden.currentFarm.crops.elementAt(0);
        plot.harvestTime = "";
        plot.descBlock = plot.nameBlock = null;
        garden.loadFarmData();
        assertNotNull(plot.descBlock);
        assertNotNull(plot.nameBlock);
        back(garden, -1);
        FarmScreen ranch = (FarmScreen) open(82);
        back(ranch, -1);
        AnimalEntry animal = (AnimalEntry) ranch.currentRanch.animals.elementAt(0);
        animal.growTime = "";
        animal.descBlock = animal.nameBlock = null;
        ranch.loadFarmData();
        assertNotNull(animal.descBlock);
        assertNotNull(animal.nameBlock);
        back(ranch, -1);
    }

    private static void assertReminder(String htime, String summary) {
        long t = Long.parseLong(htime);
        assertTrue(KxMIDlet.hasCalendarEvent(MiscUtil.toCalendar("" + (t - 300)), summary, false));
        assertFalse(KxMIDlet.hasCalendarEvent(MiscUtil.toCalendar(htime), summary, false));
    }

    /** A friend without a garden (1004) or ranch (1003) answers -7: dialog 92, and the friends list stays. */
    @Test
    public void friendWithoutTheComponentGetsDialog92() throws Exception {
        FarmMenuScreen garden = open(79);
        assertMinusSeven(garden, "1004", 52);
        back(garden, 0);
        back(garden, -1);
        FarmScreen ranch = (FarmScreen) open(82);
        assertMinusSeven(ranch, "1003", 46);
        back(ranch, 0);
        back(ranch, -1);
    }

    private static void assertMinusSeven(FarmMenuScreen farm, String fuid, int kind) throws Exception {
        to(farm, farm.itemCount - 1);
        Phone.press(-5);
        await(() -> farm.mode == 1);
        FriendList list = farm instanceof FarmScreen ? ((FarmScreen) farm).ranchFriendList : farm.catalog;
        // The icons' request (45/51) also sets dialogKind when it ends.
        await(() -> ((ImageEntry) list.items.lastElement()).image != null);
        int row = 0;
        while (!((ImageEntry) list.items.elementAt(row)).friendUid.equals(fuid)) row++;
        to(farm, row);
        Phone.press(-5);
        await(() -> MainCanvas.dialogVisible);
        assertEquals(kind, MainCanvas.dialogKind);
        assertFalse(MainCanvas.dialogPositive);
        Phone.press(-5);
        assertFalse(MainCanvas.dialogVisible);
        assertEquals(1, farm.mode);
    }
}

package unnamed;

import static org.junit.Assert.*;

import com.sonyericsson.kx.KxMIDlet;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.net.ServerSocket;
import java.util.Vector;
import javax.microedition.content.Registry;
import org.junit.Test;

/** J7-J11: the news screen, its status box, comments, browser pages and refresh. */
public class NewsTest {
    /** The URLs the MIDlet handed to platformRequest; MicroEmulator reports each as a message. */
    static final Vector urls = new Vector();

    static {
        org.microemu.app.ui.Message.addListener((level, title, text, error) -> urls.add(text.substring(text.indexOf("http"))));
    }

    private static FriendsScreen news() throws Exception {
        MainCanvas canvas = Phone.start();
        if (canvas.state != 3) {
            Phone.login();
        }
        LoginTest.newsLoaded(canvas);
        return canvas.mainMenuScreen;
    }

    private static void select(FriendsScreen news, int row) {
        while (news.menu.selected != row) {
            Phone.press(news.menu.selected < row ? -2 : -1);
        }
    }

    /** A client of its own (the MIDlet's one connection stays free) for looking at the server. */
    static ApiClient server() {
        return new ApiClient(ApiClient.baseUrl);
    }

    /** The status is changed on the server, as from another device. */
    private static void statusElsewhere(String text) {
        assertEquals(1, server().updateStatus(MainCanvas.uid, MainCanvas.verify, text));
    }

    @Test
    public void showsOwnProfileAndFriendsNews() throws Exception {
        FriendsScreen news = news();
        assertEquals("王小明", news.titleLabel.text);
        assertEquals(KxMIDlet.homeInfo.status, news.infoLabel.text);
        assertEquals(50, MainCanvas.ownAvatar.getWidth());
        assertArrayEquals(new String[] {"1002", "1003", "1004", "1005", "1006"}, news.uids);
        assertArrayEquals(new int[] {0, 3, 1, 2, 5}, news.iconIndex);
        Phone.waitFor(() -> news.thumbnails[4] != null);
        for (int i = 0; i < 5; i++) {
            assertNotNull(news.thumbnails[i]);
            assertTrue(news.timeTexts[i].matches("\\d+-\\d+ \\d+:\\d\\d"));
        }
    }

    /** Without an avatar address in the home data the news screen is still rebuilt. */
    @Test
    public void reloadWithoutAnAvatarAddress() throws Exception {
        FriendsScreen news = news();
        String logo = KxMIDlet.homeInfo.logoUrl;
        OptionsMenu menu = news.menu;
        KxMIDlet.homeInfo.logoUrl = null;
        KxMIDlet.syncCompleted = true;
        Phone.waitFor(() -> !KxMIDlet.syncCompleted);
        assertNotSame(menu, news.menu);
        // The avatar request forgets the old address; the next reload with it loads the avatar again.
        Phone.waitFor(() -> news.loadedAvatarUrl == null);
        KxMIDlet.homeInfo.logoUrl = logo;
        KxMIDlet.syncCompleted = true;
        Phone.waitFor(() -> MainCanvas.ownAvatar != null);
    }

    /** A panel uses all its maxLines rows before the ellipsis, after a face or an indent that ends a row. */
    @Test
    public void faceTextPanelCountsEachRowOnce() throws Exception {
        Phone.start();
        javax.microedition.lcdui.Font f = Theme.defaultFont;
        int c = f.stringWidth("一"), w = 4 * c + 16;
        String row = new String(new char[(w - 1) / c]).replace("\0", "一");
        // The face ends the first row, and the text after it takes rows 2 and 3.
        FaceTextPanel p = new FaceTextPanel(0, "一一一一:D " + row + row, 0, 0, w, 200, f, 0, 2, 0, 3);
        assertEquals(3 * p.lineSpacing, p.contentSize);
        // An indent that leaves no room moves the text to x 0, and it keeps both of its rows.
        p = new FaceTextPanel(0, false, row + row + ":D ", 0, 0, w, 200, w, f, 0, 2, 0, 2);
        assertEquals(row, p.lines[0]);
        assertEquals(row, p.lines[1]);
    }

    @Test
    public void setStatusSendsItAndTellsThePeer() throws Exception {
        FriendsScreen news = news();
        select(news, 0);
        Phone.press(-5);
        assertEquals(39, KxMIDlet.textBoxTitleIndex);
        Registry.sent.clear();
        Phone.enter("在写测试");
        Phone.waitFor(() -> "在写测试".equals(KxMIDlet.homeInfo.status));
        assertEquals("在写测试", news.infoLabel.text);
        DataInputStream peer = new DataInputStream(new ByteArrayInputStream(LoginTest.sent("UPDATE_STATUS").getData()));
        peer.readUTF();
        assertEquals("在写测试", peer.readUTF());
    }

    @Test
    public void failedStatusReopensTheBoxWithTheText() throws Exception {
        FriendsScreen news = news();
        select(news, 0);
        String url = ApiClient.baseUrl;
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        ApiClient.baseUrl = "http://127.0.0.1:" + closed.getLocalPort();
        try {
            Phone.press(-5);
            Phone.enter("发不出去");
            Phone.waitFor(() -> MainCanvas.dialogVisible && MainCanvas.dialogKind == 34 && !MainCanvas.waitDialogActive);
        } finally {
            ApiClient.baseUrl = url;
        }
        assertFalse(MainCanvas.dialogPositive);
        Phone.press(-5);
        Phone.waitFor(() -> KxMIDlet.instance.display.getCurrent() == KxMIDlet.instance.textBox);
        assertEquals("发不出去", KxMIDlet.instance.textBox.getString());
        assertEquals(0, news.menu.selected);
        // Confirmed again with the server back, it updates the status, not a friend's news comment.
        Phone.enter("发不出去");
        Phone.waitFor(() -> "发不出去".equals(KxMIDlet.homeInfo.status));
        assertEquals(34, MainCanvas.dialogKind);
        assertTrue(MainCanvas.dialogPositive);
    }

    @Test
    public void commentOnAFriendsNews() throws Exception {
        FriendsScreen news = news();
        select(news, 1);
        Phone.press(-5);
        assertEquals(46, KxMIDlet.textBoxTitleIndex);
        Phone.enter("拍得好");
        Phone.waitFor(() -> MainCanvas.dialogVisible && MainCanvas.dialogKind == 40);
        assertTrue(MainCanvas.dialogPositive);
        AlbumList sent = new AlbumList();
        assertEquals(1, server().loadSentComments(MainCanvas.uid, MainCanvas.verify, 12, sent));
        boolean found = false;
        for (int i = 0; i < sent.entries.size(); i++) {
            found |= "拍得好".equals(((BaseDetail) sent.entries.get(i)).lastSummary);
        }
        assertTrue(found);
        Phone.waitFor(() -> !MainCanvas.dialogVisible);
    }

    @Test
    public void opensTheFriendsPageAndTheOwnHomeInTheBrowser() throws Exception {
        FriendsScreen news = news();
        String session = MainCanvas.wapVerify.substring(MainCanvas.wapVerify.indexOf('_'));
        select(news, 4);
        assertNull(news.itemIds[3]);
        urls.clear();
        Phone.press(-5);
        Phone.waitFor(() -> urls.size() == 1);
        assertEquals("http://wap.kaixin001.com/record/list.php?verify=1005" + session, urls.get(0));
        // The more row comes with ten friends' news or more; the stand-in has five.
        FriendsScreen.hasMore = true;
        select(news, 0);
        Phone.press(-1);
        Phone.press(-5);
        Phone.waitFor(() -> urls.size() == 2);
        assertEquals("http://wap.kaixin001.com/home/?uid=1001&verify=" + MainCanvas.wapVerify, urls.get(1));
        Phone.press(-2);
        FriendsScreen.hasMore = false;
    }

    @Test
    public void menuRefreshTimerAndRefreshInvocationReloadTheNews() throws Exception {
        FriendsScreen news = news();
        statusElsewhere("一");
        Phone.press(-6);
        Phone.press(-5);
        Phone.waitFor(() -> KxMIDlet.mainScreen.mainMenuScreen.infoLabel.text.equals("一"));
        statusElsewhere("二");
        Registry.sent.clear();
        KxMIDlet.lastRefreshTime -= MainCanvas.refreshIntervalSec * 1000L;
        Phone.waitFor(() -> KxMIDlet.mainScreen.mainMenuScreen.infoLabel.text.equals("二"));
        LoginTest.sent("REFRESH");
        statusElsewhere("三");
        Registry.deliver("REFRESH", null, null);
        Phone.waitFor(() -> KxMIDlet.mainScreen.mainMenuScreen.infoLabel.text.equals("三"));
    }
}

/*
 * Drives the options menu with keys and checks that each choice reaches MainCanvas, is sent to the
 * peer as CONFIG and is written by SaveStore. It also checks that a CONFIG invocation from the
 * peer sets and saves the settings, and that SaveStore reads back every field it writes. Each test
 * clears the fields before calling SaveStore.load, so the asserted values can only come from
 * storage. All tests share one phone, so fields that later tests depend on are put back at the
 * end.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.content.Registry;
import org.junit.Test;

/** J6: the settings of the options menu, kept by SaveStore and carried by CONFIG both ways. */
public class SettingsTest {
    /** On an option page, moves the radio selection to row. */
    private static void choose(int row) {
        // No extra wait is needed: each press holds over a frame and then pauses, so
        // optionSelected has been updated by the next check.
        while (OptionsMenu.optionSelected != row) {
            Phone.press(-2);
        }
        Phone.press(-5);
    }

    @Test
    public void intervalStandbyAndPhotoSizeAreSavedAndSentAsConfig() throws Exception {
        MainCanvas canvas = Phone.login();
        Phone.press(-6);
        Phone.press(-2);
        Phone.press(-2);
        Phone.press(-5);
        // Page numbers are checked after each select, so a wrong cursor move fails here rather
        // than changing the wrong setting.
        assertEquals(3, OptionsMenu.currentPage);
        choose(1);
        assertEquals(1, MainCanvas.standbyDisplayOption);
        Phone.press(-7);
        Phone.press(-2);
        Phone.press(-5);
        assertEquals(2, OptionsMenu.currentPage);
        choose(0);
        assertEquals(0, MainCanvas.photoSizeIndex);
        Phone.press(-7);
        Phone.press(-1);
        Phone.press(-1);
        Phone.press(-5);
        assertEquals(1, OptionsMenu.currentPage);
        choose(0);
        assertEquals(600, MainCanvas.refreshIntervalSec);
        // Emptied first, so LoginTest.sent finds the CONFIG sent when this page is left and not an
        // older one.
        Registry.sent.clear();
        Phone.press(-7);
        ConfigData config = ProfileCodec.parseProfile(LoginTest.sent("CONFIG").getData());
        assertEquals(600, config.refreshSeconds);
        // Standby option 1 is sent as false; the CONFIG test below maps false back to option 1.
        assertFalse(config.standbyDisplayOn);
        LoginTest.sent("SESSION");
        // The second right soft key closes the menu itself, and it is this close that writes the
        // settings.
        Phone.press(-7);
        assertFalse(OptionsMenu.open);
        assertArrayEquals(new int[] {131, 46, 130}, canvas.softKeys);
        // Closing the menu saved them: the next start reads them back.
        MainCanvas.refreshIntervalSec = 0;
        MainCanvas.standbyDisplayOption = 0;
        MainCanvas.photoSizeIndex = 1;
        assertTrue(SaveStore.load());
        assertEquals(600, MainCanvas.refreshIntervalSec);
        assertEquals(1, MainCanvas.standbyDisplayOption);
        assertEquals(0, MainCanvas.photoSizeIndex);
    }

    @Test
    public void configFromThePeerSetsEachSetting() throws Exception {
        MainCanvas canvas = Phone.start();
        // Besides the name, password and remember flag, the two false flags turn the traffic
        // notice off and set standby option 1, as asserted below.
        Registry.deliver("CONFIG", null, ProfileCodec.encodeProfile("a@b.c", "pw1234", true, 43200, false, false));
        Phone.waitFor(() -> "a@b.c".equals(MainCanvas.userName));
        assertEquals("pw1234", MainCanvas.password);
        assertTrue(MainCanvas.rememberPassword);
        assertFalse(MainCanvas.trafficNoticeOn);
        assertEquals(43200, MainCanvas.refreshIntervalSec);
        assertEquals(1, MainCanvas.standbyDisplayOption);
        // The fields are cleared before loading to prove that receiving CONFIG also saved them.
        MainCanvas.rememberPassword = false;
        MainCanvas.standbyDisplayOption = 0;
        assertTrue(SaveStore.load());
        assertTrue(MainCanvas.rememberPassword);
        assertEquals(1, MainCanvas.standbyDisplayOption);
        // Put back so that later tests on the shared phone see the traffic notice again.
        MainCanvas.trafficNoticeOn = true;
        LoginTest.shown(canvas);
    }

    @Test
    public void saveStoreReadsBackWhatItWrote() throws Exception {
        Phone.start();
        MainCanvas.subscriberChanged = true;
        MainCanvas.soundOn = false;
        MainCanvas.photoSizeIndex = 2;
        MainCanvas.trafficNoticeOffUser = "x@y.z";
        MainCanvas.lastSubscriberNumber = "13900000000";
        // A null uid is read back as an empty string, as the assertion below shows.
        MainCanvas.uid = null;
        MainCanvas.wapVerify = "1001_ab";
        MainCanvas.loginsSinceUpgradeCheck = 7;
        MainCanvas.lastUpgradeCheckTime = System.currentTimeMillis();
        // The time is kept so that the long value can be compared exactly after the reload.
        long time = MainCanvas.lastUpgradeCheckTime;
        SaveStore.save();
        MainCanvas.subscriberChanged = false;
        MainCanvas.soundOn = true;
        MainCanvas.photoSizeIndex = 0;
        MainCanvas.trafficNoticeOffUser = MainCanvas.lastSubscriberNumber = MainCanvas.wapVerify = null;
        MainCanvas.loginsSinceUpgradeCheck = 0;
        MainCanvas.lastUpgradeCheckTime = 0;
        assertTrue(SaveStore.load());
        assertTrue(MainCanvas.subscriberChanged);
        assertFalse(MainCanvas.soundOn);
        assertEquals(2, MainCanvas.photoSizeIndex);
        assertEquals("x@y.z", MainCanvas.trafficNoticeOffUser);
        assertEquals("13900000000", MainCanvas.lastSubscriberNumber);
        assertEquals("", MainCanvas.uid);
        assertEquals("1001_ab", MainCanvas.wapVerify);
        assertEquals(7, MainCanvas.loginsSinceUpgradeCheck);
        assertEquals(time, MainCanvas.lastUpgradeCheckTime);
        // Reset so that later tests do not start from a changed subscriber.
        MainCanvas.subscriberChanged = false;
        MainCanvas.lastSubscriberNumber = "";
    }
}

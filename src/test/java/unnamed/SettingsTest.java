package unnamed;

import static org.junit.Assert.*;

import javax.microedition.content.Registry;
import org.junit.Test;

/** J6: the settings of the options menu, kept by SaveStore and carried by CONFIG both ways. */
public class SettingsTest {
    /** On an option page, moves the radio selection to row. */
    private static void choose(int row) {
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
        assertEquals(3, OptionsMenu.currentPage);
        choose(1);
        assertEquals(1, MainCanvas.loadingState);
        Phone.press(-7);
        Phone.press(-2);
        Phone.press(-5);
        assertEquals(2, OptionsMenu.currentPage);
        choose(0);
        assertEquals(0, MainCanvas.platformFlag);
        Phone.press(-7);
        Phone.press(-1);
        Phone.press(-1);
        Phone.press(-5);
        assertEquals(1, OptionsMenu.currentPage);
        choose(0);
        assertEquals(600, MainCanvas.refreshIntervalSec);
        Registry.sent.clear();
        Phone.press(-7);
        ConfigData config = ProfileCodec.parseProfile(LoginTest.sent("CONFIG").getData());
        assertEquals(600, config.refreshSeconds);
        assertFalse(config.connectWifi);
        LoginTest.sent("SESSION");
        Phone.press(-7);
        assertFalse(OptionsMenu.initialized);
        assertArrayEquals(new int[] {131, 46, 130}, canvas.softKeys);
        // Closing the menu saved them: the next start reads them back.
        MainCanvas.refreshIntervalSec = 0;
        MainCanvas.loadingState = 0;
        MainCanvas.platformFlag = 1;
        assertTrue(SaveStore.load());
        assertEquals(600, MainCanvas.refreshIntervalSec);
        assertEquals(1, MainCanvas.loadingState);
        assertEquals(0, MainCanvas.platformFlag);
    }

    @Test
    public void configFromThePeerSetsEachSetting() throws Exception {
        MainCanvas canvas = Phone.start();
        Registry.deliver("CONFIG", null, ProfileCodec.encodeProfile("a@b.c", "pw1234", true, 43200, false, false));
        Phone.waitFor(() -> "a@b.c".equals(MainCanvas.userName));
        assertEquals("pw1234", MainCanvas.lastUserName);
        assertTrue(MainCanvas.dialogPending);
        assertFalse(MainCanvas.vibrateOn);
        assertEquals(43200, MainCanvas.refreshIntervalSec);
        assertEquals(1, MainCanvas.loadingState);
        MainCanvas.dialogPending = false;
        MainCanvas.loadingState = 0;
        assertTrue(SaveStore.load());
        assertTrue(MainCanvas.dialogPending);
        assertEquals(1, MainCanvas.loadingState);
        MainCanvas.vibrateOn = true;
        LoginTest.shown(canvas);
    }

    @Test
    public void saveStoreReadsBackWhatItWrote() throws Exception {
        Phone.start();
        MainCanvas.refreshPending = true;
        MainCanvas.soundOn = false;
        MainCanvas.platformFlag = 2;
        MainCanvas.inboxUrl = "x@y.z";
        MainCanvas.lastSessionId = "13900000000";
        MainCanvas.sessionKey = null;
        MainCanvas.verifyToken = "1001_ab";
        MainCanvas.lastKeyAction = 7;
        MainCanvas.lastPaintTime = System.currentTimeMillis();
        long time = MainCanvas.lastPaintTime;
        SaveStore.save();
        MainCanvas.refreshPending = false;
        MainCanvas.soundOn = true;
        MainCanvas.platformFlag = 0;
        MainCanvas.inboxUrl = MainCanvas.lastSessionId = MainCanvas.verifyToken = null;
        MainCanvas.lastKeyAction = 0;
        MainCanvas.lastPaintTime = 0;
        assertTrue(SaveStore.load());
        assertTrue(MainCanvas.refreshPending);
        assertFalse(MainCanvas.soundOn);
        assertEquals(2, MainCanvas.platformFlag);
        assertEquals("x@y.z", MainCanvas.inboxUrl);
        assertEquals("13900000000", MainCanvas.lastSessionId);
        assertEquals("", MainCanvas.sessionKey);
        assertEquals("1001_ab", MainCanvas.verifyToken);
        assertEquals(7, MainCanvas.lastKeyAction);
        assertEquals(time, MainCanvas.lastPaintTime);
        MainCanvas.refreshPending = false;
        MainCanvas.lastSessionId = "";
    }
}

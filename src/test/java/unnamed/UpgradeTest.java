package unnamed;

import static org.junit.Assert.*;

import com.sonyericsson.ams.Installer;
import com.sonyericsson.kx.KxMIDlet;
import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;
import org.junit.Test;

/** J26: the upgrade check at login, its prompt and install, throttled by the saved counters. */
public class UpgradeTest {
    private static String sent() {
        String urls = "";
        for (Object invoc : Registry.sent.toArray()) {
            urls += " " + ((Invocation) invoc).getURL();
        }
        return urls;
    }

    @Test
    public void checkAtLoginPromptsAndInstallsThePeer() throws Exception {
        System.setProperty("kxstub.newestVersion", "1.1.0");
        MainCanvas canvas = Phone.start();
        MainCanvas.loginsSinceUpgradeCheck = 19; // saved: 19 logins since the last check
        Phone.submitLogin(canvas);
        Phone.waitFor(() -> canvas.loginScreen.dialogType == 3 && canvas.loginScreen.overlayOpen);
        Phone.press(-5);
        Phone.waitFor(() -> canvas.state == 3);
        Installer installer = (Installer) Installer.installed.lastElement();
        assertEquals("kx_hs_1.1.0.jad", installer.jadName);
        assertEquals("kx_hs_1.1.0.jar", installer.jarName);
        assertTrue(installer.jar.size() > 0);
        // The peer is stopped, then told; the login's own CONFIG, sent once a second, may fall between.
        Phone.waitFor(() -> sent().matches(".* STOP( CONFIG)? CONFIG UPGRADE.*"));
        MainCanvas.loginsSinceUpgradeCheck = 7;
        SaveStore.load();
        assertEquals(0, MainCanvas.loginsSinceUpgradeCheck); // the check restarts the count
        assertTrue(System.currentTimeMillis() - MainCanvas.lastUpgradeCheckTime < 60000);
    }

    /**
     * No network, no check; a missing or other peer version needs an upgrade; equal versions ask
     * the server (KXUpgradeURL), whose redirect means a newer one.
     */
    @Test
    public void upgradeDecision() throws Exception {
        Phone.start();
        assertFalse(UpgradeChecker.needsUpgrade(KxMIDlet.instance, 0));
        System.clearProperty("kxstub.newestVersion");
        assertTrue(UpgradeChecker.needsUpgrade(KxMIDlet.instance, 1));
        System.setProperty("kx.hs.version", "0.9.0");
        assertTrue(UpgradeChecker.needsUpgrade(KxMIDlet.instance, 1));
        System.setProperty("kx.hs.version", "1.0.0");
        assertFalse(UpgradeChecker.needsUpgrade(KxMIDlet.instance, 1));
        System.setProperty("kxstub.newestVersion", "1.0.1");
        assertTrue(UpgradeChecker.needsUpgrade(KxMIDlet.instance, 1));
        System.clearProperty("kx.hs.version");
    }
}

package unnamed;

import com.sonyericsson.kx.KxMIDlet;
import java.io.File;
import java.io.FileWriter;
import java.util.function.BooleanSupplier;
import kxstub.ApiServer;

/**
 * Test helper: one stand-in API server and one MicroEmulator phone (headless, 240x320) running
 * KxMIDlet, shared by all tests of the JVM, and the keys and text a user would give it.
 */
final class Phone {
    static ApiServer server;

    static synchronized MainCanvas start() throws Exception {
        if (server == null) {
            server = ApiServer.start(0);
            File jad = File.createTempFile("phone", ".jad");
            jad.deleteOnExit();
            FileWriter out = new FileWriter(jad);
            out.write("MIDlet-1: KX,,com.sonyericsson.kx.KxMIDlet\nMIDlet-Name: KX\nMIDlet-Vendor: KX\n"
                    + "MIDlet-Version: 1.0.0\nKXApiURL: http://127.0.0.1:" + server.getPort() + "\n"
                    + "KXUpgradeURL: http://127.0.0.1:" + server.getPort() + "/client\n");
            out.close();
            System.setProperty("java.awt.headless", "true");
            System.setProperty("com.sonyericsson.net.rat", "3G");
            org.microemu.app.Headless.main(new String[] {"--propertiesjad", jad.getPath(), "--resizableDevice", "240",
                "320", "--rms", "memory", "--appclassloader", "system", "com.sonyericsson.kx.KxMIDlet"});
            waitFor(() -> KxMIDlet.mainScreen != null && KxMIDlet.mainScreen.state == 1
                    && KxMIDlet.mainScreen.isShown());
        }
        return KxMIDlet.mainScreen;
    }

    /** Logs in from the login screen with the seeded account, as a user does, and waits for the news screen. */
    static MainCanvas login() throws Exception {
        MainCanvas canvas = start();
        submitLogin(canvas);
        waitFor(() -> canvas.state == 3);
        return canvas;
    }

    /** Fills the login form with the seeded account, presses login, then OK on the data-charge notice. */
    static void submitLogin(MainCanvas canvas) throws Exception {
        press(-5);
        enter("user@example.com");
        press(-2);
        press(-5);
        enter("secret1");
        press(-6);
        waitFor(() -> canvas.loginScreen.mode == 1);
        press(-6);
    }

    /** Presses and releases a key: -6/-7 soft keys, -5 select, -1..-4 up, down, left, right. */
    static void press(int keyCode) {
        KxMIDlet.mainScreen.keyPressed(keyCode);
        // Held over one frame, as a finger does: keys are read once a frame (1 s while hidden).
        pause(Math.max(150, MainCanvas.frameDelay + 100));
        KxMIDlet.mainScreen.keyReleased(keyCode);
        pause(250);
    }

    /** Types into the open TextBox and confirms it, as its OK command does; the canvas runs one slow hidden frame after. */
    static void enter(String text) throws Exception {
        waitFor(() -> KxMIDlet.instance.display.getCurrent() == KxMIDlet.instance.textBox);
        KxMIDlet.instance.textBox.setString(text);
        KxMIDlet.instance.commandAction(KxMIDlet.textBoxOkCommand, KxMIDlet.instance.textBox);
        waitFor(() -> KxMIDlet.mainScreen.isShown());
        pause(1200);
    }

    static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}

package unnamed;

import static org.junit.Assert.*;

import com.sonyericsson.kx.KxMIDlet;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;
import org.junit.Test;

/** J2-J4: the login form and its outcomes, the remembered login and the SIM check at start, switch user. */
public class LoginTest {
    /** Back to the login form, from the news screen through the options menu's "switch user". */
    static MainCanvas toLogin() throws Exception {
        MainCanvas canvas = Phone.start();
        if (canvas.state != 1) {
            newsLoaded(canvas);
            Phone.press(-6);
            for (int i = 0; i < 5; i++) {
                Phone.press(-2);
            }
            Phone.press(-5);
        }
        if (canvas.loginScreen.mode == 2) {
            Phone.press(-5);
        }
        return canvas;
    }

    /**
     * Waits until the news screen has loaded its avatar and the invocations it queued have gone
     * out (one poll of the sending thread), so leaving it does not race them.
     */
    static void newsLoaded(MainCanvas canvas) throws Exception {
        Phone.waitFor(() -> canvas.state == 3 && MainCanvas.ownAvatar != null);
        Phone.pause(1500);
    }

    /** The first frame (and an invocation) sets the canvas current again: one frame to settle. */
    static void shown(MainCanvas canvas) throws Exception {
        Phone.waitFor(() -> canvas.isShown() && MainCanvas.frameDelay == 70);
        Phone.pause(300);
    }

    /** Types the account and the password into the form's two fields. */
    static void fill(String account, String password) throws Exception {
        for (int i = 0; i < 6 && KxMIDlet.mainScreen.loginScreen.menu.selected != 1; i++) {
            Phone.press(-1);
        }
        Phone.press(-5);
        Phone.enter(account);
        Phone.press(-2);
        Phone.press(-5);
        Phone.enter(password);
    }

    /** The login key and, on the data-charge notice, its OK key. */
    static void login(MainCanvas canvas) {
        Phone.press(-6);
        assertEquals(1, canvas.loginScreen.mode);
        Phone.press(-6);
    }

    /** The first invocation named url that the MIDlet sent since Registry.sent was last cleared. */
    static Invocation sent(String url) throws Exception {
        Phone.waitFor(() -> find(url) != null);
        return find(url);
    }

    private static Invocation find(String url) {
        synchronized (Registry.sent) {
            for (int i = 0; i < Registry.sent.size(); i++) {
                if (((Invocation) Registry.sent.get(i)).getURL().equals(url)) {
                    return (Invocation) Registry.sent.get(i);
                }
            }
        }
        return null;
    }

    private static int failedLogin(MainCanvas canvas, String account, String password) throws Exception {
        fill(account, password);
        login(canvas);
        Phone.waitFor(() -> canvas.state == 1 && canvas.loginScreen.mode == 2);
        Phone.press(-5);
        return canvas.loginScreen.loginResult;
    }

    @Test
    public void loginOpensTheNewsAndTellsThePeer() throws Exception {
        MainCanvas canvas = toLogin();
        Registry.sent.clear();
        fill("user@example.com", "secret1");
        login(canvas);
        Phone.waitFor(() -> canvas.state == 3);
        assertTrue(KxMIDlet.loggedIn);
        assertEquals("1001", MainCanvas.uid);
        assertEquals("", MainCanvas.password);
        sent("SESSION");
        sent("REFRESH");
    }

    @Test
    public void wrongPasswordUnknownAccountAndShortPasswordShowTheirMessages() throws Exception {
        MainCanvas canvas = toLogin();
        assertEquals(-1, failedLogin(canvas, "user@example.com", "wrongpw"));
        assertEquals(-2, failedLogin(canvas, "nobody@example.com", "secret1"));
        fill("user@example.com", "abc");
        Phone.press(-6);
        assertEquals(2, canvas.loginScreen.mode);
        assertEquals(100, canvas.loginScreen.loginResult);
        Phone.press(-5);
        assertEquals(0, canvas.loginScreen.mode);
    }

    /** Cancel returns to the form at once, for the login (request 0) and for one with a picture waiting (request 2). */
    @Test
    public void cancelOnTheSendingScreenReturnsToTheForm() throws Exception {
        for (int request = 0; request <= 2; request += 2) {
            MainCanvas canvas = toLogin();
            KxMIDlet.photoPending = request == 2; // as a picture handed over before login leaves it
            fill("user@example.com", "secret1");
            String url = ApiClient.baseUrl;
            ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
            // With its queue full the login's connect waits, and the request cannot end at once on cancel.
            try {
                while (true) new Socket().connect(silent.getLocalSocketAddress(), 300);
            } catch (SocketTimeoutException e) {
            }
            ApiClient.baseUrl = "http://127.0.0.1:" + silent.getLocalPort();
            try {
                login(canvas);
                Phone.waitFor(() -> canvas.state == 2);
                assertEquals(request, MainCanvas.requestId);
                Phone.press(-7);
                assertEquals(1, canvas.state);
            } finally {
                ApiClient.baseUrl = url;
                silent.close();
            }
            Phone.waitFor(() -> canvas.requestThread.finished);
            assertEquals(1, canvas.state);
            assertFalse(KxMIDlet.loggedIn);
        }
    }

    @Test
    public void switchUserReturnsToTheFormAndSendsConfig() throws Exception {
        MainCanvas canvas = toLogin();
        fill("user@example.com", "secret1");
        login(canvas);
        Phone.waitFor(() -> canvas.state == 3);
        Registry.sent.clear();
        toLogin();
        assertEquals(1, canvas.state);
        assertFalse(KxMIDlet.loggedIn);
        assertEquals("user@example.com", ProfileCodec.parseProfile(sent("CONFIG").getData()).username);
        // The avatar of the news screen, when still loading, asks for UPDATE_STATUS after it is gone.
        Registry.sent.clear();
        KxMIDlet.instance.dispatchCommand("UPDATE_STATUS");
        KxMIDlet.instance.dispatchCommand("SESSION");
        sent("SESSION");
    }

    @Test
    public void rememberedLoginAtStartAndTheSimCheckThatClearsIt() throws Exception {
        MainCanvas canvas = toLogin();
        fill("user@example.com", "secret1");
        Phone.press(-2);
        Phone.press(-5);
        assertTrue(MainCanvas.rememberPassword);
        Phone.press(-6);
        Phone.press(-5);
        assertFalse(MainCanvas.trafficNoticeOn);
        Phone.press(-6);
        newsLoaded(canvas);
        // The next start reads the record store and runs its first frame (state 0), which logs in.
        MainCanvas.userName = "";
        MainCanvas.password = "";
        MainCanvas.rememberPassword = false;
        assertTrue(SaveStore.load());
        RequestThread before = canvas.requestThread;
        canvas.state = 0;
        Phone.waitFor(() -> canvas.requestThread != before && canvas.state == 3);
        assertEquals("secret1", MainCanvas.password);
        shown(canvas);
        newsLoaded(canvas);
        // Another SIM: the remembered password is dropped and the notice shows instead.
        System.setProperty("com.sonyericsson.sim.subscribernumber", "13900000000");
        try {
            canvas.state = 0;
            Phone.waitFor(() -> canvas.loginScreen.overlayOpen && MainCanvas.lastSubscriberNumber.equals("13900000000"));
        } finally {
            System.clearProperty("com.sonyericsson.sim.subscribernumber");
        }
        shown(canvas);
        assertEquals(4, canvas.loginScreen.dialogType);
        assertFalse(MainCanvas.rememberPassword);
        assertEquals("", MainCanvas.password);
        Phone.press(-5);
        assertFalse(canvas.loginScreen.overlayOpen);
        assertEquals(1, canvas.state);
    }
}

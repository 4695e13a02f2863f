/*
 * Drives the MIDlet through javax.microedition.content invocations. Registry.deliver hands it an
 * action and its data as the home-screen peer would, and Registry.sent collects what it sends
 * back. The tests run in name order because they share one MIDlet. The first acts before login,
 * the second logs in and runs each action up to STOP, and the third reads back the data the first
 * two left in Registry.sent. record builds the data for actions that carry a name, and lastSent
 * finds the newest sent invocation of an action.
 */
package unnamed;

import static org.junit.Assert.*;

import com.sonyericsson.kx.KxMIDlet;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J24 and J25: the invocations the home-screen peer hands over, and those the MIDlet sends it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InvocationTest {
    /** A name and no payload, as ProfileCodec.decodeRecord reads it. */
    private static byte[] record(String name) throws Exception {
        // The name goes first, as writeUTF's two-byte length and bytes, then -1 where the payload
        // would be.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        data.writeUTF(name);
        data.writeInt(-1);
        return out.toByteArray();
    }

    private static byte[] lastSent(String action) {
        // Walks from the end so that, when an action went out more than once (CONFIG at login and
        // again on STOP), the newest one is read.
        for (int i = Registry.sent.size() - 1; i >= 0; i--) {
            Invocation invoc = (Invocation) Registry.sent.get(i);
            if (invoc.getURL().equals(action)) {
                // Each read-back also checks that the invocation carries the type KXHS:.
                assertEquals("KXHS:", invoc.getType());
                return invoc.getData();
            }
        }
        // Throwing here keeps a null return for invocations that were sent with no data, such as
        // REFRESH.
        throw new AssertionError(action + " not sent");
    }

    /** Before login only START, STOP, CONFIG and SESSION act; the rest change no screen and queue no request. */
    @Test
    public void a_beforeLoginShowAndRefreshDoNothing() throws Exception {
        MainCanvas canvas = Phone.start();
        for (String action : new String[] {"SHOW", "SHOW_STATUS", "SHOW_BIRTHDAY", "SHOW_MESSAGE", "REFRESH", "UPDATE_STATUS"}) {
            Registry.deliver(action, null, record("1003"));
        }
        // Gives the ignored actions time to be handled before checking that the login screen
        // (state 1) is still up and no worker was started.
        Phone.pause(500);
        assertEquals(1, canvas.state);
        assertNull(KxMIDlet.actionHandler.worker);
        // CONFIG acts before login: its profile sets user name, password and refresh interval, and
        // with these flags the standby display option becomes 1.
        Registry.deliver("CONFIG", null, ProfileCodec.encodeProfile("ann@example.com", "pw1234", false, 600, true, false));
        assertEquals("ann@example.com", MainCanvas.userName);
        assertEquals("pw1234", MainCanvas.password);
        assertEquals(600, MainCanvas.refreshIntervalSec);
        assertEquals(1, MainCanvas.standbyDisplayOption);
        // Only the uid and the wap verify of the header are checked, not its middle field.
        Registry.deliver("SESSION", null, Serializer.writeHeader("7", "v", "w"));
        assertEquals("7", MainCanvas.uid);
        assertEquals("w", MainCanvas.wapVerify);
        Phone.pause(500);
    }

    @Test
    public void b_eachInvocationDoesItsJob() throws Exception {
        MainCanvas canvas = Phone.login();
        Registry.deliver("UPDATE_STATUS", null, record("Out fishing"));
        assertEquals("Out fishing", canvas.mainMenuScreen.infoLabel.text);
        Registry.deliver("SHOW_MESSAGE", null, null);
        Phone.waitFor(() -> canvas.state == 5);
        String uid = canvas.mainMenuScreen.uids[canvas.mainMenuScreen.uids.length - 1];
        Registry.deliver("SHOW_STATUS", null, record(uid));
        assertEquals(3, canvas.state);
        // The menu row is one past the uid's index in uids. Taking the last uid moves the
        // selection past row 1, so a selection that never moved fails the next check.
        assertEquals(java.util.Arrays.asList(canvas.mainMenuScreen.uids).indexOf(uid) + 1, canvas.mainMenuScreen.menu.selected);
        assertTrue(canvas.mainMenuScreen.menu.selected > 1);
        Registry.deliver("SHOW_BIRTHDAY", null, record("1004"));
        Phone.waitFor(() -> canvas.state == 5 && canvas.messageScreen.state == 20);
        assertEquals("1004", canvas.messageScreen.birthdays.entries[canvas.messageScreen.selectedIndex].friendId);
        Registry.deliver("SHOW", null, null);
        assertEquals(3, canvas.state);
        Registry.deliver("REFRESH", null, null);
        // REFRESH runs a request with action code 43, and the wait lasts until that worker has
        // finished.
        Phone.waitFor(() -> KxMIDlet.actionHandler.worker.actionCode == 43 && KxMIDlet.actionHandler.worker.finished);
        Phone.pause(1500); // the peer is told UPDATE_STATUS after the reload
        Thread loop = canvas.gameThread;
        Registry.deliver("START", null, null);
        Phone.waitFor(() -> canvas.state == 1);
        // START goes back to the login screen but keeps the same game loop thread instead of
        // starting another.
        assertSame(loop, canvas.gameThread);
        Registry.deliver("STOP", null, null);
        assertFalse(KxMIDlet.instance.running);
        assertEquals("CONFIG", ((Invocation) Registry.sent.lastElement()).getURL());
    }

    /** What the MIDlet sent while logging in and in the test above reads back as it was written. */
    @Test
    public void c_sentInvocationsReadBack() throws Exception {
        // CONFIG here is the one sent on STOP in the test before, so this relies on the name
        // order.
        ConfigData config = ProfileCodec.parseProfile(lastSent("CONFIG"));
        assertEquals("user@example.com", config.username);
        assertEquals(MainCanvas.refreshIntervalSec, config.refreshSeconds);
        Header session = Serializer.readHeader(lastSent("SESSION"));
        assertEquals(KxMIDlet.apiClient.uid, session.uid);
        assertEquals(KxMIDlet.apiClient.verify, session.verify);
        DataInputStream status = new DataInputStream(new ByteArrayInputStream(lastSent("UPDATE_STATUS")));
        assertEquals("王小明", status.readUTF());
        assertEquals("今天天气不错", status.readUTF());
        status.readUTF();
        assertTrue(status.readInt() > 0); // own avatar
        DataInputStream counts = new DataInputStream(new ByteArrayInputStream(lastSent("SHOW_MESSAGE")));
        assertEquals(MessageCanvas.unreadCounts.length, counts.readInt());
        // REFRESH is sent with no data.
        assertNull(lastSent("REFRESH"));
        for (String action : new String[] {"SHOW_STATUS", "SHOW_BIRTHDAY", "UPGRADE"}) {
            // sendRequest reports true for each of these, and none of them carries data.
            assertTrue(KxMIDlet.instance.sendRequest(action));
            assertNull(lastSent(action));
        }
    }
}

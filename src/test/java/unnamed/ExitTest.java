package unnamed;

import static org.junit.Assert.*;

import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;
import org.junit.Test;

/** J5: the right soft key on the login screen saves, tells the peer CONFIG and STOP, and ends the MIDlet. */
public class ExitTest {
    @Test
    public void exitKeyStopsTheMidletAndTellsThePeer() throws Exception {
        MainCanvas canvas = Phone.start();
        int sent = Registry.sent.size();
        Phone.press(-7);
        Phone.waitFor(() -> !canvas.running);
        assertEquals("CONFIG", ((Invocation) Registry.sent.get(sent)).getURL());
        assertEquals("STOP", ((Invocation) Registry.sent.lastElement()).getURL());
    }
}

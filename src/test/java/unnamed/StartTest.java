package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** J1: the MIDlet starts in the emulator, loads its strings and shows the login screen. */
public class StartTest {
    @Test
    public void startsOnTheLoginScreenWithItsSoftKeys() throws Exception {
        MainCanvas canvas = Phone.start();
        assertEquals(1, canvas.state);
        assertEquals(158, MainCanvas.strings.length);
        assertTrue(MainCanvas.strings[121].length() > 0);
        assertArrayEquals(new int[] {121, 123, 122}, canvas.softKeys);
    }
}

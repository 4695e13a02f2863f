// Stand-in for the phone API (JSR-75 PIM), used when the MIDlet runs in MicroEmulator.
package javax.microedition.pim;

public class PIMException extends Exception {
    public PIMException(String message) {
        super(message);
    }
}

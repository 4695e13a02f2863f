// Stand-in for the phone API (JSR-75 PIM), used when the MIDlet runs in MicroEmulator.
package javax.microedition.pim;

public interface Event extends PIMItem {
    int ALARM = 100;
    int END = 102;
    int START = 106;
    int SUMMARY = 107;
}

// Stand-in for the phone API (JSR-234 AMMS), used when the MIDlet runs in MicroEmulator.
package javax.microedition.amms.control;

public interface ImageFormatControl extends FormatControl {
}

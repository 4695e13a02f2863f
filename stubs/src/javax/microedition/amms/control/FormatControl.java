// Stand-in for the phone API (JSR-234 AMMS), used when the MIDlet runs in MicroEmulator.
package javax.microedition.amms.control;

import javax.microedition.media.Control;

public interface FormatControl extends Control {
    void setFormat(String format);

    int setParameter(String parameter, int value);
}

// Stand-in for the phone API (JSR-234 AMMS), used when the MIDlet runs in MicroEmulator.
package javax.microedition.amms.control.imageeffect;

import javax.microedition.amms.control.EffectControl;

public interface ImageTransformControl extends EffectControl {
    int getSourceWidth();

    int getSourceHeight();

    void setSourceRect(int x, int y, int width, int height);

    void setTargetSize(int width, int height, int rotation);
}

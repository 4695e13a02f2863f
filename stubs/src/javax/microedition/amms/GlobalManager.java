// Stand-in for the phone API (JSR-234 AMMS), used when the MIDlet runs in MicroEmulator.
package javax.microedition.amms;

import javax.microedition.media.MediaException;

public class GlobalManager {
    private GlobalManager() {
    }

    public static MediaProcessor createMediaProcessor(String contentType) throws MediaException {
        if (!"image/jpeg".equals(contentType)) {
            throw new MediaException(contentType);
        }
        return new MediaProcessor();
    }
}

package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Plain record of image metadata; image stays null until assigned.
 */
public final class ImageEntry {
    public String friendName;
    public short mature;
    public String logoUrl;
    public String matureTime;
    public String friendUid;
    public Image image;
}

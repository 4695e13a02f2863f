package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One friend of a farm friend list; image stays null until assigned.
 */
public final class ImageEntry {
    public String friendName;
    public short mature;
    public String logoUrl;
    public String matureTime;
    public String friendUid;
    public Image image;
}

package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Plain record of image metadata; image stays null until assigned.
 */
public final class ImageEntry {
    public String description;
    public short index;
    public String name;
    public String path;
    public String title;
    public Image image;
}

package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Plain record; crops starts as an empty Vector, avatar stays null until set.
 */
public final class AlbumEntry {
    public Image avatar;
    public String ownerUid;
    public String name;
    public String logoUrl;
    public Vector crops = new Vector();
}

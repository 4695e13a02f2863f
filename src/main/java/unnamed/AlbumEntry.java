package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Plain record; tracks starts as an empty Vector, cover stays null until set.
 */
public final class AlbumEntry {
    public Image cover;
    public String artist;
    public String name;
    public String path;
    public Vector tracks = new Vector();
}

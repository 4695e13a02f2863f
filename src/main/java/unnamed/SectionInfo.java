package unnamed;

import java.util.Vector;

/**
 * Plain record; entries starts as an empty Vector, position at zero.
 */
public final class SectionInfo {
    public Vector entries = new Vector();
    public String heading;
    public int position;
}

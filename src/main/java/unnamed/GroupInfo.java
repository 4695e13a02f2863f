package unnamed;

import java.util.Vector;

/**
 * Plain record; members starts as an empty Vector and size at zero.
 */
public final class GroupInfo {
    public String label;
    public Vector members = new Vector();
    public int size;
}

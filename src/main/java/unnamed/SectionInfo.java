package unnamed;

import java.util.Vector;

/**
 * Plain record; items starts as an empty Vector, replyCount at zero.
 */
public final class SectionInfo {
    public Vector items = new Vector();
    public String targetId;
    public int replyCount;
}

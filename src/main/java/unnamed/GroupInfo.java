package unnamed;

import java.util.Vector;

/**
 * Plain record; items starts as an empty Vector and replyCount at zero.
 */
public final class GroupInfo {
    public String targetId;
    public Vector items = new Vector();
    public int replyCount;
}

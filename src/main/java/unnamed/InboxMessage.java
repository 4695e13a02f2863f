package unnamed;

import java.util.Vector;

/**
 * One inbox thread. friendNames holds one name for each id in friendUids.
 */
public final class InboxMessage {
    public Vector friendUids = new Vector();
    public Vector friendNames = new Vector();
    public String messageId;
    public String logoUrl;
    public String friendUid;
    public String summary;
    public String createTime;
    public int messageCount;
    public int unreadCount;
    public int messageType;
}

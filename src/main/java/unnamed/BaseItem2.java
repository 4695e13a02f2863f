package unnamed;

/**
 * One thread of the received board comments: a sent board thread with its unread count and the
 * last writer.
 */
public class BaseItem2 extends BaseItem {
    public int unreadCount;
    public String lastFriendUid;
    public String lastFriendName;
}

package unnamed;

/**
 * One thread of the received board comments.
 */
public class BaseItem2 {
    public String logoUrl;
    public String threadCid;
    public String friendUid;
    public String friendName;
    public int messageType;
    public int commentCount;
    public int unreadCount;
    public String summary;
    public String createTime;
    public String lastFriendUid;
    public String lastFriendName;
    public String lastSummary;
    public String lastCreateTime;
}

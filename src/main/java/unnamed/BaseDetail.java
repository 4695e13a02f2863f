package unnamed;

/**
 * One comment thread of the received or sent comment lists. thumbnail is the photo URL.
 */
public class BaseDetail {
    public String appId;
    public String title;
    public String logoUrl;
    public String threadCid;
    public String friendUid;
    public String friendName;
    public int messageType;
    public int commentCount;
    public int unreadCount;
    public String summary;
    public String createTime;
    public String thumbnail;
    public String lastFriendUid;
    public String lastFriendName;
    public String lastSummary;
    public String lastCreateTime;
}

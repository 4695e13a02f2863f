package unnamed;

/**
 * One thread of the sent board comments.
 */
public class BaseItem {
    public String logoUrl;
    public String threadCid;
    public String friendUid;
    public String friendName;
    public int messageType;
    public int commentCount;
    public String summary;
    public String createTime;
    public String lastSummary;
    public String lastCreateTime;
}

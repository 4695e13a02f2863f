package unnamed;

/**
 * One message of an inbox thread.
 */
public final class MessageItem {
    public String logoUrl;
    public String messageId;
    public String friendUid;
    public String friendName;
    public String summary;
    public String createTime;
}

package unnamed;

/**
 * One reply of a board thread.
 */
public final class UCommentItem {
    public String commentId;
    public String friendUid;
    public String friendName;
    public String summary;
    public String logoUrl;
    public String createTime;
}

package unnamed;

/**
 * One reply of a sent board thread. Every field stays null until assigned.
 */
public final class AccountInfo {
    public String logoUrl;
    public String friendUid;
    public String summary;
    public String friendName;
    public String createTime;
    public String commentId;

    public AccountInfo() {
    }
}

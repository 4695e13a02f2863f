package unnamed;

/**
 * Plain record; strings start null and enabled starts false.
 */
public final class ContentRecord {
    public String appId;
    public String content;
    public String sysMessageId;
    public boolean enabled;
    public String createTime;
}

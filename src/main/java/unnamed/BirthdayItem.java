package unnamed;

/**
 * One birthday reminder; giftNotSent is true while no present was sent for it.
 */
public final class BirthdayItem {
    public String logoUrl;
    public String sysMessageId;
    public String friendUid;
    public String friendName;
    public String birthday;
    public String description;
    public boolean giftNotSent;
    public String createTime;
}

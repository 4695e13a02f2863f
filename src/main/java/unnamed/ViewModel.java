/*
 * Holds one birthday entry for display. copyFrom sets the text fields from a BirthdayItem, while
 * the images, daysLeft, captionLines, calendarDate and the reminder and event fields are plain
 * public state. They start as null, false or zero until assigned.
 */
package unnamed;

import java.util.Calendar;

import javax.microedition.lcdui.Image;

public final class ViewModel {
    public String logoUrl;
    public String sysMessageId;
    public String friendId;
    public String friendName;
    public String birthday;
    public boolean giftSent;
    public String createdTime;
    public Image avatar;
    public Image largeAvatar;
    public int daysLeft;
    public String[] captionLines;
    public Calendar calendarDate;
    public boolean reminderSet;
    public String eventTitle;
    public String reminderText;

    /**
     * Copies seven fields; the other fields keep their values. giftSent is the inverse of
     * giftNotSent, and friendName goes through MiscUtil.truncate with 3.
     */
    public final void copyFrom(BirthdayItem birthdayItem) {
        this.logoUrl = birthdayItem.logoUrl;
        this.sysMessageId = birthdayItem.sysMessageId;
        // The source's friendUid is stored under the name friendId.
        this.friendId = birthdayItem.friendUid;
        this.friendName = MiscUtil.truncate(birthdayItem.friendName, 3);
        this.birthday = birthdayItem.birthday;
        this.giftSent = !birthdayItem.giftNotSent;
        this.createdTime = birthdayItem.createTime;
    }
}

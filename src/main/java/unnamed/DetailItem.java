package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Detail record that adds images, bounds and index fields to BaseDetail.
 */
public final class DetailItem extends BaseDetail {
    public FaceTextPanel commentPanel;
    public int appType;
    public int height;
    public Image photo;
    public Image avatar;
    public Image appIcon;
    public FaceTextPanel titlePanel;

    /**
     * Copies every shown BaseDetail field as is, except friendName. The fields added by this class are
     * left untouched.
     */
    public final void copyFrom(BaseDetail baseDetail) {
        this.appId = baseDetail.appId;
        this.title = baseDetail.title;
        this.logoUrl = baseDetail.logoUrl;
        this.threadCid = baseDetail.threadCid;
        this.friendUid = baseDetail.friendUid;
        this.friendName = baseDetail.friendName;
        // Names longer than three characters become their first three plus "...", so "Monday"
        // becomes "Mon...".
        if (this.friendName != null && this.friendName.length() > 3) {
            this.friendName = new StringBuffer(String.valueOf(this.friendName.substring(0, 3))).append("...").toString();
        }
        this.messageType = baseDetail.messageType;
        this.commentCount = baseDetail.commentCount;
        this.unreadCount = baseDetail.unreadCount;
        this.summary = baseDetail.summary;
        this.createTime = baseDetail.createTime;
        this.thumbnail = baseDetail.thumbnail;
        this.lastFriendUid = baseDetail.lastFriendUid;
        this.lastFriendName = baseDetail.lastFriendName;
        this.lastSummary = baseDetail.lastSummary;
        this.lastCreateTime = baseDetail.lastCreateTime;
    }
}

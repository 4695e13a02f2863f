/*
 * Holds a detail record that takes its fields from another BaseDetail and adds images, panels, a
 * type and a height, which copyFrom leaves untouched.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class PhotoDetail extends BaseDetail {
   public Image avatar;
   public Image photo;
   public Image appIcon;
   public int appType;
   public int height;
   public FaceTextPanel titlePanel;
   public FaceTextPanel commentPanel;

   /**
    * Copies field references from source. A friend name longer than 3 characters becomes its first
    * 3 characters plus "...", so "Alexander" becomes "Ale...". avatar, photo, appIcon, appType,
    * height and both panels keep their existing values.
    */
   public final void copyFrom(BaseDetail source) {
      this.appId = source.appId;
      this.title = source.title;
      this.logoUrl = source.logoUrl;
      this.threadCid = source.threadCid;
      this.friendUid = source.friendUid;
      this.friendName = source.friendName;
      if(this.friendName != null && this.friendName.length() > 3) {
         this.friendName = (new StringBuffer(String.valueOf(this.friendName.substring(0, 3)))).append("...").toString();
      }

      this.messageType = source.messageType;
      this.commentCount = source.commentCount;
      this.unreadCount = source.unreadCount;
      this.summary = source.summary;
      this.createTime = source.createTime;
      this.thumbnail = source.thumbnail;
      this.lastFriendUid = source.lastFriendUid;
      this.lastFriendName = source.lastFriendName;
      this.lastSummary = source.lastSummary;
      this.lastCreateTime = source.lastCreateTime;
   }
}

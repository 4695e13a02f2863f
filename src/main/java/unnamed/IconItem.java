package unnamed;

import javax.microedition.lcdui.Image;

/////
//
//  an item with an icon and a display style
//
public final class IconItem extends BaseItem2 {
   public Image avatar;
   public FaceTextPanel textPanel;

   /**
    * Copies the item fields from source. friendName is cut to three characters plus "...", so
    * "Dragon" becomes "Dra...", and createTime is passed through TextFormatter. avatar and
    * textPanel are left unchanged.
    */
   public final void copyFrom(BaseItem2 source) {

      this.logoUrl = source.logoUrl;
      this.threadCid = source.threadCid;
      this.friendUid = source.friendUid;
      this.friendName = source.friendName;

      // Shorten long short names to three characters plus an ellipsis
      if (this.friendName != null && this.friendName.length() > 3) {
         this.friendName = 
         (new StringBuffer(String.valueOf(this.friendName.substring(0, 3)))).append("...")
         .toString();
      }

      this.messageType = source.messageType;
      this.commentCount = source.commentCount;
      this.unreadCount = source.unreadCount;
      this.summary = source.summary;

      this.createTime = (new TextFormatter(source.createTime))
      .toString();
      this.lastFriendUid = source.lastFriendUid;
      this.lastFriendName = source.lastFriendName;
      this.lastSummary = source.lastSummary;
      this.lastCreateTime = source.lastCreateTime;
   }
}

/*
 * Holds a list item that takes a subset of a BaseItem's fields and adds an avatar and two text
 * panels, which copyFrom leaves untouched.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class PhotoItem extends BaseItem {
   public Image avatar;
   public FaceTextPanel textPanel;
   public FaceTextPanel captionPanel;

   /**
    * A friend name longer than 3 characters is cut to 3 characters plus "...", for example
    * "Alexander" to "Ale...".
    */
   public final void copyFrom(BaseItem source) {
      this.logoUrl = source.logoUrl;
      this.threadCid = source.threadCid;
      this.friendUid = source.friendUid;
      this.friendName = source.friendName;
      if(this.friendName != null && this.friendName.length() > 3) {
         this.friendName = (new StringBuffer(String.valueOf(this.friendName.substring(0, 3)))).append("...").toString();
      }

      this.messageType = source.messageType;
      this.commentCount = source.commentCount;
      this.summary = source.summary;
      this.createTime = source.createTime;
      this.lastSummary = source.lastSummary;
      this.lastCreateTime = source.lastCreateTime;
   }
}

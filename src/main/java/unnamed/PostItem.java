/*
 * Holds one post entry filled from a MessageItem's sender and time fields, plus a display height
 * and text panel.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class PostItem {
   public Image avatar;
   public String logoUrl;
   public String senderId;
   public String senderName;
   public int height;
   public FaceTextPanel textPanel;
   public String time;

   /**
    * Shortens the sender name to 3 characters plus "..." past that length.
    */
   public final void copyFrom(MessageItem source) {
      this.logoUrl = source.logoUrl;
      this.senderId = source.friendUid;
      this.senderName = source.friendName;
      if(this.senderName != null && this.senderName.length() > 3) {
         this.senderName = (new StringBuffer(String.valueOf(this.senderName.substring(0, 3)))).append("...").toString();
      }

      // This strips tag pairs from the source's summary in place; nothing is copied into this
      // item.
      source.summary = MiscUtil.removeTagPairs(source.summary, "<p >", "</p >");
      this.time = source.createTime;
   }
}

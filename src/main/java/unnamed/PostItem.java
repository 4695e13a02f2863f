package unnamed;

import javax.microedition.lcdui.Image;

public final class PostItem {
   public Image thumbnail;
   public String title;
   public String author;
   public String summary;
   public int count;
   public FaceTextPanel badge;
   public String content;

   public final void copyFrom(MessageItem source) {
      this.title = source.title;
      this.author = source.author;
      this.summary = source.summary;
      if(this.summary != null && this.summary.length() > 3) {
         this.summary = (new StringBuffer(String.valueOf(this.summary.substring(0, 3)))).append("...").toString();
      }

      MiscUtil.replaceAllOccurrences(source.htmlBody, "<p >", "</p >");
      this.content = source.content;
   }
}

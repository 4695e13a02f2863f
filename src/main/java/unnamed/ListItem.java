package unnamed;

import javax.microedition.lcdui.Image;

public final class ListItem {
  public String authorId;
  
  public String logoUrl;
  
  public String authorName;
  
  public String time;
  
  public Image avatar;
  
  public FaceTextPanel textPanel;
  
  public int height;
  
  /**
   * Names longer than 3 characters become the first 3 plus "...", so "Hello" gives "Hel...".
   * avatar, textPanel and height are left unchanged.
   */
  public final void copyFrom(UCommentItem item) {
    this.authorId = item.friendUid;
    this.logoUrl = item.logoUrl;
    this.authorName = item.friendName;
    if (this.authorName != null && this.authorName.length() > 3)
      this.authorName = this.authorName.substring(0, 3) + "..."; 
    this.time = item.createTime;
  }
}

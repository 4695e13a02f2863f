package unnamed;

import javax.microedition.lcdui.Image;

public final class ListItem {
  public String title;
  
  public String subtitle;
  
  public String abbreviation;
  
  public String detail;
  
  public Image icon;
  
  public FaceTextPanel source;
  
  public int index;
  
  /**
   * Summaries longer than 3 characters become the first 3 plus "...", so "Hello" gives "Hel...".
   * icon, source and index are left unchanged.
   */
  public final void copyFrom(UCommentItem item) {
    this.title = item.title;
    this.subtitle = item.subtitle;
    this.abbreviation = item.summary;
    if (this.abbreviation != null && this.abbreviation.length() > 3)
      this.abbreviation = this.abbreviation.substring(0, 3) + "..."; 
    this.detail = item.detail;
  }
}

package unnamed;

import javax.microedition.lcdui.Image;

public final class PhotoItem extends BaseItem {
   public Image icon;
   public FaceTextPanel primaryBadge;
   public FaceTextPanel secondaryBadge;

   public final void copyFrom(BaseItem source) {
      this.id = source.id;
      this.ownerId = source.ownerId;
      this.albumId = source.albumId;
      this.name = source.name;
      if(this.name != null && this.name.length() > 3) {
         this.name = (new StringBuffer(String.valueOf(this.name.substring(0, 3)))).append("...").toString();
      }

      this.description = source.description;
      this.url = source.url;
      this.thumbnailUrl = source.thumbnailUrl;
      this.time = source.time;
      this.commentCount = source.commentCount;
      this.status = source.status;
   }
}

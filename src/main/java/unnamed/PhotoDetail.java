package unnamed;

import javax.microedition.lcdui.Image;

public final class PhotoDetail extends BaseDetail {
   public Image thumbnail;
   public Image preview;
   public Image banner;
   public int flags;
   public int rank;
   public FaceTextPanel ownerBadge;
   public FaceTextPanel viewerBadge;

   public final void copyFrom(BaseDetail source) {
      this.id = source.id;
      this.ownerId = source.ownerId;
      this.albumId = source.albumId;
      this.photoId = source.photoId;
      this.title = source.title;
      this.name = source.name;
      if(this.name != null && this.name.length() > 3) {
         this.name = (new StringBuffer(String.valueOf(this.name.substring(0, 3)))).append("...").toString();
      }

      this.description = source.description;
      this.url = source.url;
      this.thumbnailUrl = source.thumbnailUrl;
      this.imageUrl = source.imageUrl;
      this.time = source.time;
      this.commentCount = source.commentCount;
      this.viewCount = source.viewCount;
      this.width = source.width;
      this.height = source.height;
      this.status = source.status;
   }
}

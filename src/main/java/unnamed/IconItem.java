package unnamed;

import javax.microedition.lcdui.Image;

/////
//
//  an item with an icon and a display style
//
public final class IconItem extends BaseItem2 {
   public Image icon;
   public FaceTextPanel style;

   /**
    * Copies the item fields from source. shortName is cut to three characters plus "...", so
    * "Dragon" becomes "Dra...", and description is passed through TextFormatter. icon and style
    * are left unchanged.
    */
   public final void copyFrom(BaseItem2 source) {

      this.name = source.name;
      this.kind = source.kind;
      this.level = source.level;
      this.shortName = source.shortName;

      // Shorten long short names to three characters plus an ellipsis
      if (this.shortName != null && this.shortName.length() > 3) {
         this.shortName = 
         (new StringBuffer(String.valueOf(this.shortName.substring(0, 3)))).append("...")
         .toString();
      }

      this.note = source.note;
      this.rarity = source.rarity;
      this.tag = source.tag;
      this.primaryStyle = source.primaryStyle;

      this.description = (new TextFormatter(source.description))
      .toString();
      this.quantity = source.quantity;
      this.secondaryStyle = source.secondaryStyle;
      this.cost = source.cost;
      this.extra = source.extra;
   }
}

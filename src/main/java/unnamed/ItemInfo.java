package unnamed;

/**
 * Plain data holder; the short fields are limited to -32768 to 32767.
 */
public final class ItemInfo {
   public short kind;

   public short level;

   public short rarity;

   public String title;

   public String description;

   public short quantity;

   public String tag;

   public FaceTextPanel primaryStyle;
   public FaceTextPanel secondaryStyle;
}

package unnamed;

/**
 * Plain record; all fields start null or zero until assigned.
 */
public final class PageInfo {
   public String caption;
   public String name;
   public short width;
   public short height;
   public String url;
   public short level;
   public FaceTextPanel item;
}

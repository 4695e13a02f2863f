package unnamed;

/**
 * Plain record; all fields start null or zero until assigned.
 */
public final class PageInfo {
   public String productKey;
   public String name;
   public short type;
   public short count;
   public String description;
   public short stolen;
   public FaceTextPanel descBlock;
}

/*
 * Plain data holder for one farm item's counts, texts, harvest time and two text panels.
 */
package unnamed;

public final class ItemInfo {
   public short farmNum;

   public short status;

   public short shared;

   public String title;

   public String description;

   public short stolen;

   public String harvestTime;

   public FaceTextPanel descBlock;
   public FaceTextPanel nameBlock;
}

package unnamed;

/**
 * One animal of a ranch. growText holds the growth text (a percentage while growing), label the
 * animal's name; descBlock and nameBlock are built from them for drawing.
 */
public final class AnimalEntry {
    public long animalId;
    public String label;
    public String growText;
    public String description;
    public String growTime;
    public short status;
    public short byProduct;
    public TextBlock descBlock;
    public TextBlock nameBlock;
}

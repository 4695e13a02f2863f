package unnamed;

/**
 * Plain record with public fields; strings start null and id at zero.
 */
public final class Info {
    public String name;
    public String kind;
    public String note;
    public String value;
    public int id;
}

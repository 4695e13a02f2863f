package unnamed;

/**
 * Plain record; strings start null and enabled starts false.
 */
public final class ContentRecord {
    public String name;
    public String title;
    public String value;
    public boolean enabled;
    public String extra;
}

package unnamed;

import java.util.Vector;

/**
 * Plain record; children starts as an empty Vector, the strings start null.
 */
public final class RecordInfo {
    public Vector children = new Vector();
    public String name;
    public String note;
    public String path;
    public String type;
}

package unnamed;

import java.util.Vector;

/**
 * Plain record; newsGroups starts as an empty Vector, the strings start null.
 */
public final class RecordInfo {
    public Vector newsGroups = new Vector();
    public String name;
    public String statusTime;
    public String status;
    public String logoUrl;
}

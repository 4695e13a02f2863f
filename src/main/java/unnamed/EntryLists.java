/*
 * Holds three vectors, each created empty by the constructor, so none starts out null.
 */
package unnamed;

import java.util.Vector;

public final class EntryLists {
    public Vector entries;
    public Vector friendUids;
    public Vector friendNames;

    public EntryLists() {
        entries = new Vector();
        friendUids = new Vector();
        friendNames = new Vector();
    }
}

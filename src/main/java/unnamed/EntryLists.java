package unnamed;

import java.util.Vector;

/**
 * Three vectors created empty, so callers can add to them right after construction.
 */
public final class EntryLists {
    public Vector entries;
    public Vector labels;
    public Vector extras;

    public EntryLists() {
        entries = new Vector();
        labels = new Vector();
        extras = new Vector();
    }
}

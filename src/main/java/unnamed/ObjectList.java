package unnamed;

import java.util.Vector;

/**
 * Growable holder; entries starts as an empty Vector, so callers can add without a null check.
 */
public final class ObjectList {
    public Vector entries;

    public ObjectList() {
        this.entries = new Vector();
    }
}

package unnamed;

import java.util.Vector;

/**
 * Growable holder; items starts as an empty Vector, so callers can add without a null check.
 */
public final class ObjectList {
    public Vector items;

    public ObjectList() {
        this.items = new Vector();
    }
}

package unnamed;

import java.util.Vector;

/**
 * Wraps one Vector of items, created empty along with the holder.
 */
public final class ItemListHolder {
    public Vector items = new Vector();
}

/*
 * Wraps a single vector, which the constructor creates empty.
 */
package unnamed;

import java.util.Vector;

public final class ItemListHolder2 {
    public Vector items;

    public ItemListHolder2() {
        items = new Vector();
    }
}

/*
 * Holds a growable Vector of entries, which the constructor creates empty.
 */
package unnamed;

import java.util.Vector;

public final class SelectionList {
    public Vector entries;

    public SelectionList() {
        this.entries = new Vector();
    }
}

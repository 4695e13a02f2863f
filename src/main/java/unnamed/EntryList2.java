/*
 * Holds a Vector of items, empty when the object is created.
 */
package unnamed;

import java.util.Vector;

public final class EntryList2
{
    public java.util.Vector items = new Vector();
}

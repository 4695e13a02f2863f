/*
 * Wraps one public Vector, created empty, that callers fill and read.
 */
package unnamed;

import java.util.Vector;

public final class ContactList {
   public Vector items = new Vector();
}

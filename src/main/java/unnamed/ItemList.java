/*
 * Holds rows, such as the BirthdayItem entries loadBirthdays fills, starting empty.
 */
package unnamed;

import java.util.Vector;

public final class ItemList {

    public Vector items = new Vector();
}

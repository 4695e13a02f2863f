/*
 * Holds rows that the garden and ranch friend loads fill, starting empty.
 */
package unnamed;

import java.util.Vector;

public final class FriendList {

    public Vector items = new Vector();
}

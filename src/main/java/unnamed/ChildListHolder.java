package unnamed;

import java.util.Vector;

/**
 * Wraps one Vector of children, created empty along with the holder.
 */
public final class ChildListHolder {
    public Vector items = new Vector();
}

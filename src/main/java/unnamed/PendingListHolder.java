package unnamed;

import java.util.Vector;

/**
 * Wraps one Vector of pending entries, created empty with the holder.
 */
public final class PendingListHolder {
    public Vector items = new Vector();
}

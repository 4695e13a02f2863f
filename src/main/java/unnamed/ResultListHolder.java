package unnamed;

import java.util.Vector;

/**
 * Wraps one Vector of results, created empty along with the holder.
 */
public final class ResultListHolder {
    public Vector items = new Vector();
}

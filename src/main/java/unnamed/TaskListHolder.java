package unnamed;

import java.util.Vector;

/**
 * Wraps one Vector of system messages, created empty along with the holder.
 */
public final class TaskListHolder {
    public Vector items = new Vector();
}

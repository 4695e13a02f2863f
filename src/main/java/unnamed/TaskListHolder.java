package unnamed;

import java.util.Vector;

/**
 * Wraps one Vector of tasks, created empty along with the holder.
 */
public final class TaskListHolder {
    public Vector items = new Vector();
}

package unnamed;

import java.util.Vector;

/**
 * Instances carry no state; the constructor keeps no reference to the Vector.
 */
public final class EmptyHolder {
    public EmptyHolder() {
        new Vector();
    }
}

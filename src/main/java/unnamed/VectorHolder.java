/*
 * Holds a single public Vector, created empty for each instance.
 */
package unnamed;

import java.util.Vector;

public final class VectorHolder {

    public Vector items = new Vector();
}

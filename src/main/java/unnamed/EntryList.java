package unnamed;

import java.util.Vector;

/**
 * The items Vector is created empty with each instance.
 */
public final class EntryList {
  public Vector items = new Vector();
}

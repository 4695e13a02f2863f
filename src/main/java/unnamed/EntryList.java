package unnamed;

import java.util.Vector;

/**
 * The entries Vector is created empty with each instance.
 */
public final class EntryList {
  public Vector entries = new Vector();
}

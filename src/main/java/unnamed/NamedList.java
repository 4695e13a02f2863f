package unnamed;

import java.util.Vector;

/**
 * Holds a label, a value, and an untyped item Vector.
 */
public final class NamedList {
  public String friendUid;
  
  public String friendName;
  
  public Vector items = new Vector();
}

package unnamed;

import java.util.Vector;

/**
 * Holds a friend's uid and name, and an untyped Vector of that friend's news items.
 */
public final class NamedList {
  public String friendUid;
  
  public String friendName;
  
  public Vector items = new Vector();
}

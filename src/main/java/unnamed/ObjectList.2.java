package unnamed;

import java.util.Vector;

/*
 * Basic List class that holds stuff;
 */
public final class ObjectList {
   /**
    * Created with the object, so entries is never null unless reassigned.
    */
   public Vector entries = new Vector();
}

package unnamed;

import java.util.Vector;

/*
 * Basic List class that holds stuff;
 */
public final class CommentGroup {
   /**
    * Created with the object, so items is never null unless reassigned.
    */
   public Vector items = new Vector();
}

/*
 * Wraps one public Vector, created empty, that callers fill and read.
 */
package unnamed;

import java.util.Vector;

public final class AlbumList {
   public Vector entries;

   public AlbumList() {
      this.entries = new Vector();
   }
}

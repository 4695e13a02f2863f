package unnamed;

import java.util.Vector;

/**
 * Search record; results starts empty, done false, page and total zero.
 */
public final class SearchState {
    public String title;
    public String logoUrl;
    public boolean hasMore;
    public String threadCid;
    public Vector comments = new Vector();
    public String appId;
    public int messageType;
    public int commentCount;
}

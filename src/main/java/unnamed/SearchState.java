package unnamed;

import java.util.Vector;

/**
 * Comment thread record; comments starts empty, hasMore false, messageType and commentCount zero.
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

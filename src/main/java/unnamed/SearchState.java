package unnamed;

import java.util.Vector;

/**
 * Search record; results starts empty, done false, page and total zero.
 */
public final class SearchState {
    public String error;
    public String filter;
    public boolean done;
    public String query;
    public Vector results = new Vector();
    public String sort;
    public int page;
    public int total;
}

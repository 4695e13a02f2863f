package unnamed;

/**
 * The server's text for a harvest or product request, success or not.
 */
public final class ActionResult {
    public String retDesc;
}

package unnamed;

/**
 * One row of the notice summary: the message type and how many of it are waiting.
 */
public final class Notice {
    public int type;
    public int count;
}

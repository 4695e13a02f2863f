package unnamed;

public final class IndexedSlot {
    public int end;
    public int start;
    public Object payload;

    /**
     * The third argument is ignored; only start, end and payload are kept.
     */
    public IndexedSlot(int start, int end, int unused, Object payload) {
        this.start = start;
        this.end = end;
        this.payload = payload;
    }
}

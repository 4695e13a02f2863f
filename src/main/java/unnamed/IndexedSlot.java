package unnamed;

public final class IndexedSlot {
    public int labelIndex;
    public int kind;
    public Object payload;

    /**
     * The third argument is ignored; only kind, labelIndex and payload are kept.
     */
    public IndexedSlot(int kind, int labelIndex, int unused, Object payload) {
        this.kind = kind;
        this.labelIndex = labelIndex;
        this.payload = payload;
    }
}

package unnamed;

public final class ItemSummary {
    public int count;
    public FaceTextPanel owner;
    public String shortTitle;
    public String title;
    public String url;

    public final void copyFrom(TextRecord record) {
        this.title = record.alias;
        this.shortTitle = record.path;
        // Values longer than three characters become their first three plus "...", so "abcdef"
        // becomes "abc...".
        if (this.shortTitle != null && this.shortTitle.length() > 3) {
            this.shortTitle = new StringBuffer(String.valueOf(this.shortTitle.substring(0, 3))).append("...").toString();
        }
        this.url = record.extra;
    }
}

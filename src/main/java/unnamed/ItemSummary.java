package unnamed;

public final class ItemSummary {
    public int height;
    public FaceTextPanel textPanel;
    public String authorName;
    public String authorId;
    public String time;

    public final void copyFrom(TextRecord record) {
        this.authorId = record.friendUid;
        this.authorName = record.friendName;
        // Values longer than three characters become their first three plus "...", so "abcdef"
        // becomes "abc...".
        if (this.authorName != null && this.authorName.length() > 3) {
            this.authorName = new StringBuffer(String.valueOf(this.authorName.substring(0, 3))).append("...").toString();
        }
        this.time = record.createTime;
    }
}

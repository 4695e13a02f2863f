package unnamed;

public final class ItemSummary2 {
    public String authorId;
    public String authorName;
    public String time;
    public int height;
    public FaceTextPanel textPanel;

    /**
     * Copies authorId and time as they are. An authorName longer than 3 characters is cut to 3 plus
     * "...", so "Carrot" becomes "Car...". height and textPanel are not touched.
     */
    public final void copyFrom(TextRecord msgrecord) {
        authorId = msgrecord.friendUid;
        authorName = msgrecord.friendName;
        if (authorName != null && authorName.length() > 3) {
            authorName = authorName.substring(0, 3);
            authorName = new StringBuffer(String.valueOf(authorName)).append("...").toString();
        }
        time = msgrecord.createTime;
    }
}

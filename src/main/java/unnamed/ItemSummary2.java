package unnamed;

public final class ItemSummary2 {
    public String name;
    public String shortName;
    public String note;
    public int kind;
    public FaceTextPanel view;

    /**
     * Copies name and note as they are. A shortName longer than 3 characters is cut to 3 plus
     * "...", so "Carrot" becomes "Car...". kind and view are not touched.
     */
    public final void copyFrom(TextRecord msgrecord) {
        name = msgrecord.name;
        shortName = msgrecord.shortName;
        if (shortName != null && shortName.length() > 3) {
            shortName = shortName.substring(0, 3);
            shortName = new StringBuffer(String.valueOf(shortName)).append("...").toString();
        }
        note = msgrecord.note;
    }
}

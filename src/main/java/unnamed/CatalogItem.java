package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class CatalogItem {
    public String code;
    public String selector;
    public String summary;
    public Vector options;
    public Vector values;
    public int level;
    public int cost;
    public String rawDescription;
    public String extra;
    public String[] displayValues;
    public String shortLabel;
    public FaceTextPanel widget;
    public Image icon;

    public CatalogItem() {
        options = new Vector();
        values = new Vector();
    }

    public final void copyFrom(InboxMessage inboxmessage) {
        code = inboxmessage.code;
        selector = inboxmessage.selector;
        summary = inboxmessage.summary;
        // options and values refer to the message's own vectors, not to copies.
        options = inboxmessage.options;
        values = inboxmessage.values;
        level = inboxmessage.level;
        cost = inboxmessage.cost;
        rawDescription = MiscUtil.replaceAllOccurrences(inboxmessage.description, "<p >", "</p >");
        extra = inboxmessage.extra;
        displayValues = MiscUtil.vectorToArray(values);
        String[] optionsArray = MiscUtil.vectorToArray(options);
        // The first value is the default label. When there are several options, the value at the
        // index of the option equal to selector replaces it.
        shortLabel = displayValues[0];

        // Use the value that belongs to the selected option
        if (optionsArray != null && optionsArray.length > 1) {
            for (int m = 0; m < optionsArray.length; m++) {
                if (optionsArray[m].equals(selector)) {
                    shortLabel = displayValues[m];
                    break;
                }
            }

        }
        shortLabel = MiscUtil.truncate(shortLabel, 3);
        // The first display value is cut to 3 characters plus "...", so "Tomato" becomes "Tom...".
        // shortLabel was taken before this cut.
        if (displayValues != null && displayValues[0] != null && displayValues[0].length() > 3) {
            displayValues[0] = displayValues[0].substring(0, 3);
            displayValues[0] = new StringBuffer(String.valueOf(displayValues[0])).append("...").toString();
        }
    }
}

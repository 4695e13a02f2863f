package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class CatalogItem {
    public String threadId;
    public String selector;
    public String summary;
    public Vector options;
    public Vector values;
    public int messageCount;
    public int unreadCount;
    public String content;
    public String time;
    public String[] members;
    public String senderName;
    public FaceTextPanel contentPanel;
    public Image avatar;

    public CatalogItem() {
        options = new Vector();
        values = new Vector();
    }

    public final void copyFrom(InboxMessage inboxmessage) {
        threadId = inboxmessage.messageId;
        selector = inboxmessage.friendUid;
        summary = inboxmessage.logoUrl;
        // options and values refer to the message's own vectors, not to copies.
        options = inboxmessage.friendUids;
        values = inboxmessage.friendNames;
        messageCount = inboxmessage.messageCount;
        unreadCount = inboxmessage.unreadCount;
        content = MiscUtil.removeTagPairs(inboxmessage.summary, "<p >", "</p >");
        time = inboxmessage.createTime;
        members = MiscUtil.vectorToArray(values);
        String[] optionsArray = MiscUtil.vectorToArray(options);
        // The first value is the default label. When there are several options, the value at the
        // index of the option equal to selector replaces it.
        senderName = members[0];

        // Use the value that belongs to the selected option
        if (optionsArray != null && optionsArray.length > 1) {
            for (int m = 0; m < optionsArray.length; m++) {
                if (optionsArray[m].equals(selector)) {
                    senderName = members[m];
                    break;
                }
            }

        }
        senderName = MiscUtil.truncate(senderName, 3);
        // The first display value is cut to 3 characters plus "...", so "Tomato" becomes "Tom...".
        // senderName was taken before this cut.
        if (members != null && members[0] != null && members[0].length() > 3) {
            members[0] = members[0].substring(0, 3);
            members[0] = new StringBuffer(String.valueOf(members[0])).append("...").toString();
        }
    }
}

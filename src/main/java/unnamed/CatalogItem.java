package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class CatalogItem {
    public String threadId;
    public String senderUid;
    public String logoUrl;
    public Vector friendUids;
    public Vector friendNames;
    public int messageCount;
    public int unreadCount;
    public String content;
    public String time;
    public String[] members;
    public String senderName;
    public FaceTextPanel contentPanel;
    public Image avatar;

    public CatalogItem() {
        friendUids = new Vector();
        friendNames = new Vector();
    }

    public final void copyFrom(InboxMessage inboxmessage) {
        threadId = inboxmessage.messageId;
        senderUid = inboxmessage.friendUid;
        logoUrl = inboxmessage.logoUrl;
        // friendUids and friendNames refer to the message's own vectors, not to copies.
        friendUids = inboxmessage.friendUids;
        friendNames = inboxmessage.friendNames;
        messageCount = inboxmessage.messageCount;
        unreadCount = inboxmessage.unreadCount;
        content = MiscUtil.removeTagPairs(inboxmessage.summary, "<p >", "</p >");
        time = inboxmessage.createTime;
        members = MiscUtil.vectorToArray(friendNames);
        String[] friendUidArray = MiscUtil.vectorToArray(friendUids);
        // The first name is the default. When there are several uids, the name at the index of the
        // uid equal to senderUid replaces it.
        senderName = members[0];

        // Use the name that belongs to senderUid
        if (friendUidArray != null && friendUidArray.length > 1) {
            for (int m = 0; m < friendUidArray.length; m++) {
                if (friendUidArray[m].equals(senderUid)) {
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

package unnamed;

import javax.microedition.lcdui.Image;

// Display data for a list item.
public final class FeedItem
{
    public FaceTextPanel textPanel;
    public String logoUrl;
    public String authorId;
    public String time;
    public java.lang.String authorName;
    public Image avatar;
    public int height;

    /**
     * friendUid goes to authorId, friendName to authorName and createTime to time. The name is cut
     * to three characters plus "...", so "Shanghai" becomes "Sha...".
     */
    public final void copyFrom(AccountInfo account)
    {
        logoUrl = account.logoUrl;
        authorId = account.friendUid;
        authorName = account.friendName;
        if (authorName != null && authorName.length() > 3)
        {
            authorName = new StringBuffer(String.valueOf(authorName.substring(0, 3))).append("...").toString();
        }
        time = account.createTime;
    }
}

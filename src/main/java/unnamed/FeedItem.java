package unnamed;

import javax.microedition.lcdui.Image;

// Display data for a list item.
public final class FeedItem
{
    public FaceTextPanel header;
    public String title;
    public String author;
    public String date;
    public java.lang.String summary;
    public Image avatar;
    public int kind;

    /**
     * Fields map across names: status goes to author and email to date. The city is cut to three
     * characters plus "...", so "Shanghai" becomes "Sha...".
     */
    public final void copyFrom(AccountInfo account)
    {
        title = account.name;
        author = account.status;
        summary = account.city;
        if (summary != null && summary.length() > 3)
        {
            summary = new StringBuffer(String.valueOf(summary.substring(0, 3))).append("...").toString();
        }
        date = account.email;
    }
}

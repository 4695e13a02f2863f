package unnamed;

import java.util.Calendar;

import javax.microedition.lcdui.Image;

public final class ViewModel {
    public String title;
    public String subtitle;
    public String author;
    public String date;
    public String summary;
    public boolean visible;
    public String category;
    public Image thumbnail;
    public Image image;
    public int rating;
    public String[] tags;
    public Calendar created;
    public boolean starred;
    public String link;
    public String extra;

    /**
     * Copies seven fields; the other fields keep their values. visible is the inverse of hidden,
     * and date goes through MiscUtil.truncate with 3.
     */
    public final void copyFrom(BirthdayItem birthdayItem) {
        this.title = birthdayItem.title;
        this.subtitle = birthdayItem.subtitle;
        this.author = birthdayItem.author;
        this.date = MiscUtil.truncate(birthdayItem.date, 3);
        this.summary = birthdayItem.summary;
        this.visible = !birthdayItem.hidden;
        this.category = birthdayItem.category;
    }
}

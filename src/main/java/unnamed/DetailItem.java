package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Detail record that adds images, bounds and index fields to BaseDetail.
 */
public final class DetailItem extends BaseDetail {
    public FaceTextPanel end;
    public int flags;
    public int index;
    public Image cover;
    public Image icon;
    public Image thumbnail;
    public FaceTextPanel start;

    /**
     * Copies every shown BaseDetail field as is, except label. The fields added by this class are
     * left untouched.
     */
    public final void copyFrom(BaseDetail baseDetail) {
        this.id = baseDetail.id;
        this.kind = baseDetail.kind;
        this.subtitle = baseDetail.subtitle;
        this.owner = baseDetail.owner;
        this.status = baseDetail.status;
        this.label = baseDetail.label;
        // Labels longer than three characters become their first three plus "...", so "Monday"
        // becomes "Mon...".
        if (this.label != null && this.label.length() > 3) {
            this.label = new StringBuffer(String.valueOf(this.label.substring(0, 3))).append("...").toString();
        }
        this.text = baseDetail.text;
        this.detail = baseDetail.detail;
        this.extra = baseDetail.extra;
        this.level = baseDetail.level;
        this.count = baseDetail.count;
        this.group = baseDetail.group;
        this.stamp = baseDetail.stamp;
        this.mark = baseDetail.mark;
        this.code = baseDetail.code;
        this.value = baseDetail.value;
    }
}

package unnamed;

import java.util.Calendar;

/**
 * Display form of a server time given in epoch seconds: month "-" day, a space, then hour ":"
 * minute, in the zone MiscUtil.toCalendar uses. MessageCanvas.buildBirthdays relies on the date
 * coming before the first space.
 */
public final class TextFormatter {
    private String text;

    public TextFormatter(String epochSeconds) {
        Calendar calendar = MiscUtil.toCalendar(epochSeconds);
        int minute = calendar.get(Calendar.MINUTE);
        this.text = new StringBuffer().append(calendar.get(Calendar.MONTH) + 1).append("-").append(calendar.get(Calendar.DAY_OF_MONTH))
                .append(" ").append(calendar.get(Calendar.HOUR_OF_DAY)).append(minute < 10 ? ":0" : ":").append(minute).toString();
    }

    public String toString() {
        return this.text;
    }
}

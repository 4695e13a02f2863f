// Stand-in for the phone API (JSR-75 PIM), used when the MIDlet runs in MicroEmulator.
// The one in-memory calendar behind PIM.openPIMList: a committed event is found by items().
package javax.microedition.pim;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class CalendarList implements EventList {
    static final String NAME = "Calendar";
    private static final String CATEGORY = "Work";
    private static final int[] FIELDS = { Event.ALARM, Event.END, Event.START, Event.SUMMARY };
    private static final Vector events = new Vector();

    public void close() {
    }

    public boolean isSupportedField(int field) {
        for (int i = 0; i < FIELDS.length; i++) {
            if (FIELDS[i] == field) {
                return true;
            }
        }
        return false;
    }

    public int[] getSupportedFields() {
        return FIELDS.clone();
    }

    public int maxCategories() {
        return 1;
    }

    public boolean isCategory(String category) {
        return CATEGORY.equals(category);
    }

    public Event createEvent() {
        return new Entry();
    }

    public Event importEvent(Event item) {
        Entry copy = new Entry();
        copy.fields.putAll(((Entry) item).fields);
        copy.category = ((Entry) item).category;
        return copy;
    }

    /**
     * initialEventOnly is ignored; an event without START is never listed, and one without END
     * counts as ending at its start.
     */
    public Enumeration items(int searchType, long startDate, long endDate, boolean initialEventOnly) {
        Vector found = new Vector();
        synchronized (events) {
            for (int i = 0; i < events.size(); i++) {
                Entry e = (Entry) events.elementAt(i);
                Long start = (Long) e.fields.get(Integer.valueOf(Event.START));
                if (start == null) {
                    continue;
                }
                Long end = (Long) e.fields.get(Integer.valueOf(Event.END));
                long s = start.longValue();
                long t = end == null ? s : end.longValue();
                boolean match = searchType == STARTING ? s >= startDate && s <= endDate
                        : searchType == ENDING ? t >= startDate && t <= endDate
                        : s <= endDate && t >= startDate;
                if (match) {
                    found.addElement(e);
                }
            }
        }
        return found.elements();
    }

    private static class Entry implements Event {
        final Hashtable fields = new Hashtable();
        String category;

        public String getString(int field, int index) {
            return (String) fields.get(Integer.valueOf(field));
        }

        /**
         * Keeps one value per field: another add overwrites it and getString ignores index, where
         * JSR-75 appends, throws FieldFullException when full and rejects unsupported fields.
         */
        public void addString(int field, int attributes, String value) {
            fields.put(Integer.valueOf(field), value);
        }

        public void addDate(int field, int attributes, long value) {
            fields.put(Integer.valueOf(field), Long.valueOf(value));
        }

        public void addInt(int field, int attributes, int value) {
            fields.put(Integer.valueOf(field), Integer.valueOf(value));
        }

        public void addToCategory(String category) throws PIMException {
            if (!CATEGORY.equals(category)) {
                throw new PIMException("no category " + category);
            }
            this.category = category;
        }

        public void commit() {
            synchronized (events) {
                if (!events.contains(this)) {
                    events.addElement(this);
                }
            }
        }
    }
}

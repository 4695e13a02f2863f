// Stand-in for the phone API (JSR-75 PIM), used when the MIDlet runs in MicroEmulator.
package javax.microedition.pim;

import java.util.Enumeration;

public interface EventList extends PIMList {
    int STARTING = 0;
    int ENDING = 1;
    int OCCURRING = 2;

    Event createEvent();

    Event importEvent(Event item);

    Enumeration items(int searchType, long startDate, long endDate, boolean initialEventOnly) throws PIMException;
}

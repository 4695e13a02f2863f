// Stand-in for the phone API (JSR-75 PIM), used when the MIDlet runs in MicroEmulator.
// There is one calendar, kept in memory while the emulator runs.
package javax.microedition.pim;

public class PIM {
    public static final int EVENT_LIST = 2;

    private static final PIM instance = new PIM();

    private PIM() {
    }

    public static PIM getInstance() {
        return instance;
    }

    public String[] listPIMLists(int pimListType) {
        return pimListType == EVENT_LIST ? new String[] { CalendarList.NAME } : new String[0];
    }

    public PIMList openPIMList(int pimListType, int mode, String name) throws PIMException {
        if (pimListType != EVENT_LIST || !CalendarList.NAME.equals(name)) {
            throw new PIMException("no list " + name);
        }
        return new CalendarList();
    }
}

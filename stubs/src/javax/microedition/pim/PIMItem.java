// Stand-in for the phone API (JSR-75 PIM), used when the MIDlet runs in MicroEmulator.
package javax.microedition.pim;

public interface PIMItem {
    String getString(int field, int index);

    void addString(int field, int attributes, String value);

    void addDate(int field, int attributes, long value);

    void addInt(int field, int attributes, int value);

    void addToCategory(String category) throws PIMException;

    void commit() throws PIMException;
}

// Stand-in for the phone API (JSR-75 PIM), used when the MIDlet runs in MicroEmulator.
package javax.microedition.pim;

public interface PIMList {
    void close() throws PIMException;

    boolean isSupportedField(int field);

    int[] getSupportedFields();

    int maxCategories();

    boolean isCategory(String category) throws PIMException;
}

/*
 * Holds a name string with an optional byte array, as filled by ProfileCodec.decodeRecord.
 */
package unnamed;

public final class NamedRecord {
   public String name;
   public byte[] data;
}

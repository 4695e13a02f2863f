/*
 * Converts a login header to bytes and back. writeHeader writes uid, verify and wapVerify as three
 * length-prefixed modified-UTF-8 strings, followed by the marker string "JW_MAGIC". readHeader
 * reads the same four strings in the same order and returns a Header only when the fourth one
 * equals the marker. The stream carries no field names, so the two methods must keep the same
 * field order. Both methods catch any exception, close what they opened and return null.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class Serializer {

    /**
     * If the input ends before all four strings are read, readUTF throws EOFException and the
     * catch returns null. Null data also lands in the catch, because ByteArrayInputStream throws
     * NullPointerException when given a null array.
     */
    public static Header readHeader(byte[] data) {
        ByteArrayInputStream byteArrayInputStream = null;
        DataInputStream dataInputStream = null;
        try {
            Header header = new Header();
            byteArrayInputStream = new ByteArrayInputStream(data);
            dataInputStream = new DataInputStream(byteArrayInputStream);
            header.uid = dataInputStream.readUTF();
            header.verify = dataInputStream.readUTF();
            header.wapVerify = dataInputStream.readUTF();
            header.magic = dataInputStream.readUTF();
            dataInputStream.close();
            byteArrayInputStream.close();
            byteArrayInputStream = null;
            dataInputStream = null;
            // If the fourth string is not exactly the marker, the method returns null, even though
            // the first three strings parsed.
            if (header.magic == null || header.magic.compareTo("JW_MAGIC") != 0) {
                return null;
            }
            return header;
        } catch (Exception e) {
            try {
                if (dataInputStream != null) {
                    dataInputStream.close();
                }
            } catch (Exception e2) {
            }
            try {
                if (byteArrayInputStream != null) {
                    byteArrayInputStream.close();
                }
            } catch (Exception e2) {
            }
            return null;
        }
    }

    public static byte[] writeHeader(String uid, String verify, String wapVerify) {
        ByteArrayOutputStream byteArrayOutputStream = null;
        DataOutputStream dataOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            // Each null argument is written as an empty string, so readHeader later returns "" for
            // it, not null. A string whose encoded form is longer than 65535 bytes makes writeUTF
            // throw, and the method returns null.
            if (uid == null) {
                dataOutputStream.writeUTF("");
            } else {
                dataOutputStream.writeUTF(uid);
            }
            if (verify == null) {
                dataOutputStream.writeUTF("");
            } else {
                dataOutputStream.writeUTF(verify);
            }
            if (wapVerify == null) {
                dataOutputStream.writeUTF("");
            } else {
                dataOutputStream.writeUTF(wapVerify);
            }
            dataOutputStream.writeUTF("JW_MAGIC");
            dataOutputStream.flush();
            // The bytes are copied out before the streams are closed, and the close calls do not
            // change the returned array.
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            dataOutputStream.close();
            dataOutputStream = null;
            byteArrayOutputStream.close();
            byteArrayOutputStream = null;
            return byteArray;
        } catch (Exception e) {
            try {
                if (dataOutputStream != null) {
                    dataOutputStream.close();
                }
            } catch (Exception e2) {
            }
            try {
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
            } catch (Exception e2) {
            }
            return null;
        }
    }
}

/*
 * Checks the byte formats the program stores and exchanges: the CONFIG profile and SESSION header
 * written as DataOutputStream UTF strings, a record of a name, a length and a payload, and the
 * gzip and chunked decodings applied to HTTP replies. Each decoder is fed its own encoder's output
 * or bytes built by hand. Foreign or null input makes the profile and header decoders return null.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.zip.GZIPOutputStream;
import org.junit.Test;

/** The codecs of the invocations (CONFIG, SESSION, records) and of HTTP replies (chunked, gzip). */
public class CodecTest {

    @Test
    public void configProfileRoundTripsAndRejectsForeignData() {
        // A null password reads back as the empty string.
        ConfigData c = ProfileCodec.parseProfile(ProfileCodec.encodeProfile("a@b.c", null, true, 3600, true, false));
        assertEquals("a@b.c", c.username);
        assertEquals("", c.password);
        assertTrue(c.rememberPassword);
        assertEquals(3600, c.refreshSeconds);
        assertFalse(c.standbyDisplayOn);
        // The bytes of a session header are not accepted as a profile.
        assertNull(ProfileCodec.parseProfile(Serializer.writeHeader("1", "2", "3")));
        assertNull(ProfileCodec.parseProfile(null));
    }

    @Test
    public void sessionHeaderRoundTripsAndNeedsItsMarker() throws Exception {
        Header h = Serializer.readHeader(Serializer.writeHeader("42", "v", null));
        assertEquals("42", h.uid);
        assertEquals("v", h.verify);
        // A null wapVerify reads back as "".
        assertEquals("", h.wapVerify);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Four UTF strings laid out like a header, but with a last string other than the marker
        // readHeader looks for, give null.
        for (String s : new String[] {"42", "v", "w", "OTHER"}) {
            out.writeUTF(s);
        }
        assertNull(Serializer.readHeader(bytes.toByteArray()));
    }

    @Test
    public void recordDecodesNameAndPayload() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Name as UTF, then an int length, then exactly that many payload bytes.
        out.writeUTF("123");
        out.writeInt(2);
        out.write(new byte[] {7, 8});
        NamedRecord r = ProfileCodec.decodeRecord(bytes.toByteArray());
        assertEquals("123", r.name);
        assertArrayEquals(new byte[] {7, 8}, r.data);
        // An empty array is written with -1 as its first int.
        assertEquals(-1, new java.io.DataInputStream(new ByteArrayInputStream(ProfileCodec.encodeIntArray(new int[0]))).readInt());
    }

    @Test
    public void gunzipInflatesWhatTheJdkCompressed() throws Exception {
        StringBuilder text = new StringBuilder();
        // Several kilobytes of repetitive JSON-like text, compressed by the JDK, must inflate back
        // to the same string.
        for (int i = 0; i < 300; i++) {
            text.append("{\"ret\":1,\"n\":").append(i).append("} ");
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(zipped);
        gz.write(text.toString().getBytes("UTF-8"));
        gz.close();
        assertEquals(text.toString(), new String(GzipDecoder.gunzip(zipped.toByteArray()), "UTF-8"));
        // "ab", then 3 bytes from 2 back; one dynamic block whose code lengths repeat the length
        // of code 256 into the first distance codes.
        byte[] spanning = {31, -117, 8, 0, 0, 0, 0, 0, 0, -1, 13, -125, 5, 9, 0, 0, 0, -128, -74, -22, -1, 17,
            38, 110, -108, 111, 52, -41, 5, 0, 0, 0};
        assertEquals("ababa", new String(GzipDecoder.gunzip(spanning), "UTF-8"));
    }

    @Test
    public void chunkedStreamJoinsChunksIncludingOneByteChunks() throws Exception {
        // Chunk sizes are hex: 5, 1 and 1a (26) bytes, then a size-0 chunk ends the body; the
        // one-byte "," chunk checks that small chunks are joined.
        byte[] wire = "5\r\nhello\r\n1\r\n,\r\n1a\r\nabcdefghijklmnopqrstuvwxyz\r\n0\r\n\r\n".getBytes("ISO-8859-1");
        // With 1 the chunks are decoded. With 0 the wire bytes pass through unchanged, so the
        // first read is the size digit '5'.
        ChunkedInputStream in = new ChunkedInputStream(new ByteArrayInputStream(wire), 1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            out.write(b);
        }
        assertEquals("hello,abcdefghijklmnopqrstuvwxyz", out.toString("ISO-8859-1"));
        // After the final chunk, reads keep returning -1.
        assertEquals(-1, in.read(new byte[8], 0, 8));
        ChunkedInputStream plain = new ChunkedInputStream(new ByteArrayInputStream(wire), 0);
        assertEquals('5', plain.read());
    }
}

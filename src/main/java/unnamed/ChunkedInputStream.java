/*
 * Decodes a chunked transfer-coded body from the wrapped stream when chunkedMode is 1, and passes
 * bytes straight through for any other mode. read() alternates between a header phase, which reads
 * one hex size line, and a body phase, which counts bytes with chunkPos against chunkLength. The
 * array read is built on read() one byte at a time.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class ChunkedInputStream extends InputStream {
    public int chunkedMode = 0;
    public boolean readingHeader = false;
    public int chunkLength;
    public int chunkPos;
    public InputStream source;

    public ChunkedInputStream(InputStream in, int mode) {
        source = in;
        chunkedMode = mode;
        readingHeader = true;
    }

    /**
     * Reads byte by byte and returns how many bytes arrived before end of stream, or -1 when the
     * stream is already at its end.
     */
    public final int read(byte buffer[], int i, int j)
            throws IOException {
        for (int k = 0; k < j; k++) {
            int l = read();
            if (l == -1)
                return k == 0 ? -1 : k;
            buffer[i + k] = (byte) l;
        }

        return j;
    }

    public final int read()
            throws IOException {
        if (chunkedMode != 1)
            return source.read();
        if (readingHeader) {
            String s = "";

            char c;
            do {
                int i = source.read();
                if (i == -1)
                    return -1;
                c = (char) i;
                s = new StringBuffer(String.valueOf(s)).append(c).toString();
                if (c != '\n')
                    continue;
                s = s.trim();
                // Blank lines between chunks are skipped
                if (s.length() == 0)
                    continue;
                if (s.compareTo("0") == 0) {
                    // Last chunk: discard whatever follows
                    do {
                        if (source.read() == -1)
                            break;
                    } while (true);
                    return -1;
                }
                // The trimmed line is read as hex, so "1a" gives a chunkLength of 26. A line that
                // is not plain hex makes parseInt throw NumberFormatException out of read.
                chunkLength = Integer.parseInt(s, 0x10);
                chunkPos = 1;
                if (chunkLength != 1)
                    readingHeader = false;
                return source.read();
            } while (true);
        }
        int k = source.read();
        chunkPos++;
        // The byte returned by the first header read already counted as 1. So for "1a" the 26th
        // returned byte ends the chunk here, and the next call reads a new header.
        if (chunkPos == chunkLength) {
            readingHeader = true;
            // Skip the CRLF that ends the chunk
            source.read();
            source.read();
        }
        return k;
    }
}

/*
 * Closes an output stream, an input stream and a SocketHttpConnection on a thread of its own,
 * which the constructor starts. The caller therefore does not block on a close. Each close is
 * attempted even if an earlier one throws, and the fields are cleared afterwards.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

public final class StreamCanceller extends Thread {
    public SocketHttpConnection connection = null;
    public InputStream inputStream;
    public OutputStream outputStream;

    public StreamCanceller(SocketHttpConnection conn, InputStream in, OutputStream out) {
        this.connection = conn;
        this.inputStream = in;
        this.outputStream = out;
        start();
    }

    public final synchronized void run() {
        System.out.println("Begin cancel");
        try {
            if (this.outputStream != null) {
                this.outputStream.close();
            }
        } catch (Exception e) {
        }
        try {
            if (this.inputStream != null) {
                this.inputStream.close();
            }
        } catch (Exception e) {
        }
        try {
            if (this.connection != null) {
                this.connection.close();
            }
        } catch (Exception e) {
        }
        System.out.println("End cancel");
        // The references are cleared only after all three closes have been attempted.
        this.connection = null;
        this.inputStream = null;
        this.outputStream = null;
    }
}

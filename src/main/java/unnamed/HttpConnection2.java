package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;

/**
 * The one connection ApiClient sends its requests through, one at a time, each on its own
 * SocketHttpConnection. A request returns the reply body, or null when it fails or the status is
 * not 200.
 */
public final class HttpConnection2 {
    public int httpCode;
    /**
     * Network mode: 0 none, 1 direct, other values through the gateway. Always direct here.
     */
    private int mode = 1;
    private int progress;
    private SocketHttpConnection connection;
    private InputStream input;
    private OutputStream output;

    /**
     * url is the server's online check; the mode stays direct, so it is not probed.
     */
    public HttpConnection2(String url) {
    }

    public final int getMode() {
        return this.mode;
    }

    /**
     * Percent of the current request body sent so far.
     */
    public final int getProgress() {
        return this.progress;
    }

    public final byte[] get(String url) {
        return request(url, null, null);
    }

    /**
     * record.contentType is the Content-Type and record.params the form body.
     */
    public final byte[] post(String url, Record record) {
        return request(url, record.contentType, record.params.getBytes());
    }

    public final byte[] upload(String url, byte[] data) {
        return request(url, "image/jpeg", data);
    }

    private byte[] request(String url, String contentType, byte[] body) {
        this.httpCode = 0;
        this.progress = 0;
        try {
            this.connection = SocketHttpConnection.open(url);
            if (body != null) {
                this.connection.setRequestMethod(HttpConnection.POST);
                this.connection.setRequestProperty("Content-Type", contentType);
                this.connection.setRequestProperty("Content-Length", String.valueOf(body.length));
            }
            this.connection.acceptGzip = true;
            this.output = this.connection.openOutputStream();
            if (body != null) {
                for (int sent = 0; sent < body.length; sent += 1024) {
                    this.output.write(body, sent, Math.min(1024, body.length - sent));
                    this.progress = Math.min(sent + 1024, body.length) * 100 / body.length;
                }
            }
            this.output.flush();
            this.input = this.connection.openInputStream();
            this.httpCode = this.connection.getResponseCode();
            if (this.httpCode != HttpConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = this.input.read(buffer, 0, buffer.length)) > 0) {
                reply.write(buffer, 0, n);
            }
            byte[] data = reply.toByteArray();
            if ("gzip".equals(this.connection.getHeaderField("Content-Encoding"))) {
                data = GzipDecoder.gunzip(data);
            }
            return data;
        } catch (Exception e) {
            return null;
        } finally {
            cleanup();
        }
    }

    /**
     * Cancels the running request from another thread: the streams are closed on their own
     * thread, so the blocked read ends with an exception.
     */
    public final void disconnect() {
        if (this.connection != null) {
            new StreamCanceller(this.connection, this.input, this.output);
        }
    }

    public final void cleanup() {
        try {
            if (this.output != null) {
                this.output.close();
            }
        } catch (Exception e) {
        }
        try {
            if (this.connection != null) {
                this.connection.close();
            }
        } catch (Exception e) {
        }
        this.output = null;
        this.input = null;
        this.connection = null;
    }

    /**
     * UTF-8 percent-encoding; letters, digits and "-_.~" stay as they are.
     */
    public static String urlEncode(String s) {
        StringBuffer out = new StringBuffer();
        byte[] bytes = utf8(s);
        for (int i = 0; i < bytes.length; i++) {
            int c = bytes[i] & 0xff;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-_.~".indexOf(c) >= 0) {
                out.append((char) c);
            } else {
                out.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 15));
            }
        }
        return out.toString();
    }

    private static byte[] utf8(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (Exception e) {
            return s.getBytes();
        }
    }

    /**
     * Lowercase hex of the password's UTF-8 bytes, so "ab" gives "6162".
     */
    public static String encodePassword(String password) {
        StringBuffer out = new StringBuffer();
        byte[] bytes = utf8(password);
        for (int i = 0; i < bytes.length; i++) {
            out.append("0123456789abcdef".charAt((bytes[i] >> 4) & 15)).append("0123456789abcdef".charAt(bytes[i] & 15));
        }
        return out.toString();
    }

    /**
     * The text between the first a and the next b after it (to the end when b does not follow),
     * or "" when a is missing.
     */
    public static String between(String s, String a, String b) {
        int start = s.indexOf(a);
        if (start < 0) {
            return "";
        }
        start += a.length();
        int end = s.indexOf(b, start);
        return end < 0 ? s.substring(start) : s.substring(start, end);
    }

    /**
     * The text after the first sep at index from or later, or "" when there is none.
     */
    public static String afterNth(String s, String sep, int from) {
        int i = s.indexOf(sep, from);
        return i < 0 ? "" : s.substring(i + sep.length());
    }
}

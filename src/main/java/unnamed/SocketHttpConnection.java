package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.SocketConnection;

public final class SocketHttpConnection implements HttpConnection {
    private SocketConnection socket = null;
    /**
     * Adds an Accept-Encoding line to the next request only, because openOutputStream resets it to
     * false.
     */
    public boolean acceptGzip;
    public InputStream input;
    public String contentType;
    public String method;
    /**
     * Response headers keyed by the exact name the server sent. When a name repeats, only the
     * first value is kept.
     */
    public Hashtable headers;
    public String onlineHost;
    /**
     * The last line read before headers end that had no colon; for a normal response this is the
     * status line, such as "HTTP/1.1 200 OK".
     */
    public String statusLine;
    public String url;
    public String userAgent;
    public String contentLength;

    private SocketHttpConnection(String url) {
        this.contentLength = null;
        this.contentType = null;
        this.userAgent = "Example Client 1.0";
        this.headers = new Hashtable();
        this.acceptGzip = false;
        this.method = "GET";
        this.onlineHost = null;
        this.url = url;
    }

    /**
     * Connects right away (read and write, with timeouts requested). Nothing is
     * sent until openOutputStream.
     */
    public static SocketHttpConnection open(String url) throws Exception {
        SocketHttpConnection conn = new SocketHttpConnection(url);
        conn.socket = (SocketConnection) Connector.open(new StringBuffer("socket://").append(hostOf(url)).toString(), Connector.READ_WRITE, true);
        return conn;
    }

    /**
     * Only these four names are recorded, and they are compared case-sensitively. Any other key is
     * ignored, and a second call with the same key replaces the earlier value.
     */
    public final void setRequestProperty(String key, String value) throws IOException {
        if (key.equals("Content-Length")) {
            this.contentLength = value;
        } else if (key.equals("User-Agent")) {
            this.userAgent = value;
        } else if (key.equals("Content-Type")) {
            this.contentType = value;
        } else if (key.equals("X-online-Host")) {
            this.onlineHost = value;
        }
    }

    /**
     * The value is written verbatim as the first word of the request line.
     */
    public final void setRequestMethod(String method) throws IOException {
        this.method = method;
    }

    public final OutputStream openOutputStream() throws IOException {
        String host = hostOf(this.url);
        String path = pathOf(this.url);
        String request = new StringBuffer(String.valueOf(this.method)).append(" ").append(path).append(" HTTP/1.1\r\n").toString();
        request = new StringBuffer(String.valueOf(request)).append("Host: ").append(host).append("\r\n").toString();
        if (this.onlineHost != null) {
            request = new StringBuffer(String.valueOf(request)).append("X-online-Host: ").append(this.onlineHost).append("\r\n").toString();
        }
        if (this.contentLength != null) {
            request = new StringBuffer(String.valueOf(request)).append("Content-Length: ").append(this.contentLength).append("\r\n").toString();
        }
        if (this.contentType != null) {
            request = new StringBuffer(String.valueOf(request)).append("Content-Type: ").append(this.contentType).append("\r\n").toString();
        }
        request = new StringBuffer(String.valueOf(request)).append("User-Agent: ").append(this.userAgent).append("\r\n").toString();
        if (this.acceptGzip) {
            request = new StringBuffer(String.valueOf(request)).append("Accept-Encoding: gzip, deflate\r\n").toString();
            this.acceptGzip = false;
        }
        request = new StringBuffer(String.valueOf(request)).append("Connection: close\r\n").toString();
        request = new StringBuffer(String.valueOf(request)).append("accept:*/*\r\n\r\n").toString();
        OutputStream os = this.socket.openOutputStream();
        // The input stream is opened here and kept, so openInputStream can read the response from
        // the same socket.
        this.input = this.socket.openInputStream();
        // getBytes uses the platform default encoding for the header text.
        os.write(request.getBytes());
        return os;
    }

    /**
     * Returns null until openOutputStream has run. Each call parses headers again from the current
     * stream position, so a second call would read body bytes as header lines.
     */
    public final synchronized InputStream openInputStream() throws IOException {
        if (this.input != null) {
            return readHeaders(this.input);
        }
        return null;
    }

    /**
     * Reads one byte at a time. Text before a colon becomes the name, and text after it, up to CR,
     * becomes the value, so "Host: a:80" stores "a:80". In header lines a CR adds 1 and a LF adds
     * 16, so eofCount is 17 after each header line's CRLF. In name mode a CR turns 17 into 18 and
     * a LF turns 18 into 34, so a blank line right after a header stops the loop. Any other byte
     * resets the count to zero.
     */
    private InputStream readHeaders(InputStream input) throws IOException {
        int c;
        StringBuffer token = new StringBuffer();
        String name = null;
        String headerValue = null;
        boolean readingName = true;
        // Counts CR (+1) and LF (+16); reaching 34 marks the empty line that ends the headers.
        int eofCount = 0;
        while ((c = input.read()) != -1) {
            if (readingName) {
                if (c == 58) {
                    eofCount = 0;
                    name = token.toString();
                    readingName = false;
                    token = new StringBuffer();
                } else if (c == 13) {
                    if (eofCount == 17) {
                        eofCount++;
                    }
                } else if (c == 10) {
                    if (eofCount == 18) {
                        eofCount += 16;
                    }
                    if (eofCount == 34) {
                        break;
                    }
                    // A line with no colon, such as the status line, is kept as statusLine, and a
                    // later line of that kind replaces it.
                    this.statusLine = token.toString();
                    token = new StringBuffer();
                } else {
                    eofCount = 0;
                    token.append((char) c);
                }
            } else if (c == 13) {
                if (eofCount == 0) {
                    headerValue = token.toString();
                    if (headerValue != null) {
                        headerValue = headerValue.trim();
                    }
                    if (name != null) {
                        name = name.trim();
                    }
                    if (headerValue != null && name != null && name.length() > 0) {
                        if (!this.headers.containsKey(name)) {
                            this.headers.put(name, headerValue);
                        }
                        token = new StringBuffer();
                    }
                }
                eofCount++;
            } else if (c == 10) {
                eofCount += 16;
                readingName = true;
            } else {
                eofCount = 0;
                token.append((char) c);
            }
        }
        // The lookup is exact and case-sensitive. Only the value "chunked" switches to
        // ChunkedInputStream; otherwise the raw socket stream is returned, positioned at the first
        // body byte.
        String transferEncoding = getHeaderField("Transfer-Encoding");
        if (transferEncoding == null || transferEncoding.compareTo("chunked") != 0) {
            return input;
        }
        return new ChunkedInputStream(input, 1);
    }

    /**
     * Can be called more than once, because each reference is cleared after closing. The stream
     * returned by openOutputStream is not closed here.
     */
    public final synchronized void close() throws IOException {
        try {
            if (this.input != null) {
                this.input.close();
            }
        } catch (Exception e) {
        }
        this.input = null;
        if (this.socket == null) {
            return;
        }
        try {
            this.socket.close();
        } catch (Exception e) {
        }
        this.socket = null;
    }

    private static String hostOf(String url) {
        if (url.indexOf("http://") == -1) {
            return null;
        }
        // With no '/' after the host, the host runs to the end of the URL.
        int slash = url.indexOf(47, 7);
        String host = slash == -1 ? url.substring(7) : url.substring(7, slash);
        if (host.indexOf(":") > 0) {
            return host;
        }
        return new StringBuffer(String.valueOf(host)).append(":80").toString();
    }

    private static String pathOf(String url) {
        if (url.indexOf("http://") == -1) {
            return null;
        }
        int slash = url.indexOf(47, 7);
        return slash == -1 ? "/" : url.substring(slash);
    }

    /**
     * From "HTTP/1.1 404 Not Found", the text between the first two spaces is " 404", which is
     * trimmed and parsed to 404. The method returns 0 before any response has been read, when the
     * line lacks a second space, or when the code is not numeric.
     */
    public final int getResponseCode() throws IOException {
        int firstSpace;
        int secondSpace;
        if (this.statusLine != null && this.statusLine.length() > 0) {
            if (this.statusLine.startsWith("HTTP")) {
                if ((firstSpace = this.statusLine.indexOf(" ")) <= 0 || (secondSpace = this.statusLine.indexOf(" ", firstSpace + 1)) <= 0) {
                    return 0;
                }
                String code = this.statusLine.substring(firstSpace, secondSpace);
                System.out.println(new StringBuffer("response:").append(code).toString());
                try {
                    return Integer.parseInt(code.trim());
                } catch (Exception e) {
                    return 0;
                }
            }
            return 0;
        }
        return 0;
    }

    /**
     * The lookup is exact-case. The method returns -1 when the header is missing, not numeric, or
     * too large for an int.
     */
    public final long getLength() {
        if (!this.headers.containsKey("Content-Length")) {
            return -1;
        }
        String value = (String) this.headers.get("Content-Length");
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Matches the name exactly. For a repeated header it returns the first value received.
     */
    public final String getHeaderField(String name) {
        if (this.headers.containsKey(name)) {
            return (String) this.headers.get(name);
        }
        return null;
    }

    /**
     * From here on, each method returns null or zero whatever was sent or received;
     * getRequestMethod, for example, does not report method.
     */
    public final String getURL() {
        return null;
    }

    public final String getProtocol() {
        return null;
    }

    public final String getHost() {
        return null;
    }

    public final String getFile() {
        return null;
    }

    public final String getRef() {
        return null;
    }

    public final String getQuery() {
        return null;
    }

    public final int getPort() {
        return 0;
    }

    public final String getRequestMethod() {
        return null;
    }

    public final String getRequestProperty(String key) {
        return null;
    }

    public final String getResponseMessage() throws IOException {
        return null;
    }

    public final long getExpiration() throws IOException {
        return 0L;
    }

    public final long getDate() throws IOException {
        return 0L;
    }

    public final long getLastModified() throws IOException {
        return 0L;
    }

    public final String getHeaderField(int n) throws IOException {
        return null;
    }

    public final String getHeaderFieldKey(int n) throws IOException {
        return null;
    }

    public final int getHeaderFieldInt(String name, int def) throws IOException {
        return 0;
    }

    public final long getHeaderFieldDate(String name, long def) throws IOException {
        return 0L;
    }

    public final String getType() {
        return null;
    }

    public final String getEncoding() {
        return null;
    }

    /**
     * Returns null even on an open connection, so the data streams can only be reached through
     * openInputStream and openOutputStream.
     */
    public final DataInputStream openDataInputStream() throws IOException {
        return null;
    }

    public final DataOutputStream openDataOutputStream() throws IOException {
        return null;
    }
}

/*
 * A stand-in for the social network's API server, for running and testing the phone client on
 * this machine. It answers every endpoint ApiClient calls from state it keeps in memory (State),
 * serves the images those answers point to, and answers the upgrade check of UpgradeChecker at
 * /client. Replies are one ASCII-only JSON object with Content-Length, and the connection closes.
 *
 * Run: java -cp target/classes:<org.json jar> kxstub.ApiServer [port]   (default 8080)
 * Log in as user@example.com / secret1. -Dkxstub.newestVersion=1.2.0 makes /client offer an
 * upgrade to clients whose ver is lower.
 */
package kxstub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONObject;

public final class ApiServer {
    private final ServerSocket socket;
    private final Thread acceptor;
    private final State state = new State();
    private final Map<String, byte[]> images = new HashMap<>();

    private ApiServer(ServerSocket socket) {
        this.socket = socket;
        acceptor = new Thread(this::acceptLoop, "kxstub-accept");
        acceptor.setDaemon(true);
    }

    /** Binds 127.0.0.1 on port (0 = a free port) and starts answering. */
    public static ApiServer start(int port) {
        System.setProperty("java.awt.headless", "true");
        try {
            ApiServer server = new ApiServer(new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1")));
            server.acceptor.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void stop() {
        try {
            socket.close();
            acceptor.join(2000);
        } catch (IOException | InterruptedException e) {
        }
    }

    public static void main(String[] args) throws InterruptedException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("kxstub: serving http://127.0.0.1:" + server.getPort() + " (upgrade check at /client)");
        server.acceptor.join();
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket c = socket.accept();
                Thread t = new Thread(() -> serve(c), "kxstub-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
            }
        }
    }

    private void serve(Socket c) {
        try (Socket s = c) {
            // Each connection carries one request and is then closed, with no keep-alive; a client
            // that stalls for 20 seconds gets a read timeout, which is only logged.
            s.setSoTimeout(20000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] request = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); line.length() > 0; line = readLine(in)) {
                int i = line.indexOf(':');
                if (i > 0) headers.put(line.substring(0, i).trim().toLowerCase(), line.substring(i + 1).trim());
            }
            // Only a Content-Length body is read. A chunked request body, which HTTP/1.1 allows,
            // comes without that header, so it is left unread and the request is handled as if it
            // had no body.
            byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0").trim())];
            for (int off = 0, k; off < body.length; off += k)
                if ((k = in.read(body, off, body.length - off)) < 0) throw new IOException("short body");
            String host = headers.getOrDefault("host", "127.0.0.1:" + getPort());
            String target = request.length > 1 ? request[1] : "/";
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            Map<String, String> params = parse(q < 0 ? "" : target.substring(q + 1));
            // The photo upload body is passed raw to State and not parsed as form fields, so its
            // title and file name arrive only through the query string.
            if (body.length > 0 && !path.equals("/photo/post.php"))
                params.putAll(parse(new String(body, StandardCharsets.ISO_8859_1)));
            System.out.println("kxstub: " + request[0] + " " + target);
            respond(s.getOutputStream(), host, path, params, body);
        } catch (Exception e) {
            System.out.println("kxstub: " + e);
        }
    }

    private void respond(OutputStream out, String host, String path, Map<String, String> params, byte[] body) throws IOException {
        String newestVersion = System.getProperty("kxstub.newestVersion"); // read anew, so a test can change it
        if (path.startsWith("/img/")) {
            byte[] imageBytes = image(path.substring(5));
            write(out, imageBytes == null ? 404 : 200, path.endsWith(".jpg") ? "image/jpeg" : "image/png", null, imageBytes);
        } else if (path.equals("/client")) {
            String ver = params.getOrDefault("ver", "");
            if (newestVersion != null && compareVersions(ver, newestVersion) < 0)
                write(out, 302, "text/plain", "http://" + host + "/client/kx_" + params.getOrDefault("kxopt", "main") + "_" + newestVersion + ".jad", null);
            else
                write(out, 200, "text/plain", null, null);
        } else if (path.startsWith("/client/") && (path.endsWith(".jad") || path.endsWith(".jar"))) {
            String name = path.substring(8, path.length() - 4);
            String version = newestVersion == null ? "0" : newestVersion;
            if (path.endsWith(".jad")) {
                String jad = "MIDlet-Name: " + name + "\nMIDlet-Version: " + version + "\nMIDlet-Vendor: kxstub\nMIDlet-Jar-URL: http://"
                        + host + "/client/" + name + ".jar\nMIDlet-Jar-Size: " + jar(version).length + "\n";
                write(out, 200, "text/vnd.sun.j2me.app-descriptor", null, jad.getBytes(StandardCharsets.US_ASCII));
            } else {
                write(out, 200, "application/java-archive", null, jar(version));
            }
        } else {
            JSONObject reply = state.answer(path, params, body, "http://" + host);
            write(out, reply == null ? 404 : 200, "application/json", null, reply == null ? null : ascii(reply.toString()).getBytes(StandardCharsets.US_ASCII));
        }
    }

    private static void write(OutputStream out, int code, String type, String location, byte[] body) throws IOException {
        if (body == null) body = new byte[0];
        // Every code other than 200 and 302 gets the reason phrase Not Found; respond passes only
        // 200, 302 and 404.
        String head = "HTTP/1.1 " + code + (code == 200 ? " OK" : code == 302 ? " Found" : " Not Found") + "\r\n"
                + (location != null ? "Location: " + location + "\r\n" : "") + "Content-Type: " + type + "\r\n"
                + "Content-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    /** JSON with every non-ASCII character written as a \\uXXXX escape (it occurs only inside strings). */
    static String ascii(String json) {
        StringBuilder b = new StringBuilder(json.length());
        for (char ch : json.toCharArray()) {
            if (ch < 0x80) b.append(ch);
            else b.append(String.format("\\u%04x", (int) ch));
        }
        return b.toString();
    }

    /** u&lt;uid&gt;.png: avatar 50x50; t&lt;key&gt;.png: thumbnail 80x60; up&lt;n&gt;.jpg: an uploaded photo. Plain colours. */
    private byte[] image(String name) throws IOException {
        synchronized (state) {
            if (name.startsWith("up") && name.endsWith(".jpg")) {
                try {
                    return state.photos.get(Integer.parseInt(name.substring(2, name.length() - 4)) - 1);
                } catch (RuntimeException e) {
                    return null;
                }
            }
        }
        if (!name.matches("[ut][A-Za-z0-9_]+\\.png")) return null;
        synchronized (images) {
            byte[] png = images.get(name);
            if (png == null) {
                boolean avatar = name.charAt(0) == 'u';
                BufferedImage im = new BufferedImage(avatar ? 50 : 80, avatar ? 50 : 60, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = im.createGraphics();
                g.setColor(new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f)));
                g.fillRect(0, 0, im.getWidth(), im.getHeight());
                g.dispose();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ImageIO.write(im, "png", bytes);
                images.put(name, png = bytes.toByteArray());
            }
            return png;
        }
    }

    /** A placeholder jar: only a manifest carrying the version. */
    private static byte[] jar(String version) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            zip.write(("Manifest-Version: 1.0\nMIDlet-Version: " + version + "\n").getBytes(StandardCharsets.US_ASCII));
        }
        return bytes.toByteArray();
    }

    /** Compares dotted versions numerically; missing or non-numeric parts count as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(part(x, i), part(y, i));
            if (d != 0) return d;
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return Integer.parseInt(parts[i].trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> m = new HashMap<>();
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            m.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
        }
        return m;
    }

    private static String decode(String s) throws IOException {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int ch = in.read(); ch != '\n'; ch = in.read()) {
            if (ch < 0) {
                if (b.length() == 0) throw new IOException("connection closed");
                break;
            }
            if (ch != '\r') b.append((char) ch);
        }
        return b.toString();
    }
}

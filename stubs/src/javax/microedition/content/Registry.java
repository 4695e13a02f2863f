// Stand-in for the phone API (JSR-211 Content Handler), used when the MIDlet runs in MicroEmulator.
// Incoming: the invocation named on the command line (-Dkx.invoke.url, -Dkx.invoke.action,
// -Dkx.invoke.data=<file holding the data bytes>) waits for the MIDlet's getRequest; deliver() hands
// one over at run time, as it does for each line "URL [data file]" read from standard input when
// -Dkx.invoke.stdin=true (run.sh sets it). Outgoing: invoke() prints each invocation, appends it to
// the file named by -Dkx.invocations.log and keeps the last ones in sent.
package javax.microedition.content;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Vector;

public class Registry {
    /** The last invocations the MIDlet sent, oldest first. */
    public static final Vector sent = new Vector();

    private static ContentHandlerServer server;

    private Registry() {
    }

    public static Registry getRegistry(String classname) {
        return new Registry();
    }

    public static ContentHandlerServer getServer(String classname) {
        return server();
    }

    private static synchronized ContentHandlerServer server() {
        if (server == null) {
            server = new ContentHandlerServer();
            String url = System.getProperty("kx.invoke.url");
            if (url != null) {
                server.add(request(url, System.getProperty("kx.invoke.action"), read(System.getProperty("kx.invoke.data"))));
            }
            if (Boolean.getBoolean("kx.invoke.stdin")) {
                Thread reader = new Thread(() -> {
                    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
                    try {
                        for (String line; (line = in.readLine()) != null; ) {
                            String[] words = line.trim().split("\\s+", 2);
                            if (!words[0].isEmpty()) {
                                deliver(words[0], null, words.length > 1 ? read(words[1]) : null);
                            }
                        }
                    } catch (IOException e) {
                        System.out.println("kx.invoke.stdin: " + e);
                    }
                });
                reader.setDaemon(true);
                reader.start();
            }
        }
        return server;
    }

    private static byte[] read(String path) {
        if (path != null) {
            try {
                return Files.readAllBytes(Paths.get(path));
            } catch (IOException e) {
                System.out.println("kx.invoke.data: " + e);
            }
        }
        return null;
    }

    private static Invocation request(String url, String action, byte[] data) {
        Invocation invoc = new Invocation();
        invoc.setURL(url);
        invoc.setAction(action);
        invoc.setData(data);
        invoc.invokingAppName = "emulator";
        return invoc;
    }

    /** Hands an invocation to the MIDlet and notifies its listener, as the phone does. */
    public static void deliver(String url, String action, byte[] data) {
        server().add(request(url, action, data));
    }

    public boolean invoke(Invocation invoc) {
        byte[] data = invoc.getData();
        String line = "invoke type=" + invoc.getType() + " action=" + invoc.getAction() + " url=" + invoc.getURL()
                + " length=" + (data == null ? 0 : data.length)
                + " data=" + (data == null ? "" : Base64.getEncoder().encodeToString(data));
        System.out.println(line);
        String log = System.getProperty("kx.invocations.log");
        if (log != null) {
            try (FileWriter w = new FileWriter(log, true)) {
                w.write(line + "\n");
            } catch (IOException e) {
                System.out.println("kx.invocations.log: " + e);
            }
        }
        synchronized (sent) {
            sent.addElement(invoc);
            if (sent.size() > 50) {
                sent.removeElementAt(0);
            }
        }
        invoc.status = Invocation.OK;
        return false;
    }
}

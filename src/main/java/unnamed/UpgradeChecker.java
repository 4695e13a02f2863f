/*
 * Checks whether the two companion applications (entry classes KxMIDlet and KxHSMIDlet) need
 * updating, and installs new builds through the platform's ApplicationManager installer.
 * needsUpgrade reads both installed versions and, only when they match, asks the server through a
 * check URL built by buildCheckUrl and resolved by resolveRedirect. upgrade builds the check URLs,
 * resolves each to a download URL, and hands it to installFromUrl, which streams the JAD and then
 * the JAR into an Installer. All state is static: the URL and version fields are shared between
 * calls. The iProxy argument selects the network path: 0 means no network, 1 direct, any other
 * value the gateway proxy.
 */
package unnamed;

import com.sonyericsson.ams.Application;
import com.sonyericsson.ams.ApplicationManager;
import com.sonyericsson.ams.Installer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;

public final class UpgradeChecker {

    /**
     * Shared between needsUpgrade and upgrade. needsUpgrade leaves mainUrl holding the resolved
     * download URL rather than the check URL, and upgrade with type 2 neither rebuilds nor uses
     * it.
     */
    private static String mainUrl = null;
    private static String mainVersion = null;
    private static String hsUrl = null;
    private static String hsVersion = null;
    /**
     * Sent as User-Agent on every request, whether direct or through the proxy.
     */
    private static String userAgent = "Profile/MIDP-2.1 Configuration/CLDC-1.1";
    static final String DEFAULT_URL = "http://m.upgrade.example/client";

    /**
     * Scans every installed application and returns the MIDlet-Version property of the first one
     * with an entry point whose class name matches the main or HS MIDlet class; returns null when
     * none matches.
     */
    private static String findVersion(boolean main) {
        ApplicationManager manager = ApplicationManager.getApplicationManager();
        Application[] apps = manager.getApplications();
        for (int i = 0; i < apps.length; i++) {
            String className = "com.sonyericsson.kx.KxMIDlet";
            if (!main) {
                className = "com.sonyericsson.kx.KxHSMIDlet";
            }
            Application.EntryPoint[] entries = apps[i].getEntryPoints();
            for (int j = 0; j < entries.length; j++) {
                if (className.equals(entries[j].className)) {
                    System.out.println(
                            className + "  found, version:" + apps[i].getProperty("MIDlet-Version"));
                    return apps[i].getProperty("MIDlet-Version");
                }
            }
        }
        return null;
    }

    /**
     * Uses the same lookup as findVersion, but reports whether the first matching application is
     * currently running; false when no application declares the class.
     */
    public static boolean isKxStarted(boolean main) {
        ApplicationManager manager = ApplicationManager.getApplicationManager();
        Application[] apps = manager.getApplications();
        for (int i = 0; i < apps.length; i++) {
            String className = "com.sonyericsson.kx.KxMIDlet";
            if (!main) {
                className = "com.sonyericsson.kx.KxHSMIDlet";
            }
            Application.EntryPoint[] entries = apps[i].getEntryPoints();
            for (int j = 0; j < entries.length; j++) {
                if (className.equals(entries[j].className)) {
                    System.out.print(className + "  found, start:" + apps[i].isStarted());
                    return apps[i].isStarted();
                }
            }
        }
        return false;
    }

    /**
     * Returns false at once when iProxy is 0. A missing or differing version on either side means
     * an upgrade is needed without asking the server. Otherwise the server is asked through the
     * main check URL, and the answer is yes only if that request comes back as a redirect.
     */
    public static boolean needsUpgrade(MIDlet midlet, int iProxy) {
        boolean ok = false;
        if (iProxy == 0) return ok;

        mainVersion = findVersion(true);
        hsVersion = findVersion(false);
        System.out.println("Main Version:" + mainVersion);
        System.out.println("HS Version:" + hsVersion);

        // Example: main "1.2" and HS "1.1" gives true here with no network traffic; "1.2" and
        // "1.2" goes on to the server check.
        if (mainVersion == null || hsVersion == null) {
            ok = true;
        } else if (!hsVersion.equals(mainVersion)) {
            ok = true;
        } else //check if server has newer version
        {
            mainUrl = buildCheckUrl(midlet, true);
            if (mainUrl == null || mainUrl.length() == 0) {
                ok = false;
            } else {

                String checkUrl = mainUrl;
                // Up to three attempts; each null result means either a network error or a
                // non-redirect reply, and the two cannot be told apart here.
                mainUrl = resolveRedirect(checkUrl, iProxy);
                if (mainUrl == null) {
                    mainUrl = resolveRedirect(checkUrl, iProxy);
                }
                if (mainUrl == null) {
                    mainUrl = resolveRedirect(checkUrl, iProxy);
                }
                // A non-null result is a redirect Location, taken to mean the server offers a
                // download.
                ok = mainUrl == null ? false : true;
            }
        }

        return ok;
    }

    /**
     * type 0 upgrades both applications, 1 only the main one, and 2 only the HS one; any other
     * value returns false. Main is handled before HS, and a main failure returns before HS is
     * attempted. For type 0, ok reflects the HS result.
     */
    public static boolean upgrade(int type, MIDlet midlet, int iProxy) {
        boolean ok = false;

        if (type < 0 || type > 2) {
            return ok;
        }

        if (type == 0 || type == 1) {
            mainUrl = buildCheckUrl(midlet, true);
        }
        if (type == 0 || type == 2) {
            hsUrl = buildCheckUrl(midlet, false);
        }

        // The check URL must resolve to a redirect target; up to three tries, then give up.
        if (mainUrl != null && (type == 0 || type == 1)) {
            String mainDownloadUrl = resolveRedirect(mainUrl, iProxy);
            if (mainDownloadUrl == null) {
                mainDownloadUrl = resolveRedirect(mainUrl, iProxy);
            }
            if (mainDownloadUrl == null) {
                mainDownloadUrl = resolveRedirect(mainUrl, iProxy);
            }
            if (mainDownloadUrl == null) {
                return ok;
            }
            // Installation is retried up to three times with the same download URL before giving
            // up.
            ok = installFromUrl(mainDownloadUrl, iProxy);
            if (!ok) {
                ok = installFromUrl(mainDownloadUrl, iProxy);
            }
            if (!ok) {
                ok = installFromUrl(mainDownloadUrl, iProxy);
            }
            if (!ok) {
                return ok;
            }
        }

        if (hsUrl != null && (type == 0 || type == 2)) {
            String hsDownloadUrl = resolveRedirect(hsUrl, iProxy);
            if (hsDownloadUrl == null) {
                hsDownloadUrl = resolveRedirect(hsUrl, iProxy);
            }
            if (hsDownloadUrl == null) {
                hsDownloadUrl = resolveRedirect(hsUrl, iProxy);
            }
            if (hsDownloadUrl == null) {
                return false;
            }
            ok = installFromUrl(hsDownloadUrl, iProxy);
            if (!ok) {
                ok = installFromUrl(hsDownloadUrl, iProxy);
            }
            if (!ok) {
                ok = installFromUrl(hsDownloadUrl, iProxy);
            }
            if (!ok) {
                return ok;
            }
        }

        return ok;
    }

    /**
     * Builds the server query. For example, base URL B, main version "1.2", model "ABC" and
     * platform "P" give "B?ver=1.2&kxopt=main&model=ABC&plt=P". When the application is not
     * installed, the parameter stays as "ver=" with an empty value.
     */
    private static String buildCheckUrl(MIDlet midlet, boolean isMain) {
        StringBuffer url = new StringBuffer();
        url.append(getUpgradeUrl(midlet));
        url.append('?');
        url.append("ver=");
        String ver = null;
        if (isMain) {
            ver = findVersion(true);
            if (ver != null) {
                url.append(ver);
            }
        } else {
            ver = findVersion(false);
            if (ver != null) {
                url.append(ver);
            }
        }

        //开心主版本标志
        if (isMain) {
            // kxopt tells the server which application the query is for: main or hs.
            url.append("&kxopt=main");
        } else {
            url.append("&kxopt=hs");
        }
        //手机型号
        url.append("&model=");
        url.append(getDeviceModel());
        //手机平台
        url.append("&plt=");
        url.append(getPlatform());

        String str = url.toString();
        System.out.println(str);
        return str;
    }

    /**
     * Falls back to a fixed platform string when the system property is absent.
     */
    private static String getPlatform() {

        String platform = System.getProperty("com.sonyericsson.java.platform");
        if (platform == null) {
            platform = "JP-8.4.2";
        }
        return platform;
    }

    /**
     * Keeps the part of microedition.platform before the first slash, for example "ABC/R1" gives
     * "ABC". A missing property, a value with no slash, or one starting with a slash all give the
     * fixed fallback name.
     */
    private static String getDeviceModel() {

        String model = System.getProperty("microedition.platform");
        if (model == null) {
            model = "Norika";
        } else {
            int pos = model.indexOf("/");
            if (pos > 0) {
                model = model.substring(0, pos);
            } else {
                model = "Norika";
            }
        }
        return model;

    }

    /**
     * Reads the KXUpgradeURL attribute from the MIDlet's descriptor or manifest; null or empty
     * falls back to DEFAULT_URL.
     */
    private static String getUpgradeUrl(MIDlet midlet) {
        String url = midlet.getAppProperty("KXUpgradeURL");
        if (url == null || url.length() == 0) {
            url = DEFAULT_URL;
        }
        return url;
    }

    /**
     * Issues a GET and returns the Location header only for 301, 302 or 307 responses. A 200, any
     * other status, any exception, or iProxy of 0 all return null.
     */
    private static String resolveRedirect(String url, int iProxy) {
        HttpConnection conn = null;
        InputStream is = null;
        OutputStream os = null;
        String downloadUrl = null;

        if (iProxy == 0) {
            return downloadUrl;
        }

        boolean isProxy =false;
                
        // Only the value 1 means a direct connection; 2, 3 or negative values all go through the
        // proxy.
        if (iProxy ==1) {
            isProxy  = false;
        } else {
            isProxy  = true;
        }


       String hostPort = "";

        if (isProxy ) {
            // go through the gateway proxy, passing the real host in X-online-Host
            hostPort = HttpConnection2.between(url, "http://", "/");
            if (hostPort.indexOf(":") < 0) {
                hostPort += ":80";
            }
            url = "http://10.0.0.172:80/" + HttpConnection2.afterNth(url, "/", 10);
        }

        try {

            conn = SocketHttpConnection.open(url);
            if (isProxy ) {
                conn.setRequestProperty("User-Agent", userAgent);
                conn.setRequestProperty("X-online-Host", hostPort);
                conn.setRequestProperty("Accept", "*/*");

            } else {
                conn.setRequestProperty("User-Agent", userAgent);
            }

            conn.setRequestMethod(HttpConnection.GET);
            os = conn.openOutputStream();
            os.flush();
            is = conn.openInputStream();
            int code = conn.getResponseCode();
            System.out.println("HTTP status code:" + code);

            // A 200 response leaves downloadUrl null, so the caller treats the server as having
            // nothing new.
            if (code == HttpConnection.HTTP_OK) {
            } else if (code == HttpConnection.HTTP_TEMP_REDIRECT || code == HttpConnection.HTTP_MOVED_PERM || code == HttpConnection.HTTP_MOVED_TEMP) {//redirected
                downloadUrl = conn.getHeaderField("Location");
                closeAll(conn, is, os);
                if (downloadUrl != null) {
                    downloadUrl.length();
                }

            }

        } catch (Exception ex) {
            downloadUrl = null;
        } finally {
            closeAll(conn, is, os);
        }
        return downloadUrl;
    }

    /**
     * Closes the input stream, then the output stream, then the connection, ignoring failures so
     * that each close is attempted. Every argument may be null.
     */
    private static void closeAll(HttpConnection conn, InputStream is, OutputStream os) {
        if (is != null) {
            try {
                is.close();
            } catch (Exception ex1) {
            }
        }
        if (os != null) {
            try {
                os.close();
            } catch (Exception ex1) {
            }
        }
        if (conn != null) {
            try {
                conn.close();
            } catch (Exception ex1) {
            }
        }
    }

    /**
     * Returns the text after the last slash, for example ".../a/app.jad" gives "app.jad". A URL
     * with no slash is returned whole, since lastIndexOf gives -1.
     */
    private static String getFileName(String url) {
        int pos = url.lastIndexOf('/');
        return url.substring(pos + 1);
    }

    /**
     * With nLen 0 (length unknown), copies byte by byte until end of stream. Otherwise it copies
     * in chunks of up to 1024 bytes until nLen bytes have arrived or the stream ends. Read and
     * write errors are swallowed, so a short copy is not reported. The output stream is flushed
     * and closed here, so callers must not reuse it.
     */
    private static void copyStream(InputStream is, OutputStream os, int nLen) throws IOException {
        int nPos = 0;
        if (nLen == 0) {

            try {
                int ch;
                while ((ch = is.read()) != -1) {
                    nLen++;
                    os.write(ch);
                }
            } catch (Exception ex) {
            }
            System.out.println("nLen=" + nLen);
        } else {
            byte[] buf = new byte[1024];
            try {
                int nRead;
                do {
                    // Example: nLen 2500 asks for 1024, 1024, then 452 bytes, assuming each read
                    // fills its request.
                    int nCopy = nLen - nPos > buf.length ? buf.length : nLen - nPos;
                    nRead = is.read(buf, 0, nCopy);
                    if (nRead == -1) {
                        break;
                    }
                    if (nRead > 0) {
                        os.write(buf, 0, nRead);
                    }
                    nPos += nRead;
                } while (nPos < nLen);
            } catch (Exception ex) {
            }
            System.out.println("nPos=" + nPos);
        }
        os.flush();
        os.close();
        System.out.println("nLen=" + nLen);
    }

    /**
     * Installs one application from either its JAD or its JAR URL. The other URL is derived from
     * it, both files are fetched, fed into a single Installer, and the installer is started.
     * Returns true only when installer.start() completes without throwing. Any exception before
     * that yields false.
     */
    private static boolean installFromUrl(String url, int iProxy) {
        boolean ok = false;
        HttpConnection conn = null;
        InputStream is = null;
        OutputStream os = null;
        HttpConnection conn2 = null;
        InputStream is2 = null;
        OutputStream os2 = null;

        if (url == null) {
            return ok;
        }

        String jadUrl = url;
        String jarUrl = null;
        // The partner URL replaces the last four characters, for example ".../app.jad" becomes
        // ".../app.jar". URLs ending in neither give false.
        if (jadUrl.endsWith("jad")) {
            jadUrl = url;
            jarUrl = jadUrl.substring(0, jadUrl.length() - 4) + ".jar";
        } else if (jadUrl.endsWith("jar")) {
            jarUrl = jadUrl;
            jadUrl = jarUrl.substring(0, jarUrl.length() - 4) + ".jad";
        } else {
            return ok;
        }

        System.out.println(jarUrl);
        System.out.println(jadUrl);

        boolean isProxy = false;
        if (iProxy == 0) {
            return ok;
        } else if (iProxy == 1) {
            isProxy = false;
        } else {
            isProxy = true;
        }
        
        String hostPort = "";

        // X-online-Host is taken from the JAR URL and reused for the JAD request, so both files
        // are assumed to live on the same host.
        if (isProxy) {
            hostPort = HttpConnection2.between(jarUrl, "http://", "/");
            if (hostPort.indexOf(":") < 0) {
                hostPort += ":80";
            }
            jadUrl = "http://10.0.0.172:80/" + HttpConnection2.afterNth(jadUrl, "/", 10);
            jarUrl = "http://10.0.0.172:80/" + HttpConnection2.afterNth(jarUrl, "/", 10);
        }


        try {

            conn = SocketHttpConnection.open(jadUrl);
            if (isProxy) {
                conn.setRequestProperty("User-Agent", userAgent);
                conn.setRequestProperty("X-online-Host", hostPort);
                conn.setRequestProperty("Accept", "*/*");

            } else {
                conn.setRequestProperty("User-Agent", userAgent);
            }
            conn.setRequestMethod(HttpConnection.GET);
            os = conn.openOutputStream();
            os.flush();
            is = conn.openInputStream();


            int nLen = 0;

            int code = conn.getResponseCode();

            System.out.println("Open Installer");

            // The installer is obtained before the JAD status is checked, so a non-200 JAD reply
            // skips feeding the JAD but still goes on to fetch the JAR.
            Installer installer = ApplicationManager.getApplicationManager().getInstaller(true);

            System.out.println("Open Installer ok");
            if (code == HttpConnection.HTTP_OK) {

                // Both header spellings are tried. A missing or unparsable length leaves nLen 0,
                // which makes copyStream read to end of stream.
                String s = conn.getHeaderField("Content-Length");

                if (s == null) {
                    s = conn.getHeaderField("Content-length");
                }

                try {
                    if (s != null && s.length() != 0) {
                        s = s.trim();
                        nLen = Integer.parseInt(s);
                    }
                } catch (Exception e) {
                    System.out.println("Content-Length:" + s);
                    nLen = 0;
                }
                System.out.println("Feed jad into installer:" + nLen);
                // The file name given to the installer is taken from the possibly proxy-rewritten
                // URL.
                copyStream(is, installer.addJad(getFileName(jadUrl)), nLen);
                System.out.println("Feed jad into installer OK");

            }

            conn2=SocketHttpConnection.open(jarUrl);
            if (isProxy) {
                conn2.setRequestProperty("User-Agent", userAgent);
                conn2.setRequestProperty("X-online-Host", hostPort);
                conn2.setRequestProperty("Accept", "*/*");

            } else {
                conn2.setRequestProperty("User-Agent", userAgent);
            }
            conn2.setRequestMethod(HttpConnection.GET);
            os2 = conn2.openOutputStream();
            os2.flush();
            is2 = conn2.openInputStream();

            nLen = 0;

            code = conn2.getResponseCode();
            if (code == HttpConnection.HTTP_OK) {

                String s = conn2.getHeaderField("Content-Length");

                if (s == null) {
                    s = conn2.getHeaderField("Content-length");
                }

                try {

                    if (s != null && s.length() != 0) {
                        s = s.trim();
                        nLen = Integer.parseInt(s);
                    }
                } catch (Exception e) {
                    System.out.println("Content-Length:" + s);
                    nLen = 0;
                }
                System.out.println("Feed jar into installer:" + nLen);
                copyStream(is2, installer.addJar(getFileName(jarUrl)), nLen);
                System.out.println("Feed jar into installer OK");
            }

            // Started even if the JAD or JAR response was not 200; the installer's own failure is
            // then what makes ok false.
            try {
                System.out.println("start installer");
                installer.start();
                System.out.println("Installed");
                ok = true;
            } catch (Exception ex) {
                ok = false;
                System.out.println("install app failed:" + ex.getMessage());
                System.out.println("install app failed:" + ex.toString());
            }



        } catch (Exception ex) {
            ok = false;
        } finally {

            // Streams and connections for both requests are closed independently, each close
            // ignoring errors, whichever stage was reached.
            if (os != null) {
                try {
                    os.close();
                } catch (Exception ex1) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ex1) {
                }
            }

            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception ex1) {
                }
            }

            if (os2 != null) {
                try {
                    os2.close();
                } catch (Exception ex1) {
                }
            }
            if (is2 != null) {
                try {
                    is2.close();
                } catch (Exception ex1) {
                }
            }

            if (conn2 != null) {
                try {
                    conn2.close();
                } catch (Exception ex1) {
                }
            }

        }
        return ok;
    }
}

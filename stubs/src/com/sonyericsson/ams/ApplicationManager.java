// Stand-in for the phone API (Sony Ericsson AMS), used when the MIDlet runs in MicroEmulator.
// Lists the suite that runs in the emulator and, when -Dkx.hs.version=X.Y.Z is set, the home-screen peer
// of that version; no other suite is installed.
package com.sonyericsson.ams;

public class ApplicationManager {
    private static final ApplicationManager instance = new ApplicationManager();

    private ApplicationManager() {
    }

    public static ApplicationManager getApplicationManager() {
        return instance;
    }

    public Application[] getApplications() {
        String peerVersion = System.getProperty("kx.hs.version");
        if (peerVersion != null) {
            return new Application[] { new Application(null), new Application(peerVersion) };
        }
        return new Application[] { new Application(null) };
    }

    public Installer getInstaller(boolean silent) {
        return new Installer();
    }
}

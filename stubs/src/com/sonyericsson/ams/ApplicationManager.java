// Stand-in for the phone API (Sony Ericsson AMS), used when the MIDlet runs in MicroEmulator.
// Lists one application, the suite that runs in the emulator; other suites (such as the home-screen
// peer) are not installed.
package com.sonyericsson.ams;

public class ApplicationManager {
    private static final ApplicationManager instance = new ApplicationManager();

    private ApplicationManager() {
    }

    public static ApplicationManager getApplicationManager() {
        return instance;
    }

    public Application[] getApplications() {
        return new Application[] { new Application() };
    }

    public Installer getInstaller(boolean silent) {
        return new Installer();
    }
}

// Stand-in for the phone API (Sony Ericsson AMS), used when the MIDlet runs in MicroEmulator.
// The suite running in the emulator: its attributes are the MIDlet's JAD/manifest attributes, or else
// the system properties of the same name (-DMIDlet-Version=...); its entry points are the MIDlet-<n>
// classes, com.sonyericsson.kx.KxMIDlet when none is given. Or else it stands for the home-screen peer
// (com.sonyericsson.kx.KxHSMIDlet, not running), of which it knows the version alone.
package com.sonyericsson.ams;

import java.util.Vector;
import javax.microedition.midlet.MIDlet;
import org.microemu.MIDletBridge;

public class Application {
    public static class EntryPoint {
        public String className;

        EntryPoint(String className) {
            this.className = className;
        }
    }

    private final String peerVersion;

    Application(String peerVersion) {
        this.peerVersion = peerVersion;
    }

    public String getProperty(String key) {
        if (peerVersion != null) {
            return "MIDlet-Version".equals(key) ? peerVersion : null;
        }
        String value = null;
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        if (midlet != null) {
            value = midlet.getAppProperty(key);
        }
        return value != null ? value : System.getProperty(key);
    }

    public EntryPoint[] getEntryPoints() {
        if (peerVersion != null) {
            return new EntryPoint[] { new EntryPoint("com.sonyericsson.kx.KxHSMIDlet") };
        }
        Vector entries = new Vector();
        String midlet;
        for (int n = 1; (midlet = getProperty("MIDlet-" + n)) != null; n++) {
            entries.addElement(new EntryPoint(midlet.substring(midlet.lastIndexOf(',') + 1).trim()));
        }
        if (entries.isEmpty()) {
            entries.addElement(new EntryPoint("com.sonyericsson.kx.KxMIDlet"));
        }
        EntryPoint[] points = new EntryPoint[entries.size()];
        entries.copyInto(points);
        return points;
    }

    public boolean isStarted() {
        return peerVersion == null && MIDletBridge.getCurrentMIDlet() != null;
    }
}

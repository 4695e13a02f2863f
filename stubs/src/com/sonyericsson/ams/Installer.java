// Stand-in for the phone API (Sony Ericsson AMS), used when the MIDlet runs in MicroEmulator.
// Installs nothing: start() records the JAD and JAR it was given in installed, prints a line and
// reports success.
package com.sonyericsson.ams;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Vector;

public class Installer {
    /** The Installers started so far, oldest first. */
    public static final Vector installed = new Vector();

    public String jadName;
    public String jarName;
    public final ByteArrayOutputStream jad = new ByteArrayOutputStream();
    public final ByteArrayOutputStream jar = new ByteArrayOutputStream();

    Installer() {
    }

    public OutputStream addJad(String name) {
        jadName = name;
        return jad;
    }

    public OutputStream addJar(String name) {
        jarName = name;
        return jar;
    }

    public void start() {
        installed.addElement(this);
        System.out.println("install " + jadName + " (" + jad.size() + " bytes) " + jarName + " (" + jar.size() + " bytes)");
    }
}

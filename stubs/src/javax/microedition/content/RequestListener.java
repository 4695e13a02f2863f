// Stand-in for the phone API (JSR-211 Content Handler), used when the MIDlet runs in MicroEmulator.
package javax.microedition.content;

public interface RequestListener {
    void invocationRequestNotify(ContentHandlerServer handler);
}

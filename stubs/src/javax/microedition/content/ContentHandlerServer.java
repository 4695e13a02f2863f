// Stand-in for the phone API (JSR-211 Content Handler), used when the MIDlet runs in MicroEmulator.
// Holds the requests handed to the MIDlet (see Registry.deliver) until it takes them with getRequest.
package javax.microedition.content;

import java.util.Vector;

public class ContentHandlerServer {
    private final Vector pending = new Vector();
    private RequestListener listener;

    ContentHandlerServer() {
    }

    public synchronized Invocation getRequest(boolean wait) {
        while (wait && pending.isEmpty()) {
            try {
                wait();
            } catch (InterruptedException e) {
                return null;
            }
        }
        if (pending.isEmpty()) {
            return null;
        }
        Invocation invoc = (Invocation) pending.elementAt(0);
        pending.removeElementAt(0);
        return invoc;
    }

    public boolean finish(Invocation invoc, int status) {
        invoc.status = status;
        return false;
    }

    public void setListener(RequestListener listener) {
        this.listener = listener;
    }

    void add(Invocation invoc) {
        RequestListener l;
        synchronized (this) {
            pending.addElement(invoc);
            notifyAll();
            l = listener;
        }
        if (l != null) {
            l.invocationRequestNotify(this);
        }
    }
}

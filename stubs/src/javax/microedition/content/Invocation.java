// Stand-in for the phone API (JSR-211 Content Handler), used when the MIDlet runs in MicroEmulator.
package javax.microedition.content;

public class Invocation {
    public static final int INIT = 1;
    public static final int WAITING = 3;
    public static final int OK = 5;

    private String url;
    private String type;
    private String action;
    private byte[] data;
    private String[] args;
    private boolean responseRequired = true;
    /**
     * A request taken through getRequest keeps INIT here, where JSR-211 reports ACTIVE; nothing in
     * these stubs sets ACTIVE or WAITING.
     */
    int status = INIT;
    String invokingAppName;

    public Invocation() {
    }

    public void setURL(String url) { this.url = url; }
    public String getURL() { return url; }
    public void setType(String type) { this.type = type; }
    public String getType() { return type; }
    public void setAction(String action) { this.action = action; }
    public String getAction() { return action; }
    public void setData(byte[] data) { this.data = data; }
    public byte[] getData() { return data; }
    public void setArgs(String[] args) { this.args = args; }
    public String[] getArgs() { return args; }
    public void setResponseRequired(boolean responseRequired) { this.responseRequired = responseRequired; }
    public boolean getResponseRequired() { return responseRequired; }
    public int getStatus() { return status; }
    public String getInvokingAppName() { return invokingAppName; }
}

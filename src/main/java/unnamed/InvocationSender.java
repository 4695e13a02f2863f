package unnamed;

import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;

public final class InvocationSender {
    /**
     * Sends the data through the content handler registry with type "KX:" or "KXHS:". It polls
     * every 20 ms and blocks the calling thread while the status is 3. It returns true once the
     * status changes and false on any exception.
     */
    public static boolean sendInvocation(boolean useKXS, String s, byte abyte0[], Class class1) {
        try {
            System.out.println("Invoke");
            Registry registry = Registry.getRegistry(class1.getName());
            Invocation invocation = new Invocation();
            invocation.setURL(s);
            invocation.setData(abyte0);
            if (useKXS) {
                invocation.setType("KX:");
            } else {
                invocation.setType("KXHS:");
            }
            invocation.setAction("send");
            invocation.setResponseRequired(false);
            registry.invoke(invocation);
            // Wait until the invocation leaves status 3
            do {
                try {
                    Thread.sleep(20L);
                } catch (Exception exception) {
                }
            } while (invocation.getStatus() == 3);
            System.out.println("Send ok");
            return true;
        } catch (Exception exception1) {
            System.out.println(new StringBuffer("Exception in Invoke:").append(exception1.toString()).toString());
            return false;
        }
    }
}

package unnamed;

import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;

public final class InvocationSender {
    /**
     * Sends the data through the content handler registry with type "KX:" or "KXHS:". It polls
     * every 20 ms and blocks the calling thread while the status is WAITING. It returns true once
     * the status changes and false on any exception.
     */
    public static boolean sendInvocation(boolean useKXS, String url, byte[] data, Class midletClass) {
        try {
            System.out.println("Invoke");
            Registry registry = Registry.getRegistry(midletClass.getName());
            Invocation invocation = new Invocation();
            invocation.setURL(url);
            invocation.setData(data);
            if (useKXS) {
                invocation.setType("KX:");
            } else {
                invocation.setType("KXHS:");
            }
            invocation.setAction("send");
            invocation.setResponseRequired(false);
            registry.invoke(invocation);
            // Wait until the invocation leaves WAITING
            do {
                try {
                    Thread.sleep(20L);
                } catch (Exception e) {
                }
            } while (invocation.getStatus() == Invocation.WAITING);
            System.out.println("Send ok");
            return true;
        } catch (Exception e) {
            System.out.println(new StringBuffer("Exception in Invoke:").append(e.toString()).toString());
            return false;
        }
    }
}

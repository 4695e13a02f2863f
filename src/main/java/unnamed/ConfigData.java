package unnamed;

/**
 * The settings that the CONFIG invocation carries, in the order ProfileCodec writes them.
 */
public final class ConfigData {
   public String username;
   public String password;
   public boolean allowTradeBills;
   public int refreshSeconds;
   public boolean allowTipping;
   public boolean connectWifi;
   public String magic;
}

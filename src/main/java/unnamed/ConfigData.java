package unnamed;

/**
 * The settings that the CONFIG invocation carries, in the order ProfileCodec writes them.
 */
public final class ConfigData {
   public String username;
   public String password;
   public boolean rememberPassword;
   public int refreshSeconds;
   public boolean trafficNoticeOn;
   public boolean standbyDisplayOn;
   public String magic;
}

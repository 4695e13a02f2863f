package unnamed;

/**
 * The session that the SESSION invocation carries, in the order Serializer writes it.
 */
public final class Header {
    public String uid;
    public String verify;
    public String wapVerify;
    public String magic;
}

package unnamed;

public final class TextUtils {
    /**
     * Takes a text-box result for display in a FaceTextPanel and for sending. The text is returned
     * unchanged: the panel finds the emoticons of its set (statusFace) in the plain text, and
     * ApiClient URL-encodes what it sends.
     */
    public static String normalizeText(String text, boolean statusFace) {
        return text;
    }
}

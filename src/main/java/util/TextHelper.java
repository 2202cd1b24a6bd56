package util;

/**
 * Text helpers.
 */
public final class TextHelper {

    private TextHelper() {}

    /**
     * The text of a message as it is shown to the user.
     */
    public static String toMessage(String text) {
        return text;
    }
}

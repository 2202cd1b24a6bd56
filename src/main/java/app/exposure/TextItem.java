package app.exposure;

/**
 * Class that relates a text with boolean flag
 */

public class TextItem extends FlaggedItem {
    private final String text;

    /**
     * The text is stored as given, so a null text reaches getText callers.
     */
    public TextItem(boolean flag, String text) {
        super(flag);
        this.text = text;
    }

    public String getText() {
        return text;
    }
}

package app.ui;

/**
 * Theme resource IDs of the application.
 */
public abstract class ThemeIds {
    /**
     * Values equal the hex digits in the names: 0x7f12027a = 2131886080 + 634 = 2131886714.
     */
    public static int theme7f12027a = 2131886714;
    public static int theme7f12027b = 2131886715;
}

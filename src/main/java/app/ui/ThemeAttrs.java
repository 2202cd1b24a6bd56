package app.ui;

/**
 * Class that implements resource ids.
 */
public abstract class ThemeAttrs {

    /**
     * Public, static and not final: a reassignment anywhere is seen by every later reader.
     */
    public static int lightThemeAttr = 2130771992;
    public static int darkThemeAttr = 2130771993;

}

package app.ui;

/**
 * Class that implements a resource id.
 */
public abstract class TextIds {

    /**
     * Public, static and not final: a reassignment anywhere is seen by every later reader.
     */
    public static int stringId = 2131296295;

}

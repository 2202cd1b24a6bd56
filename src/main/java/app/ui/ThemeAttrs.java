package app.ui;

import com.welrovel.android.photographerscompanion.R;

/**
 * Class that implements resource ids.
 */
public abstract class ThemeAttrs {

    /**
     * Public, static and not final: a reassignment anywhere is seen by every later reader.
     */
    public static int lightThemeAttr = R.anim.show;
    public static int darkThemeAttr = R.anim.hide;

}

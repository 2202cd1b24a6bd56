package app.ui;

import com.welrovel.android.photographerscompanion.R;

/**
 * String resource ids, read from the generated R.
 */
public abstract class Strings {
    public static int always_up = R.string.always_up;
    public static int always_down = R.string.always_down;
    public static int no_dark_window = R.string.no_dark_window;
}

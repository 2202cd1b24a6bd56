package app.ui;

import com.welrovel.android.photographerscompanion.R;

/**
 * Drawable resource ids, read from the generated R.
 */
public abstract class Drawables {
    public static int picker_closed = R.drawable.picker_closed;
    public static int picker_open = R.drawable.picker_open;
    public static int today_current = R.drawable.today_current;
    public static int today_other = R.drawable.today_other;
}

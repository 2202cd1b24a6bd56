package app.ui;

import com.welrovel.android.photographerscompanion.R;

/**
 * Layout resource ids, read from the generated R.
 */
public abstract class Layouts {
    public static int fragment_calendar = R.layout.fragment_calendar;
    public static int rowStrip = R.layout.row_strip;
}

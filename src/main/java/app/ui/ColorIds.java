package app.ui;

import com.welrovel.android.photographerscompanion.R;

/**
 * Attribute resource ids, read from the generated R.
 */
public abstract class ColorIds {
    public static int listRowEven = R.attr.listRowEven;
    public static int listRowOdd = R.attr.listRowOdd;
}

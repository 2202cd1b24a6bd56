package resources;

import com.welrovel.android.photographerscompanion.R;

/**
 * Layout resource ids, read from the generated R.
 */
public abstract class Layouts {
    public static int edit_dialog = R.layout.edit_dialog;
    public static int ndfilter = R.layout.ndfilter;
    public static int wheel_item = R.layout.wheel_item;
    public static int wheel_item1 = R.layout.wheel_item1;
}

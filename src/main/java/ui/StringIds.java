package ui;

import com.welrovel.android.photographerscompanion.R;

/**
 * String resource ids, read from the generated R.
 */
public abstract class StringIds {
    public static int close_up_lens = R.string.close_up_lens;
    public static int depth_of_field = R.string.depth_of_field;
    public static int diopters = R.string.diopters;
    public static int field_size = R.string.field_size;
    public static int focus_distance = R.string.focus_distance;
    public static int magnification = R.string.magnification;
    public static int max_distance = R.string.max_distance;
    public static int undefined_value = R.string.undefined_value;
}

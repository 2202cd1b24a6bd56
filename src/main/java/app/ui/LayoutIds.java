package app.ui;

import com.welrovel.android.photographerscompanion.R;

/**
 * Layout resource ids, read from the generated R.
 */
public abstract class LayoutIds {
    public static int wheel_item = R.layout.wheel_item;
    public static int moonTableFragment = R.layout.moon_table_fragment;
    public static int moonTableRow = R.layout.moon_table_row;
    public static int depth_of_field_page = R.layout.depth_of_field_page;
}

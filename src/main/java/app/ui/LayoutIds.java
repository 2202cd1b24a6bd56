package app.ui;

import com.welrovel.android.photographerscompanion.R;

/**
 * Layout resource ids, read from the generated R.
 */
public abstract class LayoutIds {
    public static int wheel_item = R.layout.wheel_item;
    public static int depth_of_field_page = R.layout.depth_of_field_page;
}

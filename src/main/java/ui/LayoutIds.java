package ui;

import com.welrovel.android.photographerscompanion.R;

/**
 * Layout resource ids, read from the generated R.
 */
public abstract class LayoutIds {
    public static int content_sun = R.layout.content_sun;
    public static int exposureFragment = R.layout.exposure_fragment;
    public static int exposureRow = R.layout.exposure_row;
    public static int wheelItem = R.layout.wheel_item;
}

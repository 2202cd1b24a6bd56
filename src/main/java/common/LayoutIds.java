package common;

import com.welrovel.android.photographerscompanion.R;

/**
 * Layout resource ids, read from the generated R.
 */
public abstract class LayoutIds {
    public static int fragment_moon_exposure = R.layout.fragment_moon_exposure;
    public static int wheel_item = R.layout.wheel_item;
    public static int wheel_item_focal = R.layout.wheel_item_focal;
}

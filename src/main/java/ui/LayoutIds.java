package ui;

import com.welrovel.android.photographerscompanion.R;

/**
 * Layout resource ids, read from the generated R.
 */
public abstract class LayoutIds {
    public static int fragment_main_screen = R.layout.fragment_main_screen;
    public static int wheel_item = R.layout.wheel_item;
    public static int wheel_item_aperture = R.layout.wheel_item_aperture;
    public static int wheel_item_diopters = R.layout.wheel_item_diopters;
}

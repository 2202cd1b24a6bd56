package ui;

import com.welrovel.android.photographerscompanion.R;

/**
 * Layout resource ids, read from the generated R.
 */
public abstract class LayoutIds {
    public static int dialogBrightness = R.layout.dialog_brightness;
    public static int fragment_moon_landscape = R.layout.fragment_moon_landscape;
    public static int fragmentExposureTable = R.layout.fragment_exposure_table;
    public static int rowExposure = R.layout.row_exposure;
    public static int rowWheel = R.layout.row_wheel;
    public static int wheel_text_item = R.layout.wheel_text_item;
}

/*
 * Layout resource ids under this package's names; each static field is copied from R when the
 * class initializes.
 */
package common;

import com.welrovel.android.photographerscompanion.R;

/**
 * Layout resource ids, read from the generated R.
 */
public abstract class LayoutIds {
    public static int activityMain = R.layout.activity_main;
    public static int dialogMessage = R.layout.dialog_message;
    public static int fragment_moon_exposure = R.layout.fragment_moon_exposure;
    /**
     * wheel_item and wheelItem hold the same R.layout.wheel_item id, so either name inflates one
     * layout.
     */
    public static int wheel_item = R.layout.wheel_item;
    public static int wheel_item_focal = R.layout.wheel_item_focal;
    public static int activityFlash = R.layout.activity_flash;
    public static int apertureWheelItem = R.layout.aperture_wheel_item;
    public static int guideNumberWheelItem = R.layout.guide_number_wheel_item;
    public static int unitWheelItem = R.layout.unit_wheel_item;
    public static int wheelItem = R.layout.wheel_item;
}

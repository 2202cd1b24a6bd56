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
    public static int activityFreezeSubject = R.layout.activity_freeze_subject;
    public static int wheelDistanceUnitItem = R.layout.wheel_distance_unit_item;
    public static int wheelFocalItem = R.layout.wheel_focal_item;
    public static int wheelSpeedItem = R.layout.wheel_speed_item;
    public static int wheelSpeedUnitItem = R.layout.wheel_speed_unit_item;
    public static int content_sun = R.layout.content_sun;
    public static int exposureFragment = R.layout.exposure_fragment;
    public static int exposureRow = R.layout.exposure_row;
    public static int wheelItem = R.layout.wheel_item;
    public static int fragment_main_screen = R.layout.fragment_main_screen;
    public static int wheel_item = R.layout.wheel_item;
    public static int wheel_item_aperture = R.layout.wheel_item_aperture;
    public static int wheel_item_diopters = R.layout.wheel_item_diopters;
    public static int activityCameraEditProperties = R.layout.activity_camera_edit_properties;
    public static int wheelTextItem = R.layout.wheel_text_item;
    public static int activityTimeLapse = R.layout.activity_time_lapse;
    public static int durationDialog = R.layout.duration_dialog;
}

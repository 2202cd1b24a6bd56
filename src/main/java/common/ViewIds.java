package common;

import com.welrovel.android.photographerscompanion.R;

/**
 * View resource ids, read from the generated R.
 */
public abstract class ViewIds {
    public static int altitude_text = R.id.altitude_text;
    public static int aperture_info_text = R.id.aperture_info_text;
    public static int aperture_value_text = R.id.aperture_value_text;
    public static int calendar_button = R.id.calendar_button;
    public static int corrected_exposure_time_text = R.id.corrected_exposure_time_text;
    public static int countdown_button = R.id.countdown_button;
    public static int countdown_progress = R.id.countdown_progress;
    public static int countdown_text = R.id.countdown_text;
    public static int date_picker = R.id.date_picker;
    public static int date_time_text = R.id.date_time_text;
    public static int equivalent_exposure_button = R.id.equivalent_exposure_button;
    public static int exposure_indicator_image = R.id.exposure_indicator_image;
    public static int exposure_mode_icon = R.id.exposure_mode_icon;
    public static int exposure_time_text = R.id.exposure_time_text;
    public static int focal_info_text = R.id.focal_info_text;
    public static int focal_value_text = R.id.focal_value_text;
    public static int illumination_text = R.id.illumination_text;
    public static int lens_info_text = R.id.lens_info_text;
    public static int max_exposure_text = R.id.max_exposure_text;
    public static int minute_back_button = R.id.minute_back_button;
    public static int minute_forward_button = R.id.minute_forward_button;
    public static int moon_chart_image = R.id.moon_chart_image;
    public static int moon_phase_text = R.id.moon_phase_text;
    public static int moon_scale_image = R.id.moon_scale_image;
    public static int moon_shutter_text = R.id.moon_shutter_text;
    public static int next_day_button = R.id.next_day_button;
    public static int previous_day_button = R.id.previous_day_button;
    public static int time_now_button = R.id.time_now_button;
    public static int viewPager = R.id.viewPager;
    public static int weather_button = R.id.weather_button;
    public static int wheel_aperture = R.id.wheel_aperture;
    public static int wheel_focal = R.id.wheel_focal;
    public static int wheel_iso = R.id.wheel_iso;
    public static int apertureExtraRow = R.id.apertureExtraRow;
    public static int apertureLockButton = R.id.apertureLockButton;
    public static int apertureWheel = R.id.apertureWheel;
    public static int cameraText = R.id.cameraText;
    public static int distanceLockButton = R.id.distanceLockButton;
    public static int distanceSlider = R.id.distanceSlider;
    public static int distanceUnitWheel = R.id.distanceUnitWheel;
    public static int distanceValueText = R.id.distanceValueText;
    public static int effectiveApertureLabel = R.id.effectiveApertureLabel;
    public static int effectiveApertureValue = R.id.effectiveApertureValue;
    public static int flashPowerWheel = R.id.flashPowerWheel;
    public static int guideNumberWheel = R.id.guideNumberWheel;
    public static int isoWheel = R.id.isoWheel;
    public static int lensText = R.id.lensText;
    public static int lightPercentText = R.id.lightPercentText;
    public static int menuHelp = R.id.menuHelp;
    public static int menuShare = R.id.menuShare;
    public static int resultLabel = R.id.resultLabel;
    public static int resultValue = R.id.resultValue;
    public static int rootLayout = R.id.rootLayout;
    public static int toolbar = R.id.toolbar;
}

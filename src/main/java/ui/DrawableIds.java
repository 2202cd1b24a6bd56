package ui;

import com.welrovel.android.photographerscompanion.R;

/**
 * Drawable resource ids, read from the generated R.
 */
public abstract class DrawableIds {
    public static int bmpBlackMoon = R.drawable.bmp_black_moon;
    public static int bmpLunarScale = R.drawable.bmp_lunar_scale;
    public static int weather_clear = R.drawable.weather_clear;
    public static int weather_cloudy = R.drawable.weather_cloudy;
    public static int weather_hazy = R.drawable.weather_hazy;
    public static int weatherFactor1 = R.drawable.weather_factor1;
    public static int weatherFactor2 = R.drawable.weather_factor2;
    public static int weatherFactor4 = R.drawable.weather_factor4;
    public static int orientationFactor1 = R.drawable.orientation_factor1;
    public static int orientationFactor2 = R.drawable.orientation_factor2;
    public static int orientationFactor4 = R.drawable.orientation_factor4;
    public static int sharpnessHigh = R.drawable.sharpness_high;
    public static int sharpnessLow = R.drawable.sharpness_low;
    public static int sharpnessNormal = R.drawable.sharpness_normal;
    public static int datePickerClosed = R.drawable.date_picker_closed;
    public static int datePickerOpen = R.drawable.date_picker_open;
    public static int horizonStrip = R.drawable.horizon_strip;
    public static int nowActive = R.drawable.now_active;
    public static int nowInactive = R.drawable.now_inactive;
    public static int sky2 = R.drawable.sky2;
    public static int sky4 = R.drawable.sky4;
    public static int sky5 = R.drawable.sky5;
    public static int skyBlueHour = R.drawable.sky_blue_hour;
    public static int skyDay = R.drawable.sky_day;
    public static int skyGoldenHour = R.drawable.sky_golden_hour;
    public static int skyNight = R.drawable.sky_night;
    public static int backgroundSelected = R.drawable.background_selected;
    public static int chartFrame = R.drawable.chart_frame;
    public static int chartHighlight = R.drawable.chart_highlight;
    public static int pauseIcon = R.drawable.pause_icon;
    public static int soundOffIcon = R.drawable.sound_off_icon;
    public static int soundOnIcon = R.drawable.sound_on_icon;
    public static int startIcon = R.drawable.start_icon;
}

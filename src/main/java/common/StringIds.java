package common;

import com.welrovel.android.photographerscompanion.R;

/**
 * String resource ids, read from the generated R.
 */
public abstract class StringIds {
    public static int seconds_unit = R.string.seconds_unit;
    public static int sky_chart_label = R.string.sky_chart_label;
    public static int illumination = R.string.illumination;
    public static int moon_shutter_speed = R.string.moon_shutter_speed;
    public static int aperture = R.string.aperture;
    public static int distance = R.string.distance;
    public static int flashPower = R.string.flashPower;
    public static int flashTitle = R.string.flashTitle;
    public static int guideNumber = R.string.guideNumber;
    public static int shareTitle = R.string.shareTitle;
}

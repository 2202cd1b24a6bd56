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
}

package ui;

import com.welrovel.android.photographerscompanion.R;

/**
 * Drawable resource ids, read from the generated R.
 */
public abstract class DrawableIds {
    public static int orientationFactor1 = R.drawable.orientation_factor1;
    public static int orientationFactor2 = R.drawable.orientation_factor2;
    public static int orientationFactor4 = R.drawable.orientation_factor4;
    public static int sharpnessHigh = R.drawable.sharpness_high;
    public static int sharpnessLow = R.drawable.sharpness_low;
    public static int sharpnessNormal = R.drawable.sharpness_normal;
}

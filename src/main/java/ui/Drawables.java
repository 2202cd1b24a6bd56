/*
 * Drawable ids under this package's names, copied from R when the class initializes.
 */
package ui;

import com.welrovel.android.photographerscompanion.R;

/**
 * Drawable resource ids, read from the generated R.
 */
public abstract class Drawables {
    public static int face_tight = R.drawable.face_tight;
    /**
     * The index runs opposite to the exposure named in the resource: 0 is plus 2, 3 is 0 and 6 is
     * minus 2, with steps 2, 1.5, 1, 0, -1, -1.5, -2.
     */
    public static int exposureIcon0 = R.drawable.exposure_plus_2;
    public static int exposureIcon1 = R.drawable.exposure_plus_1_5;
    public static int exposureIcon2 = R.drawable.exposure_plus_1;
    public static int exposureIcon3 = R.drawable.exposure_0;
    public static int exposureIcon4 = R.drawable.exposure_minus_1;
    public static int exposureIcon5 = R.drawable.exposure_minus_1_5;
    public static int exposureIcon6 = R.drawable.exposure_minus_2;
}

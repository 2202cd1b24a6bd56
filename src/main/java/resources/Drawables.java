/*
 * Drawable resource ids under this package's names, copied from R when the class initializes.
 */
package resources;

import com.welrovel.android.photographerscompanion.R;

/**
 * Drawable resource ids, read from the generated R.
 */
public abstract class Drawables {
    /**
     * Each field keeps its resource's name unchanged, so finding the drawable means searching for
     * that exact name.
     */
    public static int ic03 = R.drawable.ic03;
    public static int ic09 = R.drawable.ic09;
    public static int ic11 = R.drawable.ic11;
    public static int ic7 = R.drawable.ic7;
    public static int twohundredseventyfive = R.drawable.twohundredseventyfive;
    public static int twohundredseventyseven = R.drawable.twohundredseventyseven;
    public static int twohundredseventythree = R.drawable.twohundredseventythree;
}

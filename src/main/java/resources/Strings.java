/*
 * String resource ids under this package's names, copied from R when the class initializes.
 */
package resources;

import com.welrovel.android.photographerscompanion.R;

/**
 * String resource ids, read from the generated R.
 */
public abstract class Strings {
    /**
     * Fields are in alphabetical order and each one is named exactly like its resource, so adding
     * a string means one matching line here.
     */
    public static int accept = R.string.accept;
    public static int annular = R.string.annular;
    public static int aperture = R.string.aperture;
    public static int cancel = R.string.cancel;
    public static int contacts = R.string.contacts;
    public static int duration = R.string.duration;
    public static int focalLength = R.string.focalLength;
    public static int hour = R.string.hour;
    public static int min = R.string.min;
    public static int partial = R.string.partial;
    public static int penumbral = R.string.penumbral;
    public static int seconds = R.string.seconds;
    public static int timer = R.string.timer;
    public static int total = R.string.total;
}

/*
 * Holds string resource ids in mutable static fields copied from the generated R class.
 */
package ui;

import com.welrovel.android.photographerscompanion.R;

/**
 * String resource ids, read from the generated R.
 */
public abstract class Strings {
    public static int backgroundLabel = R.string.backgroundLabel;
    public static int foregroundLabel = R.string.foregroundLabel;
    /**
     * Indexes 0 to 6 point at the R entries from plus 2 EV over, through perfectly exposed at 3,
     * to minus 2 EV under; the steps are uneven, with no 0.5 EV entry.
     */
    public static int exposureLabel0 = R.string.over_exposed_by_plus2ev;
    public static int exposureLabel1 = R.string.over_exposed_by_plus1_5ev;
    public static int exposureLabel2 = R.string.over_exposed_by_plus1ev;
    public static int exposureLabel3 = R.string.perfectly_exposed;
    public static int exposureLabel4 = R.string.under_exposed_by_minus1ev;
    public static int exposureLabel5 = R.string.under_exposed_by_minus1_5ev;
    public static int exposureLabel6 = R.string.under_exposed_by_minus2ev;
    public static int sliderDescString = R.string.exposure_value;
    public static int sliderTitleString = R.string.exposure_title;
    public static int functionError = R.string.functionError;
    public static int lensesUpdateError = R.string.lensesUpdateError;
}

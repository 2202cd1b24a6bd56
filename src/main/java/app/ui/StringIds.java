/*
 * Gathers string resource ids from the generated R into static, non-final fields, filled when the
 * class is first loaded. The names keep the resources' own spelling, mixed case and capitals
 * alike, so renaming a resource needs the matching field renamed here.
 */
package app.ui;

import com.welrovel.android.photographerscompanion.R;

/**
 * String resource ids, read from the generated R.
 */
public abstract class StringIds {
    public static int alarmProblem = R.string.alarmProblem;
    public static int darkThemeName = R.string.darkThemeName;
    public static int lightThemeName = R.string.lightThemeName;
    public static int nightThemeLabel = R.string.nightThemeLabel;
    public static int settings = R.string.settings;
    public static int systemThemeName = R.string.systemThemeName;
    public static int DEPTH_OF_FIELD = R.string.DEPTH_OF_FIELD;
    public static int Distance = R.string.Distance;
    public static int EFF_AP = R.string.EFF_AP;
    public static int FAR_FOCUS = R.string.FAR_FOCUS;
    public static int infinity = R.string.infinity;
    public static int NEAR_FOCUS = R.string.NEAR_FOCUS;
    public static int NEARFAR = R.string.NEARFAR;
    public static int SUBJECT = R.string.SUBJECT;
    public static int APERTURE = R.string.APERTURE;
    public static int APS_C = R.string.APS_C;
    public static int EQUIVALENT = R.string.EQUIVALENT;
    public static int error_in_method = R.string.error_in_method;
    public static int FOCAL_LENGTH = R.string.FOCAL_LENGTH;
    public static int moonAlwaysDown = R.string.moonAlwaysDown;
    public static int moonAlwaysUp = R.string.moonAlwaysUp;
    /**
     * This is an R.string id, so it names a single string resource, not an array resource.
     */
    public static int moonPhaseNames = R.string.moonPhaseNames;
}

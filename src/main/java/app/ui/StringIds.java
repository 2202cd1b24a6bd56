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
}

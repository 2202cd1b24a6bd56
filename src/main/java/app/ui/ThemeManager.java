/*
 * Keeps the app's theme choice in static fields shared by all instances and every activity.
 * Constructing a ThemeManager loads the choice from private preferences. applyTheme turns that
 * choice into a default night mode and a theme resource on an activity. selectTheme saves a new
 * choice and recreates the activity. Because applyTheme reads only the static fields, it sees
 * theme 0 with night theme off until some ThemeManager has been constructed.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;

import com.welrovel.android.photographerscompanion.MainActivity;

/**
 * Class that implements the theme manager.
 */
public class ThemeManager {

    public static String themeName = "";
    public static int currentTheme = 0;
    public static boolean nightTheme = false;
    public static boolean darkMode = false;

    private final Activity activity;

    public ThemeManager(@NonNull Activity activity) {
        this.activity = activity;
        // Load settings
        SharedPreferences storage = activity.getSharedPreferences(MainActivity.class.getName(), Context.MODE_PRIVATE);
        // Missing keys fall back to theme 0 with night theme off. Each construction overwrites the
        // shared statics, including any values set earlier by another instance.
        currentTheme = storage.getInt("CurrentTheme", 0);
        nightTheme = storage.getBoolean("NightTheme", false);
        // Check current theme
        int uiMode = activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // Themes 0 and 2 take darkMode from the configuration's night bit, theme 1 forces it off,
        // and any other stored value leaves the previous darkMode unchanged.
        switch (currentTheme) {
            case 0:
                darkMode = (uiMode == Configuration.UI_MODE_NIGHT_YES);
                break;
            case 1:
                darkMode = false;
                break;
            case 2:
                darkMode = (uiMode == Configuration.UI_MODE_NIGHT_YES);
                break;
            default:
                break;
        }
        updateThemeName();
    }

    public static void applyTheme(@NonNull Activity activity) {
        // With night theme on, the second theme resource is used and the default night mode is
        // left as it was. Otherwise theme 0 follows the system, 1 forces day and 2 forces night.
        // setTheme affects only views inflated after the call.
        int id = ThemeIds.theme7f12027a;
        if (nightTheme) {
            id = ThemeIds.theme7f12027b;
        } else {
            switch (currentTheme) {
                case 0:
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                    break;
                case 1:
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    break;
                case 2:
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    break;
                default:
                    break;
            }
        }
        activity.setTheme(id);
    }

    private void updateThemeName() {
        // currentTheme indexes this array directly, so a stored value outside 0 to 2 throws
        // ArrayIndexOutOfBoundsException during construction. Example: theme 2 with night theme on
        // gives the dark theme name, then a space and the night label in parentheses.
        final String[] themeList = new String[3];
        themeList[0] = activity.getString(StringIds.systemThemeName);
        themeList[1] = activity.getString(StringIds.lightThemeName);
        themeList[2] = activity.getString(StringIds.darkThemeName);
        themeName = themeList[currentTheme];
        if (nightTheme) {
            themeName += String.format(" (%s)", activity.getString(StringIds.nightThemeLabel));
        }
    }

    /**
     * Choosing the current theme again does nothing, and does not clear night theme either. A real
     * change is saved with apply, which writes in the background, then recreate rebuilds the
     * activity so the new theme can take effect. darkMode is not recomputed here.
     */
    public void selectTheme(int theme) {
        if (currentTheme != theme) {
            // New theme
            currentTheme = theme;
            // Disable night theme
            nightTheme = false;
            // Update theme name
            updateThemeName();
            // Save settings
            final SharedPreferences storage = activity.getSharedPreferences(MainActivity.class.getName(), Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = storage.edit();
            editor.putInt("CurrentTheme", currentTheme);
            editor.putBoolean("NightTheme", nightTheme);
            editor.apply();
            // Force recreate
            activity.recreate();
        }
    }

}

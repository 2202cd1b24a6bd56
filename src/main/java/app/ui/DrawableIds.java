/*
 * Copies drawable ids from the generated R into static fields when the class is first loaded, so
 * other code can refer to them by these names; the fields are not final.
 */
package app.ui;

import com.welrovel.android.photographerscompanion.R;

/**
 * Drawable resource ids, read from the generated R.
 */
public abstract class DrawableIds {
    public static int datePickerHidden = R.drawable.date_picker_hidden;
    public static int datePickerShown = R.drawable.date_picker_shown;
    public static int moonPhases = R.drawable.moon_phases;
    public static int todayNotSelected = R.drawable.today_not_selected;
    public static int todaySelected = R.drawable.today_selected;
    public static int dof_scale = R.drawable.dof_scale;
    public static int dof_scale_overlay = R.drawable.dof_scale_overlay;
}

package ui;

import com.welrovel.android.photographerscompanion.R;

/**
 * Layout resource ids, read from the generated R.
 */
public abstract class LayoutIds {
    public static int activityTimeLapse = R.layout.activity_time_lapse;
    public static int durationDialog = R.layout.duration_dialog;
    public static int wheelItem = R.layout.wheel_item;
}

package common;

import com.welrovel.android.photographerscompanion.R;

/**
 * Layout resource ids, read from the generated R.
 */
public abstract class LayoutIds {
    public static int activityMain = R.layout.activity_main;
    public static int dialogMessage = R.layout.dialog_message;
}

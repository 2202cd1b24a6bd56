package common;

import com.welrovel.android.photographerscompanion.R;

/**
 * Drawable resource ids, read from the generated R.
 */
public abstract class DrawableIds {
    public static int editIcon = R.drawable.edit_icon;
    public static int lockClosedIcon = R.drawable.lock_closed_icon;
    public static int lockOpenIcon = R.drawable.lock_open_icon;
}

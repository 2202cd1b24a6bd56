package common;

import com.welrovel.android.photographerscompanion.R;

/**
 * Menu resource ids, read from the generated R.
 */
public abstract class MenuIds {
    public static int shareHelpMenu = R.menu.share_help_menu;
}

package ui;

import com.welrovel.android.photographerscompanion.R;

/**
 * Menu resource ids, read from the generated R.
 */
public abstract class MenuIds {
    public static int actionsMenu = R.menu.actions_menu;
    public static int menu_main = R.menu.menu_main;
    public static int menuCameraEdit = R.menu.menu_camera_edit;
    public static int optionsMenu = R.menu.options_menu;
}

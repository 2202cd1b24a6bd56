/*
 * Static resource ids: three reassignable fixed integers and one menu id read from R.
 */
package app.ui;

import com.welrovel.android.photographerscompanion.R;

public abstract class ResourceIds4 {
    public static int firstResId = 2131558401;
    public static int secondResId = 2131558402;
    public static int thirdResId = 2131558403;
    public static int cameraPropertiesMenu = R.menu.camera_properties_menu;
}

package ui;

import com.welrovel.android.photographerscompanion.R;

/**
 * Layout resource ids, read from the generated R.
 */
public abstract class LayoutIds {
    public static int activityCameraEditProperties = R.layout.activity_camera_edit_properties;
    public static int wheelTextItem = R.layout.wheel_text_item;
}

package ui;

import com.welrovel.android.photographerscompanion.R;

/**
 * Layout resource ids, read from the generated R.
 */
public abstract class Layouts {
    public static int depth_of_field_blur_page = R.layout.depth_of_field_blur_page;
}

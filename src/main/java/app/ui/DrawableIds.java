package app.ui;

import com.welrovel.android.photographerscompanion.R;

/**
 * Drawable resource ids, read from the generated R.
 */
public abstract class DrawableIds {
    public static int dof_scale = R.drawable.dof_scale;
    public static int dof_scale_overlay = R.drawable.dof_scale_overlay;
}

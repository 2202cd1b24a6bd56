package ui;

import com.welrovel.android.photographerscompanion.R;

/**
 * Drawable resource ids, read from the generated R.
 */
public abstract class DrawableIds {
    public static int chartFrame = R.drawable.chart_frame;
    public static int chartHighlight = R.drawable.chart_highlight;
    public static int pauseIcon = R.drawable.pause_icon;
    public static int soundOffIcon = R.drawable.sound_off_icon;
    public static int soundOnIcon = R.drawable.sound_on_icon;
    public static int startIcon = R.drawable.start_icon;
}

package ui;

import com.welrovel.android.photographerscompanion.R;

/**
 * Drawable resource ids, read from the generated R.
 */
public abstract class Drawables {
    public static int face_tight = R.drawable.face_tight;
}

package app.ui;

import com.welrovel.android.photographerscompanion.R;

/**
 * String resource ids, read from the generated R.
 */
public abstract class StringResourceIds {
    public static int errorInMethod = R.string.errorInMethod;
    public static int fileSaved = R.string.fileSaved;
}

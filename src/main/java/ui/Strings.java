package ui;

import com.welrovel.android.photographerscompanion.R;

/**
 * String resource ids, read from the generated R.
 */
public abstract class Strings {
    public static int functionError = R.string.functionError;
    public static int lensesUpdateError = R.string.lensesUpdateError;
}

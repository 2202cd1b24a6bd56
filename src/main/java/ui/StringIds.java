package ui;

import com.welrovel.android.photographerscompanion.R;

/**
 * String resource ids, read from the generated R.
 */
public abstract class StringIds {
    public static int cameraSaved = R.string.cameraSaved;
    public static int discardChanges = R.string.discardChanges;
    public static int editCameraTitle = R.string.editCameraTitle;
    public static int invalidValues = R.string.invalidValues;
    public static int no = R.string.no;
    public static int yes = R.string.yes;
}

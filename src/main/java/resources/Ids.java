/*
 * View resource ids under this package's names, copied from R when the class initializes; the
 * field names keep the ids' own mixed capitalisation.
 */
package resources;

import com.welrovel.android.photographerscompanion.R;

/**
 * View resource ids, read from the generated R.
 */
public abstract class Ids {
    /**
     * The names here match R.id names exactly, so a renamed view id needs the matching field
     * renamed too, or this class no longer compiles.
     */
    public static int CheckBox = R.id.CheckBox;
    public static int Edit = R.id.Edit;
    public static int firstsecondfilter = R.id.firstsecondfilter;
    public static int icon = R.id.icon;
    public static int LblND = R.id.LblND;
    public static int LblNDValue = R.id.LblNDValue;
    public static int LblStop = R.id.LblStop;
    public static int ndButton = R.id.ndButton;
    public static int ndfilter = R.id.ndfilter;
    public static int NDRow = R.id.NDRow;
    public static int Prefix = R.id.Prefix;
    public static int secondthirdfilter = R.id.secondthirdfilter;
    public static int stopsButton = R.id.stopsButton;
    public static int stopsRow = R.id.stopsRow;
    public static int Suffix = R.id.Suffix;
    public static int text = R.id.text;
    public static int Title = R.id.Title;
}

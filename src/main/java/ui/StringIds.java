package ui;

import com.welrovel.android.photographerscompanion.R;

/**
 * String resource ids, read from the generated R.
 */
public abstract class StringIds {
    public static int cancelButton = R.string.cancelButton;
    public static int clipLengthLabel = R.string.clipLengthLabel;
    public static int dayUnit = R.string.dayUnit;
    public static int eventDurationLabel = R.string.eventDurationLabel;
    public static int fpsUnit = R.string.fpsUnit;
    public static int gigabyteUnit = R.string.gigabyteUnit;
    public static int hourUnit = R.string.hourUnit;
    public static int megabyteUnit = R.string.megabyteUnit;
    public static int minuteUnit = R.string.minuteUnit;
    public static int okButton = R.string.okButton;
    public static int permissionDenied = R.string.permissionDenied;
    public static int permissionRationale = R.string.permissionRationale;
    public static int photoCountLabel = R.string.photoCountLabel;
    public static int secondUnit = R.string.secondUnit;
    public static int shareChooserTitle = R.string.shareChooserTitle;
    public static int shootingIntervalLabel = R.string.shootingIntervalLabel;
    public static int terabyteUnit = R.string.terabyteUnit;
    public static int timeLapseTitle = R.string.timeLapseTitle;
}

package ui;

import com.welrovel.android.photographerscompanion.R;

/**
 * String resource ids, read from the generated R.
 */
public abstract class StringIds {
    public static int brandLabelCanon = R.string.brandLabelCanon;
    public static int brandLabelDefault = R.string.brandLabelDefault;
    public static int exposureTime = R.string.exposureTime;
    public static int focalLength = R.string.focalLength;
    public static int focusDistance = R.string.focusDistance;
    public static int freezeSubjectTitle = R.string.freezeSubjectTitle;
    public static int shareWith = R.string.shareWith;
    public static int subjectSpeed = R.string.subjectSpeed;
}

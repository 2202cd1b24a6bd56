package ui;

import com.welrovel.android.photographerscompanion.R;

/**
 * String resource ids, read from the generated R.
 */
public abstract class StringIds {
    public static int brightnessLevel1 = R.string.brightnessLevel1;
    public static int brightnessLevel2 = R.string.brightnessLevel2;
    public static int brightnessLevel3 = R.string.brightnessLevel3;
    public static int brightnessLevel4 = R.string.brightnessLevel4;
    public static int brightnessLevel5 = R.string.brightnessLevel5;
    public static int brightnessLevel6 = R.string.brightnessLevel6;
    public static int brightnessLevel7 = R.string.brightnessLevel7;
    public static int brightnessLevel8 = R.string.brightnessLevel8;
    public static int brightnessLevel9 = R.string.brightnessLevel9;
    public static int brightnessLevel10 = R.string.brightnessLevel10;
    public static int brightnessLevel11 = R.string.brightnessLevel11;
    public static int brightnessLevel12 = R.string.brightnessLevel12;
    public static int buttonCancel = R.string.buttonCancel;
    public static int buttonOk = R.string.buttonOk;
    public static int buttonReset = R.string.buttonReset;
    public static int moon_illumination = R.string.moon_illumination;
    public static int brandLabelCanon = R.string.brandLabelCanon;
    public static int brandLabelDefault = R.string.brandLabelDefault;
    public static int exposureTime = R.string.exposureTime;
    public static int focalLength = R.string.focalLength;
    public static int focusDistance = R.string.focusDistance;
    public static int freezeSubjectTitle = R.string.freezeSubjectTitle;
    public static int shareWith = R.string.shareWith;
    public static int subjectSpeed = R.string.subjectSpeed;
    public static int exposureRowCenter = R.string.exposureRowCenter;
    public static int exposureRowEarly = R.string.exposureRowEarly;
    public static int exposureRowLate = R.string.exposureRowLate;
    public static int exposureRowOuter = R.string.exposureRowOuter;
    public static int filterStopsTitle = R.string.filterStopsTitle;
    public static int location_permission_denied = R.string.location_permission_denied;
    public static int location_permission_rationale = R.string.location_permission_rationale;
    public static int ndFilterTitle = R.string.ndFilterTitle;
    public static int share_with = R.string.share_with;
    public static int storage_permission_denied = R.string.storage_permission_denied;
    public static int storage_permission_rationale = R.string.storage_permission_rationale;
    public static int sun_tab_titles = R.string.sun_tab_titles;
    public static int sun_title = R.string.sun_title;
    public static int sunChartTitle = R.string.sunChartTitle;
    public static int unknown_location = R.string.unknown_location;
}

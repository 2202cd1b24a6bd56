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
    public static int close_up_lens = R.string.close_up_lens;
    public static int depth_of_field = R.string.depth_of_field;
    public static int diopters = R.string.diopters;
    public static int field_size = R.string.field_size;
    public static int focus_distance = R.string.focus_distance;
    public static int magnification = R.string.magnification;
    public static int max_distance = R.string.max_distance;
    public static int undefined_value = R.string.undefined_value;
    public static int cameraSaved = R.string.cameraSaved;
    public static int discardChanges = R.string.discardChanges;
    public static int editCameraTitle = R.string.editCameraTitle;
    public static int invalidValues = R.string.invalidValues;
    public static int no = R.string.no;
    public static int yes = R.string.yes;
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

package ui;

import com.welrovel.android.photographerscompanion.R;

/**
 * View resource ids, read from the generated R.
 */
public abstract class ViewIds {
    public static int imageFilterLevel = R.id.imageFilterLevel;
    public static int imageSharpness = R.id.imageSharpness;
    public static int imageSubject10Kmh = R.id.imageSubject10Kmh;
    public static int imageSubject130Kmh = R.id.imageSubject130Kmh;
    public static int imageSubject1_5Kmh = R.id.imageSubject1_5Kmh;
    public static int imageSubject20Kmh = R.id.imageSubject20Kmh;
    public static int imageSubject27Kmh = R.id.imageSubject27Kmh;
    public static int imageSubject32_4Kmh = R.id.imageSubject32_4Kmh;
    public static int imageSubject40Kmh = R.id.imageSubject40Kmh;
    public static int imageSubject4_8Kmh = R.id.imageSubject4_8Kmh;
    public static int imageSubject50Kmh = R.id.imageSubject50Kmh;
    public static int imageSubject54Kmh = R.id.imageSubject54Kmh;
    public static int imageSubject70Kmh = R.id.imageSubject70Kmh;
    public static int imageSubject90Kmh = R.id.imageSubject90Kmh;
    public static int imageSubject9Kmh = R.id.imageSubject9Kmh;
    public static int imageSubjectOrientation = R.id.imageSubjectOrientation;
    public static int sliderFocusDistance = R.id.sliderFocusDistance;
    public static int textBrandLabel = R.id.textBrandLabel;
    public static int textCameraModel = R.id.textCameraModel;
    public static int textEquivalentFocalLength = R.id.textEquivalentFocalLength;
    public static int textExposureTime = R.id.textExposureTime;
    public static int textFocalLength = R.id.textFocalLength;
    public static int textFocalNote = R.id.textFocalNote;
    public static int textFocusDistance = R.id.textFocusDistance;
    public static int textHandheldExposure = R.id.textHandheldExposure;
    public static int textLensModel = R.id.textLensModel;
    public static int textSpeed = R.id.textSpeed;
    public static int wheelDistanceUnit = R.id.wheelDistanceUnit;
    public static int wheelFocal = R.id.wheelFocal;
    public static int wheelSpeed = R.id.wheelSpeed;
    public static int wheelSpeedUnit = R.id.wheelSpeedUnit;
    public static int layoutRoot = R.id.layoutRoot;
    public static int toolbar = R.id.toolbar;
    public static int actionHelp = R.id.actionHelp;
    public static int actionShare = R.id.actionShare;
}

package common;

import com.welrovel.android.photographerscompanion.R;

/**
 * View resource ids, read from the generated R.
 */
public abstract class ViewIds {
    public static int apertureExtraRow = R.id.apertureExtraRow;
    public static int apertureLockButton = R.id.apertureLockButton;
    public static int apertureWheel = R.id.apertureWheel;
    public static int cameraText = R.id.cameraText;
    public static int distanceLockButton = R.id.distanceLockButton;
    public static int distanceSlider = R.id.distanceSlider;
    public static int distanceUnitWheel = R.id.distanceUnitWheel;
    public static int distanceValueText = R.id.distanceValueText;
    public static int effectiveApertureLabel = R.id.effectiveApertureLabel;
    public static int effectiveApertureValue = R.id.effectiveApertureValue;
    public static int flashPowerWheel = R.id.flashPowerWheel;
    public static int guideNumberWheel = R.id.guideNumberWheel;
    public static int isoWheel = R.id.isoWheel;
    public static int lensText = R.id.lensText;
    public static int lightPercentText = R.id.lightPercentText;
    public static int menuHelp = R.id.menuHelp;
    public static int menuShare = R.id.menuShare;
    public static int resultLabel = R.id.resultLabel;
    public static int resultValue = R.id.resultValue;
    public static int rootLayout = R.id.rootLayout;
    public static int toolbar = R.id.toolbar;
}

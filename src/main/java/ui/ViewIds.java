package ui;

import com.welrovel.android.photographerscompanion.R;

/**
 * View resource ids, read from the generated R.
 */
public abstract class ViewIds {
    public static int actionSave = R.id.actionSave;
    public static int editCompanyName = R.id.editCompanyName;
    public static int editIsoMax = R.id.editIsoMax;
    public static int editIsoMin = R.id.editIsoMin;
    public static int editModelName = R.id.editModelName;
    public static int editPixelHeight = R.id.editPixelHeight;
    public static int editPixelWidth = R.id.editPixelWidth;
    public static int editSensorHeight = R.id.editSensorHeight;
    public static int editSensorWidth = R.id.editSensorWidth;
    public static int editSpeedMax = R.id.editSpeedMax;
    public static int editSpeedMin = R.id.editSpeedMin;
    public static int imageCoc1440 = R.id.imageCoc1440;
    public static int imageCoc1730 = R.id.imageCoc1730;
    public static int imageCoc3000 = R.id.imageCoc3000;
    public static int layoutCoc1440 = R.id.layoutCoc1440;
    public static int layoutCoc1730 = R.id.layoutCoc1730;
    public static int layoutCoc3000 = R.id.layoutCoc3000;
    public static int layoutPixelCount = R.id.layoutPixelCount;
    public static int switchDigitalSensor = R.id.switchDigitalSensor;
    public static int textCoc1440 = R.id.textCoc1440;
    public static int textCoc1730 = R.id.textCoc1730;
    public static int textCoc3000 = R.id.textCoc3000;
    public static int textFirstDigit0 = R.id.textFirstDigit0;
    public static int textFirstDigit1 = R.id.textFirstDigit1;
    public static int textFirstDigit2 = R.id.textFirstDigit2;
    public static int textFirstDigit3 = R.id.textFirstDigit3;
    public static int textFocalEquiMode0 = R.id.textFocalEquiMode0;
    public static int textFocalEquiMode1 = R.id.textFocalEquiMode1;
    public static int textPixelCount = R.id.textPixelCount;
    public static int textSecondDigit0 = R.id.textSecondDigit0;
    public static int textSecondDigit1 = R.id.textSecondDigit1;
    public static int textSecondDigit2 = R.id.textSecondDigit2;
    public static int textSecondDigit3 = R.id.textSecondDigit3;
    public static int textStops = R.id.textStops;
    public static int textThirdDigit0 = R.id.textThirdDigit0;
    public static int textThirdDigit1 = R.id.textThirdDigit1;
    public static int textThirdDigit2 = R.id.textThirdDigit2;
    public static int textThirdDigit3 = R.id.textThirdDigit3;
    public static int textWheelItem = R.id.textWheelItem;
    public static int wheelStops = R.id.wheelStops;
    public static int wheelStopsFraction = R.id.wheelStopsFraction;
    public static int layoutRoot = R.id.layoutRoot;
    public static int toolbar = R.id.toolbar;
}

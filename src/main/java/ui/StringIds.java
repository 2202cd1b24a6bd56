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
}

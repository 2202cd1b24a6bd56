package ui;

import com.welrovel.android.photographerscompanion.R;

/**
 * View resource ids, read from the generated R.
 */
public abstract class ViewIds {
    public static int btnAspectRatio = R.id.btnAspectRatio;
    public static int btnBlackMoon = R.id.btnBlackMoon;
    public static int btnEquivalentExposure = R.id.btnEquivalentExposure;
    public static int btnMoonAltitude = R.id.btnMoonAltitude;
    public static int btnPitchAngle = R.id.btnPitchAngle;
    public static int btnPreferences = R.id.btnPreferences;
    public static int btnTimer = R.id.btnTimer;
    public static int btnTimerText = R.id.btnTimerText;
    public static int btnWeather = R.id.btnWeather;
    public static int editVal1 = R.id.editVal1;
    public static int editVal2 = R.id.editVal2;
    public static int editVal3 = R.id.editVal3;
    public static int editVal4 = R.id.editVal4;
    public static int editVal5 = R.id.editVal5;
    public static int editVal6 = R.id.editVal6;
    public static int editVal7 = R.id.editVal7;
    public static int editVal8 = R.id.editVal8;
    public static int editVal9 = R.id.editVal9;
    public static int editVal10 = R.id.editVal10;
    public static int editVal11 = R.id.editVal11;
    public static int editVal12 = R.id.editVal12;
    public static int idFrameIcon = R.id.idFrameIcon;
    public static int idListViewTable = R.id.idListViewTable;
    public static int idRowExtra = R.id.idRowExtra;
    public static int idRowFooter = R.id.idRowFooter;
    public static int idRowTitle = R.id.idRowTitle;
    public static int idRowValue = R.id.idRowValue;
    public static int idTimerDisplay = R.id.idTimerDisplay;
    public static int idWheelAperture = R.id.idWheelAperture;
    public static int idWheelISO = R.id.idWheelISO;
    public static int image_countdown = R.id.image_countdown;
    public static int image_equivalent_exposure = R.id.image_equivalent_exposure;
    public static int image_moon_weather = R.id.image_moon_weather;
    public static int progress_countdown = R.id.progress_countdown;
    public static int text_aperture_equivalent = R.id.text_aperture_equivalent;
    public static int text_aperture_value = R.id.text_aperture_value;
    public static int text_countdown = R.id.text_countdown;
    public static int text_ev_compensation = R.id.text_ev_compensation;
    public static int text_moon_illumination = R.id.text_moon_illumination;
    public static int text_shutter_speed = R.id.text_shutter_speed;
    public static int wheel_aperture = R.id.wheel_aperture;
    public static int wheel_iso = R.id.wheel_iso;
    public static int viewPager = R.id.viewPager;
}

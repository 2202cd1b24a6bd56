package ui;

import com.welrovel.android.photographerscompanion.R;

/**
 * View resource ids, read from the generated R.
 */
public abstract class ViewIds {
    public static int action_help = R.id.action_help;
    public static int action_share = R.id.action_share;
    public static int apertureDetail = R.id.apertureDetail;
    public static int apertureValue = R.id.apertureValue;
    public static int apertureWheel = R.id.apertureWheel;
    public static int datePicker = R.id.datePicker;
    public static int datePickerButton = R.id.datePickerButton;
    public static int dateText = R.id.dateText;
    public static int equivalentExposure = R.id.equivalentExposure;
    public static int equivalentExposureIcon = R.id.equivalentExposureIcon;
    public static int exposureList = R.id.exposureList;
    public static int filterTitle = R.id.filterTitle;
    public static int filterValue = R.id.filterValue;
    public static int isoWheel = R.id.isoWheel;
    public static int layout_sun = R.id.layout_sun;
    public static int nextDay = R.id.nextDay;
    public static int nextMinute = R.id.nextMinute;
    public static int nowButton = R.id.nowButton;
    public static int previousDay = R.id.previousDay;
    public static int previousMinute = R.id.previousMinute;
    public static int speedIcon = R.id.speedIcon;
    public static int speedTable = R.id.speedTable;
    public static int speedText = R.id.speedText;
    public static int stepDescription = R.id.stepDescription;
    public static int stepEv = R.id.stepEv;
    public static int stepName = R.id.stepName;
    public static int stepNotes = R.id.stepNotes;
    public static int sunAltitude = R.id.sunAltitude;
    public static int sunChart = R.id.sunChart;
    public static int tabs_sun = R.id.tabs_sun;
    public static int text_sun_aperture = R.id.text_sun_aperture;
    public static int text_sun_shutter_speed = R.id.text_sun_shutter_speed;
    public static int timerButton = R.id.timerButton;
    public static int timerDuration = R.id.timerDuration;
    public static int timerText = R.id.timerText;
    public static int toolbar_sun = R.id.toolbar_sun;
    public static int viewPager = R.id.viewPager;
}

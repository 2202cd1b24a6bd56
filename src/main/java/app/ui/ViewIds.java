package app.ui;

import com.welrovel.android.photographerscompanion.R;

/**
 * View resource ids, read from the generated R.
 */
public abstract class ViewIds {
    public static int datePicker = R.id.datePicker;
    public static int dayDescription = R.id.dayDescription;
    public static int dayIcon = R.id.dayIcon;
    public static int dayIllumination = R.id.dayIllumination;
    public static int dayList = R.id.dayList;
    public static int dayRise = R.id.dayRise;
    public static int daySet = R.id.daySet;
    public static int monthTitle = R.id.monthTitle;
    public static int nextMonth = R.id.nextMonth;
    public static int pickerToggle = R.id.pickerToggle;
    public static int previousMonth = R.id.previousMonth;
    public static int todayButton = R.id.todayButton;
    public static int viewPager = R.id.viewPager;
}

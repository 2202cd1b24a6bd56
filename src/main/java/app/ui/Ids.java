/*
 * Copies view ids from the generated R into static fields when the class is first loaded. ViewIds
 * holds a separate set, and both expose R.id.viewPager under the name viewPager.
 */
package app.ui;

import com.welrovel.android.photographerscompanion.R;

/**
 * View resource ids, read from the generated R.
 */
public abstract class Ids {
    public static int date_picker = R.id.date_picker;
    public static int day_list = R.id.day_list;
    public static int month_title = R.id.month_title;
    public static int next_month = R.id.next_month;
    public static int picker_toggle = R.id.picker_toggle;
    public static int previous_month = R.id.previous_month;
    public static int row_dark_window = R.id.row_dark_window;
    public static int row_date = R.id.row_date;
    public static int row_rise = R.id.row_rise;
    public static int row_set = R.id.row_set;
    public static int today_button = R.id.today_button;
    public static int viewPager = R.id.viewPager;
}

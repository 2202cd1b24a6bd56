/*
 * Copies view ids from the generated R into static, non-final fields when the class is first
 * loaded, for code that finds views by these names. viewPager holds the same R.id.viewPager as
 * Ids.viewPager.
 */
package app.ui;

import com.welrovel.android.photographerscompanion.R;

/**
 * View resource ids, read from the generated R.
 */
public abstract class ViewIds {
    /**
     * These camel-case calendar ids match the snake-case ones in Ids by meaning of name only. They
     * point to different R.id entries, so the two classes are not interchangeable.
     */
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
    /**
     * From here the names copy the snake-case resource ids of the depth of field page one to one.
     */
    public static int depth_of_field_text = R.id.depth_of_field_text;
    public static int dof_aperture_text = R.id.dof_aperture_text;
    public static int dof_edit = R.id.dof_edit;
    public static int dof_equivalent_aperture_text = R.id.dof_equivalent_aperture_text;
    public static int dof_scale_image = R.id.dof_scale_image;
    public static int dof_unit_label = R.id.dof_unit_label;
    public static int effective_aperture_text = R.id.effective_aperture_text;
    public static int far_depth_text = R.id.far_depth_text;
    public static int far_limit_text = R.id.far_limit_text;
    public static int hyperfocal_aperture_text = R.id.hyperfocal_aperture_text;
    public static int hyperfocal_edit = R.id.hyperfocal_edit;
    public static int hyperfocal_equivalent_aperture_text = R.id.hyperfocal_equivalent_aperture_text;
    public static int hyperfocal_label = R.id.hyperfocal_label;
    public static int hyperfocal_text = R.id.hyperfocal_text;
    public static int hyperfocal_unit_label = R.id.hyperfocal_unit_label;
    public static int near_depth_text = R.id.near_depth_text;
    public static int near_limit_text = R.id.near_limit_text;
}

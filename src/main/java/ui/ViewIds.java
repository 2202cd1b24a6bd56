package ui;

import com.welrovel.android.photographerscompanion.R;

/**
 * View resource ids, read from the generated R.
 */
public abstract class ViewIds {
    public static int image_diagram = R.id.image_diagram;
    public static int layout_max_distance = R.id.layout_max_distance;
    public static int slider_max_distance = R.id.slider_max_distance;
    public static int slider_min_distance = R.id.slider_min_distance;
    public static int text_depth_of_field = R.id.text_depth_of_field;
    public static int text_depth_of_field_label = R.id.text_depth_of_field_label;
    public static int text_effective_aperture = R.id.text_effective_aperture;
    public static int text_effective_focal = R.id.text_effective_focal;
    public static int text_field_size = R.id.text_field_size;
    public static int text_field_size_label = R.id.text_field_size_label;
    public static int text_focus_distance = R.id.text_focus_distance;
    public static int text_lens_info = R.id.text_lens_info;
    public static int text_magnification = R.id.text_magnification;
    public static int text_max_distance = R.id.text_max_distance;
    public static int text_max_distance_aperture = R.id.text_max_distance_aperture;
    public static int text_max_distance_label = R.id.text_max_distance_label;
    public static int text_min_distance = R.id.text_min_distance;
    public static int text_total_diopters = R.id.text_total_diopters;
    public static int wheel_aperture = R.id.wheel_aperture;
    public static int wheel_diopters = R.id.wheel_diopters;
    public static int wheel_focal = R.id.wheel_focal;
    public static int wheel_min_distance_unit = R.id.wheel_min_distance_unit;
    public static int wheel_result_unit = R.id.wheel_result_unit;
}

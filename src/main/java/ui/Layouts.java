/*
 * Holds layout resource ids in mutable static fields copied from the generated R class, so other
 * code reads them without naming R.
 */
package ui;

import com.welrovel.android.photographerscompanion.R;

/**
 * Layout resource ids, read from the generated R.
 */
public abstract class Layouts {
    public static int depth_of_field_blur_page = R.layout.depth_of_field_blur_page;
    public static int apertureWheelLayout = R.layout.aperture_wheel_layout;
    public static int focalWheelLayout = R.layout.focal_wheel_layout;
    public static int fragment_equivalent_exposure = R.layout.fragment_equivalent_exposure;
    public static int isoWheelLayout = R.layout.iso_wheel_layout;
}

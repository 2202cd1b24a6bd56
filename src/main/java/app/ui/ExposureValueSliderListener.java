package app.ui;

import com.google.android.material.slider.Slider;
import com.welrovel.android.photographerscompanion.ExposureValueActivity;

/**
 * Simple listener instance that forwards slider value change callbacks to
 * {@code ExposureValueActivity.onSliderValueChanged(...)}.
 */
public final class ExposureValueSliderListener implements Slider.OnChangeListener {
    /**
     * This is a strong reference, so the activity cannot be collected while the slider keeps this
     * listener registered.
     */
    public final ExposureValueActivity host;

    public ExposureValueSliderListener(ExposureValueActivity exposureValueActivity) {
        this.host = exposureValueActivity;
    }

    /**
     * Invoked by the Slider framework when its value changes.
     *
     * @param slider the Slider instance
     * @param value new slider value
     * @param fromUser whether change was made by the user
     */
    @Override
    public final void onValueChange(Slider slider, float value, boolean fromUser) {
        // fromUser is passed on as is. Programmatic value changes on the slider arrive here too,
        // with fromUser set to false.
        ExposureValueActivity.onSliderValueChanged(this.host, slider, value, fromUser);
    }
}

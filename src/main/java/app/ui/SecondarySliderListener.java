package app.ui;

import com.google.android.material.slider.Slider;
import com.welrovel.android.photographerscompanion.ExposureFragment2;

/**
 * Forwards slider updates to {@link ExposureFragment2} via
 * {@code ExposureFragment2.onSliderChanged(...)}.
 */
public final class SecondarySliderListener implements Slider.OnChangeListener {
    /**
     * This is a strong reference, so the fragment cannot be collected while the slider still holds
     * this listener.
     */
    public final ExposureFragment2 host;

    public SecondarySliderListener(ExposureFragment2 exposureFragment2) {
        this.host = exposureFragment2;
    }

    /**
     * Called by the Slider when a value changes.
     *
     * @param slider the Slider instance
     * @param value new slider value
     * @param fromUser whether user initiated
     */
    @Override
    public final void onValueChange(Slider slider, float value, boolean fromUser) {
        // fromUser is passed through unchanged. Programmatic value changes on the Material Slider
        // also arrive here, with fromUser false.
        ExposureFragment2.onSliderChanged(this.host, slider, value, fromUser);
    }
}

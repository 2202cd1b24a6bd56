package app.ui;

import com.google.android.material.slider.Slider;
import com.welrovel.android.photographerscompanion.DepthOfFieldFragment;

/**
 * Forwards slider changes to {@code DepthOfFieldFragment.onForegroundSliderChanged(...)}.
 */
public final class FilterSliderListener implements Slider.OnChangeListener {
    /**
     * This is a strong reference, so the fragment cannot be collected while the slider keeps this
     * listener registered.
     */
    public final DepthOfFieldFragment host;

    public FilterSliderListener(DepthOfFieldFragment depthOfFieldFragment) {
        this.host = depthOfFieldFragment;
    }

    /**
     * Called by the Slider when a value changes.
     *
     * @param slider the Slider instance
     * @param value new slider value
     * @param fromUser whether the update originated from the user
     */
    @Override
    public final void onValueChange(Slider slider, float value, boolean fromUser) {
        // fromUser is forwarded unchanged. Programmatic value changes on the Material Slider
        // arrive with fromUser set to false.
        DepthOfFieldFragment.onForegroundSliderChanged(this.host, slider, value, fromUser);
    }
}

package app.ui;

import com.google.android.material.slider.Slider;
import com.welrovel.android.photographerscompanion.DepthOfFieldFragment;

/**
 * Forwards slider changes to {@code DepthOfFieldFragment.onBackgroundSliderChanged(...)}.
 */
public final class SecondFilterSliderListener implements Slider.OnChangeListener {
    /**
     * This is a strong reference, so the fragment cannot be collected while the slider still holds
     * this listener.
     */
    public final DepthOfFieldFragment host;

    public SecondFilterSliderListener(DepthOfFieldFragment depthOfFieldFragment) {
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
        // fromUser is forwarded unchanged. Programmatic value changes on the slider also arrive
        // here, with fromUser set to false.
        DepthOfFieldFragment.onBackgroundSliderChanged(this.host, slider, value, fromUser);
    }
}

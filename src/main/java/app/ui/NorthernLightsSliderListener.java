package app.ui;

import com.google.android.material.slider.Slider;
import com.welrovel.android.photographerscompanion.NorthernLightsActivity;

/**
 * Forwards slider value updates to a {@link NorthernLightsActivity} instance using
 * {@code onExposureSliderChanged(...)}.
 */
public final class NorthernLightsSliderListener implements Slider.OnChangeListener {
    /**
     * This is a strong reference, so the activity stays reachable for as long as the slider holds
     * this listener.
     */
    public final NorthernLightsActivity host;

    public NorthernLightsSliderListener(NorthernLightsActivity northernLightsActivity) {
        this.host = northernLightsActivity;
    }

    /**
     * Called by the Slider when a value changes.
     *
     * @param slider the Slider instance
     * @param value new slider value
     * @param fromUser whether the change was initiated by the user
     */
    @Override
    public final void onValueChange(Slider slider, float value, boolean fromUser) {
        // fromUser is forwarded unchanged. The Material Slider also reports programmatic value
        // changes, and for those fromUser is false.
        NorthernLightsActivity.onExposureSliderChanged(this.host, slider, value, fromUser);
    }
}

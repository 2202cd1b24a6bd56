package app.ui;

import com.google.android.material.slider.Slider;
import com.welrovel.android.photographerscompanion.TrailFragment;

/**
 * Forwards slider value changes to a {@link TrailFragment} host via {@code updateSlider}.
 */
public final class ProxySliderListener implements Slider.OnChangeListener {
    /**
     * This is a strong reference, so the fragment stays reachable for as long as the slider keeps
     * this listener.
     */
    public final TrailFragment host;

    public ProxySliderListener(TrailFragment trailFragment) {
        this.host = trailFragment;
    }

    /**
     * Called by the Slider when a new value is selected or adjusted.
     *
     * @param slider the Slider instance
     * @param value the new slider value
     * @param fromUser whether the change was initiated by the user
     */
    @Override
    public final void onValueChange(Slider slider, float value, boolean fromUser) {
        // fromUser is forwarded unchanged. Programmatic value changes on the Material Slider also
        // arrive, with fromUser false.
        TrailFragment.updateSlider(this.host, slider, value, fromUser);
    }
}

package app.ui;

import com.google.android.material.slider.Slider;
import com.welrovel.android.photographerscompanion.MacroTextFragment;

/**
 * Forwards slider value updates to a {@link MacroTextFragment} via
 * {@code MacroTextFragment.onFirstSliderChanged(...)}.
 */
public final class PrimarySliderListener implements Slider.OnChangeListener {
    /**
     * This is a strong reference, so the fragment stays reachable for as long as the slider keeps
     * this listener.
     */
    public final MacroTextFragment host;

    public PrimarySliderListener(MacroTextFragment host) {
        this.host = host;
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
        // fromUser is passed on as is. The Material Slider also reports programmatic value
        // changes, and for those fromUser is false.
        MacroTextFragment.onFirstSliderChanged(this.host, slider, value, fromUser);
    }
}

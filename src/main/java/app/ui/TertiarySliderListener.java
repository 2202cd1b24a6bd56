package app.ui;

import com.google.android.material.slider.Slider;
import com.welrovel.android.photographerscompanion.MacroTextFragment;

/**
 * Forwards slider value updates to {@link MacroTextFragment} via
 * {@code MacroTextFragment.onSecondSliderChanged(...)}.
 */
public final class TertiarySliderListener implements Slider.OnChangeListener {
    /**
     * This is a strong reference, so the fragment stays reachable for as long as the slider keeps
     * this listener registered.
     */
    public final MacroTextFragment host;

    public TertiarySliderListener(MacroTextFragment macroTextFragment) {
        this.host = macroTextFragment;
    }

    /**
     * Called by the Slider when a value changes.
     *
     * @param slider the Slider instance
     * @param value new slider value
     * @param fromUser whether the change was user initiated
     */
    @Override
    public final void onValueChange(Slider slider, float value, boolean fromUser) {
        // fromUser is forwarded unchanged. The Material Slider calls this for programmatic changes
        // too, with fromUser set to false.
        MacroTextFragment.onSecondSliderChanged(this.host, slider, value, fromUser);
    }
}

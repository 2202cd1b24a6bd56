/*
 * Forwards every Material Slider value change, including the fromUser flag, to the static
 * EquivalentExposureFragment.handleSliderChange, together with the fragment held since
 * construction. Any filtering on fromUser is left to that handler.
 */
package app.ui;

import androidx.annotation.NonNull;

import com.google.android.material.slider.Slider;
import com.welrovel.android.photographerscompanion.EquivalentExposureFragment;

/**
 * Class that implements slider change listener.
 */
public final class SettingsSliderListener implements Slider.OnChangeListener {

    public final EquivalentExposureFragment screen;

    public SettingsSliderListener(@NonNull EquivalentExposureFragment value) {
        screen = value;
    }

    @Override
    public final void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
        EquivalentExposureFragment.handleSliderChange(screen, slider, value, fromUser);
    }

}

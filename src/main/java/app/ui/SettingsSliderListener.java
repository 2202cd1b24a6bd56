package app.ui;

import androidx.annotation.NonNull;

import com.google.android.material.slider.Slider;
import com.welrovel.android.photographerscompanion.SettingsScreen;

/**
 * Class that implements slider change listener.
 */
public final class SettingsSliderListener implements Slider.OnChangeListener {

    public final SettingsScreen screen;

    public SettingsSliderListener(@NonNull SettingsScreen value) {
        screen = value;
    }

    @Override
    public final void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
        SettingsScreen.handleSliderChange(screen, slider, value, fromUser);
    }

}

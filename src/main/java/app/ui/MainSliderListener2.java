/*
 * Forwards every Material Slider value change, whether made by the user or by code, to the static
 * MainScreen.onMinSlide, together with the screen supplied at construction.
 */
package app.ui;

import androidx.annotation.NonNull;

import com.google.android.material.slider.Slider;
import com.welrovel.android.photographerscompanion.MainScreen;

/**
 * Class that implements slider change listener.
 */
public final class MainSliderListener2 implements Slider.OnChangeListener {

    public final MainScreen screen;

    public MainSliderListener2(@NonNull MainScreen value) {
        screen = value;
    }

    @Override
    public final void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
        MainScreen.onMinSlide(screen, slider, value, fromUser);
    }

}

/*
 * Passes each slider change, with its value and fromUser flag, to the static MainScreen.onMaxSlide
 * together with the screen given to the constructor.
 */
package app.ui;

import com.google.android.material.slider.Slider;
import com.welrovel.android.photographerscompanion.MainScreen;

public final class MainSliderListener implements Slider.OnChangeListener {
    public final MainScreen owner;

    public MainSliderListener(MainScreen owner) {
        this.owner = owner;
    }

    @Override
    public final void onValueChange(Slider slider, float value, boolean fromUser) {
        MainScreen.onMaxSlide(this.owner, slider, value, fromUser);
    }
}

/*
 * Forwards every slider change, with its value and fromUser flag, to the static
 * FieldOfViewActivity.onFocusSliderChanged together with the activity given at construction.
 */
package app.ui;

import com.google.android.material.slider.Slider;
import com.welrovel.android.photographerscompanion.FieldOfViewActivity;

public final class FieldOfViewSliderListener implements Slider.OnChangeListener {
    public final FieldOfViewActivity activity;

    public FieldOfViewSliderListener(FieldOfViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onValueChange(Slider slider, float value, boolean fromUser) {
        FieldOfViewActivity.onFocusSliderChanged(this.activity, slider, value, fromUser);
    }
}

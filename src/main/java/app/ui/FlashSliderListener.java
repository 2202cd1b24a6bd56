/*
 * Relays every Material slider value change to FlashActivity's static distance-slider handler,
 * passing the activity given at construction.
 */
package app.ui;

import com.google.android.material.slider.Slider;
import com.welrovel.android.photographerscompanion.FlashActivity;

public final class FlashSliderListener implements Slider.OnChangeListener {

    public final FlashActivity mFlashActivity;

    public FlashSliderListener(final FlashActivity flashActivity) {
        mFlashActivity = flashActivity;
    }

    @Override
    public final void onValueChange(final Slider slider, final float value, final boolean fromUser) {
        // The handler is static, so the stored activity is passed as its target.
        FlashActivity.forwardDistanceSlider(mFlashActivity, slider, value, fromUser);
    }
}

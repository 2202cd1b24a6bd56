package app.ui;

import com.google.android.material.slider.Slider;
import com.welrovel.android.photographerscompanion.LightMeterActivity;

/**
 * Forwards slider value updates to {@code LightMeterActivity.adjustZoom(...)}.
 */
public final class LightMeterSliderListener implements Slider.OnChangeListener {
    /**
     * This is a strong reference, so the activity stays reachable while the slider holds this
     * listener.
     */
    public final LightMeterActivity host;

    public LightMeterSliderListener(LightMeterActivity lightMeterActivity) {
        this.host = lightMeterActivity;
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
        // fromUser is passed through as is. The slider calls this for programmatic value changes
        // too, with fromUser false.
        LightMeterActivity.adjustZoom(this.host, slider, value, fromUser);
    }
}

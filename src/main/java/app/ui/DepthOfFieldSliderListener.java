package app.ui;

import com.google.android.material.slider.Slider;
import com.welrovel.android.photographerscompanion.DepthOfFieldActivity;

public final class DepthOfFieldSliderListener implements Slider.OnChangeListener {
    /**
     * Every change reported to onValueChange is passed to this activity with the slider, value and flag
     * unchanged.
     */
    public final DepthOfFieldActivity activity;

    public DepthOfFieldSliderListener(DepthOfFieldActivity depthOfFieldActivity) {
        super();
        this.activity = depthOfFieldActivity;
    }

    @Override
    public final void onValueChange(Slider slider, float value, boolean fromUser) {
        DepthOfFieldActivity.notifyDistanceSliderChanged(activity, slider, value, fromUser);
    }
}

package app.ui;

import com.google.android.material.slider.Slider;
import com.google.android.material.slider.e_2;
import com.welrovel.android.photographerscompanion.DepthOfFieldActivity;

public final class DepthOfFieldSliderListener implements Slider.a_2 {
    /**
     * Every change reported to b is passed to this activity with the slider, value and flag
     * unchanged.
     */
    public final DepthOfFieldActivity activity;

    public DepthOfFieldSliderListener(DepthOfFieldActivity depthOfFieldActivity) {
        super();
        this.activity = depthOfFieldActivity;
    }

    @Override
    public void a(Object obj, float f, boolean z) {
        // Delegated as is to e_2.a with this listener.
        e_2.a(this, obj, f, z);
    }

    @Override
    public final void b(Slider slider, float f, boolean z) {
        DepthOfFieldActivity.forwardSliderChange(activity, slider, f, z);
    }
}

package app.ui;

import com.google.android.material.slider.Slider;
import com.welrovel.android.photographerscompanion.FreezeSubjectActivity;

/**
 * Forwards slider updates to {@code FreezeSubjectActivity.onFocusSliderChanged(...)}.
 */
public final class FreezeSubjectSliderListener implements Slider.OnChangeListener {
    /**
     * This is a strong reference, so the activity stays reachable for as long as the slider keeps
     * this listener registered.
     */
    public final FreezeSubjectActivity host;

    public FreezeSubjectSliderListener(FreezeSubjectActivity freezeSubjectActivity) {
        this.host = freezeSubjectActivity;
    }

    /**
     * Called by the Slider when a new value is selected.
     *
     * @param slider the Slider instance
     * @param value new slider value
     * @param fromUser whether the change originated from the user
     */
    @Override
    public final void onValueChange(Slider slider, float value, boolean fromUser) {
        // fromUser is passed on as is. The Material Slider also calls this for programmatic value
        // changes, with fromUser false.
        FreezeSubjectActivity.onFocusSliderChanged(this.host, slider, value, fromUser);
    }
}

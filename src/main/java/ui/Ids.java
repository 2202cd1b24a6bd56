/*
 * View resource ids for this package, copied from R when the class initializes. Each field is
 * named exactly like its R.id entry, so a renamed view id needs the field renamed too.
 */
package ui;

import com.welrovel.android.photographerscompanion.R;

/**
 * View resource ids, read from the generated R.
 */
public abstract class Ids {
    /**
     * The apertureWheel, focalWheel and isoWheel ids name three separate wheel views.
     */
    public static int apertureWheel = R.id.apertureWheel;
    public static int cropSpeedText = R.id.cropSpeedText;
    public static int equivalentButton = R.id.equivalentButton;
    public static int equivalentNoteText = R.id.equivalentNoteText;
    public static int evValueText = R.id.evValueText;
    /**
     * exposureSlider and the slider text and icon ids that follow are separate R.id entries, one
     * per view.
     */
    public static int exposureSlider = R.id.exposureSlider;
    public static int fNumberSuffixText = R.id.fNumberSuffixText;
    public static int fNumberText = R.id.fNumberText;
    public static int focalSuffixText = R.id.focalSuffixText;
    public static int focalText = R.id.focalText;
    public static int focalWheel = R.id.focalWheel;
    public static int isoWheel = R.id.isoWheel;
    public static int ndFilterIcon = R.id.ndFilterIcon;
    public static int shutterText = R.id.shutterText;
    public static int sliderDescText = R.id.sliderDescText;
    public static int sliderIcon = R.id.sliderIcon;
    public static int sliderLabelText = R.id.sliderLabelText;
    public static int sliderTitleText = R.id.sliderTitleText;
    public static int sliderValueText = R.id.sliderValueText;
    /**
     * timerFrame, timerIcon and timerText are three separate ids, all named after the timer.
     */
    public static int timerFrame = R.id.timerFrame;
    public static int timerIcon = R.id.timerIcon;
    public static int timerText = R.id.timerText;
}

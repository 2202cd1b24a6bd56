package ui;

import com.welrovel.android.photographerscompanion.R;

/**
 * View resource ids, read from the generated R.
 */
public abstract class ViewIds {
    public static int backgroundSlider = R.id.backgroundSlider;
    public static int backgroundText = R.id.backgroundText;
    public static int depthOfFieldFar = R.id.depthOfFieldFar;
    public static int depthOfFieldInfinity = R.id.depthOfFieldInfinity;
    public static int depthOfFieldNear = R.id.depthOfFieldNear;
    public static int diagramImage = R.id.diagramImage;
    public static int foregroundSlider = R.id.foregroundSlider;
    public static int foregroundText = R.id.foregroundText;
}

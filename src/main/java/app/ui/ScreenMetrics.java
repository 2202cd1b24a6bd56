package app.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;

/**
 * Reads display size, density, orientation and status bar height from the activity, then derives a
 * scale against a 768 x 1184 reference. All fields stay 0 until loadMetrics runs.
 */
public class ScreenMetrics {
    /**
     * Screen width in pixels.
     */
    public int screenWidth;
    // Screen height in pixels
    public int screenHeight;
    /**
     * Density scale factor.
     */
    public float density;
    /**
     * Status bar height in pixels.
     */
    public int statusBarHeight = 0;
    /**
     * Orientation constant.
     */
    public int orientation;
    /**
     * Scale factor for drawing.
     */
    public float scale;
    private final Activity activity;

    public ScreenMetrics(Activity activity) {
        this.activity = activity;
    }

    /**
     * Checks whether the reported screen height is taken as already complete.
     * Returns false if the height is not a multiple of 8 or if the height plus the status bar height
     * equals one of 1600, 1280, 800, 768, 640, 600, 540, 480, 400, 360, 320, 240.
     * @return true otherwise.
     */
    private boolean isNonStandardScreen() {
        int[] fallbackHeights = {1600, 1280, 800, 768, 640, 600, 540, 480, 400, 360, 320, 240};
        if (this.screenHeight % 8 != 0) {
            return false;
        }
        for (int i = 0; i < fallbackHeights.length; i++) {
            int fallback = fallbackHeights[i];
            if (this.screenHeight + statusBarHeight == fallback) {
                return false;
            }
        }
        return true;
    }

    /**
     * Loads metrics from the default display metrics of the device.
     */
    public void loadMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = dm.density;
        Resources resources = activity.getResources();
        this.orientation = resources.getConfiguration().orientation;
        // If the platform dimen is not found, the identifier is 0, statusBarHeight stays 0, and
        // the later height adjustment adds nothing.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            statusBarHeight = resources.getDimensionPixelSize(id);
        }
        // A false result adds the status bar back. For example, reported 1232 with a 48 px bar
        // gives 1280, which is in the list, so screenHeight becomes 1280. A height that is not a
        // multiple of 8 also gets the bar added.
        if (!isNonStandardScreen()) {
            this.screenHeight += statusBarHeight;
        }
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Takes the smaller of the two axis ratios, with the axes swapped in landscape, so the
            // reference layout fits both ways. For example, portrait 1080 x 1920 gives
            // min(1.40625, 1.6216) = 1.40625. The adjusted screenHeight is used.
            this.scale = Math.min((float) screenWidth / 768.0F, (float) this.screenHeight / 1184.0F);
        } else {
            this.scale = Math.min((float) this.screenHeight / 768.0F, (float) screenWidth / 1184.0F);
        }
    }
}

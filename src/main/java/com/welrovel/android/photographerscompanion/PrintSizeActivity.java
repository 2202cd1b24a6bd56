/*
 * Shows a screen where the user picks a print or paper size on one wheel and a distance unit on
 * another, then derives DPI, pixel counts, a diagonal and a pixel size for the camera held by
 * ExposureTable. onCreate loads preferences before it builds the views, because the wheels start
 * at the stored indices and the camera comes from the context that loadPreferences creates; onStop
 * saves the indices again. The selectedIndices array is shared state: slot 0 is the size and slot
 * 1 is the unit, and both wheels' listeners and updateResults read and write it. While a wheel
 * scrolls, suppressEvents makes the changing listeners ignore positions, and the final position is
 * applied once when scrolling finishes, followed by a recomputation. The unit system decides which
 * size table is indexed, metric print sizes or paper sizes.
 */
package com.welrovel.android.photographerscompanion;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelScrollListener;
import app.camera2.CameraData;
import app.ui.ExternalLinks;
import app.ui.LocaleManager;
import app.ui.ScreenMetrics;
import app.ui.ViewHelper;
import wheel.StringWheelAdapter;

/**
 * Also registers itself as the click listener passed to ViewHelper, though its onClick does
 * nothing.
 */
public class PrintSizeActivity extends AppCompatActivity implements View.OnClickListener {

    // Private constants
    private final String[] printSizeNames = {
            "9x13", "10x10", "10x13", "10x15", "11x15", "11x20", "13x13", "13x17", "13x18", "13x19",
            "15x20", "15x21", "20x20", "20x25", "20x27", "20x30", "30x40", "30x45", "34x50",
            "40x55", "40x60", "50x67", "50x76", "60x90", "70x105", "76x100", "76x115", "80x120",
            "90x135", "100x150", "110x165", "120x180", "150x225"
    };
    /**
     * Parallel to printSizeNames: the same index gives the width of that size, and all three
     * metric arrays hold 33 entries.
     */
    private final double[] printSizeWidths = {
            9, 10, 10, 10, 11, 11, 13, 13, 13, 13, 15, 15, 20, 20, 20, 20, 30, 30, 34, 40, 40, 50,
            50, 60, 70, 76, 76, 80, 90, 100, 110, 120, 150
    };
    /**
     * Heights for printSizeNames, index by index; updateResults divides by these, so none may be
     * zero.
     */
    private final double[] printSizeHeights = {
            13, 10, 13, 15, 15, 20, 13, 17, 18, 19, 20, 21, 20, 25, 27, 30, 40, 45, 50, 55, 60, 67,
            76, 90, 105, 100, 115, 120, 135, 150, 165, 180, 225
    };
    /**
     * Paper size names used when the converter is not in SI mode; 37 entries, matched index by
     * index by the two arrays below.
     */
    private final String[] paperSizeNames = {
            "3x5", "4x6", "4x7", "4x12", "5x5", "5x7", "6x8", "7x7", "8x8", "8x10", "8½×11",
            "8x12", "9x12", "9x16", "10x12", "10x13", "10x15", "10x20", "11x14", "11x17",
            "12x12", "12x16", "12x18", "12x36", "13x19", "14x18", "16x20", "18x24", "20x24",
            "20x28", "20x30", "22x28", "24x30", "24x36", "27x39", "27x40", "27x41"
    };
    /**
     * Widths matching paperSizeNames by index, including 8.5 for the fractional entry.
     */
    private final double[] paperSizeWidths = {
            3, 4, 4, 4, 5, 5, 6, 7, 8, 8, 8.5, 8, 9, 9, 10, 10, 10, 10, 11, 11,
            12, 12, 12, 12, 13, 14, 16, 18, 20, 20, 20, 22, 24, 24, 27, 27, 27
    };
    /**
     * Heights matching paperSizeNames by index.
     */
    private final double[] paperSizeHeights = {
            5, 6, 7, 12, 5, 7, 8, 7, 8, 10, 11, 12, 12, 16, 12, 13, 15, 20, 14, 17,
            12, 16, 18, 36, 19, 18, 20, 24, 24, 28, 30, 28, 30, 36, 39, 40, 41
    };

    // Private members
    private double megapixels;
    /**
     * Recomputed by every updateResults call and read back when building the share text.
     */
    private double cameraDpi;
    /**
     * Kept as a field for the same reason as cameraDpi: the share action reports the last computed
     * value.
     */
    private double printDpi;
    /**
     * Read from MainActivity's preferences; only applied when the window regains focus.
     */
    private boolean immersiveMode = false;
    /**
     * Also decides whether onDestroy clears the keep-screen-on flag that loadPreferences added.
     */
    private boolean disableScreenOff;
    /**
     * Set at the start of onDestroy so that a late updateResults call returns before touching
     * views.
     */
    private boolean destroyed;
    /**
     * Created in setupViews; updateResults relies on it, so results can only be computed after the
     * views exist.
     */
    private ViewHelper dialogHelper;
    /**
     * Slot 0 is the size wheel index, slot 1 the unit wheel index; both are persisted in onStop.
     */
    private final int[] selectedIndices = new int[2];
    /**
     * Created in loadPreferences; setupViews, updateResults and the share action all read its
     * camera entry.
     */
    private ExposureTable printContext;

    // Theming variables
    private final ScreenMetrics themeHelper = new ScreenMetrics(this);
    /**
     * Built first in onCreate, because loadPreferences already calls setDistanceUnit on it.
     */
    private UnitConverter unitConverter;
    /**
     * One flag shared by both wheels: true from scroll start to scroll finish.
     */
    private boolean suppressEvents = false;

    // Override methods for Activity lifecycle
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // On API 25 and older the override is first applied to the Resources configuration and the
        // merged result is passed up.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            Resources res = getResources();
            res.updateConfiguration(overrideConfiguration, res.getDisplayMetrics());
            super.applyOverrideConfiguration(res.getConfiguration());
        } else {
            super.applyOverrideConfiguration(overrideConfiguration);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Resources of this activity are resolved through the context returned by LocaleManager.
        super.attachBaseContext(LocaleManager.wrapContext(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Log activity entry
        Logger.log("-> Enter PrintSize");

        unitConverter = new UnitConverter(this);
        // The group is selected before loadPreferences restores the stored unit index within it.
        unitConverter.selectDistanceGroup(3);

        // Load preferences and initialize format data
        loadPreferences();
        // Runs after loadPreferences, since it positions the wheels from selectedIndices and reads
        // printContext.
        setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Mark as destroyed and call super method
        destroyed = true;
        // destroyed is set before super.onDestroy so updateResults stops early from this point on.
        super.onDestroy();

        // Log activity exit
        Logger.log("-> Exit PrintSize");

        // Clear flags
        if (disableScreenOff) {
            // Mirrors the addFlags call in loadPreferences under the same preference.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Release view
        ViewHelper.releaseView(findViewById(R.id.mainLayout));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home
        if (id == android.R.id.home) {
            // Close the activity (up navigation)
            getOnBackPressedDispatcher().onBackPressed();
            // Returning true marks the item as handled.
            return true;
            // Help
        } else if (id == R.id.action_help) {
            ExternalLinks helpAccess = new ExternalLinks(this);
            // The key passed here selects the help topic for this screen.
            helpAccess.openHelp("PrintSize");
            return true;
            // Share
        } else if (id == R.id.action_share) {
            // Combines fields from the last updateResults call with text currently shown in the
            // views, so the shared numbers match the screen.
            String shareText;

            // Camera summary
            shareText = PhotoUtils.formatLocale(Locale.getDefault(), "%s %s (x%.1f, %d x %d px) " +
                            "%d DPI (%.1f MP)\n\n",
                    printContext.camera.cameraEntry.getCompanyName(), printContext.camera.cameraEntry.getModelName(), printContext.getCropFactor(),
                    ((CameraData) printContext.camera.cameraEntry.getData()).getPixelW(), ((CameraData) printContext.camera.cameraEntry.getData()).getPixelH(),
                    Math.round(cameraDpi), printContext.camera.pixelCount / 1E06);

            // Print size
            shareText = shareText.concat(getString(R.string.app_sub_title));
            shareText = shareText.concat(" ");
            // Print unit measure (metric or imperial)
            if (unitConverter.isSi()) {
                // Picks the same table as updateResults, so the name matches the size used for the
                // numbers.
                shareText = shareText.concat(printSizeNames[selectedIndices[0]]);
            } else {
                shareText = shareText.concat(paperSizeNames[selectedIndices[0]]);
            }
            // The unit name follows the size, taken from the converter's current unit.
            shareText = shareText.concat(String.format(" %s\n", unitConverter.getDistanceUnit()));

            // Print DPI
            shareText = shareText.concat(PhotoUtils.formatLocale(Locale.getDefault(), "%s %d DPI (%.1f MP)\n",
                    getString(R.string.PrintDPIText), Math.round(printDpi), megapixels));

            // Pixel count
            TextView pixelCountText = findViewById(R.id.pixelCountText);
            // Copies the displayed text instead of recomputing the pixel count.
            shareText = shareText.concat(PhotoUtils.formatLocale(Locale.getDefault(), "%s %s\n",
                    getString(R.string.PixelCountText), pixelCountText.getText()));

            // Paper diagonal
            TextView diagonalText = findViewById(R.id.diagonalText);
            // The diagonal is also taken as displayed, already formatted with its unit.
            shareText = shareText.concat(PhotoUtils.formatLocale(Locale.getDefault(), "%s %s\n",
                    getString(R.string.PaperDepthText), diagonalText.getText()));

            // Pixel size
            TextView pixelSizeText = findViewById(R.id.pixelSizeText);
            shareText = shareText.concat(PhotoUtils.formatLocale(Locale.getDefault(), "%s %s\n",
                    getString(R.string.PixelSizeText), pixelSizeText.getText()));

            // Launch share activity
            startActivity(ViewHelper.createShareIntent(getString(R.string.PrintTitle), getString(R.string.app_sub_title), shareText));
            return true;
        }

        // Items not handled above fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Call super method
        super.onPause();
    }

    @Override
    public void onResume() {
        // Call super method
        super.onResume();
    }

    @Override
    public void onStart() {
        // Call super method
        super.onStart();
    }

    /**
     * Saving here stores the wheel indices each time the activity leaves the foreground.
     */
    @Override
    public void onStop() {
        // Save preferences
        savePreferences();

        // Call super method
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Call super method
        super.onWindowFocusChanged(hasFocus);

        // Enable immersive mode
        if (hasFocus && immersiveMode) {
            // Reapplied on every focus gain, since immersive mode can be lost while the window is
            // unfocused.
            ViewHelper.setupImmersive(getWindow().getDecorView());
        }
    }

    // On click handler
    @Override
    public void onClick(View v) {
    }

    // Update results
    private void updateResults() {
        // The sensor names hold the chosen print size, not a camera sensor.
        double sensorWidth, sensorHeight, sensorDiagonal;
        double sensorPixelSize;
        double focalLength;
        int paperWidth, paperHeight;

        // Guards against calls arriving after onDestroy has started.
        if (destroyed) {
            return;
        }

        // Get unit conversion factor
        focalLength = unitConverter.toMeters(1.0) * 100;

        // Get paper size
        if (unitConverter.isSi()) {
            // Clamps in case the index came from the other table: 36 from the paper table becomes
            // 32, the last of the 33 metric entries.
            selectedIndices[0] = Math.max(0, Math.min(selectedIndices[0], printSizeNames.length - 1));
            sensorWidth = printSizeWidths[selectedIndices[0]];
            sensorHeight = printSizeHeights[selectedIndices[0]];
        } else {
            // Same clamp for the 37-entry paper table, so an index from either table or stored
            // preferences stays in range.
            selectedIndices[0] = Math.max(0, Math.min(selectedIndices[0], paperSizeNames.length - 1));
            sensorWidth = paperSizeWidths[selectedIndices[0]];
            sensorHeight = paperSizeHeights[selectedIndices[0]];
        }

        // Calculate camera DPI
        cameraDpi = (((CameraData) printContext.camera.cameraEntry.getData()).getPixelW() * 2.54 / (focalLength * sensorHeight));

        // Calculate frame diagonal
        sensorDiagonal = 1.373738709727313 * sensorHeight;

        // Calculate pixel size
        sensorPixelSize = 0.00029088821071687 * sensorDiagonal;

        // Calculate print DPI
        printDpi = 2.54 / (focalLength * sensorPixelSize);

        // Calculate image size
        paperWidth = (int) Math.round(sensorWidth * printDpi * focalLength / 2.54);
        // Substituting printDpi gives paperWidth = sensorWidth / sensorPixelSize, so the factor
        // and the 2.54 cancel out; height works the same way.
        paperHeight = (int) Math.round(sensorHeight * printDpi * focalLength / 2.54);
        // Megapixels from the rounded pixel counts, for example 1200 x 1800 px gives 2.16.
        megapixels = paperHeight * paperWidth / 1E06;

        // Update text views
        dialogHelper.setHtmlTextById(R.id.CameraNameText, PhotoUtils.formatLocale(Locale.getDefault(),
                getString(R.string.DCDB_HTMLFormatText), printContext.camera.cameraEntry.getModelName(),
                ((CameraData) printContext.camera.cameraEntry.getData()).getPixelW(), ((CameraData) printContext.camera.cameraEntry.getData()).getPixelH()));
        // Camera DPI with the camera's own pixel count in megapixels.
        dialogHelper.setHtmlTextById(R.id.ImageDpiText, PhotoUtils.formatLocale(Locale.getDefault(),
                getString(R.string.DPIText), Math.round(cameraDpi), printContext.camera.pixelCount / 1E06));
        // Print DPI with the megapixels derived from the print size.
        dialogHelper.setHtmlTextById(R.id.PrintDpiText, PhotoUtils.formatLocale(Locale.getDefault(),
                getString(R.string.DPIText), Math.round(printDpi), megapixels));
        // Shown height first, then width.
        dialogHelper.setText(R.id.pixelCountText, PhotoUtils.formatLocale(Locale.getDefault(),
                "%d x %d px", paperHeight, paperWidth));
        // The diagonal carries the current distance unit name.
        dialogHelper.setText(R.id.diagonalText, PhotoUtils.formatLocale(Locale.getDefault(),
                "%.1f %s", sensorDiagonal, unitConverter.getDistanceUnit()));
        // Three decimals, because the pixel size is a small fraction of the print dimensions.
        dialogHelper.setText(R.id.pixelSizeText, PhotoUtils.formatLocale(Locale.getDefault(), "%.3f %s", sensorPixelSize,
                unitConverter.getDistanceUnit()));
    }

    // Create a print size wheel
    private AbstractWheel createSizeWheel(String[] rangeNames) {
        // The upper bound follows the converter's unit system, not the length of rangeNames, so
        // callers must pass the table that matches it.
        int maxIndex;
        AbstractWheel wheel;

        // Set maximum index
        if (unitConverter.isSi()) {
            maxIndex = printSizeNames.length;
        } else {
            maxIndex = paperSizeNames.length;
        }

        // Create the number picker
        selectedIndices[0] = Math.max(0, Math.min(selectedIndices[0], maxIndex - 1));
        // Positions the wheel on the clamped index; called again after a unit change to show the
        // other table.
        wheel = dialogHelper.setupSlider(R.id.printSizeNumberPicker, R.layout.cameraFormatSelectLayout, selectedIndices[0], new StringWheelAdapter(this, rangeNames));
        return wheel;
    }

    // Format selected
    private void onPrintSizeScrolled(AbstractWheel wheel, int oldValue, int newValue) {
        // Update selected print size
        if (!suppressEvents) {
            // During a drag the position is ignored; the scrolling listener reads the final item
            // when the drag ends.
            selectedIndices[0] = newValue;
        }
    }

    // Unit changed
    private void onUnitScrolled(AbstractWheel wheel, int oldValue, int newValue) {
        // Update selected distance unit
        if (!suppressEvents) {
            // Outside a scroll the unit switches at once, but the size wheel is only rebuilt when
            // scrolling finishes.
            selectedIndices[1] = newValue;
            unitConverter.setDistanceUnit(newValue);
        }
    }

    // Load preferences
    private void loadPreferences() {
        // Get shared preferences
        SharedPreferences settings = getSharedPreferences(MainActivity.class.getName(), 0);
        // Display settings come from MainActivity's preferences file, shared with that screen.
        immersiveMode = settings.getBoolean("ImmersiveMode", false);
        disableScreenOff = settings.getBoolean("DisableTurnOffScreen", false);

        // Keep the screen on if requested
        if (disableScreenOff) {
            // Cleared again in onDestroy.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Get private preferences
        settings = getSharedPreferences(PrintSizeActivity.class.getName(), 0);
        // Default 3 selects 10x15 in the metric table or 4x12 in the paper table.
        selectedIndices[0] = settings.getInt("PrintSizeItem", 3);
        // The stored unit index is passed through setDistanceUnit next, and its result replaces
        // it.
        selectedIndices[1] = settings.getInt("UnitItem", 0);

        // Set unit
        selectedIndices[1] = unitConverter.setDistanceUnit(selectedIndices[1]);

        // Load current context
        printContext = new ExposureTable(this);
    }

    // Save preferences
    private void savePreferences() {
        // Get shared preferences
        SharedPreferences settings = getSharedPreferences(PrintSizeActivity.class.getName(), 0);
        // Saved to this activity's own preferences file, separate from MainActivity's.
        SharedPreferences.Editor editor = settings.edit();

        // Save settings
        editor.putInt("PrintSizeItem", selectedIndices[0]);
        // Both keys match the names read in loadPreferences.
        editor.putInt("UnitItem", selectedIndices[1]);

        // Apply settings
        editor.apply();
    }

    // Perform the setup of view objects from the layout
    private void setupViews() {
        // The size wheel is built from the table for the unit restored from preferences.
        AbstractWheel printSize;

        // Load screen metrics
        themeHelper.loadMetrics();

        // Load UI from layout
        setContentView(R.layout.print_size);

        // Create view helper
        dialogHelper = new ViewHelper(this, this, themeHelper.scale);

        // Configure toolbar
        dialogHelper.setupToolbar(R.id.mainToolbar, R.string.app_sub_title);

        // Create the print size wheel for the current unit system
        if (unitConverter.isSi()) {
            // Metric print sizes for SI units.
            printSize = createSizeWheel(printSizeNames);
        } else {
            // Paper sizes otherwise.
            printSize = createSizeWheel(paperSizeNames);
        }
        // The changing listener only takes effect while no scroll is in progress.
        printSize.addChangingListener(this::onPrintSizeScrolled);
        printSize.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                // Reset before reading the final position, so later non-scroll changes are
                // accepted again.
                suppressEvents = false;
                // Reads the final item, since changing events were dropped during the scroll.
                selectedIndices[0] = wheel.getCurrentItem();
                // Results are recomputed once per finished scroll instead of per step.
                updateResults();
            }

            @Override
            public void onScrollingStarted(AbstractWheel wheel) {
                // Blocks the changing listener for the rest of the drag.
                suppressEvents = true;
            }
        });

        // Create the number picker
        AbstractWheel unitNumberPicker = dialogHelper.setupSlider(R.id.printSizeUnitNumberPicker, R.layout.cameraUnitSelectLayout, selectedIndices[1], new StringWheelAdapter(this, unitConverter.unitNames));
        // Changes the converter's unit directly when not scrolling.
        unitNumberPicker.addChangingListener(this::onUnitScrolled);
        unitNumberPicker.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                // Clears the shared flag that either wheel may have set.
                suppressEvents = false;
                selectedIndices[1] = wheel.getCurrentItem();
                // The unit is applied before the size wheel is rebuilt, because createSizeWheel
                // reads isSi to choose its bound.
                unitConverter.setDistanceUnit(wheel.getCurrentItem());
                if (unitConverter.isSi()) {
                    // Rebuilds the size wheel with the table for the new unit system and clamps
                    // the stored size index.
                    createSizeWheel(printSizeNames);
                } else {
                    createSizeWheel(paperSizeNames);
                }
                // Recomputes with the new unit and the possibly clamped size index.
                updateResults();
            }

            @Override
            public void onScrollingStarted(AbstractWheel wheel) {
                // Same suppression as the size wheel, using the same flag.
                suppressEvents = true;
            }
        });

        // Set current camera
        dialogHelper.setText(R.id.CurrentCameraText, String.format("%s %s%s", printContext.camera.cameraEntry.getCompanyName(),
                printContext.camera.cameraEntry.getModelName(), printContext.cameraSuffix));

        // Update results
        updateResults();
    }
}

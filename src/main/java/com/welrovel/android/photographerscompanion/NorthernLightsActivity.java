package com.welrovel.android.photographerscompanion;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.slider.Slider;

import java.util.Locale;

import wheel.StringWheelAdapter;
import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelScrollListener;
import app.camera2.CameraData;
import app.camera2.LensData;
import app.ui.CountdownAlarm;
import app.ui.ExternalLinks;
import app.ui.LocaleManager;
import app.ui.NorthernLightsSliderListener;
import app.ui.PermissionHelper;
import app.ui.ScreenMetrics;
import app.ui.ViewHelper;

/**
 * Computes a long-exposure shutter speed for northern lights from the focal, aperture and ISO
 * wheels and an EV bias slider, and drives a countdown alarm with the result.
 */
public class NorthernLightsActivity extends AppCompatActivity implements
        View.OnClickListener, View.OnLongClickListener {

    // Metrics helper
    private final ScreenMetrics setupHelper = new ScreenMetrics(this);

    // Member variables for UI components
    private FocalLengthHelper lensModel;
    private ExposureTable exposureModel;
    private ViewHelper viewHelper;
    private CountdownAlarm shutterControl;
    
    // ═══════════════════════════════════════════════════════════════════════
    // CALCULATION RESULTS
    // ═══════════════════════════════════════════════════════════════════════
    
    private float exposureValue;     // Selected exposure value (EV bias)
    private double speedValue;       // Calculated shutter speed
    private int exposureIndex;       // Currently selected exposure index
    
    // ═══════════════════════════════════════════════════════════════════════
    // ALARM SETTINGS (preserved across activity lifecycle)
    // ═══════════════════════════════════════════════════════════════════════
    
    private static byte savedSettingByte;
    private static long savedSettingLong;
    
    // ═══════════════════════════════════════════════════════════════════════
    // UI SETTINGS
    // ═══════════════════════════════════════════════════════════════════════
    
    // App settings
    private boolean immersiveMode = false, keepScreenOn = false, destroyed = false;
    
    // Wheel settings
    private final int[] wheelIndices = new int[3];   // Focal, Aperture, ISO
    
    // Prevent updates during wheel scrolling
    private boolean scrolling = false;

    // On older APIs apply the configuration to the resources directly
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            Resources resources = getResources();
            resources.updateConfiguration(overrideConfiguration, resources.getDisplayMetrics());
        }

        // On API 25 and below the configuration is pushed into the resources first. The requested
        // configuration itself is what gets passed to super.
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    // Wrap the base context with the app's locale settings
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.wrapContext(newBase));
    }

    /**
     * Load saved preferences from SharedPreferences.
     * Restores wheel positions, exposure settings, and display preferences.
     */
    private void loadPreferences() {
        // Screen and immersive flags come from the main activity's preference file. Wheel
        // positions come from this activity's own file below.
        SharedPreferences sharedPreferences =
            getSharedPreferences(MainActivity.class.getName(), MODE_PRIVATE);
        
        // Get app settings
        immersiveMode = sharedPreferences.getBoolean("ImmersiveMode", false);
        keepScreenOn = sharedPreferences.getBoolean("DisableTurnOffScreen", false);
        // This flag is cleared again in onDestroy only when keepScreenOn is true.
        if (keepScreenOn) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Get back current settings
        sharedPreferences = getSharedPreferences(NorthernLightsActivity.class.getName(), MODE_PRIVATE);
        wheelIndices[0] = sharedPreferences.getInt("FocalItem", 0);
        wheelIndices[1] = sharedPreferences.getInt("ApertureItem", 6);
        wheelIndices[2] = sharedPreferences.getInt("ISOItem", 0);
        // The default index 4 corresponds to −5 EV.
        exposureIndex = sharedPreferences.getInt("ExposureValueIndex", 4);
        // The EV is derived here because the slider does not exist yet. setupUi uses this value
        // for the initial labels.
        exposureValue = indexToExposure(exposureIndex);

        // Load camera and lens models
        exposureModel = new ExposureTable(this);
        // The ranges must be set before the label arrays are read for clamping below.
        exposureModel.setFocalRange(3.0d, 600.0d);
        exposureModel.setRange(1.0d, 181.0d);

        // Ensure wheel indices are within valid bounds
        wheelIndices[0] = Math.min(wheelIndices[0], exposureModel.focalLabels.length - 1);
        wheelIndices[1] = Math.min(wheelIndices[1], exposureModel.apertureLabels.length - 1);
        wheelIndices[2] = Math.min(wheelIndices[2], exposureModel.isoLabels.length - 1);
    }

    /**
     * Save current preferences to SharedPreferences.
     * Stores wheel positions and exposure settings for next session.
     */
    private void savePreferences() {
        SharedPreferences.Editor editor;
        SharedPreferences sharedPreferences;
        
        // Save current settings
        sharedPreferences = getSharedPreferences(NorthernLightsActivity.class.getName(), MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putInt("FocalItem", wheelIndices[0]);
        editor.putInt("ApertureItem", wheelIndices[1]);
        editor.putInt("ISOItem", wheelIndices[2]);
        editor.putInt("ExposureValueIndex", exposureIndex);
        editor.apply();
    }

    /**
     * Inflate the layout and set up helpers, wheels, slider, buttons and labels.
     */
    private void setupUi() {
        // The metrics must be loaded before ViewHelper reads setupHelper.scale.
        setupHelper.loadMetrics();
        setContentView(R.layout.northernlights_view);

        // Initialize view helper and models
        viewHelper = new ViewHelper(this, this, this, setupHelper.scale);
        // This needs exposureModel, so loadPreferences must run before setupUi.
        lensModel = new FocalLengthHelper(this,
            ((CameraData) exposureModel.camera.cameraEntry.getData()).focalEquiMode);
        shutterControl = new CountdownAlarm(this, R.id.countdown_button, R.id.countdown_text, R.id.alarm_button);

        // Initialize permissions
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            // Request codes 4 and 3 are the ones recognised in onRequestPermissionsResult.
            // Changing one here requires changing it there.
            PermissionHelper.requestPermission(this, Manifest.permission.READ_MEDIA_AUDIO,
                R.string.permission_request, (byte) 4);
        } else {
            PermissionHelper.requestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE,
                R.string.permission_request, (byte) 3);
        }

        // Setup toolbar
        viewHelper.setupToolbar(R.id.toolbar, R.string.northern_lights);

        // Setup focal length helper
        lensModel.setEquivalentNote(R.id.equivalent_note);

        // Setup wheel pickers
        setupWheels();

        // Format labels with the current exposure value
        viewHelper.setHtmlTextById(R.id.northern_lights_info, getString(R.string.northern_lights_info));
        viewHelper.setText(R.id.exposure_value_text, PhotoUtils.formatLocale(Locale.getDefault(),
                " %+.2f", exposureValue));
        viewHelper.setHtmlTextById(R.id.exposure_value_label, PhotoUtils.formatLocale(
            Locale.getDefault(), "%s <small>(\u2248%+.2f)</small>",
            getString(R.string.exposure_value), exposureValue));

        // Setup exposure bias slider
        Slider slider = findViewById(R.id.exposure_slider);
        // The formatter shows EV rather than the raw slider index.
        slider.setLabelFormatter(this::formatExposureLabel);
        slider.addOnChangeListener(new NorthernLightsSliderListener(this));
        slider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(@NonNull Slider slider) { onTrackingStarted(slider); }

            @Override
            public void onStopTrackingTouch(@NonNull Slider slider) { onTrackingStopped(slider); }

            public void onTrackingStarted(@NonNull Slider slider) { }

            // A full recalculation runs when the user releases the slider.
            public void onTrackingStopped(@NonNull Slider slider) { updateResults(); }
        });
        // The slider takes the restored index after its listeners are attached.
        slider.setValue(exposureIndex);

        // Enable buttons
        viewHelper.setClickListenerEnabled(R.id.equivalent_exposure_button, true);
        viewHelper.setListenersEnabled(R.id.countdown_button, true, true);
        viewHelper.setClickListenerEnabled(R.id.alarm_button, true);

        // Update labels with camera and lens names
        viewHelper.setText(R.id.camera_model_text, String.format("%s %s%s",
            exposureModel.camera.cameraEntry.getCompanyName(),
            exposureModel.camera.cameraEntry.getModelName(), exposureModel.cameraSuffix));
        viewHelper.setText(R.id.lens_model_text, String.format("%s %s",
            exposureModel.lens.result.getCompanyName(), exposureModel.lens.result.getModelName()));

        // Perform initial calculation
        updateResults();
    }

    /**
     * Exposure slider change listener.
     * Called when the user drags the exposure compensation slider.
     * 
     * @param activity The activity owning the slider
     * @param slider The slider being changed
     * @param value The new exposure value
     * @param fromUser Whether the change came from user interaction
     */
    public static void onExposureSliderChanged(NorthernLightsActivity activity, Slider slider, float value, boolean fromUser) {
        // This is a static entry point, so NorthernLightsSliderListener can reach the private
        // applyExposure through the activity it holds.
        activity.applyExposure(slider, value, fromUser);
    }

    /**
     * Compute the shutter speed for the current settings and update the UI.
     */
    private void updateResults() {
        // Stop if destroyed during scrolling
        if (destroyed) return;

        // Update focal length and aperture using helper
        lensModel.updateFocalLength(exposureModel.focalValues[wheelIndices[0]],
            exposureModel.getCropFactor(), R.id.focal_text, R.id.focal_equivalent_text);
        lensModel.updateFNumber(exposureModel.apertureValues[wheelIndices[1]],
            exposureModel.getCropFactor(), R.id.aperture_text, R.id.aperture_equivalent_text);

        // Calculate exposures (0.6931471805599453 = ln 2)
        final int isoValue = exposureModel.isoValues[wheelIndices[2]];
        // Equals N² · 100 / (2^EV · ISO), since exp(EV·ln2 − ln(100/ISO)) = 2^EV · ISO/100. For
        // example, f/2.8 at ISO 1600 and EV −5 gives 7.84 / (1/32 · 16) ≈ 15.7 s, and f/2 at ISO
        // 100 and EV −6 gives 4 · 64 = 256 s.
        speedValue = (lensModel.effectiveValue * lensModel.effectiveValue) /
            Math.exp(exposureValue * 0.6931471805599453d - Math.log(100.0d / (double) isoValue));
        final double intrinsicSpeed = exposureModel.speedToStops(speedValue);

        // Update shutter speed display
        viewHelper.setText(R.id.shutter_speed_text, exposureModel.formatSpeed(speedValue));

        // The filter level uses the speed snapped to the nearest entry in the speed table, not the
        // raw computed speed.
        viewHelper.setImageResource(R.id.filter_image, PhotoUtils.pickFilterLevelByRatio(
            intrinsicSpeed, lensModel.cropFocalLength,
            ((CameraData) exposureModel.camera.cameraEntry.getData()).stabStops));

        // The handheld limit is 2^stops / crop focal length. For example, 2 stops at 50 mm gives 4
        // / 50 = 0.08 s.
        viewHelper.setText(R.id.handheld_speed_text, exposureModel.formatSpeed(
            Math.pow(2.0, ((CameraData) exposureModel.camera.cameraEntry.getData()).stabStops)
                / lensModel.cropFocalLength));

        // Color-coded exposure measurement display
        final double autoExposure = PhotoUtils.computeExposureValue(
            lensModel.effectiveValue, speedValue, isoValue);
        // This compares the EV recomputed from aperture, speed and ISO with the chosen bias. A gap
        // above 0.5 shows red, above 0.25 shows amber, and anything else shows green.
        TextView textView = findViewById(R.id.measured_exposure_text);
        if (Math.abs(exposureValue - autoExposure) > 0.5d) textView.setTextColor(Color.RED);
        else if (Math.abs(exposureValue - autoExposure) > 0.25d) textView.setTextColor(Color.rgb(255, 201, 14));
        else textView.setTextColor(Color.GREEN);
        textView.setText(PhotoUtils.formatLocale(Locale.getDefault(), "%+.2f", autoExposure));

        // Set shutter control to the computed time, in milliseconds
        shutterControl.restore(savedSettingByte, 1000L * Math.round(speedValue), savedSettingLong);
    }

    /**
     * Convert exposure slider index to actual EV value.
     * 
     * Exposure Value (EV) = (sliderIndex * 0.25) - 6.0
     * Step: 0.25 EV per slider index
     * 
     * @param index Slider position
     * @return Exposure value in EV
     */
    private float indexToExposure(int index) {
        // Each slider step is 0.25 EV starting at −6. Index 0 gives −6.00, the default index 4
        // gives −5.00, and index 24 gives 0.00.
        return (index * (1.0f / 4.0f)) - 6.0f;
    }

    /**
     * Setup the three spinner wheels for focal length, aperture, and ISO.
     * Configures adapters, scroll listeners, and click listeners for each wheel.
     * All wheels open dialogs for manual input when clicked.
     */
    private void setupWheels() {
        // Setup focal length wheel using helper
        AbstractWheel spinnerWheel = viewHelper.setupSlider(R.id.focal_wheel,
            R.layout.fieldvalue_view, wheelIndices[0],
            new StringWheelAdapter(this, exposureModel.focalLabels));
        // Scroll changes are stored only when no drag is in progress. A finished drag stores its
        // index in the listener below.
        spinnerWheel.addChangingListener(this::onFocalScrolled);
        spinnerWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(AbstractWheel spinnerWheel) {
                // Set while the wheel is being dragged, so the scroll handlers skip intermediate
                // positions.
                scrolling = true;
            }

            @Override
            public void onScrollingFinished(AbstractWheel spinnerWheel) {
                // Clear the flag first, then read the wheel's final item and recompute once.
                scrolling = false;
                // Update selection variable
                wheelIndices[0] = spinnerWheel.getCurrentItem();
                // Recalculate results
                updateResults();
            }
        });
        // A click opens manual entry for wheel 0. The number must match case 0 in wheelCallback.
        spinnerWheel.addClickingListener(this::onFocalClicked);

        // Setup aperture wheel using helper
        spinnerWheel = viewHelper.setupSlider(R.id.aperture_wheel,
            R.layout.fieldvalue_view, wheelIndices[1],
            new StringWheelAdapter(this, exposureModel.apertureLabels));
        spinnerWheel.addChangingListener(this::onApertureScrolled);
        spinnerWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(AbstractWheel spinnerWheel) { scrolling = true; }

            @Override
            public void onScrollingFinished(AbstractWheel spinnerWheel) {
                // Same sequence as the focal wheel: clear the flag, store the final index, then
                // recompute.
                scrolling = false;
                // Update selection variable
                wheelIndices[1] = spinnerWheel.getCurrentItem();
                // Recalculate results
                updateResults();
            }
        });
        // A click opens manual entry for wheel 1. The number must match case 1 in wheelCallback.
        spinnerWheel.addClickingListener(this::onApertureClicked);

        // Setup ISO wheel using helper
        spinnerWheel = viewHelper.setupSlider(R.id.iso_wheel,
            R.layout.sensivity_view, wheelIndices[2],
            new StringWheelAdapter(this, exposureModel.isoLabels));
        spinnerWheel.addChangingListener(this::onIsoScrolled);
        spinnerWheel.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(AbstractWheel spinnerWheel) {
                scrolling = true;
            }

            @Override
            public void onScrollingFinished(AbstractWheel spinnerWheel) {
                // Same sequence as the focal wheel: clear the flag, store the final index, then
                // recompute.
                scrolling = false;
                // Update selection variable
                wheelIndices[2] = spinnerWheel.getCurrentItem();
                // Recalculate results
                updateResults();
            }
        });
        // A click opens manual entry for wheel 2. The number must match case 2 in wheelCallback.
        spinnerWheel.addClickingListener(this::onIsoClicked);
    }

    /** Focal length wheel changed - store the new index. */
    private void onFocalScrolled(AbstractWheel spinnerWheel, int oldWheelIndex, int newWheelIndex) {
        // Do not update the value while scrolling
        if (!scrolling) wheelIndices[0] = newWheelIndex;
    }

    /** Focal length wheel clicked - display input dialog. */
    private void onFocalClicked(AbstractWheel spinnerWheel, int wheelIndex) {
        // Show input dialog for manual value entry
        PhotoUtils.showFocalLengthDialog(this, this,
            0, exposureModel.focalLabels[wheelIndices[0]], wheelCallback);
    }

    /** Aperture wheel changed - store the new index. */
    private void onApertureScrolled(AbstractWheel spinnerWheel, int oldWheelIndex, int newWheelIndex) {
        // Do not update the value while scrolling
        if (!scrolling) wheelIndices[1] = newWheelIndex;
    }

    /** Aperture wheel clicked - display input dialog. */
    private void onApertureClicked(AbstractWheel spinnerWheel, int wheelIndex) {
        // Show input dialog for manual value entry
        PhotoUtils.showApertureDialog(this, this,
            1, exposureModel.apertureLabels[wheelIndices[1]], wheelCallback);
    }

    /** ISO wheel changed - store the new index. */
    private void onIsoScrolled(AbstractWheel spinnerWheel, int oldWheelIndex, int newWheelIndex) {
        // Do not update the value while scrolling
        if (!scrolling) wheelIndices[2] = newWheelIndex;
    }

    /** ISO wheel clicked - display input dialog. */
    private void onIsoClicked(AbstractWheel spinnerWheel, int wheelIndex) {
        // Show input dialog for manual value entry
        PhotoUtils.showIntegerDialog(this, this,
            2, exposureModel.isoLabels[wheelIndices[2]], wheelCallback);
    }

    /**
     * Callback for focal length, aperture, and ISO input dialogs.
     * Moves the matching wheel to the entered value when the dialog is confirmed.
     */
    private final PhotoUtils.InputCallback wheelCallback = new PhotoUtils.InputCallback() {
        @Override
        public void onDone() {
            // Check what was entered
            final PhotoUtils.DialogConfig config = PhotoUtils.cfg;
            // A cancelled dialog changes nothing and triggers no recalculation.
            if (config.confirmed) {
                // Get wheel and index of data
                final int[] WheelReferences = new int[] { R.id.focal_wheel, R.id.aperture_wheel, R.id.iso_wheel };
                // currentValue is the wheel number given when the dialog was opened (0 focal, 1
                // aperture, 2 ISO). Any other value would index past this array.
                final AbstractWheel wheel = findViewById(WheelReferences[config.currentValue]);
                // Find new position
                switch (config.currentValue) {
                    // Unparsable text falls back to the lens focal length rounded to whole
                    // millimetres. The table lookup then chooses the wheel position.
                    case 0:
                        // Parse the focal length, falling back to the lens focal length
                        wheel.setCurrentItem(exposureModel.focalIndex(PhotoUtils.parseIntOr(
                            config.text, (int) Math.round(
                                ((LensData) exposureModel.lens.result.getData()).getFocalMin()))));
                        break;
                    // Unparsable text falls back to the lens's maximum aperture.
                    case 1:
                        // Parse the aperture, falling back to the lens aperture
                        wheel.setCurrentItem(exposureModel.apertureIndex(PhotoUtils.parseDoubleOr(
                            config.text, ((LensData) exposureModel.lens.result.getData()).getApertureMax())));
                        break;
                    // Unparsable text falls back to the camera's minimum ISO.
                    case 2:
                        // Parse the ISO value, falling back to the camera ISO
                        wheel.setCurrentItem(exposureModel.isoIndex(PhotoUtils.parseIntOr(
                            config.text, ((CameraData) exposureModel.camera.cameraEntry.getData()).getIsoMin())));
                        break;
                }
                // Recalculate results
                updateResults();
            }
        }
    };

    /** Exposure slider label formatter - displays the value in EV units. */
    private String formatExposureLabel(float value) {
        // The float slider value is truncated to an index. For example, 4.0 is shown as −5.00.
        return PhotoUtils.formatLocale(Locale.getDefault(),
            "%+.2f", indexToExposure((int) value));
    }

    /** Exposure slider changed - update exposure value. */
    private void applyExposure(@NonNull Slider slider, float value, boolean fromUser) {
        // Apply the new value
        exposureIndex = (int) value;
        // Truncation keeps exposureIndex on whole slider steps, so it can be saved as an int.
        exposureValue = indexToExposure(exposureIndex);

        // Format labels with the new exposure value
        viewHelper.setText(R.id.exposure_value_text, PhotoUtils.formatLocale(Locale.getDefault(),
            " %+.2f", exposureValue));
        viewHelper.setHtmlTextById(R.id.exposure_value_label, PhotoUtils.formatLocale(Locale.getDefault(),
            "%s <small>(\u2248%+.2f)</small>", getString(R.string.exposure_value),
            exposureValue));

        // Recalculate results
        updateResults();
    }

    /** Create the menu bar. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.options, menu);
        return true;
    }

    /** Handle menu item selection (help, share, back). */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Which button has been pushed?
        final int itemId = item.getItemId();
        // The timer state is set to 0 before the activity is finished, so no countdown keeps
        // running for a screen that has gone.
        if (itemId == android.R.id.home) {
            // Disable the timer
            shutterControl.setState((byte) 0);

            // End the activity
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        } else if (itemId == R.id.action_help) {
            // Show help
            (new ExternalLinks(this)).openHelp("NorthernLights");
            return true;
        } else if (itemId == R.id.action_share) {
            // Build message string
            TextView textView = findViewById(R.id.shutter_speed_text);
            String message = PhotoUtils.formatLocale(Locale.getDefault(),
                "%s %s (x%.1f)\n\n", exposureModel.camera.cameraEntry.getCompanyName(),
                    exposureModel.camera.cameraEntry.getModelName(), exposureModel.getCropFactor());
            // Reports the lens focal length and the effective f-number. The EV bias is shown at
            // one decimal.
            message = message.concat(PhotoUtils.formatLocale(Locale.getDefault(),
                "%d mm, f/%.1f, ISO %d, %s (EV\u2081\u2080\u2080=%.1f)\n", lensModel.lensFocalLength,
                lensModel.effectiveValue, exposureModel.isoValues[wheelIndices[2]], textView.getText(),
                exposureValue));

            // Start the share activity
            startActivity(ViewHelper.createShareIntent(getString(R.string.share_with),
                getString(R.string.northern_lights), message));
            return true;
        }

        // If we got here, the user's action was not recognized, invoke the superclass to handle it
        return super.onOptionsItemSelected(item);
    }

    /** Called on permission request result. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only codes 3 and 4 belong to this activity. The alarm URI is loaded only when the
        // request is granted.
        if (requestCode == 3 || requestCode == 4) {
            // Handle audio permission result (API-specific code)
            if (PermissionHelper.handlePermissionResult(this, permissions, grantResults,
                    R.string.permission_request, R.string.permission_denied)) {
                // Permission granted - load alarm data
                shutterControl.loadAlarmUri();
            }
        } else {
            // Handle other permission requests
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // ACTIVITY HOOKS
    // Call the supers
    
    @Override
    public void onPause() { super.onPause(); }

    @Override
    public void onResume() { super.onResume(); }

    @Override
    public void onStart() { super.onStart(); }

    @Override
    public void onStop() {
        // Settings are saved on every stop, so they persist even if the process ends without
        // onDestroy running.
        savePreferences(); // Save current settings
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean focus) {
        super.onWindowFocusChanged(focus);
        // Immersive mode is reapplied each time focus returns, because the system bars can
        // reappear while the window is unfocused.
        if (focus && immersiveMode) ViewHelper.setupImmersive(getWindow().getDecorView());
    }

    /**
     * Activity lifecycle - Create.
     * 
     * Loads preferences and camera data, then sets up the user interface.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState);
        
        // Write in the log the beginning
        Logger.log("-> Enter NorthernLights");

        // Handle the preferences
        loadPreferences();

        // Setup the view container
        setupUi();
    }

    /**
     * Activity lifecycle - Destroy.
     * 
     * Releases resources and saves state:
     * - Saves alarm timer state to static variables
     * - Releases CountdownAlarm resources
     * - Clears FLAG_KEEP_SCREEN_ON if set
     */
    @Override
    public void onDestroy() {
        // Block further result updates
        destroyed = true;
        
        // Disable and store the state of the countdown data
        if (shutterControl != null) {
            // Store state and time remaining to restore later
            savedSettingByte = shutterControl.getState();
            // The state and remaining time are copied into the statics before release. The next
            // instance resumes from them in updateResults.
            savedSettingLong = shutterControl.getRemainingMillis();
            shutterControl.release();
        }

        // Call in the super
        super.onDestroy();
        
        // Write in the log the end
        Logger.log( "-> Exit NorthernLights");
        
        // Restore the screen settings
        if (keepScreenOn) getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Release the view
        ViewHelper.releaseView(findViewById(R.id.northern_lights_layout));
    }

    /**
     * Click listener for buttons.
     * Handles countdown, alarm and equivalent exposure button clicks.
     */
    @Override
    public void onClick(View view) {
        // Which button has been pushed?
        int id = view.getId();
        // A short click toggles the countdown view. The alarm button restarts the timer only if it
        // is active.
        if (id == R.id.countdown_button) shutterControl.toggleView();
        else if (id == R.id.alarm_button) shutterControl.restartIfActive();
        else if (id == R.id.equivalent_exposure_button) {
            // Open the Equivalent Exposure calculator
            // Pass current aperture, ISO and speed to the new activity
            Bundle bundle = new Bundle();
            bundle.putDouble("SrcApertureValue", exposureModel.apertureValues[wheelIndices[1]]);
            bundle.putInt("SrcIsoValue", exposureModel.isoValues[wheelIndices[2]]);
            // The unrounded computed speed is passed on, not the displayed value and not the alarm
            // milliseconds.
            bundle.putDouble("SrcSpeedValue", speedValue);
            
            // Create intent to start EquivalentExposureActivity
            Intent intent = new Intent(this, EquivalentExposureActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Long click listener for buttons.
     * Used on the countdown button.
     * 
     * @param view The view that was long-clicked
     * @return true to consume the event, false to pass it on
     */
    @Override
    public boolean onLongClick(View view) {
        // A long press on the countdown button resumes a paused timer and consumes the event.
        // Other views fall through with false.
        if (view.getId() == R.id.countdown_button) {
            // Resume paused countdown
            shutterControl.resumeTimer();
            return true;
        }
        return false;
    }
}

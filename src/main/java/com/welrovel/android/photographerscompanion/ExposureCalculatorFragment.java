package com.welrovel.android.photographerscompanion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import java.util.Calendar;
import java.util.Locale;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelScrollListener;

import app.camera2.CameraData;
import app.camera2.LensData;

import app.ui.CountdownAlarm;
import ui.DrawableIds;
import ui.LayoutIds;
import ui.StringIds;
import app.ui.ViewHelper;
import ui.ViewIds;

import wheel.StringWheelAdapter;

// Computes exposure settings from the altitude and direction of the sun.
public class ExposureCalculatorFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {
// Fields
    private Activity activity;          // The parent activity

    private ViewPager2 viewPager;       // The view pager holding this fragment
    private ViewHelper layoutHelper;    // A view helper class to read and write GUI views
    private ExposureTable settings;     // The exposure parameters
    private ExposureTable isoSettings;  // The exposure parameters for the max ISO wheel
    private FocalLengthHelper display;  // Helper class to compute and display the focal length
    private CountdownAlarm buttons;     // The timer buttons
    private int sharpenIndex;           // The sharpen factor

    private SkyCalculator2 result; // The calculator that computes the camera settings

    private boolean paused = true;      // View paused flag
    private boolean needsRebuild = true;// Flag to signal need for rebuild
    private AbstractWheel boundWheel;   // The focal wheel that holds the listeners
    private final int[] selectedItems = new int[5]; // The selected spinner wheel indices
    private boolean suppressCallbacks = false;      // Suppress change callbacks while a wheel is scrolling

    private final String[] altitudeSteps = {
            "00°", "05°", "10°", "15°", "20°", "25°", "30°", "35°", "40°", "45°",
            "50°", "55°", "60°", "65°", "70°", "75°", "80°", "85°", "90°"
    } ;

    private final int[] sharpenIcons = {DrawableIds.sharpen_low, DrawableIds.sharpen_medium, DrawableIds.sharpen_high};

    // Functions
    // Recompute the exposure values and update the display
    private void updateDisplay() {
        // Exit if paused
        if (paused || activity == null)
            return;

        // Update the display focal length
        display.updateFocalLength(settings.focalValues[selectedItems[0]], settings.getCropFactor(), ViewIds.focal_value, ViewIds.focal_equivalent);

        // Update the display aperture
        display.updateFNumber(settings.apertureValues[selectedItems[1]], settings.getCropFactor(), ViewIds.aperture_value, ViewIds.aperture_equivalent);

        // Set the parameters
        result.focalLength = display.lensFocalLength;
        result.aperture = display.effectiveValue;
        // The altitude wheel index selects 0..90 in 5° steps, matching the 19 labels in
        // altitudeSteps. For example, index 7 is shown as "35°" and passes 35.
        result.latitude = new int[]{0, 5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 60, 65, 70, 75, 80, 85, 90}[selectedItems[2]];
        // The direction wheel index selects an hour angle in 22.5° steps, starting at 180,
        // wrapping through 0 and ending at 180 again, so indices 0 and 16 give the same value.
        // Index 4 gives 270.0. The compass_directions string must split into at most these 17
        // entries.
        result.hourAngle = new float[]{180.0f, 202.5f, 225.0f, 247.5f, 270.0f, 292.5f, 315.0f, 337.5f, 0.0f, 22.5f, 45.0f,
                67.5f, 90.0f, 112.5f, 135.0f, 157.5f, 180.0f}[selectedItems[3]];
        result.scaleFactor = sharpenIndex;
        result.isoValue = isoSettings.isoValues[selectedItems[4]];
        // Location must be set before this runs, either by the two-argument constructor or by
        // loadPreferences.
        result.update(isoSettings, location.latitude);

        // Get the aperture color based on values
        int color = result.roundedAperture > 1500 ? Color.GREEN : result.roundedAperture < 800 ? Color.RED : Color.rgb(255, 201, 14);

        // Set the text for the exposure parameters
        layoutHelper.setTextAndColor(ViewIds.rounded_aperture_text, PhotoUtils.formatLocale(Locale.getDefault(), "%d", result.roundedAperture), color);
        layoutHelper.setText(ViewIds.sun_altitude_text, PhotoUtils.formatLocale(Locale.getDefault(), "%d°", Math.round(result.altitude)));

        // Set the grid values
        layoutHelper.setHtmlTextById(ViewIds.grid_00, PhotoUtils.formatLocale(Locale.getDefault(), "%.2f s<br><small>(%.1f°)</small>", result.gridValues[0][0], result.gridValues[3][0]));
        // Each cell pairs row r of gridValues (seconds) with row r+3 (degrees), as in grid_00
        // above. So gridValues needs six rows of at least three entries.
        layoutHelper.setHtmlTextById(ViewIds.grid_01, PhotoUtils.formatLocale(Locale.getDefault(), "%.2f s<br><small>(%.1f°)</small>", result.gridValues[0][1], result.gridValues[3][1]));
        layoutHelper.setHtmlTextById(ViewIds.grid_02, PhotoUtils.formatLocale(Locale.getDefault(), "%.2f s<br><small>(%.1f°)</small>", result.gridValues[0][2], result.gridValues[3][2]));
        layoutHelper.setHtmlTextById(ViewIds.grid_10, PhotoUtils.formatLocale(Locale.getDefault(), "%.2f s<br><small>(%.1f°)</small>", result.gridValues[1][0], result.gridValues[4][0]));
        layoutHelper.setHtmlTextById(ViewIds.grid_11, PhotoUtils.formatLocale(Locale.getDefault(), "%.2f s<br><small>(%.1f°)</small>", result.gridValues[1][1], result.gridValues[4][1]));
        layoutHelper.setHtmlTextById(ViewIds.grid_12, PhotoUtils.formatLocale(Locale.getDefault(), "%.2f s<br><small>(%.1f°)</small>", result.gridValues[1][2], result.gridValues[4][2]));
        layoutHelper.setHtmlTextById(ViewIds.grid_20, PhotoUtils.formatLocale(Locale.getDefault(), "%.2f s<br><small>(%.1f°)</small>", result.gridValues[2][0], result.gridValues[5][0]));
        layoutHelper.setHtmlTextById(ViewIds.grid_21, PhotoUtils.formatLocale(Locale.getDefault(), "%.2f s<br><small>(%.1f°)</small>", result.gridValues[2][1], result.gridValues[5][1]));
        layoutHelper.setHtmlTextById(ViewIds.grid_22, PhotoUtils.formatLocale(Locale.getDefault(), "%.2f s<br><small>(%.1f°)</small>", result.gridValues[2][2], result.gridValues[5][2]));

        // Get actual exposure value
        double evValue = settings.speedToStops(result.exposureValue);

        // Set the displayed exposure values
        layoutHelper.setText(ViewIds.shutter_speed_text, settings.formatSpeed(result.exposureValue));
        // The stability icon is chosen from the EV of the computed exposure, the crop focal length
        // and the camera's stabilisation stops.
        layoutHelper.setImageResource(ViewIds.stability_image, PhotoUtils.pickFilterLevelByRatio(evValue, display.cropFocalLength, ((CameraData) settings.camera.cameraEntry.getData()).stabStops));
        // The handheld limit is 2^stabStops divided by the crop focal length. For example, 3 stops
        // at 80 mm gives 8/80 = 0.1 s.
        layoutHelper.setText(ViewIds.handheld_speed_text, settings.formatSpeed(Math.pow(2.0, ((CameraData) settings.camera.cameraEntry.getData()).stabStops) / display.cropFocalLength));
        layoutHelper.setText(ViewIds.iso_text, PhotoUtils.formatLocale(Locale.getDefault(), "%d", result.shutterIndex));
        layoutHelper.setHtmlTextById(ViewIds.ev_text, PhotoUtils.formatLocale(Locale.getDefault(), "%s <small>(≈%+.2f)</small>", getString(StringIds.ev_label), result.evCompensation));
        // The EV₁₀₀ field and the hint visibility test below both use depthLimit.
        layoutHelper.setText(ViewIds.ev100_text, PhotoUtils.formatLocale(Locale.getDefault(), "%+.2f", result.depthLimit));
        layoutHelper.setText(ViewIds.pixels_text, PhotoUtils.formatLocale(Locale.getDefault(), "%d pixels", result.pixelCount));

        // Show the hint only above -5 EV
        if (result.depthLimit > -5.0)
            layoutHelper.setVisibilityById(ViewIds.hint_text, View.VISIBLE);
        else
            layoutHelper.setVisibilityById(ViewIds.hint_text, View.GONE);

        // Update the timer
        buttons.update(Math.round(result.exposureValue) * 1000L);
    }

    // Set the selected focal item
    private void onFocalChanged(AbstractWheel wheel, int oldIndex, int newIndex) {
        // While the flag is set, intermediate positions are ignored. The final index is read from
        // the wheel in the scrolling listener's onScrollingFinished().
        if (!suppressCallbacks)
            selectedItems[0] = newIndex;
    }

    // Prompt the user to set the focal length
    private void onFocalClick(AbstractWheel wheel, int index) {
        // Id 0 here must stay the focal entry of sliderIds in wheelCallback.
        PhotoUtils.showFocalLengthDialog(activity, context, 0, settings.focalLabels[selectedItems[0]], wheelCallback);
    }

    // Set the selected aperture item
    private void onApertureChanged(AbstractWheel wheel, int oldIndex, int newIndex) {
        if (!suppressCallbacks)
            selectedItems[1] = newIndex;
    }

    // Prompt the user to set the aperture
    private void onApertureClick(AbstractWheel wheel, int index) {
        // Id 1 here must stay the aperture entry of sliderIds in wheelCallback.
        PhotoUtils.showApertureDialog(activity, context, 1, settings.apertureLabels[selectedItems[1]], wheelCallback);
    }

    // Set the altitude item
    private void onAltitudeChanged(AbstractWheel wheel, int oldIndex, int newIndex) {
        if (!suppressCallbacks)
            selectedItems[2] = newIndex;
    }

    // Set the direction
    private void onDirectionChanged(AbstractWheel wheel, int oldIndex, int newIndex) {
        if (!suppressCallbacks)
            selectedItems[3] = newIndex;
    }

    // Set the Selected ISO item
    private void onMaxIsoChanged(AbstractWheel wheel, int oldIndex, int newIndex) {
        if (!suppressCallbacks)
            selectedItems[4] = newIndex;
    }

    // Load the shared preferences
    private void loadPreferences() {
        SharedPreferences pref = activity.getSharedPreferences(ExposureCalculatorFragment.class.getName(), Context.MODE_PRIVATE);

        // Stored indices may exceed the table sizes built below, so focal, aperture and max ISO
        // are clamped after the tables exist. Altitude and direction use fixed-length tables and
        // are not clamped.
        selectedItems[0] = pref.getInt("FocalItem", 0);
        selectedItems[1] = pref.getInt("ApertureItem", 0);
        // The default altitude index 7 maps to 35°.
        selectedItems[2] = pref.getInt("AltitudeItem", 7);
        // The default direction index 4 maps to hour angle 270.0.
        selectedItems[3] = pref.getInt("DirectionItem", 4);
        selectedItems[4] = pref.getInt("MaxIsoItem", 5);

        // The default of 1 selects sharpen_medium. The stored value is not clamped, so it must
        // stay within 0..2 for sharpenIcons.
        sharpenIndex = pref.getInt("SharpenIndex", 1);

        // Get the location information
        if (location == null) {
            // A location not supplied by the constructor is read from the StarsActivity
            // preferences. Any missing keys fall back to the defaults given here.
            SharedPreferences pref2 = activity.getSharedPreferences(StarsActivity.class.getName(), Context.MODE_PRIVATE);
            location = new CoordinateDisplay(activity, 0.0001);
            // The stored LocalLocation flag becomes mode 0 when true and 1 when false.
            location.setCoordinates(pref2.getFloat("Latitude", 48.856613f), pref2.getFloat("Longitude", 2.352222f), pref2.getFloat("Altitude", 46f), pref2.getString("TimeZoneID", ""), pref2.getBoolean("LocalLocation", true) ? 0 : 1);
        }

        settings = new ExposureTable(activity);
        // The focal range is 3..600 and the aperture range 1..181 for the main table.
        settings.setFocalRange(3.0, 600.0);
        settings.setRange(1.0, 181.0);

        // Initialize the parameters
        selectedItems[0] = Math.min(selectedItems[0], settings.focalLabels.length - 1);
        // The clamp keeps the saved index inside the aperture table, whose size may have changed
        // since it was saved.
        selectedItems[1] = Math.min(selectedItems[1], settings.apertureLabels.length - 1);

        // Create the settings for the ISO sliders
        isoSettings = new ExposureTable(activity, (byte) 2);
        // The ISO wheel covers the camera's range intersected with 400..12800. For example, a
        // camera with 100..25600 gives 400..12800.
        isoSettings.setIsoRange(Math.max(400, ((CameraData) isoSettings.camera.cameraEntry.getData()).getIsoMin()), Math.min(12800, ((CameraData) isoSettings.camera.cameraEntry.getData()).getIsoMax()));
        isoSettings.setRange(1.0, 4.0);

        // Initialize the parameters
        selectedItems[4] = Math.min(selectedItems[4], isoSettings.isoLabels.length - 1);
    }

    // Save the shared preferences
    private void savePreferences() {
        SharedPreferences pref = activity.getSharedPreferences(ExposureCalculatorFragment.class.getName(), Context.MODE_PRIVATE);

        // Save the preferences
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("FocalItem", selectedItems[0]);
        editor.putInt("ApertureItem", selectedItems[1]);
        editor.putInt("AltitudeItem", selectedItems[2]);
        editor.putInt("DirectionItem", selectedItems[3]);
        editor.putInt("MaxIsoItem", selectedItems[4]);
        editor.putInt("SharpenIndex", sharpenIndex);
        // apply() writes in the background, so the values are not guaranteed on disk when this
        // returns.
        editor.apply();
    }

    private Context context;
    private final float scale;
    private CoordinateDisplay location;
    private double lastLatitude, lastLongitude;

    /**
     * Creates the fragment with the default view scale.
     */
    public ExposureCalculatorFragment() {
        // Location stays null here until loadPreferences creates it, and lastLatitude and
        // lastLongitude start at 0.
        scale = 0.625f;
    }

    /**
     * Creates the fragment for the given scale and location.
     *
     * @param scale    the view scale
     * @param location the observer location
     */
    public ExposureCalculatorFragment(float scale, CoordinateDisplay location) {
        this.scale = scale;
        this.location = location;
        // These coordinates are the baseline that onLocationChanged compares against.
        this.lastLatitude = location.latitude;
        this.lastLongitude = location.longitude;
    }

    /**
     * Define and create the spin-buttons
     */
    private void buildWheels() {
        // The activity is not yet ready
        if (activity == null || settings == null)
            return;

        // Initialize the View Helper class
        layoutHelper = new ViewHelper(activity, this, this, scale);

        // Define the focal length helper
        display = new FocalLengthHelper(activity, ((CameraData) settings.camera.cameraEntry.getData()).focalEquiMode);

        // Create the sun calculator
        result = new SkyCalculator2();

        // Create the timer
        if (buttons == null)
            buttons = new CountdownAlarm(activity, ViewIds.timer_button, ViewIds.timer_text, ViewIds.timer_restart_button);
        else
            buttons.rebind(activity, ViewIds.timer_button, ViewIds.timer_text, ViewIds.timer_restart_button);

        // Setup focal length wheel
        display.setEquivalentNote(ViewIds.equivalent_note);
        AbstractWheel focalWheel = layoutHelper.setupSlider(ViewIds.focal_wheel, LayoutIds.wheel_item_focal, selectedItems[0], new StringWheelAdapter(context, settings.focalLabels));
        // Only a missing focal wheel schedules a rebuild on the next onResume. The other wheels are
        // skipped silently when missing.
        boolean bind = focalWheel != boundWheel;
        boundWheel = focalWheel;
        if (focalWheel != null && bind) {
            focalWheel.addChangingListener((wheel, oldIndex, newIndex) -> onFocalChanged(wheel, oldIndex, newIndex));
            focalWheel.addScrollingListener(new OnWheelScrollListener() {
                @Override
                public void onScrollingFinished(AbstractWheel wheel) {
                    // The flag is cleared before the current item is read, so later changing
                    // callbacks update selectedItems again.
                    suppressCallbacks = false;
                    selectedItems[0] = wheel.getCurrentItem();
                    updateDisplay();
                }

                @Override
                public void onScrollingStarted(AbstractWheel wheel) {
                    // From here until onScrollingFinished() runs, the changing listener leaves selectedItems[0]
                    // alone.
                    suppressCallbacks = true;
                }
            });
            focalWheel.addClickingListener((wheel, index) -> onFocalClick(wheel, index));
        }
        else if (focalWheel == null)
            needsRebuild = true;

        // Setup aperture wheel
        AbstractWheel apertureWheel = layoutHelper.setupSlider(ViewIds.aperture_wheel, LayoutIds.wheel_item_aperture, selectedItems[1], new StringWheelAdapter(context, settings.apertureLabels));
        if (apertureWheel != null && bind) {
            apertureWheel.addChangingListener((wheel, oldIndex, newIndex) -> onApertureChanged(wheel, oldIndex, newIndex));
            apertureWheel.addScrollingListener(new OnWheelScrollListener() {
                @Override
                public void onScrollingFinished(AbstractWheel wheel) {
                    suppressCallbacks = false;
                    selectedItems[1] = wheel.getCurrentItem();
                    updateDisplay();
                }

                @Override
                public void onScrollingStarted(AbstractWheel wheel) {
                    suppressCallbacks = true;
                }
            });
            apertureWheel.addClickingListener((wheel, index) -> onApertureClick(wheel, index));
        }

        // Setup altitude wheel
        AbstractWheel altitudeWheel = layoutHelper.setupSlider(ViewIds.altitude_wheel, LayoutIds.wheel_item_focal, selectedItems[2], new StringWheelAdapter(context, altitudeSteps));
        if (altitudeWheel != null && bind) {
            altitudeWheel.addChangingListener((wheel, oldIndex, newIndex) -> onAltitudeChanged(wheel, oldIndex, newIndex));
            altitudeWheel.addScrollingListener(new OnWheelScrollListener() {
                @Override
                public void onScrollingFinished(AbstractWheel wheel) {
                    suppressCallbacks = false;
                    selectedItems[2] = wheel.getCurrentItem();
                    updateDisplay();
                }

                @Override
                public void onScrollingStarted(AbstractWheel wheel) {
                    suppressCallbacks = true;
                }
            });
        }

        // Setup direction wheel
        AbstractWheel directionWheel = layoutHelper.setupSlider(ViewIds.direction_wheel, LayoutIds.wheel_item_aperture, selectedItems[3], new StringWheelAdapter(context, getString(StringIds.compass_directions).split("\\|")));
        if (directionWheel != null && bind) {
            directionWheel.addChangingListener((wheel, oldIndex, newIndex) -> onDirectionChanged(wheel, oldIndex, newIndex));
            directionWheel.addScrollingListener(new OnWheelScrollListener() {
                @Override
                public void onScrollingFinished(AbstractWheel wheel) {
                    suppressCallbacks = false;
                    selectedItems[3] = wheel.getCurrentItem();
                    updateDisplay();
                }

                @Override
                public void onScrollingStarted(AbstractWheel wheel) {
                    suppressCallbacks = true;
                }
            });
        }

        // Setup max ISO wheel
        AbstractWheel isoWheel = layoutHelper.setupSlider(ViewIds.max_iso_wheel, LayoutIds.wheel_item_iso, selectedItems[4], new StringWheelAdapter(context, isoSettings.isoLabels));
        if (isoWheel != null && bind) {
            isoWheel.addChangingListener((wheel, oldIndex, newIndex) -> onMaxIsoChanged(wheel, oldIndex, newIndex));
            isoWheel.addScrollingListener(new OnWheelScrollListener() {
                @Override
                public void onScrollingFinished(AbstractWheel wheel) {
                    suppressCallbacks = false;
                    selectedItems[4] = wheel.getCurrentItem();
                    updateDisplay();
                }

                @Override
                public void onScrollingStarted(AbstractWheel wheel) {
                    suppressCallbacks = true;
                }
            });
        }

        // Set the Sharpen pictogram
        layoutHelper.setImageResWithListeners(ViewIds.sharpen_image, sharpenIcons[sharpenIndex], true, false);

        // Enable the buttons
        layoutHelper.setListenersEnabled(ViewIds.timer_button, true, true);
        layoutHelper.setClickListenerEnabled(ViewIds.timer_restart_button, true);
        layoutHelper.setClickListenerEnabled(ViewIds.equivalent_exposure_button, true);
    }

    // Mark the view as paused
    @Override
    public void onPause() {
        // Set paused and call the superclass
        paused = true;
        super.onPause();
    }

    /**
     * Resumes updating, rebuilding the wheels if needed.
     */
    @Override
    public void onResume() {
        // The display is unpaused first, because updateDisplay returns early while paused is true.
        paused = false;
        if (needsRebuild) {
            // Wheels are rebuilt before updating, since updateDisplay uses the result, display and
            // helper objects that buildWheels creates.
            buildWheels();
            needsRebuild = false;
        }

        updateDisplay();
        super.onResume();
    }

    // Load the settings and build the display
    @Override
    public void onStart() {
        // Preferences must be loaded before buildWheels, which returns early while settings is
        // null.
        super.onStart();
        paused = false;

        loadPreferences();

        // Get the view page
        viewPager = activity.findViewById(ViewIds.viewPager);
        // The wheels are built just below, so a pending rebuild is cleared here.
        needsRebuild = false;

        // Build the dialogs and update the display
        buildWheels();
        updateDisplay();
    }

    // Save the settings
    @Override
    public void onStop() {
        // Save the shared preferences
        savePreferences();
        super.onStop();
    }

    // Called when this fragment's view hierarchy has been created.
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Get the parent Activity object
        super.onViewCreated(view, savedInstanceState);
        // Activity is null until this point, and buildWheels and updateDisplay do nothing until it
        // is set.
        activity = getActivity();
    }

    // Return the text to share
    public String getShareText() {
        // Get array of compass directions
        String[] directionLabels = getString(StringIds.compass_directions).split("\\|");

        // Add the date and time
        Calendar dtm = Calendar.getInstance(location.timeZone);
        // String.format uses the default locale, like the formatLocale calls below.
        String s = String.format("\n\n[ %s - %s ]\n\n", PhotoUtils.formatDateShort(dtm), PhotoUtils.formatTime(activity, dtm));

        // Add the values
        s += PhotoUtils.formatLocale(Locale.getDefault(), "%d mm, f/%.1f, ISO %d", display.lensFocalLength, display.effectiveValue, result.shutterIndex);

        // Add the exposure, shutter, ev
        TextView txtShutter = activity.findViewById(ViewIds.shutter_speed_text);
        // The shutter text is read back from the view, so the shared text matches what is
        // displayed.
        s += PhotoUtils.formatLocale(Locale.getDefault(), ", ⌛ %s (EV₁₀₀=%.1f)", txtShutter.getText(), result.depthLimit);

        // Add the sun location
        s += PhotoUtils.formatLocale(Locale.getDefault(), ", ↑%s %s (%s=%d°)\n", altitudeSteps[selectedItems[2]], directionLabels[selectedItems[3]], activity.getString(StringIds.altitude_label), Math.round(result.altitude));

        // Add the aperture and pixel count
        s += PhotoUtils.formatLocale(Locale.getDefault(), "%s %d\n", activity.getString(StringIds.rounded_aperture_label), result.roundedAperture);
        s += PhotoUtils.formatLocale(Locale.getDefault(), "%s %d pixels\n", activity.getString(StringIds.pixels_label), result.pixelCount);

        return s;
    }

    // Occurs when GPS coordinates have changed
    public void onLocationChanged() {
        // Check if the latitude and longitude has changed
        if (!PhotoUtils.isApproxEqual(lastLatitude, location.latitude, 0.0001) || !PhotoUtils.isApproxEqual(lastLongitude, location.longitude, 0.0001)) {
            // Update position and recalculate
            lastLatitude = location.latitude;
            // The baseline only moves when either coordinate changes by more than 0.0001. Smaller
            // drifts accumulate against the old baseline.
            lastLongitude = location.longitude;
            updateDisplay();
        }
    }

    /**
     * Handles button clicks for the timer and settings.
     *
     * @param view The clicked view.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Check which button was pressed
        if (id == ViewIds.timer_button)
            buttons.toggleView();
        else
        if (id == ViewIds.timer_restart_button)
            buttons.restartIfActive();
        else
        if (id == ViewIds.equivalent_exposure_button) {
            // Create the values passed to the EquivalentExposureActivity
            Bundle extras = new Bundle();
            // The target receives the aperture selected on the wheel, the computed shutterIndex as
            // its ISO and the computed exposure in seconds.
            extras.putDouble("SrcApertureValue", settings.apertureValues[selectedItems[1]]);
            extras.putInt("SrcIsoValue", result.shutterIndex);
            extras.putDouble("SrcSpeedValue", result.exposureValue);

            // Start new activity
            Intent intent = new Intent(activity, EquivalentExposureActivity.class);
            intent.putExtras(extras);
            startActivity(intent);
        } else
        if (id == ViewIds.sharpen_image) {
            // The sharpen index cycles 0, 1, 2, 0, staying within sharpenIcons.
            sharpenIndex = (sharpenIndex + 1) % 3;

            // Set the Sharpen pictogram
            layoutHelper.setImageResource(ViewIds.sharpen_image, sharpenIcons[sharpenIndex]);
            updateDisplay();
        }
    }

    // Handles long-presses on the timer button.
    @Override
    public boolean onLongClick(View view) {
        // Resume the timer and consume the event
        if (view.getId() == ViewIds.timer_button) {
            buttons.resumeTimer();
            // Returning true consumes the long press, so no click follows for the timer button.
            return true;
        }
        // Long presses on other views are not handled here.
        return false;
    }

    // Occurs when the configuration changes.
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Set the new configuration
        super.onConfigurationChanged(newConfig);
        // The root view is replaced by a freshly inflated layout. Every wheel and listener
        // therefore has to be set up again afterwards.
        ViewGroup containerView = (ViewGroup) getView();

        // Exit if the view is null
        if (containerView == null)
            return;

        // Empty the container view
        containerView.removeAllViewsInLayout();

        // Populate the container view with the current fragment's UI elements.
        containerView.addView(onCreateView(activity.getLayoutInflater(), containerView, null));

        // Rebuild wheels or set flag for later
        if (viewPager.getCurrentItem() == 0) {
            // The rebuild happens at once only while page 0 of the pager is current. Otherwise it
            // is deferred to onResume through needsRebuild.
            buildWheels();
            updateDisplay();
        } else
            needsRebuild = true;
    }

    /**
     * Stores the context when the fragment is attached.
     *
     * @param context The context of the fragment
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This context is what the wheel adapters and the input dialogs use.
        this.context = context;
    }

    /**
     * Handles the creation of the fragment's user interface.
     *
     * @param inflater           The view inflater.
     * @param container          The parent view.
     * @param savedInstanceState The saved instance state.
     * @return The view for the fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout
        return inflater.inflate(LayoutIds.exposure_calculator_fragment, container, false);
    }

    // Release the timer
    @Override
    public void onDestroy() {
        // Dispose of references
        if (buttons != null)
            buttons.release();
        // The timer is released only if buildWheels ever created it.
        super.onDestroy();
    }

    // The listener for the input dialog
    private final PhotoUtils.InputCallback wheelCallback = new PhotoUtils.InputCallback() {
        @Override
        public void onDone() {
            // The dialog type indexes sliderIds, so it must be 0 (focal) or 1 (aperture), matching
            // the ids passed at showFocalLengthDialog and showApertureDialog.
            int dialogId = PhotoUtils.cfg.currentValue;
            if (PhotoUtils.cfg.confirmed) {
                // Get the track bar to change
                int[] sliderIds = {ViewIds.focal_wheel, ViewIds.aperture_wheel};
                // Any other type would fall outside this two-element array.
                int sliderId = sliderIds[dialogId];
                AbstractWheel sliderView = activity.findViewById(sliderId);

                // Exit if the view was not found
                if (sliderView == null)
                    return;

                // Set the new value
                switch (dialogId) {
                    case 0: {
                        // Text that does not parse falls back to the lens focal length, rounded to
                        // whole millimetres. The value is then mapped to the nearest wheel index.
                        int resultValue = PhotoUtils.parseIntOr(PhotoUtils.cfg.text, (int) Math.round(((LensData) settings.lens.result.getData()).getFocalMin()));
                        sliderView.setCurrentItem(settings.focalIndex(resultValue));
                        break;
                    }
                    case 1: {
                        // Text that does not parse falls back to the lens aperture.
                        double resultValue = PhotoUtils.parseDoubleOr(PhotoUtils.cfg.text, ((LensData) settings.lens.result.getData()).getApertureMax());
                        sliderView.setCurrentItem(settings.apertureIndex(resultValue));
                        break;
                    }
                }

                // The display is recomputed only when the dialog was confirmed and its wheel was
                // found.
                updateDisplay();
            }
        }
    };
}

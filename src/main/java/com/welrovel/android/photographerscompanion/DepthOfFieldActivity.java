package com.welrovel.android.photographerscompanion;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.slider.Slider;
import com.google.android.material.tabs.TabLayout;

import java.util.Locale;

import app.camera2.CameraData;
import app.camera2.LensData;
import app.ui.CachedFragmentPagerAdapter;
import app.ui.DepthOfFieldSliderListener;
import app.ui.ExternalLinks;
import app.ui.LocaleManager;
import app.ui.ScreenMetrics;
import app.ui.ViewHelper;
import wheel.StringWheelAdapter;

/**
 * DepthOfField Activity
 */
public class DepthOfFieldActivity extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener {

    /**
     * DepthOfField PagerAdapter: a pagerAdapter to display views and fragments of the DepthOfField screen
     */
    private class DepthOfFieldPagerAdapter extends CachedFragmentPagerAdapter {
        /**
         * Tab titles come from one resource string split on '|'. It must hold at least getCount()
         * entries, because pages 0 and 1 index it directly.
         */
        private final String[] titles;
        /**
         * Position of the shown page (the last one a page change passed to destroyFragment),
         * starting at 0. It picks the title and the summary used for sharing.
         */
        private int currentPage;

        /**
         * Fixed at two pages. createFragment, destroyFragment and getCurrentSummary handle only
         * positions 0 and 1.
         */
        @Override
        public int getCount() { return 2; }

        private DepthOfFieldPagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);

            /* Retrieve the tab titles */
            titles = getString(R.string.DepthOfFieldChartTitles).split("\\|");

            /* Reset the current page */
            currentPage = 0;
        }

        /**
         * Overridden CachedFragments getPageTitle callback to the page title for specified page
         *
         * @param position       page position
         *
         * @return title string
         */
        @Override
        public CharSequence getPageTitle(int position) { return titles[position]; }

        /**
         * Create the fragment of the specified page
         *
         * @param position       page position
         */
        @Override
        public Fragment createFragment(int position) {
            // Page 0 receives the converted distance value (focusDistanceValue), while page 1
            // receives the slider index (focusDistanceIndex). The two fragment types take the
            // distance in different forms.
            switch (position) {
                case 0: {

                    /* Create the fragment */
                    DepthOfFieldFragment2 fragment = new DepthOfFieldFragment2();

                    /* Initialize fragment's scale */
                    fragment.setScale(stateHolder.scale);

                    /* Initialize fragment's data and depth of field results */
                    fragment.updateSettings(
                            dofCalculator.lensFocalLength,
                            dofCalculator.effectiveValue,
                            focusDistanceValue,
                            selectionIndices[2],
                            lensData
                    );

                    /* Return the fragment */
                    return fragment;
                }

                // Any position other than 0 or 1 falls through to the null return below.
                case 1: {

                    /* Create the fragment */
                    DepthOfFieldFragment fragment = new DepthOfFieldFragment();

                    /* Initialize fragment's scale */
                    fragment.setSensorSize(stateHolder.scale);

                    /* Initialize fragment's data and depth of field results */
                    fragment.setOptics(
                            dofCalculator.lensFocalLength,
                            dofCalculator.effectiveValue,
                            focusDistanceIndex,
                            selectionIndices[2],
                            lensData
                    );

                    /* Return the fragment */
                    return fragment;
                }
            }

            /* Return null (this is not expected to happen) */
            return null;
        }

        /**
         * A page that the manager restored after a rotation gets the screen's settings, as a new
         * one does in createFragment. The shown page stays as it was.
         */
        @Override
        public Object instantiateItem(android.view.ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            int shownPage = currentPage;
            destroyFragment(position);
            currentPage = shownPage;
            return fragment;
        }

        @Override
        public void destroyFragment(int position) {

            /* Refresh the fragment of the selected page */
            if(position < getCount()) {
                // A page that has not been created yet has no cached fragment. Nothing is
                // refreshed then, but currentPage still moves to the new position.
                Fragment fragment = getCachedFragment(position);
                if(getCachedFragment(position) != null) {
                    // A cached fragment of an unexpected type at this position is left as it is
                    // rather than stopping the page change.
                    try {
                        switch (position) {
                            case 0:

                                /* Refresh first fragment */
                                ((DepthOfFieldFragment2) fragment).updateSettings(
                                        dofCalculator.lensFocalLength,
                                        dofCalculator.effectiveValue,
                                        focusDistanceValue,
                                        selectionIndices[2],
                                        lensData
                                );
                                break;

                            case 1:

                                /* Refresh second fragment */
                                ((DepthOfFieldFragment) fragment).setOptics(
                                        dofCalculator.lensFocalLength,
                                        dofCalculator.effectiveValue,
                                        focusDistanceIndex,
                                        selectionIndices[2],
                                        lensData
                                );
                                break;
                        }
                    } catch (ClassCastException ignored) {}
                }
            }

            /* Set the new page as the current one */
            currentPage = position;
        }

        /**
         * Get the current fragment title
         *
         * @return string containing the title
         */
        public String getCurrentTitle() {
            return titles[currentPage];
        }

        /**
         * Get the current fragment summary text
         *
         * @return string containing the summary
         */
        public String getCurrentSummary() {

            /* Access the current fragment summary */
            String summaryText = "";
            // Returns an empty string when the current page has no cached fragment or holds
            // another type. The shared text then ends after the settings line.
            if (currentPage < getCount()) {
                Fragment fragment = getCachedFragment(currentPage);
                if(getCachedFragment(currentPage) != null) {
                    try {
                        switch (currentPage) {
                            case 0:

                                /* Access fragment summary */
                                summaryText = ((DepthOfFieldFragment2) fragment).getResultsText();
                                break;

                            case 1:

                                /* Access fragment summary */
                                summaryText = ((DepthOfFieldFragment) fragment).getSummaryText();
                                break;
                        }
                    } catch (ClassCastException ignored) { }
                }
            }
            return summaryText;
        }
    }

    /**
     * Screen metrics of the activity
     */
    private final ScreenMetrics stateHolder;

    /**
     * Activity helpers
     */
    private UnitConverter unitConverter;
    private ExposureTable lensData;
    private FocalLengthHelper dofCalculator;
    private ViewHelper uiHelper;
    private DepthOfFieldPagerAdapter pagerAdapter;

    /**
     * Preferences: option to enter immersive mode
     */
    private boolean immersiveMode;

    /**
     * Screen settings: option to disable Turn Off Screen
     */
    private boolean disableTurnOffScreen;

    /**
     * Activity logic variables
     */
    private boolean destroyed;

    /**
     * Working variables
     */
    private String unitLabel;
    /**
     * Item indices: [0] focal length wheel, [1] aperture wheel, [2] focus distance unit wheel,
     * saved under FocalItem, ApertureItem and FocusDistanceUnitItem.
     */
    private final int[] selectionIndices;
    private int focusDistanceIndex;
    /**
     * Derived from focusDistanceIndex through PhotoUtils.indexToIso. Every place that changes the
     * index recomputes it.
     */
    private int focusDistanceValue;
    /**
     * Shared by all three wheels. Each wheel's onScrollingStarted sets it and its onScrollingFinished clears it.
     * While it is set, the changing listeners ignore intermediate items, and the final item is
     * read in onScrollingFinished.
     */
    private boolean suppressUpdates;

    /**
     * *****************************************************************************************************************************
     * Common Activity methods
     * *****************************************************************************************************************************
     */

    /**
     * Class constructor
     */
    public DepthOfFieldActivity() {

        /* Call superclass constructor */
        super();

        /* Initialize the screen metrics */
        stateHolder = new ScreenMetrics(this);

        /* Clear preferences: Immersive Mode */
        immersiveMode = false;

        /* Clear screen settings: Turn Off Screen option */
        disableTurnOffScreen = false;

        /* Clear activity logic variables */
        destroyed = false;

        /* Initialize working variables */
        selectionIndices = new int[3];
        suppressUpdates = false;

        // Null tells setupViews to create the adapter. If setupViews runs again, the existing
        // adapter is reused.
        pagerAdapter = null;
    }

    /**
     * Load preferences from Shared Preferences file
     */
    private void loadPreferences() {

        /* Access shared preferences (context dependent) */
        SharedPreferences sharedPreferences = getSharedPreferences(MainActivity.class.getName(), 0);

        /* Retrieve preferences: Immersive Mode */
        immersiveMode = sharedPreferences.getBoolean("ImmersiveMode", false);

        /* Retrieve preferences: Keep Screen On switch */
        disableTurnOffScreen = sharedPreferences.getBoolean("DisableTurnOffScreen", false);
        // The flag is added only when the preference is true. onDestroy clears it under the same
        // condition.
        if (disableTurnOffScreen) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        /* Access shared preferences (activity dependent) */
        sharedPreferences = getSharedPreferences(DepthOfFieldActivity.class.getName(), 0);

        /* Retrieve current camera configuration data */
        lensData = new ExposureTable(this);

        /* Retrieve current setting of camera controls */
        selectionIndices[0] = sharedPreferences.getInt("FocalItem", 0);
        selectionIndices[1] = sharedPreferences.getInt("ApertureItem", 0);
        // The stored index is capped at 73 and defaults to 1 when absent; a stored 90 becomes 73.
        focusDistanceIndex = Math.min(sharedPreferences.getInt("FocusDistanceIndex", 1), 73);
        // The default unit item is 1. The value kept is whatever selectUnit returns, not the raw
        // preference. This call needs unitConverter, which onCreate creates first.
        selectionIndices[2] = unitConverter.setDistanceUnit(sharedPreferences.getInt("FocusDistanceUnitItem", 1));
        // Computed after the cap, so the value always matches the capped index.
        focusDistanceValue = PhotoUtils.indexToIso(focusDistanceIndex);
        unitLabel = unitConverter.getDistanceUnit();

        /* Adjust values in case they are out of range */
        lensData.setFocalRange(3.0, 600.0);
        // The lists are limited first, so the clamps below use the shortened lengths.
        lensData.setRange(1.0, 181.0);
        // A stored index past the end is pulled back to the last item; index 12 with 8 focal
        // lengths becomes 7.
        selectionIndices[0] = Math.min(selectionIndices[0], lensData.focalLabels.length - 1);
        selectionIndices[1] = Math.min(selectionIndices[1], lensData.apertureLabels.length - 1);
    }

    /**
     * Save preferences to Shared Preferences file
     */
    private void savePreferences() {

        /* Access shared preferences (activity dependent) */
        SharedPreferences sharedPreferences = getSharedPreferences(DepthOfFieldActivity.class.getName(), 0);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        sharedPreferencesEditor.putInt("FocalItem", selectionIndices[0]);
        sharedPreferencesEditor.putInt("ApertureItem", selectionIndices[1]);
        // These keys must match the ones read in loadPreferences. apply() writes in the
        // background.
        sharedPreferencesEditor.putInt("FocusDistanceIndex", focusDistanceIndex);
        sharedPreferencesEditor.putInt("FocusDistanceUnitItem", selectionIndices[2]);
        sharedPreferencesEditor.apply();
    }

    /**
     * Setup the content view
     */
    private void setupViews() {

        /* Retrieve current metrics */
        stateHolder.loadMetrics();

        /* Set the content view */
        setContentView(R.layout.activity_depth_of_field);

        /* Initialize the view helper */
        uiHelper = new ViewHelper(this, this, stateHolder.scale);

        /* Setup the depth of field calculator for the current camera */
        dofCalculator = new FocalLengthHelper(this, ((CameraData) lensData.camera.cameraEntry.getData()).focalEquiMode);

        /* Setup action bar */
        uiHelper.setupToolbar(R.id.actionBar, R.string.ActionBarTitle_DepthOfField);

        /* Access the chart view pager */
        ViewPager pager = findViewById(R.id.flipper);

        /* Create a suitable FragmentPagerAdapter if we are creating the layout for the first time, or connect the existing one to the new layout */
        if(pagerAdapter == null) pagerAdapter = new DepthOfFieldPagerAdapter(getSupportFragmentManager());
        // The adapter must be set before setupWithViewPager below, which builds the tabs from the
        // adapter's page titles.
        pager.setAdapter(pagerAdapter);

        /* Set listener to keep track of page changes (refresh the fragment of the selected page) */
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Forwards the new position so the adapter refreshes that page's cached fragment and
            // records it as the current page.
            @Override
            public void onPageSelected(int position) { pagerAdapter.destroyFragment(position); }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        /* Link the TabLayout of the Activity to the pager */
        TabLayout tabLayout = (findViewById(R.id.tabs));
        tabLayout.setupWithViewPager(pager);

        /* Setup wheels */
        setupWheels();

        /* Initialize display */
        uiHelper.setText(R.id.focusDistanceIsoTextView, PhotoUtils.formatLocale(Locale.getDefault(), "%d", focusDistanceValue));

        /* Initialize focus distance unit view */
        antistatic.spinnerwheel.AbstractWheel distanceUnitWheelView = this.uiHelper.setupSlider(R.id.DistanceUnitWheel, R.layout.wheel_holo_light_focus_units, selectionIndices[2], new StringWheelAdapter(this, unitConverter.unitNames));
        // Ignored while suppressUpdates is set. The item is then taken in onScrollingFinished instead.
        distanceUnitWheelView.addChangingListener((wheel, oldValue, newValue) -> {

            /* Process wheel value */
            if (!suppressUpdates) {

                /* Retrieve the selected value */
                selectionIndices[2] = unitConverter.setDistanceUnit(newValue);

                /* Retrieve the currently selected unit label */
                unitLabel = unitConverter.getDistanceUnit();
            }
        });
        distanceUnitWheelView.addScrollingListener(new antistatic.spinnerwheel.OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(antistatic.spinnerwheel.AbstractWheel wheel) {
                suppressUpdates = true;
            }

            @Override
            public void onScrollingFinished(antistatic.spinnerwheel.AbstractWheel wheel) {
                // Cleared first so later single changes on this wheel are accepted again.
                suppressUpdates = false;

                /* Process wheel value */
                selectionIndices[2] = unitConverter.setDistanceUnit(wheel.getCurrentItem());

                /* Retrieve the selected distance unit label */
                unitLabel = unitConverter.getDistanceUnit();

                /* Access slider views */
                Slider distanceSliderNear = findViewById(R.id.foregroundSlider);
                // The near and far sliders hold indices. Their labels convert the index through
                // indexToIso and append the newly selected unit label.
                Slider distanceSliderFar = findViewById(R.id.backgroundSlider);

                /* Initialize the near and far value labels */
                uiHelper.setText(R.id.foregroundText, PhotoUtils.formatLocale(Locale.getDefault(), " %d %s", PhotoUtils.indexToIso((int) distanceSliderNear.getValue()), unitLabel));
                uiHelper.setText(R.id.backgroundText, PhotoUtils.formatLocale(Locale.getDefault(), " %d %s", PhotoUtils.indexToIso((int) distanceSliderFar.getValue()), unitLabel));

                /* Update DoF readings */
                updateDisplay();
            }
        });

        /* Initialize display */
        uiHelper.setText(R.id.focusDistanceIsoTextView, PhotoUtils.formatLocale(Locale.getDefault(), " %d", focusDistanceValue));

        /* Initialize the distance slider and its value label */
        Slider distanceSlider = findViewById(R.id.DistanceSlider);
        // unitLabel is read each time a label is formatted, so a unit change appears on the next
        // label.
        distanceSlider.setLabelFormatter(value -> PhotoUtils.formatLocale(Locale.getDefault(), "%d %s", PhotoUtils.indexToIso((int) value), unitLabel));
        distanceSlider.addOnChangeListener(new DepthOfFieldSliderListener(this));
        // Results are recomputed only in onTouchStop. onSliderValueChanged updates the distance
        // and labels only, so the DoF calculation does not run on every step of a drag.
        distanceSlider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) { this.onTouchStart(slider); }

            public void onTouchStart(Slider slider) { }

            @Override
            public void onStopTrackingTouch(Slider slider) { this.onTouchStop(slider); }

            public void onTouchStop(Slider slider) {

                /* Update DoF readings */
                updateDisplay();
            }

        });
        // Set after the listeners are attached. The stored index stays within the cap applied in
        // loadPreferences.
        distanceSlider.setValue(focusDistanceIndex);

        /* Initialize the current setting of the camera controls */
        uiHelper.setText(R.id.CameraModelTextView, String.format("%s %s%s", lensData.camera.cameraEntry.getCompanyName(), lensData.camera.cameraEntry.getModelName(), lensData.cameraSuffix));
        uiHelper.setText(R.id.LensDescriptionTextView, String.format("%s %s", lensData.lens.result.getCompanyName(), lensData.lens.result.getModelName()));

        /* Initialize results area */
        updateDofLimits();
    }

    /**
     * Indexes the lens value arrays with selectionIndices[0] and [1]. It relies on loadPreferences
     * having clamped both to the current item counts.
     */
    private void updateDofLimits() {

        /* Calculate the camera lens settings and depth of field results */
        dofCalculator.updateFocalLength(lensData.focalValues[selectionIndices[0]], lensData.getCropFactor(), R.id.FocalLengthEffectiveTextView, R.id.EquivalentTextView);
        dofCalculator.updateFNumber(lensData.apertureValues[selectionIndices[1]], lensData.getCropFactor(), R.id.ApertureEffecitveTextView, R.id.ExposureValueTextView);
    }

    /**
     * Static entry point that lets DepthOfFieldSliderListener reach the private handler of this
     * activity.
     */
    public static void notifyDistanceSliderChanged(DepthOfFieldActivity activity, Slider slider, float value, boolean fromUser) {
        activity.onSliderValueChanged(slider, value, fromUser);
    }

    /**
     * Keeps the near slider at or below the focus index and the far slider at or above it. With
     * focus 10 and near at 12, near is moved to 10. Either slider may be absent from the layout,
     * which the null checks allow.
     */
    private void onSliderValueChanged(Slider slider, float value, boolean fromUser) {

        /* Retrieve the set value as focus distance index and value */
        focusDistanceIndex = (int) value;
        focusDistanceValue = PhotoUtils.indexToIso(focusDistanceIndex);

        /* Take care of keeping consecutive values or near and far sliders */
        Slider distanceSliderNear = findViewById(R.id.foregroundSlider);
        if(distanceSliderNear != null && focusDistanceIndex < distanceSliderNear.getValue()) {
            int newValueIso = PhotoUtils.indexToIso(focusDistanceIndex);
            uiHelper.setText(R.id.foregroundText, PhotoUtils.formatLocale(Locale.getDefault(), " %d %s", newValueIso, unitLabel));
            distanceSliderNear.setValue(focusDistanceIndex);
        }
        Slider distanceSliderFar = findViewById(R.id.backgroundSlider);
        if(distanceSliderFar != null && focusDistanceIndex > distanceSliderFar.getValue()) {
            int newValueIso = PhotoUtils.indexToIso(focusDistanceIndex);
            uiHelper.setText(R.id.backgroundText, PhotoUtils.formatLocale(Locale.getDefault(), " %d %s", newValueIso, unitLabel));
            distanceSliderFar.setValue(focusDistanceIndex);
        }

        /* Update value display */
        uiHelper.setText(R.id.focusDistanceIsoTextView, PhotoUtils.formatLocale(Locale.getDefault(), " %d", focusDistanceValue));
    }

    /**
     * Updates the depth of field results and the chart fragments
     */
    private void updateDisplay() {

        /* Exit if activity is destroyed */
        if(destroyed) return;

        /* Update the displayed depth of field information */
        updateDofLimits();

        /* Refresh the chart fragments, keeping the shown page as the current one */
       int shownPage = pagerAdapter.currentPage;
       pagerAdapter.destroyAll();
       pagerAdapter.currentPage = shownPage;
    }

    /**
     * Setup the focal length and aperture wheel views
     */
    private void setupWheels() {

        /* Set the formatting for the equivalent note in the results area */
        dofCalculator.setEquivalentNote(R.id.EquivalentNoteTextView);

        /* Initialize focal length wheel view */
        antistatic.spinnerwheel.AbstractWheel focalLengthWheelView = this.uiHelper.setupSlider(R.id.FocalLengthWheel, R.layout.wheel_holo_light_focal_length, selectionIndices[0], new StringWheelAdapter(this, lensData.focalLabels));
        // Same suppression rule as the unit wheel: intermediate items are skipped, and the final
        // item is read in onScrollingFinished.
        focalLengthWheelView.addChangingListener((wheel, oldValue, newValue) -> {

            /* Process wheel value */
            if (!suppressUpdates) selectionIndices[0] = newValue;
        });
        focalLengthWheelView.addScrollingListener(new antistatic.spinnerwheel.OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(antistatic.spinnerwheel.AbstractWheel wheel) {
                suppressUpdates = true;
            }

            @Override
            public void onScrollingFinished(antistatic.spinnerwheel.AbstractWheel wheel) {
                suppressUpdates = false;

                /* Process wheel value */
                selectionIndices[0] = wheel.getCurrentItem();

                // DoF results and chart fragments are refreshed only once the wheel settles.
                updateDisplay();
            }
        });
        // Dialog id 0 must match index 0 of the wheel id array and case 0 in wheelSettleListener
        // (focal length).
        focalLengthWheelView.addClickingListener((wheel, itemIndex) -> PhotoUtils.showFocalLengthDialog(this, this, 0, lensData.focalLabels[selectionIndices[0]], wheelSettleListener));

        /* Initialize aperture wheel view */
        antistatic.spinnerwheel.AbstractWheel apertureWheelView = this.uiHelper.setupSlider(R.id.ApertureWheel, R.layout.wheel_holo_light_aperture, selectionIndices[1], new StringWheelAdapter(this, lensData.apertureLabels));
        apertureWheelView.addChangingListener((wheel, oldValue, newValue) -> {

            /* Process wheel value */
            if (!suppressUpdates) selectionIndices[1] = newValue;
        });
        apertureWheelView.addScrollingListener(new antistatic.spinnerwheel.OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(antistatic.spinnerwheel.AbstractWheel wheel) {
                suppressUpdates = true;
            }

            @Override
            public void onScrollingFinished(antistatic.spinnerwheel.AbstractWheel wheel) {
                suppressUpdates = false;

                /* Process wheel value */
                selectionIndices[1] = wheel.getCurrentItem();

                updateDisplay();
            }
        });
        // Dialog id 1 selects the aperture wheel and case 1 in wheelSettleListener.
        apertureWheelView.addClickingListener((wheel, itemIndex) -> PhotoUtils.showApertureDialog(this, this, 1, lensData.apertureLabels[selectionIndices[1]], wheelSettleListener));
    }

    /**
     * Callback of the custom value input dialog: applies the entered value to the corresponding wheel
     */
    private final PhotoUtils.InputCallback wheelSettleListener = new PhotoUtils.InputCallback() {
        // Acts only on a confirmed dialog. currentValue picks both the wheel from
        // {FocalLengthWheel, ApertureWheel} and the branch, so the ids passed to the dialogs must
        // stay 0 and 1.
        @Override
        public void onDone() {

            /* If the dialog was confirmed */
            if (PhotoUtils.cfg.confirmed) {

                /* Retrieve the wheel corresponding to the custom value */
                antistatic.spinnerwheel.AbstractWheel customWheel = findViewById(new int[]{R.id.FocalLengthWheel, R.id.ApertureWheel}[PhotoUtils.cfg.currentValue]);

                /* Process the request accordingly */
                switch (PhotoUtils.cfg.currentValue) {
                    case 1: {

                        /* Get the entered f number and convert it to index */
                        double fStopValue = PhotoUtils.parseDoubleOr(PhotoUtils.cfg.text, ((LensData) lensData.lens.result.getData()).getApertureMax());
                        // Unparsable text falls back to the current lens aperture. apertureToIndex
                        // maps the f-number to a wheel item.
                        customWheel.setCurrentItem(lensData.apertureIndex(fStopValue));
                        break;
                    }

                    case 0: {

                        /* Get entered value and convert it to index */
                        int focalLengthValue = PhotoUtils.parseIntOr(PhotoUtils.cfg.text, (int) Math.round(((LensData) lensData.lens.result.getData()).getFocalMin()));
                        // Unparsable text falls back to the lens focal length rounded to an int;
                        // 49.6 becomes 50.
                        customWheel.setCurrentItem(lensData.focalIndex(focalLengthValue));
                        break;
                    }
                }

                /* Update display */
                updateDisplay();
            }
        }
    };

    @Override
    public void onClick(View view) { }

    /* Perform language localization of the base context */
    @Override
    protected void attachBaseContext(Context newBase) {

        /* Perform language localization */
        newBase = LocaleManager.wrapContext(newBase);

        /* Call superclass method */
        super.attachBaseContext(newBase);
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfgiuration) {

        /* Verify the Android SDK level */
        if(Build.VERSION.SDK_INT <= 25) {

            /* Perform language localization */
            Resources resources = getResources();
            resources.updateConfiguration(overrideConfgiuration, resources.getDisplayMetrics());
        }

        /* Call superclass method with the requested configuration */
        super.applyOverrideConfiguration(overrideConfgiuration);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        /* Call superclass method */
        super.onConfigurationChanged(newConfig);

        /* Restart the activity to apply the new configuration */
        Intent intent = getIntent();
        // The activity is recreated instead of adapting in place. onStop saves the settings, and
        // the new instance's onCreate reads them back.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        /* Call superclass method */
        super.onCreate(savedInstanceState);
        com.welrovel.android.photographerscompanion.Logger.log("-> Enter DepthOfField");

        /* Manage the physical units to use by default for the display of the Focus Distance */
        unitConverter = new UnitConverter(this);
        // Must run before loadPreferences, which calls selectUnit and getUnitLabel on
        // unitConverter. loadPreferences must in turn precede setupViews, which reads lensData and
        // the indices.
        unitConverter.selectDistanceGroup(0);

        /* Load preferences from Shared Preferences file */
        loadPreferences();

        /* Setup interactive views */
        setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        /* Generate the options menu */
        getMenuInflater().inflate(R.menu.menu_dof, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        /* Handle item selection */
        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }

        if (itemId == R.id.help) {

            /* Show the help page */
            new ExternalLinks(this).openHelp("DepthOfField");
            return true;
        }

        // Builds, for example, "Maker Model (x1.5)", a blank line, then "50 mm, f/2.8, <distance>
        // <unit>". It ends with the current page's summary, which may be empty.
        if (itemId == R.id.share) {

            /* Format the text to deliver to the sharing activity */
            String text = PhotoUtils.formatLocale(Locale.getDefault(), "%s %s (x%.1f)\n\n", lensData.camera.cameraEntry.getCompanyName(), lensData.camera.cameraEntry.getModelName(), lensData.getCropFactor())
                    .concat(PhotoUtils.formatLocale(Locale.getDefault(), "%d mm, f/%.1f, %d %s\n", dofCalculator.lensFocalLength, dofCalculator.effectiveValue, focusDistanceValue, unitLabel))
                    .concat(pagerAdapter.getCurrentSummary());

            /* Initiate the sharing request */
            Intent viewIntent = ViewHelper.createShareIntent(getString(R.string.ShareRequest), pagerAdapter.getCurrentTitle(), text);
            startActivity(viewIntent);

            return true;
        }

        /* Call the default delegated method */
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {

        /* Call superclass method */
        super.onStart();
    }

    @Override
    public void onResume() {

        /* Call superclass method */
        super.onResume();
    }

    @Override
    public void onPause() {

        /* Call superclass method */
        super.onPause();
    }

    /**
     * Saved on every stop, so the values survive leaving the screen and the restart done in
     * onConfigurationChanged.
     */
    @Override
    public void onStop() {

        /* Save preferences to Shared Preferences file */
        savePreferences();

        /* Call superclass method */
        super.onStop();
    }

    /**
     * Marked before super so any later updateDisplay call returns early.
     */
    @Override
    public void onDestroy() {

        /* Mark the activity as destroyed */
        destroyed = true;

        /* Call superclass method */
        super.onDestroy();
        com.welrovel.android.photographerscompanion.Logger.log("-> Exit DepthOfField");

        /* Restore previous settings: Turn Off Screen option */
        if (disableTurnOffScreen) getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        /* Release the views of the root layout */
        ViewHelper.releaseView(findViewById(R.id.RootLayout));
    }

    /**
     * Window focus change handler
     *
     * @param hasFocus whether this window gained or lost focus
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        /* Call superclass method */
        super.onWindowFocusChanged(hasFocus);

        /* If the Activity is gaining focus and "Immersive mode" is enabled */
        if (hasFocus && immersiveMode) ViewHelper.setupImmersive(getWindow().getDecorView());
    }
}

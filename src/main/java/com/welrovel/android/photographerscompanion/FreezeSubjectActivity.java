/*
 * Computes the exposure time needed to freeze a moving subject from the lens focal length, subject
 * speed, focus distance, an orientation factor and a sharpness level, and shows it next to a
 * handheld shutter limit. Settings are restored from SharedPreferences in onCreate before
 * initViews builds the wheels, the slider and the thirteen preset subject buttons. They are saved
 * again in onStop. Each finished input updates selectedItems or speed and then calls
 * updateExposure, which recomputes every output text. While any wheel scrolls, suppressListeners
 * makes the per-step changing listeners ignore values, and the scroll-finished callback applies
 * the final item.
 */
package com.welrovel.android.photographerscompanion;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.material.slider.Slider;

import java.util.Locale;

import app.ui.AttrIds;
import ui.DrawableIds;
import app.camera2.CameraData;
import app.camera2.LensData;
import app.ui.ExternalLinks;
import app.ui.FreezeSubjectSliderListener;
import ui.LayoutIds;
import app.ui.LocaleManager;
import ui.MenuIds;
import app.ui.ScreenMetrics;
import ui.StringIds;
import app.ui.ViewHelper;
import ui.ViewIds;
import wheel.StringWheelAdapter;

/**
 * The activity is also the click listener for the subject, orientation and sharpness image buttons
 * wired up in initViews.
 */
public class FreezeSubjectActivity extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener {
    /**
     * subjectOrientation indexes orientationIconIds and is also used as a power of two in
     * updateExposure, so 0, 1 and 2 scale the blur constant by 1, 2 and 4.
     */
    private int subjectOrientation,
            sharpenIndex;
    /**
     * Built at field initialisation, but its metrics are only loaded at the start of initViews,
     * before the scale is handed to ViewHelper.
     */
    private final ScreenMetrics initializer = new ScreenMetrics(this);
    private boolean immersiveMode = false, disableScreenTimeout = false, destroyed = false;
    private final int[] selectedItems = new int[4]; // Focal, speed, speed unit, distance unit
    /**
     * Wheel values in whatever speed unit is selected, parallel to speedLabels, so a wheel index
     * reads the same entry in both arrays. The largest entry has three digits, which matches the
     * input pattern in showSpeedInput.
     */
    private final int[] speedValues = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 12, 15, 17, 20, 22, 25, 27, 30, 32, 35, 37, 40, 45,
            50, 55, 60, 65, 70, 75, 80, 85, 90, 95, 100, 110, 120, 130, 140, 150, 160, 170, 180, 190, 200, 250, 300, 500, 900};
    private final String[] speedLabels;
    /**
     * Each row belongs to the subject button at the same index in focalButtonIds, and each column
     * is a speedValues index. For example, row 6 gives index 18 (32) in km/h and index 8 (9) in
     * m/s.
     */
    private final int[][] speedTable = { // Speed index per unit: km/h, m/s, mi/h, ft/s
            {1, 0, 0, 0}, {4, 0, 2, 3}, {8, 2, 5, 7}, {9, 2, 5, 8}, {13, 5, 10, 12},
            {16, 7, 12, 15}, {18, 8, 13, 17}, {21, 11, 15, 20}, {23, 11, 18, 22},
            {24, 11, 19, 23}, {27, 13, 22, 26}, {31, 15, 24, 30}, {36, 20, 29, 35}};
    /**
     * Subject speed in m/s; updateExposure multiplies it by 3.6, 1.0, 2.236936 or 3.28084 to show
     * it in the selected unit.
     */
    private double speed;
    /**
     * -1 means no earlier wheel index, so the first applySpeedSelection call from initWheels skips
     * clearing a highlight.
     */
    private int previousSpeed = -1;
    /**
     * Exact speed in m/s for each subject button, kept apart from the rounded wheel values. For
     * example, 2.5 × 3.6 shows 9.0 km/h.
     */
    private final double[] speedSeconds = {0.416666666666667, 1.33333333333333, 2.5, 2.77777777777778, 5.55555555555556, 7.5,
            9.0, 11.1111111111111, 13.8888888888889, 15.0, 19.4444444444444, 25.0, 36.1111111111111};
    private final int[] focalButtonIds;
    private final int[] orientationIconIds;
    private final int[] sharpenIconIds;
    private FocalLengthHelper focalInfo;
    private ViewHelper ui;
    private ExposureTable optics;
    /**
     * selectedFocal is the index of the highlighted subject button, -1 when none is highlighted.
     * focusDistance is the slider index passed through PhotoUtils.indexToIso and is read in the
     * current distance unit.
     */
    private int selectedFocal = -1, focusDistanceIndex, focusDistance;
    private UnitConverter units;
    private String focusUnit, speedUnit;
    /**
     * Set by every wheel's onScrollingStarted and cleared in onScrollingFinished, so intermediate
     * wheel positions never overwrite selectedItems.
     */
    private boolean suppressListeners = false;

    // Handles the subject, orientation and sharpness buttons
    @Override
    public void onClick(View v) {
        // The speed wheel is passed along so selectFocal can move it to the wheel entry that
        // matches the chosen preset.
        antistatic.spinnerwheel.AbstractWheel wheelB = findViewById(ViewIds.wheelSpeed);
        int viewId = v.getId();
        if (viewId == ViewIds.imageSubject1_5Kmh) {
            selectFocal(wheelB, 0);
        } else if (viewId == ViewIds.imageSubject4_8Kmh) {
            selectFocal(wheelB, 1);
        } else if (viewId == ViewIds.imageSubject9Kmh) {
            selectFocal(wheelB, 2);
        } else if (viewId == ViewIds.imageSubject10Kmh) {
            selectFocal(wheelB, 3);
        } else if (viewId == ViewIds.imageSubject20Kmh) {
            selectFocal(wheelB, 4);
        } else if (viewId == ViewIds.imageSubject27Kmh) {
            selectFocal(wheelB, 5);
        } else if (viewId == ViewIds.imageSubject32_4Kmh) {
            selectFocal(wheelB, 6);
        } else if (viewId == ViewIds.imageSubject40Kmh) {
            selectFocal(wheelB, 7);
        } else if (viewId == ViewIds.imageSubject50Kmh) {
            selectFocal(wheelB, 8);
        } else if (viewId == ViewIds.imageSubject54Kmh) {
            selectFocal(wheelB, 9);
        } else if (viewId == ViewIds.imageSubject70Kmh) {
            selectFocal(wheelB, 10);
        } else if (viewId == ViewIds.imageSubject90Kmh) {
            selectFocal(wheelB, 11);
        } else if (viewId == ViewIds.imageSubject130Kmh) {
            selectFocal(wheelB, 12);
        } else if (viewId == ViewIds.imageSubjectOrientation) {
            // Cycles 0 → 1 → 2 → 0 over the three orientation icons, then recomputes because the
            // factor feeds straight into the exposure formula.
            subjectOrientation = (++subjectOrientation) % orientationIconIds.length;
            ui.setImageResource(ViewIds.imageSubjectOrientation, orientationIconIds[subjectOrientation]);
            updateExposure();
        } else if (viewId == ViewIds.imageSharpness) {
            // Cycles low → normal → high sharpness, which picks the k branch in updateExposure.
            sharpenIndex = (++sharpenIndex) % sharpenIconIds.length;
            ui.setImageResource(ViewIds.imageSharpness, sharpenIconIds[sharpenIndex]);
            updateExposure();
        }
    }

    /**
     * The resource id tables are filled here instead of at declaration. focalButtonIds must stay
     * the same length and order as the rows of speedTable and speedSeconds.
     */
    public FreezeSubjectActivity() {
        focalButtonIds = new int[]{ViewIds.imageSubject1_5Kmh, ViewIds.imageSubject4_8Kmh, ViewIds.imageSubject9Kmh,
                ViewIds.imageSubject10Kmh, ViewIds.imageSubject20Kmh, ViewIds.imageSubject27Kmh,
                ViewIds.imageSubject32_4Kmh, ViewIds.imageSubject40Kmh, ViewIds.imageSubject50Kmh,
                ViewIds.imageSubject54Kmh, ViewIds.imageSubject70Kmh, ViewIds.imageSubject90Kmh,
                ViewIds.imageSubject130Kmh};
        orientationIconIds = new int[]{DrawableIds.orientationFactor1, DrawableIds.orientationFactor2, DrawableIds.orientationFactor4};
        sharpenIconIds = new int[]{DrawableIds.sharpnessLow, DrawableIds.sharpnessNormal, DrawableIds.sharpnessHigh};
        speedLabels = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "12", "15", "17", "20", "22", "25",
                "27", "30", "32", "35", "37", "40", "45", "50", "55", "60", "65", "70", "75", "80", "85", "90",
                "95", "100", "110", "120", "130", "140", "150", "160", "170", "180", "190", "200", "250", "300",
                "500", "900"};
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("-> Enter FreezeSubject");
        // units must exist before loadPreferences, which routes the stored unit indices through
        // it. loadPreferences must in turn run before initViews, because it creates optics.
        units = new UnitConverter(this);
        units.selectDistanceGroup(5);
        units.selectSpeedGroup(0);
        loadPreferences();
        initViews();
    }

    /**
     * Opens the focal-length dialog with id 0 and the current label. The result comes back through
     * wheelListener, which uses that id to pick the focal wheel.
     */
    private void showFocalPicker(antistatic.spinnerwheel.AbstractWheel w, int value) {
        PhotoUtils.showFocalLengthDialog(
                this,
                this,
                0,
                optics.focalLabels[selectedItems[0]],
                wheelListener);
    }

    /**
     * Records the previous index before overwriting it, so applySpeedSelection can clear the old
     * highlight later.
     */
    private void onSpeedChanged(antistatic.spinnerwheel.AbstractWheel w, int oldv, int newv) {
        if (!suppressListeners) {
            this.previousSpeed = selectedItems[1];
            selectedItems[1] = newv;
        }
    }

    /**
     * The pattern allows up to three digits, and an empty string falls back to 1 in wheelListener.
     * The dialog is prefilled with the value the wheel currently shows.
     */
    private void showSpeedInput(antistatic.spinnerwheel.AbstractWheel w, int value) {
        PhotoUtils.showNumericDialog(
                this,
                this,
                1,
                speedUnit,
                "^[0-9]{0,3}$",
                PhotoUtils.formatLocale(Locale.getDefault(), "%d", speedValues[selectedItems[1]]),
                wheelListener);
    }

    private void onSpeedUnitChanged(antistatic.spinnerwheel.AbstractWheel w, int oldv, int newv) {
        if (!suppressListeners) {
            // setSpeedUnit returns the index that is stored, and speedUnit is refreshed from units
            // so labels and the share text follow the wheel.
            selectedItems[2] = units.setSpeedUnit(newv);
            speedUnit = units.getSpeedUnit();
        }
    }

    private void onFocusUnitChanged(antistatic.spinnerwheel.AbstractWheel w, int oldv, int newv) {
        if (!suppressListeners) {
            selectedItems[3] = units.setDistanceUnit(newv);
            focusUnit = units.getDistanceUnit();
        }
    }

    /**
     * Uses the same indexToIso mapping as onFocusDistanceChanged, so the floating slider label and
     * the distance text always agree.
     */
    private String formatSliderLabel(float value) {
        return PhotoUtils.formatLocale(Locale.getDefault(), "%d %s", PhotoUtils.indexToIso((int) (value)), focusUnit);
    }

    /**
     * Static bridge that lets an outside slider listener reach the private handler below with the
     * activity passed in explicitly.
     */
    public static void onFocusSliderChanged(FreezeSubjectActivity activity, Slider slider, float value, boolean fromUser) {
        activity.onFocusDistanceChanged(slider, value, fromUser);
    }

    /**
     * Only the distance text is updated here on every slider step. The exposure is recomputed
     * once, when the touch stops.
     */
    private void onFocusDistanceChanged(Slider slider, float value, boolean fromUser) {
        focusDistanceIndex = (int) value;
        focusDistance = PhotoUtils.indexToIso(focusDistanceIndex);
        ui.setText(ViewIds.textFocusDistance, PhotoUtils.formatLocale(Locale.getDefault(), " %d", focusDistance));
    }

    private void loadPreferences() {
        SharedPreferences settings;
        // Screen options are read from the main activity's preference file, while this screen's
        // own selections come from its own file further down.
        settings = this.getSharedPreferences(MainActivity.class.getName(), Context.MODE_PRIVATE);
        this.immersiveMode = settings.getBoolean("ImmersiveMode", false);
        this.disableScreenTimeout = settings.getBoolean("DisableTurnOffScreen", false);
        if (disableScreenTimeout) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Every key read here is written back under the same name in savePreferences; the defaults
        // apply on first launch.
        settings = this.getSharedPreferences(FreezeSubjectActivity.class.getName(), Context.MODE_PRIVATE);
        selectedItems[0] = settings.getInt("FocalItem", 0);
        selectedItems[1] = settings.getInt("SpeedItem", 0);
        selectedItems[2] = units.setSpeedUnit(settings.getInt("SpeedUnitItem", 0));
        this.speedUnit = units.getSpeedUnit();
        focusDistanceIndex = settings.getInt("FocusDistanceIndex", 1);
        // The stored slider index is capped at 61, so setValue in initViews gets an index no
        // larger than that.
        if (focusDistanceIndex > 61) {
            focusDistanceIndex = 61;
        }
        focusDistance = PhotoUtils.indexToIso(focusDistanceIndex);
        selectedItems[3] = units.setDistanceUnit(settings.getInt("FocusDistanceUnitItem", 0));
        this.focusUnit = units.getDistanceUnit();
        subjectOrientation = settings.getInt("SubjectOrientation", 0);
        sharpenIndex = settings.getInt("SharpenIndex", 1);

        // optics is created here rather than in initViews because the focal wheel labels and the
        // clamp below both depend on it.
        this.optics = new ExposureTable(this);
        optics.setFocalRange(3.0, 600.0);

        // Clamps a stored focal index that could exceed the label list, for example when the focal
        // range yields fewer labels than before.
        selectedItems[0] = Math.min(selectedItems[0], optics.focalLabels.length - 1);
    }

    private void savePreferences() {
        SharedPreferences.Editor editor = this.getSharedPreferences(FreezeSubjectActivity.class.getName(), Context.MODE_PRIVATE).edit();
        editor.putInt("FocalItem", selectedItems[0]);
        editor.putInt("SpeedItem", selectedItems[1]);
        editor.putInt("SpeedUnitItem", selectedItems[2]);
        editor.putInt("FocusDistanceIndex", focusDistanceIndex);
        editor.putInt("FocusDistanceUnitItem", selectedItems[3]);
        editor.putInt("SubjectOrientation", subjectOrientation);
        editor.putInt("SharpenIndex", sharpenIndex);
        // apply() writes asynchronously, so onStop does not block on disk.
        editor.apply();
    }

    private void initViews() {
        // Metrics must be loaded and the layout set before ViewHelper is built, since it takes the
        // scale and looks up views from this layout.
        this.initializer.loadMetrics();
        setContentView(LayoutIds.activityFreezeSubject);
        this.ui = new ViewHelper(this, this, this.initializer.scale);

        // The equivalent-focal mode comes from the camera entry held by optics, so optics must
        // already exist.
        focalInfo = new FocalLengthHelper(this, ((CameraData) optics.camera.cameraEntry.getData()).focalEquiMode);

        ui.setupToolbar(ViewIds.toolbar, StringIds.freezeSubjectTitle);
        for (int id : focalButtonIds) {
            ui.setClickListenerEnabled(id, true);
        }

        focalInfo.setEquivalentNote(ViewIds.textFocalNote);

        initWheels();

        antistatic.spinnerwheel.AbstractWheel timeUnit = ui.setupSlider(ViewIds.wheelSpeedUnit, LayoutIds.wheelSpeedUnitItem, selectedItems[2],
                new StringWheelAdapter(this, units.speedUnitNames));
        timeUnit.addChangingListener(
                this::onSpeedUnitChanged);
        timeUnit.addScrollingListener(new antistatic.spinnerwheel.OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(antistatic.spinnerwheel.AbstractWheel w) {
                suppressListeners = true;
            }

            @Override
            public void onScrollingFinished(antistatic.spinnerwheel.AbstractWheel w) {
                suppressListeners = false;
                // The highlight is cleared using the old unit's speedTable column, then the unit
                // is switched, and then the highlight is reapplied with the new column. Doing it
                // in one step would look up the button in the wrong column.
                applySpeedSelection(selectedItems[1], -1);
                selectedItems[2] = units.setSpeedUnit(w.getCurrentItem());
                speedUnit = units.getSpeedUnit();
                applySpeedSelection(-1, selectedItems[1]);
                updateExposure();
            }
        });
        antistatic.spinnerwheel.AbstractWheel focusUnit = ui.setupSlider(ViewIds.wheelDistanceUnit, LayoutIds.wheelDistanceUnitItem, selectedItems[3],
                new StringWheelAdapter(this, units.unitNames));
        focusUnit.addChangingListener(
                this::onFocusUnitChanged);
        focusUnit.addScrollingListener(new antistatic.spinnerwheel.OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(antistatic.spinnerwheel.AbstractWheel w) {
                suppressListeners = true;
            }

            @Override
            public void onScrollingFinished(antistatic.spinnerwheel.AbstractWheel w) {
                suppressListeners = false;
                // Only the unit changes here; updateExposure converts the unchanged focusDistance
                // number with toMeters in the new unit.
                selectedItems[3] = units.setDistanceUnit(w.getCurrentItem());
                FreezeSubjectActivity.this.focusUnit = units.getDistanceUnit();
                // Update exposure
                updateExposure();
            }
        });
        ui.setText(ViewIds.textFocusDistance, PhotoUtils.formatLocale(Locale.getDefault(), " %d",
                this.focusDistance));
        // The slider's change listener only refreshes the text, and the touch listener's stop
        // callback triggers the recalculation.
        Slider focusDistance = findViewById(ViewIds.sliderFocusDistance);
        focusDistance.setLabelFormatter(this::formatSliderLabel);
        focusDistance.addOnChangeListener(new FreezeSubjectSliderListener(this));
        focusDistance.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) {
                touchStarted(slider);
            }

            @Override
            public void onStopTrackingTouch(Slider slider) {
                touchStopped(slider);
            }

            public void touchStarted(Slider slider) {
                // do nothing
            }

            public void touchStopped(Slider slider) {
                // Update exposure
                updateExposure();
            }
        });
        // Setting the restored value may fire the change listener, which keeps focusDistance and
        // its text in step with the slider.
        focusDistance.setValue(focusDistanceIndex);

        ui.setImageResWithListeners(ViewIds.imageSubjectOrientation, orientationIconIds[subjectOrientation], true, false);
        ui.setImageResWithListeners(ViewIds.imageSharpness, sharpenIconIds[sharpenIndex], true, false);

        // The brand label text depends only on whether the company name is exactly "CANON".
        if (optics.camera.cameraEntry.getCompanyName().equals("CANON")) {
            ui.setText(ViewIds.textBrandLabel, this.getString(StringIds.brandLabelCanon));
        } else {
            ui.setText(ViewIds.textBrandLabel, this.getString(StringIds.brandLabelDefault));
        }
        ui.setText(ViewIds.textCameraModel,
                String.format("%s %s%s", optics.camera.cameraEntry.getCompanyName(), optics.camera.cameraEntry.getModelName(), optics.cameraSuffix));
        ui.setText(ViewIds.textLensModel,
                String.format("%s %s", optics.lens.result.getCompanyName(),
                        optics.lens.result.getModelName()));

        // First calculation, once every view and listener is in place.
        updateExposure();
    }

    private void selectFocal(antistatic.spinnerwheel.AbstractWheel wheelB, int selectedFocal) {
        // The wheel index for the preset comes from speedTable using the current unit's column.
        // For example, button 2 in m/s gives speedTable[2][1] = 2, which is wheel value 3.
        previousSpeed = selectedItems[1];
        selectedItems[1] = speedTable[selectedFocal][units.getSpeedOffsetIndex()];
        // Clear other buttons selection state
        if (this.selectedFocal != -1) {
            ui.clearImageTint(focalButtonIds[this.selectedFocal]);
        }
        // Set selection for this button
        ui.setImageTint(focalButtonIds[selectedFocal],
                ViewHelper.resolveThemeColor(this, AttrIds.highlightColor),
                PorterDuff.Mode.MULTIPLY);
        // Set speed
        this.speed = this.speedSeconds[selectedFocal];
        // Remember selection
        this.selectedFocal = selectedFocal;
        // The wheel is moved last, after speed and selectedFocal are set, so the wheel display and
        // the exact preset speed refer to the same button.
        wheelB.setCurrentItem(selectedItems[1]);
        updateExposure();
    }

    private void updateExposure() {
        // Guards against wheel, slider or dialog callbacks arriving after onDestroy has started
        // tearing down the views.
        if (this.destroyed) return;
        // Update focal length info
        focalInfo.updateFocalLength(optics.focalValues[selectedItems[0]], optics.getCropFactor(), ViewIds.textFocalLength, ViewIds.textEquivalentFocalLength);
        // Update speed info
        double[] speedUnits = {3.6, 1.0, 2.236936, 3.28084};
        ui.setText(ViewIds.textSpeed, PhotoUtils.formatLocale(Locale.getDefault(), "%.1f %s", (speed * speedUnits[units.getSpeedOffsetIndex()]), units.getSpeedUnit()));
        // The focus distance number is converted from the selected distance unit to meters before
        // it is used in the formula.
        double m = units.toMeters(this.focusDistance);
        double k;
        switch (sharpenIndex) {
            case 0 -> k = optics.camera.diagonal / 732.0;
            case 1 -> k = optics.camera.selectedStep != 0.0 ? optics.camera.selectedStep : optics.camera.aspectRatio + 0.010505599999999999;
            case 2 -> k = optics.camera.diagonal / 3000.0;
            default -> k = optics.camera.diagonal / 732.0;
        }
        // The orientation index doubles k per step. For example, sharpenIndex 2 with orientation 1
        // gives k = diagonal / 3000 × 2.
        k = k * Math.pow(2.0, subjectOrientation);
        // et = k·(d − f)/(f·v), with the focal length in mm turned into meters for the
        // subtraction. For example, with d = 10 m, f = 50 mm and v = 9 m/s, et = k × 9.95 / 450 ≈
        // 0.0221·k.
        double et = k * (m - (this.focalInfo.lensFocalLength * 0.001)) / (this.focalInfo.lensFocalLength * this.speed);
        // Update exposure data
        double lv = this.optics.speedToStops(et);
        ui.setText(ViewIds.textExposureTime, this.optics.formatSpeed(et));
        // lv first holds et in stops to pick the filter icon, then is reused for the handheld
        // limit.
        ui.setImageResource(ViewIds.imageFilterLevel, PhotoUtils.pickFilterLevelByRatio(lv, this.focalInfo.cropFocalLength, ((CameraData) this.optics.camera.cameraEntry.getData()).stabStops));
        // Handheld limit is 2^stabStops divided by the crop focal length. For example, 3 stops at
        // 75 mm gives 8 / 75 ≈ 0.107 s.
        lv = Math.pow(2.0, ((CameraData) this.optics.camera.cameraEntry.getData()).stabStops) / this.focalInfo.cropFocalLength;
        ui.setText(ViewIds.textHandheldExposure, this.optics.formatSpeed(lv));
    }

    // Listener for the focal length wheel
    private void onFocalChanged(antistatic.spinnerwheel.AbstractWheel w, int oldv, int newv) {
        if (!suppressListeners) {
            selectedItems[0] = newv;
        }
    }

    /**
     * Shared callback for both input dialogs. The dialog id (0 focal, 1 speed) is read back from
     * PhotoUtils.cfg.currentValue and doubles as the index into the wheels array.
     */
    private final PhotoUtils.InputCallback wheelListener = new PhotoUtils.InputCallback() {
        @Override
        public void onDone() {
            PhotoUtils.DialogConfig c = PhotoUtils.cfg;
            if (c.confirmed) {
                int[] wheels = new int[]{ViewIds.wheelFocal, ViewIds.wheelSpeed};
                antistatic.spinnerwheel.AbstractWheel w = findViewById(wheels[c.currentValue]);
                switch (c.currentValue) {
                    case 0 -> {
                        // A blank or unparsable entry falls back to the lens's minimum focal
                        // length, rounded, and optics.focalIndex maps the number to a wheel
                        // position.
                        int value = PhotoUtils.parseIntOr(c.text, (int) Math.round(((LensData) optics.lens.result.getData()).getFocalMin()));
                        w.setCurrentItem(optics.focalIndex(value));
                    }
                    case 1 -> {
                        int value = PhotoUtils.parseIntOr(c.text, 1);
                        // The typed number is snapped to the nearest wheel entry. Highlighting and
                        // speed then follow previousSpeed and selectedItems[1] as recorded by
                        // onSpeedChanged.
                        w.setCurrentItem(PhotoUtils.closestIntIndex(speedValues, value));
                        applySpeedSelection(previousSpeed, selectedItems[1]);
                    }
                }
                updateExposure();
            }
        }
    };

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context lets LocaleManager apply the app's chosen locale before any
        // resources are loaded.
        super.attachBaseContext(LocaleManager.wrapContext(base));
    }

    @SuppressWarnings("deprecation")
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // On API 25 and lower the override is applied to the resources directly. super then
        // receives the given one.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            Resources res = getResources();
            android.util.DisplayMetrics dm = res.getDisplayMetrics();
            res.updateConfiguration(overrideConfiguration, dm);
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this add items to the action bar if it is present.
        getMenuInflater().inflate(MenuIds.actionsMenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        if (id == ViewIds.actionHelp) {
            new ExternalLinks(this).openHelp("FreezeSubject");
            return true;
        }
        if (id == ViewIds.actionShare) {
            TextView reference = findViewById(ViewIds.textExposureTime);
            // The exposure time is read from the TextView instead of recomputed, so the shared
            // message matches what is on screen.
            StringBuilder message = new StringBuilder(PhotoUtils.formatLocale(Locale.getDefault(), "%s %s (x%.1f)\n\n",
                    optics.camera.cameraEntry.getCompanyName(), optics.camera.cameraEntry.getModelName(), optics.getCropFactor()));
            message.append(PhotoUtils.formatLocale(Locale.getDefault(), "%s %d mm\n", this.getString(StringIds.focalLength), this.focalInfo.lensFocalLength));
            message.append(PhotoUtils.formatLocale(Locale.getDefault(), "%s %d %s\n", this.getString(StringIds.subjectSpeed), speedValues[selectedItems[1]], speedUnit));
            message.append(PhotoUtils.formatLocale(Locale.getDefault(), "%s %d %s\n",
                    this.getString(StringIds.focusDistance).replace(":", ""), focusDistance, focusUnit));
            message.append(String.format("%s %s\n", this.getString(StringIds.exposureTime), reference.getText()));
            startActivity(ViewHelper.createShareIntent(getString(StringIds.shareWith), getString(StringIds.freezeSubjectTitle), message.toString()));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && this.immersiveMode) {
            ViewHelper.setupImmersive(getWindow().getDecorView());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        // Saving in onStop persists the selections each time the screen is hidden, not only when
        // it is destroyed.
        savePreferences();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Set before teardown so any late callback returns early in updateExposure.
        destroyed = true;
        super.onDestroy();
        Logger.log("-> Exit FreezeSubject");
        // Clears the keep-screen-on flag that loadPreferences added under the same setting.
        if (disableScreenTimeout) getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ViewHelper.releaseView(findViewById(ViewIds.layoutRoot));
    }

    /**
     * Reverse lookup from a wheel index to a subject button in the current unit's column,
     * returning the first match or -1. For example, in m/s index 11 appears in rows 7, 8 and 9, so
     * row 7 wins.
     */
    private int findFocalIndex(int timeValue) {
        for (int i = 0; i < focalButtonIds.length; i++) {
            if (speedTable[i][units.getSpeedOffsetIndex()] == timeValue)
                return i;
        }
        return -1;
    }

    /**
     * Either argument may be -1 to skip that half, which lets the speed-unit wheel clear with one
     * column and set with another.
     */
    private void applySpeedSelection(int oldValue, int newValue) {
        if (oldValue != -1) {
            // Prefers the remembered button over a lookup, since several rows can share one wheel
            // index.
            int oldIndex = selectedFocal != -1 ? selectedFocal : findFocalIndex(oldValue);
            if (oldIndex != -1)
                ui.clearImageTint(focalButtonIds[oldIndex]);
        }
        if (newValue != -1) {
            int newIndex = findFocalIndex(newValue);
            if (newIndex != -1) {
                ui.setImageTint(focalButtonIds[newIndex],
                        ViewHelper.resolveThemeColor(this, AttrIds.highlightColor),
                        PorterDuff.Mode.MULTIPLY);
                speed = speedSeconds[newIndex];
                selectedFocal = newIndex;
            } else {
                // With no matching button, the wheel value is taken as a speed in the current unit
                // and converted by units.toMs.
                speed = units.toMs(speedValues[newValue]);
            }
        }
    }

    private void initWheels() {
        antistatic.spinnerwheel.AbstractWheel wheelA = ui.setupSlider(ViewIds.wheelFocal, LayoutIds.wheelFocalItem, selectedItems[0],
                new StringWheelAdapter(this, optics.focalLabels));
        wheelA.addChangingListener(
                this::onFocalChanged);
        wheelA.addScrollingListener(new antistatic.spinnerwheel.OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(antistatic.spinnerwheel.AbstractWheel w) {
                suppressListeners = true;
            }

            @Override
            public void onScrollingFinished(antistatic.spinnerwheel.AbstractWheel w) {
                suppressListeners = false;
                // Update focal length info
                selectedItems[0] = w.getCurrentItem();
                updateExposure();
            }
        });
        // Tapping the focal wheel opens the numeric picker instead of scrolling.
        wheelA.addClickingListener(this::showFocalPicker);

        antistatic.spinnerwheel.AbstractWheel wheelB = ui.setupSlider(ViewIds.wheelSpeed, LayoutIds.wheelSpeedItem, selectedItems[1],
                new StringWheelAdapter(this, speedLabels));
        wheelB.addChangingListener((w, oldValue, newValue) -> onSpeedChanged(w, oldValue, newValue));
        wheelB.addScrollingListener(new antistatic.spinnerwheel.OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(antistatic.spinnerwheel.AbstractWheel w) {
                suppressListeners = true;
            }

            @Override
            public void onScrollingFinished(antistatic.spinnerwheel.AbstractWheel w) {
                suppressListeners = false;
                previousSpeed = selectedItems[1];
                selectedItems[1] = w.getCurrentItem();
                applySpeedSelection(previousSpeed, selectedItems[1]);
                updateExposure();
            }
        });
        wheelB.addClickingListener((w, value) -> {
            showSpeedInput(w, value);
        });
        // previousSpeed is still -1 here on first build, so this only highlights the button for
        // the restored wheel index and sets speed from it.
        applySpeedSelection(previousSpeed, selectedItems[1]);
    }
}

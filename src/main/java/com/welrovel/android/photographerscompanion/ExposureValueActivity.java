/*
 * Lets the user pick a target exposure value on a slider and a focal length, aperture and shutter
 * speed on three wheels. It then searches ISO together with either the shutter speed or the
 * aperture for the combination closest to that EV. onCreate decodes the scale image and runs
 * loadPreferences before initViews, because the views read the restored indices and the exposure
 * tables built there. Slider moves, finished wheel scrolls, confirmed dialogs and wheel-mode
 * switches all end in updateDisplay, which reruns the search and refreshes labels, scale image,
 * deviation colour and timer. Timer state outlives the activity through static fields written in
 * onDestroy.
 */
package com.welrovel.android.photographerscompanion;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.slider.Slider;

import java.util.Locale;

import wheel.StringWheelAdapter;
import app.camera2.CameraData;
import app.camera2.LensData;
import app.ui.CountdownAlarm;
import app.ui.ExternalLinks;
import app.ui.PermissionHelper;
import app.ui.ScreenMetrics;
import app.ui.LocaleManager;
import app.ui.ExposureValueSliderListener;
import app.ui.ViewHelper;

public class ExposureValueActivity extends AppCompatActivity
        implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Remaining timer milliseconds, copied in onDestroy and handed back to the timer on every
     * updateDisplay, so it carries over to a recreated activity.
     */
    private static long savedPosition;
    /**
     * Timer state byte, saved and restored together with savedPosition.
     */
    private static byte savedMode;

    /**
     * Created in initViews, so it is null if the activity is destroyed before that; onDestroy
     * checks for this.
     */
    private CountdownAlarm timerController;
    private final ScreenMetrics themeHelper = new ScreenMetrics(this);
    private ViewHelper uiHelper;
    private FocalLengthHelper lensData;

    /**
     * Built in loadPreferences, which must therefore run before initViews and every method that
     * reads labels or values from it.
     */
    private ExposureTable exposureTables;
    private boolean immersiveMode = false;
    private boolean disableTurnOffScreen = false;
    /**
     * Set first in onDestroy so that late callbacks reaching updateDisplay return without touching
     * released views.
     */
    private boolean destroyed = false;

    /**
     * Wheel indices into the exposure tables: 0 focal length, 1 aperture, 2 shutter speed.
     */
    private final int[] selectedItems = new int[3];

    /**
     * Integer slider position; exposureValue is always derived from it by indexToExposureValue.
     */
    private int exposureValueIndex;
    private float exposureValue;
    private int isoValue;
    /**
     * Results of the last search in updateDisplay; they are read by the labels, the share text and
     * the equivalent exposure bundle.
     */
    private double apertureValue, speedValue, measuredEv;
    /**
     * 1 means the aperture is computed for the chosen shutter speed; any other value runs the
     * shutter speed search for the chosen aperture. The computed quantity's wheel is hidden.
     */
    private int unlockedWheel = 2;
    /**
     * True while any wheel is being scrolled, so intermediate change events don't overwrite
     * selectedItems; the scroll-finished handler then stores the final item.
     */
    private boolean suppressWheelUpdates = false;

    /**
     * One-slot holder for the decoded EV scale image; filled in onCreate, cropped by
     * createEvDrawable, recycled and cleared in onDestroy.
     */
    private final Bitmap[] scaleBitmaps = new Bitmap[1];

    /**
     * Slider label text: the float is truncated to an index, then mapped to EV, e.g. 25 gives 1.5,
     * shown as "+1.50".
     */
    private String formatEv(float sliderValue) {
        return PhotoUtils.formatLocale(Locale.getDefault(), "%+.2f", indexToExposureValue((int) sliderValue));
    }

    /**
     * Static entry that forwards to the private handler, so code holding an activity reference can
     * deliver slider changes.
     */
    public static void onSliderValueChanged(ExposureValueActivity activity, Slider slider, float value, boolean from_user) {
        activity.onExposureSliderChanged(slider, value, from_user);
    }

    /**
     * Stores the new index, derives the EV, rewrites both EV texts and then recomputes everything
     * through updateDisplay.
     */
    private void onExposureSliderChanged(Slider slider, float value, boolean from_user) {
        this.exposureValueIndex = (int) value;
        int scaleFactor = this.exposureValueIndex;
        this.exposureValue = indexToExposureValue(scaleFactor);
        this.uiHelper.setText(R.id.exposure_value,
                PhotoUtils.formatLocale(Locale.getDefault(), " %+.2f", this.exposureValue));
        this.uiHelper.setHtmlTextById(R.id.exposure_value_with_compensation,
                PhotoUtils.formatLocale(Locale.getDefault(), "%s <small>(\u2248%+.2f)</small>",
                        this.getString(R.string.exposure_ev_compensation), this.exposureValue));
        updateDisplay();
    }

    /**
     * Half-stop steps starting at -11: index 0 gives -11.0, 1 gives -10.5, 22 gives 0.0, 44 gives
     * +11.0.
     */
    private float indexToExposureValue(int index) {
        return ((index / 2.0f) - 11.0f);
    }

    /**
     * Display flags come from the main activity's preference file, while the wheel, slider and
     * mode state come from this class's own file. Defaults are wheel index 0, EV index 1 (EV
     * -10.5) and unlocked wheel 2.
     */
    private void loadPreferences() {
        String name = MainActivity.class.getName();
        SharedPreferences shPrefs = getSharedPreferences(name, Context.MODE_PRIVATE);
        this.immersiveMode = shPrefs.getBoolean("ImmersiveMode", false);
        this.disableTurnOffScreen = shPrefs.getBoolean("DisableTurnOffScreen", false);
        if (this.disableTurnOffScreen)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        name = ExposureValueActivity.class.getName();
        shPrefs = getSharedPreferences(name, Context.MODE_PRIVATE);
        this.selectedItems[0] = shPrefs.getInt("FocalItem", 0);
        this.selectedItems[1] = shPrefs.getInt("ApertureItem", 0);
        this.selectedItems[2] = shPrefs.getInt("SpeedItem", 0);
        this.exposureValueIndex = shPrefs.getInt("ExposureValueIndex", 1);
        this.exposureValue = indexToExposureValue(this.exposureValueIndex);
        this.unlockedWheel = shPrefs.getInt("UnlockWheel", 2);

        // The tables must exist before the clamping below. A stored index can exceed the label
        // arrays built now, and clamping it to length - 1 keeps later array reads in bounds.
        this.exposureTables = new ExposureTable(this);
        this.exposureTables.setRange(1.0, 32.0);

        this.selectedItems[0] = Math.min(this.selectedItems[0], this.exposureTables.focalLabels.length - 1);
        this.selectedItems[1] = Math.min(this.selectedItems[1], this.exposureTables.apertureLabels.length - 1);
        this.selectedItems[2] = Math.min(this.selectedItems[2], this.exposureTables.speedLabels.length - 1);
    }

    /**
     * Restores the normal button icon and shows the wheel again; ids other than 1 and 2 do
     * nothing.
     */
    private void releaseWheelState(int wheelId) {
        switch (wheelId) {
            case 1:
                setWheelButton(R.id.aperture, R.drawable.ev_button_wheel, R.id.aperture_wheel, true);
                break;
            case 2:
                setWheelButton(R.id.shutter_speed, R.drawable.ev_button_wheel, R.id.shutter_speed_wheel, true);
                break;
        }
    }

    /**
     * Highlights the button and hides the wheel of the value that the search now computes; ids
     * other than 1 and 2 do nothing.
     */
    private void applyWheelState(int wheelId) {
        switch (wheelId) {
            case 1:
                setWheelButton(R.id.aperture, R.drawable.ev_button_wheel_highlighted, R.id.aperture_wheel, false);
                break;
            case 2:
                setWheelButton(R.id.shutter_speed, R.drawable.ev_button_wheel_highlighted, R.id.shutter_speed_wheel, false);
                break;
        }
    }

    /**
     * No work when the mode is unchanged. The old wheel is released before the field changes,
     * because releaseWheelState needs the previous id.
     */
    private void selectUnlockedWheel(int wheelId) {
        if (this.unlockedWheel != wheelId) {
            releaseWheelState(this.unlockedWheel);
            this.unlockedWheel = wheelId;
            applyWheelState(this.unlockedWheel);
            updateDisplay();
        }
    }

    /**
     * Writes only this class's file; the display flags are never written here. apply() commits
     * asynchronously.
     */
    private void savePreferences() {
        final String name = ExposureValueActivity.class.getName();
        final SharedPreferences shPrefs = getSharedPreferences(name, Context.MODE_PRIVATE);
        final SharedPreferences.Editor shPrefsEdit = shPrefs.edit();
        shPrefsEdit.putInt("FocalItem", this.selectedItems[0]);
        shPrefsEdit.putInt("ApertureItem", this.selectedItems[1]);
        shPrefsEdit.putInt("SpeedItem", this.selectedItems[2]);
        shPrefsEdit.putInt("ExposureValueIndex", this.exposureValueIndex);
        shPrefsEdit.putInt("UnlockWheel", this.unlockedWheel);
        shPrefsEdit.apply();
    }

    /**
     * Order matters here. Metrics are loaded before ViewHelper takes the scale, and the layout is
     * set before any view lookup. lensData must exist before setupWheels uses it, and
     * timerController must exist before the closing updateDisplay calls restore on it.
     */
    private void initViews() {
        this.themeHelper.loadMetrics();

        this.setContentView(R.layout.exposure_value);
        this.uiHelper = new ViewHelper(this, this,
                this, this.themeHelper.scale);
        this.lensData = new FocalLengthHelper(
                this, ((CameraData) this.exposureTables.camera.cameraEntry.getData()).focalEquiMode);
        this.timerController = new CountdownAlarm(this,
                R.id.alarm, R.id.stopwatch, R.id.timer);

        // From API 33 audio access needs READ_MEDIA_AUDIO; older versions use external storage
        // read. Request codes 4 and 3 are the ones onRequestPermissionsResult checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PermissionHelper.requestPermission(this,
                    android.Manifest.permission.READ_MEDIA_AUDIO,
                    R.string.audio_permission_request,
                    (byte) 4);
        } else {
            PermissionHelper.requestPermission(this,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    R.string.audio_permission_request,
                    (byte) 3);
        }

        this.uiHelper.setupToolbar(R.id.toolbar, R.string.application_name);

        this.uiHelper.setClickListenerEnabled(R.id.aperture, true);
        this.uiHelper.setClickListenerEnabled(R.id.shutter_speed, true);

        this.setupWheels();

        this.uiHelper.setHtmlTextById(R.id.exposure_value_plain, this.getString(R.string.exposure_ev));
        this.uiHelper.setText(R.id.exposure_value,
                PhotoUtils.formatLocale(Locale.getDefault(), " %+.2f", this.exposureValue));
        this.uiHelper.setHtmlTextById(R.id.exposure_value_with_compensation,
                PhotoUtils.formatLocale(Locale.getDefault(), "%s <small>(\u2248%+.2f)</small>",
                        this.getString(R.string.exposure_ev_compensation), this.exposureValue));

        // The slider label uses the same index-to-EV mapping as the texts; the restored index is
        // applied only after the formatter and listeners are attached.
        final Slider slider = findViewById(R.id.exposure_value_slider);
        slider.setLabelFormatter(this::formatEv);
        slider.addOnChangeListener(new ExposureValueSliderListener(this));
        // onStartTrackingTouch forwards to startTracking, which does nothing, and onStopTrackingTouch
        // forwards to stopTracking, which refreshes the display.
        slider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) {
                startTracking(slider);
            }

            @Override
            public void onStopTrackingTouch(Slider slider) {
                stopTracking(slider);
            }

            public void startTracking(Slider slider) {
            }

            public void stopTracking(Slider slider) {
                updateDisplay();
            }
        });
        slider.setValue(this.exposureValueIndex);

        this.uiHelper.setClickListenerEnabled(R.id.equivalent_exposure, true);
        this.uiHelper.setListenersEnabled(R.id.alarm, true, true);
        this.uiHelper.setClickListenerEnabled(R.id.timer, true);

        // Camera label is company, model and the tables' camera suffix, built with the default
        // locale.
        final String s_id = String.format("%s %s%s",
                this.exposureTables.camera.cameraEntry.getCompanyName(),
                this.exposureTables.camera.cameraEntry.getModelName(),
                this.exposureTables.cameraSuffix);
        this.uiHelper.setText(R.id.camera_id, s_id);
        this.uiHelper.setText(R.id.lens_id, String.format("%s %s",
                this.exposureTables.lens.result.getCompanyName(),
                this.exposureTables.lens.result.getModelName()));

        // Fills the computed fields once the wheels, slider and timer are all in place.
        this.updateDisplay();
    }

    /**
     * All three wheels share one pattern: the change event records the index only when not
     * scrolling, scroll end stores the final item and refreshes, and a click opens an input
     * dialog. applyWheelState at the end hides the currently computed wheel.
     */
    private void setupWheels() {
        this.lensData.setEquivalentNote(R.id.focal_length_plain);

        final antistatic.spinnerwheel.AbstractWheel p_wheel =
                this.uiHelper.setupSlider(R.id.focal_length_wheel, R.layout.wheel_item,
                        this.selectedItems[0], new StringWheelAdapter(this, this.exposureTables.focalLabels));
        p_wheel.addChangingListener(this::onFocalWheelChanged);
        p_wheel.addScrollingListener(new antistatic.spinnerwheel.OnWheelScrollListener() {
            @Override
            public void onScrollingFinished(antistatic.spinnerwheel.AbstractWheel wheel) {
                suppressWheelUpdates = false;
                // Read from the wheel itself, because change events were ignored while scrolling.
                selectedItems[0] = wheel.getCurrentItem(); // Selected index: array base 0
                updateDisplay();
            }

            @Override
            public void onScrollingStarted(antistatic.spinnerwheel.AbstractWheel wheel) {
                suppressWheelUpdates = true;
            }

        });
        p_wheel.addClickingListener(this::onFocalWheelClicked);

        final antistatic.spinnerwheel.AbstractWheel ap_wheel =
                this.uiHelper.setupSlider(R.id.aperture_wheel, R.layout.wheel_item,
                        this.selectedItems[1], new StringWheelAdapter(this, this.exposureTables.apertureLabels));
        ap_wheel.addChangingListener(this::onApertureWheelChanged);
        ap_wheel.addScrollingListener(new antistatic.spinnerwheel.OnWheelScrollListener() {
            @Override
            public void onScrollingFinished(antistatic.spinnerwheel.AbstractWheel wheel) {
                suppressWheelUpdates = false;
                selectedItems[1] = wheel.getCurrentItem(); // Selected index: array base 0
                updateDisplay();
            }

            @Override
            public void onScrollingStarted(antistatic.spinnerwheel.AbstractWheel wheel) {
                suppressWheelUpdates = true;
            }
        });
        ap_wheel.addClickingListener(this::onApertureWheelClicked);
        // Made visible first; the closing applyWheelState then hides whichever wheel is unlocked.
        ap_wheel.setVisibility(View.VISIBLE);

        final antistatic.spinnerwheel.AbstractWheel ss_wheel =
                this.uiHelper.setupSlider(R.id.shutter_speed_wheel, R.layout.panel_wheel_item,
                        this.selectedItems[2], new StringWheelAdapter(this, this.exposureTables.speedLabels));
        ss_wheel.addChangingListener(this::onShutterWheelChanged);
        ss_wheel.addScrollingListener(new antistatic.spinnerwheel.OnWheelScrollListener() {
            @Override
            public void onScrollingFinished(antistatic.spinnerwheel.AbstractWheel wheel) {
                suppressWheelUpdates = false;
                selectedItems[2] = wheel.getCurrentItem(); // Selected index: array base 0
                updateDisplay();
            }

            @Override
            public void onScrollingStarted(antistatic.spinnerwheel.AbstractWheel wheel) {
                suppressWheelUpdates = true;
            }
        });
        ss_wheel.addClickingListener(this::onShutterWheelClicked);
        ss_wheel.setVisibility(View.VISIBLE);
        applyWheelState(this.unlockedWheel);
    }

    /**
     * Only records the index; the display refreshes when scrolling ends or after a dialog.
     */
    private void onFocalWheelChanged(antistatic.spinnerwheel.AbstractWheel wheel, int _old, int _new) {
        if (!this.suppressWheelUpdates) {
            this.selectedItems[0] = _new; // Selected index: array base 0
        }
    }

    /**
     * Opens the dialog with the current label; tag 0 comes back as currentValue and selects the
     * focal branch and wheel in pickerListener.
     */
    private void onFocalWheelClicked(antistatic.spinnerwheel.AbstractWheel wheel, int currentItem) {
        final String s = this.exposureTables.focalLabels[this.selectedItems[0]];
        PhotoUtils.showFocalLengthDialog(this, this,
                0, s, this.pickerListener);
    }

    private void onApertureWheelChanged(antistatic.spinnerwheel.AbstractWheel wheel, int _old, int _new) {
        if (!this.suppressWheelUpdates) {
            this.selectedItems[1] = _new; // Selected index: array base 0
        }
    }

    private void onApertureWheelClicked(antistatic.spinnerwheel.AbstractWheel wheel, int currentItem) {
        final String s = this.exposureTables.apertureLabels[this.selectedItems[1]];
        PhotoUtils.showApertureDialog(this, this,
                1, s, this.pickerListener);
    }

    private void onShutterWheelChanged(antistatic.spinnerwheel.AbstractWheel wheel, int _old, int _new) {
        if (!this.suppressWheelUpdates) {
            this.selectedItems[2] = _new; // Selected index: array base 0
        }
    }

    private void onShutterWheelClicked(antistatic.spinnerwheel.AbstractWheel wheel, int currentItem) {
        // Drops the " s" suffix so the dialog gets the bare time text.
        final String s = this.exposureTables.speedLabels[this.selectedItems[2]].replace(" s", "");
        PhotoUtils.showExposureTimeDialog(this, this,
                2, s, this.pickerListener);
    }

    /**
     * Reads the shared PhotoUtils.cfg result. currentValue is the tag given when the dialog was
     * opened, and it indexes WHEEL_IDS and picks the parser. Unparseable focal input falls back to
     * the lens minimum focal length, rounded, and unparseable aperture input falls back to the
     * lens maximum aperture. The typed value is snapped to the nearest table index before the
     * wheel moves.
     */
    private final PhotoUtils.InputCallback pickerListener = new PhotoUtils.InputCallback() {
        @Override
        public void onDone() {
            final PhotoUtils.DialogConfig inputData = PhotoUtils.cfg;
            if (inputData.confirmed) {
                final int[] WHEEL_IDS = {
                        R.id.focal_length_wheel,
                        R.id.aperture_wheel,
                        R.id.shutter_speed_wheel
                };
                final antistatic.spinnerwheel.AbstractWheel wheel =
                        findViewById(WHEEL_IDS[inputData.currentValue]);
                switch (inputData.currentValue) {
                    case 0: {
                        int focalLength = PhotoUtils.parseIntOr(inputData.text,
                                (int) Math.round(((LensData) exposureTables.lens.result.getData()).getFocalMin()));
                        wheel.setCurrentItem(exposureTables.focalIndex(focalLength));
                        break;
                    }
                    case 1: {
                        double aperture = PhotoUtils.parseDoubleOr(inputData.text,
                                ((LensData) exposureTables.lens.result.getData()).getApertureMax());
                        wheel.setCurrentItem(exposureTables.apertureIndex(aperture));
                        break;
                    }
                    case 2: {
                        double shutterSpeed = PhotoUtils.parseShutterFraction(inputData.text);
                        wheel.setCurrentItem(exposureTables.speedIndex(shutterSpeed));
                        break;
                    }
                }
                updateDisplay();
            }
        }
    };

    /**
     * Fixed aperture, searching ISO and shutter speed. The ISO start is 100·2^((16 -
     * target)·7/27): target 16 starts at ISO 100, target 0 at about 1773 and target -10.5 at about
     * 11700, so darker scenes skip low ISOs. A candidate replaces the best only if its gap is
     * smaller and not within 0.1 of it per isApproxEqual. Small gains are therefore ignored, and
     * the earliest combination (lowest ISO, then first speed) tends to win. If no gap falls under
     * 100, the previous results stay.
     */
    private void searchShutterForAperture(double target_ev, double aperture_value) {
        double minimum_discrepancy = 100.0;
        // Estimate the lowest ISO worth trying for the target EV
        double iso_factor = Math.pow(2.0, (27.0 - (target_ev + 11.0)) * 7.0 / 27.0);
        int iso_start_index = this.exposureTables.isoIndex((int) (iso_factor * 100.0));

        double max_discrepancy = minimum_discrepancy;
        this.apertureValue = aperture_value;
        for (int j = iso_start_index, iso_end = this.exposureTables.isoValues.length; j < iso_end; j++)
            for (int k = 0, ss_end = this.exposureTables.speedValues.length; k < ss_end; k++) {
                final double ev = PhotoUtils.computeExposureValue(this.apertureValue,
                        this.exposureTables.shutterSeconds(k), this.exposureTables.isoValues[j]);
                final double d = Math.abs(target_ev - ev);
                if ((d < max_discrepancy) && !PhotoUtils.isApproxEqual(d, max_discrepancy, 0.1)) {
                    this.isoValue = this.exposureTables.isoValues[j];
                    this.speedValue = this.exposureTables.speedValues[k];
                    this.measuredEv = ev;
                    max_discrepancy = d;
                }
            }
    }

    /**
     * Mirror of searchShutterForAperture: the shutter speed is fixed and the loops run over ISO
     * and aperture values, using the same ISO start estimate and the same acceptance rule.
     */
    private void searchApertureForShutter(double target_ev, double shutter_speed) {
        double maximum_discrepancy = 100.0;
        // Estimate the lowest ISO worth trying for the target EV
        double iso_factor = Math.pow(2.0, (27.0 - (target_ev + 11.0)) * 7.0 / 27.0);
        int iso_start_index = this.exposureTables.isoIndex((int) (iso_factor * 100.0));

        double min_discrepancy = maximum_discrepancy;
        this.speedValue = shutter_speed;
        for (int j = iso_start_index, iso_end = this.exposureTables.isoValues.length; j < iso_end; j++)
            for (int i = 0, av_end = this.exposureTables.apertureValues.length; i < av_end; i++) {
                final double ev = PhotoUtils.computeExposureValue(this.exposureTables.apertureValues[i],
                        this.speedValue, this.exposureTables.isoValues[j]);
                final double d = Math.abs(target_ev - ev);
                if ((d < min_discrepancy) && !PhotoUtils.isApproxEqual(d, min_discrepancy, 0.1)) {
                    this.apertureValue = this.exposureTables.apertureValues[i];
                    this.isoValue = this.exposureTables.isoValues[j];
                    this.measuredEv = ev;
                    min_discrepancy = d;
                }
            }
    }

    /**
     * INVISIBLE rather than GONE, so the hidden wheel keeps its place in the layout.
     */
    private void setWheelButton(int buttonId, int iconId, int wheelId, boolean visible) {
        this.uiHelper.setImageResource(buttonId, iconId);
        final antistatic.spinnerwheel.AbstractWheel wheel =
                findViewById(wheelId);
        final int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        wheel.setVisibility(visibility);
    }

    /**
     * Crops an 800x200 window from the scale image around the slider position and draws a marker
     * line there. The centre is (progress + 1)·31.5 px, and the source is treated as 1763 px wide.
     * Progress 22 gives centre 725, source 325..1125 and marker x 400. Progress 0 gives centre 32,
     * source 0..800 and marker at 32. Progress 50 gives centre 1607, which is clamped to source
     * 963..1763 with marker at 644. A new bitmap is made on each call.
     */
    private Drawable createEvDrawable(int progress) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        final Resources res = this.getResources();

        options.inScaled = false;
        final Bitmap digitScale = Bitmap.createBitmap(800, 200,
                Bitmap.Config.ARGB_8888);
        final Canvas AliceInWonderland = new Canvas(digitScale);
        final int centre = (int) Math.round((progress + 1) * 31.5);
        final int max_slice_origin = 1763 - 800;
        final int slice_start_ = Math.max(0, centre - 800 / 2);
        final int slice_end_ = Math.min(max_slice_origin + 800, slice_start_ + 800);
        final Rect SCALE_ZOOM = new Rect(slice_end_ - 800, 0, slice_end_, 200);
        final Rect SCALE_FULL = new Rect(0, 0, 800, 200);
        AliceInWonderland.drawBitmap(this.scaleBitmaps[0], SCALE_ZOOM, SCALE_FULL, null);

        final int x_top = centre - slice_end_ + 800;
        // Vertical marker 165 px tall and 3 px wide; colour -1 is opaque white.
        ViewHelper.drawStrokeLine(AliceInWonderland, x_top, 0, x_top, 165, 3.0F, -1);
        return new BitmapDrawable(res, digitScale);
    }

    /**
     * Central refresh, skipped once destroyed. lensData is updated from the current wheel picks
     * before its effectiveValue and cropFocalLength are read below. unlockedWheel then selects
     * which search fills apertureValue, speedValue, isoValue and measuredEv.
     */
    private void updateDisplay() {
        if (this.destroyed) {
            return;
        }
        this.lensData.updateFocalLength(this.exposureTables.focalValues[this.selectedItems[0]],
                this.exposureTables.getCropFactor(), R.id.focal_length_with_crop, R.id.focal_length_with_crop_plain);
        this.lensData.updateFNumber(this.exposureTables.apertureValues[this.selectedItems[1]],
                this.exposureTables.getCropFactor(), R.id.equivalent_aperture_with_crop,
                R.id.equivalent_aperture_with_crop_plain);
        if (this.unlockedWheel == 1) {
            searchApertureForShutter(this.exposureValue,
                    this.exposureTables.shutterSeconds(this.selectedItems[2]));
        } else {
            searchShutterForAperture(this.exposureValue, this.lensData.effectiveValue);
        }

        this.uiHelper.setImageDrawable(R.id.exposure_value_bitmap,
                createEvDrawable(this.exposureValueIndex));

        // The computed aperture is shown through the table label at its nearest index.
        this.uiHelper.setText(R.id.aperture_label, PhotoUtils.formatLocale(Locale.getDefault(),
                "f/%s", this.exposureTables.apertureLabels[this.exposureTables.apertureIndex(this.apertureValue)]));
        this.uiHelper.setText(R.id.iso, PhotoUtils.formatLocale(Locale.getDefault(), "%d", this.isoValue));
        final double real_exposure_time = this.exposureTables.speedToStops(this.speedValue);
        this.uiHelper.setText(R.id.shutter_speed_label, this.exposureTables.formatSpeed(this.speedValue));
        this.uiHelper.setImageResource(R.id.filter_image, PhotoUtils.pickFilterLevelByRatio(real_exposure_time, this.lensData.cropFocalLength, ((CameraData) this.exposureTables.camera.cameraEntry.getData()).stabStops));
        // Computed as 2^stabStops divided by the crop-adjusted focal length and shown with the
        // speed formatter; for example 3 stops at 50 mm gives 8/50 = 0.16.
        double equivalence_stops = ((CameraData) this.exposureTables.camera.cameraEntry.getData()).stabStops;
        double hyperfocal_length = Math.pow(2.0, equivalence_stops) / this.lensData.cropFocalLength;
        this.uiHelper.setText(R.id.hyperfocal_distance, this.exposureTables.formatSpeed(hyperfocal_length));
        final TextView exposure_value = findViewById(R.id.computed_exposure_value);
        // Colour shows how far the found EV is from the target: over 0.5 red, over 0.25 up to 0.5
        // amber, otherwise green. For example, target +1.0 against found +0.7 is 0.3, which is
        // amber.
        final double absolute_deviation = Math.abs(this.exposureValue - this.measuredEv);
        if (absolute_deviation > 0.5)
            exposure_value.setTextColor(Color.RED);
        else if (absolute_deviation > 0.25)
            exposure_value.setTextColor(Color.rgb(255, 201, 14));
        else
            exposure_value.setTextColor(Color.GREEN);
        exposure_value.setText(
                PhotoUtils.formatLocale(Locale.getDefault(), "%+.2f", this.measuredEv));

        // Timer length is the shutter time rounded to whole seconds, e.g. 0.5 s gives 1000 ms and
        // 1/250 s gives 0; the saved mode and position are reapplied on every refresh.
        this.timerController.restore(ExposureValueActivity.savedMode, 1000L * Math.round(this.speedValue), ExposureValueActivity.savedPosition);
    }

    /**
     * Wraps the base context so the activity's resources follow the locale chosen by
     * LocaleManager.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.wrapContext(newBase));
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // On API 25 and lower the override is written into Resources directly. super always
        // receives the argument.
        if (android.os.Build.VERSION.SDK_INT <= 25) {
            final Resources res = getResources();
            res.updateConfiguration(overrideConfiguration, res.getDisplayMetrics());
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    /**
     * Buttons switch the computed wheel, and the alarm and timer views drive the countdown.
     * equivalent_exposure sends ISO, aperture and speed to the next activity, taking the wheel
     * value for the user-chosen quantity and the search result for the computed one.
     */
    @Override
    public void onClick(View view) {
        final int viewId = view.getId();
        if (viewId == R.id.aperture) {
            selectUnlockedWheel(1);
        } else if (viewId == R.id.shutter_speed) {
            selectUnlockedWheel(2);
        } else if (viewId == R.id.alarm) {
            this.timerController.toggleView();
        } else if (viewId == R.id.timer) {
            this.timerController.restartIfActive();
        } else if (viewId == R.id.equivalent_exposure) {
            final Bundle b = new Bundle();
            b.putInt("SrcIsoValue", this.isoValue);
            if (this.unlockedWheel == 1) {
                b.putDouble("SrcApertureValue", this.apertureValue);
                b.putDouble("SrcSpeedValue", this.exposureTables.shutterSeconds(this.selectedItems[2]));
            } else {
                b.putDouble("SrcApertureValue", this.exposureTables.apertureValues[this.selectedItems[1]]);
                b.putDouble("SrcSpeedValue", this.speedValue);
            }
            final Intent intent = new Intent(ExposureValueActivity.this,
                    EquivalentExposureActivity.class);
            intent.putExtras(b);
            startActivity(intent);
        }
    }

    /**
     * Only the alarm view consumes a long click; returning false leaves others to default
     * handling.
     */
    @Override
    public boolean onLongClick(View view) {
        if (view.getId() == R.id.alarm) {
            this.timerController.resumeTimer();
            return true;
        }
        return false;
    }

    /**
     * Home resets the timer state to 0 before going back. Share builds camera, crop factor and the
     * current exposure text, reusing the shutter label exactly as displayed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            this.timerController.setState((byte) 0);
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        if (itemId == R.id.help) {
            final ExternalLinks web = new ExternalLinks(this);
            web.openHelp("ExposureValue");
            return true;
        }
        if (itemId == R.id.share) {
            final TextView shutter_speed = findViewById(R.id.shutter_speed_label);
            final String message = PhotoUtils.formatLocale(Locale.getDefault(), "%s %s (x%.1f)\n\n",
                            this.exposureTables.camera.cameraEntry.getCompanyName(),
                            this.exposureTables.camera.cameraEntry.getModelName(),
                            this.exposureTables.getCropFactor())
                    .concat(PhotoUtils.formatLocale(Locale.getDefault(), "%d mm, f/%.1f, ISO %d, \u231b %s (EV\u2081\u2080\u2080=%.1f)\n",
                            this.lensData.lensFocalLength, this.apertureValue, this.isoValue,
                            shutter_speed.getText(), this.measuredEv));
            startActivity(ViewHelper.createShareIntent(getString(R.string.share_message),
                    getString(R.string.application_name),
                    message));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The scale image is decoded unscaled so its pixel width matches the fixed geometry in
     * createEvDrawable. It and the preferences must both be ready before initViews draws the first
     * display.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("-> Enter ExposureValue");

        final BitmapFactory.Options options = new BitmapFactory.Options();
        final Resources res = this.getResources();
        options.inScaled = false;
        this.scaleBitmaps[0] = BitmapFactory.decodeResource(res, R.drawable.ev_scale5, options);

        this.loadPreferences();
        this.initViews();
    }

    /**
     * Inflates the menu that supplies the help and share items handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.exif_menu, menu);
        return true;
    }

    /**
     * destroyed is set before anything is released, so refreshes arriving during teardown are
     * skipped. The timer state is copied to the static fields before release. The keep-screen-on
     * flag is cleared only if it was set, and the bitmap is recycled and its slot nulled.
     */
    @Override
    public void onDestroy() {
        this.destroyed = true;
        if (this.timerController != null) {
            ExposureValueActivity.savedMode = this.timerController.getState();
            ExposureValueActivity.savedPosition = this.timerController.getRemainingMillis();
            this.timerController.release();
        }
        super.onDestroy();
        Logger.log("-> Exit ExposureValue");
        if (this.disableTurnOffScreen)
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (this.scaleBitmaps[0] != null) {
            this.scaleBitmaps[0].recycle();
            this.scaleBitmaps[0] = null;
        }
        final View mainView = findViewById(R.id.exposure_value_panel);
        ViewHelper.releaseView(mainView);
    }

    /**
     * State is persisted on every stop, not only on destroy, so it survives the process being
     * killed in the background.
     */
    @Override
    public void onStop() {
        this.savePreferences();
        super.onStop();
    }

    /**
     * Codes 3 and 4 are the audio permission requests made in initViews; on grant the timer
     * reloads its alarm sound.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if ((requestCode == 3) ||
                (requestCode == 4)) {
            boolean permissionGranted = PermissionHelper.handlePermissionResult(this, permissions, grantResults,
                    R.string.audio_permission_request, R.string.audio_permission_refused);
            if (permissionGranted) {
                this.timerController.loadAlarmUri();
            }
        } else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Immersive mode is reapplied each time focus returns, and only when the preference is on.
     */
    @Override
    public void onWindowFocusChanged(boolean focus) {
        super.onWindowFocusChanged(focus);
        if (!this.immersiveMode)
            return;
        if (focus) {
            final View mainView = getWindow().getDecorView();
            ViewHelper.setupImmersive(mainView);
        }
    }
}

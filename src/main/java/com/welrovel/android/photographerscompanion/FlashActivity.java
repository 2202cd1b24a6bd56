/*
 * A flash exposure calculator screen. Wheels pick aperture, ISO, flash power, guide number and
 * distance unit, and a slider picks the distance. The lock mode decides which of aperture and
 * distance is solved from the others. Every input writes its choice into the shared
 * selectedIndices array. recalculateResults reads that array back to fill in the result, the light
 * percentage and the share text. onCreate must build the unit converter, then load preferences
 * (which builds the exposure table), then build the views, because each step reads what the one
 * before it set up; the choices are saved again in onStop.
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.slider.Slider;

import java.util.Locale;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelScrollListener;
import app.camera2.CameraData;
import app.camera2.LensData;
import common.DrawableIds;
import app.ui.ExternalLinks;
import app.ui.FlashSliderListener;
import common.LayoutIds;
import app.ui.LocaleManager;
import common.MenuIds;
import app.ui.ScreenMetrics;
import common.StringIds;
import app.ui.ViewHelper;
import common.ViewIds;
import wheel.StringWheelAdapter;

public class FlashActivity extends AppCompatActivity implements View.OnClickListener {
    private final ScreenMetrics themeHelper = new ScreenMetrics(this);
    /**
     * finished is set in onDestroy so that recalculateResults does nothing once the activity is
     * being torn down.
     */
    private boolean immersiveMode = false, disableScreenOff = false, finished = false;
    private ExposureTable exposureData;
    private FocalLengthHelper calculator;
    private ViewHelper uiHelper;
    private UnitConverter distanceHelper;
    /**
     * Slot 0 holds the aperture index, 1 the ISO index, 2 the flash power index, 3 the guide
     * number index and 4 the distance unit index, which is the value setDistanceUnit returns.
     */
    private final int[] selectedIndices = new int[5];
    /**
     * The two arrays run in parallel, and entry i is 1/2^i of full power; recalculateResults
     * relies on that by using 2^index as the power divisor, so index 3 gives 1/8 and a divisor of
     * 8.
     */
    private final double[] powerValues = new double[]{1.0d, 0.5d, 0.25d, 0.125d, 0.0625d, 0.03125d, 0.015625d, 0.0078125d};
    private final String[] powerLabels = new String[]{"1", "1/2", "1/4", "1/8", "1/16", "1/32", "1/64", "1/128"};
    /**
     * lockMode 1 hides the aperture wheel and solves the f-number from the distance; lockMode 2
     * (the default) hides the distance slider and solves the distance from the aperture.
     */
    private int lockMode = 2, distanceIndex, distanceValue;
    /**
     * These hold the last computed values, which the share menu reuses without recomputing.
     */
    private double fNumber, flashDistance, lightPercentage;
    private String distanceUnit;
    /**
     * Set while a wheel is being scrolled so that the changing listeners stop writing intermediate
     * items; the scroll-finished handlers clear it and then commit the final item.
     */
    private boolean updatingWheels = false;
    /**
     * One callback serves every edit dialog: PhotoUtils.cfg.currentValue, set by whichever picker
     * opened it, selects the wheel (0 aperture, 1 ISO, 2 flash power, 3 guide number) and the way
     * the typed text is parsed.
     */
    private final PhotoUtils.InputCallback pickerCallback = new PhotoUtils.InputCallback() {
        @Override
        public void onDone() {
            PhotoUtils.DialogConfig config = PhotoUtils.cfg;
            // Nothing changes unless the dialog was confirmed.
            if (config.confirmed) {
                int[] sliderIds = new int[]{ViewIds.apertureWheel, ViewIds.isoWheel, ViewIds.flashPowerWheel, ViewIds.guideNumberWheel};
                AbstractWheel slider = (AbstractWheel) FlashActivity.this.findViewById(sliderIds[config.currentValue]);
                int sliderIndex = config.currentValue;
                if (sliderIndex != 0) {
                    if (sliderIndex != 1) {
                        if (sliderIndex != 2) {
                            if (sliderIndex == 3) {
                                // Typed text that does not parse falls back to 5 before the
                                // closest guide number entry is chosen.
                                slider.setCurrentItem(PhotoUtils.closestIntIndex(FlashActivity.this.exposureData.guideNumbers, PhotoUtils.parseIntOr(config.text, 5)));
                            }
                        } else {
                            // The dialog shows a fixed "1/" prefix, so the user types the divisor:
                            // "16" becomes 1/16 = 0.0625, which matches powerValues index 4; a
                            // result of 0 is left uninverted, so there is no division by zero.
                            double value = (double) PhotoUtils.parseIntOr(config.text, 1);
                            if (value > 0.0d) {
                                value = 1.0d / value;
                            }
                            slider.setCurrentItem(PhotoUtils.closestIndex(FlashActivity.this.powerValues, value));
                        }
                    } else {
                        // Unparseable text falls back to the current camera's minimum ISO.
                        slider.setCurrentItem(FlashActivity.this.exposureData.isoIndex(PhotoUtils.parseIntOr(config.text, ((CameraData) FlashActivity.this.exposureData.camera.cameraEntry.getData()).getIsoMin())));
                    }
                } else {
                    // Unparseable text falls back to the current lens's maximum aperture.
                    slider.setCurrentItem(FlashActivity.this.exposureData.apertureIndex(PhotoUtils.parseDoubleOr(config.text, ((LensData) FlashActivity.this.exposureData.lens.result.getData()).getApertureMax())));
                }
                // The result is recomputed straight away, because no scroll-finished event follows
                // a programmatic setCurrentItem.
                FlashActivity.this.recalculateResults();
            }
        }
    };

    /**
     * These static members give helper classes in the same package, such as the slider listener
     * that gets this activity, access to private state and private refresh methods.
     */
    public static void forwardDistanceSlider(FlashActivity activity, Slider slider, float value, boolean fromUser) {
        activity.onDistanceSliderChanged(slider, value, fromUser);
    }

    static ExposureTable getExposureData(FlashActivity activity) {
        return activity.exposureData;
    }

    static double[] getPowerValues(FlashActivity activity) {
        return activity.powerValues;
    }

    static UnitConverter getDistanceHelper(FlashActivity activity) {
        return activity.distanceHelper;
    }

    static int[] getSelectedIndices(FlashActivity activity) {
        return activity.selectedIndices;
    }

    static void setDistanceUnit(FlashActivity activity, String unit) {
        activity.distanceUnit = unit;
    }

    static void setUpdatingWheels(FlashActivity activity, boolean updating) {
        activity.updatingWheels = updating;
    }

    static void refreshGuideNumberWheel(FlashActivity activity) {
        activity.rebuildGuideNumberWheel();
    }

    static void refreshResults(FlashActivity activity) {
        activity.recalculateResults();
    }

    /**
     * The change listeners only record the item outside a scroll, for example when a picker sets
     * the wheel directly; during a scroll the scroll-finished handler records it instead.
     */
    private void onApertureChanged(AbstractWheel slider, int oldItem, int newItem) {
        if (!this.updatingWheels) {
            this.selectedIndices[0] = newItem;
        }
    }

    /**
     * The dialog starts from the label of the aperture currently stored in selectedIndices, not
     * from the item passed in.
     */
    private void showAperturePicker(AbstractWheel slider, int currentItem) {
        PhotoUtils.showApertureDialog(this, this, 0, this.exposureData.apertureLabels[this.selectedIndices[0]], this.pickerCallback);
    }

    private void onIsoChanged(AbstractWheel slider, int oldItem, int newItem) {
        if (!this.updatingWheels) {
            this.selectedIndices[1] = newItem;
        }
    }

    private void showIsoPicker(AbstractWheel slider, int currentItem) {
        PhotoUtils.showIntegerDialog(this, this, 1, this.exposureData.isoLabels[this.selectedIndices[1]], this.pickerCallback);
    }

    private void onFlashPowerChanged(AbstractWheel slider, int oldItem, int newItem) {
        if (!this.updatingWheels) {
            this.selectedIndices[2] = newItem;
        }
    }

    /**
     * These settings are written into the shared PhotoUtils.cfg that pickerCallback reads back, so
     * currentValue must match the flash power case there.
     */
    private void showFlashPowerPicker(AbstractWheel slider, int currentItem) {
        PhotoUtils.DialogConfig config = PhotoUtils.cfg;
        config.currentValue = 2;
        config.title = getString(StringIds.flashPower).replace("\n", " ");
        config.iconRes = DrawableIds.editIcon;
        config.prefix = "1/";
        config.suffix = "";
        // The pattern allows one to three digits with no leading zero, or an empty field; empty or
        // unparseable text later falls back to 1, meaning full power.
        config.pattern = "([1-9][0-9]{0,2})?";
        config.maxLength = 3;
        // 2 is InputType.TYPE_CLASS_NUMBER, which brings up a numeric keyboard.
        config.inputType = 2;
        // The "1/" is stripped because the dialog shows it as the prefix: "1/32" edits as "32",
        // and "1" stays "1".
        config.text = this.powerLabels[this.selectedIndices[2]].replace("1/", "");
        config.checkVisible = false;
        PhotoUtils.showEditDialog(this, this, this.pickerCallback);
    }

    private void onGuideNumberChanged(AbstractWheel slider, int oldItem, int newItem) {
        if (!this.updatingWheels) {
            this.selectedIndices[3] = newItem;
        }
    }

    /**
     * The range prefix and the accepted digit pattern depend on the unit system, since the guide
     * number list itself is rebuilt per unit in rebuildGuideNumberWheel.
     */
    private void showGuideNumberPicker(AbstractWheel slider, int currentItem) {
        PhotoUtils.DialogConfig config = PhotoUtils.cfg;
        config.currentValue = 3;
        config.title = getString(StringIds.guideNumber).replace("\n", " ");
        config.iconRes = DrawableIds.editIcon;
        config.prefix = this.distanceHelper.isSi() ? "(5\u201470)" : "(16\u2014230)";
        config.suffix = "";
        config.pattern = this.distanceHelper.isSi() ? "([1-6][0-9]?|70?)?" : "([1-9][0-9]?|1[0-9]{0,2}|2[0-2]?[0-9]?|230?)?";
        config.maxLength = 4;
        config.inputType = 2;
        config.text = this.exposureData.guideNumberLabels[this.selectedIndices[3]];
        config.checkVisible = false;
        PhotoUtils.showEditDialog(this, this, this.pickerCallback);
    }

    /**
     * The unit is applied in distanceHelper at once, but the guide number wheel and the result are
     * only rebuilt when a scroll finishes.
     */
    private void onDistanceUnitChanged(AbstractWheel slider, int oldItem, int newItem) {
        if (!this.updatingWheels) {
            this.selectedIndices[4] = this.distanceHelper.setDistanceUnit(newItem);
            this.distanceUnit = this.distanceHelper.getDistanceUnit();
        }
    }

    /**
     * The slider's floating label runs the raw slider index through PhotoUtils.indexToIso and adds
     * the current unit, the same mapping onDistanceSliderChanged uses.
     */
    private String formatSliderLabel(float value) {
        return PhotoUtils.formatLocale(Locale.getDefault(), "%d %s", Integer.valueOf(PhotoUtils.indexToIso((int) value)), this.distanceUnit);
    }

    /**
     * This only updates the stored index, the mapped value and its text while dragging; the result
     * is recomputed when the touch stops.
     */
    private void onDistanceSliderChanged(Slider slider, float value, boolean fromUser) {
        this.distanceIndex = (int) value;
        this.distanceValue = PhotoUtils.indexToIso(this.distanceIndex);
        this.uiHelper.setText(ViewIds.distanceValueText, PhotoUtils.formatLocale(Locale.getDefault(), " %d", Integer.valueOf(this.distanceValue)));
    }

    /**
     * The immersive and keep-screen-on flags come from the main screen's preferences, while this
     * screen's own choices are stored under this class's name.
     */
    private void loadPreferences() {
        SharedPreferences globalPrefs = getSharedPreferences(MainActivity.class.getName(), 0);
        this.immersiveMode = globalPrefs.getBoolean("ImmersiveMode", false);
        this.disableScreenOff = globalPrefs.getBoolean("DisableTurnOffScreen", false);
        // 128 is WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON; onDestroy clears it again under
        // the same condition.
        if (this.disableScreenOff) {
            getWindow().addFlags(128);
        }

        SharedPreferences prefs = getSharedPreferences(FlashActivity.class.getName(), 0);
        this.selectedIndices[0] = prefs.getInt("ApertureItem", 0);
        this.selectedIndices[1] = prefs.getInt("ISOItem", 0);
        this.selectedIndices[2] = prefs.getInt("FlashPowerItem", 0);
        this.selectedIndices[3] = prefs.getInt("GuideNumberItem", 0);
        // distanceHelper must already exist, because the stored unit item is applied through it
        // and the returned index is what gets kept.
        this.selectedIndices[4] = this.distanceHelper.setDistanceUnit(prefs.getInt("FlashDistanceUnitItem", 0));

        this.distanceUnit = this.distanceHelper.getDistanceUnit();
        this.distanceIndex = prefs.getInt("FlashDistanceIndex", 0);
        this.distanceValue = PhotoUtils.indexToIso(this.distanceIndex);
        this.lockMode = prefs.getInt("UnlockWheel", 2);

        // The exposure table is built after the unit is known, so that setStepMode can pick the SI
        // or non-SI guide number list before any wheel reads it.
        this.exposureData = new ExposureTable(this);
        this.exposureData.setRange(1.0d, 181.0d);
        this.exposureData.setStepMode(this.distanceHelper.isSi() ? 0 : 1);

        // Saved indices are clamped to the current table lengths, so a shorter aperture, ISO or
        // guide number list cannot cause an index past the end; the flash power list has a fixed
        // length of 8.
        this.selectedIndices[0] = Math.min(this.selectedIndices[0], this.exposureData.apertureLabels.length - 1);
        this.selectedIndices[1] = Math.min(this.selectedIndices[1], this.exposureData.isoLabels.length - 1);
        this.selectedIndices[3] = Math.min(this.selectedIndices[3], this.exposureData.guideNumberLabels.length - 1);
    }

    /**
     * Every slot except 4 is saved as an index; the distance is saved as the slider index, not the
     * mapped value.
     */
    private void savePreferences() {
        SharedPreferences.Editor editor = getSharedPreferences(FlashActivity.class.getName(), 0).edit();
        editor.putInt("ApertureItem", this.selectedIndices[0]);
        editor.putInt("ISOItem", this.selectedIndices[1]);
        editor.putInt("FlashPowerItem", this.selectedIndices[2]);
        editor.putInt("GuideNumberItem", this.selectedIndices[3]);
        editor.putInt("FlashDistanceIndex", this.distanceIndex);
        editor.putInt("FlashDistanceUnitItem", this.selectedIndices[4]);
        editor.putInt("UnlockWheel", this.lockMode);
        editor.apply();
    }

    private void initViews() {
        // The metrics must be loaded before ViewHelper is built, because it takes their scale.
        this.themeHelper.loadMetrics();
        setContentView(LayoutIds.activityFlash);
        this.uiHelper = new ViewHelper(this, this, this.themeHelper.scale);
        // The aperture calculator follows the camera's focal equivalence mode; its effectiveValue
        // becomes the f-number used in recalculateResults.
        this.calculator = new FocalLengthHelper(this, ((CameraData) this.exposureData.camera.cameraEntry.getData()).focalEquiMode);
        this.uiHelper.setupToolbar(ViewIds.toolbar, StringIds.flashTitle);
        this.uiHelper.setClickListenerEnabled(ViewIds.apertureLockButton, true);

        initExposureWheels();

        // The flash power wheel uses the fixed labels, so its index maps straight onto the 2^index
        // divisor.
        AbstractWheel flashPowerSlider = this.uiHelper.setupSlider(ViewIds.flashPowerWheel, LayoutIds.wheelItem, this.selectedIndices[2], new StringWheelAdapter(this, this.powerLabels));
        flashPowerSlider.addChangingListener((wheel, oldValue, newValue) -> onFlashPowerChanged(wheel, oldValue, newValue));
        // Each wheel uses the same scroll pattern: it suppresses the changing listener while
        // scrolling, then stores the final item and recomputes.
        flashPowerSlider.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                FlashActivity.this.updatingWheels = false;
                FlashActivity.this.selectedIndices[2] = wheel.getCurrentItem();
                FlashActivity.this.recalculateResults();
            }

            @Override
            public void onScrollingStarted(AbstractWheel wheel) {
                FlashActivity.this.updatingWheels = true;
            }
        });
        flashPowerSlider.addClickingListener((wheel, itemIndex) -> showFlashPowerPicker(wheel, itemIndex));

        AbstractWheel guideNumberSlider = this.uiHelper.setupSlider(ViewIds.guideNumberWheel, LayoutIds.guideNumberWheelItem, this.selectedIndices[3], new StringWheelAdapter(this, this.exposureData.guideNumberLabels));
        guideNumberSlider.addChangingListener((wheel, oldValue, newValue) -> onGuideNumberChanged(wheel, oldValue, newValue));
        guideNumberSlider.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                FlashActivity.this.updatingWheels = false;
                FlashActivity.this.selectedIndices[3] = wheel.getCurrentItem();
                FlashActivity.this.recalculateResults();
            }

            @Override
            public void onScrollingStarted(AbstractWheel wheel) {
                FlashActivity.this.updatingWheels = true;
            }
        });
        guideNumberSlider.addClickingListener((wheel, itemIndex) -> showGuideNumberPicker(wheel, itemIndex));

        // The distance unit wheel has no click picker; it can only be scrolled.
        AbstractWheel distanceUnitSlider = this.uiHelper.setupSlider(ViewIds.distanceUnitWheel, LayoutIds.unitWheelItem, this.selectedIndices[4], new StringWheelAdapter(this, this.distanceHelper.unitNames));
        distanceUnitSlider.addChangingListener((wheel, oldValue, newValue) -> onDistanceUnitChanged(wheel, oldValue, newValue));
        distanceUnitSlider.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                FlashActivity.this.updatingWheels = false;
                FlashActivity.this.selectedIndices[4] = FlashActivity.this.distanceHelper.setDistanceUnit(wheel.getCurrentItem());
                FlashActivity.this.distanceUnit = FlashActivity.this.distanceHelper.getDistanceUnit();
                // Changing the unit switches the guide number list between SI and non-SI, so the
                // wheel gets a new adapter before the result is recomputed.
                FlashActivity.this.rebuildGuideNumberWheel();
                FlashActivity.this.recalculateResults();
            }

            @Override
            public void onScrollingStarted(AbstractWheel wheel) {
                FlashActivity.this.updatingWheels = true;
            }
        });

        this.uiHelper.setClickListenerEnabled(ViewIds.distanceLockButton, true);
        TextView distanceText = (TextView) findViewById(ViewIds.distanceValueText);
        distanceText.setText(PhotoUtils.formatLocale(Locale.getDefault(), " %d", Integer.valueOf(this.distanceValue)));
        distanceText.setVisibility(View.VISIBLE);
        Slider distanceSlider = findViewById(ViewIds.distanceSlider);
        // The formatter is set before setValue below, so the first label already shows the mapped
        // value and the unit.
        distanceSlider.setLabelFormatter(value -> FlashActivity.this.formatSliderLabel(value));
        // Change events go to FlashSliderListener, which is built with this activity; the touch
        // listener below only handles the end of a drag.
        distanceSlider.addOnChangeListener(new FlashSliderListener(this));
        distanceSlider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) {
                onSliderStart(slider);
            }

            @Override
            public void onStopTrackingTouch(Slider slider) {
                onSliderStop(slider);
            }

            public void onSliderStart(Slider slider) {
            }

            public void onSliderStop(Slider slider) {
                FlashActivity.this.recalculateResults();
            }
        });
        // The slider is placed on the saved index after its listeners are attached.
        distanceSlider.setValue((float) this.distanceIndex);
        distanceSlider.setVisibility(View.VISIBLE);

        this.uiHelper.setText(ViewIds.cameraText, String.format("%s %s%s", new Object[]{this.exposureData.camera.cameraEntry.getCompanyName(), this.exposureData.camera.cameraEntry.getModelName(), this.exposureData.cameraSuffix}));
        this.uiHelper.setText(ViewIds.lensText, String.format("%s %s", new Object[]{this.exposureData.lens.result.getCompanyName(), this.exposureData.lens.result.getModelName()}));
        // One initial calculation fills the result fields once all wheels and the slider are set
        // up.
        recalculateResults();
    }

    /**
     * This hides the control whose value is being solved for and shows a closed lock on its
     * button; only modes 1 and 2 do anything.
     */
    private void applyUnlockState(int mode) {
        if (mode != 1) {
            if (mode == 2) {
                showDistanceSlider(DrawableIds.lockClosedIcon, false);
            }
        } else {
            showApertureWheel(DrawableIds.lockClosedIcon, false);
        }
    }

    /**
     * This undoes applyUnlockState for the given mode, showing the control again with an open
     * lock.
     */
    private void releaseUnlockState(int mode) {
        if (mode != 1) {
            if (mode == 2) {
                showDistanceSlider(DrawableIds.lockOpenIcon, true);
            }
        } else {
            showApertureWheel(DrawableIds.lockOpenIcon, true);
        }
    }

    /**
     * setStepMode must run before guideNumberLabels is read, so that the adapter gets the list for
     * the current unit system.
     */
    private void rebuildGuideNumberWheel() {
        this.exposureData.setStepMode(this.distanceHelper.isSi() ? 0 : 1);
        this.uiHelper.setSliderAdapter(ViewIds.guideNumberWheel, LayoutIds.guideNumberWheelItem, new StringWheelAdapter(this, this.exposureData.guideNumberLabels));
    }

    /**
     * GONE removes the distance slider and its text from the layout, whereas the aperture wheel
     * below only turns INVISIBLE and keeps its space.
     */
    private void showDistanceSlider(int imageResId, boolean enabled) {
        this.uiHelper.setImageResource(ViewIds.distanceLockButton, imageResId);
        findViewById(ViewIds.distanceSlider).setVisibility(enabled ? View.VISIBLE : View.GONE);
        findViewById(ViewIds.distanceValueText).setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    private void showApertureWheel(int imageResId, boolean enabled) {
        this.uiHelper.setImageResource(ViewIds.apertureLockButton, imageResId);
        ((AbstractWheel) findViewById(ViewIds.apertureWheel)).setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * All inputs are read by index from selectedIndices and the exposure tables, so every caller
     * has to store the new index before calling this.
     */
    private void recalculateResults() {
        if (!this.finished) {
            FocalLengthHelper calculator = this.calculator;
            ExposureTable exposure = this.exposureData;
            // This turns the selected aperture, corrected by the crop factor, into the
            // calculator's effectiveValue, which is read back as fNumber below.
            calculator.updateFNumber(exposure.apertureValues[this.selectedIndices[0]], exposure.getCropFactor(), ViewIds.effectiveApertureLabel, ViewIds.effectiveApertureValue);
            int iso = this.exposureData.isoValues[this.selectedIndices[1]];
            double powerStops = Math.pow(2.0d, this.selectedIndices[2]);
            int guideNumber = this.exposureData.guideNumbers[this.selectedIndices[3]];
            this.flashDistance = (double) PhotoUtils.indexToIso(this.distanceIndex);
            this.fNumber = this.calculator.effectiveValue;
            // Guide number adjusted for ISO and the flash power divisor
            double tunedValue = ((double) guideNumber) * Math.sqrt(((double) iso) / powerStops);
            // Example: guide number 40, ISO 100 and power index 2 (1/4) give 40 × sqrt(100 / 4) =
            // 200; the factor of 10 below is sqrt(100), so at ISO 100 and full power the plain
            // rule guide number = f-number × distance holds.
            int i = this.lockMode;
            if (i != 1) {
                if (i == 2) {
                    // In distance mode, continuing the example at f/4: 200 / (4 × 10) = 5 in the
                    // chosen unit.
                    this.flashDistance = tunedValue / (this.fNumber * 10.0d);
                }
            } else {
                // In aperture mode, a distance of 5 gives 200 / (5 × 10) = f/4; a distance of 0
                // would divide by zero, so this depends on what indexToIso returns for the
                // slider's lowest index.
                this.fNumber = tunedValue / (this.flashDistance * 10.0d);
            }
            double flashMeters = this.distanceHelper.toMeters(this.flashDistance);
            // The light percentage is measured in metres whatever unit is shown. At 5 m with a 1/4
            // divisor it is 100 / (25 × 4) = 1.00%, and it is capped at 100% for close or
            // full-power cases.
            this.lightPercentage = Math.min(100.0d / (Math.pow(flashMeters, 2.0d) * powerStops), 100.0d);
            i = this.lockMode;
            if (i != 1) {
                if (i == 2) {
                    this.uiHelper.setText(ViewIds.resultLabel, getString(StringIds.distance));
                    this.uiHelper.setText(ViewIds.resultValue, PhotoUtils.formatLocale(Locale.getDefault(), "%.2f %s", this.flashDistance, this.distanceUnit));
                    this.uiHelper.setVisibilityById(ViewIds.apertureExtraRow, View.GONE);
                }
            } else {
                this.uiHelper.setText(ViewIds.resultLabel, getString(StringIds.aperture));
                this.uiHelper.setText(ViewIds.resultValue, PhotoUtils.formatLocale(Locale.getDefault(), "f/%.1f", this.fNumber));
                this.uiHelper.setVisibilityById(ViewIds.apertureExtraRow, View.VISIBLE);
            }
            this.uiHelper.setText(ViewIds.lightPercentText, PhotoUtils.formatLocale(Locale.getDefault(), "%.2f%%", this.lightPercentage));
        }
    }

    /**
     * The aperture and ISO wheels are wired the same way as the others; the aperture wheel is
     * shown first so that applyUnlockState can hide it again in mode 1.
     */
    private void initExposureWheels() {
        AbstractWheel apertureSlider = this.uiHelper.setupSlider(ViewIds.apertureWheel, LayoutIds.apertureWheelItem, this.selectedIndices[0], new StringWheelAdapter(this, this.exposureData.apertureLabels));
        apertureSlider.addChangingListener((wheel, oldValue, newValue) -> onApertureChanged(wheel, oldValue, newValue));
        apertureSlider.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                FlashActivity.this.updatingWheels = false;
                FlashActivity.this.selectedIndices[0] = wheel.getCurrentItem();
                FlashActivity.this.recalculateResults();
            }

            @Override
            public void onScrollingStarted(AbstractWheel wheel) {
                FlashActivity.this.updatingWheels = true;
            }
        });
        apertureSlider.addClickingListener((wheel, itemIndex) -> showAperturePicker(wheel, itemIndex));
        apertureSlider.setVisibility(View.VISIBLE);

        AbstractWheel isoSlider = this.uiHelper.setupSlider(ViewIds.isoWheel, LayoutIds.wheelItem, this.selectedIndices[1], new StringWheelAdapter(this, this.exposureData.isoLabels));
        isoSlider.addChangingListener((wheel, oldValue, newValue) -> onIsoChanged(wheel, oldValue, newValue));
        isoSlider.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                FlashActivity.this.updatingWheels = false;
                FlashActivity.this.selectedIndices[1] = wheel.getCurrentItem();
                FlashActivity.this.recalculateResults();
            }

            @Override
            public void onScrollingStarted(AbstractWheel wheel) {
                FlashActivity.this.updatingWheels = true;
            }
        });
        isoSlider.addClickingListener((wheel, itemIndex) -> showIsoPicker(wheel, itemIndex));

        applyUnlockState(this.lockMode);
    }

    /**
     * Selecting the mode that is already active does nothing. Otherwise the old mode's control is
     * shown again before the new mode hides its own, and the result is then recomputed.
     */
    private void setUnlockMode(int mode) {
        int i = this.lockMode;
        if (i != mode) {
            releaseUnlockState(i);
            this.lockMode = mode;
            applyUnlockState(this.lockMode);
            recalculateResults();
        }
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Through API 25 the override is written into the current resources. super then gets the
        // override itself.
        if (Build.VERSION.SDK_INT <= 25) {
            Resources resources = getResources();
            resources.updateConfiguration(overrideConfiguration, resources.getDisplayMetrics());
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleManager.wrapContext(base));
    }

    /**
     * The aperture lock button switches to solving for aperture; the distance lock button switches
     * to solving for distance.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == ViewIds.apertureLockButton) {
            setUnlockMode(1);
        } else if (viewId == ViewIds.distanceLockButton) {
            setUnlockMode(2);
        }
    }

    /**
     * distanceHelper has to exist before loadPreferences, and loadPreferences must finish before
     * initViews, because the views read exposureData and selectedIndices.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("-> Enter Flash");
        this.distanceHelper = new UnitConverter(this);
        this.distanceHelper.selectDistanceGroup(2);
        loadPreferences();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.shareHelpMenu, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // finished is set before teardown so that any later recalculateResults call returns at
        // once.
        this.finished = true;
        super.onDestroy();
        Logger.log("-> Exit Flash");
        if (this.disableScreenOff) {
            getWindow().clearFlags(128);
        }
        // The view tree is passed to ViewHelper.releaseView after the keep-screen-on flag has been
        // cleared.
        ViewHelper.releaseView(findViewById(ViewIds.rootLayout));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        String buffer;
        if (itemId == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        if (itemId == ViewIds.menuHelp) {
            new ExternalLinks(this).openHelp("Flash");
            return true;
        }
        if (itemId == ViewIds.menuShare) {
            // The share text reuses the values computed by the last recalculateResults run,
            // together with the current power and guide number labels, the unit and the camera's
            // crop factor.
            buffer = PhotoUtils.formatLocale(Locale.getDefault(), "%s %s (x%.1f)\n\n", this.exposureData.camera.cameraEntry.getCompanyName(), this.exposureData.camera.cameraEntry.getModelName(), this.exposureData.getCropFactor()).concat(String.format("%s %s\n", new Object[]{getString(StringIds.flashPower).replace("\n", " "), this.powerLabels[this.selectedIndices[2]]})).concat(String.format("%s %s %s\n", new Object[]{getString(StringIds.guideNumber).replace("\n", " "), this.exposureData.guideNumberLabels[this.selectedIndices[3]], this.distanceUnit})).concat(PhotoUtils.formatLocale(Locale.getDefault(), "f/%.1f, ISO %d, %.2f %s (\u21af%.2f%%)\n", this.fNumber, this.exposureData.isoValues[this.selectedIndices[1]], this.flashDistance, this.distanceUnit, this.lightPercentage));
            startActivity(ViewHelper.createShareIntent(getString(StringIds.shareTitle), getString(StringIds.flashTitle), buffer));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * The choices are saved on every stop, so they carry over even if the activity is later
     * destroyed without warning.
     */
    @Override
    public void onStop() {
        savePreferences();
        super.onStop();
    }

    /**
     * Immersive mode is applied again each time the window regains focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && this.immersiveMode) {
            ViewHelper.setupImmersive(getWindow().getDecorView());
        }
    }
}

/*
 * Computes the shutter time for a chosen exposure value from three wheel selections (focal length,
 * aperture, ISO) and shows it with a handheld-speed hint, a filter level, the resulting EV and a
 * countdown timer. onStart loads the saved wheel indices and EV slider position, builds the
 * ExposureTable, then setupViews wires the wheels, the slider and the buttons and ends with
 * updateDisplay. Wheel drags, the EV slider and the value dialogs all lead to updateDisplay, which
 * does nothing while paused is set or before onViewCreated has stored the activity. onStop writes
 * the indices back to the same preferences file that loadState reads.
 */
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

import antistatic.spinnerwheel.AbstractWheel;

import com.google.android.material.slider.Slider;

import java.util.Locale;

import app.camera2.CameraData;
import app.camera2.LensData;
import app.ui.CountdownAlarm;
import app.ui.SecondarySliderListener;
import app.ui.ViewHelper;

import wheel.StringWheelAdapter;

public class ExposureFragment2 extends Fragment implements View.OnClickListener, View.OnLongClickListener {
    private Context context;
    private Activity activity;
    private CountdownAlarm timerControl;
    private ViewHelper helper;
    private FocalLengthHelper lensSpecs;
    private ExposureTable table;
    /**
     * Starts true so updateDisplay does nothing until onStart clears it; onPause sets it again.
     */
    private boolean paused = true;
    /**
     * Last computed shutter time in seconds; the report button sends it as SrcSpeedValue.
     */
    private double shutterSpeed;
    /**
     * Slider position; exposureValue is this times 0.25, so position 4 gives +1.00 EV.
     */
    private int exposureIndex;
    /**
     * Wheel positions in the order focal length, aperture, ISO; each one indexes the matching
     * label and value arrays of table.
     */
    private final int[] selectedIndices = new int[3];
    /**
     * Shared by all three wheels: while a wheel is dragged, changing events leave selectedIndices
     * alone, and the finished-scroll handler reads the final position instead.
     */
    private boolean scrolling = false;
    /**
     * Focal wheel the listeners were last attached to; a re-inflated layout brings a new instance.
     */
    private AbstractWheel boundFocal;
    private float scale;
    private float exposureValue;
    /**
     * Indexed with exposureIndex / 2, so slider positions 0 and 1 share the first icon, 2 and 3
     * the second, and so on; exposureLabels is indexed the same way.
     */
    private final int[] exposureIcons = {
            R.drawable.exposure_plus_2, R.drawable.exposure_plus_1_5,
            R.drawable.exposure_plus_1, R.drawable.exposure_0,
            R.drawable.exposure_minus_1, R.drawable.exposure_minus_1_5,
            R.drawable.exposure_minus_2
    };
    private final int[] exposureLabels = {
            R.string.over_exposed_by_plus2ev, R.string.over_exposed_by_plus1_5ev,
            R.string.over_exposed_by_plus1ev, R.string.perfectly_exposed,
            R.string.under_exposed_by_minus1ev, R.string.under_exposed_by_minus1_5ev,
            R.string.under_exposed_by_minus2ev
    };
    /**
     * Runs when a value dialog closes, but only if it was confirmed. The wheel number given to the
     * dialog (0, 1 or 2 from the show*Picker methods) picks both the wheel and the parser, and the
     * typed text is turned into a table index. Text that cannot be parsed falls back to the lens
     * minimum focal length rounded to an int, the lens maximum aperture or the camera minimum ISO.
     */
    private final PhotoUtils.InputCallback spinnerListener = () -> {
        if (PhotoUtils.cfg.confirmed) {
            final int[] spinnerId = {R.id.sp_focal, R.id.sp_aperture, R.id.sp_iso};
            final AbstractWheel spinner = activity.findViewById(spinnerId[PhotoUtils.cfg.currentValue]);
            // 0: focal length, 1: aperture, 2: ISO
            switch (PhotoUtils.cfg.currentValue) {
                case 0 -> {
                    final int focalLength = PhotoUtils.parseIntOr(PhotoUtils.cfg.text,
                            (int) Math.round(((LensData) table.lens.result.getData()).getFocalMin()));
                    spinner.setCurrentItem(table.focalIndex(focalLength));
                }
                case 1 -> {
                    final double aperture = PhotoUtils.parseDoubleOr(PhotoUtils.cfg.text,
                            ((LensData) table.lens.result.getData()).getApertureMax());
                    spinner.setCurrentItem(table.apertureIndex(aperture));
                }
                case 2 -> {
                    final int rawIso = PhotoUtils.parseIntOr(PhotoUtils.cfg.text,
                            ((CameraData) table.camera.cameraEntry.getData()).getIsoMin());
                    spinner.setCurrentItem(table.isoIndex(rawIso));
                }
            }
            updateDisplay();
        }
    };

    /**
     * Static entry for SecondarySliderListener, which is built with this fragment; it forwards
     * every slider change to applyExposureValue.
     */
    public static void onSliderChanged(ExposureFragment2 fragment, Slider slider, float value, boolean fromUser) {
        fragment.applyExposureValue(slider, value, fromUser);
    }

    private void updateDisplay() {
        final String format = "%+.2f";
        if (paused || activity == null)
            return;
        // The shutter formula and the handheld speed below read effectiveValue and cropFocalLength
        // from lensSpecs after these two updates.
        lensSpecs.updateFocalLength(table.focalValues[selectedIndices[0]], table.getCropFactor(),
                R.id.tv_focal_length, R.id.tv_focal_length_equiv);
        lensSpecs.updateFNumber(table.apertureValues[selectedIndices[1]], table.getCropFactor(),
                R.id.tv_aperture, R.id.tv_aperture_equiv);
        final int iso = table.isoValues[selectedIndices[2]];
        // t = N² / (2^EV · ISO / 100)
        shutterSpeed = lensSpecs.effectiveValue * lensSpecs.effectiveValue / Math.exp(exposureValue * Math.log(2) - Math.log(100.0 / iso));
        final double filterRatio = table.speedToStops(shutterSpeed);
        helper.setText(R.id.tv_shutter_speed, table.formatSpeed(shutterSpeed));
        helper.setImageResource(R.id.iv_filter_level, PhotoUtils.pickFilterLevelByRatio(filterRatio,
                lensSpecs.cropFocalLength, ((CameraData) table.camera.cameraEntry.getData()).stabStops));
        // Handheld limit is 2^stabStops / crop focal length; 3 stabilization stops at 80 mm gives
        // 8 / 80 = 0.1 s.
        helper.setText(R.id.tv_handheld_speed,
                table.formatSpeed(Math.pow(2, ((CameraData) table.camera.cameraEntry.getData()).stabStops) / lensSpecs.cropFocalLength));
        // Recomputes the EV from the aperture, shutter time and ISO; the color below shows how far
        // it lies from the slider EV.
        final double newEv = PhotoUtils.computeExposureValue(lensSpecs.effectiveValue, shutterSpeed, iso);
        final TextView outputText = activity.findViewById(R.id.tv_ev_difference);
        if (outputText != null) {
            // More than 0.5 EV apart is red, more than 0.25 amber, otherwise green; a slider value
            // of +1.00 against a computed +0.70 differs by 0.30 and shows amber.
            if (Math.abs(exposureValue - newEv) > 0.5)
                outputText.setTextColor(Color.RED);
            else if (Math.abs(exposureValue - newEv) > 0.25)
                outputText.setTextColor(Color.rgb(255, 201, 14));
            else
                outputText.setTextColor(Color.GREEN);
            outputText.setText(PhotoUtils.formatLocale(Locale.getDefault(), format, newEv));
        }
        // The timer gets whole seconds in milliseconds: 8.4 s becomes 8000 ms, and anything under
        // 0.5 s becomes 0.
        timerControl.update(Math.round(shutterSpeed) * 1000L);
    }

    private float exposureStepValue(final int exposureIndex) {
        return exposureIndex * 0.25f;
    }

    /**
     * Change events store the index only outside a drag and do not refresh the display; drags
     * refresh in onScrollingFinished instead. The aperture and ISO variants follow the same rule.
     */
    private void updateFocalIndex(AbstractWheel spinner, int oldIndex, int newIndex) {
        if (!scrolling) {
            selectedIndices[0] = newIndex;
        }
    }

    /**
     * Opens the focal dialog showing the current label; the 0 matches the focal case in
     * spinnerListener.
     */
    private void showFocalPicker(AbstractWheel spinner, int index) {
        PhotoUtils.showFocalLengthDialog(activity, context, 0, table.focalLabels[selectedIndices[0]],
                spinnerListener);
    }

    private void updateApertureIndex(AbstractWheel spinner, int oldIndex, int newIndex) {
        if (!scrolling) {
            selectedIndices[1] = newIndex;
        }
    }

    private void showAperturePicker(AbstractWheel spinner, int index) {
        PhotoUtils.showApertureDialog(activity, context, 1, table.apertureLabels[selectedIndices[1]],
                spinnerListener);
    }

    private void updateIsoIndex(AbstractWheel spinner, int oldIndex, int newIndex) {
        if (!scrolling) {
            selectedIndices[2] = newIndex;
        }
    }

    private void showIsoPicker(AbstractWheel spinner, int index) {
        PhotoUtils.showIntegerDialog(activity, context, 2, table.isoLabels[selectedIndices[2]],
                spinnerListener);
    }

    private String formatEvLabel(float value) {
        return PhotoUtils.formatLocale(Locale.getDefault(), "%+.2f",
                exposureStepValue((int) value));
    }

    private void applyExposureValue(Slider slider, float value, boolean fromUser) {
        // The slider value is truncated to an int position; the EV text, label, icon and result
        // all come from it.
        exposureIndex = (int) value;
        exposureValue = exposureStepValue(exposureIndex);
        helper.setText(R.id.tv_ev_value, PhotoUtils.formatLocale(Locale.getDefault(), " %+.2f", exposureValue));
        helper.setHtmlTextById(R.id.tv_ev_label,
                PhotoUtils.formatLocale(Locale.getDefault(), "%s <small>(\u2248%+.2f)</small>", getString(R.string.exposure_value), exposureValue));
        helper.setImageDrawable(R.id.iv_exposure_icon,
                androidx.core.content.res.ResourcesCompat.getDrawable(activity.getResources(),
                        exposureIcons[exposureIndex / 2], activity.getTheme()));
        helper.setText(R.id.tv_exposure_label, getString(exposureLabels[exposureIndex / 2]));
        updateDisplay();
    }

    private void loadState() {
        // Mode 0 is private access; the file is named after this class and shared with saveState.
        final SharedPreferences sharedPreferences = activity.getSharedPreferences(ExposureFragment2.class.getName(), 0);
        selectedIndices[0] = sharedPreferences.getInt("FocalItem", 0);
        // Defaults when nothing is saved: first focal entry, seventh aperture entry, first ISO
        // entry and slider position 4 (+1.00 EV).
        selectedIndices[1] = sharedPreferences.getInt("ApertureItem", 6);
        selectedIndices[2] = sharedPreferences.getInt("ISOItem", 0);
        exposureIndex = sharedPreferences.getInt("ExposureValueIndex", 4);
        exposureValue = exposureStepValue(exposureIndex);
        table = new ExposureTable(activity);
        // The ISO range keeps the camera limits but narrows them to at least 50 and at most 400,
        // so a camera rated 100 to 6400 gets 100 to 400.
        table.setRange(1, 181);
        table.setIsoRange(Math.max(50, ((CameraData) table.camera.cameraEntry.getData()).getIsoMin()),
                Math.min(400, ((CameraData) table.camera.cameraEntry.getData()).getIsoMax()));
        // Saved indices can point past shorter arrays once the table is rebuilt, so each is capped
        // at the last entry.
        selectedIndices[0] = Math.min(selectedIndices[0], table.focalLabels.length - 1);
        selectedIndices[1] = Math.min(selectedIndices[1], table.apertureLabels.length - 1);
        selectedIndices[2] = Math.min(selectedIndices[2], table.isoLabels.length - 1);
    }

    private void saveState() {
        final SharedPreferences sharedPreferences = activity.getSharedPreferences(ExposureFragment2.class.getName(), 0);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("FocalItem", selectedIndices[0]);
        editor.putInt("ApertureItem", selectedIndices[1]);
        editor.putInt("ISOItem", selectedIndices[2]);
        editor.putInt("ExposureValueIndex", exposureIndex);
        editor.apply();
    }

    /**
     * Rebuilds helper and lensSpecs on every call. An existing CountdownAlarm is reused through
     * rebind instead of being recreated.
     */
    private void setupViews() {
        if (activity == null)
            return;
        helper = new ViewHelper(activity, this, this, scale);
        lensSpecs = new FocalLengthHelper(activity, ((CameraData) table.camera.cameraEntry.getData()).focalEquiMode);
        if (timerControl == null) {
            timerControl = new CountdownAlarm(activity, R.id.btn_timer_toggle, R.id.btn_timer_reset, R.id.btn_alarm);
        } else {
            timerControl.rebind(activity, R.id.btn_timer_toggle, R.id.btn_timer_reset, R.id.btn_alarm);
        }
        lensSpecs.setEquivalentNote(R.id.tv_exposure_equiv_note);
        final AbstractWheel spFocal = helper.setupSlider(R.id.sp_focal, R.layout.wheel_focal,
                selectedIndices[0], new StringWheelAdapter(context, table.focalLabels));
        // The focal wheel's identity decides for all three wheels and the slider: listeners are
        // added only for a newly inflated layout, so repeated setupViews calls from onStart do not
        // stack duplicate listeners.
        final boolean bind = spFocal != boundFocal;
        boundFocal = spFocal;
        if (bind) spFocal.addChangingListener((w, oldIndex, newIndex) -> updateFocalIndex(w, oldIndex, newIndex));
        if (bind) spFocal.addScrollingListener(new antistatic.spinnerwheel.OnWheelScrollListener() {
            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                scrolling = false;
                // Reads the final position after the drag, since changing events were ignored
                // while scrolling was true.
                selectedIndices[0] = wheel.getCurrentItem();
                updateDisplay();
            }

            @Override
            public void onScrollingStarted(AbstractWheel wheel) {
                scrolling = true;
            }
        });
        if (bind) spFocal.addClickingListener(this::showFocalPicker);
        final AbstractWheel spAperture = helper.setupSlider(R.id.sp_aperture, R.layout.wheel_aperture,
                selectedIndices[1], new StringWheelAdapter(context, table.apertureLabels));
        if (bind) spAperture.addChangingListener((w, oldIndex, newIndex) -> updateApertureIndex(w, oldIndex, newIndex));
        if (bind) spAperture.addScrollingListener(new antistatic.spinnerwheel.OnWheelScrollListener() {
            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                scrolling = false;
                selectedIndices[1] = wheel.getCurrentItem();
                updateDisplay();
            }

            @Override
            public void onScrollingStarted(AbstractWheel wheel) {
                scrolling = true;
            }
        });
        if (bind) spAperture.addClickingListener(this::showAperturePicker);
        final AbstractWheel spIso = helper.setupSlider(R.id.sp_iso, R.layout.wheel_iso,
                selectedIndices[2], new StringWheelAdapter(context, table.isoLabels));
        if (bind) spIso.addChangingListener((w, oldIndex, newIndex) -> updateIsoIndex(w, oldIndex, newIndex));
        if (bind) spIso.addScrollingListener(new antistatic.spinnerwheel.OnWheelScrollListener() {
            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                scrolling = false;
                selectedIndices[2] = wheel.getCurrentItem();
                updateDisplay();
            }

            @Override
            public void onScrollingStarted(AbstractWheel wheel) {
                scrolling = true;
            }
        });
        if (bind) spIso.addClickingListener(this::showIsoPicker);
        helper.setHtmlTextById(R.id.tv_ev_title, getString(R.string.exposure_title));
        helper.setText(R.id.tv_ev_value, PhotoUtils.formatLocale(Locale.getDefault(), " %+.2f", exposureValue));
        helper.setHtmlTextById(R.id.tv_ev_label,
                PhotoUtils.formatLocale(Locale.getDefault(), "%s <small>(\u2248%+.2f)</small>", getString(R.string.exposure_value), exposureValue));
        final Slider sldEv = activity.findViewById(R.id.sld_ev);
        // The slider tooltip shows the position as EV, so position 6 shows +1.50.
        sldEv.setLabelFormatter(ev -> formatEvLabel(ev));
        if (bind) sldEv.addOnChangeListener(new SecondarySliderListener(this));
        // Only stopTracking triggers a refresh; startTracking is a no-op.
        if (bind) sldEv.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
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
        // Restores the saved position; exposureValue was already set by loadState, so the labels
        // above already match it.
        sldEv.setValue(exposureIndex);
        helper.setClickListenerEnabled(R.id.btn_equiv_report, true);
        helper.setListenersEnabled(R.id.btn_timer_toggle, true, true);
        helper.setClickListenerEnabled(R.id.btn_alarm, true);
        // Runs the computation only because onStart clears paused before calling setupViews.
        updateDisplay();
    }

    @Override
    public void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onStart() {
        // Order matters: paused is cleared before setupViews so its closing updateDisplay runs,
        // and loadState builds table before setupViews reads it.
        super.onStart();
        paused = false;
        loadState();
        setupViews();
    }

    @Override
    public void onStop() {
        saveState();
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // activity stays null until here, so setupViews and updateDisplay return early before the
        // view exists.
        activity = getActivity();
    }

    public String getSummaryText() {
        // Built from lensSpecs and the texts currently on screen, so it reflects the last
        // updateDisplay; lensSpecs exists only after setupViews has run.
        final String summary = PhotoUtils.formatLocale(Locale.getDefault(),
                "%d mm, f/%.1f, ISO %d", lensSpecs.lensFocalLength,
                lensSpecs.effectiveValue, table.isoValues[selectedIndices[2]]);
        return summary.concat(String.format(", \u231b %s", ((TextView) activity.findViewById(R.id.tv_shutter_speed)).getText()))
                .concat(String.format(", (EV\u2081\u2080\u2080=%s)\n", ((TextView) activity.findViewById(R.id.tv_ev_difference)).getText()));
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (R.id.btn_timer_toggle == id) {
            timerControl.toggleView();
        } else if (R.id.btn_alarm == id) {
            timerControl.restartIfActive();
        } else if (R.id.btn_equiv_report == id) {
            // Hands the current aperture, ISO and computed shutter time to the equivalent-exposure
            // screen.
            final Bundle cameraSettings = new Bundle();
            cameraSettings.putDouble("SrcApertureValue", table.apertureValues[selectedIndices[1]]);
            cameraSettings.putInt("SrcIsoValue", table.isoValues[selectedIndices[2]]);
            cameraSettings.putDouble("SrcSpeedValue", shutterSpeed);
            final Intent intent = new Intent(activity, EquivalentExposureActivity.class);
            intent.putExtras(cameraSettings);
            startActivity(intent);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-inflates the layout into the fragment's own root view and then rebinds; the new focal
        // wheel is a different instance, so setupViews adds its listeners again.
        final ViewGroup container = (ViewGroup) getView();
        if (container != null) {
            container.removeAllViewsInLayout();
            container.addView(onCreateView(activity.getLayoutInflater(), container, null));
            setupViews();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Consumes the long press only for the timer button; other views get false.
        if (v.getId() == R.id.btn_timer_toggle) {
            timerControl.resumeTimer();
            return true;
        }
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Read when setupViews creates the ViewHelper, so a new scale applies from the next
     * setupViews.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_exposure, container, false);
    }

    @Override
    public void onDestroy() {
        // timerControl is created only in setupViews and may still be null here.
        if (timerControl != null)
            timerControl.release();
        super.onDestroy();
    }
}

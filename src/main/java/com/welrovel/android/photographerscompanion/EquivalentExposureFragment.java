/*
 * Computes a shutter time from an exposure compensation slider and three wheels for focal length,
 * aperture and ISO, and shows how far the resulting EV is from the chosen compensation. onStart
 * first calls restoreState, which reads the saved indices and builds the ExposureTable. It then
 * calls setupWheels, which builds the helpers, views and listeners. Wheel scrolls, picker dialogs
 * and the slider write selectedItems or exposureValue and then call updateExposure, which
 * refreshes the shutter, filter icon, crop speed, EV colour and countdown. The paused flag and a
 * null activity block updates. The syncing flag is shared by all three wheels. onStop saves the
 * indices back to SharedPreferences.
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

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.slider.Slider;

import java.util.Locale;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelScrollListener;
import app.camera2.CameraData;
import app.camera2.LensData;
import app.ui.CountdownAlarm;
import ui.Drawables;
import ui.Ids;
import ui.Layouts;
import app.ui.SettingsSliderListener;
import ui.Strings;
import app.ui.ViewHelper;
import wheel.StringWheelAdapter;

/**
 * {@link Fragment} that computes the exposure time for a chosen exposure value, aperture and ISO.
 */
public class EquivalentExposureFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {
    /*
     * Application context.
     */
    private Context context;
    /*
     * The activity associated with this fragment.
     */
    private Activity activity;
    /*
     * Scale value of view objects.
     */
    private float scale;
    /*
     * Paused application.
     */
    private boolean paused = true;
    /*
     * Shutter value.
     */
    private double speedValue;
    /*
     * Exposure value tables for the current camera and lens.
     */
    private ExposureTable data;
    /*
     * Helper for the views of this fragment.
     */
    private ViewHelper controls;
    /*
     * The focal length equivalent and aperture effective values.
     */
    private FocalLengthHelper lensInfo;
    /*
     * The selected values.
     */
    private final int[] selectedItems = new int[3];
    /*
     * Set while a wheel is scrolling.
     */
    private boolean syncing = false;
    /*
     * The exposure compensation index.
     */
    private int exposureIndex;
    /*
     * The exposure compensation value.
     */
    private float exposureValue;
    /*
     * Countdown timer for the exposure time.
     */
    private CountdownAlarm actions;
    /*
     * Focal length wheel whose layout already has its listeners.
     */
    private AbstractWheel boundFocalWheel;

    /*
     * Icons and labels per exposure compensation step.
     */
    private final int[] icons = {
            Drawables.exposureIcon0, Drawables.exposureIcon1, Drawables.exposureIcon2, Drawables.exposureIcon3,
            Drawables.exposureIcon4, Drawables.exposureIcon5, Drawables.exposureIcon6};
    /**
     * Indexed by exposureIndex / 2, the same as icons, so each entry covers two slider steps;
     * index 5 picks entry 2.
     */
    private final int[] labelIds = {
            Strings.exposureLabel0, Strings.exposureLabel1, Strings.exposureLabel2, Strings.exposureLabel3,
            Strings.exposureLabel4, Strings.exposureLabel5, Strings.exposureLabel6};

    /**
     * Called by the slider change listener.
     */
    public static void handleSliderChange(EquivalentExposureFragment equivalentExposureFragment, Slider slider, float value, boolean fromUser) {
        // Static bridge to the private applySliderValue; setupWheels hands this fragment to the
        // SettingsSliderListener it registers on the slider.
        equivalentExposureFragment.applySliderValue(slider, value, fromUser);
    }

    /*
     * Update exposure time.
     */
    private void updateExposure() {
        // onStart clears paused before it calls setupWheels, so the first update at the end of
        // setupWheels runs; activity stays null until onViewCreated.
        if (paused || activity == null)
            return;

        // Update focal length
        lensInfo.updateFocalLength(data.focalValues[selectedItems[0]], data.getCropFactor(), Ids.focalText, Ids.focalSuffixText);

        // Update aperture value
        lensInfo.updateFNumber(data.apertureValues[selectedItems[1]], data.getCropFactor(), Ids.fNumberText, Ids.fNumberSuffixText);

        // Updated ISO and shutter parameters
        int isoValue = data.isoValues[selectedItems[2]];
        // Equals 2^exposureValue × ISO / 100. With compensation +3.00 and ISO 400 this gives 8 × 4
        // = 32.
        double sv = Math.exp(exposureValue * Math.log(2.0d) - Math.log(100.0d / isoValue));
        // Shutter time is the squared effective f-number over sv. For f/4 and sv 32 that is 16 /
        // 32 = 0.5.
        double speed = (lensInfo.effectiveValue * lensInfo.effectiveValue) / sv;
        // Kept in a field so that onClick can pass it on and the countdown can use it.
        speedValue = speed;

        // Report exposure time and derived values
        double fullEV = data.speedToStops(speed);
        // fullEV expresses the time in stops. pickFilterLevelByRatio uses it together with the
        // crop focal length and the stabilisation stops to choose the filter icon.
        controls.setText(Ids.shutterText, data.formatSpeed(speedValue));

        controls.setImageResource(
                Ids.ndFilterIcon, PhotoUtils.pickFilterLevelByRatio(fullEV, lensInfo.cropFocalLength,
                        ((CameraData) data.camera.cameraEntry.getData()).stabStops));

        // Computes 2^stabStops divided by the crop-equivalent focal length. With 3 stops at 50 mm
        // this is 8 / 50 = 0.16.
        controls.setText(Ids.cropSpeedText,
                data.formatSpeed(Math.pow(2.0d, ((CameraData) data.camera.cameraEntry.getData()).stabStops)
                        / lensInfo.cropFocalLength));

        // Recomputes the EV from the values actually used, so rounding in the table shows up as a
        // gap from the slider value.
        double ev = PhotoUtils.computeExposureValue(lensInfo.effectiveValue, speed, isoValue);
        TextView textView = activity.findViewById(Ids.evValueText);

        // A gap over 0.5 shows red, over 0.25 shows amber, and anything else shows green. For
        // example, a slider value of 3.00 against a computed 3.30 gives 0.30, which is amber.
        if (Math.abs(exposureValue - ev) > 0.5d) {
            textView.setTextColor(Color.RED);
        } else if (Math.abs(exposureValue - ev) > 0.25d) {
            textView.setTextColor(Color.rgb(255, 201, 14));
        } else {
            textView.setTextColor(Color.GREEN);
        }
        textView.setText(PhotoUtils.formatLocale(Locale.getDefault(), "%+.2f", ev));

        // The time is rounded to whole seconds before it becomes milliseconds. So 0.5 s becomes
        // 1000 ms and 0.4 s becomes 0 ms.
        actions.update(Math.round(speedValue) * 1000L);
    }

    /**
     * Helper to map slider index to actual value.
     */
    private float indexToValue(int index) {
        // Slider index 0 maps to +2.00 and each step adds 0.25, so the default index 4 gives
        // +3.00.
        return 2.0f + index * 0.25f;
    }

    /**
     * Called when the focal length wheel changes.
     */
    private void onFocalChanged(final AbstractWheel wheel, final int oldValue, final int newValue) {
        // While a scroll is in progress, intermediate items are ignored and onScrollingFinished
        // records the final one. No recompute happens here; for a dialog-driven change the dialog
        // callback recomputes instead.
        if (!syncing) {
            selectedItems[0] = newValue;
        }
    }

    /**
     * Called when the focal length wheel is clicked.
     */
    private void showFocalPicker(AbstractWheel wheel, int position) {
        // Show the focal length selection dialog.
        PhotoUtils.showFocalLengthDialog(activity, context, 0, data.focalLabels[selectedItems[0]], wheelListener);
    }

    /**
     * Called when the aperture wheel changes.
     */
    private void onApertureChanged(final AbstractWheel wheel, final int oldValue, final int newValue) {
        // Same rule as onFocalChanged, for slot 1 (aperture).
        if (!syncing) {
            selectedItems[1] = newValue;
        }
    }

    /**
     * Called when the aperture number wheel is clicked.
     */
    private void showAperturePicker(AbstractWheel wheel, int position) {
        // Show the aperture selection dialog.
        PhotoUtils.showApertureDialog(activity, context, 1, data.apertureLabels[selectedItems[1]], wheelListener);
    }

    /**
     * Called when the ISO wheel changes.
     */
    private void onIsoChanged(final AbstractWheel wheel, final int oldValue, final int newValue) {
        // Same rule as onFocalChanged, for slot 2 (ISO).
        if (!syncing) {
            selectedItems[2] = newValue;
        }
    }

    /**
     * Called when the ISO wheel is clicked.
     */
    private void showIsoPicker(AbstractWheel wheel, int position) {
        // Show the ISO selection dialog.
        PhotoUtils.showIntegerDialog(activity, context, 2, data.isoLabels[selectedItems[2]], wheelListener);
    }

    /**
     * Callback invoked when a value changes in the dialog
     */
    private final PhotoUtils.InputCallback wheelListener = new PhotoUtils.InputCallback() {
        // The dialogs started by the show*Picker methods report back here. Their ids 0, 1 and 2
        // index wheelIds below.
        @Override
        public void onDone() {
            // The dialog result is read from the static PhotoUtils.cfg, not passed as a parameter.
            PhotoUtils.DialogConfig dialogConfig = PhotoUtils.cfg;

            // A cancelled dialog leaves wheels and exposure unchanged.
            if (!dialogConfig.confirmed) return;

            int[] wheelIds = {Ids.focalWheel, Ids.apertureWheel, Ids.isoWheel};
            AbstractWheel targetWheel = activity.findViewById(wheelIds[dialogConfig.currentValue]);

            switch (dialogConfig.currentValue) {
                case 0: // Focal length
                    // Text that does not parse falls back to the lens minimum focal length,
                    // rounded to whole millimetres. This callback never writes selectedItems; the
                    // index changes only through the wheel's listeners.
                    int focalLen = PhotoUtils.parseIntOr(dialogConfig.text, (int) Math.round(((LensData) data.lens.result.getData()).getFocalMin()));
                    targetWheel.setCurrentItem(data.focalIndex(focalLen));
                    break;
                case 1: { // Aperture
                    // Text that does not parse falls back to the lens maximum aperture value.
                    double aperture = PhotoUtils.parseDoubleOr(dialogConfig.text, ((LensData) data.lens.result.getData()).getApertureMax());
                    targetWheel.setCurrentItem(data.apertureIndex(aperture));
                    break;
                }
                case 2: // ISO
                    // Text that does not parse falls back to the camera minimum ISO.
                    int iso = PhotoUtils.parseIntOr(dialogConfig.text, ((CameraData) data.camera.cameraEntry.getData()).getIsoMin());
                    targetWheel.setCurrentItem(data.isoIndex(iso));
                    break;
                default:
                    break;
            }

            // Recomputes once, after the wheel has been moved.
            updateExposure();
        }

    };

    /**
     * Formats the exposure slider label.
     */
    private String formatLabel(float value) {
        // The slider works in indexes, so the label maps them first; value 4 is shown as "+3.00".
        return PhotoUtils.formatLocale(Locale.getDefault(), "%+.2f", indexToValue((int) value));
    }

    /**
     * Called when the exposure compensation slider value changes.
     */
    private void applySliderValue(Slider slider, float value, boolean fromUser) {
        // Truncates the float slider value to the integer index that is also saved.
        exposureIndex = (int) value;
        exposureValue = indexToValue(exposureIndex);
        controls.setText(Ids.sliderValueText, PhotoUtils.formatLocale(Locale.getDefault(), " %+.2f", exposureValue));
        controls.setHtmlTextById(Ids.sliderDescText, PhotoUtils.formatLocale(Locale.getDefault(), "%s <small>(≈%+.2f)</small>", getString(Strings.sliderDescString), exposureValue));
        // Icon and label change every two steps, so indexes 4 and 5 share entry 2.
        controls.setImageDrawable(Ids.sliderIcon, ResourcesCompat.getDrawable(activity.getResources(), icons[exposureIndex / 2], activity.getTheme()));
        controls.setText(Ids.sliderLabelText, getString(labelIds[exposureIndex / 2]));
        updateExposure();
    }

    /**
     * Load saved preferences.
     */
    private void restoreState() {
        // The preferences file is named after this class, and saveState writes the same four keys
        // to it.
        SharedPreferences preferences = activity.getSharedPreferences(EquivalentExposureFragment.class.getName(), Context.MODE_PRIVATE);

        // Restore saved preferences values
        selectedItems[0] = preferences.getInt("FocalItem", 0);
        // With nothing saved, the defaults are aperture item 6 and exposure index 4 (+3.00).
        selectedItems[1] = preferences.getInt("ApertureItem", 6);
        selectedItems[2] = preferences.getInt("ISOItem", 0);
        exposureIndex = preferences.getInt("ExposureValueIndex", 4);
        exposureValue = indexToValue(exposureIndex);

        // Initialize data from current camera
        data = new ExposureTable(activity);
        data.setRange(1.0, 181.0);
        // The ISO list is the camera's range narrowed to 50 at least and 400 at most.
        data.setIsoRange(
                Math.max(50, ((CameraData) data.camera.cameraEntry.getData()).getIsoMin()),
                Math.min(400, ((CameraData) data.camera.cameraEntry.getData()).getIsoMax()));

        // Validate saved indices against current data range
        selectedItems[0] = Math.min(selectedItems[0], data.focalLabels.length - 1);
        // Saved indices can point past the lists built for the current camera and lens, so they
        // are capped at the last item.
        selectedItems[1] = Math.min(selectedItems[1], data.apertureLabels.length - 1);
        selectedItems[2] = Math.min(selectedItems[2], data.isoLabels.length - 1);
    }

    /**
     * Save the current exposure time preferences.
     */
    private void saveState() {
        // Runs from onStop. apply() writes asynchronously.
        SharedPreferences.Editor editor =
                activity.getSharedPreferences(EquivalentExposureFragment.class.getName(), Context.MODE_PRIVATE).edit();
        editor.putInt("FocalItem", selectedItems[0]);
        editor.putInt("ApertureItem", selectedItems[1]);
        editor.putInt("ISOItem", selectedItems[2]);
        editor.putInt("ExposureValueIndex", exposureIndex);
        editor.apply();
    }

    /**
     * Setup wheels with current exposure data.
     */
    private void setupWheels() {
        // Needs the activity, because every view is found through it.
        if (activity == null) return;

        // Initialize helper
        controls = new ViewHelper(activity, this, this, scale);
        // Both helpers are rebuilt on each call, from onStart and after a configuration change, so
        // they bind to the current views.
        lensInfo = new FocalLengthHelper(activity, ((CameraData) data.camera.cameraEntry.getData()).focalEquiMode);

        // Initialize countdown alarm
        if (actions == null) {
            // The alarm is created once; later calls rebind the same instance to the new views
            // instead of replacing it.
            actions = new CountdownAlarm(activity, Ids.timerFrame, Ids.timerIcon, Ids.timerText);
        } else {
            actions.rebind(activity, Ids.timerFrame, Ids.timerIcon, Ids.timerText);
        }
        lensInfo.setEquivalentNote(Ids.equivalentNoteText);

        // Focal length wheel
        final AbstractWheel horizontalFocalWheel =
                controls.setupSlider(Ids.focalWheel, Layouts.focalWheelLayout, selectedItems[0], new StringWheelAdapter(context, data.focalLabels));
        // Listeners are added once per inflated layout; onStart may set up the same views again.
        final boolean bindListeners = horizontalFocalWheel != boundFocalWheel;
        boundFocalWheel = horizontalFocalWheel;
        if (bindListeners) {
            horizontalFocalWheel.addChangingListener(this::onFocalChanged);
            horizontalFocalWheel.addScrollingListener(new OnWheelScrollListener() {
                @Override
                public void onScrollingFinished(AbstractWheel wheel) {
                    // onScrollingStarted sets syncing so onFocalChanged ignores intermediate values;
                    // onScrollingFinished clears it,
                    // stores the current item and recomputes once. All three wheels share this one
                    // flag.
                    syncing = false;
                    selectedItems[0] = wheel.getCurrentItem();
                    updateExposure();
                }

                @Override
                public void onScrollingStarted(AbstractWheel wheel) {
                    syncing = true;
                }
            });
            horizontalFocalWheel.addClickingListener(this::showFocalPicker);
        }

        // Aperture number wheel
        final AbstractWheel verticalApertureWheel =
                controls.setupSlider(Ids.apertureWheel, Layouts.apertureWheelLayout, selectedItems[1], new StringWheelAdapter(context, data.apertureLabels));
        if (bindListeners) {
            verticalApertureWheel.addChangingListener(this::onApertureChanged);
            verticalApertureWheel.addScrollingListener(new OnWheelScrollListener() {
                @Override
                public void onScrollingFinished(AbstractWheel wheel) {
                    syncing = false;
                    selectedItems[1] = wheel.getCurrentItem();
                    updateExposure();
                }

                @Override
                public void onScrollingStarted(AbstractWheel wheel) {
                    syncing = true;
                }
            });
            verticalApertureWheel.addClickingListener(this::showAperturePicker);
        }

        // ISO wheel
        final AbstractWheel isoWheelView =
                controls.setupSlider(Ids.isoWheel, Layouts.isoWheelLayout, selectedItems[2], new StringWheelAdapter(context, data.isoLabels));
        if (bindListeners) {
            isoWheelView.addChangingListener(this::onIsoChanged);
            isoWheelView.addScrollingListener(new OnWheelScrollListener() {
                @Override
                public void onScrollingFinished(AbstractWheel wheel) {
                    syncing = false;
                    selectedItems[2] = wheel.getCurrentItem();
                    updateExposure();
                }

                @Override
                public void onScrollingStarted(AbstractWheel wheel) {
                    syncing = true;
                }
            });
            isoWheelView.addClickingListener(this::showIsoPicker);
        }

        // ev correction slider
        controls.setHtmlTextById(Ids.sliderTitleText, getString(Strings.sliderTitleString));
        controls.setText(Ids.sliderValueText, PhotoUtils.formatLocale(Locale.getDefault(), " %+.2f", exposureValue));
        controls.setHtmlTextById(Ids.sliderDescText, PhotoUtils.formatLocale(Locale.getDefault(), "%s <small>(≈%+.2f)</small>", getString(Strings.sliderDescString), exposureValue));
        // The label formatter is set on every call, while listeners are added only when
        // bindListeners is set.
        Slider correction = activity.findViewById(Ids.exposureSlider);
        correction.setLabelFormatter(this::formatLabel);
        if (bindListeners) {
            correction.addOnChangeListener(new SettingsSliderListener(this));
            correction.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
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

                // Recomputes when the finger lifts, in addition to the recompute in
                // applySliderValue.
                public void stopTracking(Slider slider) {
                    updateExposure();
                }
            });
        }
        // Positions the slider at the restored index, not at an EV value.
        correction.setValue(exposureIndex);

        // Buttons
        controls.setClickListenerEnabled(Ids.equivalentButton, true);
        // timerFrame takes both clicks and long clicks: onClick toggles the timer view and
        // onLongClick resumes the timer.
        controls.setListenersEnabled(Ids.timerFrame, true, true);
        controls.setClickListenerEnabled(Ids.timerText, true);

        // Runs after every view and listener is in place, so the screen starts out consistent.
        updateExposure();
    }

    // Fragment pause callback
    @Override
    public void onPause() {
        // Set before the superclass call so that no update runs during the pause.
        paused = true;
        super.onPause();
    }

    // Fragment resume callback
    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    // Fragment start callback
    @Override
    public void onStart() {
        super.onStart();
        // Cleared here, before setupWheels, because onResume runs after onStart.
        paused = false;
        // Must come before setupWheels, which reads data and selectedItems.
        restoreState();
        setupWheels();
    }

    // Fragment stop callback
    @Override
    public void onStop() {
        // Saves before the superclass call, while the activity is still available.
        saveState();
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // activity is assigned only here; until then, updateExposure and setupWheels return early.
        super.onViewCreated(view, savedInstanceState);
        // Hosting activity
        activity = getActivity();
    }

    /**
     * Returns a text summary of the current exposure.
     */
    public String getExposureSummary() {
        // The shutter and EV parts are copied from the displayed TextViews, so the summary
        // reflects the last updateExposure.
        return PhotoUtils.formatLocale(Locale.getDefault(), "%d mm, f/%.1f, ISO %d",
                lensInfo.lensFocalLength, lensInfo.effectiveValue, data.isoValues[selectedItems[2]])
                .concat(String.format(", ⌛ %s", ((TextView) activity.findViewById(Ids.shutterText)).getText()))
                .concat(String.format(", (EV₁₀₀=%s)\n", ((TextView) activity.findViewById(Ids.evValueText)).getText()));
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        if (viewId == Ids.timerFrame) {
            actions.toggleView();
        } else if (viewId == Ids.timerText) {
            actions.restartIfActive();
        } else if (viewId == Ids.equivalentButton) {
            // Passes the table aperture, the ISO value and the computed time to
            // EquivalentExposureActivity. The time was computed from the effective aperture.
            Bundle bundle = new Bundle();
            bundle.putDouble("SrcApertureValue", data.apertureValues[selectedItems[1]]);
            bundle.putInt("SrcIsoValue", data.isoValues[selectedItems[2]]);
            bundle.putDouble("SrcSpeedValue", speedValue);
            Intent intent = new Intent(activity, EquivalentExposureActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Root view of the fragment
        ViewGroup parent = (ViewGroup) this.getView();
        if (parent != null) {
            // Replaces the content with a freshly inflated layout and sets it up again. Because
            // the new focal wheel differs from boundFocalWheel, listeners get attached to the new
            // views.
            parent.removeAllViewsInLayout();
            View view = onCreateView(activity.getLayoutInflater(), parent, null);
            parent.addView(view);
            setupWheels();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long click on the timer frame.
        if (v.getId() == Ids.timerFrame) {
            actions.resumeTimer();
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
     * Read only when setupWheels builds the ViewHelper; if never set, it stays 0.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(Layouts.fragment_equivalent_exposure, container, false);
    }

    // Fragment view destruction callback
    @Override
    public void onDestroy() {
        // actions is null if setupWheels never ran.
        if (actions != null) {
            actions.release();
        }
        super.onDestroy();
    }

}

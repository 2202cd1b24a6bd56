/*
 * Runs a field-of-view calculator for the selected camera and lens. onCreate builds a
 * UnitConverter, then loadPreferences builds the ExposureTable and restores the stored selections,
 * then setupViews wires the wheels, slider, buttons and checkbox and runs a first updateDisplay.
 * Input handlers write shared fields such as focalAndUnitIndexes, focusDistance, fovHorizontal,
 * fovVertical, fovOrientation and unlockWheel, and call updateDisplay once a scroll, drag, tap or
 * dialog ends. updateDisplay derives the focal length, the magnification, the covered width,
 * height and diagonal with their angles, and redraws the diagram through drawFovDiagram. The state
 * is saved in onStop and read again on the next onCreate.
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
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.slider.Slider;

import java.text.NumberFormat;
import java.util.Locale;

import app.camera2.CameraData;
import app.camera2.LensData;
import app.ui.ExternalLinks;
import app.ui.FieldOfViewSliderListener;
import app.ui.LocaleManager;
import app.ui.ScreenMetrics;
import app.ui.ViewHelper;
import wheel.StringWheelAdapter;

/**
 * Activity that is its own click listener: onClick sends every registered button and editable text
 * to a handler chosen by view id.
 */
public class FieldOfViewActivity extends AppCompatActivity
        implements View.OnClickListener {

    /**
     * Built with the activity as context at field initialisation; setupViews calls loadMetrics on
     * it before its scale is handed to ViewHelper.
     */
    private final ScreenMetrics layoutHelper = new ScreenMetrics(this);
    /**
     * Read from the main settings in loadPreferences and checked in onWindowFocusChanged to
     * reapply immersive mode on each focus gain.
     */
    private boolean immersiveMode = false;
    /**
     * When true, loadPreferences adds FLAG_KEEP_SCREEN_ON and onDestroy clears it again.
     */
    private boolean disableTurnOffScreen = false;
    /**
     * Set first in onDestroy so updateDisplay returns at once if a late callback reaches it.
     */
    private boolean destroyed = false;

    /**
     * Created in loadPreferences. It supplies the sensor width, height and diagonal, the crop
     * factor, the focal labels and values, and the camera and lens entries.
     */
    private ExposureTable cameraSpec;
    /**
     * Indices 0 and 1 follow fovOrientation. Indices 2 and 3 follow fisheyeRepresentation + 2.
     * switchOrientationButtons indexes this array for both pairs.
     */
    private final int[] orientationButtonIds = {
            R.id.id_field_of_view_horizontal_button,
            R.id.id_field_of_view_vertical_button,
            R.id.id_fisheye_field_of_view_linear_button,
            R.id.id_fisheye_field_of_view_rectilinear_button};
    /**
     * Its lensFocalLength, set by updateFocalLength, is the focal length the magnification and FOV
     * formulas use.
     */
    private FocalLengthHelper depthOfField;
    /**
     * Slot 0 is the focal wheel item. Slot 1 is the distance unit item as returned by
     * unitConverter.setDistanceUnit. Both are saved as preferences.
     */
    private final int[] focalAndUnitIndexes = new int[2];
    /**
     * Slider position. focusDistance is derived from it through PhotoUtils.indexToIso, and loading
     * caps it at 73.
     */
    private int focusDistanceIndex;
    /**
     * Unit label from unitConverter.getDistanceUnit. It is appended to every distance text and to
     * the slider label.
     */
    private String unitName;
    private UnitConverter unitConverter;
    /**
     * Distance used in the FOV formulas. updateDisplay passes it through unitConverter.toMm before
     * comparing it with the focal length.
     */
    private int focusDistance;
    /**
     * Edited through the dialogs. When unlockWheel is 0 it is the value the focal length is solved
     * from. Switching orientation swaps it with fovVertical.
     */
    private double fovHorizontal;
    private double fovVertical;
    /**
     * 0 after the horizontal button, 1 after the vertical button. It picks the result views, the
     * canvas and the sensor side the formulas use.
     */
    private int fovOrientation;
    /**
     * 0 for linear and 1 for rectilinear. The value + 1 selects the fisheye area image and overlay
     * in drawFovDiagram.
     */
    private int fisheyeRepresentation;
    /**
     * When true, the magnification stays 0 and the label shows x1.0.
     */
    private boolean infinityMagnification;
    /**
     * 0 means the focal length is calculated from the FOV and the focal wheel is hidden. 1 means
     * the focal wheel is used and the focus distance group is hidden.
     */
    private int unlockWheel = 1;

    // View helper
    private ViewHelper views;
    /**
     * True while a wheel is scrolling. Changing listeners then skip, and onScrollingFinished
     * commits the final item and recalculates.
     */
    private boolean suppressWheelUpdates;

    // Private methods
    private void setupViews() {
        // Setup layout helper
        layoutHelper.loadMetrics();
        // Set content view
        setContentView(R.layout.activity_field_of_view);
        // Setup view helpers
        views = new ViewHelper(this, this, layoutHelper.scale);

        // Setup depth of field module
        depthOfField = new FocalLengthHelper(this, ((CameraData) cameraSpec.camera.cameraEntry.getData()).focalEquiMode);
        // Setup title
        views.setupToolbar(R.id.id_field_of_view_caption_text,
                R.string.page_article_title_field_of_view);
        // Setup clickable lock buttons
        views.setClickListenerEnabled(R.id.id_field_of_view_focal_length_group_button, true);
        // Both lock buttons lead to onFocalWheelUnlock through onClick, with 0 for focal length
        // and 1 for focus distance.
        views.setClickListenerEnabled(R.id.id_field_of_view_focus_distance_group_button, true);
        // Setup focal length selector
        setupFocalWheel();
        // Setup focus distance selector
        LinearLayout distanceGroup = findViewById(R.id.id_field_of_view_focus_distance_layout);
        // Forced visible here. The updateWheelVisibility call made inside setupFocalWheel has
        // already run, so with unlockWheel 1 this undoes its hiding of the distance group.
        distanceGroup.setVisibility(View.VISIBLE);
        // Setup editable FOV texts
        views.setClickListenerEnabled(R.id.id_field_of_view_horizontal_fov_text, true);
        // Taps on the FOV texts open the edit dialogs in distanceOnClick and distanceVOnClick.
        views.setClickListenerEnabled(R.id.id_field_of_view_vertical_fov_text, true);
        ((TextView) findViewById(R.id.id_field_of_view_focus_distance_text))
                .setText(PhotoUtils.formatLocale(Locale.getDefault(), "%d", focusDistance));
        // The unit wheel starts at the item that setDistanceUnit returned during loadPreferences.
        antistatic.spinnerwheel.AbstractWheel distanceUnitWheel = views.setupSlider(
                R.id.id_field_of_view_distance_unit_wheel, R.layout.wheel_unit_engineering,
                focalAndUnitIndexes[1],
                new StringWheelAdapter(this, unitConverter.unitNames));
        // While not scrolling, each item change updates the unit index and label at once, without
        // a recalculation.
        distanceUnitWheel.addChangingListener(this::onUnitWheelChanged);
        // A scroll raises suppressWheelUpdates so intermediate items are ignored, and only the
        // final item is applied and redisplayed.
        distanceUnitWheel.addScrollingListener(new antistatic.spinnerwheel.OnWheelScrollListener() {
            @Override
            public void onScrollingFinished(antistatic.spinnerwheel.AbstractWheel wheel) {
                suppressWheelUpdates = false;
                // setDistanceUnit may return a different index than the wheel item, and the
                // returned index is what gets stored and saved.
                focalAndUnitIndexes[1] = unitConverter.setDistanceUnit(wheel.getCurrentItem());
                unitName = unitConverter.getDistanceUnit();
                updateDisplay();
            }

            @Override
            public void onScrollingStarted(antistatic.spinnerwheel.AbstractWheel wheel) {
                // Paired with the reset in onScrollingFinished. Without it every intermediate item
                // would pass through onUnitWheelChanged.
                suppressWheelUpdates = true;
            }
        });
        // Same value as set just above, now with a leading space.
        views.setText(R.id.id_field_of_view_focus_distance_text,
                PhotoUtils.formatLocale(Locale.getDefault(), " %d",
                        focusDistance));
        // Setup focus distance slider
        Slider slider = findViewById(R.id.id_field_of_view_focus_distance_slider);
        // The slider shows the converted distance with its unit, not the raw index.
        slider.setLabelFormatter(this::formatSliderLabel);
        // FieldOfViewSliderListener reaches onFocusDistanceChanged through the static
        // onFocusSliderChanged bridge.
        slider.addOnChangeListener(new FieldOfViewSliderListener(this));
        // onFocusDistanceChanged only refreshes the distance text while dragging. The full
        // recalculation runs from stopTracking, reached through the second callback.
        slider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            // Touch start needs no work. startTracking is empty.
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
                // Once the thumb is released, the distance kept by onFocusDistanceChanged drives
                // one full recalculation.
                updateDisplay();
            }
        });
        // Set after the listeners exist, so the restored index also goes through the change
        // handler whenever it differs from the slider's initial value.
        slider.setValue(focusDistanceIndex);
        // Setup horizontal / vertical FOV
        int cSecondaryText = ViewHelper.resolveThemeColor(this, R.attr.selectedButtonTextColor);
        // Taps reach horizontalFov and verticalFov through onClick.
        views.setClickListenerEnabled(R.id.id_field_of_view_horizontal_button, true);
        views.setClickListenerEnabled(R.id.id_field_of_view_vertical_button, true);
        // Only the button matching the restored orientation gets the border and the selected text
        // color. switchOrientationButtons moves them later.
        views.setBackgroundResource(orientationButtonIds[fovOrientation], R.drawable.border_button);
        views.setTextColor(orientationButtonIds[fovOrientation], cSecondaryText);

        // Check if the lens is a fisheye
        if (((LensData) cameraSpec.lens.result.getData()).stabilized) {
            // The linear and rectilinear buttons are only shown and made clickable when the lens
            // data's stabilized flag is set.
            views.setVisibilityById(R.id.id_field_of_view_fisheye_group, View.VISIBLE);
            views.setClickListenerEnabled(R.id.id_fisheye_field_of_view_linear_button, true);
            views.setClickListenerEnabled(R.id.id_fisheye_field_of_view_rectilinear_button, true);
            // fisheyeRepresentation + 2 maps 0 to the linear button and 1 to the rectilinear one.
            views.setBackgroundResource(orientationButtonIds[fisheyeRepresentation + 2], R.drawable.border_button);
            views.setTextColor(orientationButtonIds[fisheyeRepresentation + 2], cSecondaryText);
        } else views.setVisibilityById(R.id.id_field_of_view_fisheye_group, View.GONE);
        // Setup infinity magnification
        CompoundButton cb = findViewById(R.id.id_field_of_view_infinity_magnification_check_box);
        // The listener is registered before setChecked, so a stored true value changes the checked
        // state and runs onInfinityChanged, and with it updateDisplay.
        cb.setOnCheckedChangeListener(this::onInfinityChanged);
        cb.setChecked(infinityMagnification);
        // Setup drawing area
        views.setImageWithClick(R.id.id_field_of_view_horizontal_canvas, 360, 257, false);
        // The vertical canvas takes the transposed size of the horizontal one, 257 by 360.
        views.setImageWithClick(R.id.id_field_of_view_vertical_canvas, 257, 360, false);
        // Setup lens and camera name / make
        views.setText(R.id.id_field_of_view_camera_name_text,
                String.format("%s %s%s", cameraSpec.camera.cameraEntry.getCompanyName(),
                        cameraSpec.camera.cameraEntry.getModelName(), cameraSpec.cameraSuffix));
        // Lens text is company and model only. The camera text above also appends
        // cameraSpec.cameraSuffix.
        views.setText(R.id.id_field_of_view_lens_name_text,
                String.format("%s %s", cameraSpec.lens.result.getCompanyName(), cameraSpec.lens.result.getModelName()));
        // Hide/show views depending on orientation
        views.setVisibilityById(R.id.id_field_of_view_vertical_fov_group, fovOrientation == 0 ?
                View.VISIBLE : View.GONE);
        // In orientation 0 the vertical FOV group is visible and the horizontal one gone, and the
        // reverse in orientation 1. horizontalFov and verticalFov keep the same rule.
        views.setVisibilityById(R.id.id_field_of_view_horizontal_fov_group, fovOrientation == 0 ?
                View.GONE : View.VISIBLE);
        // Calculate
        updateDisplay();
    }

    /**
     * Needs depthOfField and cameraSpec to exist already. The wheel lists cameraSpec.focalLabels,
     * starts at the restored index, and ends by hiding whichever group unlockWheel marks as
     * calculated.
     */
    private void setupFocalWheel() {
        // Setup equivalent label
        depthOfField.setEquivalentNote(R.id.id_field_of_view_equivalent_note_text);
        // Setup focal length wheel
        antistatic.spinnerwheel.AbstractWheel focalWheel = views.setupSlider(R.id.id_field_of_view_focal_length_wheel,
                R.layout.wheel_normal_font, focalAndUnitIndexes[0],
                new StringWheelAdapter(this, cameraSpec.focalLabels));
        // Outside a scroll each item change updates only the stored index. The recalculation comes
        // from onScrollingFinished or from the keypad callback.
        focalWheel.addChangingListener(this::onFocalWheelChanged);
        focalWheel.addScrollingListener(new antistatic.spinnerwheel.OnWheelScrollListener() {
            @Override
            public void onScrollingFinished(antistatic.spinnerwheel.AbstractWheel wheel) {
                suppressWheelUpdates = false;
                // The final wheel item is stored directly. Unlike the unit wheel there is no
                // mapping step.
                focalAndUnitIndexes[0] = wheel.getCurrentItem();
                updateDisplay();
            }

            @Override
            public void onScrollingStarted(antistatic.spinnerwheel.AbstractWheel wheel) {
                suppressWheelUpdates = true;
            }
        });
        // A tap on the selected item opens the focal keypad instead of scrolling.
        focalWheel.addClickingListener(this::onFocalWheelClicked);
        focalWheel.setVisibility(View.VISIBLE);
        // Setup wheel selector
        updateWheelVisibility(unlockWheel);
    }

    /**
     * Keeps the index only when no scroll is in progress. This is the only path by which a keypad
     * setCurrentItem reaches focalAndUnitIndexes[0].
     */
    private void onFocalWheelChanged(antistatic.spinnerwheel.AbstractWheel wheel, int oldValue, int newValue) {
        if (!suppressWheelUpdates)
            focalAndUnitIndexes[0] = newValue;
    }

    // The user clicked on the selected focal length
    private void onFocalWheelClicked(antistatic.spinnerwheel.AbstractWheel wheel, int itemIndex) {
        // Opens the keypad with the label of the current focal item. The confirmed result comes
        // back through keypadCallback under case 0.
        PhotoUtils.showFocalLengthDialog(this, this, 0,
                cameraSpec.focalLabels[focalAndUnitIndexes[0]], keypadCallback);
    }

    /**
     * Shared by the focal keypad and both FOV edit dialogs. PhotoUtils.cfg.currentValue
     * tells them apart: distanceOnClick sets 1 and distanceVOnClick sets 2. Any result is ignored
     * unless confirmed.
     */
    private final PhotoUtils.InputCallback keypadCallback =
            new PhotoUtils.InputCallback() {
                // Nothing changes unless the dialog set cfg.confirmed. A confirmed result always
                // ends with updateDisplay.
                @Override
                public void onDone() {
                    // Check if user confirmed
                    if (PhotoUtils.cfg.confirmed) {
                        // Get wheels
                        antistatic.spinnerwheel.AbstractWheel wheel = findViewById(R.id.id_field_of_view_focal_length_wheel);
                        // Action depends on the user's choice
                        switch (PhotoUtils.cfg.currentValue) {
                            // Unparseable text falls back to the lens minimum focal length,
                            // rounded. cameraSpec.focalIndex turns the millimetres into a wheel
                            // item.
                            case 0:
                                // Update wheel
                                int value = PhotoUtils.parseIntOr(
                                        PhotoUtils.cfg.text,
                                        (int) Math.round(((LensData) cameraSpec.lens.result.getData()).getFocalMin()));
                                wheel.setCurrentItem(cameraSpec.focalIndex(value));
                                break;
                            // The other FOV follows the sensor aspect ratio: 3.0 across a 36 x 24
                            // sensor gives 2.0 vertically, or 4.5 upright. Unparseable text reads
                            // as 2.0.
                            case 1:
                                // Update FOV values
                                fovHorizontal = PhotoUtils.parseDoubleOr(
                                        PhotoUtils.cfg.text, 2.0);
                                fovVertical = fovOrientation == 0 ?
                                        fovHorizontal * cameraSpec.getSensorHeight() / cameraSpec.getSensorWidth() :
                                        fovHorizontal * cameraSpec.getSensorWidth() / cameraSpec.getSensorHeight();
                                // Only the two FOV fields change here. The recalculation happens
                                // in the shared updateDisplay after the switch.
                                break;
                            // Inverse of case 1: in orientation 0, 2.0 vertical on a 36 x 24
                            // sensor gives 3.0 horizontal, and in orientation 1 it gives 1.33.
                            // Unparseable text reads as 1.34.
                            case 2:
                                // Update FOV values
                                fovVertical = PhotoUtils.parseDoubleOr(
                                        PhotoUtils.cfg.text, 1.34);
                                fovHorizontal = fovOrientation == 0 ?
                                        fovVertical * cameraSpec.getSensorWidth() / cameraSpec.getSensorHeight() :
                                        fovVertical * cameraSpec.getSensorHeight() / cameraSpec.getSensorWidth();
                                break;
                        }
                        // Refresh controls
                        updateDisplay();
                    }
                }
            };

    /**
     * Only the unit index and label change. The FOV values and focus distance keep their numbers,
     * and the redraw waits for onScrollingFinished.
     */
    private void onUnitWheelChanged(antistatic.spinnerwheel.AbstractWheel wheel, int oldValue, int newValue) {
        if (!suppressWheelUpdates) {
            focalAndUnitIndexes[1] = unitConverter.setDistanceUnit(newValue);
            unitName = unitConverter.getDistanceUnit();
        }
    }

    /**
     * Tapping the group that is already calculated does nothing. For example, with unlockWheel 1 a
     * tap on the focal button re-shows the distance group with the editable icon, hides the focal
     * wheel with the calculated icon, and updateDisplay then solves the focal length from the FOV.
     */
    private void onFocalWheelUnlock(int unlock) {
        // Check if it needs an update
        if (unlockWheel != unlock) {
            // Restore wheel state
            hideUnlockWheel(unlockWheel);
            // Set new wheel state
            unlockWheel = unlock;
            updateWheelVisibility(unlockWheel);
            // Recalculate values
            updateDisplay();
        }
    }

    /**
     * The float slider value is truncated to an index, for example 5.0 to 5, and converted with
     * PhotoUtils.indexToIso. Only the distance text is refreshed here.
     */
    private void onFocusDistanceChanged(Slider slider, float focusDistance, boolean fromUser) {
        this.focusDistanceIndex = (int) focusDistance;
        this.focusDistance = PhotoUtils.indexToIso(this.focusDistanceIndex);
        views.setText(R.id.id_field_of_view_focus_distance_text,
                PhotoUtils.formatLocale(Locale.getDefault(), " %d", this.focusDistance));
    }

    /**
     * Static entry point that lets FieldOfViewSliderListener reach the private handler of this
     * activity.
     */
    public static void onFocusSliderChanged(FieldOfViewActivity activity, Slider slider, float value, boolean fromUser) {
        // Only forwards the call, so the handler itself can stay private.
        activity.onFocusDistanceChanged(slider, value, fromUser);
    }

    /**
     * Shows the converted value of the truncated index with the current unit name, in the form "%d
     * %s".
     */
    private String formatSliderLabel(float value) {
        return PhotoUtils.formatLocale(Locale.getDefault(), "%d %s",
                PhotoUtils.indexToIso((int) value), unitName);
    }

    /**
     * Each toggle stores the flag and recalculates at once.
     */
    private void onInfinityChanged(CompoundButton compoundButton, boolean value) {
        infinityMagnification = value;
        updateDisplay();
    }

    // Update drawings and all related info
    private void updateDisplay() {
        // Callbacks can arrive after onDestroy. This guard keeps them from touching released
        // views.
        if (destroyed) return;
        // Update sensor FOV labels
        views.setText(R.id.id_field_of_view_horizontal_fov_text,
                PhotoUtils.formatLocale(Locale.getDefault(), "%.2f %s", fovHorizontal, unitName));
        // Both FOV texts are refreshed, even though the orientation hides one of the two groups.
        views.setText(R.id.id_field_of_view_vertical_fov_text,
                PhotoUtils.formatLocale(Locale.getDefault(), "%.2f %s", fovVertical, unitName));
        // Check whether the focal length is calculated from the FOV
        double focalLength;
        // By similar triangles, focal = distance x sensor side / FOV. For example, distance 10 on
        // a 36 mm width with fovHorizontal 2.0 gives round(180) before cameraSpec.toFocalLength.
        // The chosen focal length then goes to depthOfField.updateFocalLength, whose
        // lensFocalLength feeds the magnification below.
        if (unlockWheel == 0) {
            // Get sensor reference dimension
            double sensorDimension = fovOrientation == 0 ?
                    cameraSpec.getSensorWidth() : cameraSpec.getSensorHeight();
            // Calculate focal length
            focalLength = cameraSpec.toFocalLength(Math.round(
                    focusDistance * sensorDimension / fovHorizontal));
        } else {
            // Get focal length
            focalLength = cameraSpec.focalValues[focalAndUnitIndexes[0]];
        }
        // Update all depth of field info
        depthOfField.updateFocalLength(focalLength, cameraSpec.getCropFactor(),
                R.id.id_field_of_view_depth_of_field_near, R.id.id_field_of_view_depth_of_field_far);

        // Calculate virtual magnification
        double fovDivisor, fovDiagonal, fovWidth, fovHeight,
                fovAngleWidth, fovAngleDiagonal, fovAngleHeight,
                virtualMagnification = 0.0;
        // Without infinity magnification, take the focus distance into account
        if (!infinityMagnification) {
            // If focus distance (mm) is greater than the focal length
            if (unitConverter.toMm(focusDistance) > depthOfField.lensFocalLength) {
                // Calculate virtual magnification
                virtualMagnification = depthOfField.lensFocalLength /
                        (unitConverter.toMm(focusDistance) - depthOfField.lensFocalLength);
            }
        }
        // Setup virtual magnification label
        if (infinityMagnification) {
            // Before this label, m = f / (d - f) with d in millimetres, and m is computed only
            // when d exceeds f, otherwise it stays 0. For example, f = 50 and d = 1000 mm give 50
            // / 950 = 0.0526, shown as x1.053.
            views.setText(R.id.id_field_of_view_virtual_magnification_text,
                    PhotoUtils.formatLocale(Locale.getDefault(), "%s x1.0",
                            getString(R.string.article_field_of_view_virtual_magnification)));
        } else {
            // The label shows m + 1, so a focus distance at or below the focal length reads
            // x1.000.
            views.setText(R.id.id_field_of_view_virtual_magnification_text,
                    PhotoUtils.formatLocale(Locale.getDefault(), "%s x%.3f",
                            getString(R.string.article_field_of_view_virtual_magnification),
                            virtualMagnification + 1.0));
        }
        // Check if the lens is a fisheye
        if (((LensData) cameraSpec.lens.result.getData()).stabilized) {
            // The fisheye divisor folds in 4f(1 + m).
            fovDivisor = depthOfField.lensFocalLength * 4.0 * (virtualMagnification + 1.0);
            // Calculate FOV
            fovDiagonal = focusDistance * 2.0 * Math.tan(
                    Math.asin(cameraSpec.getSensorDiagonal() / fovDivisor) * 2.0);
            // The angle is 4 x asin(side / (4f(1 + m))), and the covered length is 2d x tan of
            // half that angle. For example, a 36 mm side with f = 15 and m = 0 gives asin(0.6) x 4
            // = 2.574 rad, which is 147.5 degrees. When the side exceeds the divisor, Math.asin
            // returns NaN and that NaN reaches the texts.
            fovWidth = focusDistance * 2.0 * Math.tan(
                    Math.asin(cameraSpec.getSensorWidth() / fovDivisor) * 2.0);
            fovHeight = focusDistance * 2.0 * Math.tan(
                    Math.asin(cameraSpec.getSensorHeight() / fovDivisor) * 2.0);
            // Calculate FOV angle
            fovAngleDiagonal = Math.asin(cameraSpec.getSensorDiagonal() / fovDivisor) * (4.0 * 180.0 / Math.PI);
            // The factor 4 x 180 / PI both doubles the asin result into the full angle and
            // converts it to degrees.
            fovAngleWidth = Math.asin(cameraSpec.getSensorWidth() / fovDivisor) * (4.0 * 180.0 / Math.PI);
            fovAngleHeight = Math.asin(cameraSpec.getSensorHeight() / fovDivisor) * (4.0 * 180.0 / Math.PI);
        } else {
            // Rectilinear case: the effective focal length is f(1 + m), without the factor 4 of
            // the fisheye branch.
            fovDivisor = depthOfField.lensFocalLength * (virtualMagnification + 1.0);
            // Calculate FOV
            fovDiagonal = focusDistance * cameraSpec.getSensorDiagonal() / fovDivisor;
            // Proportional scaling: with d = 10, a 36 mm width and f = 50, m = 0, the covered
            // width is 10 x 36 / 50 = 7.2 in the distance unit.
            fovWidth = focusDistance * cameraSpec.getSensorWidth() / fovDivisor;
            fovHeight = focusDistance * cameraSpec.getSensorHeight() / fovDivisor;
            // Calculate FOV angle
            double doubleDivisor = fovDivisor * 2.0;
            // Angle = 2 x atan(side / (2f(1 + m))) in degrees. For example, 36 / 100 gives atan
            // 0.3455 rad, which doubles to 39.6 degrees.
            fovAngleDiagonal = Math.atan(cameraSpec.getSensorDiagonal() / doubleDivisor) * (2.0 * 180.0 / Math.PI);
            fovAngleWidth = Math.atan(cameraSpec.getSensorWidth() / doubleDivisor) * (2.0 * 180.0 / Math.PI);
            fovAngleHeight = Math.atan(cameraSpec.getSensorHeight() / doubleDivisor) * (2.0 * 180.0 / Math.PI);
        }
        // Setup variable text formatter
        NumberFormat formatter = PhotoUtils.createDecimalFormat(
                Locale.getDefault(), "0.#");
        // Hide/show depending on orientation
        if (fovOrientation == 0) {
            // Setup the horizontal drawing
            views.setImageDrawable(R.id.id_field_of_view_horizontal_canvas,
                    drawFovDiagram(fovWidth, fovHeight, fovDiagonal, true,
                            ((LensData) cameraSpec.lens.result.getData()).stabilized ? fisheyeRepresentation + 1 : 0));
            // Setup distances
            views.setText(R.id.id_field_of_view_equivalent_text,
                    PhotoUtils.formatLocale(Locale.getDefault(), "%s mm", formatter.format(focalLength)));
            // In orientation 0 the positive views take the width, the neutral views the height and
            // the negative views the diagonal. The share action reads these same views back.
            views.setHtmlTextById(R.id.id_field_of_view_positive_text,
                    PhotoUtils.formatLocale(Locale.getDefault(), "%s %s",
                            PhotoUtils.formatStops(fovWidth, 2), unitName));
            // Angles use the same formatter as the distances, with a degree sign and no unit.
            views.setHtmlTextById(R.id.id_field_of_view_positive_angle_text,
                    PhotoUtils.formatLocale(Locale.getDefault(), "%s°",
                            PhotoUtils.formatStops(fovAngleWidth, 2)));
            // Height goes to the neutral views in this orientation.
            views.setHtmlTextById(R.id.id_field_of_view_neutral_text,
                    PhotoUtils.formatLocale(Locale.getDefault(), "%s %s",
                            PhotoUtils.formatStops(fovHeight, 2), unitName));
            // Angle of the height.
            views.setHtmlTextById(R.id.id_field_of_view_neutral_angle_text,
                    PhotoUtils.formatLocale(Locale.getDefault(), "%s°",
                            PhotoUtils.formatStops(fovAngleHeight, 2)));
            // The diagonal fills the negative views in both orientations.
            views.setHtmlTextById(R.id.id_field_of_view_negative_text,
                    PhotoUtils.formatLocale(Locale.getDefault(), "%s %s",
                            PhotoUtils.formatStops(fovDiagonal, 2), unitName));
            // Diagonal angle.
            views.setHtmlTextById(R.id.id_field_of_view_negative_angle_text,
                    PhotoUtils.formatLocale(Locale.getDefault(), "%s°",
                            PhotoUtils.formatStops(fovAngleDiagonal, 2)));
        } else {
            // Setup the vertical drawing
            views.setImageDrawable(R.id.id_field_of_view_vertical_canvas,
                    drawFovDiagram(fovHeight, fovWidth, fovDiagonal, false,
                            ((LensData) cameraSpec.lens.result.getData()).stabilized ? fisheyeRepresentation + 1 : 0));
            // Setup distances
            views.setText(R.id.id_field_of_view_equivalent_horizontal_text,
                    PhotoUtils.formatLocale(Locale.getDefault(), "%s mm", formatter.format(focalLength)));
            // In orientation 1 the roles of width and height swap: positive shows the height and
            // neutral the width.
            views.setHtmlTextById(R.id.id_field_of_view_positive_horizontal_text,
                    PhotoUtils.formatLocale(Locale.getDefault(), "%s %s",
                            PhotoUtils.formatStops(fovHeight, 2), unitName));
            // Angle of the height in the second orientation.
            views.setHtmlTextById(R.id.id_field_of_view_positive_horizontal_angle_text,
                    PhotoUtils.formatLocale(Locale.getDefault(), "%s°",
                            PhotoUtils.formatStops(fovAngleHeight, 2)));
            // Width goes to the neutral views in this orientation.
            views.setHtmlTextById(R.id.id_field_of_view_neutral_horizontal_text,
                    PhotoUtils.formatLocale(Locale.getDefault(), "%s %s",
                            PhotoUtils.formatStops(fovWidth, 2), unitName));
            // Angle of the width.
            views.setHtmlTextById(R.id.id_field_of_view_neutral_horizontal_angle_text,
                    PhotoUtils.formatLocale(Locale.getDefault(), "%s°",
                            PhotoUtils.formatStops(fovAngleWidth, 2)));
            // Diagonal again in the negative views.
            views.setHtmlTextById(R.id.id_field_of_view_negative_horizontal_text,
                    PhotoUtils.formatLocale(Locale.getDefault(), "%s %s",
                            PhotoUtils.formatStops(fovDiagonal, 2), unitName));
            // Diagonal angle in the second orientation.
            views.setHtmlTextById(R.id.id_field_of_view_negative_horizontal_angle_text,
                    PhotoUtils.formatLocale(Locale.getDefault(), "%s°",
                            PhotoUtils.formatStops(fovAngleDiagonal, 2)));
        }
    }

    /**
     * Builds a fresh diagram on each call. It decodes a background, crops or shrinks a 1000 x 668
     * area picture so its size reflects the covered area in centimetres, and for
     * first0FovVHDrawable 1 or 2 adds a fisheye overlay. 0 means no fisheye. useV picks the
     * background and a 360 x 240 field, otherwise 240 x 360.
     */
    private Drawable drawFovDiagram(double fovDiagH, double fovDiagF, double fovDiagG,
                                    boolean useV, int first0FovVHDrawable) {
        // Get drawable
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The same Resources and options serve the background, area and overlay decodes.
        Resources res = getResources();
        // Without scaling, bitmaps keep their pixel size whatever the screen density, which the
        // fixed pixel rectangles below rely on.
        options.inScaled = false;
        // Background drawable chosen by useV.
        Bitmap diagram = BitmapFactory.decodeResource(res, useV ?
                        R.drawable.fov_v_diagram_back : R.drawable.fov_h_diagram_back,
                options);
        // A Canvas can only draw into a mutable bitmap, and a decoded resource bitmap may be
        // immutable.
        diagram = diagram.copy(Bitmap.Config.ARGB_8888, true);
        // Create canvas
        Canvas canvas = new Canvas(diagram);
        // Drawing area size
        int fieldW = useV ? 360 : 240;
        // Field size is transposed between the two backgrounds.
        int fieldH = useV ? 240 : 360;
        // Covered area size in centimeters
        int areaW, areaH;
        // The linear fisheye case sizes the picture from the diagonal. The other side is scaled by
        // the ratio of the other two lengths.
        if (first0FovVHDrawable == 1) {
            // Without useV the diagonal sets the width.
            if (!useV) {
                // Width from the diagonal in centimetres.
                areaW = (int) Math.round(unitConverter.toMeters(fovDiagG) * 100.0);
                // Height is the diagonal scaled by fovDiagF / fovDiagH.
                areaH = (int) Math.round(unitConverter.toMeters(fovDiagG) * 100.0 * fovDiagF / fovDiagH);
            } else {
                // With useV the diagonal sets the height instead, and the width is scaled by
                // fovDiagH / fovDiagF.
                areaW = (int) Math.round(unitConverter.toMeters(fovDiagG) * 100.0 * fovDiagH / fovDiagF);
                // Height from the diagonal in centimetres.
                areaH = (int) Math.round(unitConverter.toMeters(fovDiagG) * 100.0);
            }
        } else {
            // Otherwise the first two lengths map directly to centimetres, for example 7.2 m
            // becoming 720.
            areaW = (int) Math.round(unitConverter.toMeters(fovDiagH) * 100.0);
            areaH = (int) Math.round(unitConverter.toMeters(fovDiagF) * 100.0);
        }
        // Horizontal crop of the 1000 x 668 area image, or shrink of the destination
        int srcX, srcW = 1000, destX;
        // Wider than the picture: the whole source is drawn into a narrower, centred field. For
        // example, with areaW 2000 and fieldW 360, the overflow is 180, destX is 106 and the drawn
        // width is 180.
        if (areaW > 1000) {
            // Integer arithmetic, so the overflow rounds down.
            int overflow = (areaW - 1000) * fieldW / areaW;
            destX = (int) (16 + overflow * 0.5f);
            fieldW -= overflow;
            srcX = 0;
        } else {
            // Narrower than the picture: only the middle of the source is used. For example, areaW
            // 600 gives margin 400, srcX 200 and srcW 600, stretched over the full field.
            int margin = 1000 - areaW;
            srcX = (int) (margin * 0.5f);
            srcW = 1000 - margin;
            destX = 16;
        }
        // Vertical crop or shrink
        int srcY, srcH = 668, destY;
        // Same rule vertically against 668 pixels.
        if (areaH > 668) {
            int overflow = (areaH - 668) * fieldH / areaH;
            destY = (int) (16 + overflow * 0.5f);
            fieldH -= overflow;
            srcY = 0;
        } else {
            // Centred vertical crop, for example areaH 468 giving srcY 100 and srcH 468.
            int margin = 668 - areaH;
            srcY = (int) (margin * 0.5f);
            srcH = 668 - margin;
            destY = 16;
        }
        // Define source and destination rectangles
        Rect src1 = new Rect(srcX, srcY, srcW + srcX, srcH + srcY);
        // The destination starts at a 16-pixel inset unless the overflow branch moved it further
        // in.
        Rect dest1 = new Rect(destX, destY, destX + fieldW, destY + fieldH);
        // Get and draw the area picture
        Bitmap area = BitmapFactory.decodeResource(res,
                first0FovVHDrawable == 0 ? R.drawable.fov_diagram_area : R.drawable.fov_fisheye_diagram_area,
                options);
        // The area drawable is the plain one only for 0 and the fisheye one for 1 and 2.
        canvas.drawBitmap(area, src1, dest1, null);
        // The overlay is only drawn for a fisheye lens. save and restore keep the rotation from
        // leaking into later drawing.
        if (first0FovVHDrawable > 0) {
            // Save canvas for rotation
            canvas.save();
            // Check if it's horizontal or vertical
            if (!useV) {
                // Rotate canvas to draw the vertical representation
                canvas.rotate(90.0f, 136.0f, 136.0f);
            }
            // Set source and destination rectangles
            Rect src0 = new Rect(0, 0, 360, 240);
            // The overlay is 360 x 240 at the 16-pixel inset. Without useV the canvas is first
            // turned 90 degrees about (136, 136) to fit the upright field.
            Rect dest0 = new Rect(16, 16, 376, 256);
            // Get the fisheye overlay
            Bitmap overlay = BitmapFactory.decodeResource(res, first0FovVHDrawable == 1 ?
                    R.drawable.fov_m_linear : R.drawable.fov_m_rectilinear, options);
            // Draw
            canvas.drawBitmap(overlay, src0, dest0, null);
            // Restore canvas's rotation
            canvas.restore();
        }
        // Return the drawn diagram
        return new BitmapDrawable(res, diagram);
    }

    // Local utility methods
    private void loadPreferences() {
        // Get main settings
        SharedPreferences settings1 =
                getSharedPreferences(MainActivity.class.getName(), MODE_PRIVATE);
        // Load immersive preferences
        immersiveMode = settings1.getBoolean("ImmersiveMode", false);
        // Disable turn off screen
        disableTurnOffScreen = settings1.getBoolean("DisableTurnOffScreen", false);
        // The window flag is added here and removed in onDestroy when the same setting is on.
        if (disableTurnOffScreen)
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Get settings from preferences
        SharedPreferences settings =
                getSharedPreferences(FieldOfViewActivity.class.getName(), MODE_PRIVATE);
        // Initialize internal class
        cameraSpec = new ExposureTable(this);
        // Load preferences
        focalAndUnitIndexes[0] = settings.getInt("FocalItem", 0);
        // The stored index is capped at 73.
        focusDistanceIndex = Math.min(settings.getInt("FocusDistanceIndex", 1), 73);
        // The raw stored item is passed through unitConverter.setDistanceUnit just below, so
        // unitConverter must already exist, which onCreate ensures.
        focalAndUnitIndexes[1] = settings.getInt("FocusDistanceUnitItem", 1);
        // Orientation is read before fovVertical is rebuilt, because the rebuild depends on it.
        fovOrientation = settings.getInt("FovOrientation", 0);
        // 0 linear or 1 rectilinear, used as fisheyeRepresentation + 2 for the buttons.
        fisheyeRepresentation = settings.getInt("FisheyeRepresentation", 0);
        // Setup selected unit
        focalAndUnitIndexes[1] = unitConverter.setDistanceUnit(focalAndUnitIndexes[1]);
        // Update values
        focusDistance = PhotoUtils.indexToIso(focusDistanceIndex);
        // Label for the unit that setDistanceUnit actually selected.
        unitName = unitConverter.getDistanceUnit();
        // Default 1: focal length from the wheel, with the distance group calculated.
        unlockWheel = settings.getInt("UnlockWheel", 1);
        // Stored as a float, so the value loses double precision on the save and load round trip.
        fovHorizontal = settings.getFloat("FovHorizontal", 2.0f);
        // Only the horizontal FOV is stored; the vertical one is rebuilt from the sensor aspect
        // ratio. For example, 2.0 on 36 x 24 gives 1.33, or 3.0 upright.
        fovVertical = fovOrientation == 0 ?
                fovHorizontal * cameraSpec.getSensorHeight() / cameraSpec.getSensorWidth() :
                fovHorizontal * cameraSpec.getSensorWidth() / cameraSpec.getSensorHeight();
        // Defaults to on. After this, setFocalRange(3.0, 600.0) builds the focal labels, and only
        // then is the stored focal index clamped to the last label, for example 80 becoming 49
        // with 50 labels.
        infinityMagnification = settings.getBoolean("InfinityMagnification", true);
        // Setup wheels range
        cameraSpec.setFocalRange(3.0, 600.0);
        // Setup focal length top index
        focalAndUnitIndexes[0] = Math.min(focalAndUnitIndexes[0], cameraSpec.focalLabels.length - 1);
    }

    /**
     * Writes the state that loadPreferences reads, except the vertical FOV, which is rebuilt from
     * the horizontal value and the sensor ratio.
     */
    private void savePreferences() {
        // Save parameters
        SharedPreferences.Editor editor = getSharedPreferences(
                FieldOfViewActivity.class.getName(), MODE_PRIVATE)
                .edit();
        // Save to preferences
        editor.putInt("UnlockWheel", unlockWheel);
        // Wheel index, not millimetres, so it depends on the same focal range being rebuilt on
        // load.
        editor.putInt("FocalItem", focalAndUnitIndexes[0]);
        // Slider index, not the converted distance.
        editor.putInt("FocusDistanceIndex", focusDistanceIndex);
        // Index as returned by setDistanceUnit.
        editor.putInt("FocusDistanceUnitItem", focalAndUnitIndexes[1]);
        // Narrowed to float for SharedPreferences.
        editor.putFloat("FovHorizontal", (float) fovHorizontal);
        // Saved so the next load can rebuild fovVertical the same way.
        editor.putInt("FovOrientation", fovOrientation);
        // Fisheye button choice.
        editor.putInt("FisheyeRepresentation", fisheyeRepresentation);
        // Infinity checkbox state.
        editor.putBoolean("InfinityMagnification", infinityMagnification);
        // apply writes in the background and does not report failure.
        editor.apply();
    }

    /**
     * INVISIBLE keeps the group's space in the layout, so the screen does not shift when the lock
     * moves.
     */
    private void setDistanceGroupVisibility(int lockIcon, boolean state) {
        views.setImageResource(R.id.id_field_of_view_focus_distance_group_button, lockIcon);
        findViewById(R.id.id_field_of_view_focus_distance_layout).setVisibility(state ?
                View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Same as the distance group but for the focal wheel, with the icon on the focal lock button.
     */
    private void setFocalGroupVisibility(int lockIcon, boolean state) {
        views.setImageResource(R.id.id_field_of_view_focal_length_group_button, lockIcon);
        ((antistatic.spinnerwheel.AbstractWheel) findViewById(R.id.id_field_of_view_focal_length_wheel)).setVisibility(state ?
                View.VISIBLE : View.INVISIBLE);
    }

    // Hide the input of the calculated value
    private void updateWheelVisibility(int unlock) {
        // Hides the group whose value is calculated and marks its lock with the calculated icon.
        // Values other than 0 and 1 change nothing.
        switch (unlock) {
            case 0:
                // Set selectors
                setFocalGroupVisibility(R.drawable.icon_calculated, false);
                break;
            case 1:
                // Set selectors
                setDistanceGroupVisibility(R.drawable.icon_calculated, false);
                break;
        }
    }

    // Show the input of the previously calculated value again
    private void hideUnlockWheel(int unlock) {
        // Reverse of updateWheelVisibility: shows the group again with the editable icon.
        // onFocalWheelUnlock calls it with the old state before hiding the new one.
        switch (unlock) {
            case 0:
                // Set selectors
                setFocalGroupVisibility(R.drawable.icon_editable, true);
                break;
            case 1:
                // Set selectors
                setDistanceGroupVisibility(R.drawable.icon_editable, true);
                break;
        }
    }

    /**
     * Both arguments index orientationButtonIds, so the fisheye pair is passed as 2 and 3. Equal
     * indices leave the buttons untouched.
     */
    private void switchOrientationButtons(int newOrientation, int oldOrientation) {
        if (newOrientation != oldOrientation) {
            // Switch the previous button to transparent
            views.setBackgroundResource(orientationButtonIds[oldOrientation], 0);
            // The deselected button gets no background and the theme's normal text color.
            views.setTextColor(orientationButtonIds[oldOrientation], ViewHelper.resolveThemeColor(this, R.attr.buttonTextColor));
            // Switch the new button to bordered
            views.setBackgroundResource(orientationButtonIds[newOrientation], R.drawable.border_button);
            // The selected button gets the border and the selected text color, as set up in
            // setupViews.
            views.setTextColor(orientationButtonIds[newOrientation], ViewHelper.resolveThemeColor(this, R.attr.selectedButtonTextColor));
        }
    }

    /**
     * Fills the shared static PhotoUtils.cfg and opens the edit dialog. The pattern allows up to
     * four integer digits without a leading zero and an optional . or , with up to two decimals,
     * as in 1234.56, whose seven characters match maxLength.
     */
    private void distanceOnClick() {
        PhotoUtils.DialogConfig cfg = PhotoUtils.cfg;
        // Value 1 sends the confirmed text to case 1 of keypadCallback.
        cfg.currentValue = 1;
        cfg.title = getString(R.string.dialog_title_field_of_view);
        cfg.iconRes = R.drawable.photographers_companion_white;
        cfg.prefix = getString(R.string.article_field_of_view_horizontal_fov);
        cfg.suffix = String.format(" %s", unitName);
        cfg.pattern = "(0|[1-9][0-9]{0,3})?([.,][0-9]{0,2})?";
        cfg.maxLength = 7;
        cfg.inputType = android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL;
        // Prefilled with two decimals in the default locale, so the separator may be a comma,
        // which the pattern accepts.
        cfg.text = PhotoUtils.formatLocale(Locale.getDefault(), "%.2f", fovHorizontal);
        cfg.checkVisible = false;
        PhotoUtils.showEditDialog(this, this, keypadCallback);
    }

    /**
     * Same dialog as distanceOnClick but for the vertical FOV. currentValue 2 routes the result to
     * case 2 of keypadCallback.
     */
    private void distanceVOnClick() {
        PhotoUtils.DialogConfig cfg = PhotoUtils.cfg;
        // Value 2 selects the vertical branch of keypadCallback.
        cfg.currentValue = 2;
        cfg.title = getString(R.string.dialog_title_field_of_view);
        cfg.iconRes = R.drawable.photographers_companion_white;
        cfg.prefix = getString(R.string.article_calculators_vertical_fov);
        cfg.suffix = String.format(" %s", unitName);
        cfg.pattern = "(0|[1-9][0-9]{0,3})?([.,][0-9]{0,2})?";
        cfg.maxLength = 7;
        cfg.inputType = android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL;
        // Prefilled from fovVertical with two decimals.
        cfg.text = PhotoUtils.formatLocale(Locale.getDefault(), "%.2f", fovVertical);
        cfg.checkVisible = false;
        PhotoUtils.showEditDialog(this, this, keypadCallback);
    }

    /**
     * Only acts when leaving orientation 1. The swap keeps the pair consistent with the sensor
     * ratio: on 36 x 24, orientation 1 with horizontal 2.0 and vertical 3.0 becomes horizontal 3.0
     * and vertical 2.0, which is what orientation 0 derives from 3.0.
     */
    private void horizontalFov() {
        // Check if it is necessary to switch the orientation to horizontal
        if (fovOrientation == 1) {
            // Swap orientation
            switchOrientationButtons(0, fovOrientation);
            // Swap values
            double fovBridge = fovHorizontal;
            // Swap through a temporary, since both values are overwritten.
            fovHorizontal = fovVertical;
            fovVertical = fovBridge;
            // Change orientation
            fovOrientation = 0;
            // Update hidden groups status
            views.setVisibilityById(R.id.id_field_of_view_vertical_fov_group,
                    View.VISIBLE);
            // Same group visibility rule as in setupViews for orientation 0.
            views.setVisibilityById(R.id.id_field_of_view_horizontal_fov_group,
                    View.GONE);
            // Update
            updateDisplay();
        }
    }

    /**
     * Mirror of horizontalFov: only acts when leaving orientation 0, and swaps the two FOV values.
     */
    private void verticalFov() {
        // Check if it is necessary to switch the orientation to vertical
        if (fovOrientation == 0) {
            // Swap orientation
            switchOrientationButtons(1, fovOrientation);
            // Swap values
            double swp = fovHorizontal;
            // Swap through swp.
            fovHorizontal = fovVertical;
            fovVertical = swp;
            // Change orientation
            fovOrientation = 1;
            // Update hidden groups status
            views.setVisibilityById(R.id.id_field_of_view_vertical_fov_group,
                    View.GONE);
            // Orientation 1 shows the horizontal group and hides the vertical one.
            views.setVisibilityById(R.id.id_field_of_view_horizontal_fov_group,
                    View.VISIBLE);
            // Update
            updateDisplay();
        }
    }

    /**
     * Only acts when rectilinear is active. The buttons move from index 3 to 2 and the diagram is
     * redrawn with the linear overlay.
     */
    private void fisheyeLinear() {
        // Check if it is necessary to switch the representation to linear
        if (fisheyeRepresentation == 1) {
            // Swap buttons
            switchOrientationButtons(2, fisheyeRepresentation + 2);
            // Change representation
            fisheyeRepresentation = 0;
            // Update
            updateDisplay();
        }
    }

    /**
     * Only acts when linear is active. The buttons move from index 2 to 3.
     */
    private void fisheyeRectilinear() {
        // Check if it is necessary to switch the representation to rectilinear
        if (fisheyeRepresentation == 0) {
            // Swap buttons
            switchOrientationButtons(3, fisheyeRepresentation + 2);
            // Change representation
            fisheyeRepresentation = 1;
            // Update
            updateDisplay();
        }
    }

    /**
     * A view whose id matches none of the branches is ignored.
     */
    @Override
    public void onClick(View view) {
        // Ids are compared one by one in an if chain.
        int sourceId = view.getId();

        // Check the source of the click
        if (sourceId == R.id.id_field_of_view_focal_length_group_button)
            onFocalWheelUnlock(0);
        else if (sourceId == R.id.id_field_of_view_focus_distance_group_button)
            onFocalWheelUnlock(1);
        else if (sourceId == R.id.id_field_of_view_horizontal_fov_text)
            distanceOnClick();
        else if (sourceId == R.id.id_field_of_view_vertical_fov_text)
            distanceVOnClick();
        else if (sourceId == R.id.id_field_of_view_horizontal_button)
            horizontalFov();
        else if (sourceId == R.id.id_field_of_view_vertical_button)
            verticalFov();
        else if (sourceId == R.id.id_fisheye_field_of_view_linear_button)
            fisheyeLinear();
        else if (sourceId == R.id.id_fisheye_field_of_view_rectilinear_button)
            fisheyeRectilinear();
    }

    /**
     * Order matters: unitConverter must exist before loadPreferences, which calls setDistanceUnit
     * on it, and loadPreferences must build cameraSpec before setupViews reads it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super first, as AppCompatActivity requires before the content view is set.
        super.onCreate(savedInstanceState);
        // Paired with the exit log in onDestroy.
        Logger.log("-> Enter FieldOfView");
        // Setup unit converter
        unitConverter = new UnitConverter(this);
        // Select distance units
        unitConverter.selectDistanceGroup(0);
        // Load preferences
        loadPreferences();
        // Setup views
        setupViews();
    }

    /**
     * Adds the help and share actions handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu
        getMenuInflater().inflate(R.menu.menu_help_share, menu);
        // true makes the menu show.
        return true;
    }

    /**
     * destroyed is raised before anything else so updateDisplay stops at once. The keep-screen-on
     * flag and the view references are released afterwards.
     */
    @Override
    public void onDestroy() {
        // Clean up
        destroyed = true;
        // super is called before the window flag is cleared and the views are released.
        super.onDestroy();

        // Paired with the entry log in onCreate.
        Logger.log("-> Exit FieldOfView");
        // Release screen if necessary
        if (disableTurnOffScreen)
            getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Release references to the views
        ViewHelper.releaseView(findViewById(R.id.id_container_field_of_view));
    }

    /**
     * Handles up navigation, help and share. Any other item goes to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item ids are compared in an if chain.
        int id = item.getItemId();

        // What's your selection?
        if (id == android.R.id.home) {
            // Go back
            getOnBackPressedDispatcher().onBackPressed();
            // Back goes through the dispatcher, so any registered back callbacks also run.
            return true;
        }
        else if (id == R.id.id_action_settings_help) {
            // Show help
            ExternalLinks links = new ExternalLinks(this);
            // Help opens with a fixed topic key.
            links.openHelp("FieldOfView");
            // Handled.
            return true;
        }
        else if (id == R.id.id_action_settings_share) {
            // Get camera info
            String lensSpec = PhotoUtils.formatLocale(Locale.getDefault(), "%s %s (x%.1f)\n\n",
                    cameraSpec.camera.cameraEntry.getCompanyName(), cameraSpec.camera.cameraEntry.getModelName(),
                    cameraSpec.getCropFactor());
            // Get distances info
            lensSpec = lensSpec.concat(PhotoUtils.formatLocale(Locale.getDefault(), "%s %d mm\n",
                    getString(R.string.article_field_of_view_equivalent_focal_length),
                    depthOfField.lensFocalLength));
            // The focus distance label has its colon removed so the line reads "label value unit".
            lensSpec = lensSpec.concat(PhotoUtils.formatLocale(Locale.getDefault(), "%s %d %s\n",
                    getString(R.string.article_field_of_view_focus_distance).replace(":", ""),
                    focusDistance, unitName));

            // Horizontal FOV section
            TextView positiveTextView = findViewById(fovOrientation == 0 ?
                    R.id.id_field_of_view_positive_text : R.id.id_field_of_view_positive_horizontal_text);
            // The share text copies the current text of the result views shown for the
            // orientation, so it keeps their rounding and unit.
            lensSpec = lensSpec.concat(String.format("%s %s", getString(R.string.article_field_of_view_horizontal_fov),
                    positiveTextView.getText()));
            // Each section appends " / angle" after its distance, taken from the angle view of the
            // current orientation.
            positiveTextView = findViewById(fovOrientation == 0 ?
                    R.id.id_field_of_view_positive_angle_text : R.id.id_field_of_view_positive_horizontal_angle_text);
            // Ends the horizontal line with the angle.
            lensSpec = lensSpec.concat(String.format(" / %s\n", positiveTextView.getText()));
            // Vertical FOV section
            positiveTextView = findViewById(fovOrientation == 0 ?
                    R.id.id_field_of_view_neutral_text : R.id.id_field_of_view_neutral_horizontal_text);
            // The neutral views supply the second line.
            lensSpec = lensSpec.concat(String.format("%s %s", getString(R.string.article_calculators_vertical_fov),
                    positiveTextView.getText()));
            // Angle view of the neutral row.
            positiveTextView = findViewById(fovOrientation == 0 ?
                    R.id.id_field_of_view_neutral_angle_text : R.id.id_field_of_view_neutral_horizontal_angle_text);
            // Ends the second line.
            lensSpec = lensSpec.concat(String.format(" / %s\n", positiveTextView.getText()));
            // Third FOV section
            positiveTextView = findViewById(fovOrientation == 0 ?
                    R.id.id_field_of_view_negative_text : R.id.id_field_of_view_negative_horizontal_text);
            // The negative views, which updateDisplay fills with the diagonal, supply the third
            // line.
            lensSpec = lensSpec.concat(String.format("%s %s", getString(R.string.article_calculators_horizontal_fov),
                    positiveTextView.getText()));
            // Angle view of the negative row.
            positiveTextView = findViewById(fovOrientation == 0 ?
                    R.id.id_field_of_view_negative_angle_text : R.id.id_field_of_view_negative_horizontal_angle_text);
            // Ends the third line.
            lensSpec = lensSpec.concat(String.format(" / %s\n", positiveTextView.getText()));

            // Send lens specs to share
            Intent shareIntent = ViewHelper.createShareIntent(
                    getString(R.string.button_share),
                    getString(R.string.page_article_title_field_of_view),
                    lensSpec);
            // Start the activity
            startActivity(shareIntent);
            // Handled.
            return true;
        }

        // Unmatched items fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only calls through to the platform.
     */
    @Override
    public void onPause() {
        // No extra work on pause. State is saved in onStop.
        super.onPause();
    }

    /**
     * Only calls through to the platform.
     */
    @Override
    public void onResume() {
        // No refresh on resume. The views keep their last values.
        super.onResume();
    }

    /**
     * Only calls through to the platform.
     */
    @Override
    public void onStart() {
        // No extra work on start.
        super.onStart();
    }

    /**
     * Saves before super so the state is written each time the activity leaves the screen, and not
     * only on destroy.
     */
    @Override
    public void onStop() {
        // Save current settings to preferences
        savePreferences();
        // super after the save.
        super.onStop();
    }

    // Apply immersive settings
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Immersive mode is reapplied on each focus gain, since dialogs and other windows can take
        // it away.
        super.onWindowFocusChanged(hasFocus);
        // Only when the stored preference is on.
        if (hasFocus && immersiveMode)
            ViewHelper.setupImmersive(getWindow().getDecorView());
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // On API 25 and earlier the override is written into the Resources directly. super then
        // receives the override passed in.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.N_MR1) {
            Resources resources = getResources();
            resources.updateConfiguration(overrideConfiguration, resources.getDisplayMetrics());
        }
        // super always receives the same override, on every API level.
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    /**
     * The wrapped context is attached before any resource lookup, so strings and formats follow
     * the locale from LocaleManager.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // Apply base context
        super.attachBaseContext(LocaleManager.wrapContext(newBase));
    }
}

/*
 * Shows how blurred a foreground and a background subject are when the lens is focused at a given
 * distance, as sensor sizes, pixel counts and a drawn diagram. setOptics supplies the focal
 * length, the focusDistance value, the focus index and an ExposureTable. Two sliders pick distance
 * indexes that PhotoUtils.indexToIso turns into distances; the foreground is kept at or below the
 * focus index and the background at or above it. A slider change updates only the distance labels,
 * while releasing a slider, setupSliders or setOptics runs updateDisplay, which recomputes and
 * redraws. The indexes are read from SharedPreferences in onStart and saved in onStop.
 */
package com.welrovel.android.photographerscompanion;

import android.app.Activity;
import android.content.Context;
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
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.material.slider.Slider;

import java.util.Locale;

import ui.Drawables;
import app.ui.FilterSliderListener;
import ui.Layouts;
import app.ui.SecondFilterSliderListener;
import ui.Strings;
import app.ui.ViewHelper;
import ui.ViewIds;

import app.camera2.CameraData;

/**
 * Depth Of Field Fragment
 **/
public class DepthOfFieldFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onViewCreated; the methods that build views or touch preferences read this field
     * rather than calling getActivity.
     */
    private Activity activity;
    /**
     * display and lens are rebuilt on every setupSliders call, so both are null until the first
     * onStart.
     */
    private ViewHelper display;
    private UnitConverter lens;
    private ExposureTable cameraData;
    /**
     * focalLength and focusDistance are set only by setOptics and stay 0 before it is called.
     */
    private int focalLength;
    private double focusDistance;
    /**
     * Slider index of the focus distance. It bounds both sliders and comes from setOptics or, when
     * no table was given, from preferences.
     */
    private int maxDistanceIndex;
    /**
     * Each index is paired with the converted distance below it, and the two are always assigned
     * together.
     */
    private int foregroundIndex;
    private int foregroundDistance;
    private int backgroundIndex;
    private int backgroundDistance;
    private int unitIndex;
    private String unitLabel;
    /**
     * Passed to ViewHelper when setupSliders creates it.
     */
    private float sensorSize;
    private boolean isActive = true;
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup group, Bundle savedInstanceState) {
        // Inflated without attaching, because onConfigurationChanged reuses this method and adds
        // the view itself.
        return layoutInflater.inflate(Layouts.depth_of_field_blur_page, group, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clears the gate before setupSliders, so the updateDisplay call at its end draws results.
        isActive = false;
        // Preferences must load first, because setupSliders reads unitIndex and the indexes they
        // set.
        loadPreferences();
        setupSliders();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = getActivity();
    }

    private void setupSliders() {
        // Returns early when no activity is attached, which leaves display and lens unset.
        if (activity == null) return;
        lens = new UnitConverter(activity);
        lens.selectDistanceGroup(0);
        lens.setDistanceUnit(unitIndex);
        unitLabel = lens.getDistanceUnit();
        display = new ViewHelper(activity, this, sensorSize);
        display.setText(ViewIds.foregroundText, PhotoUtils.formatLocale(Locale.getDefault(), " %d %s", foregroundDistance, unitLabel));

        Slider foregroundSlider = activity.findViewById(ViewIds.foregroundSlider);
        foregroundSlider.setLabelFormatter(value -> formatForegroundLabel(value));
        // Removes the old listeners before adding new ones, so a second setupSliders call after a
        // configuration change does not stack duplicate listeners.
        foregroundSlider.clearOnChangeListeners();
        foregroundSlider.clearOnSliderTouchListeners();
        foregroundSlider.addOnChangeListener(new FilterSliderListener(DepthOfFieldFragment.this));
        foregroundSlider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(@NonNull Slider slider) {

            }

            @Override
            public void onStopTrackingTouch(@NonNull Slider slider) {
                // Results are recomputed only when the finger lifts, not on every value change.
                refreshResults(DepthOfFieldFragment.this);
            }
        });

        foregroundSlider.setValue(foregroundIndex);
        display.setText(ViewIds.backgroundText, PhotoUtils.formatLocale(Locale.getDefault(), " %d %s", backgroundDistance, unitLabel));

        Slider backgroundSlider = activity.findViewById(ViewIds.backgroundSlider);
        backgroundSlider.setLabelFormatter(value -> formatBackgroundLabel(value));
        backgroundSlider.clearOnChangeListeners();
        backgroundSlider.clearOnSliderTouchListeners();
        backgroundSlider.addOnChangeListener(new SecondFilterSliderListener(DepthOfFieldFragment.this));
        backgroundSlider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(@NonNull Slider slider) {
            }

            @Override
            public void onStopTrackingTouch(@NonNull Slider slider) {
                refreshResults(DepthOfFieldFragment.this);
            }
        });

        backgroundSlider.setValue(backgroundIndex);
        updateDisplay();
    }

    // Calculate the depth of field in pixels
    private void updateDofLabels(int focalLength, double focusDistance, double maxDistance, double foregroundDistance, double backgroundDistance) {

        // Convert distances to millimeters
        double focusDistanceMm = lens.toMm(maxDistance);
        double foregroundDistanceMm = lens.toMm(foregroundDistance);
        double backgroundDistanceMm = lens.toMm(backgroundDistance);

        // Horizontal pixels per unit of sensor width; 6000 px on a sensor 36 wide gives about
        // 166.7.
        double pixelsPerMillimeter = (double) ((CameraData) cameraData.camera.cameraEntry.getData()).getPixelW() / ((CameraData) cameraData.camera.cameraEntry.getData()).getSensorW();
        // The Px-named values hold blur sizes on the sensor, which are shown below in mm or
        // inches. The Mm-named values are those sizes times pixelsPerMillimeter, shown as pixel
        // counts. Example: focalLength 50, focusDistance 2.8, a focus distance of 3000 mm and a
        // foreground of 1000 mm give (2000 * 2500) / (1000 * 2.8 * 3000) ≈ 0.595, which is about
        // 99 px at 166.7 px per unit.
        double depthOfFieldNearPx = (focusDistanceMm - foregroundDistanceMm) * (focalLength * focalLength) / (foregroundDistanceMm * focusDistance * focusDistanceMm);
        double depthOfFieldNearMm = depthOfFieldNearPx * pixelsPerMillimeter;
        // Same form for the far side: positive when the background is farther than the focus
        // point, and 0 when the two distances are equal.
        double depthOfFieldFarPx = (backgroundDistanceMm - focusDistanceMm) * (focalLength * focalLength) / (backgroundDistanceMm * focusDistance * focusDistanceMm);
        double depthOfFieldFarMm = depthOfFieldFarPx * pixelsPerMillimeter;
        // Blur for a subject at infinity; with the example numbers, 2500 / (3000 * 2.8) ≈ 0.298,
        // about 50 px. A focusDistance of 0 or a zero converted distance divides by zero and gives
        // Infinity or NaN instead of throwing.
        double depthOfFieldInfinityPx = (focalLength * focalLength) / (focusDistanceMm * focusDistance);
        double depthOfFieldInfinityMm = pixelsPerMillimeter * depthOfFieldInfinityPx;

        // The diagram takes the pixel counts, which the inch conversion below does not change.
        display.setImageDrawable(ViewIds.diagramImage, createDiagramDrawable(depthOfFieldNearMm, depthOfFieldFarMm, depthOfFieldInfinityMm));

        String valueUnit;
        if (!lens.isSi()) {
            valueUnit = "in";
            // 0.03937007874015748 is 1 / 25.4 and converts mm to inches; only the sizes are
            // converted.
            depthOfFieldNearPx *= 0.03937007874015748;
            depthOfFieldFarPx *= 0.03937007874015748;
            depthOfFieldInfinityPx *= 0.03937007874015748;
        } else {
            valueUnit = "mm";

        }
        // Each label has two lines, the size and then the pixel count, and getSummaryText depends
        // on that newline.
        display.setText(ViewIds.depthOfFieldNear, PhotoUtils.formatLocale(Locale.getDefault(), "%.3f %s\n%d px", depthOfFieldNearPx, valueUnit, Math.round(depthOfFieldNearMm)));
        display.setText(ViewIds.depthOfFieldFar, PhotoUtils.formatLocale(Locale.getDefault(), "%.3f %s\n%d px", depthOfFieldFarPx, valueUnit, Math.round(depthOfFieldFarMm)));
        display.setText(ViewIds.depthOfFieldInfinity, PhotoUtils.formatLocale(Locale.getDefault(), "%.3f %s\n%d px", depthOfFieldInfinityPx, valueUnit, Math.round(depthOfFieldInfinityMm)));
    }

    private void updateDisplay() {
        // Updates run only while isActive is false. It starts true, onStart and onResume set it false, and onPause
        // sets it true again. display and lens are created in setupSliders.
        if (isActive || activity == null) return;
        display.setText(ViewIds.foregroundText, PhotoUtils.formatLocale(Locale.getDefault(), " %d %s", foregroundDistance, unitLabel));
        display.setText(ViewIds.backgroundText, PhotoUtils.formatLocale(Locale.getDefault(), " %d %s", backgroundDistance, unitLabel));
        // The maxDistance argument is the distance for maxDistanceIndex; the focusDistance field
        // is passed separately and enters the formulas only as a divisor.
        updateDofLabels(focalLength, focusDistance, PhotoUtils.indexToIso(maxDistanceIndex), foregroundDistance, backgroundDistance);
    }

    //Draw Depth of field
    private Drawable createDiagramDrawable(double depthOfFieldNearMm, double depthOfFieldFarMm, double depthOfFieldInfinityMm) {
        // Each point is {x, y, color} in the 300 by 200 top bitmap; the loop counts below (5, 25
        // and 3) match these array lengths.
        int[][] smallForegroundPoints = {{100, 10, Color.RED}, {180, 12, Color.YELLOW}, {284, 26, Color.RED}, {272, 39, Color.BLUE}, {33, 47, Color.YELLOW}};
        int[][] largeBackgroundPoints = {
                {105, 30, Color.GREEN}, {175, 30, Color.RED}, {210, 35, Color.GREEN}, {250, 27, Color.GREEN}, {67, 39, Color.GREEN},
                {130, 44, Color.YELLOW}, {222, 47, Color.YELLOW}, {245, 59, Color.RED}, {189, 66, Color.BLUE}, {159, 78, Color.BLUE},
                {108, 77, Color.YELLOW}, {49, 76, Color.RED}, {25, 80, Color.BLUE}, {117, 90, Color.GREEN}, {141, 84, Color.BLUE},
                {204, 89, Color.RED}, {269, 95, Color.RED}, {36, 106, Color.RED}, {24, 128, Color.BLUE}, {10, 138, Color.RED}, {281, 133, Color.GREEN},
                {283, 142, Color.BLUE}, {259, 141, Color.YELLOW}, {147, 136, Color.RED}, {82, 114, Color.GREEN}
        };
        int[][] mediumMidDotPoints = new int[][]{{110, 180, Color.YELLOW}, {130, 190, Color.RED}, {170, 170, Color.GREEN}};

        double depthOfFieldInfinityScale = 236;
        double mediumDotScale = 150;
        int depthOfFieldFactor = 128;

        // Alpha drops as the blur in pixels grows relative to the image width, and never goes
        // below 16. For a near blur of 99 px on a 6000 px width, 99 * 236 / 6000 ≈ 3.89 truncates
        // to 3, so the alpha is 125.
        int foregroundAlpha = Math.max(depthOfFieldFactor - (int) (depthOfFieldNearMm * depthOfFieldInfinityScale / ((CameraData) cameraData.camera.cameraEntry.getData()).getPixelW()), 16);
        int backgroundAlpha = Math.max(depthOfFieldFactor - (int) (depthOfFieldFarMm * depthOfFieldInfinityScale / ((CameraData) cameraData.camera.cameraEntry.getData()).getPixelW()), 16);
        int midTopAlpha = Math.max(depthOfFieldFactor - (int) (depthOfFieldInfinityMm * depthOfFieldInfinityScale / ((CameraData) cameraData.camera.cameraEntry.getData()).getPixelW()), 16);

        // Dot size arguments scale the blur in pixels by 150 over the image width; 99 px on a 6000
        // px width gives about 2.48.
        double midBottomScale = depthOfFieldNearMm * mediumDotScale / ((CameraData) cameraData.camera.cameraEntry.getData()).getPixelW();
        double bottomScale = depthOfFieldFarMm * mediumDotScale / ((CameraData) cameraData.camera.cameraEntry.getData()).getPixelW();
        double topScale = depthOfFieldInfinityMm * mediumDotScale / ((CameraData) cameraData.camera.cameraEntry.getData()).getPixelW();

        Bitmap topBitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        Canvas topCanvas = new Canvas(topBitmap);

        // Draw order sets the layering. These dots use the infinity blur and the next 25 the far
        // blur; the opaque gray blocks then cover part of them, and the last three dots, using the
        // near blur, are drawn on top.
        for (int index = 0; index < 5; index++) {
            ViewHelper.drawDot(topCanvas, smallForegroundPoints[index][0], smallForegroundPoints[index][1], (float) topScale, smallForegroundPoints[index][2], midTopAlpha);
        }

        for (int index = 0; index < 25; index++) {
            ViewHelper.drawDot(topCanvas, largeBackgroundPoints[index][0], largeBackgroundPoints[index][1], (float) bottomScale, largeBackgroundPoints[index][2], backgroundAlpha);
        }

        ViewHelper.drawFilledRect(topCanvas, 90, 160, 129, 199, Color.DKGRAY, 255);
        ViewHelper.drawFilledRect(topCanvas, 130, 160, 169, 199, Color.DKGRAY, 255);
        ViewHelper.drawFilledRect(topCanvas, 170, 160, 209, 199, Color.DKGRAY, 255);
        ViewHelper.drawFilledRect(topCanvas, 110, 120, 149, 159, Color.GRAY, 255);
        ViewHelper.drawFilledRect(topCanvas, 150, 120, 189, 159, Color.GRAY, 255);
        ViewHelper.drawFilledRect(topCanvas, 130, 80, 169, 119, Color.LTGRAY, 255);

        for (int index = 0; index < 3; index++) {
            ViewHelper.drawDot(topCanvas, mediumMidDotPoints[index][0], mediumMidDotPoints[index][1], (float) midBottomScale, mediumMidDotPoints[index][2], foregroundAlpha);
        }

        // A 500 by 100 strip shows the near, far and infinity blur sizes side by side as opaque
        // red dots.
        Bitmap bottomBitmap = Bitmap.createBitmap(500, 100, Bitmap.Config.ARGB_8888);
        Canvas bottomCanvas = new Canvas(bottomBitmap);
        int opaque = 255;
        ViewHelper.drawDot(bottomCanvas, 50, 50, (float) midBottomScale, Color.RED, opaque);
        ViewHelper.drawDot(bottomCanvas, 230, 50, (float) bottomScale, Color.RED, opaque);
        ViewHelper.drawDot(bottomCanvas, 410, 50, (float) topScale, Color.RED, opaque);

        // Create the final Bitmap
        BitmapFactory.Options options = new BitmapFactory.Options();
        Resources resources = getResources();
        // Without scaling, the decoded bitmap keeps its pixel size, so the fixed rectangles below
        // land at those exact pixel positions.
        options.inScaled = false; // Keep original size
        // Canvas needs a mutable bitmap and a decoded resource bitmap is immutable by default,
        // hence the mutable ARGB_8888 copy.
        Bitmap sourceBitmap = BitmapFactory.decodeResource(resources, Drawables.face_tight, options).copy(Bitmap.Config.ARGB_8888, true);

        Canvas finalCanvas = new Canvas(sourceBitmap);
        // The strip goes at (0,0)-(500,100) and the diagram at (500,0)-(800,200), so the face
        // image needs at least 800 by 200 pixels to hold both; anything outside that is clipped.
        finalCanvas.drawBitmap(bottomBitmap, new Rect(0, 0, 500, 100), new Rect(0, 0, 500, 100), null);
        finalCanvas.drawBitmap(topBitmap, new Rect(0, 0, 300, 200), new Rect(500, 0, 800, 200), null);

        return new BitmapDrawable(resources, sourceBitmap);
    }

    // Method to format the label of the foreground slider
    private String formatForegroundLabel(float value) {
        // The slider value is cast to int, so the label shows the distance for the truncated
        // index.
        return PhotoUtils.formatLocale(Locale.getDefault(), "%d %s", PhotoUtils.indexToIso((int) value), unitLabel);
    }

    private void setForegroundDistance(@NonNull Slider slider, float startValue, boolean fromUser) {
        // The foreground may not go past the focus index: with maxDistanceIndex 20, a value of 25
        // is pushed back to 20. setValue can notify the change listeners again, but the clamped
        // value passes this check, so the clamp does not repeat.
        if (startValue > maxDistanceIndex) {
            slider.setValue(startValue = maxDistanceIndex);
        }
        foregroundDistance = PhotoUtils.indexToIso(foregroundIndex = (int) startValue);
        display.setText(ViewIds.foregroundText, PhotoUtils.formatLocale(Locale.getDefault(), " %d %s", foregroundDistance, unitLabel));
    }

    // Method to format the label of the background slider
    private String formatBackgroundLabel(float value) {
        return PhotoUtils.formatLocale(Locale.getDefault(), "%d %s", PhotoUtils.indexToIso((int) value), unitLabel);
    }

    private void setBackgroundDistance(@NonNull Slider slider, float stopValue, boolean fromUser) {
        // Mirror rule: the background may not come nearer than the focus index, so a value of 10
        // becomes 20 when maxDistanceIndex is 20.
        if (stopValue < maxDistanceIndex) {
            slider.setValue(stopValue = maxDistanceIndex);
        }
        backgroundDistance = PhotoUtils.indexToIso(backgroundIndex = (int) stopValue);
        display.setText(ViewIds.backgroundText, PhotoUtils.formatLocale(Locale.getDefault(), " %d %s", backgroundDistance, unitLabel));
    }

    @Override
    public void onPause() {
        isActive = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        isActive = false;
    }

    @Override
    public void onStop() {
        // Saves before the super call, while activity is still set.
        savePreferences();
        super.onStop();
    }

    @Override
    public void onClick(View view) {

    }

    private void savePreferences() {
        // The preference file is named after DepthOfFieldActivity; this class also reads
        // FocusDistanceIndex and FocusDistanceUnitItem from it but never writes them.
        SharedPreferences preferences = activity.getSharedPreferences(DepthOfFieldActivity.class.getName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        // Current value.
        preferencesEditor.putInt("ForegroundDistanceIndex", foregroundIndex);
        preferencesEditor.putInt("BackgroundDistanceIndex", backgroundIndex);
        // apply commits in the background, so onStop does not wait on disk.
        preferencesEditor.apply();
    }

    @SuppressWarnings("SuspiciousNameCombination")
    private void loadPreferences() {
        SharedPreferences preferences = activity.getSharedPreferences(DepthOfFieldActivity.class.getName(), Context.MODE_PRIVATE);
        // Stored indexes are capped at 61 but not floored. Defaults are 1 for focus and
        // foreground, 2 for background, and 1 for the unit item. A focus index passed in through
        // setOptics, with its table, is kept.
        if (cameraData == null)
            maxDistanceIndex = Math.min(preferences.getInt("FocusDistanceIndex", 1), 61);
        unitIndex = preferences.getInt("FocusDistanceUnitItem", 1);
        // Current value.
        foregroundDistance = PhotoUtils.indexToIso(foregroundIndex = Math.min(preferences.getInt("ForegroundDistanceIndex", 1), 61));
        backgroundDistance = PhotoUtils.indexToIso(backgroundIndex = Math.min(preferences.getInt("BackgroundDistanceIndex", 2), 61));
        // A table passed to setOptics is kept; otherwise a default ExposureTable with a focal
        // range of 3 to 600 is built.
        if (cameraData == null) {
            cameraData = new ExposureTable(activity);
            cameraData.setFocalRange(3.0, 600.0);
        }
    }

    /**
     * Static entry point that forwards a slider change to the private setter, passing fromUser
     * through.
     */
    public static void onForegroundSliderChanged(DepthOfFieldFragment fragment, Slider slider, float value, boolean fromUser) {
        fragment.setForegroundDistance(slider, value, fromUser);
    }

    public static void onBackgroundSliderChanged(DepthOfFieldFragment fragment, Slider slider, float value, boolean fromUser) {
        fragment.setBackgroundDistance(slider, value, fromUser);
    }

    static void refreshResults(DepthOfFieldFragment fragment) {
        // updateDisplay does nothing while the fragment is paused or has no activity, so calls at
        // those times are dropped.
        fragment.updateDisplay();
    }

    // Distances and blur sizes as text
    @NonNull
    public String getSummaryText() {
        // Turns each two-line label into one line, so a label of 0.595 mm over 99 px becomes 0.595
        // mm (99 px). display must exist, so setupSliders has to have run first.
        return String.format("%s%s\n", activity.getString(Strings.foregroundLabel), display.getTextValue(ViewIds.foregroundText)) +
                String.format("%s%s\n", activity.getString(Strings.backgroundLabel), display.getTextValue(ViewIds.backgroundText)) +
                String.format("%s) \u25b3", display.getTextValue(ViewIds.depthOfFieldNear).replace("\n", " (")) +
                String.format(" %s)", display.getTextValue(ViewIds.depthOfFieldFar).replace("\n", " (")) +
                String.format("   \u221e %s)", display.getTextValue(ViewIds.depthOfFieldInfinity).replace("\n", " (")) + "\n";
    }

    public void setSensorSize(float sensorSize) {
        this.sensorSize = sensorSize;
    }

    /**
     * backgroundDistanceIndex becomes the focus index that bounds both sliders, and
     * foregroundDistanceIndex selects the distance unit. The unit is applied only once lens
     * exists, and unitIndex is not changed here. Because cameraData is then non-null, later
     * loadPreferences calls keep this index and this table.
     */
    public void setOptics(int focalLength, double focusDistance, int backgroundDistanceIndex, int foregroundDistanceIndex, ExposureTable cameraData) {
        this.focalLength = focalLength;
        this.focusDistance = focusDistance;
        this.maxDistanceIndex = backgroundDistanceIndex;
        this.cameraData = cameraData;
        if (lens != null) {
            lens.setDistanceUnit(foregroundDistanceIndex);
            unitLabel = lens.getDistanceUnit();
        }
        updateDisplay();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the page in place for the new configuration; setupSliders then wires the fresh
        // sliders and creates a new ViewHelper for the new views.
        ViewGroup viewGroup = (ViewGroup) getView();
        if (viewGroup == null) return;
        viewGroup.removeAllViewsInLayout();
        viewGroup.addView(onCreateView(activity.getLayoutInflater(), viewGroup, null));
        setupSliders();
    }
}

package com.welrovel.android.photographerscompanion;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelScrollListener;

import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.Locale;

import wheel.StringWheelAdapter;
import app.camera2.CameraData;
import app.camera2.LensData;
import app.ui.ScreenMetrics;
import app.ui.CountdownAlarm;
import app.ui.ExposureBalancer;
import app.ui.ExternalLinks;
import app.ui.LocaleManager;
import app.ui.PermissionHelper;
import app.ui.ViewHelper;

/**
 * Compares a source exposure with a destination exposure (ISO, aperture, shutter speed and
 * filter). In equivalent mode it solves the locked destination component; in extended mode it
 * recomputes both exposures.
 */
public class EquivalentExposureActivity extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Activity helper providing the initial setup and the display scale.
     */
    private final ScreenMetrics delegate = new ScreenMetrics(this);

    /**
     * View helper for configuring interactive widgets and visibility states.
     */
    private ViewHelper viewHelper;

    /**
     * Exposure tables for source and destination exposure.
     */
    private ExposureTable origin;
    private ExposureTable equivalent;

    /**
     * Calculator balancing source and destination exposure.
     */
    private ExposureBalancer calculator;

    /**
     * Immersive mode flag read from the main activity preferences.
     */
    private boolean immersiveMode = false;

    /**
     * Keep screen on flag read from the main activity preferences.
     */
    private boolean keepScreenOn = false;

    /**
     * True after lifecycle cleanup has started and pending recalculations must be ignored.
     */
    private boolean destroyed = false;

    /**
     * Values for last countdown timer.
     */
    private static byte lastTimerMode;
    /**
     * Static so the next instance can restore the countdown saved in onDestroy.
     */
    private static long lastTimerValue;

    /**
     * Manager for the countdown alarm timer.
     */
    private CountdownAlarm timerController;

    /**
     * Global variables for saving class status.
     */
    private final int[] stopsSystem = new int[2];
    /**
     * Index 0 is ISO, 1 aperture, 2 speed, into the origin lists. destIndexes works the same way
     * for the equivalent lists, and solvedValues holds the raw solver result per component.
     */
    private final int[] srcIndexes = new int[3];
    private final int[] destIndexes = new int[3];
    private final int[] solvedValues = new int[3];
    /**
     * Lock 0 solves ISO, 1 aperture, 2 speed, and 3 the destination filter.
     */
    private int lockWheel = 0;
    /**
     * True while a wheel drag is running.
     */
    private boolean scrolling = false;
    private boolean equivalentMode = true;

    /**
     * Static so it outlives one instance; set once a launch intent has been applied and cleared in
     * onDestroy, unless the activity is recreated for a configuration change.
     */
    private static boolean castConsumed = false;

    /**
     * Converts an ND filter index to its whole stop count.
     */
    private final int[] stopIndexTable = new int[]{0, 1, 2, 3, 4, 5, 6, 6, 7, 7, 8, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20};

    /**
     * Global variables for saving and restoring NDFilter settings for source exposure.
     */
    private boolean srcNdFilter = true;
    private int srcStopInt = 1;
    private int srcStopFraction = 2;

    /**
     * Global variables for saving and restoring NDFilter settings for destination exposure.
     */
    private boolean destNdFilter = true;
    private int destStopInt = 2;
    private int destStopFraction = 0;

    /**
     * Control IDs.
     */
    private final int[] lockButtonIds = new int[]{R.id.lockISO_Button, R.id.lockAperture_Button,
            R.id.lockSpeed_Button, R.id.lockNone_Button};
    /**
     * Indexed by lockWheel; entry 3 is the filter button, not a wheel.
     */
    private final int[] wheelIds = new int[]{R.id.destISO_Slider, R.id.destAperture_Slider, R.id.destSpeed_Slider, R.id.dstFilterSelect_Button};
    private final int[] lockLabelIds = new int[]{R.id.isoLock_Label, R.id.apertureLock_Label, R.id.speedLock_Label, R.id.dstFilterLabel};
    /**
     * Source stop system buttons at 0-2, destination at 3-5, indexed by system plus offset.
     */
    private final int[] ndButtonIds = new int[]{R.id.srcZero_Button, R.id.srcOne_Button, R.id.srcTwo_Button,
            R.id.dstZero_Button, R.id.dstOne_Button, R.id.dstTwo_Button};

    /**
     * Macro to update the button style of the selected stops system mode.
     *
     * @param newValue : button index of the newly selected stops system.
     * @param oldValue : button index of the previously selected stops system.
     */
    private void updateStopButtons(int newValue, int oldValue) {

        // Choosing the system that is already selected keeps the current styling.
        if (newValue != oldValue) {

            viewHelper.setBackgroundResource(ndButtonIds[oldValue], 0);
            viewHelper.setTextColor(ndButtonIds[oldValue], ViewHelper.resolveThemeColor(this, R.attr.stopButtonTextColor));
            viewHelper.setBackgroundResource(ndButtonIds[newValue], R.drawable.white_border);
            viewHelper.setTextColor(ndButtonIds[newValue], ViewHelper.resolveThemeColor(this, R.attr.stopButtonSelectedTextColor));

        }

    }

    /**
     * Recalculate equivalent exposure values.
     *
     */
    private void updateWheels() {
        // Once onDestroy has set the flag, later calls return before reading or updating views,
        // the calculator or the timer.
        if (destroyed) {
            return;
        }
        // stopIndexTable gives the same whole stop to indexes 6-7, 8-9 and 10-11, which are
        // 64/100, 128/200 and 256/400 in the ND factor table. applyFilterStop stores fraction
        // index 4 (2/3) for indexes 7, 9 and 11, so a factor of 100 counts as 6 2/3 stops.
        // stopIndexTable, filtersTable and unitTable must keep the same 24 entries in the same
        // order.
        int srcStop = srcNdFilter ? stopIndexTable[srcStopInt] : srcStopInt;
        int dstStop = destNdFilter ? stopIndexTable[destStopInt] : destStopInt;
        // Fraction indexes 0 to 5 mean 0, 1/4, 1/3, 1/2, 2/3 and 3/4 stop. The same order appears
        // in twelfths (0, 3, 4, 6, 8, 9) in formatStopsFromIndex and updateDisplay, so these
        // tables must change together.
        double[] stopFractions = new double[]{0.0, 0.25, 1.0 / 3.0, 0.5, 2.0 / 3.0, 0.75};
        double srcNdStops = srcStop + stopFractions[srcStopFraction];
        double dstNdStops = dstStop + stopFractions[destStopFraction];

        // In extended mode nothing is solved; both exposures are recomputed from all six wheels.
        if (equivalentMode) {

            /* Get wheel to adjust */
            if (lockWheel != 3) {
                // Lock 3 means the filter is solved instead of a wheel. wheelIds[3] is the filter
                // button, so this lookup only runs for locks 0 to 2.
                AbstractWheel wheel = findViewById(wheelIds[lockWheel]);

                /* Recalc equivalent exposure wheel by wheel */
                if (wheel != null) {
                    switch (lockWheel) {
                        case 0:     // ISO
                            // Each solver gets the other two components for both sides, both
                            // filter values and the source index of the solved component. The
                            // first result is kept in solvedValues for the beyond-range display.
                            // The second is the position set on the destination wheel.
                            Pair<Integer, Integer> isoResult = calculator.computeTrailing(srcIndexes[1], destIndexes[1],
                                    srcIndexes[2], destIndexes[2], srcNdStops, dstNdStops, srcIndexes[0]);
                            solvedValues[0] = isoResult.first;
                            wheel.setCurrentItem(isoResult.second, true);
                            break;
                        case 1:     // Aperture
                            Pair<Integer, Integer> apertureResult = calculator.computeForward(srcIndexes[0], destIndexes[0],
                                    srcIndexes[2], destIndexes[2], srcNdStops, dstNdStops, srcIndexes[1]);
                            solvedValues[1] = apertureResult.first;
                            wheel.setCurrentItem(apertureResult.second, true);
                            break;
                        case 2:     // Speed
                            Pair<Integer, Integer> speedResult = calculator.computeLeading(srcIndexes[1], destIndexes[1],
                                    srcIndexes[0], destIndexes[0], srcNdStops, dstNdStops, srcIndexes[2]);
                            solvedValues[2] = speedResult.first;
                            wheel.setCurrentItem(speedResult.second, true);
                            break;
                    }

                    /* Update label */
                    setLockLabelColor(lockLabelIds[lockWheel], true, calculator.clamped);

                    /* Update display */
                    updateDisplay();

                }

            } else {

                // Calculate the filter stops needed to get the destination exposure.
                double stops = calculator.computeDelta(srcIndexes[1], destIndexes[1], srcIndexes[0],
                        destIndexes[0], srcIndexes[2], destIndexes[2], srcNdStops);
                // In ND mode stopIndex is a position in filtersTable. Otherwise it is a whole stop
                // count.
                int stopIndex;
                int stopFraction = 0;
                boolean ndFilter = false;

                // In ND mode stopFraction stays 0, because applyFilterStop takes the fraction of
                // an ND filter from unitTable.
                if (destNdFilter) {

                    // Convert OD to fixed values
                    int[] filtersTable = new int[]{1, 2, 4, 8, 16, 32, 64, 100, 128, 200, 256, 400, 512, 1024, 2048, 4096, 8192, 16384, 32768, 65536,
                            131072, 262144, 524288, 1048576};
                    // The cast truncates. For 6.64 stops, 2^6.64 ≈ 99.7 becomes 99, which lies
                    // nearest to 100 at index 7. Negative stops give 0. Results past the int range
                    // saturate at Integer.MAX_VALUE, and the bound check below catches them.
                    int temp = (int) Math.pow(2.0, stops);
                    // A result outside the table, below zero stops or above the largest factor,
                    // sets ndFilter. applyFilterStop then shows the destination label in the
                    // solved color instead of the active one.
                    if (stops < 0 || temp > filtersTable[filtersTable.length - 1]) {
                        ndFilter = true;
                    }
                    stopIndex = PhotoUtils.closestIntIndex(filtersTable, temp);

                } else {

                    // Convert stop value to fixed values. Below zero stops no filter works, which
                    // sets ndFilter as in ND mode.
                    stopIndex = Math.max((int) stops, 0);
                    ndFilter = stops < 0;
                    // The cast truncates toward zero, and the remainder is matched against
                    // stopFractions. For 3.3 stops, stopIndex is 3 and the remainder 0.3 lies
                    // nearest to 1/3, which is index 2.
                    stopFraction = PhotoUtils.closestIndex(stopFractions, (stops - stopIndex));

                }

                // Update filter values
                applyFilterStop(1, stopIndex, stopFraction, destNdFilter, true, ndFilter);

                // Update display
                updateDisplay();

            }

        } else {

            /* Recalc exposure list */
            calculator.updateBase(srcIndexes[1], destIndexes[1], srcIndexes[0], destIndexes[0],
                    srcIndexes[2], destIndexes[2], srcNdStops, dstNdStops);

            /* Display results */
            updateDisplay();

        }

    }

    /**
     * Display the exposure results.
     *
     */
    private void updateDisplay() {

        /* Convert stop index */
        int srcStop = srcNdFilter ? stopIndexTable[srcStopInt] : srcStopInt;
        int dstStop = destNdFilter ? stopIndexTable[destStopInt] : destStopInt;

        /* Calc and Display values about selected difference for each exposure component */
        viewHelper.setHtmlTextById(R.id.ISODiff_Label, formatStopDelta(srcIndexes[0], destIndexes[0], origin.stepSettings[1], equivalent.stepSettings[1], true));
        // ISO passes inverted, so its delta is destination minus source, while aperture and speed
        // are source minus destination.
        viewHelper.setHtmlTextById(R.id.apertureDiff_Label, formatStopDelta(srcIndexes[1], destIndexes[1], origin.stepSettings[0], equivalent.stepSettings[0], false));
        viewHelper.setHtmlTextById(R.id.speedDiff_Label, formatStopDelta(srcIndexes[2], destIndexes[2], origin.stepSettings[2], equivalent.stepSettings[2], false));
        // Filter difference is source minus destination, both turned into twelfths by
        // formatStopsFromIndex.
        viewHelper.setHtmlTextById(R.id.filterDiff_Label, formatStopsFromIndex(srcStop, srcStopFraction, dstStop, destStopFraction));

        /* Calc and display ND Filter Stops about selected difference */
        int[] stop_base = new int[]{1, 2, 3};
        int[] numeratorTable = new int[]{0, 6, 4};
        int[] denumeratorTable = new int[]{0, 3, 4, 6, 8, 9};

        // Source exposure ND Filter Stops
        int digit = origin.isoValues.length - 1;
        // The ISO index is subtracted and the aperture and speed indexes are added. Starting from
        // the last ISO index keeps the ISO term at zero or above while the index is inside the
        // list.
        digit = digit - srcIndexes[0] + srcIndexes[1] + srcIndexes[2];
        // Filter whole stops are turned into wheel steps before they are added. In thirds, a
        // srcStop of 2 adds 6 steps. The division below then splits the total back into whole
        // stops and leftover steps.
        int srcValueStopUnit = digit + srcStop * stop_base[origin.stepSettings[0]];
        // Everything here is counted in twelfths of a stop. A half-stop step is 6 twelfths, a
        // third-stop step is 4, and denumeratorTable turns a filter fraction index into twelfths.
        // Example in thirds: 13 units gives 13 % 3 = 1 step = 4 twelfths, plus 8 for a 2/3 filter,
        // so 12 twelfths. formatStopsValue folds that overflow into a whole stop.
        int stopDecimal = (srcValueStopUnit % stop_base[origin.stepSettings[0]]) * numeratorTable[origin.stepSettings[0]] + denumeratorTable[srcStopFraction];
        // The table is always built with the same digit for all three components (for example
        // 222), so stopsSystems[0] gives the step size for the whole sum.
        int stopLabel = (srcValueStopUnit / stop_base[origin.stepSettings[0]]);

        // Destination exposure ND Filter Stops
        digit = equivalent.isoValues.length - 1;
        digit = digit - destIndexes[0] + destIndexes[1] + destIndexes[2];
        int dstValueStopUnit = digit + dstStop * stop_base[equivalent.stepSettings[0]];
        int dstDecimal = (dstValueStopUnit % stop_base[equivalent.stepSettings[0]]) * numeratorTable[equivalent.stepSettings[0]] + denumeratorTable[destStopFraction];
        int dstLabel = (dstValueStopUnit / stop_base[equivalent.stepSettings[0]]);

        // Display result
        viewHelper.setHtmlTextById(R.id.stopsDifference_Label, formatStopsValue(stopLabel, stopDecimal, dstLabel, dstDecimal));

        /* Display EV100 and, when the ISO differs from 100, the EV at that ISO */
        String msg;
        // The EV at the set ISO is shown next to EV100 only when the ISO differs from 100.
        if (calculator.stepsB[0] != 100)
            msg = PhotoUtils.formatLocale(Locale.getDefault(),
                    getString(R.string.exposureFormat2), calculator.valuesA[0], calculator.stepsB[0], calculator.valuesB[0]);
        else
            msg = PhotoUtils.formatLocale(Locale.getDefault(),
                    getString(R.string.exposureFormat1), calculator.valuesA[0]);
        viewHelper.setHtmlTextById(R.id.sourceEV_Label, msg);

        if (calculator.stepsB[1] != 100)
            msg = PhotoUtils.formatLocale(Locale.getDefault(),
                    getString(R.string.exposureFormat2), calculator.valuesA[1], calculator.stepsB[1], calculator.valuesB[1]);
        else
            msg = PhotoUtils.formatLocale(Locale.getDefault(),
                    getString(R.string.exposureFormat1), calculator.valuesA[1]);
        viewHelper.setHtmlTextById(R.id.destEV_Label, msg);

        /* Display output value for the selected exposure mode */
        double stopDivider = stopsSystem[1] + 1.0;
        // The whole-stop line is shown only when a wheel is locked and the destination uses half
        // or third stops.
        if ((lockWheel < 3) && (stopsSystem[1] != 0)) {
            // stopDivider is the number of destination steps per stop: 1, 2 or 3. In thirds, index
            // 7 gives 7 / 3.0 = 2.33, which rounds to label index 2.
            int index = (int) Math.round(destIndexes[lockWheel] / stopDivider);
            viewHelper.setVisibilityById(R.id.extraExposure_Layout, View.VISIBLE);

            switch (lockWheel) {
                case 0:           // ISO equivalent exposure
                    viewHelper.setText(R.id.equivalentExposureMode_Label, getString(R.string.iso_mode));
                    viewHelper.setBackgroundColor(R.id.equivalentExposureData_Label, ViewHelper.resolveThemeColor(this, R.attr.isoModeColor));
                    if (calculator.clamped) {
                        // Beyond the wheel range, the raw solver result kept by updateWheels is
                        // converted instead of the wheel position.
                        index = (int) Math.round(solvedValues[lockWheel] / stopDivider);
                        msg = String.format(Locale.getDefault(), "%d", equivalent.isoForStops(index, 1.0));
                    } else {
                        // Rounding at the end of the list can land one past the last label, so the
                        // index is clamped.
                        index = Math.min(index, equivalent.isoStopLabels.length - 1);
                        msg = equivalent.isoStopLabels[index];
                    }
                    break;
                case 1:         // Aperture equivalent exposure
                    viewHelper.setText(R.id.equivalentExposureMode_Label, getString(R.string.aperture_mode));
                    viewHelper.setBackgroundColor(R.id.equivalentExposureData_Label, ViewHelper.resolveThemeColor(this, R.attr.apertureModeColor));
                    if (calculator.clamped) {
                        index = (int) Math.round(solvedValues[lockWheel] / stopDivider);
                        msg = String.format(Locale.getDefault(), "%.1f", equivalent.apertureForStops(index, 1.0));
                    } else {
                        index = Math.min(index, equivalent.apertureStopLabels.length - 1);
                        msg = equivalent.apertureStopLabels[index];
                    }
                    break;
                case 2:       // Shutter speed equivalent exposure
                    viewHelper.setText(R.id.equivalentExposureMode_Label, getString(R.string.shutter_mode));
                    viewHelper.setBackgroundColor(R.id.equivalentExposureData_Label, ViewHelper.resolveThemeColor(this, R.attr.shutterModeColor));
                    if (calculator.clamped) {
                        index = (int) Math.round(solvedValues[lockWheel] / stopDivider);
                        msg = formatShutterTime(equivalent.shutterForStops(index, 1.0), equivalent.secondsOnly);
                    } else {
                        index = Math.min(index, equivalent.shutterStopLabels.length - 1);
                        msg = equivalent.secondsOnly ? equivalent.secondsStopLabels[index] : equivalent.shutterStopLabels[index];
                    }
                    break;
                default:
                    msg = "";
                    break;
            }
            /* Update label */
            viewHelper.setText(R.id.equivalentExposure_Label, msg);

        } else {
            viewHelper.setVisibilityById(R.id.extraExposure_Layout, View.GONE);
        }

        /* Display and check equivalent shutter speed value */
        viewHelper.setText(R.id.equivalentTime_Label, formatShutterTime(calculator.lastBase, false));
        // Times longer than the destination camera's longest speed at this step size are marked
        // with the extended label.
        if (calculator.lastBase > equivalent.speedLimit(((CameraData) equivalent.camera.cameraEntry.getData()).getSpeedMin(), stopDivider)) {
            viewHelper.setText(R.id.equivalentTimeExtended_Label, getString(R.string.extendedFormat));
            viewHelper.setVisibilityById(R.id.equivalentTimeExtended_Label, View.VISIBLE);
        } else {
            viewHelper.setVisibilityById(R.id.equivalentTimeExtended_Label, View.GONE);
        }

        /* Display frame count derived from stabilization stops */
        viewHelper.setText(R.id.equivalentFrames_Label, PhotoUtils.formatLocale(Locale.getDefault(),
                "%d",
                (int) Math.ceil(Math.pow(2.0, ((CameraData) equivalent.camera.cameraEntry.getData()).stabStops) / (calculator.lastBase * origin.getCropFactor()))));

        /* Display image stabilization filter for destination exposure */
        viewHelper.setImageResource(R.id.stabilizationFilter_Image, PhotoUtils.pickFilterLevel(calculator.lastBase, ((CameraData) equivalent.camera.cameraEntry.getData()).stabStops));

        /* Restore timer state and update values */
        timerController.restore(lastTimerMode, Math.round(calculator.lastBase) * 1000L, lastTimerValue);

    }

    /**
     * Update label when equivalent mode switch is clicked.
     *
     */
    private void updateModeVisibility(boolean enabled) {

        // In equivalent mode the locked control is disabled so only the solver moves it. In
        // extended mode it is enabled again. For lock 3 this control is the filter button.
        if (enabled) {

            /* Set label correctly and display destination equivalent exposure layout */
            viewHelper.setText(R.id.destTitle, getString(R.string.equivalentTitle));
            viewHelper.setVisibilityById(R.id.destEquivalent_Layout, View.VISIBLE);
            viewHelper.setVisibilityById(R.id.stopsDifference_Label, View.GONE);

        } else {

            /* Set label correctly and hide destination equivalent exposure layout */
            viewHelper.setText(R.id.destTitle, getString(R.string.extendedTitle));
            viewHelper.setVisibilityById(R.id.destEquivalent_Layout, View.GONE);
            viewHelper.setVisibilityById(R.id.stopsDifference_Label, View.VISIBLE);

        }

        /* Set the state for destination exposure wheel */
        findViewById(wheelIds[lockWheel]).setEnabled(!enabled);

        /* Update display */
        updateWheels();

    }

    /**
     * Build a textual representation of shutter time.
     *
     * @param time     : shutter time in seconds.
     * @param extended : show times of one second or more in seconds only.
     * @return The shutter time formatted as a string (1/x s or x s or x min y s).
     */
    private String formatShutterTime(double time, boolean extended) {
        StringBuilder strBuilder = new StringBuilder();
        long msg_sec, msg_min, msg_hour;

        /* Display shutter time as fractional if it is < 1 second long */
        if (((int) Math.round(1.0 / time)) > 1) {
            // round(1/t) > 1 holds for t ≤ 2/3 s. So 0.6 s gives 1.67, shown as "1/2 s", while 0.7
            // s gives 1.43, rounds to 1 and is shown as "1 s". A zero time gives an infinite
            // reciprocal, which rounds to Long.MAX_VALUE and narrows to −1, so it falls through to
            // "0 s".
            msg_sec = (int) Math.round(1.0 / time);
            strBuilder.append(PhotoUtils.formatLocale(Locale.getDefault(),
                    "1/%d s", msg_sec));

        /* Display shutter time as integer value in seconds if it is >= 1 second and < 1 minute long */
        } else {
            msg_sec = Math.round(time);
            // extended keeps plain seconds at any length, so 90 s stays "90 s" rather than "1 min
            // 30 s".
            if (msg_sec < 60 ||  extended) {
                strBuilder.append(PhotoUtils.formatLocale(Locale.getDefault(),
                        "%d s", msg_sec));

            } else {

                /* Display shutter time as integer value in seconds and minute if it is >= 1 minute long */
                msg_min = msg_sec / 60;
                // Example: 3725 s is 62 min 5 s, and the hour step below turns that into "1 h 2
                // min 5 s".
                msg_sec = msg_sec % 60;
                if (msg_min < 60) {
                    strBuilder.append(PhotoUtils.formatLocale(Locale.getDefault(),
                            "%d min %d s", msg_min, msg_sec));
                } else {

                    /* Display shutter time as integer value in seconds, minute and hour if it is >= 1 hour long */
                    msg_hour = msg_min / 60;
                    msg_min = msg_min % 60;
                    strBuilder.append(PhotoUtils.formatLocale(Locale.getDefault(),
                            "%d h %d min %d s", msg_hour, msg_min, msg_sec));

                }

            }

        }

        return strBuilder.toString();

    }

    /**
     * Format a delta between two camera settings while converting between stop systems.
     *
     * @param srcValue : source camera setting index.
     * @param dstValue : destination camera setting index.
     * @param srcStops : source stop system index.
     * @param dstStops : destination stop system index.
     * @param inverted : whether the source is subtracted from the destination instead of the reverse.
     * @return The formatted stop difference string.
     */
    private String formatStopDelta(int srcValue, int dstValue, int srcStops, int dstStops, boolean inverted) {
        double[] stopsTable = new double[]{1.0, 2.0, 3.0};
        double factor;
        double multiplier;
        double total;

        if (inverted) {
            factor = stopsTable[dstStops] / stopsTable[srcStops];
            multiplier = stopsTable[srcStops] / stopsTable[dstStops];
            // Same conversion with the sign reversed: destination minus source.
            total = (int) Math.round((Math.round(dstValue * multiplier) - srcValue) * factor);
        } else {
            factor = stopsTable[dstStops] / stopsTable[srcStops];
            multiplier = stopsTable[srcStops] / stopsTable[dstStops];
            // The destination index is rescaled into source steps, subtracted, and the result is
            // scaled back into destination steps. Example with source in thirds and destination in
            // halves: multiplier 3/2 and factor 2/3. Source 6 and destination 5 give round(7.5) =
            // 8, then 6 − 8 = −2, then −2 × 2/3 = −1.33, which rounds to −1 half step. The result
            // is shown as "-1/2 Stop".
            total = (int) Math.round((srcValue - Math.round(dstValue * multiplier)) * factor);
        }

        int stopUnit = (int) stopsTable[dstStops];
        int wholePart = (int) (total / stopUnit);
        // Java's % keeps the sign of total. In the mixed form only the absolute fraction is
        // printed, so the sign is carried by the whole part.
        int fractionPart = (int) (total % stopUnit);
        String value;
        if (Math.abs(fractionPart) > 0) {
            if (Math.abs(wholePart) > 0)
                value = PhotoUtils.formatLocale(Locale.getDefault(),
                        "%d<sub><small>%d/%d</small></sub>", wholePart, Math.abs(fractionPart), stopUnit);
            else
                value = PhotoUtils.formatLocale(Locale.getDefault(),
                        "<small>%d/%d</small>", fractionPart, stopUnit);
        } else
            value = PhotoUtils.formatLocale(Locale.getDefault(),
                    "%d", wholePart);
        // "Stops" is used only for more than one whole stop, so 1 1/2 stays "Stop".
        if (Math.abs(wholePart) > 1)
            return value.concat(" Stops");
        return value.concat(" Stop");

    }

    /**
     * Format the source-to-destination stop difference from exposure indexes.
     *
     * @param firstStop : whole stop value for the source setting.
     * @param firstFraction : fractional stop index for the source setting.
     * @param secondStop : whole stop value for the destination setting.
     * @param secondFraction : fractional stop index for the destination setting.
     * @return The formatted stop difference string.
     */
    private String formatStopsFromIndex(int firstStop, int firstFraction, int secondStop, int secondFraction) {
        int[] values = new int[]{0, 3, 4, 6, 8, 9};

        return formatStopsValue(firstStop, values[firstFraction], secondStop, values[secondFraction]);

    }

    /**
     * Format a stop difference expressed as whole stops plus twelfths.
     *
     * @param firstStop : whole stop value for the source setting.
     * @param firstSubStop : fractional stop value in twelfths.
     * @param secondStop : whole stop value for the destination setting.
     * @param secondSubStop : fractional stop value in twelfths.
     * @return The formatted stop difference string.
     */
    private String formatStopsValue(int firstStop, int firstSubStop, int secondStop, int secondSubStop) {
        int stopUnit = 12;
        String value;

        // Sub-stop values of 12 or more are folded into whole stops first. updateDisplay can pass
        // up to 8 + 9 = 17.
        int wholeDiff = firstStop + (firstSubStop / stopUnit) - (secondStop + (secondSubStop / stopUnit));
        int remainderDiff = (firstSubStop % stopUnit) - (secondSubStop % stopUnit);

        // When the whole and remainder parts have opposite signs, one stop is borrowed so both
        // share a sign. Example: 3 0/12 minus 1 8/12 gives whole 2 and remainder −8, which becomes
        // 1 and 4. Reduced by gcd 4, that is "1 1/3 Stop".
        if (wholeDiff > 0) {
            if (remainderDiff < 0) {
                remainderDiff += stopUnit;
                wholeDiff--;
            }
        } else if (wholeDiff < 0) {
            if (remainderDiff > 0) {
                remainderDiff -= stopUnit;
                wholeDiff++;
            }
        }

        // With no whole part, the remainder keeps its own sign in the plain fraction form.
        if (Math.abs(remainderDiff) > 0) {
            int divider = (int) PhotoUtils.gcd(Math.abs(remainderDiff), stopUnit);
            int numerator = remainderDiff / divider;
            int denominator = stopUnit / divider;
            if (Math.abs(wholeDiff) > 0)
                value = PhotoUtils.formatLocale(Locale.getDefault(),
                        "%d<sub><small>%d/%d</small></sub>", wholeDiff, Math.abs(numerator), denominator);
            else
                value = PhotoUtils.formatLocale(Locale.getDefault(),
                        "<small>%d/%d</small>", numerator, denominator);
        } else
            value = PhotoUtils.formatLocale(Locale.getDefault(),
                    "%d", wholeDiff);
        if (Math.abs(wholeDiff) > 1)
            return value.concat(" Stops");
        return value.concat(" Stop");

    }

    private void setupDestWheels() {
        /* Initialize and set destination exposure ISO wheel adapter */
        AbstractWheel isoSlider = viewHelper.setupSlider(R.id.destISO_Slider, R.layout.item_slider_layout, destIndexes[0], new StringWheelAdapter(this, equivalent.isoLabels));
        isoSlider.addChangingListener(this::onDestIsoScroll);
        isoSlider.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                EquivalentExposureActivity.this.scrolling = false;
                EquivalentExposureActivity.this.destIndexes[0] = wheel.getCurrentItem();
                // When the locked wheel itself settles in equivalent mode, only the display is
                // refreshed. updateWheels would solve and set this same wheel again.
                if (EquivalentExposureActivity.this.lockWheel == 0 && EquivalentExposureActivity.this.equivalentMode) {
                    EquivalentExposureActivity.this.updateDisplay();
                } else {
                    EquivalentExposureActivity.this.updateWheels();
                }
            }

            @Override
            public void onScrollingStarted(AbstractWheel wheel) {
                EquivalentExposureActivity.this.scrolling = true;
            }
        });
        isoSlider.addClickingListener(this::showDestIsoInfo);

        /* Initialize and set destination exposure aperture wheel adapter */
        AbstractWheel apertureSlider = viewHelper.setupSlider(R.id.destAperture_Slider, R.layout.scroll_layout, destIndexes[1], new StringWheelAdapter(this, equivalent.apertureLabels));
        apertureSlider.addChangingListener(this::onDestApertureScroll);
        apertureSlider.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                EquivalentExposureActivity.this.scrolling = false;
                EquivalentExposureActivity.this.destIndexes[1] = wheel.getCurrentItem();
                if (EquivalentExposureActivity.this.lockWheel == 1 && EquivalentExposureActivity.this.equivalentMode) {
                    EquivalentExposureActivity.this.updateDisplay();
                } else {
                    EquivalentExposureActivity.this.updateWheels();
                }
            }

            @Override
            public void onScrollingStarted(AbstractWheel wheel) {
                EquivalentExposureActivity.this.scrolling = true;
            }
        });
        apertureSlider.addClickingListener(this::showDestApertureInfo);

        /* Initialize and set destination exposure speed wheel adapter */
        AbstractWheel speedSlider = viewHelper.setupSlider(R.id.destSpeed_Slider, R.layout.scroll_layout, destIndexes[2], new StringWheelAdapter(this, equivalent.speedLabels));
        speedSlider.addChangingListener(this::onDestSpeedScroll);
        speedSlider.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                EquivalentExposureActivity.this.scrolling = false;
                EquivalentExposureActivity.this.destIndexes[2] = wheel.getCurrentItem();
                if (EquivalentExposureActivity.this.lockWheel == 2 && EquivalentExposureActivity.this.equivalentMode) {
                    EquivalentExposureActivity.this.updateDisplay();
                } else {
                    EquivalentExposureActivity.this.updateWheels();
                }
            }

            @Override
            public void onScrollingStarted(AbstractWheel wheel) {
                EquivalentExposureActivity.this.scrolling = true;
            }
        });
        speedSlider.addClickingListener(this::showDestSpeedInfo);

    }

    private void setupSrcWheels() {
        AbstractWheel sourceIsoSlider = viewHelper.setupSlider(R.id.srcISO_Slider, R.layout.item_slider_layout, srcIndexes[0], new StringWheelAdapter(this, origin.isoLabels));
        sourceIsoSlider.addChangingListener(this::onSrcIsoScroll);
        sourceIsoSlider.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                EquivalentExposureActivity.this.scrolling = false;
                EquivalentExposureActivity.this.srcIndexes[0] = wheel.getCurrentItem();
                // Source wheels are never locked, so every settled change triggers a new solve.
                EquivalentExposureActivity.this.updateWheels();
            }

            @Override
            public void onScrollingStarted(AbstractWheel wheel) {
                EquivalentExposureActivity.this.scrolling = true;
            }
        });
        sourceIsoSlider.addClickingListener(this::showSrcIsoInfo);

        AbstractWheel sourceApertureSlider = viewHelper.setupSlider(R.id.srcAperture_Slider, R.layout.scroll_layout, srcIndexes[1], new StringWheelAdapter(this, origin.apertureLabels));
        sourceApertureSlider.addChangingListener(this::onSrcApertureScroll);
        sourceApertureSlider.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                EquivalentExposureActivity.this.scrolling = false;
                EquivalentExposureActivity.this.srcIndexes[1] = wheel.getCurrentItem();
                EquivalentExposureActivity.this.updateWheels();
            }

            @Override
            public void onScrollingStarted(AbstractWheel wheel) {
                EquivalentExposureActivity.this.scrolling = true;
            }
        });
        sourceApertureSlider.addClickingListener(this::showSrcApertureInfo);

        AbstractWheel sourceSpeedSlider = viewHelper.setupSlider(R.id.srcSpeed_Slider, R.layout.scroll_layout, srcIndexes[2], new StringWheelAdapter(this, origin.speedLabels));
        sourceSpeedSlider.addChangingListener(this::onSrcSpeedScroll);
        sourceSpeedSlider.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                EquivalentExposureActivity.this.scrolling = false;
                EquivalentExposureActivity.this.srcIndexes[2] = wheel.getCurrentItem();
                EquivalentExposureActivity.this.updateWheels();
            }

            @Override
            public void onScrollingStarted(AbstractWheel wheel) {
                EquivalentExposureActivity.this.scrolling = true;
            }
        });
        sourceSpeedSlider.addClickingListener(this::showSrcSpeedInfo);

    }

    private void onDestIsoScroll(AbstractWheel wheel, int oldIndex, int newIndex)
    {
            // While a drag is running, changes are ignored; the settle handler stores the final
            // index. Changes outside a drag are stored at once.
            if (!scrolling) {
                destIndexes[0] = newIndex;
            }
    }

    private void showDestIsoInfo(AbstractWheel wheel, int index)
    {
        PhotoUtils.showIntegerDialog(this, this, 3, equivalent.isoLabels[destIndexes[0]],
                this::restoreWheelValue);
    }

    private void onDestApertureScroll(AbstractWheel wheel, int oldIndex, int newIndex)
    {
            if (!scrolling) {
                destIndexes[1] = newIndex;
            }
    }

    private void showDestApertureInfo(AbstractWheel wheel, int index)
    {
        PhotoUtils.showApertureDialog(this, this, 4, equivalent.apertureLabels[destIndexes[1]],
                this::restoreWheelValue);
    }

    private void onDestSpeedScroll(AbstractWheel wheel, int oldIndex, int newIndex)
    {
            if (!scrolling) {
                destIndexes[2] = newIndex;
            }
    }

    private void showDestSpeedInfo(AbstractWheel wheel, int index)
    {
        // Speed texts end in " s", which the dialog receives without.
        String value = equivalent.speedLabels[destIndexes[2]].replace(" s", "");

        PhotoUtils.showExposureTimeDialog(this, this, 5, value, this::restoreWheelValue);
    }

    private void onSrcIsoScroll(AbstractWheel wheel, int oldIndex, int newIndex)
    {
            if (!scrolling) {
                srcIndexes[0] = newIndex;
            }
    }

    private void showSrcIsoInfo(AbstractWheel wheel, int index)
    {
        PhotoUtils.showIntegerDialog(this, this, 0, origin.isoLabels[srcIndexes[0]],
                this::restoreWheelValue);
    }

    private void onSrcApertureScroll(AbstractWheel wheel, int oldIndex, int newIndex)
    {
            if (!scrolling) {
                srcIndexes[1] = newIndex;
            }
    }

    private void showSrcApertureInfo(AbstractWheel wheel, int index)
    {
        PhotoUtils.showApertureDialog(this, this, 1, origin.apertureLabels[srcIndexes[1]],
                this::restoreWheelValue);
    }

    private void onSrcSpeedScroll(AbstractWheel wheel, int oldIndex, int newIndex)
    {
            if (!scrolling) {
                srcIndexes[2] = newIndex;
            }
    }

    private void showSrcSpeedInfo(AbstractWheel wheel, int index)
    {
        String value = origin.speedLabels[srcIndexes[2]].replace(" s", "");

        PhotoUtils.showExposureTimeDialog(this, this, 2, value, this::restoreWheelValue);
    }

    /**
     * Apply the value entered in a wheel dialog to its wheel.
     */
    private void restoreWheelValue()
    {
        PhotoUtils.DialogConfig config = PhotoUtils.cfg;

        // A cancelled dialog leaves the wheels and values untouched.
        if (config.confirmed)
        {
            // The order matches the dialog codes passed by the show*Info handlers: 0-2 are source
            // ISO, aperture and speed, 3-5 the same for the destination.
            final int[] wheels = new int[]{R.id.srcISO_Slider, R.id.srcAperture_Slider, R.id.srcSpeed_Slider,
                    R.id.destISO_Slider, R.id.destAperture_Slider, R.id.destSpeed_Slider};
            AbstractWheel dataSlider = findViewById(wheels[config.currentValue]);

            switch (config.currentValue) {
                case 0:
                    // The camera's minimum ISO is passed as the fallback value; aperture uses the
                    // lens's largest aperture.
                    int iso = PhotoUtils.parseIntOr(config.text, ((CameraData) origin.camera.cameraEntry.getData()).getIsoMin());

                    dataSlider.setCurrentItem(origin.isoIndex(iso));
                    break;

                case 1:
                    double srcAp = PhotoUtils.parseDoubleOr(config.text, ((LensData) origin.lens.result.getData()).getApertureMax());

                    dataSlider.setCurrentItem(origin.apertureIndex(srcAp));
                    break;

                case 2:
                    double srcTime = PhotoUtils.parseShutterFraction(config.text);

                    dataSlider.setCurrentItem(origin.speedIndex(srcTime));
                    break;
                case 3:
                    iso = PhotoUtils.parseIntOr(config.text, ((CameraData) equivalent.camera.cameraEntry.getData()).getIsoMin());

                    dataSlider.setCurrentItem(equivalent.isoIndex(iso));
                    break;

                case 4:
                    double dstAp = PhotoUtils.parseDoubleOr(config.text, ((LensData) equivalent.lens.result.getData()).getApertureMax());

                    dataSlider.setCurrentItem(equivalent.apertureIndex(dstAp));
                    break;

                case 5:
                    double dstTime = PhotoUtils.parseShutterFraction(config.text);

                    dataSlider.setCurrentItem(equivalent.speedIndex(dstTime));
                    break;
            }

            /* Update display */
            updateWheels();
            
        }

    }

    /**
     * Apply the filter selected in the ND filter dialog.
     */
    private void applyFilterDefaults()
    {
        applyFilterStop(PhotoUtils.wheelMode, PhotoUtils.selectedFirst, PhotoUtils.selectedSecond, PhotoUtils.stopsMode,
                false, false);

        /* Update display */
        updateWheels();

    }

    private void onEquivalentModeChanged(CompoundButton switchButton, boolean isChecked)
    {
            equivalentMode = isChecked;
            updateModeVisibility(isChecked);
    }

    /**
     * Only upper bounds are checked. Each index is cut to the last item of its list, since lists
     * can shrink after a stop system change or when stored indexes exceed the current list.
     */
    private void clampWheelIndexes()
    {
        for (int wheel = 0; wheel < 3; wheel++) {
            switch (wheel) {
                case 0:
                    srcIndexes[0] = Math.min(srcIndexes[0], origin.isoLabels.length - 1);
                    destIndexes[0] = Math.min(destIndexes[0], equivalent.isoLabels.length - 1);
                    break;

                case 1:
                    srcIndexes[1] = Math.min(srcIndexes[1], origin.apertureLabels.length - 1);
                    destIndexes[1] = Math.min(destIndexes[1], equivalent.apertureLabels.length - 1);
                    break;

                case 2:
                    srcIndexes[2] = Math.min(srcIndexes[2], origin.speedLabels.length - 1);
                    destIndexes[2] = Math.min(destIndexes[2], equivalent.speedLabels.length - 1);
                    break;
            }

        }

    }

    /**
     * Load global preferences value from main activity.
     *
     */
    private void loadPreferences() {
        SharedPreferences mainPrefs = this.getSharedPreferences(MainActivity.class.getName(), MODE_PRIVATE);
        boolean castMode;

        /* Get the immersive value and keepScreenON status flag */
        immersiveMode = mainPrefs.getBoolean("ImmersiveMode", false);
        keepScreenOn = mainPrefs.getBoolean("DisableTurnOffScreen", false);
        if(keepScreenOn) {
            // The flag is added here and cleared in onDestroy.
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        /* Load saved global value */
        SharedPreferences prefs = this.getSharedPreferences(EquivalentExposureActivity.class.getName(), MODE_PRIVATE);
        BaseBundle extras = getIntent().getExtras();
        stopsSystem[0] = prefs.getInt("StopsSystemOrigin", 2);
        // A cast copies the source stop system to the destination. That way both tables use the
        // same step grid, and the source indexes can be copied straight into destIndexes below.
        if (!castConsumed && extras != null) {
            stopsSystem[1] = stopsSystem[0];
        } else {
            stopsSystem[1] = prefs.getInt("StopsSystemEquivalent", 2);
        }

        /* Initialize calculation class */
        origin = new ExposureTable(this, stopsSystem[0] * 100 + stopsSystem[0] * 10 + stopsSystem[0]);
        origin.configure(960, ((CameraData) origin.camera.cameraEntry.getData()).getSpeedMin());
        equivalent = new ExposureTable(this, stopsSystem[1] * 100 + stopsSystem[1] * 10 + stopsSystem[1]);
        equivalent.configure(960, ((CameraData) equivalent.camera.cameraEntry.getData()).getSpeedMin());

        /* Check and load default values */
        castMode = !castConsumed && extras != null;
        if (castMode) {

            /* Get a safe index search for data stored in current list */
            srcIndexes[0] = origin.isoIndex(extras.getInt("SrcIsoValue", 100));
            srcIndexes[1] = origin.apertureIndex(extras.getDouble("SrcApertureValue", 1.0));
            srcIndexes[2] = origin.speedIndex(extras.getDouble("SrcSpeedValue", 30.0));

            /* Set the default filter values */
            srcNdFilter = true;
            srcStopInt = 0;
            srcStopFraction = 0;
            destIndexes[0] = srcIndexes[0];
            destIndexes[1] = srcIndexes[1];
            destIndexes[2] = srcIndexes[2];
            destNdFilter = true;
            destStopInt = 0;
            destStopFraction = 0;

            /* Set the default parameters for equivalent mode and store default value */
            lockWheel = 1;
            equivalentMode = true;
            // The flag is static so the extras are applied once per launch. onStart runs
            // loadPreferences again after every stop, and without the flag each return would reset
            // the wheels to the intent values. onDestroy clears it, except on a rotation.
            castConsumed = true;

            Logger.log("-> Start equivalent exposure cast");

        } else {

            /* Restore selected indexes for Source Exposure */
            srcIndexes[0] = prefs.getInt("SrcIsoItem", 0);
            srcIndexes[1] = prefs.getInt("SrcApertureItem", 0);
            srcIndexes[2] = prefs.getInt("SrcSpeedItem", 0);

            /* Restore the filter for Source Exposure */
            srcNdFilter = prefs.getBoolean("SrcNdFilter", true);
            srcStopInt = prefs.getInt("SrcFilterStopIntIndex", 0);
            srcStopFraction = prefs.getInt("SrcFilterStopFractionIndex", 0);

            /* Restore the saved value */
            destIndexes[0] = prefs.getInt("DestIsoItem", 0);
            destIndexes[1] = prefs.getInt("DestApertureItem", 0);
            destIndexes[2] = prefs.getInt("DestSpeedItem", 0);

            /* Restore and set the saved state for destination filter */
            destNdFilter = prefs.getBoolean("DestNdFilter", true);
            destStopInt = prefs.getInt("DestFilterStopIntIndex", 0);
            destStopFraction = prefs.getInt("DestFilterStopFractionIndex", 0);

            /* Restore the saved state for lock wheel */
            lockWheel = Math.min(prefs.getInt("LockWheel", 0), 3);

            /* Restore state for equivalent mode */
            equivalentMode = prefs.getBoolean("EquivalentExposure", true);
            // Without extras the flag drops to false. With extras it stays true, so the already
            // applied intent is not used again.
            castConsumed = castConsumed && (extras != null);

        }

        /* Check values and fix out of bound indexes */
        clampWheelIndexes();

    }

    /**
     * Set the correct style for lock controls.
     *
     * @param selectedWheel : integer value for selected lock mode.
     */
    private void updateLockUi(int selectedWheel) {
        setLockButton(lockButtonIds[selectedWheel], R.drawable.lock_closed, wheelIds[selectedWheel], !equivalentMode);
    }

    private void setLockWheel(int newLockWheel) {
        // Choosing the current lock does nothing. Otherwise the old wheel is unlocked before the
        // new one is locked, and the solution is recomputed for the new target.
        if (lockWheel != newLockWheel) {
            releaseLockWheel(lockWheel);
            lockWheel = newLockWheel;
            updateLockUi(lockWheel);
            updateWheels();
        }
    }

    /**
     * Save global preferences for other activities.
     *
     */
    private void savePreferences() {
        // get app shared preferences
        SharedPreferences.Editor editor = this.getSharedPreferences(EquivalentExposureActivity.class.getName(), Context.MODE_PRIVATE).edit();

        /* Save global values for equivalent exposure */
        editor.putInt("StopsSystemOrigin", stopsSystem[0]);
        editor.putInt("SrcIsoItem", srcIndexes[0]);
        editor.putInt("SrcApertureItem", srcIndexes[1]);
        editor.putInt("SrcSpeedItem", srcIndexes[2]);

        /* Save global filter values for source exposure */
        editor.putBoolean("SrcNdFilter", srcNdFilter);
        editor.putInt("SrcFilterStopIntIndex", srcStopInt);
        editor.putInt("SrcFilterStopFractionIndex", srcStopFraction);

        editor.putInt("StopsSystemEquivalent", stopsSystem[1]);
        editor.putInt("DestIsoItem", destIndexes[0]);
        editor.putInt("DestApertureItem", destIndexes[1]);
        editor.putInt("DestSpeedItem", destIndexes[2]);

        /* Save global filter values for destination exposure */
        editor.putBoolean("DestNdFilter", destNdFilter);
        editor.putInt("DestFilterStopIntIndex", destStopInt);
        editor.putInt("DestFilterStopFractionIndex", destStopFraction);

        editor.putInt("LockWheel", lockWheel);
        editor.putBoolean("EquivalentExposure", equivalentMode);

        /* Apply to global variables */
        editor.apply();

    }

    /**
     * Set up controls on the activity.
     */
    private void setupViews() {

        /* Initialize the activity helper */
        delegate.loadMetrics();

        /* Inflate the main layout */
        setContentView(R.layout.activity_equivalent_exposure);

        /* Initialize the view helper */
        viewHelper = new ViewHelper(this, this, this, delegate.scale);

        /* Initialize the countdown alarm controller */
        timerController = new CountdownAlarm(this, R.id.appState_Button, R.id.timerState_Button, R.id.time_Chronometer);

        /* Check for Storage permission for audio Uri data (alarm timer) */
        if (Build.VERSION.SDK_INT >= 33) {
            // Request codes 4 and 3 are matched in onRequestPermissionsResult. API 33 and later
            // use READ_MEDIA_AUDIO in place of READ_EXTERNAL_STORAGE.
            PermissionHelper.requestPermission(this, "android.permission.READ_MEDIA_AUDIO",
                    R.string.store_request_title, (byte) 4);
        } else {
            PermissionHelper.requestPermission(this, "android.permission.READ_EXTERNAL_STORAGE",
                    R.string.store_request_title, (byte) 3);
        }

        /* Update label */
        viewHelper.setupToolbar(R.id.activityTitle_Label, R.string.equivalentTitle);

        /* Set the style for stops system buttons */
        int textColor;
        textColor = ViewHelper.resolveThemeColor(this, R.attr.stopButtonSelectedTextColor);
        viewHelper.setClickListenerEnabled(R.id.srcZero_Button, true);
        viewHelper.setClickListenerEnabled(R.id.srcOne_Button, true);
        viewHelper.setClickListenerEnabled(R.id.srcTwo_Button, true);
        viewHelper.setBackgroundResource(ndButtonIds[stopsSystem[0]], R.drawable.white_border);
        viewHelper.setTextColor(ndButtonIds[stopsSystem[0]], textColor);
        viewHelper.setClickListenerEnabled(R.id.srcFilterSelect_Button, true);

        /* Initialize slider widgets */
        setupSrcWheels();

        /* Set filter for source exposure */
        applyFilterStop(0, srcStopInt, srcStopFraction, srcNdFilter, false, false);

        /* Set the stop system buttons text and set color for the selected item */
        viewHelper.setClickListenerEnabled(R.id.dstZero_Button, true);
        viewHelper.setClickListenerEnabled(R.id.dstOne_Button, true);
        viewHelper.setClickListenerEnabled(R.id.dstTwo_Button, true);
        viewHelper.setBackgroundResource(ndButtonIds[stopsSystem[1]+3], R.drawable.white_border);
        viewHelper.setTextColor(ndButtonIds[stopsSystem[1]+3], textColor);
        viewHelper.setClickListenerEnabled(R.id.dstFilterSelect_Button, true);

        /* Enable all lock buttons */
        viewHelper.setClickListenerEnabled(R.id.lockISO_Button, true);
        viewHelper.setClickListenerEnabled(R.id.lockAperture_Button, true);
        viewHelper.setClickListenerEnabled(R.id.lockSpeed_Button, true);
        viewHelper.setClickListenerEnabled(R.id.lockNone_Button, true);

        /* Initialize slider widgets */
        setupDestWheels();

        // The destination filter label takes the active lock color when the filter is the lock
        // target (lock 3).
        applyFilterStop(1, destStopInt, destStopFraction, destNdFilter, (lockWheel == 3), false);

        /* Update the layout to reflect lock mode */
        updateLockUi(lockWheel);

        // Only extended mode needs a layout change here; in equivalent mode the newly inflated
        // layout is used as it is.
        if (!equivalentMode) {
            updateModeVisibility(false);
        }

        /* Set the listener for switch button and the default checked label value */
        SwitchMaterial switchEquivalent = findViewById(R.id.equivalentMode_Switch);
        switchEquivalent.setOnCheckedChangeListener(this::onEquivalentModeChanged);
        // The listener is registered first. CompoundButton calls it only if setChecked changes the
        // state, and then onEquivalentModeChanged applies the mode and recalculates.
        switchEquivalent.setChecked(equivalentMode);

        /* Set the default text for the filter label */
        viewHelper.setText(R.id.srcFilter_Label, String.format("(%s)", getString(R.string.none_text)));

        /* Enable timer controls */
        viewHelper.setListenersEnabled(R.id.appState_Button, true, true);
        viewHelper.setClickListenerEnabled(R.id.time_Chronometer, true);

    }

    /**
     * Reset selected lock wheel.
     *
     * @param selectedWheel : selected lock wheel.
     */
    private void releaseLockWheel(int selectedWheel) {
        // Re-enables the wheel and resets its label to the idle color.
        setLockButton(lockButtonIds[selectedWheel], R.drawable.lock_open, wheelIds[selectedWheel], true);
        setLockLabelColor(lockLabelIds[selectedWheel], false, false);
    }

    /*
    * Wrap the base context with the selected locale.
    */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.wrapContext(newBase));
    }

    /**
     * Apply the configuration to the resources on older Android versions.
     *
     */
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // On Android 7.1 and earlier the override is written straight into the resources. super
        // then receives the argument.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            Resources res = getResources();
            res.updateConfiguration(overrideConfiguration, res.getDisplayMetrics());
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    /**
     * We got a click!
     *
     * @param view - the view that was clicked
     */
    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.srcZero_Button) {
            onStopChanged(0, 0, 0);
        } else if (view.getId() == R.id.srcOne_Button) {
            onStopChanged(0, 0, 1);
        } else if (view.getId() == R.id.srcTwo_Button) {
            onStopChanged(0, 0, 2);
        } else if (view.getId() == R.id.dstZero_Button) {
            onStopChanged(3, 1, 0);
        } else if (view.getId() == R.id.dstOne_Button) {
            onStopChanged(3, 1, 1);
        } else if (view.getId() == R.id.dstTwo_Button) {
            onStopChanged(3, 1, 2);
        } else if (view.getId() == R.id.lockISO_Button) {
            setLockWheel(0);
        } else if (view.getId() == R.id.lockAperture_Button) {
            setLockWheel(1);
        } else if (view.getId() == R.id.lockSpeed_Button) {
            setLockWheel(2);
        } else if (view.getId() == R.id.lockNone_Button) {
            setLockWheel(3);
        } else if (view.getId() == R.id.srcFilterSelect_Button) {
            PhotoUtils.showNdFilterDialog(this, this, this::applyFilterDefaults, 0, srcStopInt, srcStopFraction, srcNdFilter);
        } else if (view.getId() == R.id.dstFilterSelect_Button) {
            PhotoUtils.showNdFilterDialog(this, this, this::applyFilterDefaults, 1, destStopInt, destStopFraction, destNdFilter);
        } else if (view.getId() == R.id.appState_Button) {
            timerController.toggleView();
        } else if (view.getId() == R.id.time_Chronometer) {
            timerController.restartIfActive();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        /* Log entering activity state */
        Logger.log("-> Enter EquivalentExposure");

    }

    /*
     * Initialize the contents of the Activity's standard options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate menu layout from XML.
        getMenuInflater().inflate(R.menu.equivalent_menu, menu);
        return true;
    }

    /**
     * Perform any final cleanup before an activity is destroyed.
     *
     */
    @Override
    public void onDestroy() {

        /* Ignore pending recalculations */
        destroyed = true;

        /* Reset cast flag, unless the screen is only rebuilt for a configuration change */
        if (!isChangingConfigurations())
            castConsumed = false;

        // timerController is null when setupViews never ran. Its state goes to static fields so
        // the next instance can restore it in updateDisplay.
        if (timerController != null) {
            lastTimerMode = timerController.getState();
            lastTimerValue = timerController.getRemainingMillis();
            timerController.release();
        }

        super.onDestroy();

        /* Log exiting activity state */
        Logger.log("-> Exit EquivalentExposure");

        /* Restore the screen timeout */
        if(keepScreenOn) {
            // Clears the flag only when loadPreferences added it.
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        /* Release the views of the layout */
        ViewHelper.releaseView(findViewById(R.id.appLayout));
    }

    @Override
    public boolean onLongClick(View view) {
        if (view.getId() == R.id.appState_Button) {
            timerController.resumeTimer();
            return true;
        }
        return false;
    }

    /*
     * Handle the action bar items.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {

            /* Switch to Main activity */
            timerController.setState((byte) 0);
            getOnBackPressedDispatcher().onBackPressed();

            return true;
        } else if (itemId == R.id.menuWiki) {
            new ExternalLinks(this).openHelp("EquivalentExposure");
            return true;
        } else if (itemId == R.id.menuShare) {
            // Share current value
            String shareMessage;
            String tempMessage;
            // Indexes are clamped first because the share text reads the value arrays directly.
            clampWheelIndexes();
            shareMessage = PhotoUtils.formatLocale(Locale.getDefault(),
                    "f/%.1f, ISO %d, ⌛ %s",
                    origin.apertureValues[srcIndexes[1]],
                    origin.isoValues[srcIndexes[0]],
                    origin.speedLabels[srcIndexes[2]]);
            // A filter is added to the text only when its stop and fraction indexes do not sum to
            // zero.
            if (srcStopInt + srcStopFraction != 0)
                shareMessage = shareMessage.concat(String.format(", %s", PhotoUtils.buildStopsLabel(srcStopInt, srcStopFraction, srcNdFilter, false)));
            tempMessage = PhotoUtils.formatLocale(Locale.getDefault(), " (EV₁₀₀=%.1f", calculator.valuesA[0]);
            shareMessage = shareMessage.concat(tempMessage);
            if (calculator.stepsB[0] != 100) {
                tempMessage = PhotoUtils.formatLocale(Locale.getDefault(), ", EV%d=%.1f", calculator.stepsB[0], calculator.valuesB[0]);
                shareMessage = shareMessage.concat(tempMessage);
            }
            shareMessage = shareMessage.concat(PhotoUtils.formatLocale(Locale.getDefault(),
                    ")\n≈\nf/%.1f, ISO %d, ⌛ %s",
                    equivalent.apertureValues[destIndexes[1]],
                    equivalent.isoValues[destIndexes[0]],
                    equivalent.speedLabels[destIndexes[2]]));
            if (destStopInt + destStopFraction != 0)
                shareMessage = shareMessage.concat(String.format(", %s", PhotoUtils.buildStopsLabel(destStopInt, destStopFraction, destNdFilter, false)));
            tempMessage = PhotoUtils.formatLocale(Locale.getDefault(), " (EV₁₀₀=%.1f", calculator.valuesA[1]);
            shareMessage = shareMessage.concat(tempMessage);
            if (calculator.stepsB[1] != 100) {
                tempMessage = PhotoUtils.formatLocale(Locale.getDefault(), ", EV%d=%.1f", calculator.stepsB[1], calculator.valuesB[1]);
                shareMessage = shareMessage.concat(tempMessage);
            }
            shareMessage = shareMessage.concat(")");

            /* Set message and start Share Intent */
            Intent share = ViewHelper.createShareIntent(getString(R.string.sharedEquivalentSubject),
                    getString(R.string.equivalentTitle), shareMessage);
            startActivity(share);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {

        super.onPause();

    }

    /**
     * Handle the storage permission result for the alarm sound.
     *
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        /* Process permission request result */
        if (requestCode == 3 || requestCode == 4) {
            // The alarm sound is reloaded only when the helper returns true.
            if (PermissionHelper.handlePermissionResult(this, permissions, grantResults,
                    R.string.store_request_title, R.string.store_denied)) {
                timerController.loadAlarmUri();
            }
        } else {
            /* Parent activity handles the permission request result */
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    public void onResume() {

        super.onResume();

    }

    /**
     * Update layout and re-initialize variables when the activity is shown to user.
     *
     */
    @Override
    public void onStart() {

        super.onStart();

        /* Load global preferences */
        loadPreferences();

        /* Initialize calculator data table */
        calculator = new ExposureBalancer(origin, equivalent);
        // The calculator needs the tables built by loadPreferences. It must exist before
        // setupViews, because updateModeVisibility and the switch listener both reach
        // updateWheels. onStart repeats the full setup, including setContentView, each time the
        // activity becomes visible.
        calculator.setBaseValues(stopsSystem[0], stopsSystem[1]);

        /* Set the activity layout and controls */
        setupViews();

    }

    /**
     * Perform cleanup after activity is hidden to user.
     *
     */
    @Override
    public void onStop() {

        /* Save global preferences for other classes */
        savePreferences();

        super.onStop();

    }

    /**
     * Update the activity properties when focus changed.
     *
     * @param hasFocus true if the window of this activity has focus, false otherwise.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);

        // Immersive mode is applied again on every focus gain, since the system bars can return
        // while the window is unfocused.
        if (hasFocus) {

            /* Set immersive or restore normal screen */
            if (immersiveMode)
                ViewHelper.setupImmersive(this.getWindow().getDecorView());

        }

    }

    /**
     * Set the lock label color from its lock state.
     */
    private void setLockLabelColor(int labelId, boolean focused, boolean solved) {
        // Unfocused labels are idle. A focused label shows the solved color when the result is
        // beyond range, and the active color otherwise.
        int colorAttr = focused ? (solved ? R.attr.lockSolvedColor : R.attr.lockActiveColor) : R.attr.lockIdleColor;
        viewHelper.setTextColor(labelId, ViewHelper.resolveThemeColor(this, colorAttr));
    }

    private void setLockButton(int buttonId, int imageResId, int wheelId, boolean isEnabled) {
        viewHelper.setImageResource(buttonId, imageResId);
        findViewById(wheelId).setEnabled(isEnabled);
    }

    private void applyFilterStop(int index, int stopInt, int stopFraction, boolean ndFilter, boolean smallMode, boolean ndMode) {
        // A stopInt of −1 leaves the stored filter and the labels unchanged.
        if (stopInt == -1)
            return;

        final int[] srcLabel = new int[]{R.id.srcFilterLabel, R.id.dstFilterLabel};
        final int[] srcFilter = new int[]{R.id.srcFilterSelect_Button, R.id.dstFilterSelect_Button};
        // For an ND filter the stored fraction comes from this table, not from stopFraction. Only
        // indexes 7, 9 and 11 get index 4 (2/3 stop), which matches the paired entries in
        // stopIndexTable.
        final int[] unitTable = new int[]{0, 0, 0, 0, 0, 0, 0, 4, 0, 4, 0, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

        if (index == 0) {
            srcNdFilter = ndFilter;
            srcStopInt = stopInt;
            // The destination filter is stored here and read by updateWheels and updateDisplay.
            srcStopFraction = ndFilter ? unitTable[stopInt] : stopFraction;
        } else {
            destNdFilter = ndFilter;
            destStopInt = stopInt;
            destStopFraction = ndFilter ? unitTable[stopInt] : stopFraction;
        }

        viewHelper.setTextAndColor(srcLabel[index], getString(ndFilter ? R.string.ndf_text : R.string.filter_text),
                ViewHelper.resolveThemeColor(this, (index == 1 && smallMode) ? (ndMode ? R.attr.lockSolvedColor : R.attr.lockActiveColor) : R.attr.lockIdleColor));
        // The label is built from the passed fraction, while for ND filters the stored fraction
        // comes from unitTable.
        String msg = PhotoUtils.buildStopsLabel(stopInt, stopFraction, ndFilter, true);
        viewHelper.setHtmlTextById(srcFilter[index], msg);
    }

    private void onStopChanged(int units, int index, int position) {

        /* Update style for Stops Button */
        int[] stopCountTable = new int[]{1, 2, 3, 10};
        // ndButtonIds holds the source buttons at 0-2 and the destination buttons at 3-5; units is
        // that offset.
        updateStopButtons(position + units, stopsSystem[index] + units);

        /* Set stops system for source(0) or destination(1) exposure */
        double ratio;
        // ratio reads the old system from stopsSystem, so stopsSystem[index] is updated only after
        // both branches. Example: full stops (1 step) to thirds (3) is ratio 3, so index 4 becomes
        // 12. Thirds to halves is ratio 2/3, so index 7 becomes 4.67, rounded to 5. Growing ratios
        // can go past the list end, which is why clampWheelIndexes runs next.
        if (units == 0) {
            ratio = stopCountTable[position] / (double)stopCountTable[stopsSystem[0]];
            // The stop system is written as one digit per component, for example 2 becomes 222,
            // the same encoding used in loadPreferences.
            origin.setStops(position * 100 + position * 10 + position, false);
            origin.configure(960, ((CameraData) origin.camera.cameraEntry.getData()).getSpeedMin());
            srcIndexes[0] = (int) Math.round(srcIndexes[0] * ratio);
            srcIndexes[1] = (int) Math.round(srcIndexes[1] * ratio);
            srcIndexes[2] = (int) Math.round(srcIndexes[2] * ratio);

            /* Check values and fix out of bound indexes */
            clampWheelIndexes();

            /* Update wheels */
            viewHelper.setupSlider(R.id.srcAperture_Slider, R.layout.scroll_layout, srcIndexes[1], new StringWheelAdapter(this, origin.apertureLabels));
            viewHelper.setupSlider(R.id.srcISO_Slider, R.layout.item_slider_layout, srcIndexes[0], new StringWheelAdapter(this, origin.isoLabels));
            viewHelper.setupSlider(R.id.srcSpeed_Slider, R.layout.scroll_layout, srcIndexes[2], new StringWheelAdapter(this, origin.speedLabels));
        } else {
            ratio = stopCountTable[position] / (double)stopCountTable[stopsSystem[1]];
            equivalent.setStops(position * 100 + position * 10 + position, false);
            equivalent.configure(960, ((CameraData) equivalent.camera.cameraEntry.getData()).getSpeedMin());
            destIndexes[0] = (int) Math.round(destIndexes[0] * ratio);
            destIndexes[1] = (int) Math.round(destIndexes[1] * ratio);
            destIndexes[2] = (int) Math.round(destIndexes[2] * ratio);

            /* Check values and fix out of bound indexes */
            clampWheelIndexes();

            /* Update wheels */
            viewHelper.setupSlider(R.id.destISO_Slider, R.layout.item_slider_layout, destIndexes[0], new StringWheelAdapter(this, equivalent.isoLabels));
            viewHelper.setupSlider(R.id.destAperture_Slider, R.layout.scroll_layout, destIndexes[1], new StringWheelAdapter(this, equivalent.apertureLabels));
            viewHelper.setupSlider(R.id.destSpeed_Slider, R.layout.scroll_layout, destIndexes[2], new StringWheelAdapter(this, equivalent.speedLabels));
        }

        /* Save current stop system */
        stopsSystem[index] = position;

        /* Initialize calculation table with current stop systems */
        calculator.setBaseValues(stopsSystem[0], stopsSystem[1]);

        /* Recalc values with current units */
        updateWheels();

    }

}

package com.welrovel.android.photographerscompanion;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.text.DecimalFormat;
import java.util.Locale;

import app.camera2.CameraData;
import app.camera2.LensData;

/**
 * The value tables of the current camera and lens that every calculator reads: the focal,
 * aperture, ISO and shutter speed wheel lists with their labels, and the lookups between values
 * and list indexes. The camera is the one chosen in the camera list (CameraPropertiesActivity
 * prefs CompanyName and ModelName); the lens is the lens catalog's default lens.
 * <p>
 * Aperture, ISO and speed lists are cut from fixed third-stop scales. stepSettings holds one step
 * system per list: [0] aperture, [1] ISO, [2] speed, each 0 full, 1 half, 2 third or 3 tenth stop.
 * A list keeps the scale's value wherever a step lands on a third, and computes a rounded value
 * between them. Every list starts at the same value in every step system, so an index in one
 * system times the ratio of steps per stop is the same value in another.
 */
public class ExposureTable {
    /** Steps per stop of each step system. */
    private static final int[] STEPS_PER_STOP = {1, 2, 3, 10};
    /** f-numbers in third stops, ascending; whole stops at every third entry from f/1. */
    private static final double[] APERTURE_SCALE = {1, 1.1, 1.2, 1.4, 1.6, 1.8, 2, 2.2, 2.5, 2.8, 3.2, 3.5, 4, 4.5, 5, 5.6, 6.3,
            7.1, 8, 9, 10, 11, 13, 14, 16, 18, 20, 22, 25, 29, 32, 36, 40, 45, 51, 57, 64, 72, 80, 90, 101, 114, 128, 144, 161, 181};
    /** ISO speeds in third stops, ascending; whole stops at every third entry from ISO 6. */
    private static final double[] ISO_SCALE = {6, 8, 10, 12, 16, 20, 25, 32, 40, 50, 64, 80, 100, 125, 160, 200, 250, 320, 400,
            500, 640, 800, 1000, 1250, 1600, 2000, 2500, 3200, 4000, 5000, 6400, 8000, 10000, 12800, 16000, 20000, 25600, 32000,
            40000, 51200, 64000, 80000, 102400, 128000, 160000, 204800, 256000, 320000, 409600, 512000, 640000, 819200};
    /** Exposure times in seconds in third stops, DESCENDING; whole stops at every third entry from 960 s. */
    private static final double[] SPEED_SCALE = {960, 800, 640, 480, 400, 320, 240, 200, 160, 120, 100, 80, 60, 50, 40, 30, 25, 20,
            15, 13, 10, 8, 6, 5, 4, 3.2, 2.5, 2, 1.6, 1.3, 1, 0.8, 0.6, 0.5, 0.4, 0.3, 1 / 4d, 1 / 5d, 1 / 6d, 1 / 8d, 1 / 10d,
            1 / 13d, 1 / 15d, 1 / 20d, 1 / 25d, 1 / 30d, 1 / 40d, 1 / 50d, 1 / 60d, 1 / 80d, 1 / 100d, 1 / 125d, 1 / 160d,
            1 / 200d, 1 / 250d, 1 / 320d, 1 / 400d, 1 / 500d, 1 / 640d, 1 / 800d, 1 / 1000d, 1 / 1250d, 1 / 1600d, 1 / 2000d,
            1 / 2500d, 1 / 3200d, 1 / 4000d, 1 / 5000d, 1 / 6400d, 1 / 8000d, 1 / 10000d, 1 / 13000d, 1 / 16000d, 1 / 20000d,
            1 / 25000d, 1 / 32000d};
    /** Focal lengths in mm, ascending: 28 entries below 30 mm, then up to 2000 mm. */
    private static final int[] FOCAL_SCALE = {2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24,
            25, 26, 27, 28, 29, 30, 35, 40, 45, 50, 55, 60, 65, 70, 75, 80, 85, 90, 95, 100, 105, 110, 120, 135, 150, 160, 170,
            180, 200, 210, 250, 280, 300, 350, 400, 450, 500, 560, 600, 700, 800, 900, 1000, 1200, 1400, 1600, 1800, 2000};
    /** Flash guide numbers in metres; the feet list holds the same flashes converted. */
    private static final int GUIDE_NUMBER_MIN = 5, GUIDE_NUMBER_MAX = 70;

    public CameraProfile camera;
    public LensesDbUpdater lens;
    /** Text written after the camera name in the screen headers. */
    public String cameraSuffix = "";
    /** Show exposure times of a second or more in seconds only (camera list option). */
    public boolean secondsOnly;
    /** Step system per list: [0] aperture, [1] ISO, [2] speed (0 full, 1 half, 2 third, 3 tenth). */
    public final int[] stepSettings = new int[3];

    public String[] focalLabels;
    public int[] focalValues;
    public String[] apertureLabels;
    public double[] apertureValues;
    public String[] isoLabels;
    public int[] isoValues;
    public String[] speedLabels;
    /** Seconds, longest first. */
    public double[] speedValues;
    /** Whole-stop labels: entry k is the list's value k stops from its first one. */
    public String[] isoStopLabels;
    public String[] apertureStopLabels;
    public String[] shutterStopLabels;
    public String[] secondsStopLabels;
    public int[] guideNumbers;
    public String[] guideNumberLabels;

    private Activity activity;
    private double apertureFrom, apertureTo;
    private double isoFrom, isoTo;
    /** Longest and shortest time of the speed list, in seconds. */
    private double speedFrom, speedTo;
    private double focalFrom, focalTo;

    /** Made before the Activity is ready; initialize fills it. */
    public ExposureTable() {
    }

    public ExposureTable(Activity activity) {
        this();
        initialize(activity);
    }

    /**
     * @param stepCode three decimal digits, a step system each: ones aperture, tens ISO, hundreds speed
     */
    public ExposureTable(Activity activity, int stepCode) {
        this(activity);
        setStops(stepCode, false);
    }

    /** One step system for every list. */
    public ExposureTable(Activity activity, byte stepSystem) {
        this(activity, stepSystem * 111);
    }

    /** Loads the chosen camera and the default lens, and builds every list over the camera's ranges. */
    public void initialize(Activity activity) {
        this.activity = activity;
        SharedPreferences prefs = activity.getSharedPreferences(CameraPropertiesActivity.class.getName(), Context.MODE_PRIVATE);
        secondsOnly = prefs.getBoolean("SecondUnit", false);
        lens = new LensesDbUpdater(activity, "—", "—");
        setLensRanges(false);
        setStepMode(0);
        setCamera(prefs.getString("CompanyName", "CANON"), prefs.getString("ModelName", "EOS 700D"), true, (byte) 0, 0);
    }

    /**
     * Reloads with that camera and rebuilds every list in its step systems.
     *
     * @param cameraRanges true: ISO and speed lists over the camera's ranges; false: over the whole scales
     * @param unusedStep   not read (the only caller passes 0)
     * @param unusedValue  not read (the only caller passes 0)
     */
    public void setCamera(String companyName, String modelName, boolean cameraRanges, byte unusedStep, int unusedValue) {
        camera = new CameraProfile(activity, companyName, modelName);
        CameraData data = (CameraData) camera.cameraEntry.getData();
        if (cameraRanges) {
            isoFrom = data.getIsoMin();
            isoTo = data.getIsoMax();
            speedFrom = data.getSpeedMin();
            speedTo = 1.0 / data.getSpeedMax();
        } else {
            isoFrom = ISO_SCALE[0];
            isoTo = ISO_SCALE[ISO_SCALE.length - 1];
            speedFrom = SPEED_SCALE[0];
            speedTo = SPEED_SCALE[SPEED_SCALE.length - 1];
        }
        setStops(data.stopInc, false);
    }

    /**
     * Reloads with that lens; a lens missing from the catalog gives the default lens.
     *
     * @param lensRanges true: focal and aperture lists over the lens's ranges; false: over the whole scales
     */
    public void setLens(String companyName, String modelName, boolean lensRanges) {
        lens = new LensesDbUpdater(activity, companyName, modelName);
        setLensRanges(lensRanges);
        buildFocals();
        buildApertures();
    }

    private void setLensRanges(boolean lensRanges) {
        LensData data = (LensData) lens.result.getData();
        focalFrom = lensRanges ? data.getFocalMin() : 0;
        focalTo = lensRanges ? data.getFocalMax() : Double.MAX_VALUE;
        apertureFrom = lensRanges ? data.getApertureMax() : APERTURE_SCALE[0];
        apertureTo = lensRanges ? data.getApertureMin() : APERTURE_SCALE[APERTURE_SCALE.length - 1];
    }

    /**
     * Rebuilds every list in the step code (three digits: ones aperture, tens ISO, hundreds speed).
     *
     * @param resetRanges true: back to the camera's ISO and speed ranges; false: keep the current ones
     */
    public void setStops(int code, boolean resetRanges) {
        stepSettings[0] = code % 10;
        stepSettings[1] = code / 10 % 10;
        stepSettings[2] = code / 100 % 10;
        if (resetRanges) {
            CameraData data = (CameraData) camera.cameraEntry.getData();
            isoFrom = data.getIsoMin();
            isoTo = data.getIsoMax();
            speedFrom = data.getSpeedMin();
            speedTo = 1.0 / data.getSpeedMax();
        }
        buildFocals();
        buildApertures();
        buildIsos();
        buildSpeeds();
    }

    /** Extends the speed list to maxSeconds, or to the camera's slowest time when that is longer. */
    public void configure(int maxSeconds, int cameraSlowest) {
        speedFrom = Math.max(maxSeconds, cameraSlowest);
        buildSpeeds();
    }

    /** Keeps the aperture list inside [min, max]. */
    public void setRange(double min, double max) {
        apertureFrom = min;
        apertureTo = max;
        buildApertures();
    }

    /** Keeps the focal list inside [min, max]. */
    public void setFocalRange(double min, double max) {
        focalFrom = min;
        focalTo = max;
        buildFocals();
    }

    /** Builds the ISO list from min to max. */
    public void setIsoRange(int min, int max) {
        isoFrom = min;
        isoTo = max;
        buildIsos();
    }

    /** Guide number list: 0 metres, 1 feet. */
    public void setStepMode(int mode) {
        int count = GUIDE_NUMBER_MAX - GUIDE_NUMBER_MIN + 1;
        guideNumbers = new int[count];
        guideNumberLabels = new String[count];
        for (int i = 0; i < count; i++) {
            guideNumbers[i] = (int) Math.round((GUIDE_NUMBER_MIN + i) * (mode == 0 ? 1.0 : 1 / 0.3048));
            guideNumberLabels[i] = String.valueOf(guideNumbers[i]);
        }
    }

    // ------------------------------------------------------------------ list building

    private void buildFocals() {
        int first = 0, last = FOCAL_SCALE.length - 1;
        while (first < last && FOCAL_SCALE[first] < focalFrom) first++;
        while (last > first && FOCAL_SCALE[last] > focalTo) last--;
        focalValues = new int[last - first + 1];
        focalLabels = new String[focalValues.length];
        for (int i = 0; i < focalValues.length; i++) {
            focalValues[i] = FOCAL_SCALE[first + i];
            focalLabels[i] = String.valueOf(focalValues[i]);
        }
    }

    private void buildApertures() {
        apertureValues = buildScale(APERTURE_SCALE, Math.sqrt(2), false, stepSettings[0], apertureFrom, apertureTo);
        apertureLabels = new String[apertureValues.length];
        DecimalFormat format = PhotoUtils.createDecimalFormat(Locale.getDefault(), "0.##");
        for (int i = 0; i < apertureValues.length; i++)
            apertureLabels[i] = format.format(apertureValues[i]);
        apertureStopLabels = stopLabels(apertureLabels, stepSettings[0]);
    }

    private void buildIsos() {
        double[] values = buildScale(ISO_SCALE, 2, true, stepSettings[1], isoFrom, isoTo);
        isoValues = new int[values.length];
        isoLabels = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            isoValues[i] = (int) values[i];
            isoLabels[i] = String.valueOf(isoValues[i]);
        }
        isoStopLabels = stopLabels(isoLabels, stepSettings[1]);
    }

    private void buildSpeeds() {
        speedValues = buildScale(SPEED_SCALE, 0.5, false, stepSettings[2], speedFrom, speedTo);
        speedLabels = new String[speedValues.length];
        String[] texts = new String[speedValues.length];
        String[] seconds = new String[speedValues.length];
        DecimalFormat format = PhotoUtils.createDecimalFormat(Locale.getDefault(), "0.##");
        for (int i = 0; i < speedValues.length; i++) {
            double t = speedValues[i];
            // "1/n" for times below 0.3 s that are a whole fraction of a second, else decimal seconds
            speedLabels[i] = (t < 0.3 && Math.abs(1 / t - Math.round(1 / t)) < 1e-6) ? "1/" + Math.round(1 / t) : format.format(t);
            texts[i] = formatTime(t, false);
            seconds[i] = formatTime(t, true);
        }
        shutterStopLabels = stopLabels(texts, stepSettings[2]);
        secondsStopLabels = stopLabels(seconds, stepSettings[2]);
    }

    /**
     * Cuts a list from a third-stop scale: it starts at the first scale value inside the range and
     * takes one step of 3 / steps-per-stop scale entries at a time while the value stays inside.
     * A step landing between two entries gets the last whole stop's value times perStop to the
     * fraction of a stop, rounded.
     *
     * @param perStop value factor per stop (f-number √2, ISO 2, time 1/2)
     */
    private static double[] buildScale(double[] scale, double perStop, boolean integer, int stepSystem, double from, double to) {
        double low = Math.min(from, to) / 1.03, high = Math.max(from, to) * 1.03;
        int start = 0;
        while (start < scale.length - 1 && (scale[start] < low || scale[start] > high)) start++;
        int steps = STEPS_PER_STOP[stepSystem];
        double[] list = new double[(scale.length - start - 1) * steps / 3 + 1];
        int count = 0;
        for (int k = 0; k < list.length; k++) {
            int tenthsOfThird = k * 30 / steps; // position after start, in tenths of a scale entry
            double value;
            if (tenthsOfThird % 10 == 0) {
                value = scale[start + tenthsOfThird / 10];
            } else {
                int wholeStop = start + k / steps * 3;
                double stops = (k % steps) / (double) steps;
                value = scale[wholeStop] * Math.pow(perStop, stops);
                // Short times are rounded as the "1/n" denominator their label shows
                double shortest = (steps == 10) ? 0.1 : 0.3;
                value = (value < shortest) ? 1 / round(1 / value, true, steps == 10) : round(value, integer, steps == 10);
            }
            if (value < low || value > high) break;
            list[count++] = value;
        }
        if (count == 0) list[count++] = scale[start];
        double[] result = new double[count];
        System.arraycopy(list, 0, result, 0, count);
        return result;
    }

    /**
     * Rounds a computed value to 2 significant digits (fine: 3), but never finer than a tenth
     * (fine: a hundredth), or than a whole number for integer values.
     */
    private static double round(double x, boolean integer, boolean fine) {
        int exponent = Math.max((int) Math.floor(Math.log10(x)) - (fine ? 2 : 1), integer ? 0 : fine ? -2 : -1);
        double unit = Math.pow(10, Math.abs(exponent));
        return exponent >= 0 ? Math.round(x / unit) * unit : Math.round(x * unit) / unit;
    }

    private static String[] stopLabels(String[] labels, int stepSystem) {
        int steps = STEPS_PER_STOP[stepSystem];
        String[] result = new String[(labels.length - 1) / steps + 1];
        for (int k = 0; k < result.length; k++) result[k] = labels[k * steps];
        return result;
    }

    // ------------------------------------------------------------------ lookups

    /** Index of the nearest focal length. */
    public int focalIndex(int mm) {
        return PhotoUtils.closestIntIndex(focalValues, mm);
    }

    public int apertureIndex(double aperture) {
        return PhotoUtils.closestIndex(apertureValues, aperture);
    }

    public int isoIndex(int iso) {
        return PhotoUtils.closestIntIndex(isoValues, iso);
    }

    public int speedIndex(double seconds) {
        return PhotoUtils.closestIndex(speedValues, seconds);
    }

    public int nearestIso(int iso) {
        return isoValues[isoIndex(iso)];
    }

    public double getNearestAperture(double aperture) {
        return apertureValues[apertureIndex(aperture)];
    }

    public double shutterSeconds(int index) {
        return speedValues[index];
    }

    /** The nearest time of the speed list, in seconds. */
    public double speedToStops(double seconds) {
        return speedValues[speedIndex(seconds)];
    }

    /** The focal length solved from a field of view, kept inside the focal list. */
    public double toFocalLength(long mm) {
        return Math.max(focalValues[0], Math.min(focalValues[focalValues.length - 1], mm));
    }

    /** ISO idx steps (stepsPerStop a stop) from the list's first value; past the list's ends ×2 a stop. */
    public int isoForStops(int idx, double stepsPerStop) {
        double position = idx * STEPS_PER_STOP[stepSettings[1]] / stepsPerStop;
        if (position == Math.rint(position) && position >= 0 && position < isoValues.length)
            return isoValues[(int) position];
        return (int) Math.round(isoValues[0] * Math.pow(2, idx / stepsPerStop));
    }

    /** f-number idx steps from the list's first value; past the list's ends ×√2 a stop. */
    public double apertureForStops(int idx, double stepsPerStop) {
        double position = idx * STEPS_PER_STOP[stepSettings[0]] / stepsPerStop;
        if (position == Math.rint(position) && position >= 0 && position < apertureValues.length)
            return apertureValues[(int) position];
        return apertureValues[0] * Math.pow(2, idx / stepsPerStop / 2);
    }

    /** Time idx steps from the list's first (longest) value; past the list's ends ÷2 a stop. */
    public double shutterForStops(int idx, double stepsPerStop) {
        double position = idx * STEPS_PER_STOP[stepSettings[2]] / stepsPerStop;
        if (position == Math.rint(position) && position >= 0 && position < speedValues.length)
            return speedValues[(int) position];
        return speedValues[0] / Math.pow(2, idx / stepsPerStop);
    }

    /** Steps (stepsPerStop a stop) from the list's first f-number to the aperture: the inverse of apertureForStops. */
    public int getApertureStep(double aperture, int stepsPerStop) {
        return (int) Math.round(2 * stepsPerStop * PhotoUtils.log2(aperture / apertureValues[0]));
    }

    /** Steps from the list's first (longest) time to the time: the inverse of shutterForStops. */
    public int getSpeedStep(double seconds, int stepsPerStop) {
        return (int) Math.round(stepsPerStop * PhotoUtils.log2(speedValues[0] / seconds));
    }

    /** The longest regular time at that step size: the step value nearest to the given seconds. */
    public double speedLimit(int seconds, double stepsPerStop) {
        return shutterForStops((int) Math.round(stepsPerStop * PhotoUtils.log2(speedValues[0] / seconds)), stepsPerStop);
    }

    // ------------------------------------------------------------------ camera values

    /** Crop factor of the camera: the 35 mm diagonal over the sensor diagonal. */
    public double getCropFactor() {
        return camera.cocScale;
    }

    public double getSensorWidth() {
        return ((CameraData) camera.cameraEntry.getData()).getSensorW();
    }

    public double getSensorHeight() {
        return ((CameraData) camera.cameraEntry.getData()).getSensorH();
    }

    public double getSensorDiagonal() {
        return camera.diagonal;
    }

    // ------------------------------------------------------------------ texts

    /** Shutter text: "1/250 s", "2 s", "1 min 5 s". */
    public String formatSpeed(double seconds) {
        return formatTime(seconds, false);
    }

    /**
     * Below about 2/3 s a fraction "1/n s"; else whole seconds, and with secondsOnly false from a
     * minute on "m min s s" and "h h m min s s".
     */
    private static String formatTime(double time, boolean secondsOnly) {
        if (Math.round(1.0 / time) > 1)
            return PhotoUtils.formatLocale(Locale.getDefault(), "1/%d s", Math.round(1.0 / time));
        long sec = Math.round(time);
        if (sec < 60 || secondsOnly)
            return PhotoUtils.formatLocale(Locale.getDefault(), "%d s", sec);
        long min = sec / 60;
        if (min < 60)
            return PhotoUtils.formatLocale(Locale.getDefault(), "%d min %d s", min, sec % 60);
        return PhotoUtils.formatLocale(Locale.getDefault(), "%d h %d min %d s", min / 60, min % 60, sec % 60);
    }
}

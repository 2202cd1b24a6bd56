/*
 * Drives a moon photography screen. It keeps a chosen date and time, the observer's coordinates
 * and indexes picked on focal, aperture and ISO wheels, and from them computes the moon's
 * position, phase and suggested exposure. It then renders a sky chart with a time cursor and a
 * to-scale moon preview. onStart loads saved picks and location before setupViews binds wheels,
 * buttons and the date picker, and onStop saves the picks back under the same keys. Wheel,
 * weather, dialog and drag changes go through updateShutterDisplay, which refreshes lens values
 * and then calls updateExposure; day buttons, the date picker and the live refresh task call
 * updateExposure directly. Both methods return early while paused or before an activity is known.
 */
package com.welrovel.android.photographerscompanion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelScrollListener;
import app.camera2.CameraData;
import app.camera2.LensData;
import app.ui.AttrIds;
import app.ui.CountdownAlarm;
import common.LayoutIds;
import app.ui.ResourceIds;
import common.StringIds;
import app.ui.ViewHelper;
import common.ViewIds;
import wheel.StringWheelAdapter;

public class MoonExposureFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
    /**
     * 0 when the date picker is hidden and 1 when shown. onClick toggles it with XOR and uses it
     * as the calendarIcons index, and the wheel click handlers open their input dialogs only while
     * it is 0.
     */
    private int datePickerShown;
    private Context context;
    private Activity activity;
    private ViewPager2 viewPager;
    private ViewHelper viewHelper;
    private ExposureTable exposureTable;
    private FocalLengthHelper focalHelper;
    private SkyChart skyChart;
    private CountdownAlarm countdownAlarm;
    private SkyCalculator skyCalculator;
    private Calendar calendar;
    /**
     * Starts true so nothing renders before onStart; onPause sets it back so late callbacks skip
     * their view updates.
     */
    private boolean paused = true;
    /**
     * liveTime and isToday must both be true for the calendar to follow the wall clock. Any manual
     * time scroll clears liveTime, and the time-now button sets both again.
     */
    private boolean liveTime = true;
    /**
     * Held for the whole of updateExposure, so one refresh of the exposure array, dial bitmap and
     * views finishes before another starts on it.
     */
    private final Object lock = new Object();
    /**
     * Selected wheel indexes: [0] focal length, [1] aperture, [2] ISO. They index the
     * exposureTable value and label arrays and are saved in onStop.
     */
    private final int[] wheelItems = new int[3];
    /**
     * True between a wheel's scroll start and finish. During that span the changing listeners
     * ignore intermediate values, and only the final item is copied in onScrollingFinished.
     */
    private boolean wheelScrolling = false;
    private final Handler handler = new Handler();
    /**
     * Today's year, zero-based month and day in the location's time zone, refreshed by
     * applyTimeZone. Compared as year*10000 + month*100 + day to decide isToday.
     */
    private final int[] today = new int[3];
    /**
     * Set when the wheels could not be bound (no view yet, or the pager was on another page during
     * a configuration change), so onResume runs setupViews again.
     */
    private boolean viewsPending = true;
    /**
     * The focal wheel listeners were last attached to. A new wheel object means the layout was
     * rebuilt and listeners must be added again; the same object means they are already attached.
     */
    private AbstractWheel boundWheel;
    private boolean isToday = true;
    /**
     * Date key (year*10000 + month*100 + day) of the last full chart rebuild. updateExposure
     * rebuilds tracks and background only when this or the coordinates change.
     */
    private long lastComputedDate = 0;
    /**
     * [0] is the computed exposure in seconds and [1] the same value scaled by atmospheric
     * transmittance. shutterMode picks which one drives the countdown and the equivalent-exposure
     * screen.
     */
    private final double[] exposureTimes = new double[2];
    /**
     * [0] moon phase sheet, [1] scale frame background, both decoded in onAttach; [2] the rotated
     * phase tile built by updateDialBitmap. All are recycled in onDestroy.
     */
    private final Bitmap[] moonBitmaps = new Bitmap[3];
    /**
     * Index 0 is shown while the clock is being followed (isToday && liveTime), index 1 otherwise.
     */
    private final int[] timeNowIcons = new int[]{
            ResourceIds.time_now_on,
            ResourceIds.time_now_off
    };
    private final int[] calendarIcons = new int[]{
            ResourceIds.calendar_expand,
            ResourceIds.calendar_collapse
    };
    /**
     * Indexed by moonWeather (0..2); the weather button cycles through them.
     */
    private final int[] weatherIcons = new int[]{
            ResourceIds.weather_clear,
            ResourceIds.weather_hazy,
            ResourceIds.weather_cloudy
    };
    /**
     * X position where the current drag step began, in view pixels. onTouch resets it only when
     * the time actually moved or hit a day edge, so movements shorter than one time step
     * accumulate.
     */
    private float touchStartX = 0;
    /**
     * Displayed time of day as fractional hours in [0, 23.9999]. For example 14:30:36 gives 14 +
     * 30/60 + 36/3600 = 14.51.
     */
    private double currentHour = 0;
    /**
     * Start of the one-hour zoom window while skyChart.rangeMode is on, and 0 otherwise. Time
     * scrolling in zoom mode is clamped to [zoomStartHour, zoomStartHour + 1].
     */
    private double zoomStartHour = 0;
    /**
     * Set on any ACTION_MOVE over the chart and cleared on ACTION_UP; onLongClick ignores long
     * presses while it is set, so a drag does not also toggle the zoom.
     */
    private boolean dragging = false;

    /**
     * No-arg form with default scale and width. location stays null, so loadSettings reads the
     * coordinates from stored preferences and sets up the calendar itself.
     */
    public MoonExposureFragment() {
        viewScale = 0.625f;
        displayWidth = 480.0f;
    }

    /**
     * Field initializers run before this body, so isToday and liveTime are already true and
     * applyTimeZone takes the live branch, creating the calendar with the current time in the
     * location's zone.
     */
    public MoonExposureFragment(float viewScale, float displayWidth, CoordinateDisplay location) {
        this.viewScale = viewScale;
        this.displayWidth = displayWidth;
        this.location = location;
        latitude = location.latitude;
        longitude = location.longitude;
        applyTimeZone(location.timeZone);
    }

    /**
     * Index 0..2 into weatherIcons; the exposure calculation uses 2^moonWeather as its weather
     * mode.
     */
    private int moonWeather;
    /**
     * 0 selects the base exposure and 1 the altitude-corrected exposure, both for the highlighted
     * label and for the countdown length.
     */
    private int shutterMode;
    private double latitude;
    private double longitude;
    /**
     * Shared with whoever owns it; onLocationUpdated compares its current coordinates against the
     * copies in latitude and longitude to detect a move.
     */
    private CoordinateDisplay location;
    /**
     * Scale for ViewHelper and chart width used to turn drag pixels into hours. Both are fixed at
     * construction.
     */
    private final float viewScale;
    private final float displayWidth;

    /**
     * Highlights the selected exposure label (mode 0 base, mode 1 corrected) in the selected color
     * and the other in the normal color. In mode 1 the altitude text also takes the selected
     * color, since tapping it chose that mode.
     */
    private void updateModeLabels(int mode) {
        viewHelper.setImageResource(ViewIds.exposure_mode_icon, ResourceIds.exposure_mode);
        int altitudeColor;
        TextView uiSelected;
        TextView uiNotSelected;
        if (mode == 0) {
            viewHelper.setImageTint(ViewIds.exposure_mode_icon, ViewHelper.resolveThemeColor(context, AttrIds.selectedTextColor), PorterDuff.Mode.SRC_IN);
            altitudeColor = ViewHelper.resolveThemeColor(context, AttrIds.normalTextColor);
            uiSelected = activity.findViewById(ViewIds.exposure_time_text);
            uiNotSelected = activity.findViewById(ViewIds.corrected_exposure_time_text);
        } else {
            altitudeColor = ViewHelper.resolveThemeColor(context, AttrIds.selectedTextColor);
            uiNotSelected = activity.findViewById(ViewIds.exposure_time_text);
            uiSelected = activity.findViewById(ViewIds.corrected_exposure_time_text);
        }
        viewHelper.setTextAndColor(ViewIds.altitude_text, PhotoUtils.formatLocale(Locale.getDefault(), "(\u2191 %.2f\u00b0)", skyChart.moonNow.altitude), altitudeColor);
        // Either label may be absent from the current layout, so colors are applied only when both
        // views are found.
        if (uiSelected != null && uiNotSelected != null) {
            uiSelected.setTextColor(ViewHelper.resolveThemeColor(context, AttrIds.selectedTextColor));
            uiNotSelected.setTextColor(ViewHelper.resolveThemeColor(context, AttrIds.normalTextColor));
        }
    }

    /**
     * Cuts tile absMoonPhase out of the phase sheet, laid out 5 tiles per row at 150 px each, and
     * rotates it. For phase 7: x = (7 % 5) * 150 = 300 and y = (7 / 5) * 150 = 150.
     */
    private void updateDialBitmap(int absMoonPhase, float moonRotation) {
        final int imgSize = 150;
        final int xOffset = (absMoonPhase % 5) * imgSize;
        final int yOffset = (absMoonPhase / 5) * imgSize;

        // The tile is rebuilt only when the phase changes or the rotation differs from the last
        // one by more than the 0.5 tolerance, so small angle jitter from the 10 s refresh reuses
        // the cached bitmap.
        if (dialPhase != absMoonPhase || !PhotoUtils.isApproxEqual(dialRotation, moonRotation, 0.5)) {
            // The previous rotated tile is recycled before being replaced, because each rebuild
            // allocates a new bitmap.
            if (moonBitmaps[2] != null)
                moonBitmaps[2].recycle();
            moonBitmaps[2] = ViewHelper.rotateBitmap(moonBitmaps[0], xOffset, yOffset, imgSize, imgSize, moonRotation);
            dialPhase = absMoonPhase;
            dialRotation = moonRotation;
        }
        else if (moonBitmaps[2] == null)
            moonBitmaps[2] = ViewHelper.rotateBitmap(moonBitmaps[0], xOffset, yOffset, imgSize, imgSize, dialRotation);
    }

    /**
     * Called after the calendar or coordinates change, and expects focalHelper to hold current
     * lens values, which updateShutterDisplay sets just before calling here.
     */
    private void updateExposure() { // Refreshes exposure times and sky image
        if (paused || activity == null)
            return;

        synchronized (lock) { // Sets the time now icon
            viewHelper.setImageResource(ViewIds.time_now_button, timeNowIcons[isToday && liveTime ? 0 : 1]);

            viewHelper.setText(ViewIds.date_time_text, String.format("%s\n%s",
                    PhotoUtils.formatDateShort(calendar),
                    PhotoUtils.formatTime(activity, calendar)
            ));

            // Month is zero-based, so month index 11 and day 5 contribute 1105; the key changes
            // whenever the calendar day changes.
            long infoDate = calendar.get(Calendar.YEAR) * 10000L +
                    calendar.get(Calendar.MONTH) * 100 +
                    calendar.get(Calendar.DAY_OF_MONTH);

            // The chart keeps its own coordinate copy. A move beyond 0.0001 degrees is copied in
            // and forces the full rebuild below; mirrored follows the hemisphere, true for
            // latitude 0 and above.
            boolean changedLatitude = !PhotoUtils.isApproxEqual(skyChart.latitude, latitude, 0.0001);
            boolean changedLongitude = !PhotoUtils.isApproxEqual(skyChart.longitude, longitude, 0.0001);
            boolean recomputeAll = lastComputedDate != infoDate || changedLatitude || changedLongitude;

            if (changedLatitude || changedLongitude) {
                skyChart.latitude = latitude;
                skyChart.longitude = longitude;
                skyChart.mirrored = latitude >= 0;
            }

            // Moon and sun positions are refreshed on every call because the time of day changes
            // often. The day-long tracks and background below are recomputed only for a new date
            // or place.
            skyChart.updateMoon(calendar);
            skyChart.updateSunNow(calendar);
            if (recomputeAll) {
                skyChart.updateMoonTrack(calendar);
                skyChart.updateTracks(calendar);
                skyChart.buildBackground();

                lastComputedDate = infoDate;
            }

            // The cursor is drawn over the cached background at currentHour. With zoomStartHour 0
            // the full day is shown; otherwise the one-hour window starting there is.
            viewHelper.setImageDrawable(ViewIds.moon_chart_image, skyChart.renderCursor(zoomStartHour, currentHour, calendar));

            // Maps moonWeather 0, 1, 2 to modes 1, 2, 4.
            int evMode = (int) Math.pow(2, moonWeather);

            // Exposure time calculation
            exposureTimes[0] = skyCalculator.calculateExposure(latitude, longitude, focalHelper.effectiveValue, exposureTable.isoValues[wheelItems[2]], evMode, calendar);
            // The corrected time is the base time scaled by the transmittance computed from the
            // moon's current altitude and the site's altitude.
            exposureTimes[1] = SkyCalculator.atmosphericTransmittance(skyChart.moonNow.altitude, location.altitude) * exposureTimes[0];

            // The sun position and the moon's altitude and azimuth give the angle the phase tile
            // is rotated by, so the lit side on the dial faces the sun.
            double[] sunInfo = SunTimesCalculator.getSunPosition(latitude, longitude);

            float absMoonRotation = PhotoUtils.computeSunAngle(sunInfo[0], sunInfo[1], skyChart.moonNow.altitude, skyChart.moonNow.azimuth, skyChart.mirrored);

            // Update information
            viewHelper.setText(ViewIds.illumination_text, PhotoUtils.formatLocale(Locale.getDefault(), "%.1f%%", skyChart.moonNow.illumination));
            // The base exposure is converted to stops and compared, via pickFilterLevelByRatio,
            // against the crop focal length and the camera's stabilization stops to choose the
            // indicator image.
            double EV = exposureTable.speedToStops(exposureTimes[0]);
            viewHelper.setText(ViewIds.exposure_time_text, exposureTable.formatSpeed(exposureTimes[0]));
            viewHelper.setImageResource(ViewIds.exposure_indicator_image, PhotoUtils.pickFilterLevelByRatio(EV, focalHelper.cropFocalLength, ((CameraData) exposureTable.camera.cameraEntry.getData()).stabStops));
            // Longest hand-held time shown as 2^stabStops divided by the crop focal length. For
            // example 3 stops at 400 mm gives 8/400 = 1/50 s.
            viewHelper.setText(ViewIds.max_exposure_text, exposureTable.formatSpeed(Math.pow(2, ((CameraData) exposureTable.camera.cameraEntry.getData()).stabStops) / focalHelper.cropFocalLength));

            viewHelper.setText(ViewIds.altitude_text, PhotoUtils.formatLocale(Locale.getDefault(), "(\u2191 %.2f\u00b0)", skyChart.moonNow.altitude));
            viewHelper.setText(ViewIds.corrected_exposure_time_text, exposureTable.formatSpeed(exposureTimes[1]));

            SkyChart.SolarPoint lunarSpot = skyChart.moonNow;
            // Phase tile index from moon age and illumination. updateDialBitmap must run before
            // createScaleDrawable, because the scale image is cut from the rotated tile that call
            // produces.
            int moonAbsPos = SkyCalculator.findTableIndex(lunarSpot.ageDays, lunarSpot.illumination);

            updateDialBitmap(moonAbsPos, absMoonRotation);
            viewHelper.setImageDrawable(ViewIds.moon_scale_image, createScaleDrawable(focalHelper.cropFocalLength));

            viewHelper.setText(ViewIds.moon_phase_text, PhotoUtils.formatLocale(Locale.getDefault(), "%s (%.2f\u00b0) - \u2191 %.2f\u00b0",
                    skyChart.moonNow.label,
                    skyChart.moonNow.azimuth,
                    skyChart.moonNow.altitude)
            );
            // Update the countdown duration
            countdownAlarm.update(Math.round(exposureTimes[shutterMode]) * 1000L);
        }
    }

    /**
     * Pushes the wheel picks into focalHelper, shows an estimated shutter speed derived from the
     * angle of view and sensor pixel size, and then calls updateExposure. This single entry
     * refreshes every value that depends on the lens and camera.
     */
    private void updateShutterDisplay() { // Refreshes exposure parameters limits
        if (paused || activity == null)
            return;

        final double moonPixelSize = 0.5;

        // These two calls must come first. The angle of view below and updateExposure read
        // lensFocalLength, effectiveValue and cropFocalLength from focalHelper.
        focalHelper.updateFocalLength(exposureTable.focalValues[wheelItems[0]], exposureTable.getCropFactor(), ViewIds.focal_value_text, ViewIds.focal_info_text);
        focalHelper.updateFNumber(exposureTable.apertureValues[wheelItems[1]], exposureTable.getCropFactor(), ViewIds.aperture_value_text, ViewIds.aperture_info_text);

        // Full angle of view in degrees
        double focalInDegrees = Math.atan(exposureTable.getSensorDiagonal() / (focalHelper.lensFocalLength * 2.0)) * 114.59155902616465;
        CameraProfile camera = exposureTable.camera;
        // Angle of view times 240, divided by the product of linear pixel density (square root of
        // pixel count over sensor area), moonPixelSize and sensor width.
        double MoonAp = focalInDegrees * 240.0 / (Math.sqrt(camera.pixelCount / (((CameraData) camera.cameraEntry.getData()).getSensorW() * ((CameraData) exposureTable.camera.cameraEntry.getData()).getSensorH()))
                * moonPixelSize * ((CameraData) exposureTable.camera.cameraEntry.getData()).getSensorW());
        // Below one second the speed is shown as a fraction. MoonAp 0.004 gives ceil(250) = 250
        // and "1/250 s"; when MoonAp reaches 1 or more the ceiling is 1, so the rounded MoonAp is
        // shown as whole seconds instead.
        int moonShutter = (int) Math.round(Math.ceil(1.0 / MoonAp));
        String unit = getString(StringIds.seconds_unit);
        String shutterText;
        if (moonShutter > 1)
            shutterText = PhotoUtils.formatLocale(Locale.getDefault(), "1/%d ", Integer.valueOf(moonShutter)).concat(unit);
        else
            shutterText = PhotoUtils.formatLocale(Locale.getDefault(), "%d ", Long.valueOf(Math.round(MoonAp))).concat(unit);
        viewHelper.setText(ViewIds.moon_shutter_text, shutterText);

        updateExposure();
    }

    /**
     * Draws the rotated moon tile centered in a 360 x 240 frame offset by 16 px on a copy of the
     * background, sized from the focal length. A moon taller than the frame is cropped to a
     * centered band of the tile.
     */
    private Drawable createScaleDrawable(int focalLength) { // Draws the moon at scale on the frame background
        BitmapFactory.Options options = new BitmapFactory.Options();
        Resources res = getResources();
        int srcTop = 0;
        options.inScaled = false;
        // The background is copied as a mutable bitmap because a Canvas can only draw into a
        // mutable one, and the cached background stays untouched for later calls.
        Bitmap bitmap = moonBitmaps[1].copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        int moonSize = (int) Math.round(focalLength * 0.08196527777777778);
        int dstTop = 16;
        int dstLeft = (int) ((360 - moonSize) * 0.5f) + 16;
        int srcHeight;
        int dstHeight;
        // Example moonSize 480: srcHeight = 36000 / 480 = 75 (150 * 240 / moonSize), srcTop = (150
        // - 75) / 2 = 37, so the middle 75 rows are stretched into the 240 px frame height.
        if (moonSize > 240) {
            srcHeight = 36000 / moonSize;
            srcTop = (int) ((150 - srcHeight) * 0.5f);
            dstHeight = 240;
        } else {
            // Example moonSize 120: dstTop = 16 + (240 - 120) / 2 = 76 and dstLeft = (360 - 120) /
            // 2 + 16 = 136, which centers the whole tile in the frame.
            dstTop = (int) (16 + (240 - moonSize) * 0.5f);
            srcHeight = 149;
            dstHeight = moonSize;
        }
        // Centers a 149 px window on the rotated bitmap's width. The same offset is reused
        // vertically, which centers the window when the rotated bitmap is square.
        int srcLeft = (int) (moonBitmaps[2].getWidth() * 0.5f) - 75;
        int srcY = srcTop + srcLeft;
        Rect srcRect = new Rect(srcLeft, srcY, srcLeft + 149, srcHeight + srcY);
        Rect dstRect = new Rect(dstLeft, dstTop, moonSize + dstLeft, dstHeight + dstTop);
        canvas.drawBitmap(moonBitmaps[2], srcRect, dstRect, null);
        return new BitmapDrawable(res, bitmap);
    }

    /**
     * In live mode the calendar is reset to the current time in tz; otherwise the chosen calendar
     * is copied into tz. Either way currentHour and today are recomputed for that zone.
     */
    private void applyTimeZone(TimeZone tz) { // Sets the timezone
        if (isToday && liveTime)
            calendar = Calendar.getInstance(tz);
        else
            calendar = PhotoUtils.copyCalendarInZone(calendar, tz);

        currentHour = calendar.get(Calendar.HOUR_OF_DAY)
                + calendar.get(Calendar.MINUTE) / 60.0
                + calendar.get(Calendar.SECOND) / 3600.0;

        // Read separately from calendar so today stays the real current date even when a past or
        // future date is shown.
        Calendar now = Calendar.getInstance(tz);
        today[0] = now.get(Calendar.YEAR);
        today[1] = now.get(Calendar.MONTH);
        today[2] = now.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Must run after onAttach and onViewCreated, because it reads preferences through activity and
     * sets calendar-dependent state. Stored wheel indexes are clamped to the current label arrays,
     * so an index saved against a larger table cannot go out of bounds.
     */
    private void loadSettings() { // Loads the configuration and moon location
        String prefName = MoonExposureFragment.class.getName();
        SharedPreferences settings = activity.getSharedPreferences(prefName, 0);

        /* weather and shutter mode */
        moonWeather = settings.getInt("MoonWeather", 0);
        shutterMode = settings.getInt("CurrentShutterSpeed", 0);

        /* focal length, aperture, ISO indexes */
        wheelItems[0] = settings.getInt("FocalItem", 0);
        wheelItems[1] = settings.getInt("ApertureItem", 6);
        wheelItems[2] = settings.getInt("ISOItem", 0);

        // Only the no-arg constructor leaves location null; then coordinates, altitude, time zone
        // and mode come from the other screen's preferences, with built-in defaults when unset.
        if (location == null) {
            prefName = MoonActivity.class.getName();
            settings = activity.getSharedPreferences(prefName, 0);
            location = new CoordinateDisplay(activity, 0.0001);
            float lat = settings.getFloat("Latitude", 48.856613f);
            float lon = settings.getFloat("Longitude", 2.352222f);
            float alt = settings.getFloat("Altitude", 46.0f);
            String timeZoneId = settings.getString("TimeZoneID", "");
            // Stored as a boolean but passed as a mode: false becomes 1 and true or missing
            // becomes 0.
            int locationMode = !settings.getBoolean("LocalLocation", true) ? 1 : 0;

            location.setCoordinates(lat, lon, alt, timeZoneId, locationMode);
            latitude = location.latitude;
            longitude = location.longitude;
            applyTimeZone(location.timeZone);
        }

        exposureTable = new ExposureTable(activity);
        exposureTable.setFocalRange(100.0, 2000.0);
        // Recomputed here because when the location came from the constructor, applyTimeZone ran
        // long before and the clock has moved since.
        currentHour = calendar.get(Calendar.HOUR_OF_DAY)
                + calendar.get(Calendar.MINUTE) / 60.0
                + calendar.get(Calendar.SECOND) / 3600.0;
        exposureTable.setRange(1.0, 181.0);

        /* apply upper limit */
        wheelItems[0] = Math.min(wheelItems[0], exposureTable.focalLabels.length - 1);
        wheelItems[1] = Math.min(wheelItems[1], exposureTable.apertureLabels.length - 1);
        wheelItems[2] = Math.min(wheelItems[2], exposureTable.isoLabels.length - 1);
    }

    /**
     * Ignores values produced mid-scroll; the scroll listener's onScrollingFinished stores the
     * final item and triggers the refresh. Changes while not scrolling only store the index
     * without refreshing.
     */
    private void onFocalChanged(AbstractWheel wheel, int oval, int nval) {
        if (!wheelScrolling)
            wheelItems[0] = nval;
    }

    /**
     * The int passed to the dialog (0 here, 1 and 2 below) comes back as cfg.currentValue and
     * selects which wheel inputCallback updates.
     */
    private void onFocalClicked(AbstractWheel wheel, int item) {
        if (datePickerShown == 0)
            PhotoUtils.showFocalLengthDialog(activity, context, 0, exposureTable.focalLabels[wheelItems[0]], inputCallback);
    }

    private void onApertureChanged(AbstractWheel wheel, int oval, int nval) {
        if (!wheelScrolling)
            wheelItems[1] = nval;
    }

    private void onApertureClicked(AbstractWheel wheel, int item) {
        if (datePickerShown == 0)
            PhotoUtils.showApertureDialog(activity, context, 1, exposureTable.apertureLabels[wheelItems[1]], inputCallback);
    }

    private void onIsoChanged(AbstractWheel wheel, int oval, int nval) {
        if (!wheelScrolling)
            wheelItems[2] = nval;
    }

    private void onIsoClicked(AbstractWheel wheel, int item) {
        if (datePickerShown == 0)
            PhotoUtils.showIntegerDialog(activity, context, 2, exposureTable.isoLabels[wheelItems[2]], inputCallback);
    }

    /**
     * Creates the helpers and binds all controls to the current layout. It is re-run after a
     * layout rebuild; the countdown alarm is rebound rather than recreated so a running timer
     * survives.
     */
    private void setupViews() { // Sets focal length, aperture, ISO wheel's views
        if ((activity == null) || (exposureTable == null))
            return;

        viewHelper = new ViewHelper(activity, this, this, viewScale);
        focalHelper = new FocalLengthHelper(activity, ((CameraData) exposureTable.camera.cameraEntry.getData()).focalEquiMode);
        if (countdownAlarm == null)
            countdownAlarm = new CountdownAlarm(activity, ViewIds.countdown_button, ViewIds.countdown_progress, ViewIds.countdown_text);
        else
            countdownAlarm.rebind(activity, ViewIds.countdown_button, ViewIds.countdown_progress, ViewIds.countdown_text);
        skyCalculator = new SkyCalculator(activity);

        focalHelper.setEquivalentNote(ViewIds.lens_info_text);

        AbstractWheel wheel;
        wheel = viewHelper.setupSlider(ViewIds.wheel_focal, LayoutIds.wheel_item_focal, wheelItems[0], new StringWheelAdapter(context, exposureTable.focalLabels));
        // bind is decided from the focal wheel alone and reused for the aperture and ISO wheels,
        // since all three come from the same inflated layout. This keeps listeners from being
        // added twice to the same wheels.
        boolean bind = wheel != boundWheel;
        boundWheel = wheel;
        if (wheel != null && bind) {
            wheel.addChangingListener(this::onFocalChanged);
            wheel.addScrollingListener(new OnWheelScrollListener() {
                @Override
                public void onScrollingFinished(AbstractWheel wval) {
                    wheelScrolling = false;
                    wheelItems[0] = wval.getCurrentItem();
                    updateShutterDisplay();
                }

                @Override
                public void onScrollingStarted(AbstractWheel wval) {
                    wheelScrolling = true;
                }
            });
            wheel.addClickingListener(this::onFocalClicked);
        }
        else if (wheel == null)
            viewsPending = true;

        wheel = viewHelper.setupSlider(ViewIds.wheel_aperture, LayoutIds.wheel_item, wheelItems[1], new StringWheelAdapter(context, exposureTable.apertureLabels));
        if (wheel != null && bind) {
            wheel.addChangingListener(this::onApertureChanged);
            wheel.addScrollingListener(new OnWheelScrollListener() {
                @Override
                public void onScrollingFinished(AbstractWheel wval) {
                    wheelScrolling = false;
                    wheelItems[1] = wval.getCurrentItem();
                    updateShutterDisplay();
                }

                @Override
                public void onScrollingStarted(AbstractWheel wval) {
                    wheelScrolling = true;
                }
            });
            wheel.addClickingListener(this::onApertureClicked);
        }

        wheel = viewHelper.setupSlider(ViewIds.wheel_iso, LayoutIds.wheel_item, wheelItems[2], new StringWheelAdapter(context, exposureTable.isoLabels));
        if (wheel != null && bind) {
            wheel.addChangingListener(this::onIsoChanged);
            wheel.addScrollingListener(new OnWheelScrollListener() {
                @Override
                public void onScrollingFinished(AbstractWheel wval) {
                    wheelScrolling = false;
                    wheelItems[2] = wval.getCurrentItem();
                    updateShutterDisplay();
                }

                @Override
                public void onScrollingStarted(AbstractWheel wval) {
                    wheelScrolling = true;
                }
            });
            wheel.addClickingListener(this::onIsoClicked);
        }

        // Moon weather condition button
        viewHelper.setImageResWithListeners(ViewIds.weather_button, weatherIcons[moonWeather], true, false);

        // Countdown alarm
        viewHelper.setListenersEnabled(ViewIds.countdown_button, true, true);
        viewHelper.setClickListenerEnabled(ViewIds.countdown_text, true);

        // Equivalent exposure calculator
        viewHelper.setClickListenerEnabled(ViewIds.equivalent_exposure_button, true);

        // Shutter mode selectors
        viewHelper.setClickListenerEnabled(ViewIds.exposure_mode_icon, true);
        viewHelper.setClickListenerEnabled(ViewIds.altitude_text, true);

        // Date controls (previous day, date, calendar and next day)
        viewHelper.setClickListenerEnabled(ViewIds.previous_day_button, true);
        viewHelper.setClickListenerEnabled(ViewIds.date_time_text, true);
        viewHelper.setClickListenerEnabled(ViewIds.calendar_button, true);
        viewHelper.setClickListenerEnabled(ViewIds.next_day_button, true);

        DatePicker dtPicker = (DatePicker) activity.findViewById(ViewIds.date_picker);
        if (dtPicker != null) {
            // Calendar and DatePicker both use zero-based months, so the date keys below compare
            // directly.
            dtPicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE),
                    (view, year, month, day) -> {
                        // Choosing a date closes the picker state, re-enabling the wheel click
                        // dialogs.
                        datePickerShown = 0;
                        int oldDate = calendar.get(Calendar.YEAR) * 10000 +
                                calendar.get(Calendar.MONTH) * 100 +
                                calendar.get(Calendar.DATE);
                        int newDate = year * 10000 + month * 100 + day;
                        if (oldDate != newDate) {
                            // Modify the set day button icon and hide the calendar
                            viewHelper.setImageResource(ViewIds.calendar_button, ResourceIds.calendar_expand);
                            view.setVisibility(View.INVISIBLE);
                            view.setEnabled(false);
                            // Check whether the selected date is today
                            boolean selectedToday = newDate == today[0] * 10000 + today[1] * 100 + today[2];
                            // Live mode is turned on only when the chosen date becomes today and
                            // off when it leaves today. Another date keeps the time of day and
                            // changes only the date fields.
                            if (selectedToday != isToday)
                                isToday = liveTime = selectedToday;
                            if (!isToday) { // Not today: copy the date fields to the current date
                                calendar.set(Calendar.YEAR, year);
                                calendar.set(Calendar.MONTH, month);
                                calendar.set(Calendar.DATE, day);
                            } else
                                applyTimeZone(location.timeZone);
                            updateExposure();
                        }
                    });
        }
        viewHelper.setImageResWithListeners(ViewIds.time_now_button, timeNowIcons[!isToday ? 1 : 0], true, false);

        // Setting the image touch handler
        ImageView img = activity.findViewById(ViewIds.moon_chart_image);
        if (img != null) {
            // The chart handles both drags, which scrub time, and long presses, which toggle the
            // one-hour zoom.
            img.setOnTouchListener(this);
            img.setOnLongClickListener(this);
        }

        viewHelper.setClickListenerEnabled(ViewIds.minute_back_button, true);
        viewHelper.setClickListenerEnabled(ViewIds.minute_forward_button, true);

        updateModeLabels(shutterMode);
    }

    /**
     * Moves the time to val hours. end_s is true when the caller saw no change, and then nothing
     * happens unless val sits at a day edge. Reaching 0 moves to the previous day at 23:59:59.999,
     * and reaching 23.9999 moves to the next day at midnight. Any move leaves live mode and
     * recomputes isToday.
     */
    private void doTimeScroll(double val, boolean end_s) {
        // Example: at currentHour 0 the minute-back button clamps to 0, so end_s is true, but val
        // == 0 still rolls the calendar back to the end of the previous day.
        if ((!end_s) || (val == 0) || (val == 23.9999)) {
            liveTime = false;
            if (val <= 0) {
                calendar.add(Calendar.DATE, -1);
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.SECOND, 59);
                calendar.set(Calendar.MILLISECOND, 999);
                currentHour = 23.9999;
            } else if (val >= 23.9999) {
                calendar.add(Calendar.DATE, 1);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                currentHour = 0.0;
            } else {
                currentHour = val;
                calendar = PhotoUtils.setTimeOfDay(calendar, val);
            }
            isToday = (calendar.get(Calendar.YEAR) * 10000 +
                    calendar.get(Calendar.MONTH) * 100 +
                    calendar.get(Calendar.DATE)) == today[0] * 10000 + today[1] * 100 + today[2];
            // updateShutterDisplay is used rather than updateExposure alone, so the date text,
            // chart cursor and exposures all follow the new time.
            updateShutterDisplay();
        }
    }

    /**
     * Called when the shared location object has changed. Only a move beyond 0.0001 degrees
     * re-reads the time zone and refreshes; an altitude-only change waits for the next refresh.
     */
    public void onLocationUpdated() {
        boolean changedLatitude = !PhotoUtils.isApproxEqual(latitude, location.latitude, 0.0001);
        boolean changedLongitude = !PhotoUtils.isApproxEqual(longitude, location.longitude, 0.0001);

        if (changedLatitude || changedLongitude) {
            latitude = location.latitude;
            longitude = location.longitude;
            applyTimeZone(location.timeZone);
            updateShutterDisplay();
        }
    }

    @Override
    public void onPause() {
        // Clearing paused stops view updates, and removing the callback stops the
        // self-rescheduling refresh task.
        paused = true;
        handler.removeCallbacks(refreshRunnable);
        super.onPause();
    }

    @Override
    public void onResume() {
        paused = false;
        // Views left unbound earlier, for example after a configuration change on another pager
        // page, are bound now.
        if (viewsPending) {
            setupViews();
            viewsPending = false;
        }

        updateShutterDisplay();

        // Starts the 10 s refresh cycle, which keeps rescheduling itself until onPause removes it.
        handler.postDelayed(refreshRunnable, 10000L);
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        paused = false;

        // Settings must load before setupViews, which needs exposureTable and the wheel indexes.
        // activity was set in onViewCreated, which runs before onStart.
        loadSettings();

        viewPager = activity.findViewById(ViewIds.viewPager);
        viewsPending = false;
        setupViews();

        updateShutterDisplay();
    }

    @Override
    public void onStop() {
        SharedPreferences.Editor editor;
        String prefName;

        // Writes the same keys loadSettings reads, so renaming one side alone would reset the
        // stored picks to defaults.
        prefName = MoonExposureFragment.class.getName();
        SharedPreferences settings = activity.getSharedPreferences(prefName, 0);

        editor = settings.edit();

        editor.putInt("MoonWeather", moonWeather);
        editor.putInt("CurrentShutterSpeed", shutterMode);

        editor.putInt("FocalItem", wheelItems[0]);
        editor.putInt("ApertureItem", wheelItems[1]);
        editor.putInt("ISOItem", wheelItems[2]);

        editor.apply();

        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // activity and skyChart are created here, before onStart uses them.
        activity = getActivity();
        skyChart = new SkyChart(getResources(), getString(StringIds.sky_chart_label), 127, 2);
        skyChart.showMoonTrack = true;
    }

    /**
     * Builds a text summary from current values and from the exposure and moon-shutter labels as
     * displayed. It expects the views to be present; the time shown is always the base exposure
     * label, whatever shutterMode is.
     */
    public String describeState() {
        // Date + moon illumination + lens + ISO + exposure time + estimated moon shutter speed
        String descStr = String.format("\n\n[ %s - %s ]\n\n",
                PhotoUtils.formatDateShort(calendar),
                PhotoUtils.formatTime(activity, calendar));
        descStr += PhotoUtils.formatLocale(Locale.getDefault(), "%s %.1f%%\n",
                activity.getString(StringIds.illumination),
                skyChart.moonNow.illumination);

        descStr += PhotoUtils.formatLocale(Locale.getDefault(), "%d mm, f/%.1f, ISO %d",
                focalHelper.lensFocalLength,
                focalHelper.effectiveValue,
                exposureTable.isoValues[wheelItems[2]]);
        TextView timeLabel = activity.findViewById(ViewIds.exposure_time_text);
        descStr += String.format(", \u231b %s\n", timeLabel.getText());

        TextView capEstView = activity.findViewById(ViewIds.moon_shutter_text);
        descStr += String.format("%s %s\n",
                activity.getString(StringIds.moon_shutter_speed),
                capEstView.getText());

        return descStr;
    }

    @Override
    public void onClick(View view) {
        int viewId;
        // Looked up on each click because the layout can be rebuilt on configuration change.
        DatePicker dtPicker = (DatePicker) activity.findViewById(ViewIds.date_picker);

        viewId = view.getId();
        if (viewId == ViewIds.date_time_text || viewId == ViewIds.calendar_button) {
            datePickerShown ^= 1;
            viewHelper.setImageResource(ViewIds.calendar_button, calendarIcons[datePickerShown]);
            if (datePickerShown == 0) {
                dtPicker.setVisibility(View.INVISIBLE);
                dtPicker.setEnabled(false);
            } else {
                dtPicker.setEnabled(true);
                dtPicker.setVisibility(View.VISIBLE);
            }
        } else if (viewId == ViewIds.previous_day_button) {
            // Day steps keep the time of day and only recompute isToday. liveTime is left as it
            // is, so stepping back onto today while liveTime is still true resumes following the
            // clock.
            calendar.add(Calendar.DATE, -1);
            // Check whether the displayed date is today
            isToday = (calendar.get(Calendar.YEAR) * 10000 +
                    calendar.get(Calendar.MONTH) * 100 +
                    calendar.get(Calendar.DATE)) == today[0] * 10000 + today[1] * 100 + today[2];
            // Any date jump leaves the one-hour zoom so the full-day chart is shown for the new
            // date.
            skyChart.rangeMode = false;
            zoomStartHour = 0;
            updateExposure();
        } else if (viewId == ViewIds.next_day_button) {
            calendar.add(Calendar.DATE, 1);
            // Check whether the displayed date is today
            isToday = (calendar.get(Calendar.YEAR) * 10000 +
                    calendar.get(Calendar.MONTH) * 100 +
                    calendar.get(Calendar.DATE)) == today[0] * 10000 + today[1] * 100 + today[2];
            skyChart.rangeMode = false;
            zoomStartHour = 0;
            updateExposure();
        } else if (viewId == ViewIds.time_now_button) {
            // Already following the clock, so nothing changes.
            if (isToday && liveTime)
                return;
            liveTime = true;
            isToday = liveTime;
            viewHelper.setImageResource(ViewIds.time_now_button, timeNowIcons[0]);

            applyTimeZone(location.timeZone);
            // Keeps the date picker in step with the reset calendar.
            dtPicker.updateDate(today[0], today[1], today[2]);
            skyChart.rangeMode = false;
            zoomStartHour = 0;
            updateExposure();
        } else if (viewId == ViewIds.weather_button) {
            // Cycles 0 → 1 → 2 → 0. The full refresh follows because the weather mode feeds the
            // exposure calculation.
            moonWeather = (moonWeather + 1) % 3;
            viewHelper.setImageResource(ViewIds.weather_button, weatherIcons[moonWeather]);
            updateShutterDisplay();
        } else if (viewId == ViewIds.exposure_mode_icon) {
            // Mode changes only relabel and reset the countdown from the already computed times;
            // no recalculation is needed.
            shutterMode = 0;
            updateModeLabels(0);

            countdownAlarm.update(Math.round(exposureTimes[0]) * 1000L);
        } else if (viewId == ViewIds.altitude_text) {
            shutterMode = 1;
            updateModeLabels(1);

            countdownAlarm.update(Math.round(exposureTimes[1]) * 1000L);
        } else if (viewId == ViewIds.countdown_button)
            countdownAlarm.toggleView();
        else if (viewId == ViewIds.countdown_text)
            countdownAlarm.restartIfActive();
        else if (viewId == ViewIds.equivalent_exposure_button) {
            Bundle mapBundle = new Bundle();
            double Ap = exposureTable.apertureValues[wheelItems[1]];
            int Is = exposureTable.isoValues[wheelItems[2]];
            // The exposure of the selected mode is passed as the source speed together with the
            // current aperture and ISO values.
            double Tv = exposureTimes[shutterMode];

            mapBundle.putDouble("SrcApertureValue", Ap);
            mapBundle.putInt("SrcIsoValue", Is);
            mapBundle.putDouble("SrcSpeedValue", Tv);

            Intent mapIntent = new Intent(activity, EquivalentExposureActivity.class);
            mapIntent.putExtras(mapBundle);
            startActivity(mapIntent);
        } else if (viewId == ViewIds.minute_back_button) {
            // Steps back one minute, clamped to the zoom window in range mode and to the day
            // otherwise. Example: zoomStartHour 10.2 and currentHour 10.2 give 10.2 - 1/60 clamped
            // to 10.2, which equals currentHour, so doTimeScroll ignores it.
            double posTime = skyChart.rangeMode ?
                    Math.max(
                            Math.min(
                                    currentHour - 1.0 / 60.0,
                                    Math.min(zoomStartHour + 1.0, 23.9999)),
                            Math.max(zoomStartHour, 0.0)) :
                    Math.max(
                            Math.min(
                                    currentHour - 1.0 / 60.0,
                                    23.9999),
                            0.0);

            // Exact equality marks a step the clamp absorbed, which doTimeScroll treats as no move
            // unless it sits at a day edge.
            doTimeScroll(posTime, currentHour == posTime);
        } else if (viewId == ViewIds.minute_forward_button) {
            // Mirror of the back button: currentHour + 1/60 h, clamped to the same ranges.
            double posTime = skyChart.rangeMode ?
                    Math.max(
                            Math.min(
                                    currentHour + 1.0 / 60.0,
                                    Math.min(zoomStartHour + 1.0, 23.9999)),
                            Math.max(zoomStartHour, 0.0)) :
                    Math.max(
                            Math.min(
                                    currentHour + 1.0 / 60.0,
                                    23.9999),
                            0.0);

            doTimeScroll(posTime, currentHour == posTime);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Get the fragment's root view
        ViewGroup vg = (ViewGroup) getView();

        if (vg != null) {
            View mainView;
            // The old view tree is discarded and a freshly inflated layout is added, so every view
            // reference must be bound again by setupViews.
            vg.removeAllViewsInLayout();

            mainView = onCreateView(activity.getLayoutInflater(), vg, null);
            vg.addView(mainView);

            // Determine current item
            int item = viewPager.getCurrentItem();

            // Views are rebuilt now only when the pager shows item 0. Otherwise setup waits for onResume
            // through viewsPending.
            if (item == 0) {
                setupViews();
                updateShutterDisplay();
            } else
                viewsPending = true;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        int viewId = view.getId();
        if (viewId == ViewIds.moon_chart_image) {
            // If not dragging, toggle the one-hour timeline zoom
            if (!dragging) {
                // Entering zoom opens a one-hour window starting half an hour before the current
                // time, e.g. 14.5 gives 14.0 to 15.0. The chart's day strip is rebuilt for it.
                skyChart.rangeMode = !skyChart.rangeMode;

                if (skyChart.rangeMode) {
                    zoomStartHour = currentHour - 0.5;
                    skyChart.buildDayStrip(currentHour);
                } else
                    zoomStartHour = 0;

                updateExposure();
            }
            // Returning true consumes the long press on the chart even while dragging.
            return true;
        } else if (viewId == ViewIds.countdown_button) {
            countdownAlarm.resumeTimer();
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float xDelta;

        int viewId = v.getId();
        if (viewId == ViewIds.moon_chart_image) {
            // Handle touch events here...
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: // When user places 1 finger onto the screen...
                    // Returning false on ACTION_DOWN lets the view's own touch handling continue,
                    // which is what detects the long press for the zoom toggle. The pager's
                    // swiping is disabled so horizontal drags scrub time instead of changing
                    // pages.
                    v.performClick();
                    touchStartX = event.getX();
                    viewPager.setUserInputEnabled(false);
                    return false;

                case MotionEvent.ACTION_UP: // When user removes all fingers from the screen...
                    dragging = false;
                    // Swiping is restored only on ACTION_UP.
                    viewPager.setUserInputEnabled(true);
                    break;

                case MotionEvent.ACTION_MOVE: // When user moves the finger(s) without removing them from the screen...
                    // Parsing driven from x axis only...
                    dragging = true;
                    xDelta = event.getX() - touchStartX;

                    double timeDelta;
                    double posTime;
                    if (skyChart.rangeMode) {
                        // Hours per pixel of drag. At the default width of 480: zoom mode gives
                        // 100 / 47520 ≈ 0.0021 h per pixel, and the full day gives 800 / 15840 ≈
                        // 0.0505 h per pixel.
                        timeDelta = 100.0 / (displayWidth * 99.0);
                        posTime = Math.max(
                                Math.min(
                                        currentHour + xDelta * timeDelta,
                                        Math.min(zoomStartHour + 1.0, 23.9999)),
                                Math.max(zoomStartHour, 0.0));
                    } else {
                        timeDelta = 800.0 / (displayWidth * 33.0);
                        posTime = Math.max(
                                Math.min(
                                        currentHour + xDelta * timeDelta,
                                        23.9999),
                                0.0);
                    }
                    // A change within one pixel's worth of time counts as no move. touchStartX is
                    // then kept so small movements add up, and doTimeScroll skips the update
                    // unless the time is at a day edge.
                    boolean pxLine = PhotoUtils.isApproxEqual(currentHour, posTime, timeDelta);
                    if ((!pxLine) || (posTime == 0) || (posTime == 23.9999))
                        touchStartX = event.getX();
                    doTimeScroll(posTime, pxLine);
                    break;
            }
        }
        // Returning true consumes every event after ACTION_DOWN for this listener.
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        BitmapFactory.Options options = new BitmapFactory.Options();
        final Resources res = getResources();
        // Decoding without density scaling keeps the bitmaps at their resource pixel size, which
        // the fixed 150 px tile and frame offsets depend on.
        options.inScaled = false; // Force raw bitmaps
        moonBitmaps[0] = BitmapFactory.decodeResource(res, ResourceIds.moon_phases, options);
        moonBitmaps[1] = BitmapFactory.decodeResource(res, ResourceIds.moon_scale_background, options);
        // The rotated tile is cleared so updateDialBitmap builds one from the newly decoded sheet.
        moonBitmaps[2] = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_moon_exposure, container, false);
    }

    @Override
    public void onDestroy() {
        // The alarm is released before the bitmaps are recycled and the references nulled.
        if (countdownAlarm != null)
            countdownAlarm.release();
        super.onDestroy();

        for (int i = 0; i < moonBitmaps.length; i++) {
            if (moonBitmaps[i] != null) {
                moonBitmaps[i].recycle();
                moonBitmaps[i] = null;
            }
        }
    }

    /**
     * The start values make the first updateDialBitmap call see a phase and rotation change, so
     * the first dial tile is built fresh.
     */
    private int dialPhase = -1;
    private float dialRotation = 365.0f;
    /**
     * Every 10 s it follows the clock, but only in live mode. It always reschedules itself, so
     * only onPause's removeCallbacks stops it.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (isToday && liveTime) {
                // Live time: follow the clock
                applyTimeZone(location.timeZone);
                // updateExposure is enough here, because a clock tick changes no lens or camera
                // value.
                updateExposure();
            }

            handler.postDelayed(this, 10000L);
        }
    };

    /**
     * Receives the result of the focal, aperture and ISO input dialogs through the shared
     * PhotoUtils.cfg. currentValue is the id passed when the dialog opened and indexes idArray.
     */
    private final PhotoUtils.InputCallback inputCallback = new PhotoUtils.InputCallback() {
        @Override
        public void onDone() {
            PhotoUtils.DialogConfig config = PhotoUtils.cfg;
            // A cancelled dialog leaves the wheels unchanged.
            if (!config.confirmed)
                return;

            final int[] idArray = new int[]{
                    ViewIds.wheel_focal,
                    ViewIds.wheel_aperture,
                    ViewIds.wheel_iso
            };

            AbstractWheel wheel = (AbstractWheel) activity.findViewById(idArray[config.currentValue]);
            if (wheel != null) { // Check for a valid object
                switch (config.currentValue)
                {
                    case 0: // Focal length
                        // Text that does not parse falls back to the lens's minimum focal length,
                        // rounded. The wheel is set to the table index nearest that value, as
                        // chosen by focalIndex.
                        int index = PhotoUtils.parseIntOr(config.text, (int) Math.round(((LensData) exposureTable.lens.result.getData()).getFocalMin()));
                        wheel.setCurrentItem(exposureTable.focalIndex(index));
                        break;

                    case 1: // Aperture
                        // An unparsed aperture falls back to the lens's maximum aperture value.
                        double value = PhotoUtils.parseDoubleOr(config.text, ((LensData) exposureTable.lens.result.getData()).getApertureMax());
                        wheel.setCurrentItem(exposureTable.apertureIndex(value));
                        break;

                    case 2: // ISO
                        // An unparsed ISO falls back to the camera's minimum ISO.
                        index = PhotoUtils.parseIntOr(config.text, ((CameraData) exposureTable.camera.cameraEntry.getData()).getIsoMin());
                        wheel.setCurrentItem(exposureTable.isoIndex(index));
                        break;
                }

                // Update the UI
                updateShutterDisplay();
            }
        }
    };
}

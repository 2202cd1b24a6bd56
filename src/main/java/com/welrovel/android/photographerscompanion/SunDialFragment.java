/*
 * Shows the moon's position, phase, age, rise, transit and set for a chosen date and time at a
 * stored location, as a rotating compass dial, a day chart, a draggable time marker and an event
 * list. onAttach decodes the phase sheet, onViewCreated builds the SkyChart that holds all sky
 * state, and onStart loads preferences, looks up sensors, wires views and draws. updateDisplay
 * pushes the shared calendar and location into that SkyChart, rebuilds day-dependent layers only
 * when the day or location changes, then calls updateInfoText to redraw the dial. Clicks, the date
 * picker, drags on the time marker, orientation callbacks and a 10-second refresh all change the
 * shared calendar or heading and then redraw through these two methods.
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
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import orientation.OrientationCallback;
import orientation.OrientationSensorListener;
import app.ui.ResourceIds;
import app.ui.ResourceIds2;
import app.ui.ResourceIds3;
import app.ui.ResourceIds5;
import app.ui.SunEventRow;
import app.ui.ViewHelper;

/**
 * Acts as its own click listener (handed to ViewHelper in setupViews), its own touch listener for
 * the time marker, and the OrientationCallback that OrientationSensorListener reports heading and
 * accuracy to.
 */
@SuppressWarnings("deprecation")
public class SunDialFragment extends Fragment implements View.OnClickListener,
        OrientationCallback, View.OnTouchListener {
    private Activity activity;
    private ViewHelper detailBuilder;
    /**
     * Location and time zone source. The fragment copies its latitude and longitude and compares
     * against them in checkLocationChanged. After the no-argument constructor it stays null until
     * loadPreferences builds one.
     */
    private CoordinateDisplay sunCalc;
    /**
     * Location last applied; updateDisplay pushes it into compassView whenever the two differ by
     * more than 0.0001 degrees.
     */
    private double latitude, longitude;
    /**
     * Date and time being shown. updateTime and drags reassign this field, so other code must read
     * it each time rather than keep a reference.
     */
    private Calendar calendar;
    private final float density;
    private final float sizeFactor;
    private OrientationSensorListener sensorListener = null;
    private SensorManager sensorManager = null;
    private Sensor accelerometer = null;
    private Sensor magnetometer = null;
    /**
     * True while onSensorChanged runs. refreshTask skips its update while it is set, so a timed
     * refresh never interleaves with a heading update.
     */
    private boolean updatingCompass = false;
    /**
     * 0 is static mode and 1 is sensor mode, which registers the accelerometer and magnetometer.
     * It also indexes modeIcons and is persisted as "CompassMode".
     */
    private int compassMode = 0;
    private int displayRotation;
    private SkyChart compassView;
    /**
     * Starts true and is cleared in onStart and onResume. While it is set, updateDisplay returns
     * early, so no views are touched.
     */
    private boolean paused = true;
    private Context context;
    /**
     * Set when views must be wired again: at first, and after a configuration change while this
     * page is not shown. onResume consumes it.
     */
    private boolean needsSetup = true;
    private boolean isNight;
    /**
     * Day key of the last day whose tracks were built, using the same year*10000 + month*100 + day
     * scheme as todayDate. A change of key triggers the expensive rebuild in updateDisplay.
     */
    private long lastDayKey = 0;
    private float touchX = 0.f;
    /**
     * Hours plus minutes as a fraction, without seconds. It is only used to decide isNight against
     * sunrise and sunset.
     */
    private double localHour;
    /**
     * Hours including seconds. It drives the time marker drawing and is the base value that drags
     * add to.
     */
    private double hourOfDay = 0;
    /**
     * Cache key for magnifierBitmaps[1]: the tile index and angle it was last rendered with.
     * updateMagnifier re-renders when the index changes or the angle moves by more than 0.5.
     */
    private float magnifierAngle = 365.f;
    private int magnifierIndex = -1;
    private final Handler handler = new Handler();
    /**
     * Guards updateInfoText, which onSensorChanged, onClick and updateDisplay all call.
     */
    private final Object lock = new Object();
    /**
     * Reposts itself every 10 seconds whenever it runs, even when it skips work. It advances the
     * clock only in live mode (today and real time) and only when no sensor update is in progress.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (!updatingCompass && isToday && isRealTime) {
                updateTime(sunCalc.timeZone);
                updateDisplay();
            }
            handler.postDelayed(this, 10000);
        }
    };
    /**
     * 0 means the date picker is hidden and 1 means it is shown. The value indexes pickerIcons.
     */
    private int pickerState;
    /**
     * Year, 0-based Calendar.MONTH and day of today in the location's zone. Dates are compared as
     * year*10000 + month*100 + day. The largest month and day part is 11*100 + 31 = 1131, which
     * stays below the 10000 step between years, so equal keys mean equal dates.
     */
    private final int[] todayDate = new int[3];
    /**
     * isToday is true when the shown date equals todayDate. isRealTime is true when the time
     * follows the clock rather than a dragged value. Only with both true does refreshTask advance
     * the time and the now button show navIcons[0].
     */
    private boolean isToday = true;
    private boolean isRealTime = true;
    private ViewPager2 viewPager;
    /**
     * Index 0 is the full phase sheet decoded in onAttach. Index 1 is the current rotated tile,
     * which is shared with compassView through setSunIcon. Both are recycled in onDestroy.
     */
    private final Bitmap[] magnifierBitmaps = new Bitmap[2];
    /**
     * Two-state icon pairs; each array is indexed by its matching 0/1 state field.
     */
    private final int[] navIcons = new int[]{ResourceIds.ic_record, ResourceIds.ic_no_record};
    private final int[] pickerIcons = new int[]{ResourceIds.ic_dropdown, ResourceIds.ic_dropup};
    private final int[] modeIcons = new int[]{ResourceIds.ic_compass_static, ResourceIds.ic_compass_dynamic};

    /**
     * Used when the system recreates the fragment. It fixes density and size factor and leaves
     * sunCalc null, so loadPreferences builds the location later.
     */
    public SunDialFragment() {
        density = 0.625f;
        sizeFactor = 480.f;
    }

    /**
     * Takes the location up front and calls updateTime, so calendar, hourOfDay and todayDate are
     * valid before any view exists.
     */
    public SunDialFragment(float density, int sizeFactor, CoordinateDisplay sunCalc) {
        this.density = density;
        this.sizeFactor = sizeFactor;
        this.sunCalc = sunCalc;
        latitude = sunCalc.latitude;
        longitude = sunCalc.longitude;
        updateTime(sunCalc.timeZone);
    }

    /**
     * Marks the fragment paused so updateDisplay does nothing, and stops both update sources: the
     * timed refresh and the orientation sensors.
     */
    @Override
    public void onPause() {
        paused = true;
        // The periodic refresh is stopped here and posted again in onResume, so it only runs between
        // these two calls.
        handler.removeCallbacks(refreshTask);
        super.onPause();
        sensorManager.unregisterListener(sensorListener);
    }

    /**
     * Finishes any setup deferred by onConfigurationChanged, redraws, and restarts the 10-second
     * refresh. Sensors are registered again only in sensor mode, because onPause removed them.
     */
    @Override
    public void onResume() {
        paused = false;
        if (needsSetup) {
            setupViews();
            needsSetup = false;
        }
        updateDisplayIfReady();
        handler.postDelayed(refreshTask, 10000);
        super.onResume();
        if (compassMode == 1) {
            if (sensorManager != null){
                sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
                sensorManager.registerListener(sensorListener, magnetometer, SensorManager.SENSOR_DELAY_GAME);
            }
        }
    }

    /**
     * Relies on onViewCreated having already set activity and compassView, since loadPreferences
     * writes compassView.fixedNorth. The sensors are looked up before setupViews, so it can hide
     * the mode button when either sensor is missing.
     */
    @Override
    public void onStart() {
        super.onStart();
        sensorListener = new OrientationSensorListener(this);
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null){
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        }
        paused = false;

        // Must come before setupViews. When sunCalc was null, this call is what sets calendar, and
        // setupViews reads calendar to initialise the date picker.
        loadPreferences();
        viewPager = activity.findViewById(ResourceIds2.viewPager);
        setupViews();
        updateDisplayIfReady();
        needsSetup = false;
    }

    /**
     * Persists the compass mode each time the fragment stops.
     */
    @Override
    public void onStop() {
        savePreferences();
        super.onStop();
    }

    /**
     * Captures the activity and the display rotation, turns on hardware acceleration for the
     * window, and creates the SkyChart with the tile that onAttach rendered.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = getActivity();
        WindowManager windowService = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // Read once here; onSensorChanged passes it to computeOrientation so headings account for
        // how the screen is turned.
        displayRotation = windowService.getDefaultDisplay().getRotation();
        Window window = activity.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        compassView = new SkyChart(getResources(), getString(ResourceIds5.cardinal_points),
                magnifierBitmaps[1]);
    }

    /**
     * Forwards sensor accuracy changes to a toast helper.
     */
    @Override
    public void onAccuracyChanged(int accuracy) {
        PhotoUtils.showTypeToast(activity, context, accuracy);
    }

    /**
     * Builds plain text for sharing: a date header, the time if not midnight, phase name,
     * illumination and age, then one line per list row. The rows are read back from the adapter in
     * the order shown.
     */
    public String buildShareText() {
        StringBuilder text = new StringBuilder(String.format("\n\n[ %s", PhotoUtils.formatDateShort(calendar)));
        // All three fields are non-negative, so the sum is zero only at exactly 00:00:00. That is
        // the time a drag past the end of the day sets, and the header then omits the time.
        if ((calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE) + calendar.get(Calendar.SECOND)) != 0) {
            text.append(String.format(" - %s", PhotoUtils.formatTime(activity, calendar)));
        }
        text.append(" ]\n\n").append(String.format("%s %s\n",
                activity.getString(ResourceIds5.phase_label), SkyCalculator.moonPhaseName(calendar, getString(ResourceIds5.moon_phase_names)))).append(PhotoUtils.formatLocale(Locale.getDefault(),
                "%s %.1f%%\n", activity.getString(ResourceIds5.illumination_label), compassView.moonNow.illumination));
        // The singular unit is used up to one day: an age of 0.80 gives "day" and 1.20 gives
        // "days". updateDisplay uses the same rule.
        String unit = getString(compassView.moonNow.ageDays > 1 ? ResourceIds5.days : ResourceIds5.day);
        text.append(PhotoUtils.formatLocale(Locale.getDefault(),
                "%s %.2f %s\n", activity.getString(ResourceIds5.age_label),
                compassView.moonNow.ageDays, unit));

        ListView listView = activity.findViewById(ResourceIds2.listView_events);
        EntryAdapter adapter = (EntryAdapter) listView.getAdapter();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                final SunEventRow info = (SunEventRow) adapter.getItem(i);
                if (info != null) {
                    // The row codes are those assigned in updateDisplay: 0 is moonrise, 1 is
                    // moonset and 2 is the period row. Times and azimuths are taken from
                    // compassView, not from the row.
                    switch (info.getCode()) {
                        case 0:
                            // The arrow glyph depends on compassView.mirrored, the same way it
                            // does for the rise and set texts in updateDisplay.
                            if (compassView.mirrored) {
                                text.append(PhotoUtils.formatLocale(Locale.getDefault(),
                                        "\n\u2197%s\t%s (%.2f°)",
                                        PhotoUtils.formatTimeWithSuffix(compassView.moonrise.time, activity),
                                        compassView.moonrise.label, compassView.moonrise.azimuth));
                            } else {
                                text.append(PhotoUtils.formatLocale(Locale.getDefault(),
                                        "\n\u2196%s\t%s (%.2f°)",
                                        PhotoUtils.formatTimeWithSuffix(compassView.moonrise.time, activity),
                                        compassView.moonrise.label, compassView.moonrise.azimuth));
                            }
                            break;
                        case 1:
                            if (compassView.mirrored) {
                                text.append(PhotoUtils.formatLocale(Locale.getDefault(),
                                        "\n\u2198%s\t%s (%.2f°)",
                                        PhotoUtils.formatTimeWithSuffix(compassView.moonset.time, activity),
                                        compassView.moonset.label, compassView.moonset.azimuth));
                            } else {
                                text.append(PhotoUtils.formatLocale(Locale.getDefault(),
                                        "\n\u2199%s\t%s (%.2f°)",
                                        PhotoUtils.formatTimeWithSuffix(compassView.moonset.time, activity),
                                        compassView.moonset.label, compassView.moonset.azimuth));
                            }
                            break;
                        case 2:
                            // The period labels are stored as HTML for the list. The regex removes
                            // any tag made only of '/' and 'b' characters, such as <b> and </b>,
                            // before the labels go into plain text.
                            text.append(String.format("\n\n%s\t%s\n", info.getBoldFirst().replaceAll("<[/b]*>", ""), info.getDetail())).append(String.format("%s\t%s\n", info.getBoldSecond().replaceAll("<[/b]*>", ""), info.getExtra()));
                            break;
                    }
                }
            }
        }

        return text.toString();
    }

    /**
     * Ignores a callback that arrives while a previous one is still running. It redraws only when
     * the heading moved by more than 1 degree. The dial rotation is the negated heading, shifted
     * by 180 when mirrored: a heading of 30 gives -30, or -210 when mirrored.
     */
    @Override
    public void onSensorChanged(float[] azimuthPitch) {
        if (!updatingCompass) {
            updatingCompass = true;

            double[] orientationValues = PhotoUtils.computeOrientation(azimuthPitch, displayRotation);

            if (!PhotoUtils.isApproxEqual(compassView.northOffset, orientationValues[0], 1)) {
                compassView.northOffset = orientationValues[0];
                String label = PhotoUtils.formatLocale(Locale.getDefault(), "%s (%.1f°)",
                        PhotoUtils.directionLabel(compassView.northOffset, getString(ResourceIds5.cardinal_points)), compassView.northOffset);
                updateInfoText(label, (int) Math.round(compassView.mirrored ? (-compassView.northOffset - 180) : -compassView.northOffset), isNight);
            }
            updatingCompass = false;
        }
    }

    /**
     * Called when the location may have changed. A move larger than 0.0001 degrees in either
     * coordinate copies the new values, recomputes the time in the new zone and redraws.
     */
    public void checkLocationChanged() {
        boolean similarLatitude = PhotoUtils.isApproxEqual(
                latitude, sunCalc.latitude, 0.0001);
        boolean similarLongitude = PhotoUtils.isApproxEqual(
                longitude, sunCalc.longitude, 0.0001);
        if (!similarLatitude || !similarLongitude) {
            latitude = sunCalc.latitude;
            longitude = sunCalc.longitude;
            updateTime(sunCalc.timeZone);
            updateDisplayIfReady();
        }
    }

    /**
     * Dispatches on the view id. The date text and toggle show or hide the picker. The day buttons
     * shift the date while keeping the time of day. The now button returns to live mode. The mode
     * button switches between static and sensor-driven compass.
     */
    @Override
    public void onClick(View view) {
        final DatePicker calendarView = activity.findViewById(
                ResourceIds2.datePicker);
        if ((view.getId() == ResourceIds2.textView_date) || (view.getId() == ResourceIds2.imageView_date_picker_toggle)) {
            // XOR flips the state between 0 and 1, which then selects the toggle icon.
            pickerState ^= 1;
            detailBuilder.setImageResource(ResourceIds2.imageView_date_picker_toggle,
                    pickerIcons[pickerState]);
            if (pickerState == 0) {
                calendarView.setVisibility(View.INVISIBLE);
                calendarView.setEnabled(false);
            } else {
                calendarView.setEnabled(true);
                calendarView.setVisibility(View.VISIBLE);
            }
        } else if (view.getId() == ResourceIds2.previous_day) {
            calendar.add(Calendar.DATE, -1);
            // The key is built the same way as todayDate's, so isToday stays correct when stepping
            // into or out of today.
            int selectedDate = calendar.get(Calendar.YEAR) * 10000 +
                    calendar.get(Calendar.MONTH) * 100 +
                    calendar.get(Calendar.DAY_OF_MONTH);
            isToday = (selectedDate == todayDate[0] * 10000 + todayDate[1] * 100 + todayDate[2]);
            updateDisplay();
        } else if (view.getId() == ResourceIds2.next_day) {
            calendar.add(Calendar.DATE, 1);
            int selectedDate = calendar.get(Calendar.YEAR) * 10000 +
                    calendar.get(Calendar.MONTH) * 100 +
                    calendar.get(Calendar.DAY_OF_MONTH);
            isToday = selectedDate == todayDate[0] * 10000 + todayDate[1] * 100 + todayDate[2];
            updateDisplay();
        } else if (view.getId() == ResourceIds2.imageView_now) {
            // Does nothing when already live, so repeated taps cause no redraw.
            if (!isToday || !isRealTime) {
                isToday = isRealTime = true;
                detailBuilder.setImageResource(ResourceIds2.imageView_now,
                        navIcons[0]);
                updateTime(sunCalc.timeZone);
                calendarView.updateDate(todayDate[0], todayDate[1], todayDate[2]);
                updateDisplay();
            }
        } else if (view.getId() == ResourceIds2.imageView_compass_mode) {
            // Switching to sensor mode registers both sensors at game rate. Switching back
            // unregisters them and resets the heading to 180 (mirrored) or 0, with an empty
            // caption.
            compassMode ^= 1;
            compassView.fixedNorth = (compassMode == 1);
            detailBuilder.setImageResource(ResourceIds2.imageView_compass_mode,
                    modeIcons[compassMode]);
            if (compassMode == 1){
                sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
                sensorManager.registerListener(sensorListener, magnetometer, SensorManager.SENSOR_DELAY_GAME);
            } else {
                sensorManager.unregisterListener(sensorListener);
                compassView.northOffset = compassView.mirrored ? 180 : 0;
                updateInfoText("", 0, isNight);
            }
        }
    }

    /**
     * Replaces the layout in place with a freshly inflated one. The new layout starts with the
     * picker hidden, so pickerState is reset to match.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ViewGroup viewGroup = (ViewGroup) getView();
        if (viewGroup != null) {
            viewGroup.removeAllViewsInLayout();
            // onCreateView inflates with attachToRoot false, so the view must be added here
            // explicitly.
            viewGroup.addView(onCreateView(activity.getLayoutInflater(), viewGroup, null));
            // Views are wired immediately only when this fragment is the visible page (index 1).
            // Otherwise setup waits for onResume.
            if (viewPager.getCurrentItem() == 1) {
                setupViews();
                updateDisplayIfReady();
            } else {
                needsSetup = true;
            }
        }
        pickerState = 0;
    }

    /**
     * Dragging the time marker scrubs the time of day. Pager swipes are disabled from touch down
     * to touch up so the drag is not taken as a page change. Returning true consumes every event
     * on the views this listener is attached to.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (view.getId() == ResourceIds2.imageView_time_marker) {
            float eventX;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    view.performClick();
                    touchX = event.getX();
                    viewPager.setUserInputEnabled(false);
                    break;

                case MotionEvent.ACTION_MOVE:
                    eventX = event.getX() - touchX;
                    // With the default sizeFactor of 480 this is 80 / 1440, about 0.0556 hours
                    // (3.3 minutes) per pixel, so an 18-pixel drag moves the time by one hour.
                    double hoursPerPixel = 80.0 / (3.0 * sizeFactor);
                    double tmpHOD = Math.max(Math.min(hourOfDay +
                            eventX * hoursPerPixel, 23.9999), 0);
                    // Skips moves worth less than one pixel of time, unless the value is clamped
                    // at either end, so rolling over to the next or previous day still happens.
                    if (PhotoUtils.isApproxEqual(hourOfDay, tmpHOD, hoursPerPixel) && tmpHOD != 0
                            && tmpHOD != 23.9999) break;
                    // Any real drag leaves real-time mode, so refreshTask stops moving the clock.
                    isRealTime = false;
                    touchX = event.getX();
                    // Dragging past either end of the day moves to the neighbouring day.
                    if (tmpHOD <= 0) {
                        calendar.add(Calendar.DATE, -1);
                        calendar.set(Calendar.HOUR_OF_DAY, 23);
                        calendar.set(Calendar.MINUTE, 59);
                        calendar.set(Calendar.SECOND, 59);
                        calendar.set(Calendar.MILLISECOND, 999);
                        hourOfDay = 23.9999;
                    } else if (tmpHOD >= 23.9999) {
                        calendar.add(Calendar.DATE, 1);
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        hourOfDay = 0;
                    } else {
                        hourOfDay = tmpHOD;
                        calendar = PhotoUtils.setTimeOfDay(calendar, tmpHOD);
                    }
                    // A rollover may have entered or left today, so isToday is recomputed with the
                    // same date key.
                    isToday = (calendar.get(Calendar.YEAR) * 10000 + calendar.get(Calendar.MONTH) * 100
                            + calendar.get(Calendar.DAY_OF_MONTH)) == (todayDate[0] * 10000 + todayDate[1] * 100 + todayDate[2]);
                    updateDisplay();
                    break;

                case MotionEvent.ACTION_UP:
                    viewPager.setUserInputEnabled(true);
                    break;
            }
        }
        return true;
    }

    /**
     * Decodes the phase sheet with scaling off, so its pixel size matches the 150-pixel tile
     * offsets used later. It renders an initial tile here so that onViewCreated has a bitmap to
     * hand to SkyChart.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        Resources resources = getResources();
        bitmapOptions.inScaled = false;
        magnifierBitmaps[0] = BitmapFactory.decodeResource(resources,
                ResourceIds.moon_phases, bitmapOptions);
        magnifierBitmaps[1] = ViewHelper.rotateBitmap(magnifierBitmaps[0],
                4, 2, 150, 150, 0.f);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds3.moon_compass_fragment,
                container, false);
    }

    /**
     * Frees both bitmaps and nulls the slots; updateMagnifier checks for null before recycling or
     * reusing a slot.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        for (int i = 0; i < 2; i++) {
            if (magnifierBitmaps[i] != null) {
                magnifierBitmaps[i].recycle();
                magnifierBitmaps[i] = null;
            }
        }
    }

    /**
     * Maps the tile index to its origin on the sheet, for example index 7 gives x = 2*150 = 300
     * and y = 1*150 = 150. It renders a rotated copy only when the index changes or the angle
     * moves by more than 0.5, recycling the old copy first, and then hands the current copy to
     * compassView.
     */
    private void updateMagnifier(int tableIndex, float angle) {
        // The phase sheet holds 150 px tiles, five per row.
        int x = tableIndex % 5 * 150;
        int y = tableIndex / 5 * 150;

        if ((magnifierIndex != tableIndex) || !PhotoUtils.isApproxEqual(magnifierAngle, angle, 0.5)) {
            if (magnifierBitmaps[1] != null) {
                magnifierBitmaps[1].recycle();
            }
            magnifierBitmaps[1] = ViewHelper.rotateBitmap(magnifierBitmaps[0], x, y, 150, 150, angle);
            magnifierIndex = tableIndex;
            magnifierAngle = angle;
        } else if (magnifierBitmaps[1] == null) {
            magnifierBitmaps[1] = ViewHelper.rotateBitmap(magnifierBitmaps[0], x, y, 150, 150, magnifierAngle);
        }
        compassView.setSunIcon(magnifierBitmaps[1]);
    }

    /**
     * Main redraw. It updates the date label and now icon, syncs the location into compassView,
     * and recomputes the current sun and moon. Tracks, layers and event texts are rebuilt only on
     * a new day key or location. It then refreshes the magnifier, the altitude text and the dial.
     */
    private void updateDisplay() {
        if (paused || (activity == null)) {
            return;
        }

        detailBuilder.setImageResource(ResourceIds2.imageView_now,
                navIcons[isToday && isRealTime ? 0 : 1]);
        detailBuilder.setText(ResourceIds2.textView_date, String.format("%s\n%s",
                PhotoUtils.formatDateShort(calendar), PhotoUtils.formatTime(activity, calendar)));
        // Calendar.DATE is the same field as DAY_OF_MONTH, so this key matches lastDayKey's
        // scheme.
        long day = calendar.get(Calendar.YEAR) * 10000L +
                calendar.get(Calendar.MONTH) * 100 +
                calendar.get(Calendar.DATE);
        boolean refreshNeeded = !(PhotoUtils.isApproxEqual(compassView.latitude,
                latitude, 0.0001) && PhotoUtils.isApproxEqual(compassView.longitude,
                longitude, 0.0001));
        boolean newDay = (lastDayKey != day) || refreshNeeded;
        if (refreshNeeded){
            compassView.latitude = latitude;
            compassView.longitude = longitude;
            // Latitude 0 counts as mirrored, so the equator uses the same layout as the northern
            // hemisphere.
            compassView.mirrored = (latitude >= 0);
        }
        compassView.updateSunNow(calendar);
        compassView.updateMoon(calendar);

        if (newDay) {
            compassView.updateTracks(calendar);
            compassView.updateMoonTrack(calendar);
            compassView.buildSkyLayers(compassView.moonAltitudes, compassView.moonAzimuths,
                    compassView.moonState, compassView.moonrise, compassView.moonTransit,
                    compassView.moonset, Color.rgb(0x54, 0x69, 0x83));
            compassView.buildScaleBar();
            lastDayKey = day;
        }

        float tableAngle = 0.f;
        boolean moonUp = true;

        // The tile angle and the moon-up test apply only to today. Other days use angle 0 and
        // moonUp true, so the magnifier is drawn at full brightness.
        if (isToday) {
            double[] sunPosition = SunTimesCalculator.getSunPosition(sunCalc.latitude, sunCalc.longitude);
            tableAngle = PhotoUtils.computeSunAngle(sunPosition[0], sunPosition[1],
                    compassView.moonNow.altitude, compassView.moonNow.azimuth, compassView.mirrored);
            moonUp = compassView.moonNow.altitude > -1;
        }

        updateMagnifier(SkyCalculator.findTableIndex(compassView.moonNow.ageDays, compassView.moonNow.illumination), tableAngle);
        detailBuilder.setImageDrawable(ResourceIds2.imageView_moon_phase, createMagnifierDrawable(moonUp));
        detailBuilder.setText(ResourceIds2.textView_illumination, PhotoUtils.formatLocale(Locale.getDefault(),
                "%.1f%%", compassView.moonNow.illumination));

        // Event texts, phase name, age and list depend only on the day's events, so they are
        // rebuilt only with the tracks.
        if (newDay) {
            // moonState 0 is the case where rise and set times are shown. Any other state clears
            // both event fields.
            if (compassView.moonState == 0) {
                // Mirrored puts moonrise in the primary field and moonset in the secondary field;
                // otherwise the two are swapped and use the other arrow glyphs.
                if (compassView.mirrored) {
                    // Arabic locales put the azimuth on its own line instead of after the label.
                    if (Locale.getDefault().getLanguage().equals("ar")) {
                        detailBuilder.setHtmlTextById(
                                ResourceIds2.textView_event_primary,
                                PhotoUtils.formatLocale(Locale.getDefault(),
                                        "<font color=\"#00FF00\"><b>\u2197</b></font>%s<br>%s<br>(%.2f°)",
                                        PhotoUtils.formatTimeWithSuffix(compassView.moonrise.time, activity),
                                        compassView.moonrise.label, compassView.moonrise.azimuth));
                        detailBuilder.setHtmlTextById(
                                ResourceIds2.textView_event_secondary,
                                PhotoUtils.formatLocale(Locale.getDefault(),
                                        "<font color=\"#FF00FF\"><b>\u2198</b></font>%s<br>%s<br>(%.2f°)",
                                        PhotoUtils.formatTimeWithSuffix(compassView.moonset.time, activity),
                                        compassView.moonset.label, compassView.moonset.azimuth));
                    } else {
                        detailBuilder.setHtmlTextById(
                                ResourceIds2.textView_event_primary,
                                PhotoUtils.formatLocale(Locale.getDefault(),
                                        "<font color=\"#00FF00\"><b>\u2197</b></font>%s<br>%s (%.2f°)",
                                        PhotoUtils.formatTimeWithSuffix(compassView.moonrise.time, activity),
                                        compassView.moonrise.label, compassView.moonrise.azimuth));
                        detailBuilder.setHtmlTextById(
                                ResourceIds2.textView_event_secondary,
                                PhotoUtils.formatLocale(Locale.getDefault(),
                                        "<font color=\"#FF00FF\"><b>\u2198</b></font>%s<br>%s (%.2f°)",
                                        PhotoUtils.formatTimeWithSuffix(compassView.moonset.time, activity),
                                        compassView.moonset.label, compassView.moonset.azimuth));
                    }
                } else {
                    if (Locale.getDefault().getLanguage().equals("ar")) {
                        detailBuilder.setHtmlTextById(
                                ResourceIds2.textView_event_secondary,
                                PhotoUtils.formatLocale(Locale.getDefault(),
                                        "<font color=\"#00FF00\"><b>\u2196</b></font>%s<br>%s<br>(%.2f°)",
                                        PhotoUtils.formatTimeWithSuffix(compassView.moonrise.time, activity),
                                        compassView.moonrise.label, compassView.moonrise.azimuth));
                        detailBuilder.setHtmlTextById(
                                ResourceIds2.textView_event_primary,
                                PhotoUtils.formatLocale(Locale.getDefault(),
                                        "<font color=\"#FF00FF\"><b>\u2199</b></font>%s<br>%s<br>(%.2f°)",
                                        PhotoUtils.formatTimeWithSuffix(compassView.moonset.time, activity),
                                        compassView.moonset.label, compassView.moonset.azimuth));
                    } else {
                        detailBuilder.setHtmlTextById(
                                ResourceIds2.textView_event_secondary,
                                PhotoUtils.formatLocale(Locale.getDefault(),
                                        "<font color=\"#00FF00\"><b>\u2196</b></font>%s<br>%s (%.2f°)",
                                        PhotoUtils.formatTimeWithSuffix(compassView.moonrise.time, activity),
                                        compassView.moonrise.label, compassView.moonrise.azimuth));
                        detailBuilder.setHtmlTextById(
                                ResourceIds2.textView_event_primary,
                                PhotoUtils.formatLocale(Locale.getDefault(),
                                        "<font color=\"#FF00FF\"><b>\u2199</b></font>%s<br>%s (%.2f°)",
                                        PhotoUtils.formatTimeWithSuffix(compassView.moonset.time, activity),
                                        compassView.moonset.label, compassView.moonset.azimuth));
                    }
                }
            } else {
                detailBuilder.setText(ResourceIds2.textView_event_primary, "");
                detailBuilder.setText(ResourceIds2.textView_event_secondary, "");
            }

            detailBuilder.setText(ResourceIds2.textView_phase_name, SkyCalculator.moonPhaseName(calendar, getString(ResourceIds5.moon_phase_names)));
            String unit = getString(compassView.moonNow.ageDays > 1 ? ResourceIds5.days : ResourceIds5.day);
            detailBuilder.setText(ResourceIds2.textView_age, PhotoUtils.formatLocale(Locale.getDefault(),
                    "%.2f %s", compassView.moonNow.ageDays, unit));

            ListView listView = activity.findViewById(ResourceIds2.listView_events);
            if (listView != null) {
                List<SunEventRow> entries = new ArrayList<>();
                if (compassView.moonState != 0) {
                    // State 1 selects the always-up string and any other nonzero state the
                    // always-down string. The single row has code 0 and no icon.
                    String time = getString(compassView.moonState == 1 ? ResourceIds5.moon_always_up : ResourceIds5.moon_always_down);
                    entries.add(new SunEventRow(0, time, "", null, compassView.moonNow.illumination));
                } else if (compassView.moonrise.time < compassView.moonset.time) {
                    if (compassView.moonrise.time != -1) {
                        String time = PhotoUtils.formatTimeWithSuffix(compassView.moonrise.time, activity);
                        String details = PhotoUtils.formatLocale(Locale.getDefault(),
                                "%s (%.2f°)", compassView.moonrise.label, compassView.moonrise.azimuth);
                        Drawable icon0 = detailBuilder.getDrawable(ResourceIds.ic_moonrise);
                        entries.add(new SunEventRow(0, time, details, icon0, compassView.moonrise.illumination));
                    }
                    if (compassView.moonset.time != -1) {
                        String time = PhotoUtils.formatTimeWithSuffix(compassView.moonset.time, activity);
                        String details = PhotoUtils.formatLocale(Locale.getDefault(),
                                "%s (%.2f°)", compassView.moonset.label, compassView.moonset.azimuth);
                        Drawable icon1 = detailBuilder.getDrawable(ResourceIds.ic_moonset);
                        entries.add(new SunEventRow(1, time, details, icon1, compassView.moonset.illumination));
                    }
                } else {
                    if (compassView.moonset.time != -1) {
                        String time = PhotoUtils.formatTimeWithSuffix(compassView.moonset.time, activity);
                        String details = PhotoUtils.formatLocale(Locale.getDefault(),
                                "%s (%.2f°)", compassView.moonset.label, compassView.moonset.azimuth);
                        Drawable icon1 = detailBuilder.getDrawable(ResourceIds.ic_moonset);
                        entries.add(new SunEventRow(1, time, details, icon1, compassView.moonset.illumination));
                    }
                    if (compassView.moonrise.time != -1) {
                        String time = PhotoUtils.formatTimeWithSuffix(compassView.moonrise.time, activity);
                        String details = PhotoUtils.formatLocale(Locale.getDefault(),
                                "%s (%.2f°)", compassView.moonrise.label, compassView.moonrise.azimuth);
                        Drawable icon0 = detailBuilder.getDrawable(ResourceIds.ic_moonrise);
                        entries.add(new SunEventRow(0, time, details, icon0, compassView.moonrise.illumination));
                    }
                }
                String time0 = getString(ResourceIds5.period_start);
                String details0 = String.format("%s %s",
                        PhotoUtils.formatDate(compassView.moonTimesStart), PhotoUtils.formatTime(activity, compassView.moonTimesStart));
                String time1 = getString(ResourceIds5.period_end);
                String details1 = String.format("%s %s",
                        PhotoUtils.formatDate(compassView.moonTimesEnd), PhotoUtils.formatTime(activity, compassView.moonTimesEnd));
                // The period row uses the four-string constructor that the adapter shows with its
                // period layout (code 2). It is always last.
                entries.add(new SunEventRow(time0, details0, time1, details1));
                // A new adapter is set for each new day; buildShareText reads its rows back.
                listView.setAdapter(new EntryAdapter(context, entries));
            }
        }
        // Night is any local time outside the sunrise-to-sunset range, except when sunState is 1.
        isNight = !PhotoUtils.isInRange(localHour, compassView.sunrise.time, compassView.sunset.time) && (compassView.sunState != 1);
        updateInfoText(compassView.moonState != -1 ?
                        PhotoUtils.formatLocale(Locale.getDefault(), "%s (%.2f°)",
                                compassView.moonTransit.label, compassView.moonTransit.azimuth) : "",
                0, isNight);
        // Below the horizon the altitude glyph gets a red channel of 7F instead of FF and points
        // down instead of up.
        String sign = compassView.moonNow.altitude < 0 ? "7F" : "FF";
        String arrow = compassView.moonNow.altitude < 0 ? "\u21E9" : "\u21E7";
        if (Locale.getDefault().getLanguage().equals("ar")) {
            detailBuilder.setHtmlTextById(
                    ResourceIds2.textView_altitude,
                    PhotoUtils.formatLocale(Locale.getDefault(),
                            "<font color=\"#%s0000\"><b>%s</b></font> %.2f°<br>%s<br>(%.2f°)",
                            sign, arrow, compassView.moonNow.altitude,
                            compassView.moonNow.label, compassView.moonNow.azimuth));
        } else {
            detailBuilder.setHtmlTextById(
                    ResourceIds2.textView_altitude,
                    PhotoUtils.formatLocale(Locale.getDefault(),
                            "<font color=\"#%s0000\"><b>%s</b></font> %.2f°<br>%s (%.2f°)",
                            sign, arrow, compassView.moonNow.altitude,
                            compassView.moonNow.label, compassView.moonNow.azimuth));
        }
    }

    /**
     * Same guard as updateDisplay's early return, used by lifecycle paths that may run before
     * views exist.
     */
    private void updateDisplayIfReady() {
        if (!paused && (activity != null)) {
            updateDisplay();
        }
    }

    /**
     * Draws the current tile onto a 160-pixel black square with a 10-pixel margin and rounds its
     * corners. When the moon is down, the tile is drawn at about half brightness.
     */
    private Drawable createMagnifierDrawable(boolean active) {
        Bitmap icon = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
        BitmapFactory.Options options = new BitmapFactory.Options();
        Resources res = getResources();
        options.inScaled = false;
        Canvas canvas = new Canvas(icon);
        canvas.drawARGB(0xFF, 0, 0, 0);
        // Takes the 150-pixel square from the middle of the tile, whatever its size: a 150-wide
        // tile gives offset 0, and a 212-wide one gives offset 106 - 75 = 31.
        int offset = (int) (magnifierBitmaps[1].getWidth() * 0.5f) - 75;
        Rect src = new Rect(offset, offset, offset + 149, offset + 149);
        Rect dst = new Rect(10, 10, 159, 159);
        if (active) {
            canvas.drawBitmap(magnifierBitmaps[1], src, dst, null);
        } else {
            Paint paint = new Paint();
            // Multiplies each colour channel by 0x7F/0xFF and adds nothing, roughly halving
            // brightness.
            paint.setColorFilter(new LightingColorFilter(0xFF7F7F7F, 0));
            canvas.drawBitmap(magnifierBitmaps[1], src, dst, paint);
        }

        RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(res, icon);
        roundedDrawable.setCornerRadius(12f);
        roundedDrawable.setAntiAlias(true);
        return roundedDrawable;
    }

    /**
     * Draws the 210-pixel dial around centre (105, 105), rotated by degrees. It contains 16 tick
     * segments, four cardinal labels, and a translucent yellow arc from rise to set. Lines from
     * the centre mark transit (yellow), rise (green), set (magenta) and, for today, the current
     * position (red).
     */
    private Drawable createCompassDrawable(SkyChart.SolarPoint rise,
                                           SkyChart.SolarPoint transit,
                                           SkyChart.SolarPoint set,
                                           SkyChart.SolarPoint now,
                                           int degrees, boolean dark) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        double setAz = set.azimuth;
        double riseAz = rise.azimuth;
        double transitAz = transit.azimuth;
        double nowAz = now.azimuth;

        // The arc runs clockwise from its start by delta. Mirrored, a rise at 60 and set at 300
        // give start 150 and delta 240. Otherwise the rise is first wrapped to 420, giving start
        // 210 and delta 120. arc shifts azimuths by the same 90 degrees for the lines.
        int start, delta, west, arc;
        if (compassView.mirrored) {
            start = (int) Math.round(riseAz) + 90;
            delta = (int) (Math.round(setAz) - Math.round(riseAz));
            west = 12;
            arc = 90;
        } else {
            // Keeps delta positive when the rise azimuth is numerically below the set azimuth.
            if (riseAz < setAz) {
                riseAz += 360;
            }
            start = (int) Math.round(setAz) - 90;
            delta = (int) (Math.round(riseAz) - Math.round(setAz));
            west = 4;
            arc = -90;
        }
        Resources res = getResources();
        options.inScaled = false;
        Bitmap icon = Bitmap.createBitmap(210, 210, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(icon);
        canvas.save();
        canvas.rotate(degrees, 105,105);
        // Ticks start every 22.5 degrees, floored after adding 1: i = 1 gives 23 and i = 2 gives
        // 46.
        for (int i = 0; i < 16; ++i) {
            ViewHelper.drawArcSegment(canvas, 105, 105, 74,
                    (int) Math.floor(i * 22.5 + 1.0), 20, 10.f, 0xFFCCCCCC);
        }
        // Labels come from splitting on '|'. Only indices 0, 4, 8 and 12 are used: west is 12 when
        // mirrored, giving south 0, east 4 and north 8. Otherwise west is 4, giving 8, 12 and 0.
        String[] labels = getString(ResourceIds5.cardinal_points).split("\\|");
        // Uses the darker text colour only in daytime on today; night or any other day uses the
        // lighter one.
        int textColor = ((!dark) && isToday) ? Color.rgb(0x4B, 0x5F, 0x77) : Color.rgb(0x8E, 0xB4, 0xE3);
        Rect textBounds = new Rect(184, 77, 212, 133);
        ViewHelper.drawCenteredText(canvas, labels[west], textBounds, 28, textColor, Paint.Align.CENTER, Typeface.DEFAULT_BOLD, false);
        int south = (west + 4) % 16;
        textBounds = new Rect(77, 184, 133, 212);
        ViewHelper.drawCenteredText(canvas, labels[south], textBounds, 28, textColor, Paint.Align.CENTER, Typeface.DEFAULT_BOLD, false);
        int east = (south + 4) % 16;
        textBounds = new Rect(-2, 77, 26, 133);
        ViewHelper.drawCenteredText(canvas, labels[east], textBounds, 28, textColor, Paint.Align.CENTER, Typeface.DEFAULT_BOLD, false);
        int north = (east + 4) % 16;
        textBounds = new Rect(77, -2, 133, 26);
        ViewHelper.drawCenteredText(canvas, labels[north], textBounds, 28, textColor, Paint.Align.CENTER, Typeface.DEFAULT_BOLD, false);

        // State 1 draws the arc as a full circle instead of the rise-to-set span.
        if (compassView.moonState == 1) {
            delta = 360;
        }

        // State -1 draws neither arc nor transit line; the rise and set lines below need state 0.
        if (compassView.moonState != -1) {
            ViewHelper.drawArcSegment(canvas, 105, 105, 62, start, delta, 24.f, Color.argb(92, 255, 255, 0));
            final int scaleRadius = 74;
            double angle = transitAz + arc;
            int startX = ViewHelper.offsetX(105, scaleRadius, angle);
            int startY = ViewHelper.offsetY(105, scaleRadius, angle);
            ViewHelper.drawStrokeLine(canvas, startX, startY, 105, 105, 4.f, 0xFFFFFF00);
        }

        int scaleCircle = 74;
        if (compassView.moonState == 0) {
            double angle = riseAz + arc;
            int startX = ViewHelper.offsetX(105, scaleCircle, angle);
            int startY = ViewHelper.offsetY(105, scaleCircle, angle);
            ViewHelper.drawStrokeLine(canvas, startX, startY, 105, 105, 4.f, 0xFF00FF00);
            angle = setAz + arc;
            startX = ViewHelper.offsetX(105, scaleCircle, angle);
            startY = ViewHelper.offsetY(105, scaleCircle, angle);
            ViewHelper.drawStrokeLine(canvas, startX, startY, 105, 105, 4.f, 0xFFFF00FF);
        }

        // The current position is drawn only for today. Below -5 degrees altitude the line is
        // darker red and shorter (radius 66 instead of 74).
        if (isToday) {
            double angle = nowAz + arc;
            int color = now.altitude > -5 ? 0xFFFF0000 : Color.rgb(0x80, 0, 0);
            scaleCircle = now.altitude > -5 ? scaleCircle : 66;
            int startX = ViewHelper.offsetX(105, scaleCircle, angle);
            int startY = ViewHelper.offsetY(105, scaleCircle, angle);
            ViewHelper.drawStrokeLine(canvas, startX, startY, 105, 105, 4.f, color);
        }

        canvas.restore();

        return new BitmapDrawable(res, icon);
    }

    /**
     * Redraws the caption, day chart, dial and time marker under the lock. The dial rotation is
     * given in degrees and night selects its label colour.
     */
    private void updateInfoText(String info, int degrees, boolean night) {
        synchronized (lock) {
            detailBuilder.setText(ResourceIds2.textView_compass_info, info);
            detailBuilder.setImageDrawable(ResourceIds2.imageView_day_chart, compassView.renderDayDrawable(compassView.moonAltitudes, compassView.moonAzimuths, compassView.moonNow, calendar, Color.rgb(0x54, 0x69, 0x83), 0x606060, 1));

            Drawable icon = createCompassDrawable(
                    compassView.moonrise, compassView.moonTransit,
                    compassView.moonset, compassView.moonNow,
                    degrees, night);
            detailBuilder.setImageDrawable(ResourceIds2.imageView_compass, icon);
            detailBuilder.setImageDrawable(ResourceIds2.imageView_time_marker,
                    compassView.renderTimeMarker(hourOfDay));
        }
    }

    /**
     * In live mode it takes the current time in the zone; otherwise it moves the shown moment into
     * the zone. For 14:30:36, hourOfDay is 14.51 and localHour is 14.5. todayDate is refreshed
     * either way.
     */
    private void updateTime(TimeZone timeZone) {
        if (isToday && isRealTime) {
            calendar = Calendar.getInstance(timeZone);
        } else {
            calendar = PhotoUtils.copyCalendarInZone(
                    calendar, timeZone);
        }
        hourOfDay = calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE) / 60.0 +
                calendar.get(Calendar.SECOND) / 3600.0;
        localHour = calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE) / 60.0;

        // todayDate always holds the current date in the zone, and date navigation compares
        // against it to decide isToday.
        Calendar today = Calendar.getInstance(timeZone);
        todayDate[0] = today.get(Calendar.YEAR);
        todayDate[1] = today.get(Calendar.MONTH);
        todayDate[2] = today.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Creates a new ViewHelper bound to the current layout each time, so it must run again after
     * the layout is replaced. It needs calendar set, because the picker is initialised from it.
     */
    private void setupViews() {
        if (activity == null) {
            return;
        }
        detailBuilder = new ViewHelper(activity, this, density);
        detailBuilder.setImageWithClick(ResourceIds2.imageView_moon_phase, 160, 160, false);
        // The mode button is hidden unless both sensors exist, so sensor mode can only be chosen
        // from this screen when it can work.
        if ((magnetometer == null) || (accelerometer == null)) {
            detailBuilder.setVisibilityById(ResourceIds2.imageView_compass_mode, View.INVISIBLE);
        } else {
            detailBuilder.setImageResWithListeners(ResourceIds2.imageView_compass_mode, modeIcons[compassMode], true, false);
        }
        detailBuilder.setClickListenerEnabled(ResourceIds2.previous_day, true);
        detailBuilder.setClickListenerEnabled(ResourceIds2.textView_date, true);
        detailBuilder.setClickListenerEnabled(ResourceIds2.imageView_date_picker_toggle, true);
        detailBuilder.setClickListenerEnabled(ResourceIds2.next_day, true);
        DatePicker picker = activity.findViewById(ResourceIds2.datePicker);
        if (picker != null) {
            picker.init(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                    (view, year, monthOfYear, dayOfMonth) -> {
                        pickerState = 0;
                        int existingDate = calendar.get(Calendar.YEAR) * 10000 +
                                calendar.get(Calendar.MONTH) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
                        int selectedDate = year * 10000 + monthOfYear * 100 + dayOfMonth;
                        // Picking the already shown date changes nothing. A different date hides
                        // the picker and redraws.
                        if (existingDate != selectedDate) {
                            detailBuilder.setImageResource(ResourceIds2.imageView_date_picker_toggle, ResourceIds.ic_dropdown);
                            view.setVisibility(View.INVISIBLE);
                            view.setEnabled(false);
                            boolean selectedToday = selectedDate == todayDate[0] * 10000 + todayDate[1] * 100 + todayDate[2];
                            // Picking today returns to live mode; picking any other day leaves
                            // real-time mode.
                            if (selectedToday != isToday) {
                                isToday = isRealTime = selectedToday;
                            }
                            // For another day only the date fields change, so the time of day is
                            // kept. For today updateTime snaps to the current time.
                            if (!isToday) {
                                calendar.set(Calendar.YEAR, year);
                                calendar.set(Calendar.MONTH, monthOfYear);
                                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            } else {
                                updateTime(sunCalc.timeZone);
                            }
                            updateDisplay();
                        }
                    });
        }
        detailBuilder.setClickListenerEnabled(ResourceIds2.imageView_now, true);
        ImageView image = activity.findViewById(ResourceIds2.imageView_time_marker);
        if (image != null) {
            image.setOnTouchListener(this);
        }
    }

    /**
     * The compass mode comes from this fragment's preferences. Location and zone come from
     * MoonActivity's preferences, with built-in defaults, only when no sunCalc was supplied. The
     * last argument is 0 when "LocalLocation" is true and 1 otherwise.
     */
    private void loadPreferences() {
        SharedPreferences sharedPref = activity.getSharedPreferences(SunDialFragment.class.getName(), Context.MODE_PRIVATE);
        compassMode = sharedPref.getInt("CompassMode", 0);
        compassView.fixedNorth = (compassMode == 1);

        if (sunCalc == null) {
            sharedPref = activity.getSharedPreferences(MoonActivity.class.getName(), Context.MODE_PRIVATE);
            sunCalc = new CoordinateDisplay(activity, 0.0001);
            sunCalc.setCoordinates(sharedPref.getFloat("Latitude", 48.856613f),
                    sharedPref.getFloat("Longitude", 2.352222f),
                    sharedPref.getFloat("Altitude", 46.0f),
                    sharedPref.getString("TimeZoneID", ""),
                    sharedPref.getBoolean("LocalLocation", true) ? 0 : 1);
            updateTime(sunCalc.timeZone);
        }
    }

    /**
     * Saves only the compass mode; apply() writes asynchronously.
     */
    private void savePreferences() {
        SharedPreferences sharedPref = activity.getSharedPreferences(
                SunDialFragment.class.getName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("CompassMode", compassMode);
        editor.apply();
    }

    /**
     * Shows the event rows with two layouts: code 2 uses the period layout and every other code
     * uses the event layout.
     */
    private static class EntryAdapter extends ArrayAdapter {

        private EntryAdapter(Context context, List data) {
            super(context, 0, data);
        }

        /**
         * API 24 and later use FROM_HTML_MODE_LEGACY; older versions use the single-argument call.
         */
        private void setHtmlText(TextView view, String text) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                view.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
            } else {
                //noinspection deprecation
                view.setText(Html.fromHtml(text));
            }
        }

        /**
         * Reuses convertView only when its holder type falls in the same layout group as the row
         * (period or event); otherwise it inflates and tags a fresh view.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;

            final SunEventRow info = (SunEventRow) getItem(position);
            if (info != null) {
                if (convertView == null) {
                    if (info.getCode() == 2) {
                        view = LayoutInflater.from(getContext()).inflate(
                                ResourceIds3.moon_period_view, parent, false);
                    } else {
                        view = LayoutInflater.from(getContext()).inflate(
                                ResourceIds3.sun_event_view, parent, false);
                    }
                    holder = new ViewHolder();
                    ViewHolder.setType(holder, info.getCode());
                    if (ViewHolder.getType(holder) == 2) {
                        ViewHolder.setPrimaryLabelView(holder, view.findViewById(
                                ResourceIds2.textView_period_start_label));
                        ViewHolder.setPrimaryValueView(holder, view.findViewById(
                                ResourceIds2.textView_period_start_value));
                        ViewHolder.setSecondaryLabelView(holder, view.findViewById(
                                ResourceIds2.textView_period_end_label));
                        ViewHolder.setSecondaryValueView(holder, view.findViewById(
                                ResourceIds2.textView_period_end_value));
                    } else {
                        ViewHolder.setIconView(holder, view.findViewById(
                                ResourceIds2.imageView_event_icon));
                        ViewHolder.setLabelView(holder, view.findViewById(
                                ResourceIds2.textView_event_time));
                        ViewHolder.setValueView(holder, view.findViewById(
                                ResourceIds2.textView_event_detail));
                    }
                    view.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                    if (info.getCode() == 2) {
                        // Holder types are only compared against 2, because codes 0 and 1 share
                        // the event layout and can reuse each other's views.
                        if (ViewHolder.getType(holder) != 2) {
                            view = LayoutInflater.from(getContext()).inflate(
                                    ResourceIds3.moon_period_view, parent, false);
                            holder = new ViewHolder();
                            ViewHolder.setType(holder, 2);
                            ViewHolder.setPrimaryLabelView(holder, view.findViewById(
                                    ResourceIds2.textView_period_start_label));
                            ViewHolder.setPrimaryValueView(holder, view.findViewById(
                                    ResourceIds2.textView_period_start_value));
                            ViewHolder.setSecondaryLabelView(holder, view.findViewById(
                                    ResourceIds2.textView_period_end_label));
                            ViewHolder.setSecondaryValueView(holder, view.findViewById(
                                    ResourceIds2.textView_period_end_value));
                            view.setTag(holder);
                        } else {
                            view = convertView;
                        }
                    } else {
                        if (ViewHolder.getType(holder) == 2) {
                            view = LayoutInflater.from(getContext()).inflate(
                                    ResourceIds3.sun_event_view, parent, false);
                            holder = new ViewHolder();
                            ViewHolder.setType(holder, info.getCode());
                            ViewHolder.setIconView(holder, view.findViewById(
                                    ResourceIds2.imageView_event_icon));
                            ViewHolder.setLabelView(holder, view.findViewById(
                                    ResourceIds2.textView_event_time));
                            ViewHolder.setValueView(holder, view.findViewById(
                                    ResourceIds2.textView_event_detail));
                            view.setTag(holder);
                        } else {
                            view = convertView;
                        }
                    }
                }

                // Period labels are set as HTML so their bold tags render; the other texts are set
                // as plain strings.
                if (info.getCode() == 2) {
                    setHtmlText(ViewHolder.getPrimaryLabelView(holder), info.getBoldFirst());
                    ViewHolder.getPrimaryValueView(holder).setText(info.getDetail());
                    setHtmlText(ViewHolder.getSecondaryLabelView(holder), info.getBoldSecond());
                    ViewHolder.getSecondaryValueView(holder).setText(info.getExtra());
                } else {
                    ViewHolder.getIconView(holder).setImageDrawable(info.getIcon());
                    ViewHolder.getLabelView(holder).setText(info.getTitle());
                    ViewHolder.getValueView(holder).setText(info.getPercent());
                }
            } else {
                // A null item leaves convertView unchanged as the result.
                view = convertView;
            }

            return view;
        }

        /**
         * Caches one row's views. type records the row code at creation. icon, title and value
         * serve event rows; labelOne, valueOne, labelTwo and valueTwo serve period rows. All
         * access goes through the static accessors.
         */
        private static class ViewHolder {
            private int type;
            private ImageView icon;
            private TextView title;
            private TextView value;
            private TextView labelOne;
            private TextView valueOne;
            private TextView labelTwo;
            private TextView valueTwo;

            static int getType(ViewHolder holder) {
                return holder.type;
            }

            static TextView getValueView(ViewHolder holder) {
                return holder.value;
            }

            static ImageView getIconView(ViewHolder holder) {
                return holder.icon;
            }

            static TextView getLabelView(ViewHolder holder) {
                return holder.title;
            }

            static TextView getSecondaryValueView(ViewHolder holder) {
                return holder.valueTwo;
            }

            static TextView getSecondaryLabelView(ViewHolder holder) {
                return holder.labelTwo;
            }

            static TextView getPrimaryValueView(ViewHolder holder) {
                return holder.valueOne;
            }

            static TextView getPrimaryLabelView(ViewHolder holder) {
                return holder.labelOne;
            }

            static void setType(ViewHolder holder, int type) {
                holder.type = type;
            }

            static void setValueView(ViewHolder holder, TextView view) {
                holder.value = view;
            }

            static void setIconView(ViewHolder holder, ImageView view) {
                holder.icon = view;
            }

            static void setLabelView(ViewHolder holder, TextView view) {
                holder.title = view;
            }

            static void setSecondaryValueView(ViewHolder holder, TextView view) {
                holder.valueTwo = view;
            }

            static void setSecondaryLabelView(ViewHolder holder, TextView view) {
                holder.labelTwo = view;
            }

            static void setPrimaryValueView(ViewHolder holder, TextView view) {
                holder.valueOne = view;
            }

            static void setPrimaryLabelView(ViewHolder holder, TextView view) {
                holder.labelOne = view;
            }
        }
    }
}

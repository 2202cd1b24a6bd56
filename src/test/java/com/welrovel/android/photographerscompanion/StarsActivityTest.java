package com.welrovel.android.photographerscompanion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.slider.Slider;
import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import app.ui.AttrIds;
import app.ui.ResourceIds;
import app.ui.ResourceIds2;
import app.ui.ViewHelper;

/**
 * Stars (tile 11): exposure, star trails, Milky-Way core compass and calendar pages, location,
 * share and help. The location is seeded at 45° N 5° E in Europe/Paris (no network); the camera
 * is the default CANON EOS 700D: 22.3 mm over 5184 px, a pixel of 0.004302 mm, crop 1.613.
 * A star at declination 35° and hour angle 270° (the default altitude and direction wheels, "35°"
 * and "W") stands at asin(sin 45° sin 35°) = 23.9° and, through a 14 mm lens, drifts one pixel in
 * 0.004302 / (14 · 2π / 86164.1 s · cos 23.9°) = 4.61 s.
 */
@RunWith(RobolectricTestRunner.class)
public class StarsActivityTest {

    /** Opens the screen as tile 11 does, the location seeded with its time zone. */
    private static ActivityController<StarsActivity> open(float latitude, boolean fromTile) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        RuntimeEnvironment.getApplication().getSharedPreferences(StarsActivity.class.getName(), Context.MODE_PRIVATE).edit()
                .putFloat("Latitude", latitude).putFloat("Longitude", 5f).putFloat("Altitude", 200f)
                .putString("TimeZoneID", "Europe/Paris").putBoolean("LocalLocation", false).commit();
        ActivityController<StarsActivity> controller = fromTile ? AppRunner.openTile(11, StarsActivity.class)
                : Robolectric.buildActivity(StarsActivity.class, AppRunner.tileIntent(11)).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Taps the page's tab and lets the pager scroll there. */
    private static void page(Activity activity, int index) {
        ((TabLayout) activity.findViewById(R.id.starsTabLayout)).getTabAt(index).select();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(index, ((ViewPager2) activity.findViewById(R.id.viewPager)).getCurrentItem());
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps a wheel and types the value into its dialog. */
    private static void type(Activity activity, int wheelId, String value) {
        click(activity, wheelId);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.Edit)).setText(value);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A finger down at the first point, moved through the others and lifted at the last. */
    private static void touch(View view, float... xy) {
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, xy[i], xy[i + 1], 0));
        }
        ShadowLooper.idleMainLooper();
    }

    private static void dragWheel(Activity activity, int wheelId, int items) {
        View wheel = activity.findViewById(wheelId);
        int step = Math.max(1, wheel.getHeight() / 3);
        touch(wheel, 5, 500, 5, 500 - items * step, 5, 500 - items * step);
    }

    /** The view of page n as the pager holds it. */
    private static View pageView(StarsActivity activity, int n) {
        return activity.getSupportFragmentManager().findFragmentByTag("f" + n).requireView();
    }

    /** Opens the shown page's date picker and picks the date, as the user scrolls it. */
    private static void pick(StarsActivity activity, int toggleId, int pickerId, int year, int month, int day) {
        View page = pageView(activity, ((ViewPager2) activity.findViewById(R.id.viewPager)).getCurrentItem());
        page.findViewById(toggleId).performClick();
        ShadowLooper.idleMainLooper();
        DatePicker picker = page.findViewById(pickerId);
        assertEquals(View.VISIBLE, picker.getVisibility());
        picker.updateDate(year, month, day);
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, picker.getVisibility());
    }

    /**
     * Shows the compass page at 23:59 of the day: a drag to the left end of the time bar steps
     * back to 23:59:59 of the day before, then the picker moves the date.
     */
    private static void compassAt(StarsActivity activity, int year, int month, int day) {
        page(activity, 2);
        touch(activity.findViewById(R.id.timeSlider), 100000, 10, 0, 10, 0, 10);
        pick(activity, R.id.pickerToggle, R.id.datePicker, year, month, day);
    }

    private static String share(Activity activity, String subject) {
        shadowOf(activity).clickMenuItem(R.id.actionShare);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(subject, send.getStringExtra(Intent.EXTRA_SUBJECT));
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void starExposureFromTheMainScreen() {
        StarsActivity activity = open(45f, true).get();
        assertEquals("CANON EOS 700D", text(activity, R.id.cameraText));
        assertEquals("Lat: 45.0\nLon: 5.0", text(activity, R.id.textLocation));
        TabLayout tabs = activity.findViewById(R.id.starsTabLayout);
        assertEquals("Exposure", tabs.getTabAt(0).getText().toString());
        assertEquals("Calendar", tabs.getTabAt(3).getText().toString());

        type(activity, R.id.focal_wheel, "14");
        type(activity, R.id.aperture_wheel, "2");
        dragWheel(activity, R.id.max_iso_wheel, 10);
        assertEquals("23 mm", text(activity, R.id.focal_equivalent));
        assertEquals("f/3.2", text(activity, R.id.aperture_equivalent));
        assertEquals("24°", text(activity, R.id.sun_altitude_text));
        // π (14 / 2)² / 4 · 2 atan(12 / 14) · 2 atan(8 / 14) · 360 / 14 = 1456: between 800 and 1500
        TextView rounded = activity.findViewById(R.id.rounded_aperture_text);
        assertEquals("1456", rounded.getText().toString());
        assertEquals(Color.rgb(255, 201, 14), rounded.getCurrentTextColor());
        // the medium sharpness allows 2.5 px: 11.52 s; the grid mean without its largest cell is
        // 11.95 s, under 15 s: f/2 takes the ISO two groups of 3 thirds up the list from 400,
        // ISO 6400, and 2² · 2⁷ · 100 / 6400 = 8 s stays under 1.25 · 11.95 s
        assertEquals("11.52 s\n(35.0°)", text(activity, R.id.grid_11));
        assertEquals("8 s", text(activity, R.id.shutter_speed_text));
        assertEquals("6400", text(activity, R.id.iso_text));
        assertEquals("-7.00", text(activity, R.id.ev100_text));
        assertEquals("3 pixels", text(activity, R.id.pixels_text));
        assertEquals("1/23 s", text(activity, R.id.handheld_speed_text));

        // high sharpness, 1 px: 8 s passes 1.25 · 4.78 s, so the ISO goes one third up: 6.4 s
        click(activity, R.id.sharpen_image);
        assertEquals("4.61 s\n(35.0°)", text(activity, R.id.grid_11));
        assertEquals("6 s", text(activity, R.id.shutter_speed_text));
        assertEquals("8000", text(activity, R.id.iso_text));
        assertEquals("-6.91", text(activity, R.id.ev100_text));
        // low sharpness, 4 px: the mean 19.12 s lies between 15 and 60 s, one group up: ISO 3200
        click(activity, R.id.sharpen_image);
        assertEquals("18.44 s\n(35.0°)", text(activity, R.id.grid_11));
        assertEquals("16 s", text(activity, R.id.shutter_speed_text));
        assertEquals("3200", text(activity, R.id.iso_text));
        assertEquals("4 pixels", text(activity, R.id.pixels_text));

        click(activity, R.id.equivalent_exposure_button);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EquivalentExposureActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2.0, intent.getDoubleExtra("SrcApertureValue", 0), 1e-9);
        assertEquals(3200, intent.getIntExtra("SrcIsoValue", 0));
        assertEquals(16.0, intent.getDoubleExtra("SrcSpeedValue", 0), 1e-9);
    }

    @Test
    public void starTrails() {
        StarsActivity activity = open(45f, false).get();
        page(activity, 1);
        type(activity, R.id.focalLengthWheel, "14");
        type(activity, R.id.apertureWheel, "2");
        dragWheel(activity, R.id.maxIsoWheel, 10);
        // slide to step 10 of 55 and lift the finger
        Slider slider = activity.findViewById(R.id.trailLengthSlider);
        float x = slider.getTrackSidePadding() + (slider.getWidth() - 2 * slider.getTrackSidePadding()) * 10 / 55f;
        float y = slider.getHeight() / 2f;
        touch(slider, x - 40, y, x, y, x, y);
        assertEquals("Trail length: 45 px", text(activity, R.id.trailLengthText));
        assertEquals("24°", text(activity, R.id.starAltitudeText));
        // 45 · 4.61 s = 207.5 s; the grid mean of one-pixel drifts without its largest is 4.78 s
        assertEquals("3 min 27 s", text(activity, R.id.trailTimeValue));
        assertEquals("5 s", text(activity, R.id.averageTimeValue));
        // the exposure takes at most 30 s (between 15 and 60 s: ISO 3200, 16 s), 207.5 / 16 → 13 shots
        assertEquals("16 s\n(x 13)", text(activity, R.id.exposureTimeText));
        assertEquals("3200", text(activity, R.id.isoText));
        assertEquals("-7.00", text(activity, R.id.ev100Text));

        click(activity, R.id.averageTimeLabel);
        assertEquals("6 s", text(activity, R.id.exposureTimeText));
        assertEquals("8000", text(activity, R.id.isoText));
        assertEquals("-6.91", text(activity, R.id.ev100Text));
        int active = ViewHelper.resolveThemeColor(activity, AttrIds.activeTextColor);
        assertEquals(active, ((TextView) activity.findViewById(R.id.averageTimeValue)).getCurrentTextColor());
        assertEquals(ViewHelper.resolveThemeColor(activity, AttrIds.inactiveTextColor),
                ((TextView) activity.findViewById(R.id.trailTimeValue)).getCurrentTextColor());
        String text = share(activity, "Stars : Star trails");
        assertTrue(text, text.contains(", ↑35° W (Altitude=24°)\n"));
    }

    @Test
    public void milkyWayCoreCompass() {
        StarsActivity activity = open(45f, false).get();
        compassAt(activity, 2025, 6, 15);
        // core (RA 17.76 h, dec −29.0°): rises 19:56, sets 3:33 the next morning; the sun is 18°
        // down from 23:44 on
        assertEquals("Jul 15, 2025\n11:59 PM", text(activity, R.id.dateLabel));
        assertEquals("11:44 PM - 3:33 AM⁺¹", text(activity, R.id.sunWindowText));
        // rise azimuth acos(sin −29.0° / cos 45°) = 133.30°
        assertEquals("↗7:56 PM\nSE (133.30°)", text(activity, R.id.firstArrowText));
        assertEquals("↘3:33 AM⁺¹\nSW (226.70°)", text(activity, R.id.secondArrowText));

        click(activity, R.id.nextDayButton);
        assertEquals("Jul 16, 2025\n11:59 PM", text(activity, R.id.dateLabel));
        assertEquals("11:42 PM - 3:29 AM⁺¹", text(activity, R.id.sunWindowText));
        assertEquals("↗7:52 PM - ↘3:29 AM⁺¹", text(activity, R.id.compassSummary));
        assertEquals("[ CANON EOS 700D (x1.6) ]\n\n[ Jul 16, 2025 - 11:59 PM ]\n\nMilky Way core\nCore ↗7:52 PM SE (133.30°) - ↘3:29 AM⁺¹ SW (226.70°)\n"
                + "Dark window: 11:42 PM - 3:29 AM⁺¹\n", share(activity, "Stars : Milky Way"));
    }

    @Test
    public void compassSouthernSkyAndPolarCore() {
        // south of the equator the chart is not mirrored: the rise goes right, with the other arrows
        StarsActivity activity = open(-33f, false).get();
        compassAt(activity, 2025, 6, 15);
        assertEquals("↖4:19 PM\nSE (125.32°)", text(activity, R.id.secondArrowText));
        assertEquals("↙7:11 AM⁺¹\nSW (234.68°)", text(activity, R.id.firstArrowText));
        assertEquals("8:19 PM - 7:11 AM⁺¹", text(activity, R.id.sunWindowText));

        // at 70° N the core (dec −29°) never rises
        activity = open(70f, false).get();
        compassAt(activity, 2025, 6, 15);
        assertEquals("Always down", text(activity, R.id.compassSummary));
        assertEquals("", text(activity, R.id.firstArrowText));
        assertEquals("No dark window", text(activity, R.id.sunWindowText));
    }

    @Test
    public void compassFollowsTheMagneticSensors() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetometer);
        StarsActivity activity = open(45f, false).get();
        page(activity, 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.compassToggle).getVisibility());
        click(activity, R.id.compassToggle);
        // phone flat, the field's horizontal part along −x: the top of the phone points east
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{0f, 0f, 9.81f}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetometer)
                .setValues(new float[]{-20f, 0f, -40f}).build());
        assertEquals("E (90.0°)", text(activity, R.id.headingText));

        // back to a fixed north: the sensors no longer turn it
        click(activity, R.id.compassToggle);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetometer)
                .setValues(new float[]{0f, 20f, -40f}).build());
        assertTrue(text(activity, R.id.headingText).startsWith("S ("));
    }

    @Test
    public void coreCalendarByMonth() {
        StarsActivity activity = open(45f, false).get();
        page(activity, 3);
        pick(activity, R.id.month_title, R.id.date_picker, 2025, 6, 15);
        assertEquals("July 2025", text(activity, R.id.month_title));
        ListView list = activity.findViewById(R.id.day_list);
        assertEquals(31, list.getAdapter().getCount());
        assertEquals(14, list.getCheckedItemPosition());
        // the same month of another year is another table
        pick(activity, R.id.month_title, R.id.date_picker, 2024, 6, 15);
        assertEquals("July 2024", text(activity, R.id.month_title));
        pick(activity, R.id.month_title, R.id.date_picker, 2025, 6, 15);

        click(activity, R.id.next_month);
        assertEquals("August 2025", text(activity, R.id.month_title));
        assertEquals(0, list.getCheckedItemPosition());
        // at noon of Aug 1: rise 18:51, set 2:28 the next day, the sun 18° down at 23:11
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("8/1/2025", text(row, R.id.row_date));
        assertEquals("6:51 PM", text(row, R.id.row_rise));
        assertEquals("2:28 AM⁺¹", text(row, R.id.row_set));
        assertEquals("11:11 PM - 2:28 AM⁺¹", text(row, R.id.row_dark_window));
        assertTrue(share(activity, "Stars : Calendar").startsWith("[ CANON EOS 700D (x1.6) ]\n\n[ August 2025 ]\n\n"
                + "8/1/2025  ↑6:51 PM  ↓2:28 AM⁺¹  <o>11:11 PM - 2:28 AM⁺¹\n8/2/2025  ↑6:47 PM"));

        click(activity, R.id.today_button);
        String thisMonth = new SimpleDateFormat("LLLL yyyy", Locale.getDefault())
                .format(Calendar.getInstance(TimeZone.getTimeZone("Europe/Paris")).getTime());
        assertEquals(thisMonth, text(activity, R.id.month_title));

        // back on the compass page, its picker moves the compass, not the calendar
        page(activity, 2);
        pick(activity, R.id.pickerToggle, R.id.datePicker, 2025, 6, 15);
        assertTrue(text(pageView(activity, 2), R.id.dateLabel).startsWith("Jul 15, 2025\n"));
        assertEquals(thisMonth, text(pageView(activity, 3), R.id.month_title));
    }

    @Test
    public void calendarDarkWindowCases() {
        StarsActivity activity = open(45f, false).get();
        page(activity, 3);
        ListView list = activity.findViewById(R.id.day_list);
        // April 15: the core rises at 2:01, before the night ends at 5:08
        pick(activity, R.id.month_title, R.id.date_picker, 2025, 3, 15);
        View row = list.getAdapter().getView(14, null, list);
        assertEquals("2:01 AM", text(row, R.id.row_rise));
        assertEquals("2:01 AM - 5:08 AM", text(row, R.id.row_dark_window));
        // October 15: up from 13:59 to 21:37, dark from 20:32
        pick(activity, R.id.month_title, R.id.date_picker, 2025, 9, 15);
        assertEquals("8:32 PM - 9:37 PM", text(list.getAdapter().getView(14, null, list), R.id.row_dark_window));
        // December 15: up only by day
        pick(activity, R.id.month_title, R.id.date_picker, 2025, 11, 15);
        assertEquals("No dark window", text(list.getAdapter().getView(14, null, list), R.id.row_dark_window));

        // 70° S: always above the horizon; 70° N: never
        activity = open(-70f, false).get();
        page(activity, 3);
        row = ((ListView) activity.findViewById(R.id.day_list)).getAdapter().getView(0, null, null);
        assertEquals("Always up", text(row, R.id.row_rise));
        assertEquals("Always up", text(row, R.id.row_set));
        activity = open(70f, false).get();
        page(activity, 3);
        row = ((ListView) activity.findViewById(R.id.day_list)).getAdapter().getView(0, null, null);
        assertEquals("Always down", text(row, R.id.row_set));
    }

    @Test
    public void locationShareHelpAndUp() {
        AppRunner.prefs().edit().putBoolean("ShareLocation", true).commit();
        StarsActivity activity = open(45f, false).get();
        // default wheels 3 mm f/1: π · 3² / 4 · 2 atan 4 · 2 atan(8 / 3) · 360 / 3 = 5452, over 1500
        assertEquals(Color.GREEN, ((TextView) activity.findViewById(R.id.rounded_aperture_text)).getCurrentTextColor());
        String text = share(activity, "Stars : Exposure");
        assertTrue(text, text.startsWith("[ CANON EOS 700D (x1.6) ]\n\nLat: 45.000000\nLon: 5.000000\n\n[ "));
        assertTrue(text, text.endsWith(" ]\n\n3 mm, f/1.0, ISO 800, ⌛ 16 s (EV₁₀₀=-7.0), ↑35° W (Altitude=24°)\n"
                + "Rounded aperture 5452\nTrail 2 pixels\n"));

        page(activity, 1);
        page(activity, 0);
        click(activity, R.id.imageLocationMode);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("45.000000", ((EditText) dialog.findViewById(ResourceIds2.editLatitude)).getText().toString());
        // "Current location" follows the device again; with no fix yet the place stays
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Lat: 45.0\nLon: 5.0", text(activity, R.id.textLocation));
        assertEquals(ResourceIds.iconLocationAuto,
                shadowOf(((ImageView) activity.findViewById(R.id.imageLocationMode)).getDrawable()).getCreatedFromResId());
        assertEquals("24°", text(activity, R.id.sun_altitude_text));
        page(activity, 1);
        assertEquals("24°", text(activity, R.id.starAltitudeText));

        shadowOf(activity).clickMenuItem(R.id.actionHelp);
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("https://sites.google.com/view/examplesite/help/stars", help.getDataString());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}

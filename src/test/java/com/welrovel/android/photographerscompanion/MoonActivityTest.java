/*
 * Robolectric tests of the moon screen's five pages, opened from tile 10 with a fixed place,
 * altitude and zone seeded before each test. Helpers select a tab and wait out the pager scroll,
 * find a page's view by its fragment tag, and fake finger drags. pinFullMoonNight drags a page's
 * time strip to midnight and sets that page's date picker, so exposure, phase and event texts can
 * be compared with hand-worked figures. Tests then press the page's buttons and dialogs and read
 * back texts, list adapter rows and the intents the screen starts, above all the equivalent
 * exposure screen, which receives the time in SrcSpeedValue. Each read of a started intent
 * consumes it, so every read follows its own tap.
 */
package com.welrovel.android.photographerscompanion;

import static com.welrovel.android.photographerscompanion.AppRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import app.ui.ExposureRow;
import app.ui.MenuEntry;
import app.ui.SunEventRow;

/**
 * The moon screen as the main screen opens it (tile 10), in Paris with a seeded location and zone
 * (no fix, no network). Dates are pinned as a user does: drag the time strip past midnight, then
 * pick 25 January 2024 (full moon at 17:54 UTC) in the date picker.
 * Hand figures: illumination is Meeus' (1 + cos i) / 2; exposure (0.003 L + 1) × weather × N² /
 * (ISO × L) with L = 200 above 95 % lit; the altitude factor at 66.33° and 35 m is 1.0206.
 */
@RunWith(RobolectricTestRunner.class)
public class MoonActivityTest {

    /**
     * Grants location so the screen need not ask, and seeds the moon screen's own preferences with
     * a fixed place, altitude and zone; LocalLocation false keeps the screen on this stored place.
     */
    @Before
    public void seedLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        RuntimeEnvironment.getApplication().getSharedPreferences(MoonActivity.class.getName(), Context.MODE_PRIVATE).edit()
                .putFloat("Latitude", 48.8566f).putFloat("Longitude", 2.3522f).putFloat("Altitude", 35f)
                .putString("TimeZoneID", "Europe/Paris").putBoolean("LocalLocation", false).commit();
    }

    private static MoonActivity open() {
        // Idling after setup lets posted layout and calculations finish before tests read any
        // text.
        MoonActivity activity = Robolectric.buildActivity(MoonActivity.class, AppRunner.tileIntent(10)).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Taps the page's tab and lets the pager scroll there, building the pages on the way. */
    private static void page(MoonActivity activity, int page) {
        ((TabLayout) activity.findViewById(R.id.tabLayout_moon)).getTabAt(page).select();
        // Two seconds of idle cover the pager's smooth scroll, and the assert fails at once if the
        // tab did not move the page.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(page, ((ViewPager2) activity.findViewById(R.id.viewPager)).getCurrentItem());
    }

    /** The view of page n as the pager holds it. */
    private static View pageView(MoonActivity activity, int n) {
        // Pager fragments are tagged "f" plus the item id, and the test relies on that id being
        // the page index; a page is found only after the pager has built it.
        return activity.getSupportFragmentManager().findFragmentByTag("f" + n).requireView();
    }

    private static String pageText(MoonActivity activity, int page, int id) {
        return ((TextView) pageView(activity, page).findViewById(id)).getText().toString();
    }

    /** A finger drag of dx pixels across a time strip. */
    private static void drag(View view, float dx) {
        long t = SystemClock.uptimeMillis();
        // Down, move and up share the down time t and come 10 ms apart at y 10, so they form one
        // gesture from x 0 to dx.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, dx, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, dx, 10, 0));
    }

    /** Drags the shown page's strip to the next midnight, opens its calendar and picks 25 January 2024. */
    private static void pinFullMoonNight(MoonActivity activity, int strip, int toggle, int picker) {
        View page = pageView(activity, ((ViewPager2) activity.findViewById(R.id.viewPager)).getCurrentItem());
        // The drag moves the time to the next midnight first, so setting the date afterwards
        // leaves the clock at 12:00 AM on the picked day.
        drag(page.findViewById(strip), 5000);
        page.findViewById(toggle).performClick();
        ((DatePicker) page.findViewById(picker)).updateDate(2024, 0, 25);
    }

    private static Intent sharedText(MoonActivity activity) {
        // Reading the started activity consumes it, so each share must be followed by exactly one
        // call here.
        shadowOf(activity).clickMenuItem(R.id.actionShare);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void tileOpensMoonWithCameraLocationAndFiveTabs() {
        MoonActivity activity = AppRunner.openTile(10, MoonActivity.class).get();
        ShadowLooper.idleMainLooper();
        // The location line prints the stored floats widened to double: 48.8566f becomes
        // 48.85660171..., shown to six decimals as 48.856602, while 2.3522f prints as 2.3522 with
        // the trailing zeros dropped.
        assertEquals("CANON EOS 700D", text(activity, R.id.textView_camera));
        assertEquals("Lat: 48.856602\nLon: 2.3522", text(activity, R.id.textLocation));
        TabLayout tabs = activity.findViewById(R.id.tabLayout_moon);
        assertEquals(5, tabs.getTabCount());
        assertEquals("Moon", tabs.getTabAt(0).getText().toString());
        assertEquals("Landscape", tabs.getTabAt(4).getText().toString());
    }

    @Test
    public void moonExposureForAFullMoonNightFollowsTheWeather() {
        MoonActivity activity = open();
        pinFullMoonNight(activity, R.id.moon_chart_image, R.id.calendar_button, R.id.date_picker);
        assertEquals("Jan 25, 2024\n12:00 AM", text(activity, R.id.date_time_text));
        assertEquals("99.4%", text(activity, R.id.illumination_text));
        // geocentric: the topocentric 65.96° plus 0.4° parallax
        assertEquals("SSE (163.15°) - ↑ 66.33°", text(activity, R.id.moon_phase_text));
        // 1.6 × 8² / (100 × 200) = 0.00512 s
        assertEquals("1/195 s", text(activity, R.id.exposure_time_text));
        // The corrected time multiplies by the altitude factor: 0.00512 × 1.0206 = 0.005225 s,
        // shown as 1/191.
        assertEquals("1/191 s", text(activity, R.id.corrected_exposure_time_text));
        // 2^0 stops of stabilisation / 161 mm equivalent
        assertEquals("1/161 s", text(activity, R.id.max_exposure_text));
        // The weather button cycles three factors: ×2 gives 0.01024 s (1/98), ×4 gives 0.02048 s
        // (1/49), and a third press returns to ×1 and 1/195.
        activity.findViewById(R.id.weather_button).performClick();
        assertEquals("1/98 s", text(activity, R.id.exposure_time_text));
        activity.findViewById(R.id.weather_button).performClick();
        assertEquals("1/49 s", text(activity, R.id.exposure_time_text));
        activity.findViewById(R.id.weather_button).performClick();
        assertEquals("1/195 s", text(activity, R.id.exposure_time_text));

        activity.findViewById(R.id.equivalent_exposure_button).performClick();
        // The equivalent screen receives aperture, ISO and the uncorrected time as extras.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EquivalentExposureActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(8.0, next.getDoubleExtra("SrcApertureValue", 0), 1e-9);
        assertEquals(100, next.getIntExtra("SrcIsoValue", 0));
        assertEquals(0.00512, next.getDoubleExtra("SrcSpeedValue", 0), 1e-9);
    }

    @Test
    public void typedIsoAltitudeModeAndMinuteStepsRollTheDay() {
        MoonActivity activity = open();
        pinFullMoonNight(activity, R.id.moon_chart_image, R.id.calendar_button, R.id.date_picker);
        activity.findViewById(R.id.wheel_iso).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.Edit)).setText("400");
        // The typed ISO is applied on the positive button; 400 quarters the time to 0.00128 s,
        // shown as 1/781.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("1/781 s", text(activity, R.id.exposure_time_text));
        // 1000 mm: a 1.54° field over 5184 px crosses half a pixel in 1/7.02 s; 2^0 / 1613 mm
        activity.findViewById(R.id.wheel_focal).performClick();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.Edit)).setText("1000");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("1/8 s", text(activity, R.id.moon_shutter_text));
        assertEquals("1/1613 s", text(activity, R.id.max_exposure_text));
        // the altitude text picks the corrected time for the countdown and the equivalent screen
        activity.findViewById(R.id.altitude_text).performClick();
        activity.findViewById(R.id.equivalent_exposure_button).performClick();
        // The tolerance of 2e-7 covers the altitude factor being written here to five decimals.
        assertEquals(0.00128 * 1.02057, shadowOf(activity).getNextStartedActivity().getDoubleExtra("SrcSpeedValue", 0), 2e-7);
        // one minute back from midnight is the evening before
        activity.findViewById(R.id.minute_back_button).performClick();
        assertEquals("Jan 24, 2024\n11:59 PM", text(activity, R.id.date_time_text));
        // a long press zooms the strip to one hour around the time: steps stop at its end
        drag(activity.findViewById(R.id.moon_chart_image), 5000);
        activity.findViewById(R.id.moon_chart_image).performLongClick();
        // The zoomed strip spans 30 minutes either side of midnight, so 30 of the 40 steps reach
        // 12:30 AM and the other 10 change nothing.
        for (int i = 0; i < 40; i++) {
            activity.findViewById(R.id.minute_forward_button).performClick();
        }
        assertEquals("Jan 25, 2024\n12:30 AM", text(activity, R.id.date_time_text));
    }

    @Test
    public void compassShowsPhaseAgeRiseAndSetOfThePickedDay() {
        MoonActivity activity = open();
        page(activity, 1);
        pinFullMoonNight(activity, R.id.imageView_time_marker, R.id.imageView_date_picker_toggle, R.id.compassDatePicker);
        assertEquals("Jan 25, 2024\n12:00 AM", text(activity, R.id.textView_date));
        assertEquals("Full moon", text(activity, R.id.textView_phase_name));
        assertEquals("99.4%", text(activity, R.id.textView_illumination));
        // 29.53 days less the 16.00 days to the new moon of 9 February, 22:59 UTC
        assertEquals("13.53 days", text(activity, R.id.textView_age));
        // ephemeris: rise 17:03 at 52.2°, set 08:56 at 309.7°
        assertEquals("↗5:05 PM\nNE (52.57°)", text(activity, R.id.textView_event_primary));
        assertEquals("↘8:54 AM\nNW (309.28°)", text(activity, R.id.textView_event_secondary));
        // Three event rows: row 0 repeats the secondary event's time and direction, and row 2's
        // extra holds a full date and time.
        ListView events = activity.findViewById(R.id.listView_events);
        assertEquals(3, events.getAdapter().getCount());
        assertEquals("8:54 AM NW (309.28°)", ((SunEventRow) events.getAdapter().getItem(0)).getTitle());
        assertEquals("1/25/2024 6:55 PM", ((SunEventRow) events.getAdapter().getItem(2)).getExtra());

        // next_day moves one day and keeps midnight; the phase name changes while the lit share
        // rounds to 100.0%.
        activity.findViewById(R.id.next_day).performClick();
        assertEquals("Jan 26, 2024\n12:00 AM", text(activity, R.id.textView_date));
        assertEquals("Waning gibbous", text(activity, R.id.textView_phase_name));
        assertEquals("100.0%", text(activity, R.id.textView_illumination));
    }

    @Test
    public void southernSkyPutsMoonriseOnTheOtherSide() {
        RuntimeEnvironment.getApplication().getSharedPreferences(MoonActivity.class.getName(), Context.MODE_PRIVATE).edit()
                .putFloat("Latitude", -33.87f).putFloat("Longitude", 151.21f).putString("TimeZoneID", "Australia/Sydney").commit();
        MoonActivity activity = open();
        page(activity, 1);
        // Only the arrow glyphs are checked, so the test holds for whatever day the clock gives.
        assertTrue(text(activity, R.id.textView_event_secondary).startsWith("↖"));
        assertTrue(text(activity, R.id.textView_event_primary).startsWith("↙"));
    }

    @Test
    public void compassModeTurnsTheDialWithTheSensors() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Both sensors are registered before the screen opens, so they are present whenever it
        // looks them up.
        Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor field = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(gravity);
        shadowOf(sensors).addSensor(field);
        MoonActivity activity = open();
        page(activity, 1);
        activity.findViewById(R.id.imageView_compass_mode).performClick();
        // lying flat, magnetic north off the left edge: the top points east
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gravity).setValues(new float[]{0, 0, 9.81f}).build());
        // Gravity on +z means the phone lies face up; the field's horizontal part lies only along
        // -x, so north is to the left, the top edge (+y) faces east and the heading reads 90°.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(field).setValues(new float[]{-22f, 0, -40f}).build());
        assertEquals("E (90.0°)", text(activity, R.id.textView_compass_info));
        activity.findViewById(R.id.imageView_compass_mode).performClick();
        // Turning compass mode off clears the heading text.
        assertEquals("", text(activity, R.id.textView_compass_info));
    }

    @Test
    public void monthTableListsPhasesRiseSetAndIllumination() {
        MoonActivity activity = open();
        // Compass, then Calendar, as a user taps them: the compass page is built on the way
        page(activity, 1);
        page(activity, 2);
        pageView(activity, 2).findViewById(R.id.pickerToggle).performClick();
        DatePicker picker = pageView(activity, 2).findViewById(R.id.datePicker);
        // Setting day 15 hides the picker again and checks list position 14, as positions count
        // days from zero.
        picker.updateDate(2024, 0, 15);
        assertEquals(View.GONE, picker.getVisibility());
        assertEquals("January 2024", text(activity, R.id.monthTitle));
        ListView days = activity.findViewById(R.id.dayList);
        assertEquals(31, days.getAdapter().getCount());
        assertEquals(14, days.getCheckedItemPosition());
        // rows at noon: 47.2 % waning, 0.0 %, 53.4 % waxing, 99.9 %; 98.4 % has no name
        assertEquals("<b>Last quarter</b><br>1/4/2024", ((MenuEntry) days.getAdapter().getItem(3)).getTitle());
        assertEquals("<b>New moon</b><br>1/11/2024", ((MenuEntry) days.getAdapter().getItem(10)).getTitle());
        assertEquals("<b>First quarter</b><br>1/18/2024", ((MenuEntry) days.getAdapter().getItem(17)).getTitle());
        assertEquals("1/24/2024", ((MenuEntry) days.getAdapter().getItem(23)).getTitle());
        MenuEntry fullMoon = (MenuEntry) days.getAdapter().getItem(24);
        assertEquals("<b>Full moon</b><br>1/25/2024", fullMoon.getTitle());
        // Subtitle and detail hold the day's rise and set times, and the summary its lit share.
        assertEquals("5:05 PM", fullMoon.getSubtitle());
        assertEquals("8:54 AM", fullMoon.getDetail());
        assertEquals("99.9%", fullMoon.getSummary());
        // a day of the shown month only moves the selection
        picker.updateDate(2024, 0, 25);
        assertEquals(24, days.getCheckedItemPosition());
        assertEquals("January 2024", text(activity, R.id.monthTitle));

        activity.findViewById(R.id.nextMonth).performClick();
        assertEquals("February 2024", text(activity, R.id.monthTitle));
        // Twenty-nine rows: the following month is February of a leap year.
        assertEquals(29, days.getAdapter().getCount());
        activity.findViewById(R.id.previousMonth).performClick();
        activity.findViewById(R.id.previousMonth).performClick();
        assertEquals("December 2023", text(activity, R.id.monthTitle));
        activity.findViewById(R.id.todayButton).performClick();
        // LLLL is the stand-alone month name; the formatter uses the seeded zone so the expected
        // title matches the screen's idea of today even near midnight.
        SimpleDateFormat month = new SimpleDateFormat("LLLL yyyy", Locale.getDefault());
        month.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
        assertEquals(month.format(Calendar.getInstance().getTime()), text(activity, R.id.monthTitle));
        // the picker already holds today: the button still brings the arrows' month back
        activity.findViewById(R.id.nextMonth).performClick();
        activity.findViewById(R.id.todayButton).performClick();
        assertEquals(month.format(Calendar.getInstance().getTime()), text(activity, R.id.monthTitle));

        // the compass page's picker moves the compass, not the table
        page(activity, 1);
        pinFullMoonNight(activity, R.id.imageView_time_marker, R.id.imageView_date_picker_toggle, R.id.compassDatePicker);
        assertEquals("Jan 25, 2024\n12:00 AM", pageText(activity, 1, R.id.textView_date));
        assertEquals(month.format(Calendar.getInstance().getTime()), pageText(activity, 2, R.id.monthTitle));
    }

    private static ExposureRow row(ListView table, int position) {
        // Rows of the exposure table, from row 0 titled Level 1 to position 11.
        return (ExposureRow) table.getAdapter().getItem(position);
    }

    @Test
    public void exposureTableRowsFollowWeatherBrightnessAndRowChoice() {
        MoonActivity activity = open();
        page(activity, 3);
        ListView table = activity.findViewById(R.id.idListViewTable);
        assertEquals(12, table.getAdapter().getCount());
        // f/8, ISO 100: 8² / (100 × 2^8) = 1/400 s, EV₁₀₀ log2(64 / 0.0025) = 14.6
        assertEquals("Level 1", row(table, 0).getTitle());
        assertEquals("1/400 s", row(table, 0).getValue());
        assertEquals("+14.6", row(table, 0).getFooter());
        // 2^11 × 64 / 100 = 1310.72 s
        assertEquals("21 min 51 s", row(table, 11).getValue());
        activity.findViewById(R.id.btnWeather).performClick();
        // Weather doubles the level 1 time from 1/400 to 1/200.
        assertEquals("1/200 s", row(table, 0).getValue());

        activity.findViewById(R.id.btnPreferences).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The levels dialog's first field starts at 8.0; raising it to 10 makes level 1 two stops
        // darker.
        assertEquals("8.0", ((EditText) dialog.findViewById(R.id.editVal1)).getText().toString());
        ((EditText) dialog.findViewById(R.id.editVal1)).setText("10");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // 2 × 64 / (100 × 2^10)
        assertEquals("1/800 s", row(table, 0).getValue());

        // a row tap sets the countdown to its time: 2 × 2^11 × 64 / 100 = 2621.44 s
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnTimer).getVisibility());
        // The timer button stays invisible until a row is picked; clicking position 11 sets the
        // countdown to that row's time.
        table.performItemClick(null, 11, 11);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnTimer).getVisibility());
        activity.findViewById(R.id.btnTimer).performClick();
        // After one second of idle the display shows 2621.44 s as 00:43:41.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals("00:43:41", text(activity, R.id.btnTimerText));
        activity.findViewById(R.id.btnEquivalentExposure).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EquivalentExposureActivity.class.getName(), next.getComponent().getClassName());
        // The equivalent screen gets the row's unrounded seconds.
        assertEquals(2621.44, next.getDoubleExtra("SrcSpeedValue", 0), 1e-6);
        // Reset brings the default levels back at once: 2 × 64 / (100 × 2^8)
        activity.findViewById(R.id.btnPreferences).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        // The weather ×2 stays on after Reset, so row 0 returns to 1/200, not 1/400.
        assertEquals("1/200 s", row(table, 0).getValue());
    }

    private static double equivalentTime(MoonActivity activity) {
        // The landscape page's equivalent exposure image passes its shown time; reading the
        // started intent consumes it.
        activity.findViewById(R.id.image_equivalent_exposure).performClick();
        return shadowOf(activity).getNextStartedActivity().getDoubleExtra("SrcSpeedValue", 0);
    }

    @Test
    public void landscapeTimeFollowsTheShownCompensationAndWeather() {
        MoonActivity activity = open();
        page(activity, 4);
        // An ExposureTable is built here only for its formatSpeed, so the expected shutter text is
        // formatted as the screen formats it.
        ExposureTable table = new ExposureTable(activity);
        // 100 × N² / (ISO × 2^EV) at f/8, ISO 100, with the EV shown (2 decimals) for today's moon
        double ev = Double.parseDouble(text(activity, R.id.text_ev_compensation));
        double time = equivalentTime(activity);
        // The EV is shown to two decimals, off by up to 0.005, and 2^0.005 ≈ 1.0035, hence the 0.4
        // % tolerance.
        assertEquals(64 / Math.pow(2, ev), time, time * 0.004);
        assertEquals(table.formatSpeed(time), text(activity, R.id.text_shutter_speed));
        activity.findViewById(R.id.image_moon_weather).performClick();
        // Weather doubles the time exactly, so a tight tolerance holds.
        assertEquals(2 * time, equivalentTime(activity), 1e-9);
        assertEquals(table.formatSpeed(2 * time), text(activity, R.id.text_shutter_speed));
    }

    @Test
    public void landscapeCountdownRunsTheShownTime() {
        MoonActivity activity = open();
        page(activity, 4);
        long seconds = Math.round(equivalentTime(activity));
        activity.findViewById(R.id.image_countdown).performClick();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // For example 2621 s gives 2621 / 3600 = 0, 2621 / 60 % 60 = 43 and 2621 % 60 = 41, so
        // 00:43:41.
        assertEquals(String.format(Locale.ROOT, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60),
                text(activity, R.id.text_countdown));
    }

    @Test
    public void shareHelpAndUp() {
        // With ShareLocation on, the shared text includes the place lines after the camera line.
        AppRunner.prefs().edit().putBoolean("ShareLocation", true).commit();
        MoonActivity activity = open();
        pinFullMoonNight(activity, R.id.moon_chart_image, R.id.calendar_button, R.id.date_picker);
        Intent chooser = sharedText(activity);
        // The send intent is wrapped in a chooser, so subject and text are read from its
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Moon : Moon", send.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("[ CANON EOS 700D (x1.6) ]\n\nLat: 48.856602"));
        // The text ends with the pinned date, illumination and the same exposure figures the first
        // page shows.
        assertTrue(text, text.endsWith("[ Jan 25, 2024 - 12:00 AM ]\n\nIllumination: 99.4%\n100 mm, f/8.0, ISO 100, ⌛ 1/195 s\nMoon shutter limit: 1 s\n"));

        page(activity, 2);
        String month = sharedText(activity).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        // From the calendar page the shared text is the month table; only its two spaces followed
        // by an up arrow are checked.
        assertTrue(month, month.contains("  ↑"));

        shadowOf(activity).clickMenuItem(R.id.actionHelp);
        Intent help = shadowOf(activity).getNextStartedActivity();
        // Help opens the moon help page through ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("https://sites.google.com/view/examplesite/help/moon", help.getDataString());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void locationDialogCancelKeepsThePlaceAndCurrentLocationFollowsTheDevice() {
        MoonActivity activity = open();
        // The altitude text is captured first, to show later that the current location choice
        // leaves it unchanged.
        String altitude = text(activity, R.id.altitude_text);
        activity.findViewById(R.id.imageLocationMode).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The latitude field shows the stored float widened to double, the same 48.856602 as the
        // location line.
        assertEquals("48.856602", ((EditText) dialog.findViewById(R.id.editLatitude)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Lat: 48.856602\nLon: 2.3522", text(activity, R.id.textLocation));

        // no fix under test: the place stays until the device gives one
        activity.findViewById(R.id.imageLocationMode).performClick();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Neutral asks for the device location; with no fix in the test, the stored place and
        // altitude stay.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Lat: 48.856602\nLon: 2.3522", text(activity, R.id.textLocation));
        assertEquals(altitude, text(activity, R.id.altitude_text));
    }
}

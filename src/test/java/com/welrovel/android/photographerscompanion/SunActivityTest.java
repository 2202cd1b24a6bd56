/*
 * Robolectric tests that drive the sun screen the way a user would and check the texts it shows.
 * Each test seeds a saved location through seedLocation, opens the screen through AppRunner, then
 * moves between pages with showPage and sets days with pickDate. It then reads labels and list
 * rows back through the helpers. Location fixes, the zone lookup and sensor readings are fed in
 * from the test itself, by reflection on the screen's private fields or through Robolectric
 * shadows. The default JVM time zone is shared state, so it is put back after every test.
 */
package com.welrovel.android.photographerscompanion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.NoCache;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import antistatic.spinnerwheel.AbstractWheel;
import app.ui.ResourceIds;

/**
 * The sun screen (tile 9) with its four pages, its location source and its menu. Every test seeds
 * a saved location with its time zone and grants the location permission, so nothing asks the
 * network for a zone; expected times were checked against an independent sunrise algorithm.
 */
@RunWith(RobolectricTestRunner.class)
public class SunActivityTest {
    /**
     * Captured once when the class loads, so restoreZone can put back whatever zone the JVM
     * started with.
     */
    private static final TimeZone JVM_ZONE = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // deviceFixMovesTheLabelAndThePages switches the default zone to Asia/Tokyo. Without this
        // reset, every later test would format its clock times in that zone.
        TimeZone.setDefault(JVM_ZONE);
    }

    /** The location a former visit saved, with the permission granted. */
    private static void seedLocation(float latitude, float longitude, String zone, boolean device) {
        // Granting the permissions first lets the screen read the saved location without a
        // permission prompt. The location is stored in the preferences file named after
        // SunActivity. "LocalLocation" picks device mode (true) or coordinates set by hand
        // (false). commit() writes synchronously, so the values are there before the activity
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        RuntimeEnvironment.getApplication().getSharedPreferences(SunActivity.class.getName(), Context.MODE_PRIVATE)
                .edit().putFloat("Latitude", latitude).putFloat("Longitude", longitude).putFloat("Altitude", 35f)
                .putString("TimeZoneID", zone).putBoolean("LocalLocation", device).commit();
    }

    private static SunActivity openParis() {
        // device is false, so the screen starts with coordinates set by hand and shows the manual
        // icon.
        seedLocation(48.8566f, 2.3522f, "Europe/Paris", false);
        return AppRunner.openTile(9, SunActivity.class).get();
    }

    private static String text(Activity activity, int id) {
        // Only valid for ids that resolve to a TextView in the activity's current layout.
        // Otherwise the cast or getText fails with an exception.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Same lookup scoped to one view tree, used for a single pager page or a dialog's decor view.
     * This matters where the same id exists on more than one page.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The label is written by the address lookup thread once it has posted its result. */
    private static String awaitLabel(Activity activity, String expected) throws InterruptedException {
        // Polls at most 100 times at 20 ms, about two seconds, running posted main-thread work
        // after each sleep. It returns whatever text is shown when it stops, so a caller's
        // assertEquals reports the actual label instead of hanging.
        for (int i = 0; i < 100 && !text(activity, R.id.textLocation).equals(expected); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return text(activity, R.id.textLocation);
    }

    /** Taps the page's tab and lets the pager scroll there, building the pages on the way. */
    private static void showPage(Activity activity, int page) {
        ((TabLayout) activity.findViewById(R.id.tabs_sun)).getTabAt(page).select();
        // Runs two seconds of queued main-looper time so the pager's scroll finishes and the
        // target page's fragment exists. The assert then confirms the pager really landed on the
        // requested page.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(page, ((ViewPager2) activity.findViewById(R.id.viewPager)).getCurrentItem());
    }

    /** The view of page n as the pager holds it. */
    private static View page(SunActivity activity, int n) {
        // ViewPager2's FragmentStateAdapter tags its fragments "f" plus the item id. This lookup
        // only works for pages already built. requireView throws if page n was never shown, which
        // is why tests call showPage before reading pages 1 to 3.
        return activity.getSupportFragmentManager().findFragmentByTag("f" + n).requireView();
    }

    /** Opens the shown page's date picker with its button and picks a day (month 0-based). */
    private static void pickDate(SunActivity activity, int buttonId, int pickerId, int year, int month, int day) {
        // The picker is found on whichever page the pager currently shows. Picking on the Compass
        // or Calendar page therefore needs showPage to that page first, or the ids are not found.
        View page = page(activity, ((ViewPager2) activity.findViewById(R.id.viewPager)).getCurrentItem());
        page.findViewById(buttonId).performClick();
        ((DatePicker) page.findViewById(pickerId)).updateDate(year, month, day);
        // Lets any work the date change posts to the main thread run, so the page's texts are
        // updated before the caller reads them.
        ShadowLooper.idleMainLooper();
    }

    /** A horizontal drag of dx pixels; far to the left the time runs back past the day's start. */
    private static void drag(View view, float dx) {
        // All three events share the same down time and are stamped 10 ms apart, at y = 10 from x
        // = 300. For example, dx = -5000 ends the gesture at x = -4700, far past the left edge.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 300 + dx, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 300 + dx, 10, 0));
    }

    /** The texts of a list row as the list draws it. */
    private static String[] row(Activity activity, int listId, int position, int... textIds) {
        // getView is called with a null convertView, so each call inflates a fresh row. Rows not
        // on screen can therefore be read too, for example position 30 for 31 March.
        ListView list = activity.findViewById(listId);
        View view = list.getAdapter().getView(position, null, list);
        String[] texts = new String[textIds.length];
        for (int i = 0; i < textIds.length; i++)
            texts[i] = ((TextView) view.findViewById(textIds[i])).getText().toString();
        return texts;
    }

    private static String[] exposureRow(Activity activity, int position) {
        // The four columns of an exposure row: band name, time range, shutter time and EV.
        return row(activity, R.id.exposureList, position, R.id.stepName, R.id.stepDescription, R.id.stepNotes, R.id.stepEv);
    }

    private static int listCount(Activity activity, int listId) {
        // Counts adapter items, not visible rows. For the day list this is the number of days in
        // the shown month.
        return ((ListView) activity.findViewById(listId)).getAdapter().getCount();
    }

    private static void typeInDialog(View wheel, String value) {
        // Clicking a wheel opens an AlertDialog with a text field. Typing the value and pressing
        // the positive button sets the wheel without scrolling it.
        wheel.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.Edit)).setText(value);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static CoordinateDisplay locator(SunActivity activity) throws Exception {
        // Reads the private sunLocator field by reflection. Renaming that field breaks every test
        // that uses this helper.
        Field field = SunActivity.class.getDeclaredField("sunLocator");
        field.setAccessible(true);
        return (CoordinateDisplay) field.get(activity);
    }

    /** Hands a fix to the callback the fused location client was given, as the client does. */
    private static void deliverFix(SunActivity activity, double latitude, double longitude) throws Exception {
        // Calls the private location callback directly instead of going through the fused client,
        // so no real location service is needed. The result holds exactly one fix with the given
        // coordinates.
        Field field = CoordinateDisplay.class.getDeclaredField("locationCallback");
        field.setAccessible(true);
        Location fix = new Location("fused");
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        ((LocationCallback) field.get(locator(activity))).onLocationResult(LocationResult.create(Collections.singletonList(fix)));
        ShadowLooper.idleMainLooper();
    }

    private static int locationIcon(Activity activity) {
        // Robolectric records which resource each drawable was created from. Comparing it with the
        // auto or manual icon tells the location mode shown.
        return shadowOf(((ImageView) activity.findViewById(R.id.imageLocationMode)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void opensFromTheMainScreenWithCameraTabsAndSavedLocation() throws Exception {
        // The first assert reads the camera name shown in the aperture label.
        SunActivity activity = openParis();
        assertEquals("CANON EOS 700D", text(activity, R.id.text_sun_aperture));
        TabLayout tabs = activity.findViewById(R.id.tabs_sun);
        String[] titles = {"Exposure", "Compass", "Calendar", "Data"};
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < 4; i++)
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        // The seeded float 48.8566f widens to 48.85660171..., so six decimals show 48.856602. The
        // label drops trailing zeros: 2.3522 here, but "2.352200" in the coordinates dialog.
        assertEquals("Lat: 48.856602\nLon: 2.3522", awaitLabel(activity, "Lat: 48.856602\nLon: 2.3522"));
        assertEquals(ResourceIds.iconLocationManual, locationIcon(activity));
        // Six exposure rows: three bands in the morning and the same three in reverse order in the
        // evening.
        assertEquals(6, listCount(activity, R.id.exposureList));
    }

    @Test
    public void exposurePageGivesTheGoldenAndBlueHoursOfThePickedDay() {
        SunActivity activity = openParis();
        // Month 5 is June, because DatePicker months start at 0.
        pickDate(activity, R.id.datePickerButton, R.id.exposureDatePicker, 2024, 5, 21);
        assertTrue(text(activity, R.id.dateText).startsWith("6/21/2024\n"));
        // f/8, ISO 100: t = 8² · 100 / (100 · 2^EV₁₀₀) for the bands' EV₁₀₀ of 6, 9 and 12
        String[][] rows = {
            {"Blue hour", "5:04 AM - 5:22 AM", "1 s", "+6.0"},
            {"Golden hour (low)", "5:22 AM - 5:47 AM", "1/8 s", "+9.0"},
            {"Golden hour", "5:47 AM - 6:37 AM", "1/64 s", "+12.0"},
            {"Golden hour", "9:08 PM - 9:58 PM", "1/64 s", "+12.0"},
            {"Golden hour (low)", "9:58 PM - 10:23 PM", "1/8 s", "+9.0"},
            {"Blue hour", "10:23 PM - 10:41 PM", "1 s", "+6.0"}};
        // Tracing the formula for the first band: 8² · 100 / (100 · 2^6) = 6400 / 6400 = 1 s. EV 9
        // gives 6400 / 51200 = 1/8 s, and EV 12 gives 1/64 s.
        for (int i = 0; i < 6; i++)
            assertEquals(String.join("|", rows[i]), String.join("|", exposureRow(activity, i)));

        // The day step keeps the bands in the same order, so row 0 is still the morning blue hour,
        // one minute later on 22 June.
        activity.findViewById(R.id.nextDay).performClick();
        assertTrue(text(activity, R.id.dateText).startsWith("6/22/2024\n"));
        assertEquals("5:05 AM - 5:22 AM", exposureRow(activity, 0)[1]);

        // dragging back past midnight lands on the last minute of the day before
        drag(activity.findViewById(R.id.sunChart), -5000);
        assertEquals("6/21/2024\n11:59 PM", text(activity, R.id.dateText));
        // The altitude shown for the dragged time is negative, because the sun is below the
        // horizon at 11:59 PM in Paris.
        assertEquals("(↑ -13.46°)", text(activity, R.id.sunAltitude));
        // One minute forward from 11:59 PM crosses midnight back into 22 June.
        activity.findViewById(R.id.nextMinute).performClick();
        assertEquals("6/22/2024\n12:00 AM", text(activity, R.id.dateText));
        // a long press keeps the time within the hour around it
        activity.findViewById(R.id.sunChart).performLongClick();
        drag(activity.findViewById(R.id.sunChart), 5000);
        assertEquals("6/22/2024\n12:30 AM", text(activity, R.id.dateText));
        activity.findViewById(R.id.nowButton).performClick();
        // Only the date part is compared, because the minute may change between the click and the
        // check. The date uses the Paris calendar, since the screen formats in the location's
        // zone.
        assertTrue(text(activity, R.id.dateText).startsWith(PhotoUtils.formatDate(Calendar.getInstance(TimeZone.getTimeZone("Europe/Paris"))) + "\n"));
    }

    @Test
    public void apertureIsoAndFilterScaleTheTimesAndOpenTheEquivalentExposure() {
        SunActivity activity = openParis();
        // typeInDialog sets aperture f/5.6 and ISO 400 without scrolling the wheels.
        typeInDialog(activity.findViewById(R.id.apertureWheel), "5.6");
        typeInDialog(activity.findViewById(R.id.isoWheel), "400");
        activity.findViewById(R.id.filterValue).performClick();
        AlertDialog filter = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((AbstractWheel) filter.findViewById(R.id.ndfilter)).setCurrentItem(8);
        filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("\nND128\n(7 Stops)", text(activity, R.id.filterValue));
        // 5.6² · 100 / (400 · 2^EV₁₀₀) · 2^7 = 15.68 s, 1.96 s and 0.245 s
        assertEquals("16 s", exposureRow(activity, 0)[2]);
        assertEquals("2 s", exposureRow(activity, 1)[2]);
        assertEquals("1/4 s", exposureRow(activity, 2)[2]);

        activity.findViewById(R.id.equivalentExposure).performClick();
        // Clicking the button starts the equivalent exposure screen. Its extras carry the source
        // aperture, ISO and the unrounded 15.68 s shutter time.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EquivalentExposureActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(5.6, next.getDoubleExtra("SrcApertureValue", 0), 1e-9);
        assertEquals(400, next.getIntExtra("SrcIsoValue", 0));
        assertEquals(15.68, next.getDoubleExtra("SrcSpeedValue", 0), 1e-9);
    }

    @Test
    public void compassPageShowsRiseSetDayLengthAndTheSunAtTheDraggedTime() {
        SunActivity activity = openParis();
        // Page 1 must be shown first so pickDate finds the compass page's picker.
        showPage(activity, 1);
        pickDate(activity, R.id.compassDateButton, R.id.compassDatePicker, 2024, 5, 21);
        // The compass page writes the date as "Jun 21, 2024", while the exposure page writes
        // "6/21/2024".
        assertTrue(text(activity, R.id.dateTimeText).startsWith("Jun 21, 2024\n"));
        // north of the equator the chart faces south: sunrise on the left
        assertEquals("↗5:47 AM\nNE (51.59°)", text(activity, R.id.leftEventText));
        assertEquals("↘9:58 PM\nNW (308.40°)", text(activity, R.id.rightEventText));
        assertEquals("16 h 10 min 57 s", text(activity, R.id.durationText));
        // at the solstice Paris never gets darker than -17.7°: no astronomical dusk
        assertEquals("--:--", text(activity, R.id.twilightText));
        // Without sensor mode the dial shows the fixed south heading, with two decimals.
        assertEquals("S (180.00°)", text(activity, R.id.compassText));

        activity.findViewById(R.id.nextDayButton).performClick();
        assertTrue(text(activity, R.id.dateTimeText).startsWith("Jun 22, 2024\n"));
        // The compass page has its own drag target, timeImage, and it wraps back to the day before
        // in the same way as the exposure chart.
        drag(activity.findViewById(R.id.timeImage), -5000);
        assertEquals("Jun 21, 2024\n11:59 PM", text(activity, R.id.dateTimeText));
        assertEquals("⇩ -13.46°\nNNW (333.57°)", text(activity, R.id.sunPositionText));
    }

    @Test
    public void compassDialFollowsTheSensors() {
        // Both sensors are registered before the screen opens, because a SensorManager shadow only
        // lists the sensors it was given.
        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetometer);
        SunActivity activity = openParis();
        showPage(activity, 1);
        // The mode button turns on sensor mode. The second click turns it off again.
        activity.findViewById(R.id.compassModeButton).performClick();
        // lying flat, magnetic north to the phone's left: the top points east
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{0f, 0f, 9.81f}).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetometer).setValues(new float[]{-22f, 0f, -40f}).build());
        // In sensor mode the heading is printed with one decimal.
        assertEquals("E (90.0°)", text(activity, R.id.compassText));
        activity.findViewById(R.id.compassModeButton).performClick();
        // Turning sensor mode off brings back the fixed south reading with two decimals.
        assertEquals("S (180.00°)", text(activity, R.id.compassText));
    }

    @Test
    public void calendarPageListsTheMonthDayByDay() {
        SunActivity activity = openParis();
        showPage(activity, 2);
        // Month 2 is March. The list always covers the whole month of the picked day, whatever the
        // day.
        pickDate(activity, R.id.calendarButton, R.id.datePicker, 2024, 2, 10);
        assertEquals("March 2024", text(activity, R.id.monthText));
        assertEquals(31, listCount(activity, R.id.dayList));
        int[] cells = {R.id.dateView, R.id.riseView, R.id.setView, R.id.noonView};
        // The noonView cell holds the day length, not the time of noon.
        assertEquals("3/1/2024|7:32 AM|6:35 PM|11 h 02 min 52 s", String.join("|", row(activity, R.id.dayList, 0, cells)));
        // summer time from 31 March: the clock times jump by an hour
        assertEquals("3/31/2024|7:30 AM|8:21 PM", String.join("|", row(activity, R.id.dayList, 30, R.id.dateView, R.id.riseView, R.id.setView)));

        // The arrows step the list a month at a time. The counts 30 and 29 show the list follows
        // each month's length, with 2024 a leap year.
        activity.findViewById(R.id.nextButton).performClick();
        assertEquals("April 2024", text(activity, R.id.monthText));
        assertEquals(30, listCount(activity, R.id.dayList));
        activity.findViewById(R.id.prevButton).performClick();
        activity.findViewById(R.id.prevButton).performClick();
        assertEquals("February 2024", text(activity, R.id.monthText));
        assertEquals(29, listCount(activity, R.id.dayList));
        activity.findViewById(R.id.todayButton).performClick();
        ShadowLooper.idleMainLooper();
        // The expected month is formatted in the default locale and zone, like the screen's own
        // header.
        assertEquals(new SimpleDateFormat("LLLL yyyy", Locale.getDefault()).format(new Date()), text(activity, R.id.monthText));
        // the picker already holds today: the button still brings the arrows' month back
        activity.findViewById(R.id.nextButton).performClick();
        activity.findViewById(R.id.todayButton).performClick();
        assertEquals(new SimpleDateFormat("LLLL yyyy", Locale.getDefault()).format(new Date()), text(activity, R.id.monthText));
    }

    @Test
    public void eachPageTakesItsOwnPickedDayAfterTabTaps() {
        SunActivity activity = openParis();
        // Page 0 is built when the screen opens, so it can be read before any tab is tapped.
        String today = text(page(activity, 0), R.id.dateText);
        // Compass, then Calendar, as a user taps them: every page is built on the way
        showPage(activity, 1);
        // Today's compass date is saved now to compare with what compassNowButton restores later.
        String compassToday = text(page(activity, 1), R.id.dateTimeText);
        showPage(activity, 2);
        pickDate(activity, R.id.calendarButton, R.id.datePicker, 2024, 2, 10);
        assertEquals("March 2024", text(page(activity, 2), R.id.monthText));
        assertEquals("3/1/2024|7:32 AM", String.join("|", row(activity, R.id.dayList, 0, R.id.dateView, R.id.riseView)));
        showPage(activity, 1);
        pickDate(activity, R.id.compassDateButton, R.id.compassDatePicker, 2024, 5, 21);
        assertTrue(text(page(activity, 1), R.id.dateTimeText).startsWith("Jun 21, 2024\n"));
        assertEquals("↗5:47 AM\nNE (51.59°)", text(page(activity, 1), R.id.leftEventText));
        showPage(activity, 0);
        pickDate(activity, R.id.datePickerButton, R.id.exposureDatePicker, 2025, 8, 22);
        assertTrue(text(page(activity, 0), R.id.dateText).startsWith("9/22/2025\n"));
        // Picking a day on page 0 leaves pages 1 and 2 on the days they were given before.
        assertTrue(text(page(activity, 1), R.id.dateTimeText).startsWith("Jun 21, 2024\n"));
        assertEquals("March 2024", text(page(activity, 2), R.id.monthText));

        // the now buttons bring back today on their own page only
        page(activity, 0).findViewById(R.id.nowButton).performClick();
        // Only the date part is compared, since the time part follows the clock.
        assertEquals(today.substring(0, today.indexOf('\n')), text(page(activity, 0), R.id.dateText).split("\n")[0]);
        assertTrue(text(page(activity, 1), R.id.dateTimeText).startsWith("Jun 21, 2024\n"));
        showPage(activity, 1);
        page(activity, 1).findViewById(R.id.compassNowButton).performClick();
        // The compass now button restores its own page's today without touching the exposure page.
        assertEquals(compassToday.split("\n")[0], text(page(activity, 1), R.id.dateTimeText).split("\n")[0]);
    }

    @Test
    public void pickingTodayInThePickerShowsTodayAgain() {
        SunActivity activity = openParis();
        // The Paris calendar gives the day that the screen, working in the seeded zone, treats as
        // today.
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("Europe/Paris"));
        String today = text(page(activity, 0), R.id.dateText).split("\n")[0];
        pickDate(activity, R.id.datePickerButton, R.id.exposureDatePicker, 2024, 5, 21);
        // Picking another day first makes sure the second pick really changes the selection back
        // to today.
        pickDate(activity, R.id.datePickerButton, R.id.exposureDatePicker, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));
        assertEquals(today, text(page(activity, 0), R.id.dateText).split("\n")[0]);
        showPage(activity, 1);
        String compassToday = text(page(activity, 1), R.id.dateTimeText).split("\n")[0];
        pickDate(activity, R.id.compassDateButton, R.id.compassDatePicker, 2024, 5, 21);
        // The same round trip is repeated on the compass page with its own picker.
        pickDate(activity, R.id.compassDateButton, R.id.compassDatePicker, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));
        assertEquals(compassToday, text(page(activity, 1), R.id.dateTimeText).split("\n")[0]);
    }

    @Test
    public void polarDayAndNightHaveNoSunriseOrSunset() {
        // At about 69.6° N the sun stays up on 1 June and stays down on 1 December, so the rows
        // have no crossing times.
        seedLocation(69.6492f, 18.9553f, "Europe/Oslo", false);
        SunActivity activity = AppRunner.openTile(9, SunActivity.class).get();
        showPage(activity, 2);
        int[] cells = {R.id.riseView, R.id.setView, R.id.noonView};
        pickDate(activity, R.id.calendarButton, R.id.datePicker, 2024, 5, 1);
        // A day with the sun always up shows the full 24 h as its length.
        assertEquals("Always up|Always up|24 h 00 min 00 s", String.join("|", row(activity, R.id.dayList, 0, cells)));
        pickDate(activity, R.id.calendarButton, R.id.datePicker, 2024, 11, 1);
        // A polar night row shows the length as "00 s", without hours or minutes.
        assertEquals("Always down|Always down|00 s", String.join("|", row(activity, R.id.dayList, 0, cells)));

        showPage(activity, 1);
        pickDate(activity, R.id.compassDateButton, R.id.compassDatePicker, 2024, 11, 21);
        // With no crossing on the picked day, the event labels and the dial text are empty instead
        // of holding placeholder times.
        assertEquals("", text(activity, R.id.leftEventText));
        assertEquals("", text(activity, R.id.rightEventText));
        assertEquals("", text(activity, R.id.compassText));
        assertEquals("00 s", text(activity, R.id.durationText));
    }

    @Test
    public void calendarDayLengthRoundsTheWholeDurationToTheSecond() {
        // A location in the Mountain time zone checks how the Calendar page prints a day length.
        seedLocation(39.7392f, -104.9903f, "America/Denver", false);
        SunActivity activity = AppRunner.openTile(9, SunActivity.class).get();
        showPage(activity, 2);
        pickDate(activity, R.id.calendarButton, R.id.datePicker, 2025, 2, 1);
        // Row 0 is 1 March 2025. The day length cell shows whole seconds: "11 h 20 min 00 s".
        assertEquals("11 h 20 min 00 s", row(activity, R.id.dayList, 0, R.id.noonView)[0]);
    }

    @Test
    public void dataPageListsTodaysCrossingsLikeTheCalendar() {
        // a zone without summer time, so today's clock times are the same all day
        seedLocation(35.75f, 139.75f, "Asia/Tokyo", false);
        // The Calendar page opens on the current month, so today's row index is the day of the
        // month minus one.
        SunActivity activity = AppRunner.openTile(9, SunActivity.class).get();
        showPage(activity, 2);
        Calendar today = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
        // The rise, set and day length of today's calendar row are kept so the Data page can be
        // checked against them.
        String[] day = row(activity, R.id.dayList, today.get(Calendar.DATE) - 1, R.id.riseView, R.id.setView, R.id.noonView);
        showPage(activity, 3);
        assertEquals(PhotoUtils.formatDateShort(today), text(activity, R.id.sunDataDate));
        // The eight lines run from astronomical twilight to day length, in the order of the labels
        // array.
        String[] lines = text(activity, R.id.sunDataText).split("\n");
        String[] labels = {"Astronomical twilight (-18°): ", "Nautical twilight (-12°): ", "Civil twilight (-6°): ",
            "Blue hour (-4°): ", "Sunrise - sunset: ", "Golden hour (+6°): ", "Solar noon: ", "Day length: "};
        for (int i = 0; i < 8; i++)
            assertTrue(lines[i], lines[i].startsWith(labels[i]));
        assertEquals("Sunrise - sunset: " + day[0] + " - " + day[1], lines[4]);
        assertEquals("Day length: " + day[2], lines[7]);
    }

    @Test
    public void deviceFixMovesTheLabelAndThePages() throws Exception {
        // The JVM zone is made different from the seeded Paris zone. The expected times below are
        // Tokyo clock times.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        // device is true, so the screen follows location fixes and shows the auto icon.
        seedLocation(48.8566f, 2.3522f, "Europe/Paris", true);
        SunActivity activity = AppRunner.openTile(9, SunActivity.class).get();
        assertEquals(ResourceIds.iconLocationAuto, locationIcon(activity));
        pickDate(activity, R.id.datePickerButton, R.id.exposureDatePicker, 2024, 5, 21);
        // A fix near Tokyo arrives while 21 June 2024 is picked.
        deliverFix(activity, 35.75, 139.75);
        // In device mode the label follows the fix at once.
        assertEquals("Lat: 35.75\nLon: 139.75", text(activity, R.id.textLocation));
        // Rows 2 and 3 are the morning and evening golden hours, recomputed for the new position.
        assertEquals("4:25 AM - 5:03 AM", exposureRow(activity, 2)[1]);
        assertEquals("6:22 PM - 7:00 PM", exposureRow(activity, 3)[1]);
    }

    @Test
    public void coordinatesDialogKeepsSetsOrReturnsToTheDeviceLocation() throws Exception {
        SunActivity activity = openParis();
        // The label is awaited first so the address lookup thread has finished before the test
        // replaces the request queue.
        awaitLabel(activity, "Lat: 48.856602\nLon: 2.3522");
        // the zone lookup of typed coordinates answers from here instead of the network
        AtomicBoolean asked = new AtomicBoolean();
        Field queue = CoordinateDisplay.class.getDeclaredField("queue");
        queue.setAccessible(true);
        // The stack records whether the zone request carried the typed coordinates with eight
        // decimals. Whatever the request, it answers with Asia/Tokyo, so no network is used.
        queue.set(locator(activity), new RequestQueue(new NoCache(), new BasicNetwork(new BaseHttpStack() {
            @Override
            public HttpResponse executeRequest(com.android.volley.Request<?> request, java.util.Map<String, String> headers) {
                asked.set(request.getUrl().contains("lat=35.75000000&lng=139.75000000"));
                return new HttpResponse(200, new ArrayList<>(), "{\"timezoneId\":\"Asia/Tokyo\"}".getBytes());
            }
        })));

        activity.findViewById(R.id.imageLocationMode).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("48.856602", text(dialog.getWindow().getDecorView(), R.id.editLatitude));
        assertEquals("2.352200", text(dialog.getWindow().getDecorView(), R.id.editLongitude));
        // The negative button closes the dialog without changing the coordinates or the mode.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // a fix while the coordinates are set by hand is only kept
        deliverFix(activity, -33.875, 151.25);
        assertEquals("Lat: 48.856602\nLon: 2.3522", text(activity, R.id.textLocation));

        activity.findViewById(R.id.imageLocationMode).performClick();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.editLatitude)).setText("35.75");
        ((TextView) dialog.findViewById(R.id.editLongitude)).setText("139.75");
        // Confirming typed coordinates updates the label at once. The mode stays manual, and a
        // zone lookup starts for the new position.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Lat: 35.75\nLon: 139.75", text(activity, R.id.textLocation));
        assertEquals(ResourceIds.iconLocationManual, locationIcon(activity));
        // The zone answer is delivered later, so the loop waits for the locator's zone to change,
        // for at most 100 tries of 20 ms.
        for (int i = 0; i < 100 && !locator(activity).timeZone.getID().equals("Asia/Tokyo"); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(asked.get());

        activity.findViewById(R.id.imageLocationMode).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Lat: -33.875\nLon: 151.25", text(activity, R.id.textLocation));
        assertEquals(ResourceIds.iconLocationAuto, locationIcon(activity));
    }

    @Test
    public void shareSendsCameraLocationAndPageAndHelpOpensTheSunPage() {
        // The ShareLocation setting adds the coordinates to the shared text. They appear there
        // with six decimals.
        AppRunner.prefs().edit().putBoolean("ShareLocation", true).commit();
        SunActivity activity = openParis();
        showPage(activity, 2);
        // The share subject names the shown page, and the text lists the picked month, so the
        // Calendar page and March 2024 are set first.
        pickDate(activity, R.id.calendarButton, R.id.datePicker, 2024, 2, 10);
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Sun : Calendar", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text starts with the camera and its crop factor, then the coordinates, the month
        // header and one line per day with rise, set and day length.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("[ CANON EOS 700D (x1.6) ]\n\nLat: 48.856602\nLon: 2.352200"
                + "\n\n[ March 2024 ]\n\n3/1/2024  ↑7:32 AM  ↓6:35 PM  ☼11 h 02 min 52 s\n3/2/2024  ↑7:30 AM"));

        shadowOf(activity).clickMenuItem(R.id.action_help);
        Intent help = shadowOf(activity).getNextStartedActivity();
        // The help item opens the sun help page through ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("https://sites.google.com/view/examplesite/help/sun", help.getDataString());
        // The home button finishes the activity, as isFinishing confirms.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void turningTheDeviceKeepsThePickedDayAndTheButtons() {
        seedLocation(48.8566f, 2.3522f, "Europe/Paris", false);
        ActivityController<SunActivity> controller = AppRunner.openTile(9, SunActivity.class);
        SunActivity activity = controller.get();
        pickDate(activity, R.id.datePickerButton, R.id.exposureDatePicker, 2024, 5, 21);
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Robolectric recreates the activity on this configuration change. The controller then
        // holds the new instance, which is why the activity is read again from controller.get().
        controller.configurationChange(landscape);
        ShadowLooper.idleMainLooper();
        activity = controller.get();
        // The picked day survives the recreation.
        assertTrue(text(activity, R.id.dateText).startsWith("6/21/2024\n"));
        // The day buttons still work on the recreated screen, and the rows are recomputed for 22
        // June.
        activity.findViewById(R.id.nextDay).performClick();
        assertTrue(text(activity, R.id.dateText).startsWith("6/22/2024\n"));
        assertEquals("5:05 AM - 5:22 AM", exposureRow(activity, 0)[1]);
    }
}

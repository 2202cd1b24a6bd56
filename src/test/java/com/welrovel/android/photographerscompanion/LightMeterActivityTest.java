/*
 * Robolectric tests for LightMeterActivity first set up the fake device: light sensors through
 * ShadowSensor and a back camera through ShadowCameraCharacteristics. They also seed the
 * activity's class-named preferences, all before the screen is built, since what exists at start
 * decides which readings it offers. Sensor events then reach the registered listeners through
 * send, while wheels, tabs, buttons, menu items and keys are driven as a user would drive them.
 * The asserts read the shown lux, kelvin, time or aperture, EV and optimized value, and worked
 * numbers check them against the formulas in the class comment. Several tests destroy the activity
 * and start it again to check that settings and readings come back.
 */
package com.welrovel.android.photographerscompanion;

import static com.welrovel.android.photographerscompanion.AppRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import antistatic.spinnerwheel.AbstractWheel;

import com.google.android.material.slider.Slider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * The light meter (tile 13) on the default camera (CANON EOS 700D: crop 1.6, full-stop apertures
 * f/1, 1.4, 2 ... f/8 at index 6, third-stop speeds from 30 s at index 0 with 1/125 s at 36,
 * third-stop ISO from 100 with 400 at 6). Incident time t = 266.407 · N² / (lux · ISO) (33.30 /
 * 12.5 %); reflected and camera t = 212 · N² / (lux · ISO).
 */
@RunWith(RobolectricTestRunner.class)
public class LightMeterActivityTest {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Sensors are added, and events broadcast, through the shadow of this manager.
     */
    private static SensorManager sensors() {
        return (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
    }

    /** Adds a sensor of that type to the device, before the screen starts. */
    private static Sensor addSensor(int type) {
        // The sensor is registered with the fake manager before the activity is built, so it is
        // already present when the screen starts.
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sensors()).addSensor(sensor);
        return sensor;
    }

    private static void send(Sensor sensor, float... values) {
        // Builds one event with these values and delivers it to every listener registered for the
        // sensor. As the tests show, the first value is read as lux and, for the light sensor, the
        // second as kelvin.
        shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
    }

    /** A back camera with that maximum digital zoom. */
    private static void addBackCamera(float maxZoom) {
        // Camera "0" faces back and has a 4000 × 3000 active array. Only the keys set here exist
        // on its characteristics.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(characteristics).set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        shadowOf(characteristics).set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, maxZoom);
        shadowOf((CameraManager) app().getSystemService(Context.CAMERA_SERVICE)).addCamera("0", characteristics);
    }

    private static SharedPreferences.Editor seed() {
        // Writes go to the activity's own preferences, named after its class. Callers commit
        // before start so the values are there at creation.
        return app().getSharedPreferences(LightMeterActivity.class.getName(), Context.MODE_PRIVATE).edit();
    }

    private static ActivityController<LightMeterActivity> startController() {
        // setup runs create, start and resume, so the returned screen is live.
        return Robolectric.buildActivity(LightMeterActivity.class, AppRunner.tileIntent(13)).setup();
    }

    private static LightMeterActivity start() {
        return startController().get();
    }

    /** Drags a wheel by that many items (negative: back), as a finger does. */
    private static void drag(Activity activity, int wheelId, int items) {
        View wheel = activity.findViewById(wheelId);
        // The gesture starts at a fixed y of 2000, not at the wheel's height. A positive count
        // moves the finger up by items · step, and a negative count moves it down. For example,
        // with a height of 90 the step is 30, and −10 items move the finger from 2000 to 2300.
        int step = Math.max(1, wheel.getHeight() / 3);
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 2000, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 5, 2000 - items * step, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 2000 - items * step, 0));
    }

    /** Taps a wheel and types the value into its dialog. */
    private static void type(Activity activity, int wheelId, String value) {
        activity.findViewById(wheelId).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.Edit)).setText(value);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the posted updates run, so the wheels and results are current when the caller
        // asserts.
        ShadowLooper.idleMainLooper();
    }

    private static int item(Activity activity, int wheelId) {
        return ((AbstractWheel) activity.findViewById(wheelId)).getCurrentItem();
    }

    @Test
    public void incidentReadingFromTheMainScreen() {
        Sensor light = addSensor(Sensor.TYPE_LIGHT);
        LightMeterActivity activity = AppRunner.openTile(13, LightMeterActivity.class).get();
        // Opened from the main screen, the toolbar shows the screen title, and the camera model
        // field shows the default camera.
        assertEquals("Light meter", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("CANON EOS 700D", text(activity, R.id.camera_model));
        assertEquals("Time", text(activity, R.id.result_label));
        // Only a sensor event sets the live lux; the measured lux changes only when a measure is
        // taken.
        send(light, 1000f);
        assertEquals("1000 lx", text(activity, R.id.sensor_lux));
        assertEquals("8.64", text(activity, R.id.sensor_ev));          // log2(1000 / 2.5)
        // Measuring copies the live lux into the measured value that the result is computed from.
        activity.findViewById(R.id.measure_button).performClick();
        assertEquals("1000 lx", text(activity, R.id.measured_lux));
        // f/8, ISO 100: 266.407 · 64 / 100000 = 0.1705 s
        assertEquals("1/6 s (1/6 s)", text(activity, R.id.result_value));
        assertEquals("8.6 EV (EV100=8.6)", text(activity, R.id.exposure_value));   // log2(64 / 0.1705)
        // 22 third steps below 30 s, less 3 and the +1 EV step: step 18 = 1/2 s
        assertEquals("1/2 s", text(activity, R.id.optimized_value));
        assertEquals("4", text(activity, R.id.focal_limit));           // ceil(1 / (0.1705 · 1.61))
    }

    @Test
    public void volumeKeyMeasuresWithTheColourTemperature() {
        Sensor light = addSensor(Sensor.TYPE_LIGHT);
        // A second sensor type is added. As the later asserts show, its events appear as an
        // ambient value beside the light sensor's own temperature.
        Sensor colour = addSensor(65587);
        LightMeterActivity activity = start();
        // The light sensor's event carries two values: 2000 lx and 5000, which the screen shows in
        // kelvin once a measure is taken.
        send(light, 2000f, 5000f);
        // changes under 1 lx are sensor noise
        send(light, 2000.5f, 5000f);
        // The 0.5 lx change is under the 1 lx threshold, so the shown lux stays at 2000.
        assertEquals("2000 lx", text(activity, R.id.sensor_lux));
        // The kelvin row stays hidden until a measure is taken.
        assertEquals(View.GONE, visibility(activity, R.id.kelvin_layout));
        // onKeyDown returns true for volume up, so the key is consumed, and it takes a measure as
        // the button does.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals("2000 lx", text(activity, R.id.measured_lux));
        assertEquals(View.VISIBLE, visibility(activity, R.id.kelvin_layout));
        assertEquals("5000 K", text(activity, R.id.measured_kelvin));
        assertNotNull(((ImageView) activity.findViewById(R.id.kelvin_scale)).getDrawable());
        // the ambient colour sensor is shown beside the light sensor's own value
        send(colour, 0f, 4000f);
        // Volume down also measures, and this time it picks up the ambient 4000 K sent just
        // before.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals("5000 K (ambient 4000 K)", text(activity, R.id.measured_kelvin));
    }

    @Test
    public void sharedReadingClosesTheAmbientTemperature() {
        Sensor light = addSensor(Sensor.TYPE_LIGHT);
        Sensor colour = addSensor(65587);
        LightMeterActivity activity = start();
        send(light, 2000f, 5000f);
        send(colour, 0f, 4000f);
        // Measuring after both sensors have sent values puts the ambient value into the colour
        // temperature line of the shared text.
        activity.findViewById(R.id.measure_button).performClick();
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("\nColour temperature 5000 K (ambient 4000 K)\n"));
    }

    @Test
    public void withoutACameraASavedCameraReadingFallsBackToTheLightSensor() {
        addSensor(Sensor.TYPE_LIGHT);
        // Type 2 is the saved camera reading. With no camera added, the screen falls back to the
        // light sensor: the preview is invisible and the reflectance row is shown.
        seed().putInt("LightType", 2).commit();
        LightMeterActivity activity = start();
        assertEquals(View.INVISIBLE, visibility(activity, R.id.camera_preview_layout));
        assertEquals(View.VISIBLE, visibility(activity, R.id.reflectance_layout));
    }

    @Test
    public void reflectedReadingHidesTheReflectance() {
        addSensor(Sensor.TYPE_LIGHT);
        LightMeterActivity activity = start();
        // saved measure 500 lx, f/8, ISO 100: 266.407 · 64 / 50000 = 0.341 s
        assertEquals("1/3 s (1/3 s)", text(activity, R.id.result_value));
        activity.findViewById(R.id.tab_reflected).performClick();
        // Reflected metering uses 212 with no reflectance, so both reflectance rows are hidden.
        assertEquals("1/4 s (1/4 s)", text(activity, R.id.result_value));     // 212 · 64 / 50000 = 0.271 s
        assertEquals(View.GONE, visibility(activity, R.id.reflectance_label));
        assertEquals(View.GONE, visibility(activity, R.id.reflectance_layout));
        activity.findViewById(R.id.tab_incident).performClick();
        // Going back to incident restores the 12.5 % time and the reflectance row.
        assertEquals("1/3 s (1/3 s)", text(activity, R.id.result_value));
        assertEquals(View.VISIBLE, visibility(activity, R.id.reflectance_layout));
    }

    @Test
    public void cameraReadingSwitchesThePreviewOn() {
        Sensor light = addSensor(Sensor.TYPE_LIGHT);
        addBackCamera(4f);
        LightMeterActivity activity = start();
        assertEquals(View.INVISIBLE, visibility(activity, R.id.camera_preview_layout));
        // Tapping the camera label switches to the camera reading and shows the preview. The light
        // sensor's fields show an em dash, and the reflectance row hides.
        activity.findViewById(R.id.camera_label).performClick();
        assertEquals(View.VISIBLE, visibility(activity, R.id.camera_preview_layout));
        assertEquals("\u2014", text(activity, R.id.sensor_lux));
        assertEquals("\u2014", text(activity, R.id.sensor_ev));
        assertEquals(View.GONE, visibility(activity, R.id.reflectance_layout));
        // the camera's reading: 500 lx by default, 212 · 64 / 50000 = 0.271 s
        assertEquals("1/4 s (1/4 s)", text(activity, R.id.result_value));
        // no preview runs on the host, so a measure brings no capture (only the sensor's value)
        send(light, 1000f);
        // While the camera reading is active, light sensor events do not change the shown lux.
        assertEquals("\u2014", text(activity, R.id.sensor_lux));
        activity.findViewById(R.id.measure_icon).performClick();
        // Advancing the clock 500 ms runs any delayed measure work. With no capture, the measured
        // lux stays at 500.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("500 lx", text(activity, R.id.measured_lux));
        // Back on incident, the preview hides and the 1000 lx received while the camera was active
        // appears. The result is the incident time 266.407 · 64 / 100000 = 0.1705 s, shown as 1/6
        // s.
        activity.findViewById(R.id.tab_incident).performClick();
        assertEquals(View.INVISIBLE, visibility(activity, R.id.camera_preview_layout));
        assertEquals("1000 lx", text(activity, R.id.sensor_lux));
        assertEquals("1/6 s (1/6 s)", text(activity, R.id.result_value));
    }

    @Test
    public void withoutALightSensorTheCameraMeasuresAndZooms() {
        addBackCamera(4f);
        // the saved reading is the light sensor's: the camera starts from 500 lx
        seed().putFloat("LuxMeasure", 1000f).commit();
        LightMeterActivity activity = start();
        // Without a light sensor, the sensor layout is gone and the camera reading is active from
        // the start, so the saved 1000 lx is not shown.
        assertEquals(View.GONE, visibility(activity, R.id.light_sensor_layout));
        assertEquals(View.VISIBLE, visibility(activity, R.id.camera_preview_layout));
        assertEquals("500 lx", text(activity, R.id.measured_lux));
        // the zoom runs over the camera's digital zoom: 0..3 for 1x..2x
        Slider zoom = activity.findViewById(R.id.slider_zoom);
        // With a maximum digital zoom of 4, the zoom slider ends at 3.
        assertEquals(3f, zoom.getValueTo(), 0);
        zoom.setValue(3f);
        // a double tap goes back to no zoom
        long now = SystemClock.uptimeMillis();
        // A down, an up 50 ms later and a second down at 100 ms form a double tap on the activity,
        // which resets the zoom slider to 0.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now + 100, now + 100, MotionEvent.ACTION_DOWN, 100, 100, 0));
        assertEquals(0f, zoom.getValue(), 0);
        // a refused camera is told
        activity.onRequestPermissionsResult(6, new String[]{android.Manifest.permission.CAMERA},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        assertEquals("Camera access refused", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void apertureModeComputesTheAperture() {
        addSensor(Sensor.TYPE_LIGHT);
        // Seeds 1000 lx, speed item 36 (1/125 s) and ISO item 6 (400).
        seed().putFloat("LuxMeasure", 1000f).putInt("SpeedItem", 36).putInt("ISOItem", 6).commit();
        LightMeterActivity activity = start();
        // Aperture mode hides the aperture wheel and shows the speed wheel, whose value then
        // drives the result.
        activity.findViewById(R.id.button_aperture_mode).performClick();
        assertEquals("Aperture", text(activity, R.id.result_label));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.wheel_aperture));
        assertEquals(View.VISIBLE, visibility(activity, R.id.wheel_speed));
        // sqrt(1000 · 400 / 125 / 266.407) = 3.47, nearest f/4
        assertEquals("f/4.0", text(activity, R.id.result_value));
        // f/4 is 12 third steps above f/1, less 4: f/1 · 2^(8/6)
        assertEquals("f/2.5", text(activity, R.id.optimized_value));
        // The EV uses the unrounded aperture 3.47: log2(3.47² · 125) = 10.55. Subtracting log2(400
        // / 100) = 2 gives an EV100 of 8.55.
        assertEquals("10.6 EV (EV100=8.6)", text(activity, R.id.exposure_value));
        // Speed mode swaps the two wheels back.
        activity.findViewById(R.id.button_speed_mode).performClick();
        assertEquals("Time", text(activity, R.id.result_label));
        assertEquals(View.VISIBLE, visibility(activity, R.id.wheel_aperture));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.wheel_speed));
    }

    @Test
    public void plusZeroEvMovesTheOptimizedValueBackAStep() {
        addSensor(Sensor.TYPE_LIGHT);
        // 1000 lx at f/8 and ISO 100 gives 0.1705 s, whose optimized value is 1/2 s.
        seed().putFloat("LuxMeasure", 1000f).commit();
        LightMeterActivity activity = start();
        assertEquals("1/2 s", text(activity, R.id.optimized_value));
        // The +0 EV tab moves the optimized value one third step back, and the +1 EV tab restores
        // it.
        activity.findViewById(R.id.tab_more0ev).performClick();
        assertEquals("1/3 s", text(activity, R.id.optimized_value));     // step 19 = 0.4 s
        activity.findViewById(R.id.tab_more1ev).performClick();
        assertEquals("1/2 s", text(activity, R.id.optimized_value));
    }

    @Test
    public void reflectanceFromTheListOrTyped() {
        addSensor(Sensor.TYPE_LIGHT);
        LightMeterActivity activity = start();
        Spinner spinner = activity.findViewById(R.id.spinner_reflectance);
        // Position 1 is the default 12.5 % reflectance, which matches 1/3 s for the saved 500 lx.
        assertEquals(1, spinner.getSelectedItemPosition());
        spinner.setSelection(2);
        // Idling lets the spinner's selection listener run, so the result is recomputed for the
        // new reflectance.
        ShadowLooper.idleMainLooper();
        // 4 %: 33.30 / 0.04 · 64 / 50000 = 1.07 s
        assertEquals("1 s (1 s)", text(activity, R.id.result_value));
        // A long click opens a dialog filled in with the current percentage.
        spinner.performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        EditText input = dialog.findViewById(R.id.edit_value);
        assertEquals("4", input.getText().toString());
        input.setText("21");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // A typed value becomes a new entry at position 0, its label padded with spaces as the
        // assert shows.
        assertEquals(0, spinner.getSelectedItemPosition());
        assertEquals("21%        ", spinner.getSelectedItem().toString());
        assertEquals("1/5 s (1/5 s)", text(activity, R.id.result_value));    // 33.30 / 0.21 · 64 / 50000 = 0.203 s
        // an empty entry falls back to 12.5 %
        spinner.performLongClick();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edit_value)).setText("");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // An empty entry selects position 1 again, and the result returns to 1/3 s for 500 lx at
        // 12.5 %.
        assertEquals(1, spinner.getSelectedItemPosition());
        assertEquals("1/3 s (1/3 s)", text(activity, R.id.result_value));
    }

    @Test
    public void calibrationIsKeptPerLightType() {
        addSensor(Sensor.TYPE_LIGHT);
        // Seeds 1000 lx and 5000 K as the saved reading.
        seed().putFloat("LuxMeasure", 1000f).putFloat("KelvinMeasure", 5000f).commit();
        LightMeterActivity activity = start();
        // Dragging ten items back stops the lux calibration wheel at item 0, which scales 1000 lx
        // by +50 %.
        drag(activity, R.id.wheel_calibration, -10);
        assertEquals(0, item(activity, R.id.wheel_calibration));
        assertEquals("1500 lx", text(activity, R.id.measured_lux));       // +50 %
        // Dragging the colour calibration wheel ten items forward halves the kelvin, from 5000 K
        // to 2500 K.
        drag(activity, R.id.wheel_calibration_rgb, 10);
        assertEquals("2500 K", text(activity, R.id.measured_kelvin));     // -50 %
        // The reflected type keeps its own calibration at item 10, where 1000 lx shows unchanged.
        // Going back to incident brings back item 0 and the +50 %.
        activity.findViewById(R.id.tab_reflected).performClick();
        assertEquals(10, item(activity, R.id.wheel_calibration));
        assertEquals("1000 lx", text(activity, R.id.measured_lux));
        activity.findViewById(R.id.tab_incident).performClick();
        assertEquals(0, item(activity, R.id.wheel_calibration));
        assertEquals("1500 lx", text(activity, R.id.measured_lux));
    }

    @Test
    public void typedValuesTurnTheWheels() {
        addSensor(Sensor.TYPE_LIGHT);
        seed().putFloat("LuxMeasure", 1000f).commit();
        LightMeterActivity activity = start();
        // Each typed value moves its wheel to the matching item: f/5.6 is index 5 in the full-stop
        // list, 1/125 s is index 36 and ISO 400 is index 6.
        type(activity, R.id.wheel_aperture, "5.6");
        type(activity, R.id.wheel_speed, "1/125");
        type(activity, R.id.wheel_iso, "400");
        assertEquals(5, item(activity, R.id.wheel_aperture));
        assertEquals(36, item(activity, R.id.wheel_speed));
        assertEquals(6, item(activity, R.id.wheel_iso));
        // 266.407 · 31.36 / (1000 · 400) = 0.0209 s
        assertEquals("1/48 s (1/48 s)", text(activity, R.id.result_value));
    }

    @Test
    public void timerCountsDownTheComputedTime() {
        addSensor(Sensor.TYPE_LIGHT);
        // 1 lx at f/8 and ISO 100 gives a time long enough for the timer to show minutes.
        seed().putFloat("LuxMeasure", 1f).commit();
        LightMeterActivity activity = start();
        // 266.407 · 64 / 100 = 170.5 s
        assertEquals("2 min 51 s (2 min 51 s)", text(activity, R.id.result_value));
        // Starting the timer and idling lets its first display show the full time.
        activity.findViewById(R.id.timer_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("00:02:51", text(activity, R.id.timer_action));
        // Ten seconds of looper time take the countdown from 2:51 to 2:41.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals("00:02:41", text(activity, R.id.timer_action));
        activity.findViewById(R.id.timer_action).performClick();          // pause
        // While paused, five seconds pass with no change.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("00:02:41", text(activity, R.id.timer_action));
        activity.findViewById(R.id.timer_action).performClick();          // resume
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("00:02:40", text(activity, R.id.timer_action));
        // A long click on the timer button restarts the count from the full 171 s.
        activity.findViewById(R.id.timer_button).performLongClick();      // start again
        ShadowLooper.idleMainLooper();
        assertEquals("00:02:51", text(activity, R.id.timer_action));
    }

    @Test
    public void equivalentExposureGetsTheComputedSide() {
        addSensor(Sensor.TYPE_LIGHT);
        seed().putFloat("LuxMeasure", 1000f).commit();
        LightMeterActivity activity = start();
        // The equivalent exposure button starts EquivalentExposureActivity with the current ISO,
        // aperture and time as extras.
        activity.findViewById(R.id.equivalent_exposure).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EquivalentExposureActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(100, next.getIntExtra("SrcIsoValue", 0));
        assertEquals(8.0, next.getDoubleExtra("SrcApertureValue", 0), 1e-9);
        // The time extra is the unrounded 0.1705 s, not the displayed 1/6 s.
        assertEquals(0.17050, next.getDoubleExtra("SrcSpeedValue", 0), 1e-5);
        // computed aperture: sqrt(1000 · 100 · 30 / 266.407) = 106.12 with the wheel's 30 s
        activity.findViewById(R.id.button_aperture_mode).performClick();
        activity.findViewById(R.id.equivalent_exposure).performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(106.12, next.getDoubleExtra("SrcApertureValue", 0), 0.01);
        assertEquals(30.0, next.getDoubleExtra("SrcSpeedValue", 0), 1e-9);
    }

    @Test
    public void menuSharesTheReadingOpensHelpAndGoesBack() {
        // With neither a light sensor nor a camera added, the saved type 2 reading and its 1000 lx
        // are shared as a reflected reading.
        seed().putFloat("LuxMeasure", 1000f).putInt("LightType", 2).commit();
        LightMeterActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_share);
        // The share starts a chooser whose EXTRA_INTENT is the text intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Light meter", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // the camera's reading (1000 lx, 212 · 64 / 100000 = 0.136 s)
        assertEquals("CANON EOS 700D (x1.6)\n\nReflected 1000 lx\nColour temperature 0 K\n"
                + "f/8.0, ISO 100, \u231b 1/7 s (1/7 s), 8.9 EV (EV\u2081\u2080\u2080=8.9)\n",
                share.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(activity).clickMenuItem(R.id.action_help);
        assertEquals("https://sites.google.com/view/examplesite/help/lightmeter", shadowOf(activity).getNextStartedActivity().getDataString());
        // The toolbar's home item finishes the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsAreKeptBetweenStarts() {
        Sensor light = addSensor(Sensor.TYPE_LIGHT);
        ActivityController<LightMeterActivity> controller = startController();
        LightMeterActivity activity = controller.get();
        // +0 EV, reflected metering, aperture mode and a 1000 lx measure are set before the
        // lifecycle ends, and all of them must come back on the second start.
        activity.findViewById(R.id.tab_more0ev).performClick();
        activity.findViewById(R.id.tab_reflected).performClick();
        activity.findViewById(R.id.button_aperture_mode).performClick();
        send(light, 1000f);
        activity.findViewById(R.id.measure_button).performClick();
        controller.pause().stop().destroy();
        // start builds a new activity that reads the same class-named preferences.
        activity = start();
        assertEquals("1000 lx", text(activity, R.id.measured_lux));
        assertEquals(View.GONE, visibility(activity, R.id.reflectance_layout));
        assertEquals("Aperture", text(activity, R.id.result_label));
        // reflected, 30 s: sqrt(1000 · 100 · 30 / 212) = 119, nearest f/128
        assertEquals("f/128.0", text(activity, R.id.result_value));
        // +0 EV: 42 third steps above f/1, less 3: f/90
        assertEquals("f/90.0", text(activity, R.id.optimized_value));
    }
}

/*
 * Runs a light meter screen that turns a lux and color temperature reading into an exposure.
 * Readings come from the ambient light sensor and two vendor sensor types through onSensorChanged,
 * or from the camera through the CameraController exposure listener. refreshMeasurement copies the
 * live sensor values into the incident fields, or asks the camera for a picture. updateDisplay
 * corrects the stored reading with the calibration wheels, solves for shutter speed or aperture
 * depending on unlockWheel, and redraws the results, kelvin scale, focal limit and timer. Wheel,
 * spinner, tab, slider and gesture callbacks only change the shared selectedItems, lightType,
 * reflectance and zoom state before calling updateDisplay, while preferences are read in onCreate
 * before initViews and written in onStop.
 */
package com.welrovel.android.photographerscompanion;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.slider.Slider;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.camera.CameraController;
import app.camera2.CameraData;
import app.camera2.LensData;
import app.ui.AttrIds;
import app.ui.CountdownAlarm;
import app.ui.ExternalLinks;
import app.ui.LightMeterSliderListener;
import app.ui.LocaleManager;
import app.ui.PermissionHelper;
import app.ui.ScreenMetrics;
import app.ui.ViewHelper;
import wheel.StringWheelAdapter;

/*LightMeterActivity.java
a light meter application
*/
public class LightMeterActivity extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener, 
SensorEventListener, ScaleGestureDetector.OnScaleGestureListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

	// Elements of the class
	private static long savedCountdownMillis;
	/**
	 * Timer state kept in static fields so it outlives this activity instance: onDestroy stores
	 * the timer's state and remaining time here, and each updateDisplay hands them back to
	 * timer.restore.
	 */
	private static byte savedCountdownMode; 
	private ViewHelper ui;
	private FocalLengthHelper exposureDisplay;
	private ExposureTable exposureTables;
	private final ScreenMetrics lifecycle = new ScreenMetrics(this);
	private boolean immersiveMode = false;
	private boolean keepScreenOn = false;
	private boolean destroyed = false;
	private CountdownAlarm timer;
	private SensorManager sensorManager;
	private Sensor lightSensor = null;
	private Sensor colorSensor = null;
	private Sensor auxSensor = null;
	/**
	 * Latest lux from the ambient light sensor, shown live by updateLuxAndEv; it only becomes the
	 * measurement used for exposure when refreshMeasurement copies it into luxIncident.
	 */
	private double luxReading = 1;
	/**
	 * Second value of the light sensor event when the event carries one; refreshMeasurement
	 * prefers it over colorKelvin as the incident color temperature, and a value of 0 hides the
	 * ambient figure in the kelvin text.
	 */
	private double auxReading = 0;
	/**
	 * Color temperature in kelvin from either vendor color sensor, 0 until one of them reports.
	 */
	private double colorKelvin = 0;
	/**
	 * Stored measurements per source: the incident pair comes from the light sensors via
	 * refreshMeasurement, the reflected pair from the camera listener. A kelvin of -1 becomes 0
	 * after Math.max in updateDisplay, which hides the kelvin row, and loadPreferences replaces
	 * both lux values before first use.
	 */
	private double luxIncident = -1;
	private double luxReflected = -1;
	private double kelvinIncident = -1;
	private double kelvinReflected = -1;
	/**
	 * Reflectance fraction used only for incident metering, 0.125 by default; 0.25 halves
	 * apertureFactor in updateDisplay compared with 0.125.
	 */
	private float reflectance;
	/**
	 * Metering source: 0 incident light sensor, 1 reflected light sensor, 2 camera. It indexes
	 * calibrationItems and exposureWheelIds, so it must stay in 0..2.
	 */
	private int lightType;
	/**
	 * Wheel positions: 0 aperture, 1 shutter speed and 2 ISO index into the ExposureTable arrays;
	 * 3 lux calibration and 4 kelvin calibration index into stopFactors.
	 */
	private final int[] selectedItems = new int[5];
	/**
	 * Lux calibration position remembered for each light type while another type is active; the
	 * active type's value lives in selectedItems[3] instead, and the tab handlers swap them.
	 */
	private final int[] calibrationItems = new int[3];
	/**
	 * Multipliers for the calibration wheels, in the same order as their labels: position 0 (+50%)
	 * gives 1.5, position 10 (0) gives 1 and position 20 (-50%) gives 0.5. Both wheels have 21
	 * labels, so every wheel position is a valid index here.
	 */
	private final double[] stopFactors = new double[]{
		1.5, 			// 2**0,585
		1.45,			// 2**0,536
		1.4,			// 2**0,485
		1.35,			// 2**0,434
		1.3,			// 2**0,378
		1.25,			// 2**0,322
		1.2,			// 2**0,263
		1.15,			// 2**0,203
		1.1,			// 2**0,137
		1.05,			// 2**0,07
		1,
		0.95,			// 2**-0,07
		0.9,			// 2**-0,137
		0.85,			// 2**-0,203
		0.8,			// 2**-0,263
		0.75,			// 2**-0,322
		0.7,			// 2**-0,378
		0.65,			// 2**-0,434
		0.6,			// 2**-0,485
		0.55,			// 2**-0,536
		0.5,			// 2**-0,585
	};
	/**
	 * Which value updateDisplay computes: 1 solves for aperture from the chosen speed, 2 solves
	 * for shutter speed from the chosen aperture; the wheel of the computed value is hidden.
	 */
	private int unlockWheel = 2;
	/**
	 * Extra exposure for the optimized result, 0 or 1 EV; adding 3 selects tab_more0ev or
	 * tab_more1ev in exposureWheelIds.
	 */
	private int optimizedEvOffset;
	/**
	 * Results of the last updateDisplay, reused by the share text and by the equivalent exposure
	 * extras.
	 */
	private double aperture;
	private double shutterSpeed;
	private double exposureValue;
	private double ev100;
	/**
	 * Set while a wheel is being scrolled so changing listeners skip intermediate positions; one
	 * flag is shared by all five wheels.
	 */
	private boolean suppressWheelEvents = false;
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;
	/**
	 * Preview zoom as a factor from 1 upward; a slider value v maps to it as v / (maxZoom - 1) +
	 * 1.
	 */
	private float zoomFactor = 1;
	private CameraController meter;
	/**
	 * Number of cameras reported by the controller; 0 disables camera metering and the camera
	 * switch.
	 */
	private int meterModeCount;
	/**
	 * Highlightable tabs, indexed by lightType for positions 0..2 and by optimizedEvOffset + 3 for
	 * positions 3..4.
	 */
	private final int[] exposureWheelIds = new int[] {R.id.tab_incident, R.id.tab_reflected, R.id.tab_camera, R.id.tab_more0ev, R.id.tab_more1ev};
	/**
	 * Camera selection index passed to selectCameraByFacing, or -1 when no camera exists.
	 */
	private int modeIndex = -1;
	/**
	 * Chooses the first camera in initViews, 1 when true and 0 when false, and is flipped on every
	 * camera switch.
	 */
	private boolean cycleForward = true;
	/**
	 * Single-slot holder for the decoded color temperature scale; onDestroy recycles the bitmap
	 * and sets the slot to null.
	 */
	private final Bitmap[] scaleBitmap = new Bitmap[1];
	private final Handler handler = new Handler();
	/**
	 * Posted by the camera exposure listener to redraw after a measurement; updateDisplay returns
	 * early once destroyed is set, so a post that runs after onDestroy draws nothing.
	 */
	private final Runnable updateRunnable = this::updateDisplay;

	// Create option menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Load the menu from resources
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_light_meter, menu);
		return true;
	}

	// Select option menu item
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu choice
		int id = item.getItemId();
		// Back to home page
		if (id == android.R.id.home) {
			// Sets the countdown to state 0 before navigating back, so the state onDestroy saves
			// into savedCountdownMode starts from 0.
			timer.setState((byte) 0);
			getOnBackPressedDispatcher().onBackPressed();
			return true;
		// Help
		} else if (id == R.id.action_help) {
			new ExternalLinks(this).openHelp("LightMeter");
			return true;			
		// Share
		} else if (id == R.id.action_share) {
			// Builds the shared text from the current state without measuring again: camera and
			// crop factor, light type, corrected lux and kelvin, then the exposure result.
			String messageText = PhotoUtils.formatLocale(Locale.getDefault(), "%s %s (x%.1f)\n\n", 
			exposureTables.camera.cameraEntry.getCompanyName(), exposureTables.camera.cameraEntry.getModelName(), exposureTables.getCropFactor());
			if (lightType == 0) {
				messageText += String.format("%s ", getString(R.string.cm_incident));
			} else {
				messageText += String.format("%s ", getString(R.string.cm_reflected));
			}
			// Applies the lux calibration factor to the measurement of the active source, the
			// camera reading for type 2 and the sensor reading otherwise; Math.max keeps the value
			// at 1 lx or more.
			double localLux = Math.max(1, (lightType == 2 ? luxReflected : luxIncident) * stopFactors[selectedItems[3]]);
			if (localLux < 1) {
				messageText += PhotoUtils.formatLocale(Locale.getDefault(), "%.2f lx\n", localLux);
			} else {
				messageText += PhotoUtils.formatLocale(Locale.getDefault(), "%d lx\n", Math.round(localLux));
			}
			// Kelvin uses the second calibration wheel; a missing reading of -1 becomes 0 here.
			double localKelvin = Math.max(0, (lightType == 2 ? kelvinReflected : kelvinIncident) * stopFactors[selectedItems[4]]);
			if ((colorKelvin == 0) || (auxReading == 0)) {
				messageText += PhotoUtils.formatLocale(Locale.getDefault(), "%s %d K\n", getString(R.string.luminance), Math.round(localKelvin));
			} else {
				messageText += PhotoUtils.formatLocale(Locale.getDefault(), "%s %d K (%s %d K)\n", getString(R.string.luminance), Math.round(localKelvin), 
				getString(R.string.ambient), Math.round(colorKelvin));
			}
			// In shutter speed mode the text already shown in result_value is reused, so the
			// shared time matches the screen; in aperture mode the wheel speed is formatted
			// instead, for example 0.008 s as 1/125 s.
			TextView timeView = findViewById(R.id.result_value);
			messageText += PhotoUtils.formatLocale(Locale.getDefault(), "f/%.1f, ISO %d, \u231b %s, %.1f EV (EV\u2081\u2080\u2080=%.1f)\n", aperture, 
			exposureTables.isoValues[selectedItems[2]], unlockWheel == 2 ? timeView.getText() : formatShutterSpeed(this.shutterSpeed), exposureValue, ev100);
			startActivity(ViewHelper.createShareIntent(getString(R.string.approximate), 
			getString(R.string.buttonLightMeter), messageText));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	// Create the GUI
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters here: sensors and the camera controller are set up first, loadPreferences
		// then fills the exposure tables and selections, and initViews comes last because it reads
		// meterModeCount, exposureTables and selectedItems.
		super.onCreate(savedInstanceState);
		
		Logger.log("-> Enter LightMeter");
		// Sensor manager and light sensor
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
			// Vendor specific color sensors
			colorSensor = sensorManager.getDefaultSensor(65578);
			// Either color sensor may be missing; null sensors are skipped when registering in
			// onResume.
			auxSensor = sensorManager.getDefaultSensor(65587);
		}

		// Request write external storage permission for Android < 11
		if (Build.VERSION.SDK_INT < 30) {
			PermissionHelper.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 
			R.string.write_access_is_necessary_to_save_pictures, (byte) 5);
		}

		// Countdown timer
		timer = new CountdownAlarm(this, R.id.timer_button, R.id.timer_text, R.id.timer_action);

		// Request external audio permission from Android 13
		if (Build.VERSION.SDK_INT >= 33) {
			PermissionHelper.requestPermission(this, Manifest.permission.READ_MEDIA_AUDIO, 
			R.string.reading_access_is_necessary_to_get_timer_alarms, (byte) 4);
		// Request external storage permission before Android 13
		} else {
			PermissionHelper.requestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, 
			R.string.reading_access_is_necessary_to_get_timer_alarms, (byte) 3);
		}

		// Setup camera
		meter = new CameraController(this);
		// Camera measurements arrive here and replace the reflected reading; the redraw is posted
		// 500 ms later on the handler created with this activity instead of being called directly.
		meter.setExposureListener((double lux, double colorTemp) -> {
			luxReflected = lux;
			kelvinReflected = colorTemp;
			handler.postDelayed(updateRunnable, 500);
		});
		// Read once here; initViews uses it to decide whether camera metering is offered.
		meterModeCount = meter.getCameraCount();
		// Request camera permission
		PermissionHelper.requestPermission(this, Manifest.permission.CAMERA, R.string.camera_access_is_necessary
		, (byte) 6);

		// Initialize gesture detectors
		gestureDetector = new GestureDetector(this, this);
		// Both detectors are fed from onTouchEvent, and only while lightType is 2.
		scaleDetector = new ScaleGestureDetector(this, this);

		// Decode without density scaling
		BitmapFactory.Options options = new BitmapFactory.Options();
		Resources resources = getResources();
		// inScaled false keeps the bitmap's pixel size independent of screen density, so the fixed
		// pixel coordinates used in makeBrightnessScale apply on every device.
		options.inScaled = false;
		// Load scale bitmap for later use
		scaleBitmap[0] = BitmapFactory.decodeResource(resources, R.drawable.color_temperature_scale, options);
		// Load preferences
		loadPreferences();
		// GUI initialization
		initViews();
	}
	
	// Set the language
	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context through LocaleManager before the activity is attached, so
		// resources resolve in the chosen language.
		Context context = LocaleManager.wrapContext(newBase);
		super.attachBaseContext(context);
	}

    // Set the new locale from resources
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // On API 25 and below, the override is applied to the resources directly. The super call
        // passes the argument.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1){ 
			Resources resources  = getResources();
			resources.updateConfiguration(overrideConfiguration, resources.getDisplayMetrics());
		}
		super.applyOverrideConfiguration(overrideConfiguration);
    }
	
	// Detect touching
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch goes to the views first and then always to onTouchEvent, so pinch and double
		// tap gestures reach the detectors even when they start over a child view; the result is
		// that of onTouchEvent.
		super.dispatchTouchEvent(ev);
		return onTouchEvent(ev);
	}

	// Detect clicks
	@Override
	public void onClick(View view) {
		// Central click dispatcher for the mode buttons, metering tabs, optimized EV tabs,
		// measure, camera switch, timer and equivalent exposure controls.
		int viewId = view.getId();
		// Computation mode selected
		if (viewId == R.id.button_aperture_mode) {
			selectMode(1);
		} else if (viewId == R.id.button_speed_mode) {
			selectMode(2);
		// Get incident light meter mode
		} else if (viewId == R.id.tab_incident) {
			// Switching light type saves the outgoing type's calibration position, loads the
			// incoming one into selectedItems[3] and moves the wheel, then moves the highlight
			// while lightType still holds the old value, because switchSettingsWheel needs it as
			// currentMode.
			if (lightType != 0) {
				((RelativeLayout) findViewById(R.id.camera_preview_layout)).setVisibility(View.INVISIBLE);
				meter.closeCamera();
				calibrationItems[lightType] = selectedItems[3];
				selectedItems[3] = calibrationItems[0];
				ui.setSliderValue(R.id.wheel_calibration, selectedItems[3]);
				switchSettingsWheel(0, lightType);
				lightType = 0;
				// Incident mode shows the live sensor lux again together with the reflectance
				// controls, which only incident metering uses.
				updateLuxAndEv();
				ui.setVisibilityById(R.id.reflectance_label, View.VISIBLE);
				ui.setVisibilityById(R.id.reflectance_layout, View.VISIBLE);
				updateDisplay();
			}
		// Get reflected light meter mode
		} else if (viewId == R.id.tab_reflected) {
			if (lightType != 1) {
				((RelativeLayout) findViewById(R.id.camera_preview_layout)).setVisibility(View.INVISIBLE);
				meter.closeCamera();
				calibrationItems[lightType] = selectedItems[3];
				selectedItems[3] = calibrationItems[1];
				ui.setSliderValue(R.id.wheel_calibration, selectedItems[3]);
				switchSettingsWheel(1, lightType);
				lightType = 1;
				updateLuxAndEv();
				ui.setVisibilityById(R.id.reflectance_label, View.GONE);
				ui.setVisibilityById(R.id.reflectance_layout, View.GONE);
				updateDisplay();
			}
		// Get camera light meter mode
		} else if ((viewId == R.id.camera_icon) || (viewId == R.id.camera_label)) {
			if (lightType != 2) {
				// Camera mode has no live lux, so the sensor fields show a dash; its reading
				// arrives only after a picture is taken.
				ui.setText(R.id.sensor_lux, "\u2014");
				ui.setText(R.id.sensor_ev, "\u2014");
				((RelativeLayout) findViewById(R.id.camera_preview_layout)).setVisibility(View.VISIBLE);
				meter.startPreview(R.id.camera_preview, true);
				calibrationItems[lightType] = selectedItems[3];
				selectedItems[3] = calibrationItems[2];
				ui.setSliderValue(R.id.wheel_calibration, selectedItems[3]);
				switchSettingsWheel(2, lightType);
				lightType = 2;
				ui.setVisibilityById(R.id.reflectance_label, View.GONE);
				ui.setVisibilityById(R.id.reflectance_layout, View.GONE);
				updateDisplay();
			}
		// Set optimized exposure to +0 EV
		} else if (viewId == R.id.tab_more0ev) {
			if (optimizedEvOffset != 0) {
				// The optimized tabs sit at exposureWheelIds positions 3 and 4, so the current
				// offset plus 3 names the tab to clear; moving from +1 to +0 EV clears position 4
				// and highlights 3.
				switchSettingsWheel(3, optimizedEvOffset + 3);
				optimizedEvOffset = 0;
				updateDisplay();
			}
		// Set optimized exposure to +1 EV
		} else if (viewId == R.id.tab_more1ev) {
			if (optimizedEvOffset != 1) {
				switchSettingsWheel(4, optimizedEvOffset + 3);
				optimizedEvOffset = 1;
				updateDisplay();
			}
		// Take a measurement
		} else if ((viewId == R.id.measure_button) || (viewId == R.id.measure_icon)) {
			refreshMeasurement();
		// Switch camera for preview
		} else if (viewId == R.id.switch_camera) {
			// Cycles modeIndex through 0..meterModeCount-1, for example 1, 0, 1 with two cameras,
			// and restarts the preview so the newly selected camera is opened. cycleForward flips
			// with each press, and initViews uses it to pick the camera when the views are
			// rebuilt.
			if ((modeIndex != -1) && (meterModeCount > 0)) {
				cycleForward = !cycleForward;
				modeIndex = (modeIndex + 1) % meterModeCount;
				meter.selectCameraByFacing(modeIndex);
				meter.closeCamera();
				meter.startPreview(R.id.camera_preview, true);
			}
		// Timer
		} else if (viewId == R.id.timer_button) {
			timer.toggleView();
		// Timer action
		} else if (viewId == R.id.timer_action) {
			timer.restartIfActive();
		// Click equivalent small button
		} else if (viewId == R.id.equivalent_exposure) {
			// Put additional parameters
			Bundle extra = new Bundle();
			// Passes ISO and the current aperture and speed pair to the equivalent exposure
			// screen, taking the computed value from this screen and the other one from its wheel.
			extra.putInt("SrcIsoValue", exposureTables.isoValues[selectedItems[2]]);
			// Only modes 1 and 2 add aperture and speed; any other unlockWheel value sends ISO
			// alone.
			switch (unlockWheel) {
			// Computed aperture
			case 1:
				extra.putDouble("SrcApertureValue", aperture);
				extra.putDouble("SrcSpeedValue", exposureTables.shutterSeconds(selectedItems[1]));
				break;
			// Computed shutter speed
			case 2:
				extra.putDouble("SrcApertureValue", exposureTables.apertureValues[selectedItems[0]]);
				extra.putDouble("SrcSpeedValue", shutterSpeed);
				break;
			}
			// Create the intent
			Intent intent = new Intent(this, EquivalentExposureActivity.class);
			// And it to the extras
			intent.putExtras(extra);
			// Start child activity
			startActivity(intent);
		}
	}

	// Volume keys take a measurement
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys are consumed as a measure trigger; every other key goes to the default
		// handling.
		if ((keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) && (keyCode != KeyEvent.KEYCODE_VOLUME_UP)) {
			return super.onKeyDown(keyCode, event);
		}
		refreshMeasurement();
		return true;
	}

	// Detect long clicks
	@Override
	public boolean onLongClick(View view) {
		// Returns true only for the two handled views, so other long clicks keep their default
		// behavior.
		int viewId = view.getId();
		// Long click timer
		if (viewId == R.id.timer_button) {
			timer.resumeTimer();
			return true;
		 // Long click spinner
		} else if (viewId == R.id.spinner_reflectance) {
			// Select the manual input reflectance
			showReflectanceDialog();
			return true;
		}
		return false;
	}
	
	// Set zoom with slider
	public static void adjustZoom(LightMeterActivity activity, Slider slider, float value, boolean fromUser) {
		// Static bridge so code outside the class can reach the private onZoomChanged of this
		// activity.
		activity.onZoomChanged(slider, value, fromUser);
	}
	
	
	// Detect slider changes in wheels
	private void setupWheels() {
        // Create a standard wheel object
        antistatic.spinnerwheel.AbstractWheel wheel = ui.setupSlider(R.id.wheel_aperture, 
        R.layout.item_slot_aperture, selectedItems[0], new StringWheelAdapter(this, exposureTables.apertureLabels));
		// Aperture changed
		wheel.addChangingListener((antistatic.spinnerwheel.AbstractWheel spinnerWheel, int oldNumber, int newNumber) -> {
			// Selected aperture item
			if (!suppressWheelEvents) {
				selectedItems[0] = newNumber;
			}
		});
		//Scroll event
		wheel.addScrollingListener(new antistatic.spinnerwheel.OnWheelScrollListener()
		{
			// onScrollingStarted sets suppressWheelEvents and onScrollingFinished clears it, so intermediate change
			// callbacks are ignored and the final item is read once here. The flag is shared by
			// every wheel.
			@Override
			public void onScrollingFinished(antistatic.spinnerwheel.AbstractWheel spinnerWheel) {
				suppressWheelEvents = false;
				selectedItems[0] = spinnerWheel.getCurrentItem();
				updateDisplay();
			}
			
			@Override
			public void onScrollingStarted(antistatic.spinnerwheel.AbstractWheel spinnerWheel) {
				suppressWheelEvents = true;
			}
		});
		//Click event
		wheel.addClickingListener((antistatic.spinnerwheel.AbstractWheel spinnerWheel, int itemIndex) -> {
			// A tap opens an input dialog tagged 0, which wheelListener uses to find the aperture
			// wheel again and parse the typed f-number.
			PhotoUtils.showApertureDialog(this, this, 0, 
			exposureTables.apertureLabels[selectedItems[0]], wheelListener);	
		});  
		// The aperture and speed wheels start visible; updateModeWidgets at the end hides the one
		// whose value is computed.
		wheel.setVisibility(View.VISIBLE);
		
        // Create a standard wheel object
        wheel = ui.setupSlider(R.id.wheel_speed, 
        R.layout.item_slot, selectedItems[1],  new StringWheelAdapter(this, exposureTables.speedLabels));
		// Speed changed
		wheel.addChangingListener((antistatic.spinnerwheel.AbstractWheel spinnerWheel, int oldNumber, int newNumber) -> {
			// Selected speed item
			if (!suppressWheelEvents) {
				selectedItems[1] = newNumber;
			}
		});
		//Scroll event
		wheel.addScrollingListener(new antistatic.spinnerwheel.OnWheelScrollListener()
		{
			@Override
			public void onScrollingFinished(antistatic.spinnerwheel.AbstractWheel spinnerWheel) {
				suppressWheelEvents = false;
				selectedItems[1] = spinnerWheel.getCurrentItem();
				updateDisplay();
			}
			
			@Override
			public void onScrollingStarted(antistatic.spinnerwheel.AbstractWheel spinnerWheel) {
				suppressWheelEvents = true;
			}
		});
		//Click event
		wheel.addClickingListener((antistatic.spinnerwheel.AbstractWheel spinnerWheel, int itemIndex) -> {
			// Speed labels lose their " s" suffix before being offered for editing; the tag 1
			// routes the answer to the speed case of wheelListener.
			PhotoUtils.showExposureTimeDialog(this, this, 1, 
			exposureTables.speedLabels[selectedItems[1]].replace(" s", ""), wheelListener);	
		}); 
		wheel.setVisibility(View.VISIBLE);
		
        // Create a standard wheel object
        wheel = ui.setupSlider(R.id.wheel_iso, 
        R.layout.item_slot, selectedItems[2],  new StringWheelAdapter(this, exposureTables.isoLabels));
		// ISO changed
		wheel.addChangingListener((antistatic.spinnerwheel.AbstractWheel spinnerWheel, int oldNumber, int newNumber) -> {
			// Selected ISO item
			if (!suppressWheelEvents) {
				selectedItems[2] = newNumber;
			}
		});
		//Scroll event
		wheel.addScrollingListener(new antistatic.spinnerwheel.OnWheelScrollListener()
		{
			@Override
			public void onScrollingFinished(antistatic.spinnerwheel.AbstractWheel spinnerWheel) {
				suppressWheelEvents = false;
				selectedItems[2] = spinnerWheel.getCurrentItem();
				updateDisplay();
			}
			
			@Override
			public void onScrollingStarted(antistatic.spinnerwheel.AbstractWheel spinnerWheel) {
				suppressWheelEvents = true;
			}
		});
		//Click event
		wheel.addClickingListener((antistatic.spinnerwheel.AbstractWheel spinnerWheel, int itemIndex) -> {
			// ISO uses an integer dialog with tag 2; the ISO wheel is never hidden because ISO is
			// always an input.
			PhotoUtils.showIntegerDialog(this, this, 2, 
			exposureTables.isoLabels[selectedItems[2]], wheelListener);	
		});   

		// Applies the saved mode only after both exposure wheels exist, since it changes their
		// visibility.
		updateModeWidgets(unlockWheel);
	}
	
	// Callback for wheel calibration changed
	private void onCalibrationWheelChanged(antistatic.spinnerwheel.AbstractWheel spinnerWheel, int oldNumber, int newNumber) {
		// Same skip-while-scrolling rule as the exposure wheels; the scroll listener in initViews
		// stores the final position.
		if (!suppressWheelEvents) {
			// Selected slider item
			selectedItems[3] = newNumber;
		}
	}
	
	// Callback for wheel rgb calibration changed
	private void onRgbWheelChanged(antistatic.spinnerwheel.AbstractWheel spinnerWheel, int oldNumber, int newNumber) {
		// Kelvin calibration counterpart of onCalibrationWheelChanged, writing index 4.
		if (!suppressWheelEvents) {
			// Selected slider item
			selectedItems[4] = newNumber;
		}
	}
	
	// Listener to apply on wheel
    private final PhotoUtils.InputCallback wheelListener = new PhotoUtils.InputCallback() {
        @Override
        public void onDone() {
            // Results come back through the shared PhotoUtils.cfg object, whose currentValue is
            // the tag the dialog was opened with: 0 aperture, 1 speed, 2 ISO.
            final PhotoUtils.DialogConfig dialogInput = PhotoUtils.cfg;
            if (dialogInput.confirmed) {
                final int[] wheelIds = new int[]{R.id.wheel_aperture, R.id.wheel_speed, R.id.wheel_iso};
                // The tag indexes wheelIds, so it must be 0..2 here, matching the tags passed in
                // setupWheels.
                antistatic.spinnerwheel.AbstractWheel wheel = findViewById(wheelIds[dialogInput.currentValue]);
                switch (dialogInput.currentValue) {
                    case 0:
                        // Unparseable aperture text falls back to the lens's maximum aperture, and
                        // apertureIndex picks the wheel position for the value.
                        double apertureValue = PhotoUtils.parseDoubleOr(dialogInput.text,
                                ((LensData) exposureTables.lens.result.getData()).getApertureMax());
                        wheel.setCurrentItem(exposureTables.apertureIndex(apertureValue));
                        break;
                    case 1:
                        double timeValue = PhotoUtils.parseShutterFraction(dialogInput.text);
                        wheel.setCurrentItem(exposureTables.speedIndex(timeValue));
                        break;
                    case 2:
                        // Unparseable ISO text falls back to the camera's minimum ISO.
                        int isoValue = PhotoUtils.parseIntOr(dialogInput.text,
                                ((CameraData) exposureTables.camera.cameraEntry.getData()).getIsoMin());
                        wheel.setCurrentItem(exposureTables.isoIndex(isoValue));
                        break;
                    default:
                        break;
                }
                // Redraws only when the dialog was confirmed; a cancelled dialog leaves the wheels
                // and results untouched.
                updateDisplay();
            }
        }
    };

	private String formatSliderLabel(float sliderValue) {
		// Converts the slider value to the zoom factor label with the same mapping as
		// onZoomChanged; with a maxZoom of 8, value 7 shows 2.0 and value 0 shows 1.0.
		return PhotoUtils.formatLocale(Locale.getDefault(), "%.1f", sliderValue / 
		(meter.getMaxZoom() - 1) + 1);
	}

	private void onZoomChanged(Slider slider, float value, boolean fromUser) {
		// The factor runs from 1 at slider 0 to 2 at slider maxZoom - 1, and setZoom receives
		// maxZoom times the part above 1; with maxZoom 8 and slider 3.5 the factor is 1.5 and
		// setZoom receives 4.
		zoomFactor = value / (meter.getMaxZoom() - 1) + 1;
		meter.setZoom(meter.getMaxZoom() * (zoomFactor - 1));
	}

	private void onManualInputConfirmed(EditText input, DialogInterface dialog, int which) {
		// Typed percent becomes a fraction, falling back to 12.5% when unparseable; the spinner is
		// rebuilt so position 0 can show a value that is not in the list, for example 22 gives
		// 0.22 and "22%".
		reflectance = (float) PhotoUtils.parseDoubleOr(input.getText().toString(), 12.5) / 100;
		populateReflectanceSpinner((Spinner) findViewById(R.id.spinner_reflectance));
	}

	/**
	 * No-op handler for the cancel button; the dialog closes through AlertDialog's default button
	 * handling.
	 */
	private static void ignoreDialogResult(DialogInterface dialog, int which) {
	}
	
	// Load preferences
	private void loadPreferences() {
		// Load Immersive Mode
		SharedPreferences settings = getSharedPreferences(MainActivity.class.getName(), 0);
		// Display options are read from the main screen's preferences file; the metering state
		// below lives in this activity's own file.
		immersiveMode = settings.getBoolean("ImmersiveMode", false); 
		// Load turn on screen setting from shared preferences
		keepScreenOn = settings.getBoolean("DisableTurnOffScreen", false); 
		// Keep screen on while this screen is active if settings is true
		if (keepScreenOn) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		// Load other settings
		settings = getSharedPreferences(LightMeterActivity.class.getName(), 0);
		// Saved wheel positions; the exposure ones are clamped at the end once table lengths are
		// known, so an index past a table's end is cut back to its last entry.
		selectedItems[0] = settings.getInt("ApertureItem", 6);
		selectedItems[1] = settings.getInt("SpeedItem", 0);
		selectedItems[2] = settings.getInt("ISOItem", 0);
		// Position 10 is the 0 entry of the calibration wheels, a factor of 1.
		calibrationItems[0] = settings.getInt("CalibrationIncidentItem", 10);
		calibrationItems[1] = settings.getInt("CalibrationReflectedItem", 10);
		calibrationItems[2] = settings.getInt("CalibrationReflectedCameraItem", 10);
		reflectance = settings.getFloat("Reflectance", 0.125f); 
		lightType = settings.getInt("LightType", 0);
		// The active type's calibration is copied into selectedItems[3]; the saved lightType
		// indexes calibrationItems, so it must be 0..2.
		selectedItems[3] = calibrationItems[lightType];
		selectedItems[4] = settings.getInt("CalibrationRGBItem", 10); 
		// The saved measure belongs to the camera or to the light sensor
		if (lightType == 2) {
			// Only one lux and kelvin pair is saved, for the type that was active; the other
			// source starts at 500 lx with no kelvin, and lux is kept at 1 or more.
			luxIncident = 500;
			luxReflected = Math.max(1, settings.getFloat("LuxMeasure", 500));
			kelvinIncident = -1;
			kelvinReflected = settings.getFloat("KelvinMeasure", -1);
		} else {
			luxIncident = Math.max(1, settings.getFloat("LuxMeasure", 500));
			luxReflected = 500;
			kelvinIncident = settings.getFloat("KelvinMeasure", -1);
			kelvinReflected = -1;
		}
		// Defaults are +1 EV for the optimized result and shutter speed as the computed value.
		optimizedEvOffset = settings.getInt("OptimizedExposureMoreEV", 1);
		unlockWheel = settings.getInt("UnlockWheel", 2);
		exposureTables = new ExposureTable(this);
		// The tables are created here rather than in initViews because the clamping below needs
		// their label lengths.
		exposureTables.setRange(1, 181);
		selectedItems[0] = Math.min(selectedItems[0], exposureTables.apertureLabels.length -1);
		selectedItems[1] = Math.min(selectedItems[1], exposureTables.speedLabels.length -1);
		selectedItems[2] = Math.min(selectedItems[2], exposureTables.isoLabels.length -1);
	}

	private void selectMode(int mode) {
		// Choosing the mode already in use does nothing; otherwise the old computed wheel is shown
		// again before the new one is hidden.
		if (unlockWheel == mode) {
			return;
		}
		showModeWidgets(unlockWheel);
		unlockWheel = mode;
		updateModeWidgets(unlockWheel);
		updateDisplay();
	}

	private void updateModeWidgets(int mode) {
		// Hides the wheel of the value being computed and shows the locked icon on its mode
		// button; showModeWidgets undoes this for a mode.
		switch (mode) {
		case 1:
			setExposureRow(R.id.button_aperture_mode, R.drawable.mode_locked, R.id.wheel_aperture, false);
			break;
		case 2:
			setExposureRow(R.id.button_speed_mode, R.drawable.mode_locked, R.id.wheel_speed, false);
			break;
		default:
			break;
		}
	}

	private int apertureToIndex(float reflectance) {
		// Maps a reflectance fraction to its spinner position: 1 for 12.5%, 2 plus the table index
		// for one of the 37 listed percentages, and 0 for any other value, which
		// populateReflectanceSpinner shows as a manual entry. For example 0.25 gives 25, table
		// index 18, position 20.
		if (reflectance == 0.125) {	
			return 1;
		}
		// Reflectance percentages of the spinner (starting from index 2)
		final int[] apertures = {4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 
		23, 25, 28, 30, 33, 35, 38, 40, 45, 50, 55, 60, 65, 70, 75, 80, 85, 90, 95, 100};
		// Loop through percentages
		float hundredReflectance = (float) (reflectance * 100);
		// The percentage is compared exactly, so only values that land on a listed whole number
		// after multiplying by 100 match.
		int i = 0;
		while (i < 37) {
			if (apertures[i] == hundredReflectance) break;
			++i;
		}
		if (i != 37) {
			return i + 2;
		}
		return 0;
	}

	// Save preferences
	private void savePreferences() {
		// Save preferences
		SharedPreferences settings = getSharedPreferences(LightMeterActivity.class.getName(), 0);
		// Calibration for the active light type is taken from selectedItems[3], the others from
		// calibrationItems, mirroring how loadPreferences splits them.
		SharedPreferences.Editor preferencesEditor = settings.edit();
		preferencesEditor.putInt("ApertureItem", selectedItems[0]); 
		preferencesEditor.putInt("SpeedItem", selectedItems[1]); 
		preferencesEditor.putInt("ISOItem", selectedItems[2]); 
		preferencesEditor.putFloat("Reflectance", reflectance); 
		// Save the actual calibration value
		switch (lightType) {
		case 0:
			preferencesEditor.putInt("CalibrationIncidentItem", selectedItems[3]); 
			preferencesEditor.putInt("CalibrationReflectedItem", calibrationItems[1]); 
			preferencesEditor.putInt("CalibrationReflectedCameraItem", calibrationItems[2]); 
			break;
		case 1:
			preferencesEditor.putInt("CalibrationIncidentItem", calibrationItems[0]); 
			preferencesEditor.putInt("CalibrationReflectedItem", selectedItems[3]); 
			preferencesEditor.putInt("CalibrationReflectedCameraItem", calibrationItems[2]); 
			break;
		case 2:
			preferencesEditor.putInt("CalibrationIncidentItem", calibrationItems[0]); 
			preferencesEditor.putInt("CalibrationReflectedItem", calibrationItems[1]); 
			preferencesEditor.putInt("CalibrationReflectedCameraItem", selectedItems[3]); 
			break;
		}
		preferencesEditor.putInt("CalibrationRGBItem", selectedItems[4]); 
		preferencesEditor.putInt("OptimizedExposureMoreEV", optimizedEvOffset); 
		preferencesEditor.putInt("UnlockWheel", unlockWheel);
				
		// Saves only the measurement of the active source, as loadPreferences expects when it
		// reads the same keys back.
		if (lightType == 2) {
			preferencesEditor.putFloat("LuxMeasure", (float) luxReflected); 
			preferencesEditor.putFloat("KelvinMeasure", (float) kelvinReflected); 
		} else {
			preferencesEditor.putFloat("LuxMeasure", (float) luxIncident); 
			preferencesEditor.putFloat("KelvinMeasure", (float) kelvinIncident); 
		}
		preferencesEditor.putInt("LightType", lightType);

		// apply writes in the background, so onStop does not wait for the disk.
		preferencesEditor.apply();
	}

	// Initialize activity
	private void initViews() {
		// Get screen properties
		lifecycle.loadMetrics();

		// Set the screen
		setContentView(R.layout.activity_light_meter);
		// Create a ui helper
		ui = new ViewHelper(this, this, this, lifecycle.scale);
		// The aperture display helper is built with the camera's focalEquiMode; updateDisplay
		// later reads its effectiveValue as the aperture used in the formulas.
		exposureDisplay = new FocalLengthHelper(this, ((CameraData) exposureTables.camera.cameraEntry.getData()).focalEquiMode);

		// Set toolbar title
		ui.setupToolbar(R.id.toolbar, R.string.buttonLightMeter);
		// Select the camera
		modeIndex = meterModeCount > 0 ? (cycleForward ? 1 : 0) : -1;
		// With at least one camera, modeIndex starts at 1 when cycleForward is true and at 0
		// otherwise; -1 means no camera and disables camera metering below.
		if (modeIndex != -1) {
			meter.selectCameraByFacing(modeIndex);
		}
		// Add mode selection
		ui.setClickListenerEnabled(R.id.button_aperture_mode, true);
		ui.setClickListenerEnabled(R.id.button_speed_mode, true);
	
        // Get a wheel object wrap
        setupWheels();
		
		// Callback for slider calibration changed
		antistatic.spinnerwheel.AbstractWheel wheelCalibration = ui.setupSlider(R.id.wheel_calibration, 
		R.layout.item_slot_small, selectedItems[3], new StringWheelAdapter(this, 
		new String[]{"+50%", "+45%", "+40%", "+35%", "+30%", "+25%", "+20%", "+15%", "+10%", "+5%", 
		"0", "-5%", "-10%", "-15%", "-20%", "-25%", "-30%", "-35%", "-40%", "-45%", "-50%"}));
		// Lux calibration wheel: its 21 labels line up with stopFactors, so position 0 (+50%)
		// multiplies the reading by 1.5.
		wheelCalibration.addChangingListener((antistatic.spinnerwheel.AbstractWheel spinnerWheel, int oldNumber, int newNumber) -> {
			onCalibrationWheelChanged(spinnerWheel, oldNumber, newNumber);
		});
		wheelCalibration.addScrollingListener(new antistatic.spinnerwheel.OnWheelScrollListener() {
			@Override
			public void onScrollingFinished(antistatic.spinnerwheel.AbstractWheel spinnerWheel) {
				// Final position after scrolling; the redraw happens here and not in the changing
				// listener.
				suppressWheelEvents = false;
				// Selected slider item
				selectedItems[3] = spinnerWheel.getCurrentItem();
				updateDisplay();
			}

			@Override
			public void onScrollingStarted(antistatic.spinnerwheel.AbstractWheel spinnerWheel) {
				suppressWheelEvents = true;
			}
		});
		
        // Callback for slider rgb calibration changed
        wheelCalibration = ui.setupSlider(R.id.wheel_calibration_rgb, 
		R.layout.item_slot_small, selectedItems[4], new StringWheelAdapter(this, 
		new String[]{"+50%", "+45%", "+40%", "+35%", "+30%", "+25%", "+20%", "+15%", "+10%", "+5%", 
		"0", "-5%", "-10%", "-15%", "-20%", "-25%", "-30%", "-35%", "-40%", "-45%", "-50%"}));
		// The kelvin calibration wheel uses the same labels and factors and writes
		// selectedItems[4].
		wheelCalibration.addChangingListener((antistatic.spinnerwheel.AbstractWheel spinnerWheel, int oldNumber, int newNumber) -> {
			onRgbWheelChanged(spinnerWheel, oldNumber, newNumber);
		});
		wheelCalibration.addScrollingListener(new antistatic.spinnerwheel.OnWheelScrollListener() {
			@Override
			public void onScrollingFinished(antistatic.spinnerwheel.AbstractWheel spinnerWheel) {
				suppressWheelEvents = false;
				// Selected slider item
				selectedItems[4] = spinnerWheel.getCurrentItem();
				updateDisplay();
			}

			@Override
			public void onScrollingStarted(antistatic.spinnerwheel.AbstractWheel spinnerWheel) {
				suppressWheelEvents = true;
			}
		});
		
		// Populate spinner with 37 standard reflectance values
		final Spinner reflectanceSpinner = findViewById(R.id.spinner_reflectance);
		// A long click on the spinner opens the manual reflectance dialog through onLongClick.
		reflectanceSpinner.setOnLongClickListener(this);
		populateReflectanceSpinner(reflectanceSpinner);
		
		// Handle selected reflectance value
		reflectanceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// Listener when the selection changed
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Manual input
				if (position == 0) {
					// Get the typed input
					double aperture = PhotoUtils.parseDoubleOr(parent.getSelectedItem().toString()
					.replace("%        ", ""), 12.5);
					// Manual input is 12.5 as number 
					if (aperture == 12.5) {
						// Select 12.5% as default
						parent.setSelection(1);
					} else {
						// A manual entry of "NN%" followed by spaces parses once that suffix is
						// stripped, for example "22%" gives 0.22; the "--%" placeholder does not
						// parse, gets 12.5 and is redirected to position 1 above.
						reflectance = (float) aperture / 100;
					}
				// 12.5%
				} else if (position == 1) {
					// Position 1 stands for the default 12.5% reflectance.
					reflectance = 0.125f;
				// All the other values
				} else {
					// Number of steps between 0.04 and 1
					int apertureIndex = reflectanceSpinner.getSelectedItemPosition();
					// Couple between spinner value and real value
					final int[] apertures = {4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 
					20, 23, 25, 28, 30, 33, 35, 38, 40, 45, 50, 55, 60, 65, 70, 75, 80, 85, 90, 95, 100};
					// Positions from 2 map to the percentage table shifted by 2, so position 20
					// gives 25 and a reflectance of 0.25.
					reflectance = (float) apertures[apertureIndex - 2] / 100;
				}
				updateDisplay();
			}

			@Override
			public void onNothingSelected(AdapterView parent) {
			}
		});

		// Use the camera when no light sensor is available
		if (lightSensor == null) {
			// Without an ambient light sensor only camera metering exists, whatever was saved;
			// without a camera a saved camera mode falls back to incident.
			lightType = 2;
		// Set default at incident if cameras are 0 
		} else if ((modeIndex == -1) && (lightType == 2)) {
			lightType = 0;
		}

		// Manage light meter attribute colors
		int enabledColor = ViewHelper.resolveThemeColor(this, AttrIds.attrIdLabelBright);
		int disabledColor = ViewHelper.resolveThemeColor(this, AttrIds.attrIdLabelDisabled);
		if (lightType == 0) {
			ui.setVisibilityById(R.id.reflectance_label, View.VISIBLE);
			ui.setVisibilityById(R.id.reflectance_layout, View.VISIBLE);
			ui.setClickListenerEnabled(R.id.tab_more0ev, true);
			ui.setClickListenerEnabled(R.id.tab_more1ev, true);
			// Add the background
			ui.setBackgroundResource(exposureWheelIds[optimizedEvOffset + 3], R.drawable.selected_background);
			// Incident mode also shows the reflectance controls and enables the optimized EV tabs,
			// highlighting the tab for the saved offset.
			ui.setTextColor(exposureWheelIds[optimizedEvOffset + 3], enabledColor);
		} else {
			ui.setVisibilityById(R.id.reflectance_label, View.GONE);
			ui.setVisibilityById(R.id.reflectance_layout, View.GONE);
		}
		// Enable light sensor modes if a light sensor is available
		if (lightSensor != null) {
			// Light sensor tabs are clickable only when the sensor exists; otherwise the whole
			// light sensor row is removed.
			ui.setClickListenerEnabled(R.id.tab_incident, true);
			ui.setClickListenerEnabled(R.id.tab_reflected, true);
			if (lightType != 2) {
				ui.setBackgroundResource(exposureWheelIds[lightType], R.drawable.selected_background);
				ui.setTextColor(exposureWheelIds[lightType], enabledColor);
			}
		} else {
			ui.setVisibilityById(R.id.light_sensor_layout, View.GONE);
		}
		// Set colors if camera mode is available
		if (modeIndex != -1) {
			// The camera tab's highlight colors its icon and label rather than the tab itself,
			// matching switchSettingsWheel.
			ui.setClickListenerEnabled(R.id.camera_icon, true);
			ui.setClickListenerEnabled(R.id.camera_label, true);
			if (lightType == 2) {
				ui.setBackgroundResource(exposureWheelIds[lightType], R.drawable.selected_background);
				ui.setTextColor(R.id.camera_icon, enabledColor);
				ui.setTextColor(R.id.camera_label, enabledColor);
			}
		// Disable camera light meter if no camera is available
		} else {
			ui.setTextColor(R.id.camera_icon, disabledColor);
			ui.setTextColor(R.id.camera_label, disabledColor);
		}

		// Set camera visibility
		final RelativeLayout cameraLayout = findViewById(R.id.camera_preview_layout);
		// The preview is visible only in camera mode; INVISIBLE keeps its layout space.
		if (cameraLayout != null) {
			cameraLayout.setVisibility((lightType == 2) ? View.VISIBLE : View.INVISIBLE);
		}

		// Add zoom bar event handling
		final Slider zoomSlider = findViewById(R.id.slider_zoom);
		// The label shows the zoom factor rather than the raw slider value.
		zoomSlider.setLabelFormatter(value -> formatSliderLabel(value));
		zoomSlider.addOnChangeListener(new LightMeterSliderListener(this));
		zoomSlider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
			public void onTouchStart(Slider slider) {
			}

			@Override
			public void onStartTrackingTouch(Slider slider) {
				onTouchStart(slider);
			}

			public void onTouchStop(Slider slider) {
			}

			@Override
			public void onStopTrackingTouch(Slider slider) {
				onTouchStop(slider);
			}
		});
		// zoomFactor is 1 here, so the slider starts at 0; its end is maxZoom - 1, but never below
		// 1, which keeps a usable range when maxZoom is below 3.
		zoomSlider.setValue((int) zoomFactor - 1);
		zoomSlider.setValueTo(Math.max(1, (int) meter.getMaxZoom() - 1));
		
		// Measure
		ui.setClickListenerEnabled(R.id.measure_button, true);
		ui.setClickListenerEnabled(R.id.measure_icon, true);
		// Switch camera
		ui.setClickListenerEnabled(R.id.switch_camera, true);
		// Refresh 
        updateLuxAndEv();
		
		// Click equivalent
		ui.setClickListenerEnabled(R.id.equivalent_exposure, true);
		// Attach click and long click listeners to timer
		ui.setListenersEnabled(R.id.timer_button, true, true);
		ui.setClickListenerEnabled(R.id.timer_action, true);
		
		// Show camera and lens names
		ui.setText(R.id.camera_model, String.format("%s %s%s", exposureTables.camera.cameraEntry.getCompanyName(), exposureTables.camera.cameraEntry.getModelName(), exposureTables.cameraSuffix));
		// Shows which camera and lens the exposure tables were built for.
		ui.setText(R.id.lens_model, String.format("%s %s", exposureTables.lens.result.getCompanyName(), exposureTables.lens.result.getModelName()));
		
		// Refresh exposure
		updateDisplay();
	}

	private void populateReflectanceSpinner(Spinner spinner) {
		// Builds 39 entries: position 0 holds the manual value or "--%", position 1 the string
		// resource standing for 12.5%, and positions 2 to 38 the listed percentages; the trailing
		// spaces in each entry are the suffix that onItemSelected strips.
		List<String> list = new ArrayList<>();
		int apertureIndex = apertureToIndex(reflectance);
		// A reflectance outside the list is written into position 0 so that setSelection(0) can
		// display it.
		if (apertureIndex == 0) {
			list.add(PhotoUtils.formatLocale(Locale.getDefault(), "%d%%        ", 
			Math.round(reflectance * 100.0)));
		} else {
			list.add("--%");
		}
		list.add(getString(R.string.percent));
		final int[] apertures = {4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 
		20, 23, 25, 28, 30, 33, 35, 38, 40, 45, 50, 55, 60, 65, 70, 75, 80, 85, 90, 95, 100};
		for (int index = 0; index < 37; index++) {
			list.add(PhotoUtils.formatLocale(Locale.getDefault(), "%d%%        ", apertures[index]));
		}
		// Add an adapter
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item, list); 
		// Set resource to dropdown menu
		adapter.setDropDownViewResource(R.layout.spinner_item);
		spinner.setAdapter(adapter);
		spinner.setSelection(apertureIndex);
	}

	private void updateLuxAndEv() {
		// Live readout for the light sensor: the latest lux times the calibration factor, and its
		// EV as log2(lux / 2.5), so 500 lx at factor 1 shows 500 lx and 7.64. Camera mode has no
		// live value and shows dashes.
		if (lightType == 2) {
			ui.setText(R.id.sensor_lux, "\u2014");
			ui.setText(R.id.sensor_ev, "\u2014");
		} else {
			double correctedLux = Math.max(1, luxReading * stopFactors[selectedItems[3]]);
			ui.setText(R.id.sensor_lux, PhotoUtils.formatLocale(Locale.getDefault(), "%d lx", 
			Math.round(correctedLux)));
			ui.setText(R.id.sensor_ev, PhotoUtils.formatLocale(Locale.getDefault(), "%.2f", 
			Math.log(correctedLux/2.5) / Math.log(2)));
		}
	}

	private void showModeWidgets(int mode) {
		// Makes a mode's computed wheel editable again and shows the unlocked icon; selectMode
		// calls it for the outgoing mode.
		switch (mode) {
		case 1:
			setExposureRow(R.id.button_aperture_mode, R.drawable.mode_unlocked, R.id.wheel_aperture, true);
			break;
		case 2:
			setExposureRow(R.id.button_speed_mode, R.drawable.mode_unlocked, R.id.wheel_speed, true);
			break;
		default:
			break;
		}
	}

	private void setExposureRow(int buttonId, int backgroundId, int spinnerId, boolean visible) {
		ui.setImageResource(buttonId, backgroundId);
		((antistatic.spinnerwheel.AbstractWheel) findViewById(spinnerId)).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	// Switch exposure wheel background and color
	private void switchSettingsWheel(final int newMode, final int currentMode) {
		// Moves the highlight between two entries of exposureWheelIds; equal modes return early so
		// a tab is not cleared and set again. For position 2 the text color goes to the camera
		// icon and label instead of the tab.
		if (newMode == currentMode) {
			return;
		}
		// Background 0 clears the old highlight.
		ui.setBackgroundResource(exposureWheelIds[currentMode], 0);
		if (currentMode == 2) {
			ui.setTextColor(R.id.camera_icon, ViewHelper.resolveThemeColor(this, AttrIds.attrIdLabelDim));
			ui.setTextColor(R.id.camera_label, ViewHelper.resolveThemeColor(this, AttrIds.attrIdLabelDim));
		} else {
			ui.setTextColor(exposureWheelIds[currentMode], ViewHelper.resolveThemeColor(this, 
			AttrIds.attrIdLabelDim));
		}
		ui.setBackgroundResource(exposureWheelIds[newMode], R.drawable.selected_background);
		if (newMode == 2) {
			ui.setTextColor(R.id.camera_icon, ViewHelper.resolveThemeColor(this, 
			AttrIds.attrIdLabelBright));
			ui.setTextColor(R.id.camera_label, ViewHelper.resolveThemeColor(this, 
			AttrIds.attrIdLabelBright));
		} else {
			ui.setTextColor(exposureWheelIds[newMode], ViewHelper.resolveThemeColor(this, 
			AttrIds.attrIdLabelBright));
		}
	}

	// Refresh exposure
	private void updateDisplay() {
		// Recomputes and redraws from the current state: corrects the stored reading of the active
		// source with both calibration factors, shows lux and kelvin, solves for time or aperture,
		// then shows EV, the result, the optimized value, the focal length limit ceil(2^stabStops
		// / (time × crop)), the stabilization icon and the timer duration rounded to whole
		// seconds. For example 1/60 s with crop 1.5 and 0 stabilization stops gives a limit of 40.
		// It returns at once after onDestroy, when the scale bitmap has been released.
		if (destroyed) {
			return;
		}
		// In landscape the results column gets weight 2 in camera mode and 3 otherwise, with width
		// 0 so the weight decides its share.
		if (lifecycle.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			LinearLayout landscapeDesign = findViewById(R.id.results_layout);
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(0, 
			LinearLayout.LayoutParams.WRAP_CONTENT, lightType == 2 ? 2.0f : 3.0f);
			landscapeDesign.setLayoutParams(linearParams);
		}
		
		// Update aperture display
		FocalLengthHelper exposureDisplayCompat = exposureDisplay;
		// Shows the wheel aperture together with its crop-factor equivalent; the helper's
		// effectiveValue read below is the aperture used in the formulas.
		exposureDisplayCompat.updateFNumber(
		exposureTables.apertureValues[selectedItems[0]], exposureTables.getCropFactor(), R.id.aperture_value, R.id.aperture_equivalent);

		// Compute aperture value
		double shutterSpeed = exposureTables.shutterSeconds(selectedItems[1]);
		int isoValue = exposureTables.isoValues[selectedItems[2]];
		double correctedLux;
		double correctedKelvin;
		// Camera mode uses the reflected pair and both sensor modes the incident pair; lux is kept
		// at 1 or more, and a kelvin of -1 becomes 0, which hides the kelvin row below.
		if (lightType == 2) {
			correctedLux = Math.max(1, luxReflected * stopFactors[selectedItems[3]]);
			correctedKelvin = Math.max(0, kelvinReflected * stopFactors[selectedItems[4]]);
		} else {
			correctedLux = Math.max(1, luxIncident * stopFactors[selectedItems[3]]);
			correctedKelvin = Math.max(0, kelvinIncident * stopFactors[selectedItems[4]]);
		}
		
		// Update the readings
		if (correctedLux < 1) {
			ui.setText(R.id.measured_lux, PhotoUtils.formatLocale(Locale.getDefault(), "%.2f lx", correctedLux));
		} else {
			ui.setText(R.id.measured_lux, PhotoUtils.formatLocale(Locale.getDefault(), "%d lx", Math.round(correctedLux)));
		}
		
		// Correct kelvin
		if ((correctedKelvin == 0)) {
			ui.setVisibilityById(R.id.kelvin_layout, View.GONE);
		} else {
			// Correct reflected
			ui.setVisibilityById(R.id.kelvin_layout, View.VISIBLE);
			// The ambient color sensor value is added in small print only when both it and the
			// second light sensor value are non-zero.
			if ((colorKelvin == 0) || (auxReading == 0)) {
				ui.setText(R.id.measured_kelvin, PhotoUtils.formatLocale(Locale.getDefault(), "%d K", 
				Math.round(correctedKelvin)));
			} else {
				ui.setHtmlTextById(R.id.measured_kelvin, PhotoUtils.formatLocale(Locale.getDefault(), 
				"%d K <small>(%s %d K)</small>", Math.round(correctedKelvin), 
				getString(R.string.ambient), Math.round(colorKelvin)));
			}
			// A new scale image is drawn on every redraw, with the indicator at the corrected
			// kelvin.
			ui.setImageDrawable(R.id.kelvin_scale, makeBrightnessScale(correctedKelvin));
		}
		
		// Setup display for calculated value
		aperture = exposureDisplayCompat.effectiveValue;
		
		// this.shutterSpeed starts as the wheel speed and is replaced only when speed is computed;
		// the local shutterSpeed stays the wheel value for the aperture formula.
		this.shutterSpeed = shutterSpeed;
		// Incident constant divided by the chosen reflectance: about 266.4 at 0.125 and about
		// 133.2 at 0.25.
		double apertureFactor = 33.3008821280518 / reflectance;
		switch (unlockWheel) {
		// Computed shutter speed
		case 2:
			// Calculate shutter speed
			if (lightType == 0) {
				// Time = factor × N² / (lux × ISO); for f/8, 500 lx and ISO 100 incident at 12.5%
				// this is 266.4 × 64 / 50000, about 0.34 s.
				this.shutterSpeed = apertureFactor * aperture * 
				aperture / (correctedLux * isoValue);
			} else {
				// Both reflected modes use the fixed 212 instead, so the same inputs give 212 × 64
				// / 50000, about 0.27 s.
				this.shutterSpeed = 212 * aperture * 
				aperture / (correctedLux * isoValue);
			}
			break;
		// Computed aperture
		case 1:
			// Compute aperture
			if (lightType == 0) {
				// Inverse of the time formula, N = √(lux × ISO × t / factor); 500 lx, ISO 100 and
				// 1/125 s incident at 12.5% give √(400 / 266.4), about f/1.2.
				aperture = Math.sqrt(correctedLux * isoValue * 
				shutterSpeed / apertureFactor);
			} else {
				aperture = Math.sqrt(correctedLux * isoValue * 
				shutterSpeed / 212);
			}
			break;
		default:
			break;
		}
		//Compute other values
		exposureValue = PhotoUtils.computeEv(aperture, this.shutterSpeed);
		// EV comes from the final aperture and time; isoToStops then gives the EV at ISO 100 used
		// in the small print and in the share text.
		ev100 = PhotoUtils.isoToStops(exposureValue, isoValue);
		
		// Setup EV
		ui.setHtmlTextById(R.id.exposure_value, PhotoUtils.formatLocale(Locale.getDefault(), 
		"%.1f EV <small>(EV<sub><small>100</small></sub>=%.1f)</small>", exposureValue, ev100));
		
		// Optimized exposure text
		TextView optimizedText = findViewById(R.id.optimized_layout);
		switch (unlockWheel) {
		// Computed aperture
		case 1:
			// Aperture display
			ui.setText(R.id.result_label, getString(R.string.aperture));
			// The computed aperture is shown snapped to the nearest table value, but the range
			// check uses the unrounded value against the first and last table apertures.
			double timeDisplay = exposureTables.getNearestAperture(aperture);
			// Aperture outside available values
			int timeColor;
			if ((aperture < exposureTables.apertureValues[0]) || 
			(aperture > exposureTables.apertureValues[exposureTables.apertureValues.length - 1])) {
				timeColor = ViewHelper.resolveThemeColor(this, AttrIds.attrIdExposureOutOfRange);
			} else {
				timeColor = ViewHelper.resolveThemeColor(this, AttrIds.attrIdValue);
			}
			
			ui.setTextAndColor(R.id.result_value, PhotoUtils.formatLocale(Locale.getDefault(), "f/%.1f", timeDisplay), timeColor);
			optimizedText.setBackgroundColor(ViewHelper.resolveThemeColor(this, AttrIds.attrIdHighlight));
			// Aperture optimized
			ui.setText(R.id.optimized_label, getString(R.string.aperture));
			// The snapped aperture's step index for the divisor 3 is lowered by 3 plus
			// optimizedEvOffset, and apertureForStops turns that index back into an f-number,
			// which is range-checked like the result.
			int optimizedValue = exposureTables.getApertureStep(timeDisplay, 3) - 3 - optimizedEvOffset;
			double optimizedDisplay = exposureTables.apertureForStops(optimizedValue, 3);
			// Aperture outside available values
			if ((optimizedDisplay < exposureTables.apertureValues[0]) || 
			(optimizedDisplay > exposureTables.apertureValues[exposureTables.apertureValues.length - 1])) {
				timeColor = ViewHelper.resolveThemeColor(this, AttrIds.attrIdExposureOutOfRange);
			} else {
				timeColor = ViewHelper.resolveThemeColor(this, AttrIds.attrIdValue);
			}
			ui.setTextAndColor(R.id.optimized_value, PhotoUtils.formatLocale(Locale.getDefault(), "f/%.1f", optimizedDisplay), timeColor);
			break;
		// Computed shutter speed
		case 2:
			// Time outside available values
			if ((this.shutterSpeed > exposureTables.speedValues[0]) || 
			(this.shutterSpeed < exposureTables.speedValues[exposureTables.speedValues.length - 1])) {
				// The comparisons treat speedValues[0] as the longest time and the last entry as
				// the shortest, so a time beyond either end is colored out of range.
				timeColor = ViewHelper.resolveThemeColor(this, AttrIds.attrIdExposureOutOfRange);
			} else {
				timeColor = ViewHelper.resolveThemeColor(this, AttrIds.attrIdValue);
			}
			// Time display
			ui.setText(R.id.result_label, getString(R.string.time));
			// The result shows the table's formatted speed, with the rounded fraction or seconds
			// from formatShutterSpeed in small print.
			ui.setHtmlTextById(R.id.result_value, String.format("%s <small><small>(%s)</small></small>", 
			exposureTables.formatSpeed(this.shutterSpeed), formatShutterSpeed(this.shutterSpeed)));
			ui.setTextColor(R.id.result_value, timeColor);
			optimizedText.setBackgroundColor(ViewHelper.resolveThemeColor(this, AttrIds.attrIdHighlight2));
			// Time optimized
			ui.setText(R.id.optimized_label, getString(R.string.time));
			// Same step shift as the aperture case, in the speed step scale; formatSpeed shows the
			// optimized time.
			optimizedValue = exposureTables.getSpeedStep(this.shutterSpeed, 3) - 3 - optimizedEvOffset;
			optimizedDisplay = exposureTables.shutterForStops(optimizedValue, 3);
			// Time outside available values
			if ((optimizedDisplay > exposureTables.speedValues[0]) || 
			(optimizedDisplay < exposureTables.speedValues[exposureTables.speedValues.length - 1])) {
				timeColor = ViewHelper.resolveThemeColor(this, AttrIds.attrIdExposureOutOfRange);
			} else {
				timeColor = ViewHelper.resolveThemeColor(this, AttrIds.attrIdValue);
			}	
			ui.setTextAndColor(R.id.optimized_value, exposureTables.formatSpeed(optimizedDisplay), timeColor);
			break;
		default:
			break;
		}
		
		// Focal length limit for the computed shutter speed
		ui.setText(R.id.focal_limit, PhotoUtils.formatLocale(Locale.getDefault(), "%d", (int) Math.ceil(
		Math.pow(2, ((CameraData) exposureTables.camera.cameraEntry.getData()).stabStops) / (this.shutterSpeed 
		* exposureTables.getCropFactor()))));
		
		// Setup stabilization
		ui.setImageResource(R.id.stabilization_icon, PhotoUtils.pickFilterLevel(this.shutterSpeed, 
		((CameraData) exposureTables.camera.cameraEntry.getData()).stabStops));
		
		// Update the timer with the exposure time
		timer.restore(savedCountdownMode, 1000L * Math.round(this.shutterSpeed), savedCountdownMillis);
	}
	
	// Make brightness
	private Drawable makeBrightnessScale(double kelvin) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		Resources resources = getResources();
		options.inScaled = false;
		// Take a mutable copy of the scale bitmap
		Bitmap scale = scaleBitmap[0].copy(Bitmap.Config.ARGB_8888, true);
		// The shared bitmap is copied as mutable ARGB_8888, so drawing never alters the decoded
		// original. The indicator's x is the kelvin clamped to 1000..12000, minus 1000, times
		// 0.0726…, so 5500 K gives 4500 × 0.07264 ≈ 327 and 12000 K or more gives 799.
		Canvas canvas = new Canvas(scale);
		// Setup x
		int x = (int) Math.round((Math.min(Math.max(kelvin, 1000), 12000) 
		- 1000) * 0.072636363636364);
		// Draw the indicator
		ViewHelper.drawStrokeLine(canvas, x + 8, 0, x, 6, 3, Color.BLACK);
		// With the stroke above these form a marker at x: two short strokes from the top edge down
		// to y 6, a vertical line to y 68, and two strokes splaying out to y 74.
		ViewHelper.drawStrokeLine(canvas, x - 8, 0, x, 6, 3, Color.BLACK);
		ViewHelper.drawStrokeLine(canvas, x, 6, x, 68, 3, Color.BLACK);
		ViewHelper.drawStrokeLine(canvas, x, 68, x + 8, 74, 3, Color.BLACK);
		ViewHelper.drawStrokeLine(canvas, x, 68, x - 8, 74, 3, Color.BLACK);

		// Load the modified bitmap into the imageview
    	return new BitmapDrawable(resources, scale);
	}
	
	private String formatShutterSpeed(double shutterSpeed) {
		// Times up to about 2/3 s are written as 1/n with n = round(1/t), so 0.008 s gives 1/125 s
		// and 0.34 s gives 1/3 s. Longer times are rounded to whole seconds and split into minutes
		// and hours, so 0.7 s gives 1 s and 3725 s gives 1 h 2 min 5 s.
		StringBuilder builder = new StringBuilder();
		long localShutterSpeed = (int) Math.round(1/shutterSpeed);
		if (localShutterSpeed > 1) {
			builder.append(PhotoUtils.formatLocale(Locale.getDefault(), "1/%d s", localShutterSpeed));	
		} else {
			localShutterSpeed = Math.round(shutterSpeed);
			if (localShutterSpeed < 60) {
				builder.append(PhotoUtils.formatLocale(Locale.getDefault(), "%d s", localShutterSpeed));	
			} else {
				long minutes = localShutterSpeed / 60;
				long seconds = localShutterSpeed % 60;
				if (minutes < 60) {
					builder.append(PhotoUtils.formatLocale(Locale.getDefault(), "%d min %d s", minutes, seconds));	
				} else {
					long hours = minutes / 60;
					minutes = minutes % 60;
					builder.append(PhotoUtils.formatLocale(Locale.getDefault(), "%d h %d min %d s", 
					hours, minutes, seconds));	
				} 
			}
		}
		return builder.toString();
	}
	
	private void refreshMeasurement() {
		// The incident kelvin comes from the second light sensor value if positive, else from the
		// color sensors, else 0, which hides the kelvin row; the live lux becomes luxIncident, at
		// least 1. Camera mode asks for a picture and is redrawn when the exposure listener posts,
		// while sensor modes redraw at once.
		if (auxReading > 0) {
			kelvinIncident = Math.max(1, auxReading);
		} else if (colorKelvin > 0) {
			kelvinIncident = Math.max(1, colorKelvin);
		} else {
			kelvinIncident = 0;
		}
		luxIncident = Math.max(1, luxReading);
		if (lightType == 2) {
			meter.takePicture();
		} else {
			updateDisplay();
		}
	}
	
	public void showReflectanceDialog() {
		// Dialog prefilled with the current reflectance in whole percent; 0.125 shows as 13
		// because Math.round rounds 12.5 up.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View layout = getLayoutInflater().inflate(R.layout.dialog_reflectance_input, null);
		builder.setView(layout);
		final EditText input = layout.findViewById(R.id.edit_value);
		input.setText(PhotoUtils.formatLocale(Locale.getDefault(), "%d", 
		Math.round(reflectance * 100)));
		// OK stores the typed value through onManualInputConfirmed, and cancel leaves everything
		// unchanged.
		builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
			onManualInputConfirmed(input, dialog, which);
		});
		builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
			ignoreDialogResult(dialog, which);
		});
		builder.show();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Sensor events only update the live readings; the exposure is not recomputed here and
		// waits for refreshMeasurement.
		switch (event.sensor.getType()) {
		//Light events
		case Sensor.TYPE_LIGHT:
			// The readout is refreshed only for changes of 1 lx or more; the second value, when
			// the event has one, is kept as auxReading.
			if (Math.abs(event.values[0] - luxReading) >= 1) {
				luxReading = event.values[0];
				if (event.values.length > 1) {
					auxReading = event.values[1];
				}
				updateLuxAndEv();
			}
			break;
		// Color sensor events: color temperature estimated from the RGB channels
		case 65578:
			// Channels 1 to 3 are mixed by a fixed 3×3 matrix into x, y and z, normalized to
			// chromaticity coordinates, and their offset ratio n feeds a sum of exponentials that
			// yields kelvin. At least four values are required because index 3 is read.
			if (event.values.length > 3) {
                double x = event.values[1] * 0.6360747 + event.values[2] * 0.4350649 + 
                event.values[3] * 0.1430804;
                double y = event.values[1] * 0.2225045 + event.values[2] * 0.7168786 + 
                event.values[3] * 0.0606169;
                double z = event.values[1] * 0.0139322 + event.values[2] * 0.0971045 + 
                event.values[3] * 0.7141733;
                double n = -((x / (x + y + z) - 0.3366) / (y / (x + y + z) - 0.1735));
                colorKelvin = (float) (6253.80338 * Math.exp(n / 0.92159) - 
                949.86315 + 28.70599 * Math.exp(n / 0.20039) + 0.00004 * Math.exp(n / 0.07125));
			}
			break;
		// Color temperature events
		case 65587:
			// The second value of this sensor type is taken directly as kelvin.
			if (event.values.length > 1) {
				colorKelvin = event.values[1];
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	// Remove listeners
	@Override
	public void onPause() {
		// Releases the camera and stops every registered sensor listener while the screen is not
		// in front; onResume registers them again.
		super.onPause();
		//Unregister the listener
		meter.closeCamera();
		if (lightSensor != null) {
			sensorManager.unregisterListener(this, lightSensor);
		}
		if (colorSensor != null) {
			sensorManager.unregisterListener(this, colorSensor);
		}
		if (auxSensor != null) {
			sensorManager.unregisterListener(this, auxSensor);
		}
	}
	
	// Reset the controls
	@Override
	public void onResume() {
		super.onResume();
		// The preview is restarted only in camera mode, mirroring the close in onPause.
		if (lightType == 2) {
			meter.startPreview(R.id.camera_preview, true);
		}
		if (lightSensor != null) {
			sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
		if (colorSensor != null) {
			sensorManager.registerListener(this, colorSensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
		if (auxSensor != null) {
			sensorManager.registerListener(this, auxSensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	// Save preferences
	@Override
	public void onStop() {
		// Save preferences
		savePreferences();
		// Saving here stores the state each time the screen leaves view, not only when it is
		// destroyed.
		super.onStop();
	}
	
	// Release resources
	@Override
	public void onDestroy() {
		// Set first, so a redraw still posted by the camera listener returns early instead of
		// using the recycled bitmap.
		destroyed = true;
		// Save timer settings
		if (timer != null) {
			// The timer's state and remaining time go to the static fields so a new instance can
			// resume the countdown in updateDisplay.
			savedCountdownMode = timer.getState(); 
			savedCountdownMillis = timer.getRemainingMillis();
			timer.release();
		}
		super.onDestroy();
		Logger.log("-> Exit LightMeter");
		// Restore standard screen behavior
		if (keepScreenOn) {
			// Clears the flag only when loadPreferences added it.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		// Release bitmap
		if (scaleBitmap[0] != null) {
			scaleBitmap[0].recycle();
			scaleBitmap[0] = null;
		}
		// Unbind drawables and listeners
		ViewHelper.releaseView(findViewById(R.id.root_layout));
	}

	// Detect touching
	@Override
	public boolean onTouchEvent(MotionEvent touchEvent) {
		// Enable gesture on preview
		if (lightType == 2) {
			// Pinch and double tap only act in camera mode; the event is always reported as
			// handled.
			gestureDetector.onTouchEvent(touchEvent);
			scaleDetector.onTouchEvent(touchEvent);
		}
		return true;
	}

	// On window focus
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Immersive mode is applied again each time the window regains focus, for example after a
		// dialog closes.
		if (hasFocus && immersiveMode) {
			ViewHelper.setupImmersive(getWindow().getDecorView());
		}
	}

	/**
	 * Returning true from onDown lets the detector go on to recognize the double tap.
	 */
	@Override
	public boolean onDown(MotionEvent motionEvent) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent motionEvent) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent motionEvent) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent motionEvent) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
		
	}

	// Reset the zoom on double tap
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// Reset the slider
		zoomFactor = 1;
		// zoomFactor and the slider are both reset to the no-zoom position, factor 1 and slider
		// value 0.
		Slider zoomSlider = findViewById(R.id.slider_zoom);
		zoomSlider.setValue(0);
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	// On scale event selected
	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		// Returning true is needed for the detector to deliver onScale calls.
		return true;
	}

	// On scale event
	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		// Pinch zoom multiplies the factor by the gesture scale, clamps it to 1..2 and converts it
		// back to a slider value, the inverse of onZoomChanged; with maxZoom 8 and factor 1.5 the
		// slider gets round(7 × 0.5) = 4.
		zoomFactor *= detector.getScaleFactor();
		zoomFactor = Math.max(1, Math.min(zoomFactor, 2.0f));
		int zoomLevel = Math.round((meter.getMaxZoom() - 1) * (zoomFactor - 1));
		Slider zoomSlider = findViewById(R.id.slider_zoom);
		zoomSlider.setValue(zoomLevel);
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Request codes match those used in onCreate: 6 camera, 3 and 4 the read permission for
		// alarms, 5 write storage; other codes go to the superclass.
		switch (requestCode) {
		case 6:
			PermissionHelper.handlePermissionResult(this, permissions, grantResults, 
			R.string.camera_access_is_necessary, R.string.camera_access_refused);
			break;
		case 3:
		case 4:
			// Alarm sounds are reloaded only when handlePermissionResult reports the read
			// permission as granted.
			if (PermissionHelper.handlePermissionResult(this, permissions, grantResults, 
			R.string.reading_access_is_necessary_to_get_timer_alarms, R.string.reading_access_refused)) {
				timer.loadAlarmUri();
			}
			break;
		case 5:
			PermissionHelper.handlePermissionResult(this, permissions, grantResults, 
			R.string.write_access_is_necessary_to_save_pictures, R.string.write_access_refused);
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}

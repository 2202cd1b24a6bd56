/*
 * Shows the sun's daily path and current position as a compass for one location and one day, drawn
 * from a SkyChart model held in sunPath. The state lives in calendar, isToday, isLocalTime,
 * hourDecimal and compassMode. Button clicks, the date picker, horizontal drags on the time slider
 * and orientation sensor readings change that state, then call updateDisplay or
 * updateCompassViews, which recompute the model and push text and drawables through uiHelper.
 * Setup depends on lifecycle order: onAttach decodes the bitmaps, onViewCreated builds sunPath,
 * and onStart loads settings and wires the views before the first refresh. While the fragment is
 * resumed, a handler ticker refreshes the live time every ten seconds.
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
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
import app.ui.HtmlLabels;
import app.ui.ViewHelper;

/** Sun compass fragment: sun path and current position. */
public class SunCompassFragment2 extends Fragment implements View.OnClickListener, View.OnTouchListener,
    OrientationCallback {
  /**
   * Side length in pixels of one square cell in the sprite sheet decoded into bitmaps[1];
   * buildSpriteIcon uses it to find a cell from its index.
   */
  private static final int SPRITE_CELL_SIZE = 150;
  /**
   * Width and height of the square icon bitmap built from one sprite cell; the cell is drawn inset
   * inside it.
   */
  private static final int SPRITE_OUTPUT_SIZE = 160;
  /**
   * Number of cells per row of the sprite sheet, so index 7 falls in column 2 of row 1.
   */
  private static final int SPRITE_COLUMNS = 5;
  /**
   * Ten seconds; it is cast to int each time the ticker is posted.
   */
  private static final double REFRESH_INTERVAL_MILLIS = 10 * 1000.0;
  private final float scale; // Scale for graphic interface.
  private final float dragRange; // Touchscreen range in pixel.
  private final Handler handler = new Handler(); // Handler for callback.
  /**
   * Reposts itself on every run, so it keeps firing until onPause removes it. It refreshes only in
   * live mode (today and local time) and skips a tick while a sensor-driven compass update is in
   * progress.
   */
  private final Runnable ticker = new Runnable() { // Ticker event every 10 seconds:
    @Override
    public void run() {
      if (!updatingCompass) {
        if (isToday && isLocalTime) {
          // Resetting the time zone in live mode replaces calendar with a fresh current-time
          // instance, which moves the displayed clock forward.
          setTimeZone(location.timeZone);
          updateDisplay();
        }
      }
      handler.postDelayed(this, (int) REFRESH_INTERVAL_MILLIS);
    }
  };
  /**
   * Saved to and restored from shared preferences under "CompassMode"; it also selects the icon in
   * compassButtonIcons.
   */
  private int compassMode = 0; // 0: fixed north, 1: magnetic sensors.
  /**
   * Date key of the last full model rebuild, formatted as year*10000 + month index*100 + day. Zero
   * never matches a real key, so setting it to 0 forces the next updateDisplay to rebuild tracks
   * and rise and set data.
   */
  private long lastDateKey = 0L; // Last date processed to avoid unnecessary updates.
  /**
   * X coordinate where the current drag step began; it is moved forward only when a drag actually
   * changes the time, so small moves add up.
   */
  private float touchStartX = 0.0f; // Previous coordinate.
  private OrientationSensorListener orientationListener; // Sensors listener.
  private CoordinateDisplay location; // Location coordinates.
  /**
   * Latitude and longitude the model was last synced to. updateLocationIfChanged compares them
   * with location to detect a move.
   */
  private double latitude; // Latitude of location.
  private double longitude; // Longitude of location.
  /**
   * Current year, 0-based month and day in the location's time zone, refreshed by every
   * setTimeZone call.
   */
  private final int[] todayDate = new int[3]; // Today's year, month and day.
  /**
   * True while calendar falls on todayDate. It is recomputed after every day change and controls
   * the live refresh, the now icon and the current sun pointer.
   */
  private boolean isToday = true; // Flag Day or long-time analysis.
  /**
   * False once the user drags the time slider or picks another day. Together with isToday it
   * decides whether setTimeZone takes the current time or keeps the chosen time.
   */
  private boolean isLocalTime = true; // Flag for event "now" displaying local time or the same of event.
  /**
   * Index 0 is the background bitmap given to SkyChart; index 1 is the sprite sheet used for the
   * moon icon. Both are decoded in onAttach and recycled in onDestroy.
   */
  private final Bitmap[] bitmaps = new Bitmap[2];// Array of bitmaps.
  /**
   * Starts true so updateDisplay does nothing until onStart or onResume clears it.
   */
  private boolean paused = true; // Flag paused activity.
  /**
   * Set when a configuration change rebuilt the layout while another pager page was shown;
   * onResume then wires the new views.
   */
  private boolean needsViewSetup = true;
  /**
   * Hour as a decimal without seconds, for example 14:30 gives 14.5. It is compared against
   * sunrise and sunset to decide the dimmed sun state.
   */
  private double hourOfDay; // Hour of day without seconds
  /**
   * Hour as a decimal including seconds. It positions the time marker and is the base the slider
   * drags add to.
   */
  private double hourDecimal = 0.0; // Hours decimal value.
  /**
   * 0 when the date picker is hidden and 1 when it is shown; toggled as 1 - value and used to
   * index pickerButtonIcons.
   */
  private int pickerToggleState; // Store picker state
  private ViewPager2 pager; // Parent pager.
  private int displayRotation; // Display rotation.
  private Activity activity; // The Activity.
  private Context appContext;
  /**
   * Serializes compass redraws between sensor callbacks and UI-driven updates.
   */
  private final Object lock = new Object();
  private SensorManager sensorManager = null; // Sensor manager.
  private Sensor accelerometer = null; // Accelerometer
  private Sensor magnetometer = null; // Geomagnetic field.
  private Calendar calendar; // The calendar.
  /**
   * Guard set for the duration of onSensorChanged so that nested sensor calls and ticker refreshes
   * skip instead of overlapping a redraw.
   */
  private boolean updatingCompass = false; // Compass updating.
  private SkyChart sunPath; // The sun path with sun and the moon.
  private boolean sunVisible; // Sun visibility.
  private ViewHelper uiHelper; // View builder using helpers.
  /**
   * Index 0 is shown in live mode and index 1 otherwise.
   */
  private final int[] nowButtonIcons =
      {R.drawable._temp_ic_swipe_forward, R.drawable._temp_ic_swipe_backward};
  private final int[] pickerButtonIcons = {R.drawable._temp_ic_arrow_down, R.drawable._temp_ic_arrow_up};
  private final int[] compassButtonIcons = {R.drawable._temp_ic_compass_off, R.drawable._temp_ic_compass};

  /**
   * No location is given here, so calendar stays unset until loadSettings builds a location and
   * calls setTimeZone.
   */
  public SunCompassFragment2() {
    // Default scaling
    scale = 0.625f;
    dragRange = 480f;
  }

  /**
   * Because isToday and isLocalTime start true, setTimeZone here creates a calendar at the current
   * time in the location's zone.
   */
  public SunCompassFragment2(float scale, int dragRange, CoordinateDisplay location) {
    this.scale = scale;
    this.dragRange = dragRange;
    this.location = location;
    this.latitude = location.latitude;
    this.longitude = location.longitude;
    this.setTimeZone(location.timeZone);
  }

  /** Refreshes all views of the sun compass. */
  private void updateDisplay() {
    // Subsystem views:
    if (paused || activity == null) {return;}
    // "Now" button:
    uiHelper.setImageResource(R.id.nowButton, nowButtonIcons[(this.isToday && this.isLocalTime) ? 0 : 1]);
    // Common text:
    uiHelper.setText(R.id.dateLabel, String.format("%s\n%s", PhotoUtils.formatDateShort(calendar),
        PhotoUtils.formatTime(activity, calendar)));
    // Recompute sky model
    long dateKey = calendar.get(Calendar.YEAR) * 10000L + calendar.get(Calendar.MONTH) * 100 + calendar.get(
        Calendar.DAY_OF_MONTH);
    // The two coordinates are compared within 0.0001 degree, so tiny drifts do not trigger a full
    // rebuild.
    boolean locationChanged = !(PhotoUtils.isApproxEqual(sunPath.latitude, this.latitude, 0.0001) &&
        PhotoUtils.isApproxEqual(sunPath.longitude, this.longitude, 0.0001));
    // A new date or a moved location both need the daily tracks and rise and set times rebuilt.
    // Position-only updates run on every call.
    boolean dayChanged = (lastDateKey != dateKey) || locationChanged;
    if (locationChanged) {
      sunPath.latitude = this.latitude;
      sunPath.longitude = this.longitude;
      // The chart is mirrored for the northern hemisphere and the equator (latitude 0 or more).
      // This flag later chooses arrow glyphs, label order and compass rotation.
      sunPath.mirrored = sunPath.latitude >= 0;
    }
    // The current sun, moon and pointer positions change with the time of day, so these run on
    // every refresh.
    sunPath.updateSunNow(calendar);
    sunPath.updateMoon(calendar);
    sunPath.updateSunPosition(calendar);
    if (dayChanged) {
      sunPath.updateTracks(calendar);
      sunPath.updateMoonRiseSet(calendar);
      sunPath.updatePlanetPeak(calendar);
      sunPath.buildSkyLayers(sunPath.planetAltitudes, sunPath.planetAzimuths, sunPath.planetState, sunPath.planetRise,
          sunPath.planetPeak, sunPath.planetSet, Color.rgb(84, 105, 131));
      sunPath.buildScaleBar();
      lastDateKey = dateKey;
    }
    // Update moon visibility and icon when the headline section is present.
    ImageView compassIcon = activity.findViewById(R.id.compassIcon);
    if (compassIcon != null) {
      ImageView compassOverlay = activity.findViewById(R.id.compassOverlay);
      // The overlay is shown only when the sun visibility window overlaps the moon's rise to set
      // window.
      if (isInRiseSetWindow()) {
        compassOverlay.setVisibility(View.VISIBLE);
      } else {
        compassOverlay.setVisibility(View.INVISIBLE);
      }
      SkyChart.SolarPoint currentMoon = sunPath.moonNow;
      // The moon's age and illumination select a sprite cell index, which buildSpriteIcon cuts
      // from the sprite sheet.
      compassIcon.setImageDrawable(buildSpriteIcon(
          SkyCalculator.findTableIndex(currentMoon.ageDays, currentMoon.illumination)));
    }
    if (sunPath.visibility.visible) {
      // Subsystem sun visibility window:
      uiHelper.setHtmlTextById(R.id.sunWindowText,
          String.format("%s - %s", PhotoUtils.formatTimeWithSuffix(sunPath.visibility.start, activity),
              PhotoUtils.formatTimeWithSuffix(sunPath.visibility.end, activity)));
    } else {
      // When the sun has no visibility window, a fixed string replaces the time range.
      uiHelper.setText(R.id.sunWindowText, this.getString(R.string.noRiseSetText));
    }
    if (dayChanged) {
      // planetState 0 means a normal day with sunrise and sunset. 1 is handled as polar day, and
      // any other value as polar night.
      if (sunPath.planetState == 0) {
        // In the mirrored layout, rise goes in the first slot with a north-east arrow and set in
        // the second with a south-east arrow.
        if (sunPath.mirrored) {
          // Bottom row arrows:
          if (Locale.getDefault().getLanguage().equals("ar")) {
            // For Arabic, the time, the direction label and the bracketed azimuth each go on their
            // own line; the other branch keeps label and azimuth on one line.
            uiHelper.setHtmlTextById(R.id.firstArrowText,
                PhotoUtils.formatLocale(Locale.getDefault(),
                    "<font color=\"#00FF00\"><b>\u2197</b></font>%s<br>%s<br>(%.2f\u00B0)",
                    PhotoUtils.formatTimeWithSuffix(sunPath.planetRise.time, activity), sunPath.planetRise.label,
                    sunPath.planetRise.azimuth));
            uiHelper.setHtmlTextById(R.id.secondArrowText,
                PhotoUtils.formatLocale(Locale.getDefault(),
                    "<font color=\"#FF00FF\"><b>\u2198</b></font>%s<br>%s<br>(%.2f\u00B0)",
                    PhotoUtils.formatTimeWithSuffix(sunPath.planetSet.time, activity), sunPath.planetSet.label,
                    sunPath.planetSet.azimuth));
          } else {
            uiHelper.setHtmlTextById(R.id.firstArrowText,
                PhotoUtils.formatLocale(Locale.getDefault(),
                    "<font color=\"#00FF00\"><b>\u2197</b></font>%s<br>%s (%.2f\u00B0)",
                    PhotoUtils.formatTimeWithSuffix(sunPath.planetRise.time, activity), sunPath.planetRise.label,
                    sunPath.planetRise.azimuth));
            uiHelper.setHtmlTextById(R.id.secondArrowText,
                PhotoUtils.formatLocale(Locale.getDefault(),
                    "<font color=\"#FF00FF\"><b>\u2198</b></font>%s<br>%s (%.2f\u00B0)",
                    PhotoUtils.formatTimeWithSuffix(sunPath.planetSet.time, activity), sunPath.planetSet.label,
                    sunPath.planetSet.azimuth));
          }
          // Right panel summary:
          uiHelper.setHtmlTextById(R.id.compassSummary,
              String.format("<font color=\"#00FF00\"><b>\u2197</b></font>%s - <font color=\"#FF00FF\"><b>\u2198</b></font>%s",
                  PhotoUtils.formatTimeWithSuffix(sunPath.planetRise.time, activity),
                  PhotoUtils.formatTimeWithSuffix(sunPath.planetSet.time, activity)));
        } else {
          // Bottom row arrows:
          if (Locale.getDefault().getLanguage().equals("ar")) {
            uiHelper.setHtmlTextById(R.id.secondArrowText,
                PhotoUtils.formatLocale(Locale.getDefault(),
                    "<font color=\"#00FF00\"><b>\u2196</b></font>%s<br>%s<br>(%.2f\u00B0)",
                    PhotoUtils.formatTimeWithSuffix(sunPath.planetRise.time, activity), sunPath.planetRise.label,
                    sunPath.planetRise.azimuth));
            uiHelper.setHtmlTextById(R.id.firstArrowText,
                PhotoUtils.formatLocale(Locale.getDefault(),
                    "<font color=\"#FF00FF\"><b>\u2199</b></font>%s<br>%s<br>(%.2f\u00B0)",
                    PhotoUtils.formatTimeWithSuffix(sunPath.planetSet.time, activity), sunPath.planetSet.label,
                    sunPath.planetSet.azimuth));
          } else {
            uiHelper.setHtmlTextById(R.id.secondArrowText,
                PhotoUtils.formatLocale(Locale.getDefault(),
                    "<font color=\"#00FF00\"><b>\u2196</b></font>%s<br>%s (%.2f\u00B0)",
                    PhotoUtils.formatTimeWithSuffix(sunPath.planetRise.time, activity), sunPath.planetRise.label,
                    sunPath.planetRise.azimuth));
            uiHelper.setHtmlTextById(R.id.firstArrowText,
                PhotoUtils.formatLocale(Locale.getDefault(),
                    "<font color=\"#FF00FF\"><b>\u2199</b></font>%s<br>%s (%.2f\u00B0)",
                    PhotoUtils.formatTimeWithSuffix(sunPath.planetSet.time, activity), sunPath.planetSet.label,
                    sunPath.planetSet.azimuth));
          }
          // Right panel summary:
          uiHelper.setHtmlTextById(R.id.compassSummary,
              String.format("<font color=\"#00FF00\"><b>\u2196</b></font>%s - <font color=\"#FF00FF\"><b>\u2199</b></font>%s",
                  PhotoUtils.formatTimeWithSuffix(sunPath.planetRise.time, activity),
                  PhotoUtils.formatTimeWithSuffix(sunPath.planetSet.time, activity)));
        }
      } else if (sunPath.planetState == 1) {
        // Polar day:
        uiHelper.setText(R.id.firstArrowText, "");
        uiHelper.setText(R.id.secondArrowText, "");
        uiHelper.setText(R.id.compassSummary, String.format("%s", this.getString(R.string.polarDayText)));
      } else {
        // Polar night:
        uiHelper.setText(R.id.firstArrowText, "");
        uiHelper.setText(R.id.secondArrowText, "");
        uiHelper.setText(R.id.compassSummary, String.format("%s", this.getString(R.string.polarNightText)));
      }
      // Rise and set list:
      ListView infoList = activity.findViewById(R.id.infoList);
      // The list exists only in some layouts. Its single row holds either the rise and set pairs
      // or one state message.
      if (infoList != null) {
        List<HtmlLabels> items = new ArrayList<>();
        if (sunPath.planetState == 0) {
          items.add(new HtmlLabels(PhotoUtils.formatTimeWithSuffix(sunPath.planetRise.time, activity),
              PhotoUtils.formatLocale(Locale.getDefault(), "%s (%.2f\u00B0)", sunPath.planetRise.label,
                  sunPath.planetRise.azimuth),
              PhotoUtils.formatTimeWithSuffix(sunPath.planetSet.time, activity),
              PhotoUtils.formatLocale(Locale.getDefault(), "%s (%.2f\u00B0)", sunPath.planetSet.label,
                  sunPath.planetSet.azimuth)));
        } else {
          String stateText = sunPath.planetState == 1 ? activity.getString(R.string.polarDayText)
              : activity.getString(R.string.polarNightText);
          items.add(new HtmlLabels(stateText));
        }
        infoList.setAdapter(new CompassRowAdapter(appContext, items));
      }
    }
    // True when the current hour lies outside the sunrise to sunset range and sunState is not 1.
    // It is passed to the compass drawing as the dimmed flag.
    sunVisible = !PhotoUtils.isInRange(hourOfDay, sunPath.sunrise.time, sunPath.sunset.time) &&
        sunPath.sunState != 1;
    // The heading shows the solar noon direction label and azimuth, or stays empty when
    // planetState is -1. Rotation 0 draws the compass unrotated.
    updateCompassViews(sunPath.planetState == -1 ? "" :
            PhotoUtils.formatLocale(Locale.getDefault(), "%s (%.2f\u00B0)", sunPath.planetPeak.label,
                sunPath.planetPeak.azimuth), 0,
        sunVisible);
    // Status text with altitude:
    String alphaValue = sunPath.pointerNow.altitude < 0 ? "7F" : "FF";
    String directionArrow = sunPath.pointerNow.altitude < 0 ? "\u21E9" : "\u21E7";
    if (Locale.getDefault().getLanguage().equals("ar")) {
      uiHelper.setHtmlTextById(R.id.statusText, PhotoUtils.formatLocale(Locale.getDefault(),
          "<font color=\"#%s0000\"><b>%s</b></font> %.2f\u00B0<br>%s<br>(%.2f\u00B0)", alphaValue, directionArrow,
          sunPath.pointerNow.altitude, sunPath.pointerNow.label, sunPath.pointerNow.azimuth));
    } else {
      uiHelper.setHtmlTextById(R.id.statusText, PhotoUtils.formatLocale(Locale.getDefault(),
          "<font color=\"#%s0000\"><b>%s</b></font> %.2f\u00B0<br>%s (%.2f\u00B0)", alphaValue, directionArrow,
          sunPath.pointerNow.altitude, sunPath.pointerNow.label, sunPath.pointerNow.azimuth));
    }
  }

  /**
   * Same guard as updateDisplay; the callers check it first.
   */
  private void refreshDisplayIfActive() {
    if (!paused && activity != null) {
      updateDisplay();
    }
  }

  /** The compass drawable used in surface views. */
  private Drawable buildCompassDrawable(SkyChart.SolarPoint sunrisePoint, SkyChart.SolarPoint solarNoonPoint,
                                        SkyChart.SolarPoint sunsetPoint, SkyChart.SolarPoint currentPoint,
                                        int imgRotation, boolean dimmedSun) {
    // The decode options are set but no decode happens here; the drawing uses only canvas calls.
    BitmapFactory.Options options = new BitmapFactory.Options();
    double sunriseAz = sunrisePoint.azimuth;
    double sunnoonAz = solarNoonPoint.azimuth;
    double sunsetAz = sunsetPoint.azimuth;
    double sunAz = currentPoint.azimuth;
    int labelIndex;
    int startArc;
    int offset;
    int sweepArc;
    // Azimuths are turned into canvas angles by adding an offset of +90 (mirrored) or -90. The arc
    // starts at the first event and sweeps to the second. Example, mirrored: rise 60 and set 300
    // give start 150 and sweep 240.
    if (sunPath.mirrored) {
      startArc = (int) Math.round(sunriseAz) + 90;
      sweepArc = (int) (Math.round(sunsetAz) - Math.round(sunriseAz));
      labelIndex = 12;
      offset = 90;
    } else {
      // In the unmirrored case, rise is moved past set so the sweep stays positive. Example: rise
      // 120 and set 240 make rise 480, giving start 240 - 90 = 150 and sweep 480 - 240 = 240.
      if (sunriseAz < sunsetAz) {
        sunriseAz += 360.0;
      }
      startArc = (int) Math.round(sunsetAz) - 90;
      sweepArc = (int) (Math.round(sunriseAz) - Math.round(sunsetAz));
      offset = -90;
      labelIndex = 4;
    }
    Resources res = getResources();
    // The drawing is done on a fixed 210 by 210 bitmap centered at 105, independent of the screen
    // scale.
    final int dimView = 210;
    final int center = dimView / 2;
    final int radiusArrow = 74;
    final float rangeText = 28;
    options.inScaled = false;
    Bitmap bitmap = Bitmap.createBitmap(dimView, dimView, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    canvas.save();
    // The whole dial, including the labels and the pointers, turns by imgRotation around the
    // center. restore at the end undoes this.
    canvas.rotate(imgRotation, center, center);
    // Graduation ring:
    for (int i = 0; i < 16; i++) {
      ViewHelper.drawArcSegment(canvas, center, center, radiusArrow, (int) Math.floor(i * 22.5 + 1.0), 20, 10.0f,
          0xFFCCCCCC);
    }
    // The compass point names are split on "|". The label indices used below assume at least 16
    // entries.
    String[] labels = this.getString(R.string.compassPoints).split("\\|");
    // A darker label color is used when the sun is not dimmed and the day is today; otherwise a
    // lighter blue.
    int textColor = (!dimmedSun && isToday) ? Color.rgb(75, 95, 119) : Color.rgb(142, 180, 227);
    Rect rectE = new Rect(184, 77, 212, 133);
    // Labels are placed clockwise from the right edge (right, bottom, left, top), each 4 indices
    // further modulo 16. That gives indices 12, 0, 4, 8 when mirrored and 4, 8, 12, 0 otherwise.
    ViewHelper.drawCenteredText(canvas, labels[labelIndex], rectE,
        rangeText, textColor, Paint.Align.CENTER, Typeface.DEFAULT_BOLD, false);
    int labelIndexS = (labelIndex + 4) % 16;
    Rect rectS = new Rect(77, 184, 133, 212);
    ViewHelper.drawCenteredText(canvas, labels[labelIndexS], rectS,
        rangeText, textColor, Paint.Align.CENTER, Typeface.DEFAULT_BOLD, false);
    int labelIndexW = (labelIndexS + 4) % 16;
    Rect rectW = new Rect(-2, 77, 26, 133);
    ViewHelper.drawCenteredText(canvas, labels[labelIndexW], rectW,
        rangeText, textColor, Paint.Align.CENTER, Typeface.DEFAULT_BOLD, false);
    int labelIndexN = (labelIndexW + 4) % 16;
    Rect rectN = new Rect(77, -2, 133, 26);
    ViewHelper.drawCenteredText(canvas, labels[labelIndexN], rectN,
        rangeText, textColor, Paint.Align.CENTER, Typeface.DEFAULT_BOLD, false);
    int planetState = this.sunPath.planetState;
    // In polar day the daylight arc is a full 360 degree ring. With planetState -1 no arc or noon
    // line is drawn.
    int sweep = planetState == 1 ? 360 : sweepArc;
    if (planetState != -1) {
      ViewHelper.drawArcSegment(canvas, center, center, 62, startArc, sweep,
          24.0f, Color.argb(92, 255, 255, 0));
      // The yellow line points from the rim to the center along the solar noon azimuth.
      double sunCenterAz = sunnoonAz + offset;
      ViewHelper.drawStrokeLine(canvas, ViewHelper.offsetX(center, radiusArrow, sunCenterAz),
          ViewHelper.offsetY(center, radiusArrow, sunCenterAz), center, center, 4.0f, 0xFFFFFF00);
    }
    // The green rise line and magenta set line are drawn only when both events exist.
    if (this.sunPath.planetState == 0) {
      double sunRiseAngle = sunriseAz + offset;
      ViewHelper.drawStrokeLine(canvas, ViewHelper.offsetX(center, radiusArrow, sunRiseAngle),
          ViewHelper.offsetY(center, radiusArrow, sunRiseAngle), center, center, 4.0f, 0xFF00FF00);
      double sunSetAngle = sunsetAz + offset;
      ViewHelper.drawStrokeLine(canvas, ViewHelper.offsetX(center, radiusArrow, sunSetAngle),
          ViewHelper.offsetY(center, radiusArrow, sunSetAngle), center, center, 4.0f, 0xFFFF00FF);
    }
    int sunRadius = radiusArrow;
    // The red current-sun pointer is drawn only when viewing today.
    if (isToday) {
      double sunIconAngle = sunAz + offset;
      int colorNow;
      // Above -5 degrees of altitude, the pointer is bright red and reaches the rim at 74. Lower
      // than that, it is dark red with length 66.
      if (currentPoint.altitude > -5.0) {
        colorNow = 0xFFFF0000;
      } else {
        // Sun well below the horizon: darker and shorter pointer.
        colorNow = Color.rgb(128, 0, 0);
        sunRadius = 66;
      }
      ViewHelper.drawStrokeLine(canvas, ViewHelper.offsetX(center, sunRadius, sunIconAngle),
          ViewHelper.offsetY(center, sunRadius, sunIconAngle), center, center, 4.0f, colorNow);
    }
    canvas.restore();
    return new BitmapDrawable(res, bitmap);
  }

  /** Build a Drawable from a sprite sheet row/column. */
  private Drawable buildSpriteIcon(int resource) {
    // The cell is drawn over an opaque black background and the corners are then rounded by 12 px.
    Bitmap bitmap = Bitmap.createBitmap(SPRITE_OUTPUT_SIZE, SPRITE_OUTPUT_SIZE, Bitmap.Config.ARGB_8888);
    BitmapFactory.Options options = new BitmapFactory.Options();
    Resources res = getResources();
    options.inScaled = false;
    Canvas canvas = new Canvas(bitmap);
    canvas.drawARGB(255, 0, 0, 0);
    final Bitmap sheet = bitmaps[1];
    // Cell index to pixels. Example: index 7 gives column 7 % 5 = 2 and row 7 / 5 = 1, so the cell
    // starts at x 300 and y 150.
    final int startX = (resource % SPRITE_COLUMNS) * SPRITE_CELL_SIZE;
    final int startY = (resource / SPRITE_COLUMNS) * SPRITE_CELL_SIZE;
    Rect src = new Rect(startX, startY, startX + SPRITE_CELL_SIZE - 1, startY + SPRITE_CELL_SIZE - 1);
    // The cell is placed 10 px in from the top-left corner of the 160 px output.
    Rect dst = new Rect(10, 10, SPRITE_CELL_SIZE + 9, SPRITE_CELL_SIZE + 9); // Smaller image
    canvas.drawBitmap(sheet, src, dst, null);
    final RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(res, bitmap);
    drawable.setCornerRadius(12f); // Border
    drawable.setAntiAlias(true);
    return drawable;
  }

  /* Update compass and sun-moon track. */
  private void updateCompassViews(String heading, int rotation, boolean dimmedSun) {
    // Both sensor callbacks and UI actions call this; the lock stops two redraws from
    // interleaving.
    synchronized (this.lock) {
      uiHelper.setText(R.id.headingText, heading);
      // The sky track, the compass dial and the time slider marker are all rebuilt as new
      // drawables on each call.
      uiHelper.setImageDrawable(R.id.skyView,
          sunPath.renderDayDrawable(sunPath.planetAltitudes, sunPath.planetAzimuths, sunPath.pointerNow, calendar,
              Color.rgb(84, 105, 131), 0x606060, 2));
      uiHelper.setImageDrawable(R.id.compassView,
          buildCompassDrawable(sunPath.planetRise, sunPath.planetPeak, sunPath.planetSet, sunPath.pointerNow, rotation,
              dimmedSun));
      // The marker is drawn at hourDecimal, so slider drags and ticker refreshes move it.
      uiHelper.setImageDrawable(R.id.timeSlider, sunPath.renderTimeMarker(hourDecimal));
    }
  }

  private void setTimeZone(TimeZone timeZone) {
    // In live mode, a new calendar is taken at the current time. Otherwise the chosen date and
    // time are carried over into the new zone, so the calendar must already exist.
    if (isToday && isLocalTime) {
      calendar = Calendar.getInstance(timeZone);
    } else {
      calendar = PhotoUtils.copyCalendarInZone(calendar, timeZone);
    }
    // Example: 14:30:36 gives hourDecimal 14.51 and hourOfDay 14.5.
    hourDecimal = calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE) / 60.0 +
        calendar.get(Calendar.SECOND) / 3600.0;
    hourOfDay = calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE) / 60.0;
    // Today's date is taken from the clock, not from calendar, so isToday comparisons stay right
    // after browsing other days.
    Calendar now = Calendar.getInstance(timeZone);
    todayDate[0] = now.get(Calendar.YEAR);
    todayDate[1] = now.get(Calendar.MONTH);
    todayDate[2] = now.get(Calendar.DAY_OF_MONTH);
  }

  /** Treat rise/set as windows, including moon arcs that cross midnight. */
  private boolean isInRiseSetWindow() {
    if (!sunPath.visibility.visible) {
      return false;
    }
    double moonRise = sunPath.moonrise.time == -1.0 ? 0.0 : sunPath.moonrise.time;
    double moonSet = sunPath.moonset.time == -1.0 ? 23.99999972 : sunPath.moonset.time;
    // When moonrise comes before moonset, the moon window is one interval, and an overlap is found
    // if either end of the sun window falls inside it.
    if (moonRise < moonSet) {
      return PhotoUtils.isInRange(sunPath.visibility.start, moonRise, moonSet) ||
          PhotoUtils.isInRange(sunPath.visibility.end, moonRise, moonSet);
    }
    // When moonset comes first, the moon window wraps past midnight. It is tested as the early
    // part [0, set] and the late part from rise onward, with the last range extended to 48 hours
    // for windows running into the next day.
    return PhotoUtils.isInRange(sunPath.visibility.start, 0.0, moonSet) ||
        PhotoUtils.isInRange(sunPath.visibility.end, moonRise, 23.99999972) ||
        PhotoUtils.isInRange(sunPath.visibility.end, 0.0, moonSet) ||
        PhotoUtils.isInRange(sunPath.visibility.end, moonRise, 47.99999972);
  }

  /** Returns the fragment content as plain text. */
  public String buildSummary() {
    StringBuilder builder;
    builder = new StringBuilder();
    builder.append(String.format("\n\n[ %s", PhotoUtils.formatDateShort(this.calendar)));
    // The three fields are never negative, so the sum is zero only at exactly midnight; the time
    // is left out in that case.
    if (this.calendar.get(Calendar.HOUR_OF_DAY) + this.calendar.get(Calendar.MINUTE) +
        this.calendar.get(Calendar.SECOND) != 0) {
      builder.append(String.format(" - %s", PhotoUtils.formatTime(activity, this.calendar)));
    }
    builder.append(" ]\n\n");
    builder.append(String.format("%s\n", activity.getString(R.string.summaryTitle)));
    if (sunPath.planetState == 0) {
      final String sunriseTime = PhotoUtils.formatTimePlain(
          this.sunPath.planetRise.time, activity);
      final String sunsetTime = PhotoUtils.formatTimePlain(
          this.sunPath.planetSet.time, activity);
      // As on screen, the arrows are north-east and south-east when mirrored, and north-west and
      // south-west otherwise.
      if (sunPath.mirrored) {
        builder.append(PhotoUtils.formatLocale(Locale.getDefault(),
            "%s \u2197%s %s (%.2f\u00B0) - \u2198%s %s (%.2f\u00B0)\n",
            activity.getString(R.string.sunLabel), sunriseTime, sunPath.planetRise.label,
            sunPath.planetRise.azimuth, sunsetTime, sunPath.planetSet.label,
            sunPath.planetSet.azimuth));
      } else {
        builder.append(PhotoUtils.formatLocale(Locale.getDefault(),
            "%s \u2196%s %s (%.2f\u00B0) - \u2199%s %s (%.2f\u00B0)\n",
            activity.getString(R.string.sunLabel), sunriseTime, sunPath.planetRise.label,
            sunPath.planetRise.azimuth, sunsetTime, sunPath.planetSet.label,
            sunPath.planetSet.azimuth));
      }
    } else if (sunPath.planetState == 1) {
      builder.append(String.format("%s %s\n", activity.getString(R.string.sunLabel),
          activity.getString(R.string.polarDayText)));
    } else {
      builder.append(String.format("%s %s\n", activity.getString(R.string.sunLabel),
          activity.getString(R.string.polarNightText)));
    }
    // Sun visibility window:
    builder.append(String.format("%s ", activity.getString(R.string.visibilityLabel)));
    if (sunPath.visibility.visible) {
      builder.append(String.format("%s - %s", PhotoUtils.formatTimePlain(sunPath.visibility.start, this.activity),
          PhotoUtils.formatTimePlain(sunPath.visibility.end, this.activity)));
    } else {
      builder.append(this.getString(R.string.noRiseSetText));
    }
    builder.append("\n");
    return (builder.toString());
  }

  @Override
  public void onAccuracyChanged(int sensor) {
    // The sensor code is passed on to a toast helper together with both contexts.
    PhotoUtils.showTypeToast(activity, appContext, sensor);
  }

  @Override
  public void onSensorChanged(final float[] sensor) {
    // The flag makes callbacks that arrive during an update return at once instead of queuing
    // another redraw.
    if (!updatingCompass) {
      // Synchronize update of compass
      updatingCompass = true;
      double[] values;
      // Raw readings are turned into orientation angles for the current display rotation;
      // values[0] is used as the heading.
      values = PhotoUtils.computeOrientation(sensor, displayRotation);
      // The compass is redrawn only when the heading moves by more than about one degree, which
      // limits redraws at game sensor rate.
      if (!PhotoUtils.isApproxEqual(sunPath.northOffset, values[0], 1.0)) {
        sunPath.northOffset = values[0];
        final String directionLabel = PhotoUtils.directionLabel(sunPath.northOffset,
            this.getString(R.string.compassPoints));
        final String headingText = PhotoUtils.formatLocale(
            Locale.getDefault(), "%s (%.1f\u00B0)", directionLabel, sunPath.northOffset);
        // The dial rotates opposite to the heading, with an extra -180 in the mirrored layout.
        // Example: heading 30 gives rotation -30, or -210 when mirrored.
        updateCompassViews(headingText, (int) Math.round(sunPath.mirrored ?
                -sunPath.northOffset - 180 : -sunPath.northOffset),
            this.sunVisible);
      }
      updatingCompass = false;
    }
  }

  /** Syncs location and time zone only when the location really changes. */
  public void updateLocationIfChanged() {
    final boolean sameLatitude = PhotoUtils.isApproxEqual(latitude, this.location.latitude, 0.0001);
    final boolean sameLongitude = PhotoUtils.isApproxEqual(longitude, this.location.longitude, 0.0001);
    if (!sameLatitude || !sameLongitude) {
      this.latitude = this.location.latitude;
      this.longitude = this.location.longitude;
      setTimeZone(this.location.timeZone);
      refreshDisplayIfActive();
    }
  }

  /* Click events management. */
  @Override
  public void onClick(View view) {
    // The picker is looked up on every click, because the layout can be re-inflated after
    // configuration changes.
    DatePicker datePicker = activity.findViewById(R.id.datePicker);
    int id = view.getId();
    if (id == R.id.dateLabel || id == R.id.pickerToggle) {
      // The date label and the toggle button both flip the picker between hidden and disabled (0)
      // and shown and enabled (1).
      pickerToggleState = 1 - pickerToggleState;
      uiHelper.setImageResource(R.id.pickerToggle,
          pickerButtonIcons[pickerToggleState]);
      if (pickerToggleState == 0) {
        datePicker.setVisibility(View.INVISIBLE);
        datePicker.setEnabled(false);
      } else {
        datePicker.setEnabled(true);
        datePicker.setVisibility(View.VISIBLE);
      }
    } else if (id == R.id.prevDayButton) {
      // Stepping a day keeps the time of day. isToday is recomputed with the same year*10000 +
      // month*100 + day key used for todayDate.
      calendar.add(Calendar.DATE, -1);
      isToday = (calendar.get(Calendar.YEAR) * 10000 + calendar.get(Calendar.MONTH) * 100 +
          calendar.get(Calendar.DATE)) == todayDate[0] * 10000 + todayDate[1] * 100 +
          todayDate[2];
      updateDisplay();
    } else if (id == R.id.nextDayButton) {
      calendar.add(Calendar.DATE, 1);
      isToday = (calendar.get(Calendar.YEAR) * 10000 + calendar.get(Calendar.MONTH) * 100 +
          calendar.get(Calendar.DATE)) == todayDate[0] * 10000 + todayDate[1] * 100 +
          todayDate[2];
      updateDisplay();
    } else if (id == R.id.nowButton) {
      // Returning to now is needed only when not already live. The flags must be set before
      // setTimeZone so it takes a fresh current-time calendar instead of copying the browsed one.
      if (!(isToday && isLocalTime)) {
        isLocalTime = true;
        isToday = true;
        uiHelper.setImageResource(R.id.nowButton, nowButtonIcons[0]);
        setTimeZone(location.timeZone);
        // The picker is moved back to today so its later change events compare against the live
        // date.
        datePicker.updateDate(todayDate[0], todayDate[1], todayDate[2]);
        updateDisplay();
      }
    } else if (id == R.id.compassToggle) {
      // Mode 1 uses the magnetic and accelerometer sensors. Mode 0 stops them and draws a fixed
      // compass.
      compassMode = 1 - compassMode;
      sunPath.fixedNorth = compassMode == 1;
      uiHelper.setImageResource(R.id.compassToggle, compassButtonIcons[compassMode]);
      if (compassMode == 1) {
        // Set up magnetic sensor
        sensorManager.registerListener(orientationListener, accelerometer,
            SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(orientationListener, magnetometer,
            SensorManager.SENSOR_DELAY_GAME);
      } else {
        sensorManager.unregisterListener(orientationListener);
        // Set up fixed direction
        sunPath.northOffset = 0;
        if (sunPath.mirrored) {sunPath.northOffset = 180.0;}
        final String headingText = sunPath.planetState == -1 ? "" : PhotoUtils.formatLocale(
            Locale.getDefault(), "%s (%.2f\u00B0)", sunPath.planetPeak.label,
            sunPath.planetPeak.azimuth);
        updateCompassViews(headingText, 0, sunVisible);
      }
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Rebuild the visible content for the new orientation before restoring this page.
    final ViewGroup rootView = (ViewGroup) getView();
    if (rootView != null) {
      rootView.removeAllViewsInLayout();
      rootView.addView(onCreateView(activity.getLayoutInflater(), rootView, (Bundle) null));
      // Page index 2 is taken as this fragment's pager page. Only then are the views wired and
      // refreshed at once; otherwise wiring waits for onResume.
      if (pager.getCurrentItem() == 2) {
        setupViews();
        refreshDisplayIfActive();
      } else {
        needsViewSetup = true;
      }
    }
    // The new layout starts with the picker hidden, so the stored toggle state is reset to match.
    pickerToggleState = 0;
  }

  /* Stop event actions. */
  @Override
  public void onPause() {
    // Setting paused first stops updateDisplay from drawing. Removing the ticker and the sensor
    // listener stops every periodic source of updates.
    this.paused = true;
    handler.removeCallbacks(ticker);
    super.onPause();
    sensorManager.unregisterListener(orientationListener);
  }

  /* Restart event actions. */
  @Override
  public void onResume() {
    this.paused = false;
    // Wires a layout that was re-inflated while this page was not shown.
    if (needsViewSetup) {
      setupViews();
      needsViewSetup = false;
    }
    refreshDisplayIfActive();
    // Restart ticker.
    handler.postDelayed(ticker, (int) REFRESH_INTERVAL_MILLIS);
    super.onResume();
    // The sensors are registered again only in magnetic mode, matching the unregistering in
    // onPause.
    if (compassMode == 1 && sensorManager != null) {
      // Sensors are inactive unless the magnetic compass mode is enabled.
      sensorManager.registerListener(orientationListener, accelerometer,
          SensorManager.SENSOR_DELAY_GAME);
      sensorManager.registerListener(orientationListener, magnetometer,
          SensorManager.SENSOR_DELAY_GAME);
    }
  }

  /* Start event actions. */
  @Override
  public void onStart() {
    super.onStart();
    // The sensor listener reports back to this fragment through the orientation callback methods.
    orientationListener = new OrientationSensorListener(this);
    sensorManager = (SensorManager) activity.getSystemService(
        Activity.SENSOR_SERVICE);
    if (sensorManager != null) {
      accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
      magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }
    this.paused = false;
    // Must run before setupViews: with the default constructor, loadSettings creates the location
    // and calendar that the picker setup reads.
    loadSettings();
    this.pager = activity.findViewById(R.id.viewPager);
    setupViews();
    // paused was cleared above, so this draws the first frame before onResume.
    refreshDisplayIfActive();
    // Views are set up; onResume needs no further setup.
    this.needsViewSetup = false;
  }

  /* Close current activity. */
  @Override
  public void onStop() {
    // Only the compass mode is saved; the date, time and location are not.
    saveSettings();
    super.onStop();
  }

  /**
   * Load activity settings stored in Shared Preferences.
   */
  private void loadSettings() {
    SharedPreferences prefs = activity.getSharedPreferences(SunCompassFragment2.class.getName(),
        Context.MODE_PRIVATE);
    this.compassMode = prefs.getInt("CompassMode", 0);
    // Restoring the mode also syncs the chart's fixedNorth flag.
    this.sunPath.fixedNorth = compassMode == 1;
    // A location is read from preferences only when none was given to the constructor. It falls
    // back to the stored or default coordinates and altitude, and the LocalLocation flag becomes
    // mode 0 or 1.
    if (this.location == null) {
      prefs = activity.getSharedPreferences(StarsActivity.class.getName(), Context.MODE_PRIVATE);
      location = new CoordinateDisplay(activity, 0.0001);
      location.setCoordinates(prefs.getFloat("Latitude", (float) 48.856613),
          prefs.getFloat("Longitude", (float) 2.352222),
          prefs.getFloat("Altitude", (float) 46.0), prefs.getString("TimeZoneID", ""),
          prefs.getBoolean("LocalLocation", true) ? 0 : 1);
      // This creates the calendar for the default constructor path, since isToday and isLocalTime
      // are still true.
      setTimeZone(location.timeZone);
    }
  }

  /**
   * Save activity settings to Shared Preferences.
   */
  private void saveSettings() {
    SharedPreferences prefs = activity.getSharedPreferences(SunCompassFragment2.class.getName(),
        Context.MODE_PRIVATE);
    SharedPreferences.Editor editor;
    editor = prefs.edit();
    editor.putInt("CompassMode", this.compassMode);
    editor.apply();
  }

  private void setupViews() {
    // activity is set in onViewCreated. Before that, nothing can be wired.
    if (this.activity == null) {
      return;
    }
    // A new helper is built on each call, so it always points at the current layout.
    this.uiHelper = new ViewHelper(this.activity, this, this.scale);
    // Specific internal compass surface:
    uiHelper.setImageWithClick(R.id.spriteView, SPRITE_OUTPUT_SIZE, SPRITE_OUTPUT_SIZE, false);
    // Compass buttons: fixed/magnetic
    if (magnetometer != null && accelerometer != null) {
      uiHelper.setImageResWithListeners(R.id.compassToggle, compassButtonIcons[compassMode], true, false);
    } else {
      uiHelper.setVisibilityById(R.id.compassToggle, View.INVISIBLE);
    }
    // Set up click listeners
    uiHelper.setClickListenerEnabled(R.id.prevDayButton, true);
    uiHelper.setClickListenerEnabled(R.id.dateLabel, true);
    uiHelper.setClickListenerEnabled(R.id.pickerToggle, true);
    uiHelper.setClickListenerEnabled(R.id.nextDayButton, true);
    final DatePicker datePicker = this.activity.findViewById(R.id.datePicker);
    if (datePicker != null) {
      // The picker starts at the calendar's date and sends changes to onDatePicked.
      datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
          calendar.get(Calendar.DAY_OF_MONTH),
          (pickedView, year, monthOfYear, dayOfMonth) -> SunCompassFragment2.this.onDatePicked(pickedView, year,
              monthOfYear, dayOfMonth));
    }
    // For getting current date:
    uiHelper.setClickListenerEnabled(R.id.nowButton, true);
    // Main sun-moon graphic surface with finger movement:
    final ImageView timeSlider = this.activity.findViewById(R.id.timeSlider);
    if (timeSlider != null) {
      // Drags on the time slider are handled by onTouch.
      timeSlider.setOnTouchListener(this);
    }
    // Reset day cache so the chart is recalculated for the re-created views.
    this.lastDateKey = 0;
  }

  /**
   * Does nothing when the picked date equals the calendar's date. Otherwise it hides the picker,
   * syncs the live flags and moves the calendar.
   */
  private void onDatePicked(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    int oldDate = calendar.get(Calendar.YEAR) * 10000 + calendar.get(Calendar.MONTH) * 100 +
        calendar.get(Calendar.DATE);
    int newDate = year * 10000 + monthOfYear * 100 + dayOfMonth;
    this.pickerToggleState = 0;
    if (oldDate != newDate) {
      uiHelper.setImageResource(R.id.pickerToggle, pickerButtonIcons[pickerToggleState]);
      view.setVisibility(View.INVISIBLE);
      view.setEnabled(false);
      boolean localDate = newDate == todayDate[0] * 10000 + todayDate[1] * 100 +
          todayDate[2];
      // Picking today switches back to live local time with a fresh current calendar. Picking
      // another day leaves live mode.
      if (localDate != isToday) {
        // Switch between local time and long-time analysis (multiple days)
        this.isToday = localDate;
        this.isLocalTime = this.isToday;
        if (this.isToday) {
          setTimeZone(location.timeZone);
        }
      }
      // For another day, only the year, month and day are set, so the time of day shown is kept.
      if (!this.isToday) {
        // Keep the picked date when it is not today.
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
      }
      updateDisplay();
    }
  }

  /** The list adapter for row view */
  private static class CompassRowAdapter extends ArrayAdapter {

    /** Private constructor.
     * @param context Context
     * @param items the HTML list data
     */
    private CompassRowAdapter(Context context, List items) {
      // Resource 0 is passed because getView inflates its own row layout.
      super(context, 0, items);
    }

    /* Holds the text views of a list row. */
    private static class RowViewHolder {
      private TextView titleView;
      private TextView detailView;
    }

    /** Update fragment view with HTML text.
     * @param view the TextView to be updated
     * @param text the text to be rendered
     */
    private void setHtmlText(TextView view, String text) {
      // From API 24 on, the fromHtml overload with flags is used, and legacy mode is passed; older
      // versions use the one-argument form.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        view.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
      } else {
        view.setText(Html.fromHtml(text));
      }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      final HtmlLabels infoItem = (HtmlLabels) getItem(position);
      if (infoItem != null) {
        RowViewHolder rowViewHolder;
        // New rows are inflated with their text views cached in a tag. Recycled rows reuse the
        // cached views.
        if (convertView == null) {
          final LayoutInflater inflater = LayoutInflater.from(getContext());
          convertView = inflater.inflate(R.layout.basic_connected_row, parent, false);
          rowViewHolder = new RowViewHolder();
          rowViewHolder.titleView = convertView.findViewById(R.id.titleView);
          rowViewHolder.detailView = convertView.findViewById(R.id.detailView);
          convertView.setTag(rowViewHolder);
        } else {
          rowViewHolder = (RowViewHolder) convertView.getTag();
        }
        this.setHtmlText(rowViewHolder.titleView, infoItem.getFirstText());
        this.setHtmlText(rowViewHolder.detailView, infoItem.getSecondText());
      }
      return convertView;
    }
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    // Handle touch events:
    if (view.getId() == R.id.timeSlider) {
      final float moveX = event.getX();
      switch (event.getAction()) {
        // A press disables pager swiping so horizontal drags move the time instead of the page;
        // lifting the finger enables it again.
        case MotionEvent.ACTION_DOWN:
          view.performClick();
          this.touchStartX = moveX;
          pager.setUserInputEnabled(false);
          break;
        case MotionEvent.ACTION_MOVE:
          final float deltaX = moveX - this.touchStartX;
          // Hours per pixel of drag. Example: dragRange 480 gives 80 / 1440, about 0.0556 h, so an
          // 18 px drag moves one hour.
          final double hourStep = 80.0 / (dragRange * 3.0);
          // Sun position tracking:
          final double hourAhead = Math.max(Math.min(this.hourDecimal + deltaX * hourStep, 23.9999), 0.0);
          // Updates happen only when the change is more than one step or the value reaches a clamp
          // limit; smaller moves keep adding up from touchStartX.
          if (!PhotoUtils.isApproxEqual(hourDecimal, hourAhead, hourStep) ||
              hourAhead == 0.0 || hourAhead == 23.9999) {
            isLocalTime = false;
            this.touchStartX = moveX;
            // Change day if the date strip falls on a day boundary:
            if (hourAhead <= 0.0) {
              calendar.add(Calendar.DATE, -1);
              calendar.set(Calendar.HOUR_OF_DAY, 23);
              calendar.set(Calendar.MINUTE, 59);
              calendar.set(Calendar.SECOND, 59);
              calendar.set(Calendar.MILLISECOND, 999);
              hourDecimal = 23.9999;
            } else if (hourAhead >= 23.9999) {
              calendar.add(Calendar.DATE, 1);
              calendar.set(Calendar.HOUR_OF_DAY, 0);
              calendar.set(Calendar.MINUTE, 0);
              calendar.set(Calendar.SECOND, 0);
              calendar.set(Calendar.MILLISECOND, 0);
              hourDecimal = 0.0;
            } else {
              // Just changes time
              hourDecimal = hourAhead;
              calendar = PhotoUtils.setTimeOfDay(calendar, hourDecimal);
            }
            hourOfDay = calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE) / 60.0;
            // A drag across midnight can reach or leave today, so the flag is recomputed here.
            // isLocalTime stays false.
            isToday = (calendar.get(Calendar.YEAR) * 10000 + calendar.get(Calendar.MONTH) * 100 +
                calendar.get(Calendar.DATE)) == todayDate[0] * 10000 + todayDate[1] * 100 +
                todayDate[2];
            updateDisplay();
          }
          break;
        case MotionEvent.ACTION_UP:
          pager.setUserInputEnabled(true);
          break;
      }
    }
    // Every touch on the view is consumed.
    return true;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.appContext = context;
    // Load common bitmaps
    BitmapFactory.Options options = new BitmapFactory.Options();
    Resources resources = getResources();
    // inScaled false keeps the resources at their stored pixel size, which the fixed sprite cell
    // offsets depend on.
    options.inScaled = false;
    bitmaps[0] = BitmapFactory.decodeResource(resources, R.drawable.paper, options);
    bitmaps[1] = BitmapFactory.decodeResource(resources, R.drawable._temp_ic_compass_2, options);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.activity_sun_compass, container, false);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The two shared bitmaps are freed here and their slots cleared.
    for (int i = 0; i < 2; i++) {
      if (bitmaps[i] != null) {
        bitmaps[i].recycle();
        bitmaps[i] = null;
      }
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // This is the first point where activity is set. The lifecycle methods that follow all depend
    // on it.
    this.activity = getActivity();
    // Compass rotation matches the display when the magnetic mode is enabled.
    final WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
    // The rotation is read once here and is later used to interpret the sensor readings.
    this.displayRotation = windowManager.getDefaultDisplay().getRotation();
    // Enable hardware acceleration for the window.
    activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    // Allocate internal bitmaps and support objects.
    this.sunPath = new SkyChart(getResources(), this.getString(R.string.compassPoints), bitmaps[0]);
  }
}

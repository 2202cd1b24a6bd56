/*
 * Shows the sun's position, its daily track and its rise, noon and set directions on a compass
 * dial for a chosen date, time and location, refreshed live or for a picked moment. Lifecycle
 * callbacks load preferences, find the sensors and wire the views, and every redraw funnels
 * through updateDisplay, which feeds the SkyChart model and writes texts, images and the event
 * list. State is shared through selectedDate, hourOfDay and the dateIsToday and timeIsNow flags,
 * which the buttons, date picker, touch dragging and the ten-second timer all change before
 * calling updateDisplay. In fixed-north mode, orientation sensor readings rotate the dial through
 * updateCompassText. Preferences must be loaded and setupView run before any display update,
 * because both supply objects the update dereferences.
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

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.ui.HtmlLabels2;
import app.ui.ResourceIds;
import app.ui.ResourceIds2;
import app.ui.ResourceIds3;
import app.ui.ResourceIds5;
import app.ui.ViewHelper;
import orientation.OrientationCallback;
import orientation.OrientationSensorListener;

/**
 * SunCompassFragment is a Fragment showing the sun compass dial.
 */
public class SunCompassFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, OrientationCallback
{
	/**
	 * Stays null when the context has no sensor service, and then neither sensor is looked up.
	 */
	private SensorManager sensorManager = null;
	private Sensor accelerometer = null;
	private Sensor magnetometer = null;
	private OrientationSensorListener sensorListener;
	/**
	 * Set for the length of one onSensorChanged pass; the timer skips its refresh while it is
	 * true, and a sensor reading that arrives during a pass is dropped.
	 */
	private boolean sensorBusy = false;

	/**
	 * 0 keeps the dial in its default orientation and 1 follows the device heading; the value also
	 * indexes compassButtonIcons and is persisted under "CompassMode".
	 */
	private int compassMode = 0;

	private Activity hostActivity;
	private Context appContext;

	/**
	 * Starts true so that no display update runs before onStart or onResume clears it.
	 */
	private boolean paused = true;
	/**
	 * Set when a configuration change rebuilds the layout while another pager item is shown, so
	 * that onResume wires the new views before it draws.
	 */
	private boolean viewNeedsSetup = true;
	private ViewHelper viewHelper;

	private Calendar selectedDate;
	private CoordinateDisplay sunCalculator;

	private SkyChart compassModel;
	/**
	 * Today's year, zero-based month and day in the display zone, filled by setTimeZone and
	 * compared against selectedDate to decide dateIsToday.
	 */
	private final int[] todayDateParts = new int[3];

	/**
	 * Serialises dial redraws coming from updateDisplay, sensor readings and the mode button.
	 */
	private final Object updateLock = new Object();



	private final Handler handler = new Handler();
	/**
	 * Re-reads the clock and redraws every ten seconds, but only in live mode (today and now) and
	 * only when no sensor pass is running; it always reposts itself, so only onPause stops the
	 * loop.
	 */
	private final Runnable refreshTask = new Runnable()
	{
		public void run()
		{
			if (!sensorBusy && dateIsToday && timeIsNow)
			{
				setTimeZone(sunCalculator.timeZone);
				updateDisplay();
			}
			handler.postDelayed(this, 10 * 1000);
		}
	};



	/**
	 * density defaults to 160/256 = 0.625 and dialSize to 480 pixels; the second constructor
	 * overrides both, and dialSize scales how far a drag moves the time.
	 */
	private float touchX = 0.0f, density = 160.0f / 256.0f, dialSize = 480.0f;
	/**
	 * Fractional hour of selectedDate, for example 14:30:36 gives 14 + 0.5 + 0.01 = 14.51; the
	 * time marker image and touch dragging use it.
	 */
	private double hourOfDay = 0.0;
	private boolean dateIsToday = true, timeIsNow = true;
	/**
	 * pickerShown is 0 or 1 and indexes pickerButtonIcons, so any other value would overflow that
	 * array.
	 */
	private int displayRotation, pickerShown;
	private ViewPager2 viewPager;

	/**
	 * Location last accepted from sunCalculator; updateDisplay copies it into the model when the
	 * model's coordinates differ from it.
	 */
	private double lastLatitude, lastLongitude;
	/**
	 * Encoded as 10000 * year + 100 * zero-based month + day, so a difference means the day's
	 * tracks must be rebuilt.
	 */
	private long lastDisplayedDay = 0;

	/**
	 * A one-element array lets the final field hold a bitmap that onAttach decodes and
	 * onDestroyView recycles and clears.
	 */
	private final Bitmap[] backgroundBitmap = new Bitmap[1];

	/**
	 * Each pair is indexed by a 0/1 state: live or not, picker hidden or shown, compass mode.
	 */
	private final int[] todayButtonIcons = new int[]{ResourceIds.resourceId59, ResourceIds.resourceId62};
	private final int[] pickerButtonIcons = new int[]{ResourceIds.resourceId65, ResourceIds.resourceId68};
	private final int[] compassButtonIcons = new int[]{ResourceIds.resourceId71, ResourceIds.resourceId73};

	/**
	 * Called to request an immediate refresh of the display if visible.
	 */
	private void refreshIfVisible()
	{
		// Shares the same guard as updateDisplay, so calling it while paused or detached does
		// nothing.
		if (paused || hostActivity == null)
			return;
		updateDisplay();
	}

	/**
	 * Update display information.
	 */
	private void updateDisplay()
	{
		if (paused || hostActivity == null)
			return;
		// Icon 0 marks live mode; any manual date or time change switches to icon 1.
		viewHelper.setImageResource(ResourceIds2.nowButton, todayButtonIcons[dateIsToday && timeIsNow ? 0 : 1]);
		viewHelper.setText(ResourceIds2.dateTimeText, String.format("%s\n%s", PhotoUtils.formatDateShort(selectedDate), PhotoUtils.formatTime(appContext, selectedDate)));

		// A zero-based month times 100 stays below 10000, so distinct days never collide: month 11
		// and day 31 give 10000 * year + 1131, and the next day gives 10000 * (year + 1) + 1.
		long dateId = 10000L * selectedDate.get(Calendar.YEAR) + 100 * selectedDate.get(Calendar.MONTH) + selectedDate.get(Calendar.DAY_OF_MONTH);

		// A move of more than the 0.0001 degree tolerance in either coordinate counts as a new
		// location and also forces the day rebuild below.
		boolean locationChanged = !PhotoUtils.isApproxEqual(compassModel.latitude, lastLatitude, 0.0001) || !PhotoUtils.isApproxEqual(compassModel.longitude, lastLongitude, 0.0001);
		boolean dayChanged = lastDisplayedDay != dateId || locationChanged;

		if (locationChanged)
		{
			compassModel.latitude = lastLatitude;
			compassModel.longitude = lastLongitude;
			// Latitude zero or north sets mirrored, which picks the label and arc layout in
			// createCompassDial and decides on which side the rise and set texts appear.
			compassModel.mirrored = compassModel.latitude >= 0.0;
		}

		// The sun's current position is recomputed on every call, while the tracks, sky layers and
		// scale bar below are rebuilt only when the day or location changed.
		compassModel.updateSunNow(selectedDate);
		if (dayChanged)
		{
			compassModel.updateTracks(selectedDate);
			compassModel.buildSkyLayers(compassModel.sunAltitudes, compassModel.sunAzimuths, compassModel.sunState, compassModel.sunrise, compassModel.solarNoon, compassModel.sunset, Color.rgb(0x9f, 0x9f, 0));
			compassModel.buildScaleBar();
			lastDisplayedDay = dateId;
		}
		viewHelper.setText(ResourceIds2.shadowRatioText, PhotoUtils.formatLocale(Locale.getDefault(), "%.1fx", compassModel.ratio));

		// The hex pair becomes the red component of the arrow's font colour, #7F0000 below the
		// horizon and #FF0000 above, and the glyph choice follows the same test.
		String sun = compassModel.sunNow.altitude < 0.0 ? "7F" : "FF";
		String image = compassModel.sunNow.altitude < 0.0 ? "\u21e9" : "\u21e7";

		// Arabic text places the label and the bracketed azimuth on separate lines; other
		// languages keep them on one line.
		if (Locale.getDefault().getLanguage().equals("ar"))
			viewHelper.setHtmlTextById(
				ResourceIds2.sunPositionText, PhotoUtils.formatLocale(
					Locale.getDefault(),
					"<font color=\"#%s0000\"><b>%s</b></font> %.2f\u00b0<br>%s<br>(%.2f\u00b0)",
					sun, image, compassModel.sunNow.altitude, compassModel.sunNow.label, compassModel.sunNow.azimuth));
		else
			viewHelper.setHtmlTextById(
				ResourceIds2.sunPositionText, PhotoUtils.formatLocale(
					Locale.getDefault(),
					"<font color=\"#%s0000\"><b>%s</b></font> %.2f\u00b0<br>%s (%.2f\u00b0)",
					sun, image, compassModel.sunNow.altitude, compassModel.sunNow.label, compassModel.sunNow.azimuth));

		// A sunState of -1 leaves the compass caption empty, since solar noon text is used only
		// when the model reports a value other than -1.
		updateCompassText(compassModel.sunState == -1 ? "" : PhotoUtils.formatLocale(Locale.getDefault(), "%s (%.2f\u00b0)", compassModel.solarNoon.label, compassModel.solarNoon.azimuth), 0);
		// Rise and set texts are rewritten only on a day or location change, and only when
		// sunState is 0, the case in which both events exist.
		if (dayChanged && compassModel.sunState == 0)
		{
			// Mirrored dials put sunrise on the left and sunset on the right; the other branch
			// swaps the sides and uses arrows pointing the other way.
			if (compassModel.mirrored)
			{
				if (Locale.getDefault().getLanguage().equals("ar"))
				{
					viewHelper.setHtmlTextById(
						ResourceIds2.leftEventText, PhotoUtils.formatLocale(
							Locale.getDefault(),
							"<font color=\"#00FF00\"><b>\u2197</b></font>%s<br>%s<br>(%.2f\u00b0)",
							PhotoUtils.formatTimeWithSuffix(compassModel.sunrise.time, hostActivity), compassModel.sunrise.label, compassModel.sunrise.azimuth));
					viewHelper.setHtmlTextById(
						ResourceIds2.rightEventText, PhotoUtils.formatLocale(
							Locale.getDefault(),
							"<font color=\"#FF00FF\"><b>\u2198</b></font>%s<br>%s<br>(%.2f\u00b0)",
							PhotoUtils.formatTimeWithSuffix(compassModel.sunset.time, hostActivity), compassModel.sunset.label, compassModel.sunset.azimuth));
				}
				else
				{
					viewHelper.setHtmlTextById(
						ResourceIds2.leftEventText, PhotoUtils.formatLocale(
							Locale.getDefault(),
							"<font color=\"#00FF00\"><b>\u2197</b></font>%s<br>%s (%.2f\u00b0)",
							PhotoUtils.formatTimeWithSuffix(compassModel.sunrise.time, hostActivity), compassModel.sunrise.label, compassModel.sunrise.azimuth));
					viewHelper.setHtmlTextById(
						ResourceIds2.rightEventText, PhotoUtils.formatLocale(
							Locale.getDefault(),
							"<font color=\"#FF00FF\"><b>\u2198</b></font>%s<br>%s (%.2f\u00b0)",
							PhotoUtils.formatTimeWithSuffix(compassModel.sunset.time, hostActivity), compassModel.sunset.label, compassModel.sunset.azimuth));
				}
			}
			else
			{
				if (Locale.getDefault().getLanguage().equals("ar"))
				{
					viewHelper.setHtmlTextById(
						ResourceIds2.rightEventText, PhotoUtils.formatLocale(
							Locale.getDefault(),
							"<font color=\"#00FF00\"><b>\u2196</b></font>%s<br>%s<br>(%.2f\u00b0)",
							PhotoUtils.formatTimeWithSuffix(compassModel.sunrise.time, hostActivity), compassModel.sunrise.label, compassModel.sunrise.azimuth));
					viewHelper.setHtmlTextById(
						ResourceIds2.leftEventText, PhotoUtils.formatLocale(
							Locale.getDefault(),
							"<font color=\"#FF00FF\"><b>\u2199</b></font>%s<br>%s<br>(%.2f\u00b0)",
							PhotoUtils.formatTimeWithSuffix(compassModel.sunset.time, hostActivity), compassModel.sunset.label, compassModel.sunset.azimuth));
				}
				else
				{
					viewHelper.setHtmlTextById(
						ResourceIds2.rightEventText, PhotoUtils.formatLocale(
							Locale.getDefault(),
							"<font color=\"#00FF00\"><b>\u2196</b></font>%s<br>%s (%.2f\u00b0)",
							PhotoUtils.formatTimeWithSuffix(compassModel.sunrise.time, hostActivity), compassModel.sunrise.label, compassModel.sunrise.azimuth));
					viewHelper.setHtmlTextById(
						ResourceIds2.leftEventText, PhotoUtils.formatLocale(
							Locale.getDefault(),
							"<font color=\"#FF00FF\"><b>\u2199</b></font>%s<br>%s (%.2f\u00b0)",
							PhotoUtils.formatTimeWithSuffix(compassModel.sunset.time, hostActivity), compassModel.sunset.label, compassModel.sunset.azimuth));
				}
			}
		}
		else if (dayChanged)
		{
			// Clears the side texts for days with no rise and set, so the previous day's values
			// are not left showing.
			viewHelper.setText(ResourceIds2.leftEventText, "");
			viewHelper.setText(ResourceIds2.rightEventText, "");
		}

		if (dayChanged)
		{
			viewHelper.setText(ResourceIds2.durationText, PhotoUtils.formatDurationLocalized(hostActivity, compassModel.moonAge));
			// Element 1 of the returned array is shown as the twilight time, both here and in
			// buildShareText.
			double[] twilightTimes = SunTimesCalculator.astronomicalTwilight(selectedDate, sunCalculator.latitude, sunCalculator.longitude);
			viewHelper.setText(ResourceIds2.twilightText, PhotoUtils.formatTimePlain(twilightTimes[1], hostActivity));
			viewHelper.setText(ResourceIds2.shadowRatioText, PhotoUtils.formatLocale(Locale.getDefault(), "%.1fx", compassModel.ratio));

			ListView forecastList = hostActivity.findViewById(ResourceIds2.eventList);
			if (forecastList != null)
			{
				ArrayList<HtmlLabels2> listItems = new ArrayList<>();
				// A normal day gets one row holding rise, noon and set; otherwise a single row
				// says whether the sun stays up (sunState 1) or stays down.
				if (compassModel.sunState == 0)
				{
					listItems.add(
						new HtmlLabels2(
							PhotoUtils.formatTimeWithSuffix(compassModel.sunrise.time, hostActivity),
							PhotoUtils.formatLocale(Locale.getDefault(), "%s (%.2f\u00b0)", compassModel.sunrise.label, compassModel.sunrise.azimuth),
							PhotoUtils.formatTimeWithSuffix(compassModel.solarNoon.time, hostActivity),
							PhotoUtils.formatLocale(Locale.getDefault(), "%s (%.2f\u00b0)", compassModel.solarNoon.label, compassModel.solarNoon.azimuth),
							PhotoUtils.formatTimeWithSuffix(compassModel.sunset.time, hostActivity),
							PhotoUtils.formatLocale(Locale.getDefault(), "%s (%.2f\u00b0)", compassModel.sunset.label, compassModel.sunset.azimuth)));
				}
				else
					listItems.add(new HtmlLabels2(hostActivity.getString(compassModel.sunState == 1 ? ResourceIds5.sunAlwaysUpText : ResourceIds5.sunAlwaysDownText)));
				// A new adapter is built on each day change, replacing the list contents instead
				// of updating them in place.
				ForecastAdapter adapter = new ForecastAdapter(appContext, listItems);
				forecastList.setAdapter(adapter);
			}
		}
	}

	/**
	 * Create sun compass rose drawable.
	 *
	 * @param sunrise  Rise location
	 * @param solarMax Maximum location
	 * @param sunset   Set location
	 * @param sun      Sun location
	 * @param offset   North offset in degrees clockwise
	 * @return Drawable containing rose
	 */
	private Drawable createCompassDial(SkyChart.SolarPoint sunrise, SkyChart.SolarPoint solarMax, SkyChart.SolarPoint sunset, SkyChart.SolarPoint sun, int offset)
	{
		// Draws onto a fresh 210 by 210 bitmap centred at (105, 105); the whole drawing is rotated
		// by offset, so a sensor heading turns the labels, arcs and lines together.
		BitmapFactory.Options options = new BitmapFactory.Options();
		double again = sunrise.azimuth, amax = solarMax.azimuth, aset = sunset.azimuth, anow = sun.azimuth;
		// Index of the first of the four labels from the compassPoints list; a mirrored dial
		// starts at 12 instead of 4.
		int sse = 4;

		int azimuth1, sweep, sweepMax;
		// Mirrored: the arc starts 90 degrees past sunrise and sweeps to sunset, for example rise
		// 60 and set 300 give start 150 and sweep 240.
		if (compassModel.mirrored)
		{
			sse = 12;
			sweepMax = 90;
			azimuth1 = (int)Math.round(again) + 90;
			sweep = (int)(Math.round(aset) - Math.round(again));
		}
		else
		{
			// Otherwise sunrise is pushed above sunset by adding 360 if needed, and the arc starts
			// at sunset minus 90; rise 120 and set 240 become 480 and 240, giving start 150 and
			// sweep 240.
			sweepMax = -90;
			if (again < aset)
				again += 360.0;
			azimuth1 = (int)Math.round(aset) - 90;
			sweep = (int)(Math.round(again) - Math.round(aset));
		}

		Resources resources = getResources();
		options.inScaled = false;
		Bitmap compassBitmap = Bitmap.createBitmap(210, 210, Bitmap.Config.ARGB_8888);
		Canvas compassCanvas = new Canvas(compassBitmap);
		compassCanvas.save();
		compassCanvas.rotate(offset, 210.0f / 2.0f, 210.0f / 2.0f);
		// Sixteen grey ticks, one every 22.5 degrees, each drawn one degree past its division and
		// 20 degrees long.
		for (int p = 0; p < 16; p++)
			ViewHelper.drawArcSegment(compassCanvas, 210 / 2, 210 / 2, 74, (int)Math.floor(22.5 * p + 1.0), 20, 10.0f, Color.LTGRAY);

		String labels = getString(ResourceIds5.compassPoints);
		// The resource string must split on '|' into at least 16 entries, because indexes up to 15
		// are read.
		String[] points = labels.split("\\|");
		// The labels get darker as the sun rises: one shade above 6 degrees, a second above -4
		// degrees and the lightest one below that.
		int color = sun.altitude > 6.0 ? Color.rgb(75, 95, 119) : sun.altitude > -4.0 ? Color.rgb(108, 135, 169) : Color.rgb(142, 180, 227);

		ViewHelper.drawCenteredText(
			compassCanvas, points[sse], new Rect(184, 77, 212, 133), 28, color,
			Paint.Align.CENTER, Typeface.DEFAULT_BOLD, false
		);
		// The four labels go right, bottom, left and top, stepping four entries round the list
		// modulo 16; with sse 12 the indices are 12, 0, 4 and 8.
		ViewHelper.drawCenteredText(compassCanvas, points[(sse + 4) % 16], new Rect(77, 184, 133, 212), 28, color, Paint.Align.CENTER, Typeface.DEFAULT_BOLD, false);
		ViewHelper.drawCenteredText(compassCanvas, points[(sse + 8) % 16], new Rect(-2, 77, 26, 133), 28, color, Paint.Align.CENTER, Typeface.DEFAULT_BOLD, false);
		ViewHelper.drawCenteredText(compassCanvas, points[(sse + 12) % 16], new Rect(77, -2, 133, 26), 28, color, Paint.Align.CENTER, Typeface.DEFAULT_BOLD, false);

		if (compassModel.sunState != -1) // Maximum azimuth
		{
			ViewHelper.drawArcSegment(compassCanvas, 210 / 2, 210 / 2, 62, azimuth1, sweep, 24.0f, Color.argb(0x5c, 0xff, 0xff, 0));
			// Every azimuth is shifted by sweepMax (+90 or -90) into the canvas angle used by
			// offsetX and offsetY, and each line runs from the rim at radius 74 to the centre.
			double angleNoon = amax + sweepMax;
			ViewHelper.drawStrokeLine(
				compassCanvas, ViewHelper.offsetX(210 / 2, 74, angleNoon), ViewHelper.offsetY(210 / 2, 74, angleNoon),
				210 / 2, 210 / 2, 1.0f * 4.0f, Color.YELLOW);
		}
		if (compassModel.sunState == 0) // Sunrise and sunset azimuth
		{
			// In the non-mirrored case again may already include the added 360 degrees, which
			// points in the same direction.
			double angleRiseColumn = again + sweepMax;
			ViewHelper.drawStrokeLine(
				compassCanvas, ViewHelper.offsetX(210 / 2, 74, angleRiseColumn), ViewHelper.offsetY(210 / 2, 74, angleRiseColumn),
				210 / 2, 210 / 2, 1.0f * 4.0f, Color.GREEN);
			double angleSetColumn = aset + sweepMax;
			ViewHelper.drawStrokeLine(
				compassCanvas, ViewHelper.offsetX(210 / 2, 74, angleSetColumn), ViewHelper.offsetY(210 / 2, 74, angleSetColumn),
				210 / 2, 210 / 2, 1.0f * 4.0f, Color.MAGENTA);
		}
		// The needle is drawn only when the selected date is today, even if the time was dragged
		// away from now.
		if (dateIsToday) // Now azimuth defined by the needle
		{
			double angleNow = anow + sweepMax;
			int needleRadius = 74, needleColor = Color.RED;
			// From -5 degrees altitude down, the needle is shortened to 66 and darkened, so it
			// sits apart from the rim lines.
			if (sun.altitude <= -5.0)
			{
				needleRadius = 66;
				needleColor = Color.rgb(0x80, 0, 0);
			}
			ViewHelper.drawStrokeLine(
				compassCanvas, ViewHelper.offsetX(210 / 2, needleRadius, angleNow), ViewHelper.offsetY(210 / 2, needleRadius, angleNow),
				210 / 2, 210 / 2, 1.0f * 4.0f, needleColor);
		}

		// Restores the unrotated canvas state that the save call before the rotation kept.
		compassCanvas.restore();

		return new BitmapDrawable(resources, compassBitmap);
	}

	/**
	 * Updates the compass text and images.
	 */
	private void updateCompassText(String text, int offset)
	{
		// The caption and all three images are replaced together under the lock, so the day curve,
		// the dial and the time marker are drawn from one model state.
		synchronized (updateLock)
		{
			viewHelper.setText(ResourceIds2.compassText, text);
			viewHelper.setImageDrawable(
				ResourceIds2.dayImage, compassModel.renderDayDrawable(compassModel.sunAltitudes, compassModel.sunAzimuths, compassModel.sunNow, selectedDate, Color.rgb(0xcf, 0xcf, 0), 0x303000, 0));
			viewHelper.setImageDrawable(
				ResourceIds2.compassImage, createCompassDial(compassModel.sunrise, compassModel.solarNoon, compassModel.sunset, compassModel.sunNow, offset));
			viewHelper.setImageDrawable(ResourceIds2.timeImage, compassModel.renderTimeMarker(hourOfDay));
		}
	}

	/**
	 * Sets the selected date in the given time zone and stores its hour and date parts.
	 *
	 * @param selectedTimeZone the time zone for display.
	 */
	private void setTimeZone(TimeZone selectedTimeZone)
	{
		// Live mode takes the current clock in the zone; a chosen moment is carried over into the
		// new zone instead of being reset.
		if (dateIsToday && timeIsNow)
			selectedDate = Calendar.getInstance(selectedTimeZone);
		else
			selectedDate = PhotoUtils.copyCalendarInZone(selectedDate, selectedTimeZone);
		hourOfDay = selectedDate.get(Calendar.HOUR_OF_DAY) + selectedDate.get(Calendar.MINUTE) / 60.0 + selectedDate.get(Calendar.SECOND) / 3600.0;
		// Stores today's year, zero-based month and day in the zone; the day buttons and picker
		// compare against these.
		Calendar now = Calendar.getInstance(selectedTimeZone);
		todayDateParts[0] = now.get(Calendar.YEAR);
		todayDateParts[1] = now.get(Calendar.MONTH);
		todayDateParts[2] = now.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Called when the date of the date picker changes.
	 *
	 * @param view  DatePicker view
	 * @param year  New year
	 * @param month New month
	 * @param day   New day
	 */
	private void onDateChanged(DatePicker view, int year, int month, int day)
	{
		// Any date the picker reports closes the picker state; the picker itself is hidden only
		// when the date really changed.
		pickerShown = 0;
		// Uses the same 10000 * year + 100 * month + day key as updateDisplay, with the month
		// zero-based both in Calendar and in the DatePicker callback.
		int day1 = 10000 * selectedDate.get(Calendar.YEAR) + 100 * selectedDate.get(Calendar.MONTH) + selectedDate.get(Calendar.DAY_OF_MONTH);
		int day2 = 10000 * year + 100 * month + day;
		if (day1 != day2)
		{
			viewHelper.setImageResource(ResourceIds2.datePickerButton, ResourceIds.resourceId65);
			view.setVisibility(View.INVISIBLE);
			view.setEnabled(false);
			day1 = 10000 * todayDateParts[0] + 100 * todayDateParts[1] + todayDateParts[2];
			// Leaving today drops live mode; picking today again restores it and reloads the
			// current time, so the date fields are not set in that case.
			if (day2 != day1 && dateIsToday)
				dateIsToday = timeIsNow = false;
			else if (day2 == day1 && !dateIsToday)
			{
				timeIsNow = dateIsToday = true;
				setTimeZone(sunCalculator.timeZone);
			}
			if (!dateIsToday)
			{
				// The time of day already in selectedDate is kept, and only the date part moves to
				// the picked day.
				selectedDate.set(Calendar.YEAR, year);
				selectedDate.set(Calendar.MONTH, month);
				selectedDate.set(Calendar.DAY_OF_MONTH, day);
			}
			updateDisplay();
		}
	}

	/**
	 * Loads user preferences and location.
	 */
	private void loadPreferences()
	{
		// The compass mode is stored under this fragment's class name, while the location is read
		// from a store named after SunActivity.
		SharedPreferences activityPrefs = hostActivity.getSharedPreferences(SunCompassFragment.class.getName(), Context.MODE_PRIVATE);
		compassMode = activityPrefs.getInt("CompassMode", 0);
		compassModel.fixedNorth = compassMode == 1;

		// The location is read from preferences only when no CoordinateDisplay was passed to the
		// constructor.
		if (sunCalculator == null)
		{
			SharedPreferences preferences = hostActivity.getSharedPreferences(SunActivity.class.getName(), Context.MODE_PRIVATE);
			sunCalculator = new CoordinateDisplay(hostActivity, 0.0001);
			// Missing preferences fall back to fixed default coordinates and an empty zone id; the
			// last argument is 1 when "LocalLocation" is false and 0 otherwise.
			sunCalculator.setCoordinates(
				preferences.getFloat("Latitude", 48.856613f),
				preferences.getFloat("Longitude", 2.352222f),
				preferences.getFloat("Altitude", 46.0f),
				preferences.getString("TimeZoneID", ""),
				!preferences.getBoolean("LocalLocation", true) ? 1 : 0);
			setTimeZone(sunCalculator.timeZone);
		}
	}

	/**
	 * Saves user preferences.
	 */
	private void savePreferences()
	{
		SharedPreferences.Editor editor = hostActivity.getSharedPreferences(SunCompassFragment.class.getName(), Context.MODE_PRIVATE).edit();
		editor.putInt("CompassMode", compassMode);
		// apply writes the change in the background, without waiting for the storage write to
		// finish.
		editor.apply();
	}

	/**
	 * Helper to set the click listeners.
	 */
	private void setupView()
	{
		if (hostActivity == null)
			return;
		// A new ViewHelper is bound to whatever layout is current, which is why
		// onConfigurationChanged calls this again after inflating a fresh view.
		viewHelper = new ViewHelper(hostActivity, this, density);
		viewHelper.setImageWithClick(ResourceIds2.headerImage, 160, 160, false);
		// Without both an accelerometer and a magnetometer the mode button is hidden, so
		// fixed-north mode cannot be switched on from here.
		if (magnetometer == null || accelerometer == null)
			viewHelper.setVisibilityById(ResourceIds2.compassModeButton, View.INVISIBLE);
		else
			viewHelper.setImageResWithListeners(ResourceIds2.compassModeButton, compassButtonIcons[compassMode], true, false);
		viewHelper.setClickListenerEnabled(ResourceIds2.previousDayButton, true);
		viewHelper.setClickListenerEnabled(ResourceIds2.dateTimeText, true);
		viewHelper.setClickListenerEnabled(ResourceIds2.datePickerButton, true);
		viewHelper.setClickListenerEnabled(ResourceIds2.nextDayButton, true);

		DatePicker picker = hostActivity.findViewById(ResourceIds2.datePicker);
		// The picker starts at the selected date, and its change callback goes through
		// onDateChanged.
		if (picker != null)
			picker.init(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH), (view, year, monthOfYear, dayOfMonth) -> onDateChanged(view, year, monthOfYear, dayOfMonth));

		viewHelper.setClickListenerEnabled(ResourceIds2.nowButton, true);
		ImageView timeView = hostActivity.findViewById(ResourceIds2.timeImage);
		// Dragging on the time image is handled by onTouch to move the selected hour.
		if (timeView != null)
			timeView.setOnTouchListener(this);
	}

	/**
	 * Called when activity paused.
	 */
	@Override
	public void onPause()
	{
		// Setting paused first makes any display call that is still queued return at once.
		paused = true;
		handler.removeCallbacks(refreshTask);
		super.onPause();
		sensorManager.unregisterListener(sensorListener);
	}

	/**
	 * Called after activity resumption to refresh the display.
	 */
	@Override
	public void onResume()
	{
		paused = false;
		// Rewires the views only when a configuration change deferred it; a normal resume skips
		// setup.
		if (viewNeedsSetup)
		{
			setupView();
			viewNeedsSetup = false;
		}
		refreshIfVisible();
		// The first timed refresh comes ten seconds after resuming; onPause removes the callback,
		// so resumes do not stack several loops.
		handler.postDelayed(refreshTask, 10 * 1000);
		super.onResume();
		// Sensors are listened to only in fixed-north mode; onClick registers and unregisters them
		// when the mode changes while visible.
		if (compassMode == 1 && sensorManager != null)
		{
			sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
			sensorManager.registerListener(sensorListener, magnetometer, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	/**
	 * Called when the fragment starts. Initializes the sensors, preferences and view.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		// The listener is built with this fragment as its callback, so readings come back through
		// onSensorChanged and onAccuracyChanged.
		sensorListener = new OrientationSensorListener(this);
		sensorManager = (SensorManager)hostActivity.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null)
		{
			accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		}
		// Cleared before loading and drawing, because refreshIfVisible does nothing while paused
		// is true.
		paused = false;
		loadPreferences();
		viewPager = hostActivity.findViewById(ResourceIds2.viewPager);
		setupView();
		refreshIfVisible();
		// Setup has just run, so onResume need not repeat it.
		viewNeedsSetup = false;
	}

	/**
	 * Called when stopped to save settings.
	 */
	@Override
	public void onStop()
	{
		savePreferences();
		super.onStop();
	}

	/**
	 * Called to get access to the host activity and create the compass model.
	 *
	 * @param view               View of the fragment that is now created (returned from onCreateView if non-null)
	 * @param savedInstanceState Saved fragment state bundle
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		hostActivity = getActivity();

		// The rotation is read once here and passed to computeOrientation for every sensor
		// reading.
		displayRotation = ((WindowManager)hostActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		if (hostActivity != null)
			hostActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		// The model receives the compass label string and the background bitmap decoded in
		// onAttach.
		compassModel = new SkyChart(getResources(), getString(ResourceIds5.compassPoints), backgroundBitmap[0]);
	}

	/**
	 * Prepares text for sharing.
	 *
	 * @return Shared text
	 */
	public String buildShareText()
	{
		String snippet = "\n\n[ " + PhotoUtils.formatDateShort(selectedDate);
		// The time is added only when hour, minute and second are not all zero; being
		// non-negative, they sum to zero only at exactly midnight.
		if (selectedDate.get(Calendar.HOUR_OF_DAY) + selectedDate.get(Calendar.MINUTE) + selectedDate.get(Calendar.SECOND) != 0)
			snippet += String.format(" - %s", PhotoUtils.formatTime(hostActivity, selectedDate));
		snippet += " ]\n\n";
		snippet += String.format("%s %s\n", hostActivity.getString(ResourceIds5.durationLabel), PhotoUtils.formatDurationLocalized(hostActivity, compassModel.moonAge));
		double[] twilightTimes = SunTimesCalculator.astronomicalTwilight(selectedDate, sunCalculator.latitude, sunCalculator.longitude);
		snippet += PhotoUtils.formatLocale(Locale.getDefault(), "%s %s\n", hostActivity.getString(ResourceIds5.twilightLabel), PhotoUtils.formatTimePlain(twilightTimes[1], hostActivity));
		// Lists rise, noon and set only when the sun both rises and sets that day; otherwise one
		// always-up or always-down line ends the text.
		if (compassModel.sunState == 0)
		{
			snippet += PhotoUtils.formatLocale(Locale.getDefault(), "%s %s %s (%.2f\u00b0)\n", hostActivity.getString(ResourceIds5.sunriseLabel),
				PhotoUtils.formatTimeWithSuffix(compassModel.sunrise.time, hostActivity), compassModel.sunrise.label, compassModel.sunrise.azimuth);
			snippet += PhotoUtils.formatLocale(Locale.getDefault(), "%s %s %s (%.2f\u00b0)\n", hostActivity.getString(ResourceIds5.solarNoonLabel),
				PhotoUtils.formatTimeWithSuffix(compassModel.solarNoon.time, hostActivity), compassModel.solarNoon.label, compassModel.solarNoon.azimuth);
			snippet += PhotoUtils.formatLocale(Locale.getDefault(), "%s %s %s (%.2f\u00b0)\n", hostActivity.getString(ResourceIds5.sunsetLabel),
				PhotoUtils.formatTimeWithSuffix(compassModel.sunset.time, hostActivity), compassModel.sunset.label, compassModel.sunset.azimuth);
		}
		else
			snippet += hostActivity.getString(compassModel.sunState == 1 ? ResourceIds5.sunAlwaysUpText : ResourceIds5.sunAlwaysDownText);
		return snippet;
	}

	@Override
	public void onAccuracyChanged(int accuracy)
	{
		PhotoUtils.showTypeToast(hostActivity, appContext, accuracy);
	}

	@Override
	public void onSensorChanged(float[] values)
	{
		// The busy flag stops the ten-second timer from redrawing while this pass is running.
		if (!sensorBusy)
		{
			sensorBusy = true;
			double[] orientation = PhotoUtils.computeOrientation(values, displayRotation);
			// Headings within about one degree of the current offset are ignored, which avoids
			// redrawing the dial for sensor jitter.
			if (!PhotoUtils.isApproxEqual(compassModel.northOffset, orientation[0], 1.0))
			{
				compassModel.northOffset = orientation[0];
				String orientationText = PhotoUtils.formatLocale(Locale.getDefault(), "%s (%.1f\u00b0)", PhotoUtils.directionLabel(compassModel.northOffset, getString(ResourceIds5.compassPoints)), compassModel.northOffset);
				// The dial rotation is the negated heading, turned a further 180 degrees in the
				// northern hemisphere; a heading of 30 gives -210 there and -30 elsewhere.
				updateCompassText(orientationText, (int)Math.round(sunCalculator.northHemisphere ? -compassModel.northOffset - 180 : -compassModel.northOffset));
			}
			sensorBusy = false;
		}
	}


	/**
	 * Refreshes this view when the location has changed.
	 */
	public void onLocationUpdated()
	{
		boolean latitudeChanged = !PhotoUtils.isApproxEqual(lastLatitude, sunCalculator.latitude, 0.0001);
		boolean longitudeChanged = !PhotoUtils.isApproxEqual(lastLongitude, sunCalculator.longitude, 0.0001);
		// The time zone is reapplied and the display redrawn only after a move beyond 0.0001
		// degrees; updateDisplay then copies the stored coordinates into the model.
		if (latitudeChanged || longitudeChanged)
		{
			lastLatitude = sunCalculator.latitude;
			lastLongitude = sunCalculator.longitude;
			setTimeZone(sunCalculator.timeZone);
			refreshIfVisible();
		}
	}

	/**
	 * Handle button clicks.
	 *
	 * @param view View superclass of the button
	 */
	@Override
	public void onClick(View view)
	{
		DatePicker picker = hostActivity.findViewById(ResourceIds2.datePicker);
		int id = view.getId();
		if (id == ResourceIds2.dateTimeText || id == ResourceIds2.datePickerButton)
		{
			// Flips between 0 and 1, showing or hiding the picker and switching the button icon to
			// match.
			pickerShown = 1 - pickerShown;
			viewHelper.setImageResource(ResourceIds2.datePickerButton, pickerButtonIcons[pickerShown]);
			if (pickerShown == 0)
			{
				picker.setVisibility(View.INVISIBLE);
				picker.setEnabled(false);
			}
			else
			{
				picker.setEnabled(true);
				picker.setVisibility(View.VISIBLE);
			}
		}
		else if (id == ResourceIds2.previousDayButton)
		{
			// Stepping keeps the time of day; dateIsToday is recomputed from the new day, while
			// timeIsNow is left unchanged.
			selectedDate.add(Calendar.DATE, -1);
			int day1 = 10000 * selectedDate.get(Calendar.YEAR) + 100 * selectedDate.get(Calendar.MONTH) + selectedDate.get(Calendar.DAY_OF_MONTH);
			int day2 = 10000 * todayDateParts[0] + 100 * todayDateParts[1] + todayDateParts[2];
			dateIsToday = day1 == day2;
			updateDisplay();
		}
		else if (id == ResourceIds2.nextDayButton)
		{
			selectedDate.add(Calendar.DATE, 1);
			int day1 = 10000 * selectedDate.get(Calendar.YEAR) + 100 * selectedDate.get(Calendar.MONTH) + selectedDate.get(Calendar.DAY_OF_MONTH);
			int day2 = 10000 * todayDateParts[0] + 100 * todayDateParts[1] + todayDateParts[2];
			dateIsToday = day1 == day2;
			updateDisplay();
		}
		else if (id == ResourceIds2.nowButton)
		{
			// Returning to now reloads the current time in the zone and moves the picker to
			// today's date parts.
			if (!dateIsToday || !timeIsNow)
			{
				timeIsNow = dateIsToday = true;
				viewHelper.setImageResource(ResourceIds2.nowButton, todayButtonIcons[0]);
				setTimeZone(sunCalculator.timeZone);
				picker.updateDate(todayDateParts[0], todayDateParts[1], todayDateParts[2]);
				updateDisplay();
			}
		}
		else if (id == ResourceIds2.compassModeButton)
		{
			// Toggles the mode, switches the sensors and stores the mode in the model;
			// savePreferences persists it on stop.
			compassMode = 1 - compassMode;
			compassModel.fixedNorth = compassMode == 1;
			viewHelper.setImageResource(ResourceIds2.compassModeButton, compassButtonIcons[compassMode]);
			if (compassMode == 1)
			{
				sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
				sensorManager.registerListener(sensorListener, magnetometer, SensorManager.SENSOR_DELAY_GAME);
			}
			else
			{
				sensorManager.unregisterListener(sensorListener);
				// Without sensors the heading goes back to the resting value, 180 on a mirrored
				// dial and 0 otherwise, and the dial is drawn unrotated.
				compassModel.northOffset = compassModel.mirrored ? 180.0 : 0.0;
				updateCompassText(compassModel.sunState == -1 ? "" : PhotoUtils.formatLocale(Locale.getDefault(), "%s (%.2f\u00b0)", compassModel.solarNoon.label, compassModel.solarNoon.azimuth), 0);
			}
		}
	}

	/**
	 * Called when the configuration changes to adjust the layout to the screen orientation.
	 *
	 * @param newConfig New configuration data
	 */
	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		ViewGroup group = (ViewGroup)getView();
		if (group != null)
		{
			// The old child views are dropped and a fresh layout is inflated for the new
			// configuration.
			group.removeAllViewsInLayout();
			group.addView(onCreateView(hostActivity.getLayoutInflater(), group, null));
			// Only when pager item 1 is showing are the new views wired and drawn now; otherwise
			// that work waits for onResume.
			if (viewPager.getCurrentItem() == 1)
			{
				setupView();
				refreshIfVisible();
			}
			else
				viewNeedsSetup = true;
		}
		// The newly inflated picker starts in its hidden state, so the 0/1 flag is reset to match.
		pickerShown = 0;
	}

	/**
	 * Adjust the time with a touch.
	 *
	 * @param view  Touched view
	 * @param event Touch event data
	 * @return Always true
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		if (view.getId() != ResourceIds2.timeImage)
			return true;
		float x = event.getX();
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				view.performClick();
				touchX = x;
				// Horizontal pager swiping is turned off while a finger is down, so a sideways
				// drag changes the time and not the page; ACTION_UP turns it back on.
				viewPager.setUserInputEnabled(false);
				break;
			case MotionEvent.ACTION_UP:
				viewPager.setUserInputEnabled(true);
				break;
			case MotionEvent.ACTION_MOVE:
				// Each pixel moves the time by 80 / (3 * dialSize) hours; with a 480 pixel dial
				// that is 80 / 1440, about 0.056 hours or 3.3 minutes.
				double hourNext = hourOfDay + (x - touchX) * (80.0 / (3.0 * dialSize));
				// The result is clamped to 0 through 23.9999, so the edge branches below are
				// reached only at the exact limits.
				hourNext = Math.max(Math.min(hourNext, 23.9999), 0.0);
				// Small moves are ignored, as isApproxEqual judges them against the one-pixel
				// step, except at either limit, so holding the finger at an edge keeps changing
				// the day.
				if (!PhotoUtils.isApproxEqual(hourOfDay, hourNext, 80.0 / (3.0 * dialSize)) || hourNext == 0.0 || hourNext == 23.9999)
				{
					timeIsNow = false;
					touchX = x;
					// Dragging below midnight moves to the previous day at 23:59:59.999; dragging
					// past 23.9999 moves to the next day at 00:00:00.000.
					if (hourNext <= 0.0)
					{
						selectedDate.add(Calendar.DATE, -1);
						selectedDate.set(Calendar.HOUR_OF_DAY, 23);
						selectedDate.set(Calendar.MINUTE, 59);
						selectedDate.set(Calendar.SECOND, 59);
						selectedDate.set(Calendar.MILLISECOND, 999);
						hourOfDay = 23.9999;
					}
					else if (hourNext >= 23.9999)
					{
						selectedDate.add(Calendar.DATE, 1);
						selectedDate.set(Calendar.HOUR_OF_DAY, 0);
						selectedDate.set(Calendar.MINUTE, 0);
						selectedDate.set(Calendar.SECOND, 0);
						selectedDate.set(Calendar.MILLISECOND, 0);
						hourOfDay = 0.0;
					}
					else
						selectedDate = PhotoUtils.setTimeOfDay(selectedDate, hourOfDay = hourNext);
					// dateIsToday is recomputed with the same day key after every change, because
					// a drag can cross midnight into another day.
					dateIsToday = 10000 * selectedDate.get(Calendar.YEAR) + 100 * selectedDate.get(Calendar.MONTH) + selectedDate.get(Calendar.DAY_OF_MONTH)
						== 10000 * todayDateParts[0] + 100 * todayDateParts[1] + todayDateParts[2];
					updateDisplay();
				}
				break;
		}
		// Returning true consumes every event, including those for other views.
		return true;
	}

	/**
	 * Saves the host context and loads the background bitmap.
	 *
	 * @param context Host context
	 */
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		appContext = context;
		BitmapFactory.Options options = new BitmapFactory.Options();
		Resources resources = getResources();
		// inScaled set to false decodes the bitmap at its stored pixel size, without density
		// scaling.
		options.inScaled = false;
		backgroundBitmap[0] = BitmapFactory.decodeResource(resources, ResourceIds.resourceId20, options);
	}

	/**
	 * Called when the fragment's view is created to get the fragment layout.
	 *
	 * @param inflater           Layout inflater
	 * @param container          View container
	 * @param savedInstanceState Saved fragment state bundle (ignored)
	 * @return Newly created View
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false, so the caller adds the view; onConfigurationChanged relies on
		// this when it adds the view itself.
		return inflater.inflate(ResourceIds3.resourceId2131427511, container, false);
	}

	/**
	 * Called before the view is destroyed to free the background bitmap.
	 */
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		if (backgroundBitmap[0] != null)
		{
			// The bitmap is recycled and the slot cleared, so a later onAttach decodes a fresh
			// one.
			backgroundBitmap[0].recycle();
			backgroundBitmap[0] = null;
		}
	}

	public SunCompassFragment()
	{
	}

	/**
	 * Used when the host supplies screen density, dial size and a location; the last coordinates
	 * and the time zone are seeded so updateDisplay can compare against them from the start.
	 */
	public SunCompassFragment(float density, float size, CoordinateDisplay coordinates)
	{
		this.density = density;
		this.dialSize = size;
		this.sunCalculator = coordinates;
		lastLatitude = coordinates.latitude;
		lastLongitude = coordinates.longitude;
		setTimeZone(sunCalculator.timeZone);
	}

	/**
	 * Turns each HtmlLabels2 item into a three-line row of HTML text, using the view holder
	 * pattern.
	 */
	private static class ForecastAdapter extends ArrayAdapter<HtmlLabels2>
	{
		private static class ForecastViewHolder
		{
			private TextView firstView, secondView, thirdView;
		}

		/**
		 * Fills in a single labels item.
		 *
		 * @param text     Text view
		 * @param htmlText Text to be displayed
		 */
		private void setHtmlText(TextView text, String htmlText)
		{
			// Android N and later take the explicit legacy flag; earlier versions use the
			// single-argument call.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
				text.setText(Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY));
			else
				//noinspection deprecation
				text.setText(Html.fromHtml(htmlText));
		}

		/**
		 * Gets a view containing a properly filled object.
		 *
		 * @param position    View location
		 * @param convertView Previous view
		 * @param parent      Parent view container
		 * @return Returns a view with the object data
		 */
		@NonNull
		@Override
		public View getView(int position, View convertView, @NonNull ViewGroup parent)
		{
			View v = convertView;
			HtmlLabels2 item = getItem(position);
			if (item != null)
			{
				ForecastViewHolder viewHolder;
				// A new row is inflated and its three text views cached in the tag only when there
				// is no recycled view; recycled rows reuse the cached views.
				if (v == null)
				{
					v = LayoutInflater.from(getContext()).inflate(ResourceIds3.resourceId2131427515, parent, false);
					viewHolder = new ForecastViewHolder();
					viewHolder.firstView = v.findViewById(ResourceIds2.eventLabelText);
					viewHolder.secondView = v.findViewById(ResourceIds2.eventDetailText);
					viewHolder.thirdView = v.findViewById(ResourceIds2.eventSummaryText);
					v.setTag(viewHolder);
				}
				else
					viewHolder = (ForecastViewHolder)v.getTag();
				setHtmlText(viewHolder.firstView, item.getLabel());
				setHtmlText(viewHolder.secondView, item.getDetail());
				setHtmlText(viewHolder.thirdView, item.getSummary());
			}
			return v;
		}

		/**
		 * Constructor.
		 *
		 * @param context Context
		 * @param items   List of items to be shown
		 */
		private ForecastAdapter(Context context, List<HtmlLabels2> items)
		{
			// Resource id 0 is passed because getView inflates its own row layout and never uses
			// the adapter's default one.
			super(context, 0, items);
		}
	}
}

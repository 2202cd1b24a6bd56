package com.welrovel.android.photographerscompanion;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.Calendar;
import java.util.Locale;

import drawing.PointList;
import ui.DrawableIds;
import app.ui.ResourceIds;
import app.ui.ViewHelper;

public class SkyChart
{
    private Resources resources = null;
    private String compassLabels = "N|NNE|NE|ENE|E|ESE|SE|SSE|S|SSW|SW|WSW|W|WNW|NW|NNW|N";
    public double ratio;
    public boolean mirrored;
    public double  moonAge;
    public Calendar moonTimesStart, moonTimesEnd;

    public boolean  showSunTrack = false;
    public boolean  showMoonTrack = false;
    public boolean  showPlanetTrack = false;
    public double   longitude = 361;
    public double   latitude = 361;
    public boolean  fixedNorth = false;
    public double   northOffset = 0.0;                         // Offset used when north is fixed

    /**
     * 49 samples: 00:00 to 24:00 at half-hour steps.
     */
    public final double[] sunAltitudes = new double[49];
    public final double[] sunAzimuths = new double[49];

    public SolarPoint      sunNow = new SolarPoint();
    public SolarPoint      sunrise = new SolarPoint();
    public SolarPoint      solarNoon = new SolarPoint();
    public SolarPoint      sunset = new SolarPoint();
    public int            sunState = 0;
    public final TwilightBand[] twilightBands = new TwilightBand[8];


    public final double[] moonAltitudes = new double[49];
    public final double[] moonAzimuths = new double[49];

    public SolarPoint      moonNow = new SolarPoint();
    public SolarPoint      moonrise = new SolarPoint();
    public SolarPoint      moonTransit = new SolarPoint();
    public SolarPoint      moonset = new SolarPoint();
    public int             moonState = 0;


    public final double[] planetAltitudes = new double[49];
    public final double[] planetAzimuths = new double[49];

    public SolarPoint      pointerNow = new SolarPoint();
    public SolarPoint      planetRise = new SolarPoint();
    public SolarPoint      planetPeak = new SolarPoint();
    public SolarPoint      planetSet = new SolarPoint();
    public int             planetState = 0;

    public VisibilityWindow visibility = new VisibilityWindow();
    public SolarPoint      arrowPoint = new SolarPoint();
    public boolean rangeMode = false;

    private final Paint fillPaint = new Paint();
    private final Paint linePaint = new Paint();

    private int diameter = 127;
    private int maxY = diameter - 1;
    private int gridCentre = diameter / 2;
    private int height = 400;
    private int bottom = height - 1;
    private int centreY = height / 2;

    private double pixelsPerHour;
    private double pixelsPerDegree = diameter / 180.0;
    private int    gridLines = 2;

    /**
     * Slots: 0 and 1 overlays, 2 grid, 3 background, 4 day strip.
     */
    private final Bitmap[] cachedBitmaps = new Bitmap[5];

    private final int bandHeight = 76, bandInnerHeight = bandHeight - 1;
    /**
     * Slots: 0 icon, 1 to 4 backgrounds, 5 horizon strip, 6 to 8 sky layers, 9 scale bar source,
     * 10 scale bar.
     */
    private final Bitmap[] bitmaps = new Bitmap[11];

    /**
     * Creates a chart of the given diameter with the given number of grid lines.
     * @param res The Resources object used for bitmap decoding.
     * @param labels The compass direction labels.
     * @param diameterIn The chart diameter, in pixels.
     * @param lines The number of grid lines on each side of the horizon.
     */
    public SkyChart(Resources res, String labels, int diameterIn, int lines)
    {
        this.resources = res;
        this.compassLabels = labels;
        diameter = diameterIn;
        maxY = diameter - 1;
        gridCentre = diameter / 2;
        // 180 pixels per hour makes 24 h span 4320 pixels, the grid width.
        pixelsPerHour = 180.0;
        // 6-pixel margins above and below the grid; bottom is diameter + 5.
        height = diameter + 12;
        bottom = maxY + 6;
        centreY = height / 2;
        pixelsPerDegree = diameter / 180.0;
        gridLines = lines;

        // Setup paint object
        fillPaint.setAntiAlias(true);
        fillPaint.setAlpha(255);
        fillPaint.setStyle(Paint.Style.FILL);

        // Setup line paint object
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(1.0f);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;

        // Only a diameter of exactly 127 selects sky5.
        cachedBitmaps[0] = BitmapFactory.decodeResource(resources, diameter == 127 ? DrawableIds.sky5 : DrawableIds.sky2, options);
        cachedBitmaps[1] = BitmapFactory.decodeResource(resources, DrawableIds.sky4, options);
        cachedBitmaps[2] = null; // Cache for the grid
        cachedBitmaps[3] = null;
        cachedBitmaps[4] = null;

        // All eight bands must exist before updateTracks writes into them.
        for (int t = 0; t < 8; t++)
            twilightBands[t] = new TwilightBand();
    }

    /**
     * Creates a 400 pixel chart using the given sun icon.
     * @param res The Resources object used for bitmap decoding.
     * @param labels The compass direction labels.
     * @param sunIcon The sun icon Bitmap to use.
     */
    public SkyChart(Resources res, String labels, Bitmap sunIcon)
    {
        this.resources = res;
        this.compassLabels = labels;
        diameter = 400;
        maxY = diameter - 1;
        gridCentre = diameter / 2;
        // 33 pixels per hour makes 24 h span 792 pixels.
        pixelsPerHour = 33.0;
        height = diameter + 12;
        bottom = maxY + 6;
        centreY = height / 2;
        pixelsPerDegree = diameter / 180.0;
        // No inner grid lines, only the horizon.
        gridLines = 0;

        // Setup paint object
        fillPaint.setAntiAlias(true);
        fillPaint.setAlpha(255);
        fillPaint.setStyle(Paint.Style.FILL);

        // Setup line paint object
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(1.0f);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;

        bitmaps[0] = sunIcon;
        bitmaps[1] = BitmapFactory.decodeResource(resources, DrawableIds.skyNight, options);
        bitmaps[2] = BitmapFactory.decodeResource(resources, DrawableIds.skyBlueHour, options);
        bitmaps[3] = BitmapFactory.decodeResource(resources, DrawableIds.skyGoldenHour, options);
        bitmaps[4] = BitmapFactory.decodeResource(resources, DrawableIds.skyDay, options);
        bitmaps[5] = BitmapFactory.decodeResource(resources, DrawableIds.horizonStrip, options);
        bitmaps[6] = null;
        bitmaps[7] = null;
        bitmaps[8] = null;
        bitmaps[9] = BitmapFactory.decodeResource(resources, DrawableIds.sky4, options);
        bitmaps[10] = null;

        for (int t = 0; t < 8; t++)
            twilightBands[t] = new TwilightBand();
    }

    /**
     * This sets the default sun icon Bitmap.
     * @param bitmap The sun icon Bitmap to use
     */
    public void setSunIcon(Bitmap bitmap)
    {
        // The same bitmap is used for the sun, moon and planet icons.
        bitmaps[0] = bitmap;
    }

    private float arrowAngle()
    {
        // The arrow angle is taken from arrowPoint's altitude value. Unmirrored it is turned by
        // 180. Java % keeps the sign, so negative values stay negative; 200 unmirrored gives 380 %
        // 360 = 20.
        double angle = arrowPoint.altitude;

        if (!mirrored)
            angle += 180.0;

        return (float)(angle % 360.0);
    }

    private void drawSunIcon(Canvas canvas, SolarPoint sun)
    {
        if (sun.altitude > -90.0)
        {
            float angle = arrowAngle();
            int x = azimuthToX(sun.azimuth);
            // Horizon is at y 337 and the zenith at 337 - 345 = -8. The sine makes high altitudes
            // bunch up near the top: 30 degrees gives y 165, 60 gives 38. The same formula is used
            // for the moon, planet, hour dots and altitude lines, so they all line up.
            int y = (int) Math.round(337 - Math.sin(sun.altitude * (Math.PI / 180.0)) * 345.0);

            drawRotatedBitmap(canvas, bitmaps[0], x, y, angle);
        }
    }

    private void drawMoonIcon(Canvas canvas, SolarPoint moon)
    {
        if (moon.altitude > -7.0)
        {
            int x = azimuthToX(moon.azimuth);
            int y = (int) Math.round(337 - Math.sin(moon.altitude * (Math.PI / 180.0)) * 345.0);

            if (isOnScreen(x, y))
            {
                // Crops a 149-pixel square around the icon centre: a 300-pixel icon gives crop 75,
                // so source 75 to 224, scaled to 26 pixels.
                int crop = (int) (bitmaps[0].getWidth() * 0.5f) - 75;
                Rect src = new Rect(crop, crop, crop + 149, crop + 149);
                int size = 13;
                Rect dst = new Rect(x - size, y - size, x + size, y + size);

                // Draw the centre of the icon bitmap
                canvas.drawBitmap(bitmaps[0], src, dst, null);
            }
        }
    }

    private void drawPlanetIcon(Canvas canvas, SolarPoint peak)
    {
        if (peak.altitude > -7.0)
        {
            int x = azimuthToX(peak.azimuth);
            int y = (int) Math.round(337 - Math.sin(peak.altitude * (Math.PI / 180.0)) * 345.0);

            if (isOnScreen(x, y))
            {
                Rect src = new Rect(0, 0, 62, 62);
                int size = 15;
                Rect dst = new Rect(x - size, y - size, x + size, y + size);

                // Draw the top left corner of the icon bitmap
                canvas.drawBitmap(bitmaps[0], src, dst, null);
            }
        }
    }

    private int azimuthToX(double azimuth)
    {
        double halfTurn = 180;

        if (!mirrored)
        {
            if (azimuth < halfTurn)
                azimuth += 360;

            halfTurn = 360;
        }

        // Maps azimuth to x at 3 pixels per degree, with x 399 as the centre. Unmirrored, azimuths
        // below 180 get 360 added and 360 is subtracted, so north is centred and the wrap falls at
        // south: 0 gives 399, 90 gives 669, 270 gives 129, and 180 gives -141. Mirrored, 180 is
        // subtracted, so south is centred. With fixedNorth, northOffset is subtracted instead, but
        // the unmirrored +360 wrap still applies.
        return (int) Math.round((azimuth - (fixedNorth ? northOffset : halfTurn)) * 3 + 399);
    }

    private boolean isOnScreen(int x, int y)
    {
        // The 15-pixel margin keeps icons that are partly off the edge. y below 352 allows
        // altitudes down to about -2.5 degrees (345 * sin(-2.5) is about -15).
        return x > -15 && x < 815 && y > -15 && y < 352;
    }

    private void drawRotatedBitmap(Canvas canvas, Bitmap bitmap, int x, int y, float angle)
    {
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        int halfWidth = (int) (bitmap.getWidth() * 0.5f);
        int halfHeight = (int) (bitmap.getHeight() * 0.5f);
        Rect dst = new Rect(x - halfWidth, y - halfHeight, halfWidth + x, halfHeight + y);

        // Nearly opaque in the dark, faint otherwise
        Paint paint = new Paint();
        // The alpha follows sunNow, whichever body is drawn.
        paint.setAlpha(sunNow.altitude < -4.0 ? 247 : 63);

        // save and restore keep the rotation from affecting later draws on the same canvas.
        canvas.save();
        canvas.rotate(angle, x, y);
        canvas.drawBitmap(bitmap, src, dst, paint);
        canvas.restore();
    }

    private void updateSunTimes(Calendar calendar)
    {
        // Update sun times
        double[] times = SunTimesCalculator.sunriseSunsetTimes(calendar, latitude, longitude);

        sunrise.time = times[1];
        sunrise.altitude = 0;
        sunset.time = times[2];
        sunset.altitude = 0;
        sunState = (int)times[0];
        moonAge = times[3];

        // Calculate sunrise info
        Calendar day = sunrise.time == -1 ? PhotoUtils.setTimeOfDay(calendar, 0.0) : PhotoUtils.setTimeOfDay(calendar, sunrise.time);
        // With no sunrise (time -1), the azimuth is taken at midnight; the sunset fallback below
        // uses 23.984 h.
        Calendar utc = PhotoUtils.copyAsUtc(day);
        times = SunTimesCalculator.sunPosition(utc, latitude, longitude);
        sunrise.azimuth = times[1];
        sunrise.label = PhotoUtils.directionLabel(times[1], compassLabels);

        // Calculate sunset info
        day = sunset.time == -1 ?
                PhotoUtils.setTimeOfDay(calendar, 23.984) :
                PhotoUtils.setTimeOfDay(calendar, sunset.time);

        utc = PhotoUtils.copyAsUtc(day);
        times = SunTimesCalculator.sunPosition(utc, latitude, longitude);
        sunset.azimuth = times[1];
        sunset.label = PhotoUtils.directionLabel(times[1], compassLabels);
    }

    /**
     * Updates the pointer position and the arrow point.
     * @param now The calendar containing the date and time for which to compute the values
     */
    public void updateSunPosition(Calendar now)
    {
        Calendar utc = PhotoUtils.copyAsUtc(now);

        double[] sun = SkyCalculator2.coreAngles(utc, latitude, longitude);

        // Fractional hours: 14:30:36.000 gives 14 + 0.5 + 36 / 3600 = 14.51.
        pointerNow.time = now.get(Calendar.HOUR_OF_DAY) + now.get(Calendar.MINUTE) / 60.0 + (now.get(Calendar.SECOND) + now.get(Calendar.MILLISECOND) / 1000.0) / 3600.0;
        pointerNow.azimuth = sun[1];
        pointerNow.altitude = sun[0];
        pointerNow.label = PhotoUtils.directionLabel(sun[1], compassLabels);

        double[][] stars = SkyCalculator2.starTable(utc, latitude, longitude);
        arrowPoint.time = pointerNow.time;
        arrowPoint.azimuth = stars[17][1];
        arrowPoint.altitude = stars[17][0];
        arrowPoint.label = PhotoUtils.directionLabel(stars[17][1], compassLabels);
    }

    public void updateMoon(Calendar now)
    {
        double moonTime = 0;

        // Get the position of the Moon
        Calendar utc = PhotoUtils.copyAsUtc(now);
        double[] moon = SkyCalculator.moonPosition(utc, latitude, longitude);

        // Set moon time and position
        moonTime = now.get(Calendar.HOUR_OF_DAY) + now.get(Calendar.MINUTE) / 60.0 + (now.get(Calendar.SECOND) + now.get(Calendar.MILLISECOND) / 1000.0) / 3600.0;
        moonNow.time = moonTime;
        moonNow.azimuth = moon[1];
        moonNow.altitude = moon[0];
        moonNow.label = PhotoUtils.directionLabel(moon[1], compassLabels);
        moonNow.illumination = SkyCalculator.moonIlluminationPercent(now);
        moonNow.ageDays = SkyCalculator.lunarDayIndex(now);

        moonTimesStart = SkyCalculator.newMoonCalendar;
        moonTimesEnd = SkyCalculator.fullMoonCalendar;
    }

    /**
     * Method to update the sun position (and shadow ratio)
     * @param now The calendar containing the date and time for which to compute the values
     */
    public void updateSunNow(Calendar now)
    {
        // Get the position of the Sun
        Calendar utc = PhotoUtils.copyAsUtc(now);
        double[] sun = SunTimesCalculator.sunPosition(utc, latitude, longitude);

        // Set sun time and position
        sunNow.time = now.get(Calendar.HOUR_OF_DAY) + now.get(Calendar.MINUTE) / 60.0 + (now.get(Calendar.SECOND) + now.get(Calendar.MILLISECOND) / 1000.0) / 3600.0;
        sunNow.azimuth = sun[1];
        sunNow.altitude = sun[0];
        // The ratio below is the cotangent of the altitude, shadow length over object height: 45
        // degrees gives 1.0, 30 gives about 1.73. At or below the horizon, and at exactly 90, it
        // is set to 0.
        sunNow.label = PhotoUtils.directionLabel(sun[1], compassLabels);

        // Calculate the shadow ratio
        ratio = (sunNow.altitude > 0.0 && sunNow.altitude != 90.0
            ? 1.0 / Math.tan(sunNow.altitude * (Math.PI / 180.0))
            : 0.0);
    }


    public void updatePlanetPeak(Calendar calendar)
    {
        Calendar day = PhotoUtils.copyAsUtc(calendar);

        // Start at midnight
        day.add(Calendar.HOUR_OF_DAY, -calendar.get(Calendar.HOUR_OF_DAY));
        day.add(Calendar.MINUTE, -calendar.get(Calendar.MINUTE));
        day.set(Calendar.SECOND, 0);
        // -91 is below any altitude, so the first sample always becomes the peak. The strict >
        // keeps the earliest of equal maxima.
        planetPeak.altitude = -91;

        // Calculate azimuth and altitude for the positions every half hour
        for (int i = 0; i < 49; i++)
        {
            // Samples 0 to 48 cover 00:00 to 24:00 inclusive at half-hour steps, so index i is i /
            // 2.0 hours.
            double[] result = SkyCalculator2.coreAngles(day, latitude, longitude);
            planetAltitudes[i] = result[0];
            planetAzimuths[i] = result[1];

            // Set peak altitude/azimuth/time as the max. altitude during the day
            if (result[0] > planetPeak.altitude)
            {
                planetPeak.time = i / 2.0;
                planetPeak.altitude = result[0];
                planetPeak.azimuth = result[1];
                planetPeak.label = PhotoUtils.directionLabel(result[1], compassLabels);
            }

            // Get next position, half hour later
            day.add(Calendar.MINUTE, 30);
        }

        // Refine the peak time by halving steps around it
        for (double radius = 0.25; radius > 0.015; radius /= 2)
        {
            // radius takes 0.25, 0.125, 0.0625, 0.03125 and 0.015625 h, so there are five rounds
            // and the last step is about 56 seconds. The backward probe is tried first; the
            // forward one only runs if that did not raise the peak.
            double time = planetPeak.time - radius;
            double[] result = SkyCalculator2.coreAngles(PhotoUtils.copyAsUtc(PhotoUtils.setTimeOfDay(calendar, time)), latitude, longitude);

            // Check if we moved up
            if (result[0] > planetPeak.altitude)
            {// We have a new peak moving back
                planetPeak.time = time;
                planetPeak.altitude = result[0];
                planetPeak.azimuth = result[1];
                planetPeak.label = PhotoUtils.directionLabel(planetPeak.azimuth, compassLabels);
            }
            else
            {
                time = planetPeak.time + radius;
                result = SkyCalculator2.coreAngles(PhotoUtils.copyAsUtc(PhotoUtils.setTimeOfDay(calendar, time)), latitude, longitude);

                // Check if we moved up
                if (result[0] > planetPeak.altitude)
                {// We have a new peak moving forward
                    planetPeak.time = time;
                    planetPeak.altitude = result[0];
                    planetPeak.azimuth = result[1];
                    planetPeak.label = PhotoUtils.directionLabel(planetPeak.azimuth, compassLabels);
                }
            }
        }

        // Calculate rise/set times
        double[] sun = SkyCalculator2.riseSetTimes(calendar, latitude, longitude);
        planetRise.time = sun[1];
        planetSet.time = sun[2];
        planetState = (int) sun[0];

        // Calculate rise/set azimuths
        sun = SkyCalculator2.riseSetAzimuths(calendar, latitude, longitude);
        planetRise.azimuth = sun[1];
        planetRise.label = PhotoUtils.directionLabel(planetRise.azimuth, compassLabels);
        planetSet.azimuth = sun[2];
        planetSet.label = PhotoUtils.directionLabel(planetSet.azimuth, compassLabels);

        visibility.visible = updateVisibility(calendar, planetRise.time, planetSet.time, planetState);
    }

    public void updateMoonTrack(Calendar calendar)
    {
        Calendar day = PhotoUtils.copyAsUtc(calendar);

        // Start at midnight
        day.add(Calendar.HOUR_OF_DAY, -calendar.get(Calendar.HOUR_OF_DAY));
        day.add(Calendar.MINUTE, -calendar.get(Calendar.MINUTE));
        day.set(Calendar.SECOND, 0);
        // Same search as updatePlanetPeak, sampled with SkyCalculator.moonPosition.
        moonTransit.altitude = -91;

        // Calculate azimuth and altitude for the moon positions every half hour
        for (int i = 0; i < 49; i++)
        {
            double[] result = SkyCalculator.moonPosition(day, latitude, longitude);
            moonAltitudes[i] = result[0];
            moonAzimuths[i] = result[1];

            // Set transit altitude/azimuth/time as the max. altitude during the day
            if (result[0] > moonTransit.altitude)
            {
                moonTransit.time = i / 2.0;
                moonTransit.altitude = result[0];
                moonTransit.azimuth = result[1];
                moonTransit.label = PhotoUtils.directionLabel(result[1], compassLabels);
            }

            // Get next position, half hour later
            day.add(Calendar.MINUTE, 30);
        }

        // Refine the transit time by halving steps around it
        for (double radius = 0.25; radius > 0.015; radius /= 2)
        {
            double time = moonTransit.time - radius;
            double[] result = SkyCalculator.moonPosition(PhotoUtils.setTimeOfDay(calendar, time), latitude, longitude);

            if (result[0] > moonTransit.altitude)
            {// We have a new peak moving back
                moonTransit.time = time;
                moonTransit.altitude = result[0];
                moonTransit.azimuth = result[1];
                moonTransit.label = PhotoUtils.directionLabel(moonTransit.azimuth, compassLabels);
            }
            else
            {
                time = moonTransit.time + radius;
                result = SkyCalculator.moonPosition(PhotoUtils.setTimeOfDay(calendar, time), latitude, longitude);

                if (result[0] > moonTransit.altitude)
                {// We have a new peak moving forward
                    moonTransit.time = time;
                    moonTransit.altitude = result[0];
                    moonTransit.azimuth = result[1];
                    moonTransit.label = PhotoUtils.directionLabel(moonTransit.azimuth, compassLabels);
                }
            }
        }

        // Phase values are taken at the refined transit time, not the half-hour sample.
        Calendar transit = PhotoUtils.setTimeOfDay(calendar, moonTransit.time);
        moonTransit.illumination = SkyCalculator.moonIlluminationPercent(transit);
        moonTransit.ageDays = SkyCalculator.lunarDayIndex(transit);

        updateMoonRiseSet(calendar);
    }

    /**
    * Routine to update the values in the tracking data (bands and altitudes)
    * on this instance.
    * @param now The calendar containing the date and time for which to compute the values
    */
    public void updateTracks(Calendar now)
    {
        double[] times;

        // Whole day
        twilightBands[0].start = 0;
        // 23.984 h is 23:59 (0.984 * 60 = 59.04 min), the last minute of the same day.
        twilightBands[0].end = 23.984;
        twilightBands[0].colour = Color.argb(92, 24, 24, 24);
        twilightBands[0].colourId = ResourceIds.night;

        // -18 degrees
        times = SunTimesCalculator.twilightTimes(now, latitude, longitude, -18.0);
        // Band indices follow the colour rows in createGradientBitmap, so bands 1 to 6 must keep
        // this -18, -12, -6, -4, sunrise, +6 order.
        twilightBands[1].start = times[0];
        twilightBands[1].end = times[1];
        twilightBands[1].colour = Color.argb(92, 24, 24, 24);
        twilightBands[1].colourId = ResourceIds.night;

        // -12 degrees
        times = SunTimesCalculator.twilightTimes(now, latitude, longitude, -12.0);
        twilightBands[2].start = times[0];
        twilightBands[2].end = times[1];
        twilightBands[2].colour = Color.argb(92, 24, 24, 24);
        twilightBands[2].colourId = ResourceIds.twilight;

        // -6 degrees
        times = SunTimesCalculator.twilightTimes(now, latitude, longitude, -6.0);
        twilightBands[3].start = times[0];
        twilightBands[3].end = times[1];
        twilightBands[3].colour = Color.argb(92, 96, 96, 96);
        twilightBands[3].colourId = ResourceIds.twilight;

        // -4 degrees
        times = SunTimesCalculator.twilightTimes(now, latitude, longitude, -4.0);
        twilightBands[4].start = times[0];
        twilightBands[4].end = times[1];
        twilightBands[4].colour = Color.argb(92, 0, 0, 192);
        twilightBands[4].colourId = ResourceIds.blueHour;

        // Sunrise to sunset
        updateSunTimes(now);
        twilightBands[5].start = sunrise.time;
        twilightBands[5].end = sunset.time;
        twilightBands[5].colour = Color.argb(92, 192, 192, 0);
        twilightBands[5].colourId = ResourceIds.daylight;

        // +6 degrees
        times = SunTimesCalculator.twilightTimes(now, latitude, longitude, 6.0);
        twilightBands[6].start = times[0];
        twilightBands[6].end = times[1];
        twilightBands[6].colour = Color.argb(92, 192, 192, 0);
        twilightBands[6].colourId = ResourceIds.goldenHour;

        // Solar Noon
        solarNoon.time = sunState == -1 ? -1 : SunTimesCalculator.solarNoon(now, longitude);
        // Reads sunState, so updateSunTimes must run before this. When sunState is -1,
        // solarNoon.time is -1 and is passed to setTimeOfDay unchanged.
        times = SunTimesCalculator.sunPosition(PhotoUtils.copyAsUtc(PhotoUtils.setTimeOfDay(now, solarNoon.time)), latitude, longitude);
        solarNoon.altitude = times[0];
        solarNoon.azimuth = times[1];
        solarNoon.label = PhotoUtils.directionLabel(times[1], compassLabels);
        twilightBands[7].start = solarNoon.time;
        twilightBands[7].end = solarNoon.time;
        twilightBands[7].colour = Color.argb(92, 192, 192, 192);
        twilightBands[7].colourId = ResourceIds.solarNoon;

        // Calculate azimuth and altitude for the sun positions every half hour
        Calendar utc = PhotoUtils.copyAsUtc(now);
        // Rewinds to midnight by subtracting hours and minutes and zeroing seconds; milliseconds
        // are left as they were.
        utc.add(Calendar.HOUR_OF_DAY, -now.get(Calendar.HOUR_OF_DAY));
        utc.add(Calendar.MINUTE, -now.get(Calendar.MINUTE));
        utc.set(Calendar.SECOND, 0);

        for (int i = 0; i < 49; i++)
        {
            double[] sun = SunTimesCalculator.sunPosition(utc, latitude, longitude);

            sunAltitudes[i] = sun[0];
            sunAzimuths[i] = sun[1];

            // Get next position, half hour later
            utc.add(Calendar.MINUTE, 30);
        }
    }

    /**
     * Updates the moonrise and moonset data.
     * @param now The calendar containing the date and time for which to compute the values
     */
    public void updateMoonRiseSet(Calendar now)
    {
        double[] moon = SkyCalculator.moonRiseAndSet(now, latitude, longitude);

        moonrise.time = moon[1];
        moonrise.altitude = 0;
        moonset.time = moon[2];
        moonset.altitude = 0;

        Calendar thisNow = PhotoUtils.setTimeOfDay(now, moonrise.time);
        moonrise.illumination = SkyCalculator.moonIlluminationPercent(thisNow);
        moonrise.ageDays = SkyCalculator.lunarDayIndex(thisNow);

        thisNow = PhotoUtils.setTimeOfDay(now, moonset.time);
        moonset.illumination = SkyCalculator.moonIlluminationPercent(thisNow);
        moonset.ageDays = SkyCalculator.lunarDayIndex(thisNow);

        moonState = (int)moon[0];

        // Calculate moonrise info
        Calendar day = moonrise.time == -1 ? PhotoUtils.setTimeOfDay(now, 0.0) : PhotoUtils.setTimeOfDay(now, moonrise.time);
        // As for the sun: a missing moonrise uses midnight and a missing moonset uses 23.984 h for
        // the azimuth.
        Calendar utc = PhotoUtils.copyAsUtc(day);
        double[] position = SkyCalculator.moonPosition(utc, latitude, longitude);
        moonrise.azimuth = position[1];
        moonrise.label = PhotoUtils.directionLabel(position[1], compassLabels);

        // Calculate moonset info
        day = moonset.time == -1 ?
                PhotoUtils.setTimeOfDay(now, 23.984) :
                PhotoUtils.setTimeOfDay(now, moonset.time);
        utc = PhotoUtils.copyAsUtc(day);
        position = SkyCalculator.moonPosition(utc, latitude, longitude);
        moonset.azimuth = position[1];
        moonset.label = PhotoUtils.directionLabel(position[1], compassLabels);
    }

    /**
     * Renders the altitude grid with the twilight gradient and the tracks.
     * @return The grid bitmap for this day
     */
   public Bitmap renderGrid()
   {
       Bitmap bitmap = createGradientBitmap(4 * 1080, 4 * 1080 - 1, diameter, maxY);
       Canvas canvas = new Canvas(bitmap);

       // delta spaces gridLines - 1 lines each side of the horizon. Diameter 127 with 2 lines
       // gives delta 31.75, so dark lines at 31.25 and 94.75. With 0 lines delta is infinite, but
       // both loops are skipped.
       float delta = (float) diameter / (gridLines * 2f);

       float yTop = gridCentre;

       // Main (green) horizon line, two pixels thick
       linePaint.setColor(Color.GREEN);
       canvas.drawLine(0, yTop, 4 * 1080 - 1, yTop, linePaint);
       float yBottom = yTop + 1;
       canvas.drawLine(0, yBottom, 4 * 1080 - 1, yBottom, linePaint);

       // Dark horizon lines
       linePaint.setColor(Color.BLACK);
       float y = delta;
       int i;

       for (i = 1; i < gridLines; i++)
       {
           canvas.drawLine(0, yTop - y, 4 * 1080 - 1, yTop - y, linePaint);
           canvas.drawLine(0, yTop + y, 4 * 1080 - 1, yTop + y, linePaint);
           y += delta;
       }

       // White horizon lines, one pixel lower
       linePaint.setColor(Color.WHITE);
       y = delta;
       for (i = 1; i < gridLines; i++)
       {
           canvas.drawLine(0, yBottom - y, 4 * 1080 - 1, yBottom - y, linePaint);
           canvas.drawLine(0, yBottom + y, 4 * 1080 - 1, yBottom + y, linePaint);
           y += delta;
       }

       // Draw the altitude values
       for (double time = 0, i1 = 0; i1 < 48; i1++, time += 0.5)
       {
           // 48 segments each join sample i to i + 1, which is why the track arrays hold 49
           // values.
           int x1 = (int) Math.round(pixelsPerHour * time);
           int x2 = (int) Math.round(pixelsPerHour * (time + 0.5));

           // Plot sun position
           if (showSunTrack)
           {
               // pixelsPerDegree is diameter / 180, so +-90 degrees spans the whole height. With
               // diameter 127, 45 degrees gives 32 pixels above gridCentre.
               int y1 = gridCentre - (int) Math.round(sunAltitudes[(int) (i1)] * pixelsPerDegree);
               int y2 = gridCentre - (int) Math.round(sunAltitudes[(int) (i1 + 1)] * pixelsPerDegree);

               // Segments starting below the horizon are drawn at half alpha.
               ViewHelper.drawStrokeLine(canvas, x1, y1, x2, y2, 3f, Color.argb(sunAltitudes[(int) i1] < 0 ? 128 : 255, 255, 255, 0));
           }

           // Plot moon position
           if (showMoonTrack)
           {
               int y1 = gridCentre - (int) Math.round(moonAltitudes[(int) i1] * pixelsPerDegree);
               int y2 = gridCentre - (int) Math.round(moonAltitudes[(int) (i1 + 1)] * pixelsPerDegree);

               ViewHelper.drawStrokeLine(canvas, x1, y1, x2, y2, 3f, Color.argb(moonAltitudes[(int) i1] < 0 ? 128 : 255, 142, 180, 227));
           }

           // Plot planet position
           if (showPlanetTrack)
           {
               int y1 = gridCentre - (int) Math.round(planetAltitudes[(int) i1] * pixelsPerDegree);
               int y2 = gridCentre - (int) Math.round(planetAltitudes[(int) (i1 + 1)] * pixelsPerDegree);

               ViewHelper.drawStrokeLine(canvas, x1, y1, x2, y2, 3f, Color.argb(planetAltitudes[(int) i1] < 0 ? 128 : 255, 255, 255, 255));
           }
       }
       return bitmap;
   }

    public Bitmap createGradientBitmap(int src1Port, int src2Port, int startY, int stopY)
    {
        // src1Port must equal 24 * pixelsPerHour for band times to land correctly: 24 * 180 = 4320
        // for the grid, 24 * 33 = 792 for the scale bar. The bitmap is startY high and the
        // gradients fill down to stopY.
        Bitmap   bitmap = Bitmap.createBitmap(src1Port, startY, Bitmap.Config.ARGB_8888);
        Canvas   canvas = new Canvas(bitmap);
        int[][] colors =
            {
                new int[] { Color.rgb( 16,  16,  16), Color.rgb( 48,  48,  48) },
                new int[] { Color.rgb( 48,  48,  48), Color.rgb( 64,  64,  64) },
                new int[] { Color.rgb( 64,  64,  64), Color.rgb( 96,  96,  96) },
                new int[] { Color.rgb(  0,  38,  95), Color.rgb(  0,  62, 155) },
                new int[] { Color.rgb(226,  99,   0), Color.rgb(234, 137,   0) },
                new int[] { Color.rgb(234, 137,   0), Color.rgb(242, 175,   0) },
                new int[] { Color.rgb(197, 212, 231), Color.rgb(197, 212, 231) },
                new int[] { Color.rgb(241, 175,   0), Color.rgb(234, 137,   0) },
                new int[] { Color.rgb(234, 137,   0), Color.rgb(226,  99,   0) },
                new int[] { Color.rgb(  0,  62, 155), Color.rgb(  0,  38,  95) },
                new int[] { Color.rgb( 96,  96,  96), Color.rgb( 64,  64,  64) },
                new int[] { Color.rgb( 64,  64,  64), Color.rgb( 48,  48,  48) },
                new int[] { Color.rgb( 48,  48,  48), Color.rgb( 16,  16,  16) },
            };
        Paint     paint = new Paint();
        int           x, left = 0, right = src2Port;

        // Colour indices for the middle section left between the bands
        int startIndex = sunState == 1 ? 6 : 0;
        int endIndex = sunState == 1 ? 6 : 12;

        // Bands 1 to 6 must stay ordered from -18 to +6 degrees. Each morning start then lies to
        // the right of the one before and each evening end to the left, and row i / row 12 - i of
        // colors matches the band. A band time below 0 means no event, so its gradient is skipped
        // and the edge stays put.
        for (int i = 0; i < 6; i++)
        {
            TwilightBand band = twilightBands[i + 1];

            // Morning gradients grow from the left
            if (band.start >= 0.0)
            {
                x = (int) Math.round(band.start * pixelsPerHour);

                paint.setShader(new LinearGradient(left, 0, x, 0, colors[i][0], colors[i][1], Shader.TileMode.CLAMP));
                canvas.drawRect(left, 0, x, stopY, paint);
                left = x;
                startIndex = i + 1;
            }

            // Evening gradients grow from the right
            if (band.end >= 0.0)
            {
                x = (int) Math.round(band.end * pixelsPerHour);

                paint.setShader(new LinearGradient(x, 0, right, 0, colors[12 - i][0], colors[12 - i][1], Shader.TileMode.CLAMP));
                canvas.drawRect(x, 0, right, stopY, paint);
                right = x;
                endIndex = 11 - i;
            }
        }

        // Fills whatever lies between the last morning and the last evening edge. Its colours run
        // from the row after the last morning band to the row before the last evening band.
        paint.setShader(new LinearGradient(left, 0, right, 0, colors[startIndex][0], colors[endIndex][1], Shader.TileMode.CLAMP));
        canvas.drawRect(left, 0, right, stopY, paint);

        return bitmap;
    }

/**
* This builds the sky display layers.
*
* @param solarAltitude Altitude for every half hour
* @param solarAzimuth Azimuth for every half hour
* @param imageMode Type of data to display
* @param sunrise Rise position
* @param now Current position
* @param sunset Set position
* @param textColor The color to use for drawing text
*/
public void buildSkyLayers
    (
      double[] solarAltitude,
      double[] solarAzimuth,
      int      imageMode,
      SolarPoint      sunrise,
      SolarPoint      now,
      SolarPoint      sunset,
      int      textColor
    )
    {
        // Create a blank bitmap
        Bitmap bitmap = Bitmap.createBitmap(800, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // Draw horizon and fixed altitudes (10 to 70 deg.)
        ViewHelper.drawStrokeLine(canvas, 0, 337, 799, 337, 1, Color.DKGRAY   );

        // Lines for 10 to 70 degrees: 10 gives y 277, 70 gives y 13.
        for (int hourAngle = 1; hourAngle < 8; hourAngle++)
        {
            int y = (int)Math.round(337 - Math.sin(hourAngle * 10 * (Math.PI / 180.0)) * 345.0);
            ViewHelper.drawStrokeLine(canvas, 0, y, 799, y, 1, Color.GRAY);
        }

        // Altitude line of the current position
        int nowY = (int)Math.round((337 - Math.sin(now.altitude * (Math.PI / 180.0)) * 345.0));
        ViewHelper.drawStrokeLine(canvas, 0, nowY, 799, nowY, 2, Color.YELLOW);

        // Cache the altitude lines
        bitmaps[6] = bitmap;

        // Start new numbers bitmap
        bitmap = Bitmap.createBitmap(800, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);

        PointList rects2 = new PointList(24);
        PointList rects1 = new PointList(24);

        for (int hour = 0; hour < 48; hour++)
        {
        	// Samples below -1 degree get no dot or label.
        	if (solarAltitude[hour] > -1.0)
        	{
                int x = azimuthToX(solarAzimuth[hour]);
                int y = (int)Math.round(337 - Math.sin(solarAltitude[hour] * (Math.PI / 180.0)) * 345.0);

                if (isOnScreen(x, y))
                {
                    // Even indices are whole hours, labelled hour / 2; odd ones get the small dot.
                    if (hour % 2 == 0)
                    {
                        rects2.addPoint(x, y);
                        // Adding 0x70000000 raises the alpha byte by 0x70. textColor's alpha must
                        // be at most 0x8F for the sum to stay inside the alpha byte.
                        ViewHelper.drawTextOnCanvas(canvas, PhotoUtils.formatLocale(Locale.getDefault(), "%02dh", hour / 2), x - 14,  y + 28, 18f, textColor + 0x70000000, Typeface.DEFAULT);
                    }
                    else
                        rects1.addPoint(x, y);
                }
        	}
        }

        // Draw all the big hours
        rects2.drawPoints(canvas, 14f, textColor + 0x70000000);
        // Draw all the small hours
        rects1.drawPoints(canvas, 7f, textColor + 0x70000000);

        // Cache the numbers track
        bitmaps[7] = bitmap;

        // Start new marker bitmap
        bitmap = Bitmap.createBitmap(800, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);

        int     cropY = 264;
        Rect srcRect = new Rect(0, 0, 799, 136);
        Rect dstRect = new Rect(0, cropY, 799, maxY);
        // Horizon strip rows 0 to 136 are stretched onto y 264 to maxY.
        canvas.drawBitmap(bitmaps[5], srcRect, dstRect, null);

        if (imageMode == 0)
        {
            int x = azimuthToX(sunrise.azimuth);
            // Markers run from the horizon at the body's azimuth to the common point 399, 370.
            // Rise and set get one only in mode 0.
            if (isOnScreen(x, 345))
                ViewHelper.drawStrokeLine(canvas, x, 345, 399, 370, 2f, Color.GREEN);

            x = azimuthToX(sunset.azimuth);
            if (isOnScreen(x, 345))
                ViewHelper.drawStrokeLine(canvas, x, 345, 399, 370, 2f, Color.MAGENTA);
        }

        // Same as imageMode != -1.
        if ((double)imageMode != -1)
        {
            int x = azimuthToX(now.azimuth);
            if (isOnScreen(x, 345))
                ViewHelper.drawStrokeLine(canvas, x, 345, 399, 370, 2f, Color.YELLOW);
        }

        // Cache the marker bitmap
        bitmaps[8] = bitmap;
    }

    /**
     * This routine produces the scale bar bitmap.
     */
    public void buildScaleBar()
    {
        Bitmap bitmap = Bitmap.createBitmap(800, bandHeight, Bitmap.Config.ARGB_8888); 
        Canvas canvas = new Canvas(bitmap);

        // Draw the twilight gradient
        Rect srcRectH = new Rect(0, 0, 791, bandInnerHeight);
        Rect dstRectH = new Rect(39, 0, 759, bandHeight);
        // The 792-pixel day gradient is squeezed into x 39 to 759, 30 pixels per hour as
        // renderTimeMarker expects.
        canvas.drawBitmap(createGradientBitmap(792, 791, bandHeight, bandInnerHeight).copy(Bitmap.Config.ARGB_8888, true), srcRectH, dstRectH, null);

        Rect srcRect = new Rect(0, 194, 799, 269);
        Rect dstRect = new Rect(35, 0, 763, bandHeight - 1 );
        // Overlay rows 194 to 269 of bitmaps[9] frame the gradient.
        canvas.drawBitmap(bitmaps[9].copy(Bitmap.Config.ARGB_8888, true), srcRect, dstRect, null);

        bitmaps[10] = bitmap;
    }

    /**
     * This routine produces the sky background bitmap.
     */
    public void buildBackground()
    {
        Bitmap sk = Bitmap.createBitmap(800, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(sk);

        // The 4320-pixel grid is scaled into the 792-pixel area at x 4, y 6.
        Rect srcRect = new Rect(0, 0, 4 * 1080 - 1, diameter - 1);
        Rect dstRect = new Rect(4, 6, 4 + 792 - 1, diameter + 6 - 1);

        // Render and cache the grid
        cachedBitmaps[2] = renderGrid();
        canvas.drawBitmap(cachedBitmaps[2].copy(Bitmap.Config.ARGB_8888, true), srcRect, dstRect, null);

        // Draw the overlay for the sky
        Rect srcRectH = new Rect(0, 0, 799, height);
        Rect dstRectH = new Rect(0, 0, 799, height);
        canvas.drawBitmap(cachedBitmaps[0].copy(Bitmap.Config.ARGB_8888, true), srcRectH, dstRectH, null);

        // Takes the bottom diameter rows of the overlay, ending at row 269.
        srcRect = new Rect(0, 270 - diameter, 799, 269);
        dstRect = new Rect(0, 6, 799, bottom);
        canvas.drawBitmap(cachedBitmaps[1].copy(Bitmap.Config.ARGB_8888, true), srcRect, dstRect, null);

        cachedBitmaps[3] = sk;
    }

/**
 * This renders a day.
 *
 * @param solarAltitude Altitude for every half hour
 * @param solarAzimuth Azimuth for every half hour
 * @param pointer Sun, moon or planet position to display
 * @param now Date being displayed
 * @param textColor The color to use for drawing text
 * @param otherTextColor Added to the text color when the sun is below -4 degrees
 * @param imageMode Type of data to display
 * @return The derived drawing
 */
public Drawable renderDayDrawable
    (
        double[] solarAltitude,
        double[] solarAzimuth,
        SolarPoint      pointer,
        Calendar now,
        int      textColor,
        int      otherTextColor,
        int      imageMode
    )
    {
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inScaled = false;
        // Pick the background for the sun altitude and take a mutable copy
        Bitmap bitmap;
        // Exactly 6 gives the golden background, exactly -6 the blue-hour one, exactly -4 golden
        // again. Both darker cases shift textColor.
        if (sunNow.altitude > 6.0)
            bitmap = bitmaps[4].copy(Bitmap.Config.ARGB_8888, true);
        else if (sunNow.altitude < -6.0)
        {
            bitmap = bitmaps[1].copy(Bitmap.Config.ARGB_8888, true);
            textColor += otherTextColor;
        }
        else if (sunNow.altitude < -4.0)
        {
            bitmap = bitmaps[2].copy(Bitmap.Config.ARGB_8888, true);
            textColor += otherTextColor;
        }
        else
            bitmap = bitmaps[3].copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);

        Rect srcRect;

        // The sun icon is drawn before the layers so they cover it; the planet and moon icons go
        // over the hour dots.
        if (imageMode == 2)
        	drawSunIcon(canvas, pointer);

        srcRect = new Rect(0, 0, 4320 - 1, diameter - 1);
        // Layers 6 to 8 come from buildSkyLayers, which must have run first.
        canvas.drawBitmap(bitmaps[6].copy(Bitmap.Config.ARGB_8888, true), srcRect, srcRect, null);

        if (fixedNorth)
            ViewHelper.drawStrokeLine(canvas, 399, 0, 399, 340, 2f, Color.GRAY);
        else
            canvas.drawBitmap(bitmaps[7].copy(Bitmap.Config.ARGB_8888, true), srcRect, srcRect, null);

        PointList rects2 = new PointList(24);
        PointList rects1 = new PointList(24);

        // Only the half hours from now on are drawn
        int currentHalfHour = 2 * now.get(Calendar.HOUR_OF_DAY) + (int) Math.ceil(Math.min(now.get(Calendar.MINUTE) / 30.0, 2.0));

        // currentHalfHour = 2 * hour + ceil(minute / 30), ignoring seconds. 14:00 gives 28, 14:10
        // and 14:30 give 29, 14:31 gives 30. Only samples at or after that index are drawn.
        for (int hour = 0; hour < 48; hour++)
        {
        	if (solarAltitude[hour] > -1.0)
        	{
                int x = azimuthToX(solarAzimuth[hour]);
                int y = (int)Math.round(337 - Math.sin(solarAltitude[hour] * (Math.PI / 180.0)) * 345.0);

                if (isOnScreen(x, y) && hour >= currentHalfHour)
                {
                    if (hour % 2 == 0)
                    {
                        rects2.addPoint(x, y);
                        ViewHelper.drawTextOnCanvas(canvas, PhotoUtils.formatLocale(Locale.getDefault(), "%02dh", hour / 2), x - 14, y + 28, 18f, textColor, Typeface.DEFAULT);
                    }
                    else
                        rects1.addPoint(x, y);
                }
        	}
        }

        // Draw all the big hours
        rects2.drawPoints(canvas, 14f, textColor);
        // Draw all the small hours
        rects1.drawPoints(canvas, 7f, textColor);

        switch (imageMode)
        {
            case 0:
            	drawPlanetIcon(canvas, pointer);
                break;
            case 1:
            	drawMoonIcon(canvas, pointer);
            	break;
        }

        srcRect = new Rect(0, 0, 4320 - 1, diameter - 1);
        canvas.drawBitmap(bitmaps[8].copy(Bitmap.Config.ARGB_8888, true), srcRect, srcRect, null);

        // Marker for a pointer above the horizon
        if (pointer.altitude >= 0.0)
        {
            int x = azimuthToX(pointer.azimuth);
            if (isOnScreen(x, 345))
                ViewHelper.drawStrokeLine(canvas, x, 345, 399, 370, 2f, Color.RED);
        }

        return new BitmapDrawable(resources, bitmap);
    }

    public Drawable renderTimeMarker(double timeValue)
    {
    	// Copy the scale bar bitmap
        Bitmap bitmap = bitmaps[10].copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        // 30 pixels per hour maps 0 to 24 h onto x 40 to 760, the span where buildScaleBar drew
        // the gradient (39 to 759). Example: 12.5 h gives x 415.
        int x = (int)Math.round(timeValue * 30) + 40;

        // Draw the time mark indicator
        Paint paint = new Paint();

        paint.setAntiAlias(true);
        paint.setStrokeWidth(3);
        paint.setStyle( Paint.Style.STROKE );
        paint.setStrokeJoin( Paint.Join.ROUND );
        paint.setColor(Color.BLACK);
        // Arrow heads at the top (0 to 6) and bottom (69 to 75) of the 76-pixel bar.
        canvas.drawLine(x + 8, 0, x, 6, paint);
        canvas.drawLine(x - 8, 0, x, 6, paint);
        canvas.drawLine(x, 6, x    , 69, paint);
        canvas.drawLine(x, 69, x + 8, 75, paint);
        canvas.drawLine(x, 69, x - 8, 75, paint);

        return new BitmapDrawable(resources, bitmap);
    }

    /**
     * This renders the cursor position indicator.
     *
     * @param dayStart Offset subtracted in range mode
     * @param dayLength Cursor position value
     * @param time Requested time (Calendar)
     * @return The cursor indicator drawable
     */
    public Drawable renderCursor(double dayStart, double dayLength, Calendar time)
    {
    	// Copy current track image bitmap
        Bitmap bitmap = cachedBitmaps[rangeMode ? 4 : 3].copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        // Needs buildBackground (cachedBitmaps[3]) or buildDayStrip (cachedBitmaps[4]) to have run
        // first. Outside range mode, 33 pixels per hour puts 24 h at 792 pixels, the width of the
        // grid area that starts at x 4. In range mode, dayLength - dayStart is a fraction of that
        // same 792-pixel width.
        int x = 4 + (int) (rangeMode
        	? Math.round((dayLength - dayStart) * 792.0)
		: Math.round(33.0 * dayLength));

        // Draw the cursor position indicator
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(3);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(Color.BLACK);

        // Same arrow shape, spanning y 6 to bottom, the grid area of the background.
        canvas.drawLine(x + 8, 6, x, 12, paint);
        canvas.drawLine(x - 8, 6, x, 12, paint);
        canvas.drawLine(x, 12, x, bottom - 6, paint);
        canvas.drawLine(x, bottom - 6, x + 8, bottom, paint);
        canvas.drawLine(x, bottom - 6, x - 8, bottom, paint);

        // Draw circle for sun drawing
        if (showSunTrack)
        {
            double[] sun = SunTimesCalculator.sunPosition(PhotoUtils.copyAsUtc(time), latitude, this.longitude);
            int alpha = sun[0] < 0 ? 128 : 230;

            // centreY is the grid horizon as drawn by buildBackground. With diameter 127, centreY
            // = 139 / 2 = 69, which is 6 (top margin) + gridCentre 63.
            int y = centreY - (int) Math.round(sun[0] * pixelsPerDegree);

            fillPaint.setColor(Color.argb(alpha, 255, 255, 0));
            canvas.drawCircle(x, y, 12, fillPaint);
        }

        // Draw circle for moon drawing
        if (showMoonTrack)
        {
            double[] moon = SkyCalculator.moonPosition(PhotoUtils.copyAsUtc(time), latitude, this.longitude);
            int alpha = moon[0] < 0 ? 128 : 230;

            int y = centreY - (int) Math.round(moon[0] * pixelsPerDegree);

            fillPaint.setColor(Color.argb(alpha, 142, 180, 227));
            canvas.drawCircle(x, y, 12, fillPaint);
        }

        // Draw circle for planet drawing
        if (showPlanetTrack)
        {
            double[] sun = SkyCalculator2.coreAngles(PhotoUtils.copyAsUtc(time), latitude, this.longitude);
            int alpha = sun[0] < 0 ? 128 : 230;

            int y = centreY - (int) Math.round(sun[0] * pixelsPerDegree);

            fillPaint.setColor(Color.argb(alpha, 255, 255, 255));
            canvas.drawCircle(x, y, 12, fillPaint);
        }

        return new BitmapDrawable(resources, bitmap);
    }

    public void buildDayStrip(double currentLongitude)
    {
        Bitmap bitmap = Bitmap.createBitmap(800, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        double delta = pixelsPerHour / 2.0;
        // currentLongitude is multiplied by pixelsPerHour, so it is read as a time in hours. The
        // crop is one hour wide, centred on it, and stretched onto 791 pixels.
        double x = currentLongitude * pixelsPerHour;
        int left = (int) Math.round(x - delta);
        int  right = (int) Math.round(x + delta);

        // Crop the day image from the grid bitmap
        Rect srcRect = new Rect(left, 0, right, maxY);
        Rect dstRect = new Rect(4, 6, 795, bottom);

        // cachedBitmaps[2] is only filled by buildBackground, which must run before this.
        canvas.drawBitmap(cachedBitmaps[2], srcRect, dstRect, null);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE );
        paint.setStrokeJoin(Paint.Join.ROUND);
        // Positions the first marker from the fractional part of currentLongitude scaled by 792.
        // 12.25 gives 399 - 198 = 201, then 561; 921 and 1281 fall outside 4 to 795 and are
        // skipped. For negative input, the cast truncates toward zero, so the fraction is negative
        // and the first marker lands right of 399.
        int diameterUsed = 399 - (int)Math.round((currentLongitude - (int)currentLongitude) * 792.0);

        // Vertical markers every 360 pixels, alternating thick and thin
        for (int i = 0; i < 4; i++)
        {
            if (diameterUsed >= 4 && diameterUsed <= 795)
            {
                paint.setStrokeWidth(i % 2 == 0 ? 3 : 1);

                paint.setColor(Color.WHITE);
                // A white line one pixel right under a black one gives a relief edge.
                canvas.drawLine(diameterUsed + 1, 6, diameterUsed + 1, bottom, paint);
                paint.setColor(Color.BLACK);
                canvas.drawLine(diameterUsed, 6, diameterUsed, bottom, paint);
            }

            diameterUsed += 360;
        }

        srcRect = new Rect(0, 0, 800 - 1, height);
        dstRect = new Rect(0, 0, 800 - 1,  height);
        canvas.drawBitmap(cachedBitmaps[0].copy(Bitmap.Config.ARGB_8888, true), srcRect, dstRect, null);

        cachedBitmaps[4] = bitmap;
  }

/**
 * Updates the visibility window from the darkness times of the day.
 * @param now The calendar containing the date for which to compute the values
 * @param rise Rise time
 * @param set Set time
 * @param planetState Rise/set state; -1 means never visible
 * @return Whether the body is visible
 */
private boolean updateVisibility(Calendar now, double rise, double set, int planetState)
{
    double[] range = SunTimesCalculator.astronomicalTwilight(now, latitude, longitude);
    boolean visible = false;

    // A body rising before range[0] is visible from rise until range[0] or set, whichever comes
    // first.
    if (rise < range[0])
    {
        visibility.start = rise;
        visibility.end = Math.min(range[0], set);
        visible = true;
    }
    else if (rise > range[1] || set > range[1])
    {
        visibility.start = Math.max(range[1], rise);

        // A set time of 24 or more belongs to the next day, so the window is clipped by the next
        // day's range[0], shifted by 24 h.
        if (set >= 24)
        {
            Calendar tomorrow = (Calendar) now.clone();

            tomorrow.add(Calendar.DATE, 1);
            range = SunTimesCalculator.astronomicalTwilight(tomorrow, latitude, longitude);
            visibility.end = Math.min(range[0] + 24, set);
        }
        else
            visibility.end = set;

        visible = true;
    }
    // Returns false whenever planetState is -1, even though the window fields may already have
    // been changed above. If neither branch matches, start and end keep their previous values.
    return planetState == -1 ? false : visible;
}

/**
 * Times are fractional hours of the day; -1 marks a missing event where the calculators return it.
 */
public static class SolarPoint
{
    double  time;
    double azimuth;
    double  altitude;
    String  label;
    double     illumination;
    double     ageDays;
}

/**
 * Start and end are in hours; a negative value means the band has no edge that day and it is
 * skipped in the gradient.
 */
public static class TwilightBand
{
    double  start;
    double  end;
    int     colour;
    int     colourId;
}

/**
 * end can exceed 24 when the window runs past midnight.
 */
public static class VisibilityWindow
{
    double  start;
    double  end;
    boolean visible;
}
}

package com.welrovel.android.photographerscompanion;

import android.app.Activity;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Sun position, rise, set, twilight and noon times with the low-precision NOAA formulas, and the
 * golden and blue hour exposure bands of a day.
 * Times are hours of the local clock of the given Calendar's zone, -1 when the event does not
 * happen; coordinates are degrees, latitude north and longitude east positive.
 */
public class SunTimesCalculator {
    private static final double RAD = Math.PI / 180.0;
    // Altitude of the sun's centre at sunrise and sunset: refraction and the sun's radius
    private static final double RISE_ALTITUDE = -0.833;
    // EV at ISO 100 of each exposure band: blue hour, low golden hour, golden hour, then the same
    // three in the evening order
    private static final double[] BAND_EV100 = {6.0, 9.0, 12.0, 12.0, 9.0, 6.0};

    private final Activity activity;
    public double sunAltitude;
    public int zoneIndex = -1;
    public String[] bandLabels = new String[6];
    public double[] bandEv100 = new double[6];
    public double[] exposureValues = new double[6];

    public SunTimesCalculator(Activity activity) {
        this.activity = activity;
    }

    /**
     * Computes the six exposure bands of cal's day and the band holding cal's time.
     * Rows 0 to 2 are the morning bands [-6°, -4°], [-4°, sunrise], [sunrise, +6°], rows 3 to 5
     * the evening ones [+6°, sunset], [sunset, -4°], [-4°, -6°].
     * @return true when a band time or exposure differs from the previous call
     */
    public boolean update(double lat, double lon, double aperture, int iso, double filterStops, Calendar cal) {
        double[] civil = twilightTimes(cal, lat, lon, -6.0);
        double[] blue = twilightTimes(cal, lat, lon, -4.0);
        double[] riseSet = sunriseSunsetTimes(cal, lat, lon);
        double[] golden = twilightTimes(cal, lat, lon, 6.0);
        double[][] bands = {
                {civil[0], blue[0]}, {blue[0], riseSet[1]}, {riseSet[1], golden[0]},
                {golden[1], riseSet[2]}, {riseSet[2], blue[1]}, {blue[1], civil[1]}};

        sunAltitude = sunPosition(cal, lat, lon)[0];
        double hour = cal.get(Calendar.HOUR_OF_DAY) + cal.get(Calendar.MINUTE) / 60.0
                + cal.get(Calendar.SECOND) / 3600.0;
        String[] labels = new String[6];
        double[] values = new double[6];
        zoneIndex = -1;
        for (int i = 0; i < 6; i++) {
            labels[i] = PhotoUtils.formatTimePlain(bands[i][0], activity) + " - "
                    + PhotoUtils.formatTimePlain(bands[i][1], activity);
            // t = N² / 2^EV at ISO 100, scaled by 100 / ISO and by 2 per filter stop
            values[i] = aperture * aperture * 100.0 / (iso * Math.pow(2.0, BAND_EV100[i]))
                    * Math.pow(2.0, filterStops);
            if (zoneIndex == -1 && bands[i][0] >= 0 && bands[i][1] >= 0
                    && hour >= bands[i][0] && hour < bands[i][1])
                zoneIndex = i;
        }
        boolean changed = !Arrays.equals(labels, bandLabels) || !Arrays.equals(values, exposureValues);
        bandLabels = labels;
        exposureValues = values;
        bandEv100 = BAND_EV100.clone();
        return changed;
    }

    /**
     * @return {altitude, azimuth} in degrees at the calendar's instant, azimuth from north
     * through east in [0, 360)
     */
    public static double[] sunPosition(Calendar c, double lat, double lon) {
        double jd = PhotoUtils.toJulianDay(c);
        double[] sun = sunCoordinates(jd);
        // Minutes past 0h UT, corrected to true solar time at this longitude
        double utMinutes = (jd + 0.5 - Math.floor(jd + 0.5)) * 1440.0;
        double solarMinutes = utMinutes + sun[1] + 4.0 * lon;
        double hourAngle = (solarMinutes / 4.0 - 180.0) * RAD;
        double phi = lat * RAD, delta = sun[0] * RAD;
        double altitude = Math.asin(Math.sin(phi) * Math.sin(delta)
                + Math.cos(phi) * Math.cos(delta) * Math.cos(hourAngle)) / RAD;
        double azimuth = Math.atan2(Math.sin(hourAngle),
                Math.cos(hourAngle) * Math.sin(phi) - Math.tan(delta) * Math.cos(phi)) / RAD + 180.0;
        return new double[]{altitude, ((azimuth % 360.0) + 360.0) % 360.0};
    }

    /**
     * Sun position now.
     */
    public static double[] getSunPosition(double lat, double lon) {
        return sunPosition(Calendar.getInstance(TimeZone.getTimeZone("UTC")), lat, lon);
    }

    /**
     * @return {state, sunrise, sunset, day length in hours} of the day's local date; state 0 for a
     * normal day, 1 when the sun never sets (-1, -1, 24), -1 when it never rises (-1, -1, 0)
     */
    public static double[] sunriseSunsetTimes(Calendar day, double lat, double lon) {
        double[] rise = crossing(day, lat, lon, RISE_ALTITUDE, true);
        if (rise[0] != 0)
            return new double[]{rise[0], -1, -1, rise[0] == 1 ? 24.0 : 0.0};
        double[] set = crossing(day, lat, lon, RISE_ALTITUDE, false);
        if (set[0] != 0)
            return new double[]{set[0], -1, -1, set[0] == 1 ? 24.0 : 0.0};
        return new double[]{0, toLocal(day, rise[1]), toLocal(day, set[1]), set[1] - rise[1]};
    }

    /**
     * @return {morning, evening} times when the sun's centre passes the altitude, {-1, -1} when it
     * does not that day
     */
    public static double[] twilightTimes(Calendar day, double lat, double lon, double angleDeg) {
        double[] morning = crossing(day, lat, lon, angleDeg, true);
        double[] evening = crossing(day, lat, lon, angleDeg, false);
        if (morning[0] != 0 || evening[0] != 0)
            return new double[]{-1, -1};
        return new double[]{toLocal(day, morning[1]), toLocal(day, evening[1])};
    }

    /**
     * @return {end of the night in the morning, start of the night in the evening}: the -18°
     * crossings
     */
    public static double[] astronomicalTwilight(Calendar day, double lat, double lon) {
        return twilightTimes(day, lat, lon, -18.0);
    }

    /**
     * @return the time of the sun's transit on the day's local date
     */
    public static double solarNoon(Calendar day, double lon) {
        double jd0 = julianDayAtMidnight(day);
        double noon = 12.0 - lon / 15.0;
        for (int i = 0; i < 2; i++)
            noon = 12.0 - lon / 15.0 - sunCoordinates(jd0 + noon / 24.0)[1] / 60.0;
        return toLocal(day, noon);
    }

    /**
     * Finds when the sun passes the altitude on the rising or the setting side.
     * @return {state, hours after 0h UT of the local date}; state 1 when the sun stays above, -1
     * when it stays below
     */
    private static double[] crossing(Calendar day, double lat, double lon, double altitude, boolean rising) {
        double jd0 = julianDayAtMidnight(day);
        double time = 12.0 - lon / 15.0;
        double phi = lat * RAD;
        // Each pass recomputes declination and equation of time at the previous estimate
        for (int i = 0; i < 4; i++) {
            double[] sun = sunCoordinates(jd0 + time / 24.0);
            double delta = sun[0] * RAD;
            double cosH = (Math.sin(altitude * RAD) - Math.sin(phi) * Math.sin(delta))
                    / (Math.cos(phi) * Math.cos(delta));
            if (cosH > 1.0)
                return new double[]{-1, -1};
            if (cosH < -1.0)
                return new double[]{1, -1};
            double hourAngle = Math.acos(cosH) / RAD / 15.0;
            double noon = 12.0 - lon / 15.0 - sun[1] / 60.0;
            time = rising ? noon - hourAngle : noon + hourAngle;
        }
        return new double[]{0, time};
    }

    /**
     * @return the Julian day of 0h UT on the calendar's local date
     */
    private static double julianDayAtMidnight(Calendar day) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        return PhotoUtils.toJulianDay(utc);
    }

    /**
     * Turns hours after 0h UT into local clock hours of the calendar's zone, within [0, 24).
     */
    private static double toLocal(Calendar day, double utHours) {
        double zone = (day.get(Calendar.ZONE_OFFSET) + day.get(Calendar.DST_OFFSET)) / 3600000.0;
        double local = (utHours + zone) % 24.0;
        return local < 0 ? local + 24.0 : local;
    }

    /**
     * @return {declination in degrees, equation of time in minutes} at the Julian day
     */
    private static double[] sunCoordinates(double jd) {
        double t = (jd - 2451545.0) / 36525.0;
        double meanLongitude = (280.46646 + t * (36000.76983 + t * 0.0003032)) % 360.0;
        double meanAnomaly = 357.52911 + t * (35999.05029 - 0.0001537 * t);
        double eccentricity = 0.016708634 - t * (0.000042037 + 0.0000001267 * t);
        double centre = Math.sin(meanAnomaly * RAD) * (1.914602 - t * (0.004817 + 0.000014 * t))
                + Math.sin(2 * meanAnomaly * RAD) * (0.019993 - 0.000101 * t)
                + Math.sin(3 * meanAnomaly * RAD) * 0.000289;
        double omega = 125.04 - 1934.136 * t;
        double apparentLongitude = meanLongitude + centre - 0.00569 - 0.00478 * Math.sin(omega * RAD);
        double obliquity = 23.0 + (26.0 + (21.448 - t * (46.815 + t * (0.00059 - t * 0.001813))) / 60.0) / 60.0
                + 0.00256 * Math.cos(omega * RAD);
        double declination = Math.asin(Math.sin(obliquity * RAD) * Math.sin(apparentLongitude * RAD)) / RAD;
        double y = Math.pow(Math.tan(obliquity * RAD / 2.0), 2);
        double l0 = meanLongitude * RAD, m = meanAnomaly * RAD;
        double equation = y * Math.sin(2 * l0) - 2 * eccentricity * Math.sin(m)
                + 4 * eccentricity * y * Math.sin(m) * Math.cos(2 * l0)
                - 0.5 * y * y * Math.sin(4 * l0) - 1.25 * eccentricity * eccentricity * Math.sin(2 * m);
        return new double[]{declination, 4.0 * equation / RAD};
    }
}

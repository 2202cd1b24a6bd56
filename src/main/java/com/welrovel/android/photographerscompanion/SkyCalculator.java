/*
 * Computes moon data for a photography app: the times of phase events, the moon's age and lit
 * fraction as percentages, its sky position, its rise and set hours, and a suggested exposure.
 * Most methods are static. moonAgePercent keeps the next new moon and next full moon in static
 * fields and reuses them across calls, so results depend on earlier queries. Phase instants come
 * from truePhaseJulianDay, which findPhaseTime turns into calendars via julianDayToCalendar. The
 * rise and set search samples altitudeAtHour, built on moonEcliptic and localSiderealTime, at
 * whole hours and fits parabolas through the samples with quadraticRoots. The one instance method,
 * calculateExposure, also stores the moon's altitude, azimuth and direction label in fields.
 */
package com.welrovel.android.photographerscompanion;

import android.app.Activity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import app.ui.ResourceIds5;

public class SkyCalculator {

    /**
     * Used only to read the direction-label string resource in calculateExposure.
     */
    private final Activity activity;
    /**
     * Next new moon after the last query that refreshed the cache, set by moonAgePercent and
     * readable from this package.
     */
    static Calendar newMoonCalendar;
    /**
     * Starts at 0, so the first moonAgePercent call with any positive time refreshes the cache.
     */
    private static long newMoonMillis;
    /**
     * Next full moon after the last refreshing query, set together with newMoonCalendar.
     */
    static Calendar fullMoonCalendar;

    /**
     * Altitude and azimuth in degrees, plus a text label for the azimuth; calculateExposure
     * refreshes all three on each call.
     */
    double moonAltitude;
    double moonAzimuth;
    String moonDirection;

    public SkyCalculator(Activity activity) {
        this.activity = activity;
    }

    // Converts a Julian day to a UTC calendar.
    private static Calendar julianDayToCalendar(double julianDay) {
        // dayNumber is the civil day that starts at noon before the Julian day, and dayFraction is
        // the time into that day. For example, JD 2451545.0 gives 2451545 and 0.5.
        double dayNumber = Math.floor(julianDay + 0.5D);
        double dayFraction = julianDay + 0.5D - dayNumber;
        // From day 2299161 onward, the Gregorian century leap-year correction is added. For JD
        // 2451545.0, alpha = 15 and dayNumber becomes 2451558.
        if (!(dayNumber < 2299161D)) {
            double alpha = Math.floor((dayNumber - 1867216.25D) / 36524.25D);
            dayNumber = dayNumber + 1D + alpha - Math.floor(alpha / 4D);
        }
        // Continuing the example: shiftedDayNumber = 2453082, yearCount = 6715, dayCount = 429 and
        // monthCount = 14. That gives month 1, year 2000 and day 1.
        double shiftedDayNumber = dayNumber + 1524D;
        double yearCount = Math.floor((shiftedDayNumber - 122.1D) / 365.25D);
        double dayCount = shiftedDayNumber - Math.floor(365.25D * yearCount);
        double monthCount = Math.floor(dayCount / 30.6001D);
        int month = (int) Math.floor(monthCount - (!(monthCount < 14D) ? 13D : 1.0D));
        int year = (int) Math.floor(yearCount - (month > 2 ? 4716D : 4715D));
        int day = (int) Math.floor(dayCount - Math.floor(monthCount * 30.6001D) + dayFraction);
        // The time of day comes from the same fraction. 0.5 × 86400 = 43200 s, which is 12:00:00,
        // so JD 2451545.0 maps to 2000-01-01 12:00 UTC.
        double secondsOfDay = (julianDay + 0.5D - Math.floor(julianDay + 0.5D)) * 86400D;
        // Seconds are floored, so any sub-second part of the Julian day is dropped.
        Calendar calendar = new GregorianCalendar(year, month - 1, day, (int) Math.floor(secondsOfDay / 3600D), (int) Math.floor(secondsOfDay / 60D % 60D), (int) Math.floor(secondsOfDay % 60D));
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        return calendar;
    }

    /**
     * Returns local sidereal time in hours, within [0, 24), for modified Julian day mjd and
     * westLongitude in degrees with west positive.
     */
    private static double localSiderealTime(double mjd, double westLongitude) {
        // Only the part of the sidereal formula that depends on centuries is taken at midnight.
        // The time of day is added separately, scaled by the sidereal-to-solar ratio 1.0027379093.
        double mjdAtMidnight = Math.floor(mjd);
        double centuries = (mjdAtMidnight - 51544.5D) / 36525D;
        // Dividing by 24 before fractionOfCycle and multiplying back wraps the hours into [0, 24).
        // West longitude is turned into hours at 15 degrees per hour and subtracted.
        return fractionOfCycle(((mjd - mjdAtMidnight) * 24D * 1.0027379093D + 6.697374558D + ((0.093104D - 6.2E-06D * centuries) * centuries + 8640184.812866D) * centuries / 3600D - westLongitude / 15D) / 24D) * 24D;
    }

    // Julian day of a lunar phase (0 new, 0.25 first quarter, 0.5 full, 0.75 last quarter) for the given lunation.
    private static double truePhaseJulianDay(double lunation, double phase) {
        // Lunations are counted from the base epoch of 2415020.75933 days. centuries treats
        // 1236.85 lunations as one century.
        double phaseLunation = lunation + phase;
        double centuries = phaseLunation / 1236.85D;
        double centuriesSquared = centuries * centuries;
        double centuriesCubed = centuriesSquared * centuries;
        // Mean phase time: 29.53058912 days per lunation plus small secular and periodic terms.
        // The corrections below are in days.
        double julianDay = 29.53058912D * phaseLunation + 2415020.75933D + 0.0001178D * centuriesSquared - 1.55E-07D * centuriesCubed + Math.sin((132.87D * centuries + 166.56D - 0.009173D * centuriesSquared) * 0.017453292519943295D) * 0.00033D;
        // Sun and moon mean anomalies and the latitude argument are in degrees and converted to
        // radians inside each sine. 0.017453292519943295 is π/180.
        double sunMeanAnomaly = 29.10535608D * phaseLunation + 359.2242D - 3.33E-05D * centuriesSquared - 3.47E-06D * centuriesCubed;
        double moonMeanAnomaly = 385.81691806D * phaseLunation + 306.0253D + 0.0107306D * centuriesSquared + 1.236E-05D * centuriesCubed;
        double twiceLatitudeArgument = (phaseLunation * 390.67050646D + 21.2964D - centuriesSquared * 0.0016528D - centuriesCubed * 2.39E-06D) * 2D;
        double sin2 = Math.sin((twiceLatitudeArgument + sunMeanAnomaly) * 0.017453292519943295D);
        double sin3 = Math.sin((twiceLatitudeArgument - sunMeanAnomaly) * 0.017453292519943295D);
        double sin4 = Math.sin((twiceLatitudeArgument + moonMeanAnomaly) * 0.017453292519943295D);
        double sin5 = Math.sin((twiceLatitudeArgument - moonMeanAnomaly) * 0.017453292519943295D);
        double twiceMoonAnomaly = moonMeanAnomaly * 2D;
        double sin6 = Math.sin((sunMeanAnomaly + twiceMoonAnomaly) * 0.017453292519943295D);
        // phase below 0.01, or within 0.01 of 0.5, takes the new or full moon series in the else
        // branch. Phases near 0.25 or 0.75 take the quarter series. Any other phase returns the
        // uncorrected mean time.
        if (!(phase < 0.01D) && !(Math.abs(phase - 0.5D) < 0.01D)) {
            if (Math.abs(phase - 0.25D) < 0.01D || Math.abs(phase - 0.75D) < 0.01D) {
                double sunAnomalyRad = sunMeanAnomaly * 0.017453292519943295D;
                double d12 = (0.1721D - centuries * 0.0004D) * Math.sin(sunAnomalyRad);
                double twiceSunAnomaly = 2D * sunMeanAnomaly;
                double d14 = d12 + Math.sin(twiceSunAnomaly * 0.017453292519943295D) * 0.0021D;
                double moonAnomalyRad = moonMeanAnomaly * 0.017453292519943295D;
                double quarterJulianDay = julianDay + (d14 - Math.sin(moonAnomalyRad) * 0.628D + Math.sin(twiceMoonAnomaly * 0.017453292519943295D) * 0.0089D
                        - Math.sin(3D * moonMeanAnomaly * 0.017453292519943295D) * 0.0004D
                        + Math.sin(twiceLatitudeArgument * 0.017453292519943295D) * 0.0079D
                        - Math.sin((sunMeanAnomaly + moonMeanAnomaly) * 0.017453292519943295D) * 0.0119D
                        - Math.sin((sunMeanAnomaly - moonMeanAnomaly) * 0.017453292519943295D) * 0.0047D + sin2 * 0.0003D - sin3 * 0.0004D
                        - sin4 * 0.0006D + sin5 * 0.0021D + sin6 * 0.0003D
                        + Math.sin((sunMeanAnomaly - twiceMoonAnomaly) * 0.017453292519943295D) * 0.0004D
                        - Math.sin((twiceSunAnomaly + moonMeanAnomaly) * 0.017453292519943295D) * 0.0003D);
                // The quarter correction term flips sign between first quarter (phase < 0.5) and last
                // quarter.
                if (phase < 0.5D) {
                    julianDay = quarterJulianDay + (0.0028D - Math.cos(sunAnomalyRad) * 0.0004D + Math.cos(moonAnomalyRad) * 0.0003D);
                } else {
                    julianDay = quarterJulianDay + (Math.cos(sunAnomalyRad) * 0.0004D + -0.0028D - Math.cos(moonAnomalyRad) * 0.0003D);
                }
            }
        } else {
            // New and full moon correction: the main terms are 0.1734·sin(sun anomaly) and
            // −0.4068·sin(moon anomaly), plus smaller cross terms that reuse sin2 to sin6.
            julianDay += (0.1734D - centuries * 0.000393D) * Math.sin(sunMeanAnomaly * 0.017453292519943295D)
                    + Math.sin(2D * sunMeanAnomaly * 0.017453292519943295D) * 0.0021D - Math.sin(moonMeanAnomaly * 0.017453292519943295D) * 0.4068D
                    + Math.sin(twiceMoonAnomaly * 0.017453292519943295D) * 0.0161D - Math.sin(3D * moonMeanAnomaly * 0.017453292519943295D) * 0.0004D
                    + Math.sin(twiceLatitudeArgument * 0.017453292519943295D) * 0.0104D - Math.sin((sunMeanAnomaly + moonMeanAnomaly) * 0.017453292519943295D) * 0.0051D
                    - Math.sin((sunMeanAnomaly - moonMeanAnomaly) * 0.017453292519943295D) * 0.0074D + sin2 * 0.0004D - sin3 * 0.0004D - sin4 * 0.0006D
                    + sin5 * 0.001D + sin6 * 0.0005D;
        }
        return julianDay;
    }

    /**
     * Returns an extinction factor for light from a body at altitude degrees, seen from elevation
     * metres. Air mass comes from the cosine of the zenith angle, and extinction is in magnitudes.
     * At altitude 90 and elevation 0, the exponent is 0.2811 × 1.0. 2.512^0.2811 ≈ 1.2955, so the
     * result is about 1, and it grows as the body sinks or the site is lower.
     */
    public static double atmosphericTransmittance(double altitude, double elevation) {
        double airMass;
        // At or below 5 degrees, the air mass is held at a fixed 10.33694398 rather than taken
        // from the formula.
        if (altitude > 5D) {
            double cosZenith = Math.cos((90.0D - altitude) * 0.017453292519943295D);
            airMass = 1.0D / (cosZenith + Math.exp(-11D * cosZenith) * 0.025D);
        } else {
            airMass = 10.33694398D;
        }
        // This is the elevation in km, negated, so the extinction terms shrink as elevation rises.
        // 2.512 is the brightness ratio of one magnitude.
        double negatedElevationKm = -(elevation / 1000D);
        return Math.pow(2.512D, (Math.exp(negatedElevationKm / 7.996D) * 0.1451D + 0.016D + Math.exp(negatedElevationKm / 1.5D) * 0.12D) * airMass) / 1.2955240287098535D;
    }

    /**
     * Returns how far, in percent of a 29.53-day month, the moon is past the previous new moon. It
     * does this by measuring back from the cached next new moon. The cached new and full moon
     * times are recomputed only when needed.
     */
    public static double moonAgePercent(Calendar calendar) {
        long timeInMillis = calendar.getTimeInMillis();
        // The cache is refreshed when the query time is after the cached new moon, or when that
        // new moon is more than 28 days (2,419,200,000 ms) ahead.
        if (timeInMillis > newMoonMillis || newMoonMillis - timeInMillis > 2419200000l) {
            newMoonCalendar = findPhaseTime(calendar, 0.0D);
            fullMoonCalendar = findPhaseTime(calendar, 0.5D);
            newMoonMillis = newMoonCalendar.getTimeInMillis();
        }
        // 2.551442899968E7 ms is 1% of 29.53058912 days. For example, a new moon 7.38 days ahead
        // is 25% of a month away, giving 75.
        return 100D - ((newMoonMillis - timeInMillis) / 2.551442899968E+7D);
    }

    // Returns the altitude and azimuth in degrees seen from the given latitude and longitude.
    public static double[] moonPosition(Calendar calendar, double latitude, double longitude) {
        double[] position = new double[2];
        // BigDecimal keeps days since J2000 (JD 2451545) exact, and centuries is rounded to 17
        // decimal places.
        BigDecimal daysSinceJ2000 = BigDecimal.valueOf(PhotoUtils.toJulianDay(calendar)).subtract(BigDecimal.valueOf(2451545L));
        BigDecimal centuries = daysSinceJ2000.divide(BigDecimal.valueOf(36525L), 17, RoundingMode.HALF_EVEN);
        // Each term is a fraction of a revolution. meanLongitude stays a fraction, while the
        // anomalies, elongation and latitude argument are multiplied by 2π into radians.
        double meanLongitude = fractionOfCycle(BigDecimal.valueOf(0.606433D).add(BigDecimal.valueOf(1336.855225D).multiply(centuries)).doubleValue());
        double moonMeanAnomaly = fractionOfCycle(BigDecimal.valueOf(0.374897D).add(BigDecimal.valueOf(1325.55241D).multiply(centuries)).doubleValue()) * 6.283185307179586D;
        double sunMeanAnomaly = fractionOfCycle(BigDecimal.valueOf(0.993133D).add(BigDecimal.valueOf(99.997361D).multiply(centuries)).doubleValue()) * 6.283185307179586D;
        double meanElongation = fractionOfCycle(BigDecimal.valueOf(0.827361D).add(BigDecimal.valueOf(1236.853086D).multiply(centuries)).doubleValue()) * 6.283185307179586D;
        double latitudeArgument = fractionOfCycle(BigDecimal.valueOf(0.259086D).add(BigDecimal.valueOf(1342.227825D).multiply(centuries)).doubleValue()) * 6.283185307179586D;
        double obliquity = BigDecimal.valueOf(23.4393D).subtract(BigDecimal.valueOf(3.563E-07D).multiply(daysSinceJ2000)).doubleValue() * 0.017453292519943295D;
        // The longitude perturbation series is summed in arcseconds, starting with the 22640″
        // equation-of-centre term.
        double d7 = Math.sin(moonMeanAnomaly) * 22640D;
        double twiceElongation = meanElongation * 2D;
        double d9 = d7 - Math.sin(moonMeanAnomaly - twiceElongation) * 4586D + Math.sin(twiceElongation) * 2370D;
        double twiceMoonAnomaly = moonMeanAnomaly * 2D;
        double d11 = d9 + Math.sin(twiceMoonAnomaly) * 769D - Math.sin(sunMeanAnomaly) * 668D;
        double twiceLatitudeArgument = 2D * latitudeArgument;
        double d13 = d11 - Math.sin(twiceLatitudeArgument) * 412D - Math.sin(twiceMoonAnomaly - twiceElongation) * 212D;
        double moonPlusSunAnomaly = moonMeanAnomaly + sunMeanAnomaly;
        double longitudePerturbation = d13 - Math.sin(moonPlusSunAnomaly - twiceElongation) * 206D + Math.sin(moonMeanAnomaly + twiceElongation) * 192D - Math.sin(sunMeanAnomaly - twiceElongation) * 165D
                - Math.sin(meanElongation) * 125D - Math.sin(moonPlusSunAnomaly) * 110D + Math.sin(moonMeanAnomaly - sunMeanAnomaly) * 148D - Math.sin(twiceLatitudeArgument - twiceElongation) * 55D;
        // The latitude argument is perturbed by the longitude series plus two more terms. Dividing
        // by 206264.8062, the arcseconds in a radian, converts them to radians.
        double perturbedLatitudeArgument = (longitudePerturbation + Math.sin(twiceLatitudeArgument) * 412D + Math.sin(sunMeanAnomaly) * 541D) / 206264.8062D + latitudeArgument;
        double d3 = latitudeArgument - twiceElongation;
        double latitudePerturbation = Math.sin(d3) * -526D + Math.sin(d3 + moonMeanAnomaly) * 44D - Math.sin(d3 - moonMeanAnomaly) * 31D
                - Math.sin(d3 + sunMeanAnomaly) * 23D + Math.sin(d3 - sunMeanAnomaly) * 11D - Math.sin(latitudeArgument - twiceMoonAnomaly) * 25D
                + Math.sin(latitudeArgument - moonMeanAnomaly) * 21D;
        // 1296000 is the arcseconds in one revolution, so the perturbation is added as a fraction
        // before wrapping and converting to radians.
        double eclipticLongitude = fractionOfCycle(meanLongitude + longitudePerturbation / 1296000D) * 6.283185307179586D;
        // 18520″ × sin(perturbed argument) plus the latitude series gives the ecliptic latitude,
        // in radians after dividing by arcseconds per radian.
        double eclipticLatitude = (Math.sin(perturbedLatitudeArgument) * 18520D + latitudePerturbation) / 206264.8062D;
        double cos = Math.cos(eclipticLatitude) * Math.cos(eclipticLongitude);
        double d22 = Math.cos(obliquity) * Math.cos(eclipticLatitude) * Math.sin(eclipticLongitude) - Math.sin(obliquity) * Math.sin(eclipticLatitude);
        double sinDeclination = Math.sin(obliquity) * Math.cos(eclipticLatitude) * Math.sin(eclipticLongitude) + Math.cos(obliquity) * Math.sin(eclipticLatitude);
        double cosDeclination = Math.sqrt(1.0D - (sinDeclination * sinDeclination));
        // Declination uses atan of sin/cos, so it lies in (−90, 90) degrees. The obliquity here
        // shrinks by 3.563E-07 degrees per day after J2000.
        double declination = Math.atan(sinDeclination / cosDeclination) * 57.29577951308232D;
        // This is the half-angle form 2·atan(y/(x+r)), scaled to hours by 24/π. Negative results
        // get 24 added, giving [0, 24) hours.
        double rightAscension = Math.atan(d22 / (cos + cosDeclination)) * 7.639437268410976D;
        if (rightAscension < 0.0D) {
            rightAscension += 24D;
        }
        // Greenwich sidereal time in degrees, reduced mod 360, plus east-positive longitude, gives
        // local sidereal time. In hours, less right ascension, it is the hour angle, which is then
        // turned into radians by π/12.
        double hourAngle = (((daysSinceJ2000.doubleValue() * 360.98564736629D + 280.46061837D
                + centuries.doubleValue() * 0.000387933D * centuries.doubleValue()
                - centuries.doubleValue() * centuries.doubleValue() * centuries.doubleValue() / 3.871E07D) % 360D + longitude)
                / 15D - rightAscension) * Math.PI / 12D;
        double latitudeRad = latitude * 0.017453292519943295D;
        double declinationRad = declination * 0.017453292519943295D;
        // Altitude in degrees, from the standard spherical relation of latitude, declination and
        // hour angle.
        position[0] = Math.asin(Math.sin(latitudeRad) * Math.sin(declinationRad) + Math.cos(latitudeRad) * Math.cos(declinationRad) * Math.cos(hourAngle)) * 57.29577951308232D;
        double d30 = Math.cos(latitudeRad) - Math.sin((90D - latitude) * 0.017453292519943295D);
        // atan2 gives the azimuth measured from south, and adding 180 shifts it into [0, 360]
        // degrees measured from north.
        double azimuth = position[1] = Math.atan2(Math.sin(hourAngle) * Math.cos(declinationRad),
                Math.cos(hourAngle) * Math.cos(declinationRad) * Math.sin(latitudeRad) - Math.sin(declinationRad) * Math.cos(latitudeRad)) * 57.29577951308232D
                + 180.0D;
        if (d30 > 1.0E-08D) {
            position[1] = 360D - azimuth;
        }
        return position;
    }

    /**
     * Returns the fractional part in [0, 1). For example, 2.3 gives 0.3 and −0.25 gives 0.75.
     */
    private static double fractionOfCycle(double value) {
        double floor = value - Math.floor(value);
        return floor < 0.0D ? 1.0D + floor : floor;
    }

    public static double moonIlluminationPercent(Calendar calendar) {
        // Time is in Julian centuries from J2000 (JD 2451545.0). The elongation and anomaly
        // polynomials below are in degrees.
        double centuries = (PhotoUtils.toJulianDay(calendar) - 2451545.0D) / 36525.0D;
        double centuriesCubed = centuries * centuries * centuries;
        double centuriesToFourth = centuriesCubed * centuries;
        double meanElongation = 445267.11151686D * centuries + 297.8502042D - 0.00163D * centuries * centuries + centuriesCubed / 545868D - centuriesToFourth / 1.13065E+8D;
        double moonMeanAnomaly = 477198.8676313D * centuries + 134.9634114D + 0.008997D * centuries * centuries + centuriesCubed / 69699D - centuriesToFourth / 1.4712E+7D;
        // The phase angle is approximately 180° minus the elongation, corrected by the moon's and
        // sun's anomaly terms. The remaining terms are subtracted in the return expression.
        double partialPhaseAngle = 180D - meanElongation - Math.sin(moonMeanAnomaly * 0.017453292519943295D) * 6.289D + Math.sin((35999.0502909D * centuries + 357.5291092D
                - 0.0001536D * centuries * centuries + centuriesCubed / 2.449E+7D) * 0.017453292519943295D) * 2.1D;
        double twiceElongation = meanElongation * 2D;
        // The lit fraction is (1 + cos(phase angle)) / 2, returned as 0–100. A phase angle of 180°
        // gives 0, and 0° gives 100.
        return (Math.cos((partialPhaseAngle - Math.sin((twiceElongation - moonMeanAnomaly) * 0.017453292519943295D) * 1.274D
                - Math.sin(twiceElongation * 0.017453292519943295D) * 0.658D - Math.sin(moonMeanAnomaly * 2D * 0.017453292519943295D) * 0.214D
                - Math.sin(meanElongation * 0.017453292519943295D) * 0.11D) * 0.017453292519943295D) + 1D) * 50D;
    }

    /**
     * Picks a row for an illumination percent. Waxing ages (below 14.76 days) search rows 0–14
     * with rising bounds, and other ages search rows 14–29 with falling bounds. The first row
     * whose closed range holds the value wins. For example, age 5 with 30% stops at row 4 (21–32).
     */
    public static int findTableIndex(double moonAgeDays, double illuminationPercent) {
        double[] lowerBounds = {0.0D, 1.5D, 4.0D, 10.0D, 21.0D, 32.0D, 44.0D, 55.0D, 66.0D, 77.0D, 85.0D, 91.0D, 95.0D, 98.0D, 99.7D, 98.0D, 95.0D, 91.0D, 85.0D, 77.0D, 69.0D, 59.5D, 51.0D, 41.5D, 32.0D, 23.5D, 14.5D, 7.0D, 2.0D, 1.5D};
        double[] upperBounds = {1.5D, 4.0D, 10.0D, 21.0D, 32.0D, 44.0D, 55.0D, 66.0D, 77.0D, 85.0D, 91.0D, 95.0D, 98.0D, 99.7D, 100.0D, 99.7D, 98.0D, 95.0D, 91.0D, 85.0D, 77.0D, 69.0D, 59.5D, 51.0D, 41.5D, 32.0D, 23.5D, 14.5D, 7.0D, 2.0D};
        int index = moonAgeDays < 14.76D ? 0 : 14;
        int endIndex = moonAgeDays < 14.76D ? 15 : 30;
        while (true) {
            if (index >= endIndex) {
                break;
            } else if (illuminationPercent >= lowerBounds[index] && illuminationPercent <= upperBounds[index]) {
                break;
            } else {
                index++;
            }
        }
        // If no row matches, index ends at endIndex. A waxing search therefore returns 15, and a
        // waning search (30) becomes 0.
        return index <= 29 ? index : 0;
    }

    public static double lunarDayIndex(Calendar calendar) {
        // Converts the age percent to days (29.53058912 / 100 per percent) and clamps the result
        // to 0–28.
        return Math.max(0D, Math.min(28D, moonAgePercent(calendar) * 0.2953058912D));
    }

    public static String moonPhaseName(Calendar calendar, String sampleTexts) {
        // sampleTexts is split on '|' and needs at least eight names, since the table below
        // indexes up to 7.
        String[] moonPhases = sampleTexts.split("\\|");
        int round = (int) Math.round(lunarDayIndex(calendar));
        // The rounded day 0–28 is mapped to a name index. Days 0 and 28 give 0, day 14 gives 4,
        // and day 15 gives 5.
        return moonPhases[new int[]{0, 1, 1, 1, 1, 1, 1, 2, 2, 3, 3, 3, 3, 3, 4, 5, 5, 5, 5, 5, 5, 6, 6, 7, 7, 7, 7, 7, 0}[round]];
    }

    // Returns declination in degrees and right ascension in hours for a time in Julian centuries.
    public static double[] moonEcliptic(double centuries) {
        // Uses the same fundamental arguments and perturbation series as moonPosition, in plain
        // doubles instead of BigDecimal.
        double meanLongitude = fractionOfCycle(1336.855225D * centuries + 0.606433D);
        double moonMeanAnomaly = fractionOfCycle(1325.55241D * centuries + 0.374897D) * 6.283185307179586D;
        double sunMeanAnomaly = fractionOfCycle(99.997361D * centuries + 0.993133D) * 6.283185307179586D;
        double meanElongation = fractionOfCycle(1236.853086D * centuries + 0.827361D) * 6.283185307179586D;
        double latitudeArgument = fractionOfCycle(1342.227825D * centuries + 0.259086D) * 6.283185307179586D;
        double d5 = Math.sin(moonMeanAnomaly) * 22640D;
        double twiceElongation = meanElongation * 2D;
        double d7 = d5 - Math.sin(moonMeanAnomaly - twiceElongation) * 4586D + Math.sin(twiceElongation) * 2370D;
        double twiceMoonAnomaly = moonMeanAnomaly * 2D;
        double d9 = d7 + Math.sin(twiceMoonAnomaly) * 769D - Math.sin(sunMeanAnomaly) * 668D;
        double twiceLatitudeArgument = 2D * latitudeArgument;
        double d11 = d9 - Math.sin(twiceLatitudeArgument) * 412D - Math.sin(twiceMoonAnomaly - twiceElongation) * 212D;
        double moonPlusSunAnomaly = moonMeanAnomaly + sunMeanAnomaly;
        double longitudePerturbation = d11 - Math.sin(moonPlusSunAnomaly - twiceElongation) * 206D + Math.sin(moonMeanAnomaly + twiceElongation) * 192D - Math.sin(sunMeanAnomaly - twiceElongation) * 165D
                - Math.sin(meanElongation) * 125D - Math.sin(moonPlusSunAnomaly) * 110D + Math.sin(moonMeanAnomaly - sunMeanAnomaly) * 148D - Math.sin(twiceLatitudeArgument - twiceElongation) * 55D;
        double perturbedLatitudeArgument = (Math.sin(twiceLatitudeArgument) * 412D + longitudePerturbation + Math.sin(sunMeanAnomaly) * 541D) / 206264.8062D + latitudeArgument;
        double d2 = latitudeArgument - twiceElongation;
        double d16 = Math.sin(d2) * -526D + Math.sin(moonMeanAnomaly + d2) * 44D;
        double negatedMoonAnomaly = -moonMeanAnomaly;
        double latitudePerturbation = d16 - Math.sin(negatedMoonAnomaly + d2) * 31D - Math.sin(sunMeanAnomaly + d2) * 23D + Math.sin(-sunMeanAnomaly + d2) * 11D
                - Math.sin(moonMeanAnomaly * -2D + latitudeArgument) * 25D + Math.sin(negatedMoonAnomaly + latitudeArgument) * 21D;
        // Ecliptic longitude in radians after adding the arcsecond perturbation as a fraction of
        // 1296000″; the latitude is converted with arcseconds per radian.
        double eclipticLongitude = fractionOfCycle(meanLongitude + longitudePerturbation / 1296000D) * 6.283185307179586D;
        double eclipticLatitude = (Math.sin(perturbedLatitudeArgument) * 18520D + latitudePerturbation) / 206264.8062D;
        double cosLatitude = Math.cos(eclipticLatitude);
        double d21 = Math.cos(eclipticLongitude) * cosLatitude;
        double d22 = cosLatitude * Math.sin(eclipticLongitude);
        double sinLatitude = Math.sin(eclipticLatitude);
        // 0.39778 and 0.91748 are fixed constants in the places where moonPosition uses sin and
        // cos of its time-dependent obliquity.
        double sinDeclination = d22 * 0.39778D + sinLatitude * 0.91748D;
        double cosDeclination = Math.sqrt(1.0D - sinDeclination * sinDeclination);
        double declination = Math.atan(sinDeclination / cosDeclination) * 57.29577951308232D;
        // The same half-angle right-ascension formula as moonPosition, in hours and wrapped into
        // [0, 24).
        double rightAscension = Math.atan((d22 * 0.91748D - sinLatitude * 0.39778D) / (d21 + cosDeclination)) * 7.639437268410976D;
        if (rightAscension < 0.0D) {
            rightAscension += 24D;
        }
        return new double[]{declination, rightAscension};
    }

    /**
     * Returns the first event of the given phase strictly after calendar's instant, as a clone of
     * calendar (keeping its zone) set to that instant.
     */
    private static Calendar findPhaseTime(Calendar calendar, double phase) {
        Calendar copyAsUtc = PhotoUtils.copyAsUtc(calendar);
        Calendar phaseTime = (Calendar) copyAsUtc.clone();
        // The search starts about four lunations before the start of the query's UTC year (12.3685
        // lunations per year since 1900). It then steps one lunation at a time.
        double lunation = Math.floor((copyAsUtc.get(Calendar.YEAR) - 1900) * 12.3685D) - 4D;
        while (true) {
            // phaseTime starts equal to the query, so the first pass always computes a phase. The
            // loop exits once a phase time lies after the query.
            if (!phaseTime.getTime().after(copyAsUtc.getTime())) {
                phaseTime = julianDayToCalendar(truePhaseJulianDay(lunation, phase));
                lunation += 1.0D;
            } else {
                Calendar result = (Calendar) calendar.clone();
                result.setTimeInMillis(phaseTime.getTimeInMillis());
                return result;
            }
        }
    }

    // Returns {flag when neither rises nor sets, rise hour, set hour}; -1 marks a missing event.
    public static double[] moonRiseAndSet(Calendar calendar, double latitude, double longitude) {
        // roundCoordinate returns a magnitude, so signs are restored here. East longitudes become
        // negative, because localSiderealTime expects west-positive values.
        double westLongitude = roundCoordinate(longitude, 180D);
        if (longitude > 0D) {
            westLongitude *= -1D;
        }
        double roundedLatitude = roundCoordinate(latitude, 90D);
        if (latitude < 0D) {
            roundedLatitude *= -1D;
        }
        // The zone and daylight offsets in ms are turned into a fraction of a day by dividing by
        // 86,400,000. UTC+2, for example, subtracts 0.0833 day from the start-of-day count.
        double startDay = (Math.floor(startOfDayJulianDay(calendar)) - 2400000D) - ((calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / 8.64E07D);
        double latitudeRad = roundedLatitude * 0.017453292519943295D;
        double sinLatitude = Math.sin(latitudeRad);
        double cosLatitude = Math.cos(latitudeRad);
        // The event altitude is 0.0023271056693257726 rad, about 8 arcminutes above the geometric
        // horizon. Every sample is measured relative to its sine.
        double sinHorizon = Math.sin(0.0023271056693257726D);
        // The sign of the moon's altitude at hour 0. It is returned when no event is found: −1
        // means the moon stays down all day, 1 means it stays up.
        double startSign = altitudeAtHour(startDay, 0, westLongitude, cosLatitude, sinLatitude) - sinHorizon < 0.0D ? -1D : 1D;
        double riseHour = -1D;
        double setHour = -1D;
        int hour = 1;
        // Each pass fits hours hour-1, hour and hour+1, so hour = 1, 3, ..., 23 covers hours 0 to
        // 24. The loop stops early once both events are set, and an event that is not found stays
        // -1.
        do {
            double previous = altitudeAtHour(startDay, hour - 1, westLongitude, cosLatitude, sinLatitude) - sinHorizon;
            double[] quadraticRoots = quadraticRoots(previous, altitudeAtHour(startDay, hour, westLongitude, cosLatitude, sinLatitude) - sinHorizon, altitudeAtHour(startDay, hour + 1, westLongitude, cosLatitude, sinLatitude) - sinHorizon);
            // For one crossing, a negative value at hour−1 means the moon was below and is rising.
            if (quadraticRoots[0] == 1D) {
                if (previous < 0D) {
                    riseHour = hour + quadraticRoots[1];
                } else {
                    setHour = hour + quadraticRoots[1];
                }
            }
            if (quadraticRoots[0] == 2D) {
                // For two crossings, a negative vertex means the curve dips below the horizon
                // between them, so it sets at the first root and rises at the second. Otherwise
                // the order is reversed.
                if (quadraticRoots[4] < 0D) {
                    riseHour = hour + quadraticRoots[2];
                    setHour = hour + quadraticRoots[1];
                } else {
                    riseHour = hour + quadraticRoots[1];
                    setHour = hour + quadraticRoots[2];
                }
            }
            hour += 2;
        } while (hour < 25 && (riseHour == -1D || setHour == -1D));
        // The first element is 0 whenever at least one event was found. Event hours are relative
        // to the search's hour 0 and may hold fractions, e.g. 5.5.
        return new double[]{(riseHour == -1D && setHour == -1D) ? startSign : 0.0D, riseHour, setHour};
    }

    /**
     * Works on a clone so the caller's calendar is not changed.
     */
    private static double startOfDayJulianDay(Calendar calendar) {
        Calendar startOfDay = (Calendar) calendar.clone();
        startOfDay.set(Calendar.HOUR_OF_DAY, 0);
        startOfDay.set(Calendar.MINUTE, 0);
        startOfDay.set(Calendar.SECOND, 0);
        startOfDay.set(Calendar.MILLISECOND, 0);
        return PhotoUtils.toJulianDay(startOfDay);
    }

    private static double roundCoordinate(double coordinate, double limit) {
        double abs = Math.abs(coordinate);
        // A fractional part of 0.599 or more is scaled by 0.6. For example, 12.75 becomes 12.45.
        // Values above limit wrap on their whole part, so 190 with limit = 180 becomes 10. The
        // result is never negative and is rounded to 2 decimals.
        if (abs - Math.floor(abs) >= 0.599D) {
            abs = (abs - Math.floor(abs)) * 0.6D + Math.floor(abs);
        }
        if (abs > limit) {
            abs = (abs - Math.floor(abs)) + (Math.floor(abs) % limit);
        }
        return Math.round(abs * 100D) / 100D;
    }

    // Fits a parabola through three samples; returns {root count, root 1, root 2, extremum x, extremum y}.
    private static double[] quadraticRoots(double yMinus, double yZero, double yPlus) {
        // The three samples lie at x = -1, 0, 1. xExtremum and yExtremum are the vertex, and only
        // roots with |x| <= 1 are counted.
        double a = (yMinus + yPlus) * 0.5D - yZero;
        // For samples −0.5, 0.5, 0.5: a = −0.5, b = 0.5, xExtremum = 0.5, yExtremum = 0.625 and
        // discriminant = 1.25.
        double b = (yPlus - yMinus) * 0.5D;
        double xExtremum = -b / (2D * a);
        double yExtremum = ((xExtremum * a) + b) * xExtremum + yZero;
        double discriminant = (b * b) - (4D * a * yZero);
        double rootCount = 0.0D;
        double root1;
        double root2;
        // Continuing the example: the half-width is 1.118, so root1 = −0.618 and root2 = 1.618,
        // and only root1 counts.
        if (discriminant > 0.0D) {
            double sqrt = Math.sqrt(discriminant) * 0.5D / Math.abs(a);
            root1 = xExtremum - sqrt;
            root2 = sqrt + xExtremum;
            if (Math.abs(root1) <= 1.0D) {
                rootCount = 1.0D;
            }
            if (Math.abs(root2) <= 1.0D) {
                rootCount += 1.0D;
            }
            // When root1 is left of the window, root2 is copied into it. A single in-window root
            // is therefore always read from index 1.
            if (root1 < -1D) {
                root1 = root2;
            }
        } else {
            root1 = 0.0D;
            root2 = 0.0D;
        }
        return new double[]{rootCount, root1, root2, xExtremum, yExtremum};
    }

    /**
     * Returns the sine of the moon's altitude at the given hour after day. cosLatitude and
     * sinLatitude are the cosine and sine of the latitude.
     */
    private static double altitudeAtHour(double day, int hour, double westLongitude, double cosLatitude, double sinLatitude) {
        // Hour offsets are added as fractions of a day, and centuries are counted from MJD 51544.5
        // (J2000).
        double mjd = day + (hour / 24D);
        double[] moonEcliptic = moonEcliptic((mjd - 51544.5D) / 36525D);
        // Hour angle in degrees: local sidereal time minus right ascension, both in hours, times
        // 15.
        double hourAngle = (localSiderealTime(mjd, westLongitude) - moonEcliptic[1]) * 15D;
        return (sinLatitude * Math.sin(0.017453292519943295D * moonEcliptic[0])) + (Math.cos(0.017453292519943295D * moonEcliptic[0]) * cosLatitude * Math.cos(0.017453292519943295D * hourAngle));
    }

    /**
     * Returns a value that grows with weatherFactor and aperture² and falls with iso and the
     * illumination-bucket value. Calling it also refreshes moonAltitude, moonAzimuth and
     * moonDirection.
     */
    public double calculateExposure(double latitude, double longitude, double aperture, long iso, int weatherFactor, Calendar calendar) {
        // Bucket i covers illumination in (lowerBounds[i], upperBounds[i]]: 5% bands from 100
        // down. The last band (−1, 0] catches exactly 0.
        double[] lowerBounds = {95D, 90D, 85D, 80D, 75D, 70D, 65D, 60D, 55D, 50D, 45D, 40D, 35D, 30D, 25D, 20D, 15D, 10D, 5D, 0.0D, -1D};
        double[] upperBounds = {100D, 95D, 90D, 85D, 80D, 75D, 70D, 65D, 60D, 55D, 50D, 45D, 40D, 35D, 30D, 25D, 20D, 15D, 10D, 5D, 0.0D};
        double[] dArr3 = {200D, 197.5D, 192D, 180D, 164D, 145D, 124D, 100.5D, 77D, 58D, 40D, 27.5D, 19D, 10.5D, 6.5D, 3D, 0.85D, 0.22D, 0.04D, 0.01D, 0.001D};
        double[] moonPosition = moonPosition(calendar, latitude, longitude);
        // The moon fields are overwritten on every call, before the exposure is worked out.
        this.moonAltitude = moonPosition[0];
        this.moonAzimuth = moonPosition[1];
        this.moonDirection = PhotoUtils.directionLabel(this.moonAzimuth, this.activity.getString(ResourceIds5.direction_labels));
        double moonIlluminationPercent = moonIlluminationPercent(calendar);
        // An illumination outside all bands leaves index at 21, which the Math.min below clamps to
        // the last table entry.
        int index = 0;
        while (true) {
            if (index >= 21) {
                break;
            } else if (moonIlluminationPercent > lowerBounds[index] && moonIlluminationPercent <= upperBounds[index]) {
                break;
            } else {
                index++;
            }
        }
        // Example: 100% illumination picks row 0, so d4 = 200. With weatherFactor 1, aperture 8
        // and iso 100, the result is 1.6 × 64 / 20000 = 0.00512.
        double d4 = dArr3[Math.min(20, index)];
        // d4 is never below 0.001, so only iso decides whether the divisor is zero. aperture
        // enters squared.
        return (0.003D * d4 + 1.0D) * weatherFactor * aperture * aperture / (iso * d4);
    }

}

package com.welrovel.android.photographerscompanion;

import android.app.Activity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import app.ui.ResourceIds5;

public class SkyCalculator {

    private final Activity activity;
    static Calendar newMoonCalendar;
    private static long newMoonMillis;
    static Calendar fullMoonCalendar;

    double moonAltitude;
    double moonAzimuth;
    String moonDirection;

    public SkyCalculator(Activity activity) {
        this.activity = activity;
    }

    // Converts a Julian day to a UTC calendar.
    private static Calendar julianDayToCalendar(double j) {
        double f = Math.floor(j + 0.5D);
        double d = j + 0.5D - f;
        if (!(f < 2299161D)) {
            double alpha = Math.floor((f - 1867216.25D) / 36524.25D);
            f = f + 1D + alpha - Math.floor(alpha / 4D);
        }
        double d2 = f + 1524D;
        double d3 = Math.floor((d2 - 122.1D) / 365.25D);
        double d4 = d2 - Math.floor(365.25D * d3);
        double d5 = Math.floor(d4 / 30.6001D);
        int month = (int) Math.floor(d5 - (!(d5 < 14D) ? 13D : 1.0D));
        int year = (int) Math.floor(d3 - (month > 2 ? 4716D : 4715D));
        int day = (int) Math.floor(d4 - Math.floor(d5 * 30.6001D) + d);
        double d8 = (j + 0.5D - Math.floor(j + 0.5D)) * 86400D;
        // The zone is set before anything reads the time, so the fields above are interpreted as
        // UTC and not in the device's default zone.
        Calendar calendar = new GregorianCalendar(year, month - 1, day, (int) Math.floor(d8 / 3600D), (int) Math.floor(d8 / 60D % 60D), (int) Math.floor(d8 % 60D));
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        return calendar;
    }

    /**
     * Returns local sidereal time in hours, within [0, 24), for modified Julian day d and
     * longitude d2 in degrees with west positive.
     */
    private static double localSiderealTime(double d, double d2) {
        double floor = Math.floor(d);
        double d3 = (floor - 51544.5D) / 36525D;
        return fractionOfCycle(((d - floor) * 24D * 1.0027379093D + 6.697374558D + ((0.093104D - 6.2E-06D * d3) * d3 + 8640184.812866D) * d3 / 3600D - d2 / 15D) / 24D) * 24D;
    }

    // Julian day of a lunar phase (0 new, 0.25 first quarter, 0.5 full, 0.75 last quarter) for lunation d.
    private static double truePhaseJulianDay(double d, double d2) {
        double d3 = d + d2;
        double d4 = d3 / 1236.85D;
        double d5 = d4 * d4;
        double d6 = d5 * d4;
        double sin = 29.53058912D * d3 + 2415020.75933D + 0.0001178D * d5 - 1.55E-07D * d6 + Math.sin((132.87D * d4 + 166.56D - 0.009173D * d5) * 0.017453292519943295D) * 0.00033D;
        double d7 = 29.10535608D * d3 + 359.2242D - 3.33E-05D * d5 - 3.47E-06D * d6;
        double d8 = 385.81691806D * d3 + 306.0253D + 0.0107306D * d5 + 1.236E-05D * d6;
        double d9 = (d3 * 390.67050646D + 21.2964D - d5 * 0.0016528D - d6 * 2.39E-06D) * 2D;
        double sin2 = Math.sin((d9 + d7) * 0.017453292519943295D);
        double sin3 = Math.sin((d9 - d7) * 0.017453292519943295D);
        double sin4 = Math.sin((d9 + d8) * 0.017453292519943295D);
        double sin5 = Math.sin((d9 - d8) * 0.017453292519943295D);
        double d10 = d8 * 2D;
        double sin6 = Math.sin((d7 + d10) * 0.017453292519943295D);
        // Fractions within 0.01 of 0 or 0.5 get the new/full corrections, and those near 0.25 or
        // 0.75 get the quarter corrections. Any other fraction returns the mean phase uncorrected.
        if (!(d2 < 0.01D) && !(Math.abs(d2 - 0.5D) < 0.01D)) {
            if (Math.abs(d2 - 0.25D) < 0.01D || Math.abs(d2 - 0.75D) < 0.01D) {
                double d11 = d7 * 0.017453292519943295D;
                double d12 = (0.1721D - d4 * 0.0004D) * Math.sin(d11);
                double d13 = 2D * d7;
                double d14 = d12 + Math.sin(d13 * 0.017453292519943295D) * 0.0021D;
                double d15 = d8 * 0.017453292519943295D;
                double d16 = sin + (d14 - Math.sin(d15) * 0.628D + Math.sin(d10 * 0.017453292519943295D) * 0.0089D
                        - Math.sin(3D * d8 * 0.017453292519943295D) * 0.0004D
                        + Math.sin(d9 * 0.017453292519943295D) * 0.0079D
                        - Math.sin((d7 + d8) * 0.017453292519943295D) * 0.0119D
                        - Math.sin((d7 - d8) * 0.017453292519943295D) * 0.0047D + sin2 * 0.0003D - sin3 * 0.0004D
                        - sin4 * 0.0006D + sin5 * 0.0021D + sin6 * 0.0003D
                        + Math.sin((d7 - d10) * 0.017453292519943295D) * 0.0004D
                        - Math.sin((d13 + d8) * 0.017453292519943295D) * 0.0003D);
                // The quarter correction term flips sign between first quarter (d2 < 0.5) and last
                // quarter.
                if (d2 < 0.5D) {
                    sin = d16 + (0.0028D - Math.cos(d11) * 0.0004D + Math.cos(d15) * 0.0003D);
                } else {
                    sin = d16 + (Math.cos(d11) * 0.0004D + -0.0028D - Math.cos(d15) * 0.0003D);
                }
            }
        } else {
            sin += (0.1734D - d4 * 0.000393D) * Math.sin(d7 * 0.017453292519943295D)
                    + Math.sin(2D * d7 * 0.017453292519943295D) * 0.0021D - Math.sin(d8 * 0.017453292519943295D) * 0.4068D
                    + Math.sin(d10 * 0.017453292519943295D) * 0.0161D - Math.sin(3D * d8 * 0.017453292519943295D) * 0.0004D
                    + Math.sin(d9 * 0.017453292519943295D) * 0.0104D - Math.sin((d7 + d8) * 0.017453292519943295D) * 0.0051D
                    - Math.sin((d7 - d8) * 0.017453292519943295D) * 0.0074D + sin2 * 0.0004D - sin3 * 0.0004D - sin4 * 0.0006D
                    + sin5 * 0.001D + sin6 * 0.0005D;
        }
        return sin;
    }

    public static double atmosphericTransmittance(double d, double d2) {
        double d3;
        // Below 5 degrees the air mass is held at 10.33694398. Above that it follows 1 / (cos z +
        // 0.025 e^(-11 cos z)).
        if (d > 5D) {
            double cos = Math.cos((90.0D - d) * 0.017453292519943295D);
            d3 = 1.0D / (cos + Math.exp(-11D * cos) * 0.025D);
        } else {
            d3 = 10.33694398D;
        }
        // This is the elevation in km, negated, so the extinction terms shrink as d2 rises. 2.512
        // is the brightness ratio of one magnitude.
        double d4 = -(d2 / 1000D);
        return Math.pow(2.512D, (Math.exp(d4 / 7.996D) * 0.1451D + 0.016D + Math.exp(d4 / 1.5D) * 0.12D) * d3) / 1.2955240287098535D;
    }

    public static double moonAgePercent(Calendar calendar) {
        long timeInMillis = calendar.getTimeInMillis();
        // The cache is static and shared by every caller. It is refilled when the time has passed
        // the cached new moon, or when that new moon is more than 28 days (2419200000 ms) away.
        if (timeInMillis > newMoonMillis || newMoonMillis - timeInMillis > 2419200000l) {
            newMoonCalendar = findPhaseTime(calendar, 0.0D);
            fullMoonCalendar = findPhaseTime(calendar, 0.5D);
            newMoonMillis = newMoonCalendar.getTimeInMillis();
        }
        // 2.551442899968E7 ms is one percent of a 29.53058912-day lunation. For example, 14.765
        // days before the next new moon gives 100 - 50 = 50.
        return 100D - ((newMoonMillis - timeInMillis) / 2.551442899968E+7D);
    }

    // Returns the altitude and azimuth in degrees seen from latitude d and longitude d2.
    public static double[] moonPosition(Calendar calendar, double d, double d2) {
        double[] dArr = new double[2];
        // BigDecimal keeps the day count since J2000 exact before it is scaled into centuries with
        // 17 decimal places.
        BigDecimal subtract = BigDecimal.valueOf(PhotoUtils.toJulianDay(calendar)).subtract(BigDecimal.valueOf(2451545L));
        BigDecimal divide = subtract.divide(BigDecimal.valueOf(36525L), 17, RoundingMode.HALF_EVEN);
        double doubleValue = fractionOfCycle(BigDecimal.valueOf(0.606433D).add(BigDecimal.valueOf(1336.855225D).multiply(divide)).doubleValue());
        double doubleValue2 = fractionOfCycle(BigDecimal.valueOf(0.374897D).add(BigDecimal.valueOf(1325.55241D).multiply(divide)).doubleValue()) * 6.283185307179586D;
        double doubleValue3 = fractionOfCycle(BigDecimal.valueOf(0.993133D).add(BigDecimal.valueOf(99.997361D).multiply(divide)).doubleValue()) * 6.283185307179586D;
        double doubleValue4 = fractionOfCycle(BigDecimal.valueOf(0.827361D).add(BigDecimal.valueOf(1236.853086D).multiply(divide)).doubleValue()) * 6.283185307179586D;
        double doubleValue5 = fractionOfCycle(BigDecimal.valueOf(0.259086D).add(BigDecimal.valueOf(1342.227825D).multiply(divide)).doubleValue()) * 6.283185307179586D;
        // This is the obliquity in radians, decreasing by 3.563E-7 degrees per day.
        double doubleValue6 = BigDecimal.valueOf(23.4393D).subtract(BigDecimal.valueOf(3.563E-07D).multiply(subtract)).doubleValue() * 0.017453292519943295D;
        double d7 = Math.sin(doubleValue2) * 22640D;
        double d8 = doubleValue4 * 2D;
        double d9 = d7 - Math.sin(doubleValue2 - d8) * 4586D + Math.sin(d8) * 2370D;
        double d10 = doubleValue2 * 2D;
        double d11 = d9 + Math.sin(d10) * 769D - Math.sin(doubleValue3) * 668D;
        double d12 = 2D * doubleValue5;
        double d13 = d11 - Math.sin(d12) * 412D - Math.sin(d10 - d8) * 212D;
        double d14 = doubleValue2 + doubleValue3;
        double d15 = d13 - Math.sin(d14 - d8) * 206D + Math.sin(doubleValue2 + d8) * 192D - Math.sin(doubleValue3 - d8) * 165D
                - Math.sin(doubleValue4) * 125D - Math.sin(d14) * 110D + Math.sin(doubleValue2 - doubleValue3) * 148D - Math.sin(d12 - d8) * 55D;
        // 206264.8062 converts arcseconds to radians, and 1296000 is the number of arcseconds in a
        // full circle.
        double sin = (d15 + Math.sin(d12) * 412D + Math.sin(doubleValue3) * 541D) / 206264.8062D + doubleValue5;
        double d3 = doubleValue5 - d8;
        double d18 = Math.sin(d3) * -526D + Math.sin(d3 + doubleValue2) * 44D - Math.sin(d3 - doubleValue2) * 31D
                - Math.sin(d3 + doubleValue3) * 23D + Math.sin(d3 - doubleValue3) * 11D - Math.sin(doubleValue5 - d10) * 25D
                + Math.sin(doubleValue5 - doubleValue2) * 21D;
        double d19 = fractionOfCycle(doubleValue + d15 / 1296000D) * 6.283185307179586D;
        double sin2 = (Math.sin(sin) * 18520D + d18) / 206264.8062D;
        double cos = Math.cos(sin2) * Math.cos(d19);
        double d22 = Math.cos(doubleValue6) * Math.cos(sin2) * Math.sin(d19) - Math.sin(doubleValue6) * Math.sin(sin2);
        double sin3 = Math.sin(doubleValue6) * Math.cos(sin2) * Math.sin(d19) + Math.cos(doubleValue6) * Math.sin(sin2);
        double sqrt = Math.sqrt(1.0D - (sin3 * sin3));
        // atan(x / sqrt(1 - x^2)) is asin(x), giving the declination in degrees.
        double degrees = Math.atan(sin3 / sqrt) * 57.29577951308232D;
        // Half-angle form: 2 * atan(...) in radians times 12/π equals atan(...) * 24/π, giving
        // right ascension in hours within [0, 24).
        double degrees2 = Math.atan(d22 / (cos + sqrt)) * 7.639437268410976D;
        if (degrees2 < 0.0D) {
            degrees2 += 24D;
        }
        // Sidereal time in degrees plus the longitude, here taken as east positive, gives hours
        // after dividing by 15. Subtracting the right ascension leaves the hour angle, which *
        // π/12 turns into radians.
        double doubleValue7 = (((subtract.doubleValue() * 360.98564736629D + 280.46061837D
                + divide.doubleValue() * 0.000387933D * divide.doubleValue()
                - divide.doubleValue() * divide.doubleValue() * divide.doubleValue() / 3.871E07D) % 360D + d2)
                / 15D - degrees2) * 3.141592653589793D / 12D;
        double d28 = d * 0.017453292519943295D;
        double d29 = degrees * 0.017453292519943295D;
        dArr[0] = Math.asin(Math.sin(d28) * Math.sin(d29) + Math.cos(d28) * Math.cos(d29) * Math.cos(doubleValue7)) * 57.29577951308232D;
        double d30 = Math.cos(d28) - Math.sin((90D - d) * 0.017453292519943295D);
        // atan2 + 180 gives an azimuth from 0 to 360 degrees.
        double degrees4 = dArr[1] = Math.atan2(Math.sin(doubleValue7) * Math.cos(d29),
                Math.cos(doubleValue7) * Math.cos(d29) * Math.sin(d28) - Math.sin(d29) * Math.cos(d28)) * 57.29577951308232D
                + 180.0D;
        if (d30 > 1.0E-08D) {
            dArr[1] = 360D - degrees4;
        }
        return dArr;
    }

    /**
     * Fractional part within [0, 1). For example, -0.25 gives 0.75.
     */
    private static double fractionOfCycle(double d) {
        double floor = d - Math.floor(d);
        return floor < 0.0D ? 1.0D + floor : floor;
    }

    public static double moonIlluminationPercent(Calendar calendar) {
        double julianDay = (PhotoUtils.toJulianDay(calendar) - 2451545.0D) / 36525.0D;
        double d3 = julianDay * julianDay * julianDay;
        double d = d3 * julianDay;
        double d2 = 445267.11151686D * julianDay + 297.8502042D - 0.00163D * julianDay * julianDay + d3 / 545868D - d / 1.13065E+8D;
        double d4 = 477198.8676313D * julianDay + 134.9634114D + 0.008997D * julianDay * julianDay + d3 / 69699D - d / 1.4712E+7D;
        double sin = 180D - d2 - Math.sin(d4 * 0.017453292519943295D) * 6.289D + Math.sin((35999.0502909D * julianDay + 357.5291092D
                - 0.0001536D * julianDay * julianDay + d3 / 2.449E+7D) * 0.017453292519943295D) * 2.1D;
        double d5 = d2 * 2D;
        // (1 + cos phase angle) * 50 gives percent lit: a phase angle of 0 gives 100 and 180 gives
        // 0.
        return (Math.cos((sin - Math.sin((d5 - d4) * 0.017453292519943295D) * 1.274D
                - Math.sin(d5 * 0.017453292519943295D) * 0.658D - Math.sin(d4 * 2D * 0.017453292519943295D) * 0.214D
                - Math.sin(d2 * 0.017453292519943295D) * 0.11D) * 0.017453292519943295D) + 1D) * 50D;
    }

    public static int findTableIndex(double d, double d2) {
        double[] dArr = {0.0D, 1.5D, 4.0D, 10.0D, 21.0D, 32.0D, 44.0D, 55.0D, 66.0D, 77.0D, 85.0D, 91.0D, 95.0D, 98.0D, 99.7D, 98.0D, 95.0D, 91.0D, 85.0D, 77.0D, 69.0D, 59.5D, 51.0D, 41.5D, 32.0D, 23.5D, 14.5D, 7.0D, 2.0D, 1.5D};
        double[] dArr2 = {1.5D, 4.0D, 10.0D, 21.0D, 32.0D, 44.0D, 55.0D, 66.0D, 77.0D, 85.0D, 91.0D, 95.0D, 98.0D, 99.7D, 100.0D, 99.7D, 98.0D, 95.0D, 91.0D, 85.0D, 77.0D, 69.0D, 59.5D, 51.0D, 41.5D, 32.0D, 23.5D, 14.5D, 7.0D, 2.0D};
        // Below 14.76 days, rows 0 to 14 are searched, otherwise rows 14 to 29. Bands share their
        // edges, and the lower row wins. With no match, the first half returns 15 and the second
        // half returns 0.
        int i2 = d < 14.76D ? 0 : 14;
        int i3 = d < 14.76D ? 15 : 30;
        while (true) {
            if (i2 >= i3) {
                break;
            } else if (d2 >= dArr[i2] && d2 <= dArr2[i2]) {
                break;
            } else {
                i2++;
            }
        }
        return i2 <= 29 ? i2 : 0;
    }

    public static double lunarDayIndex(Calendar calendar) {
        // Turns percent into days: 50 gives 14.77. The result is clamped to 0..28, which matches
        // the 29-entry table in moonPhaseName.
        return Math.max(0D, Math.min(28D, moonAgePercent(calendar) * 0.2953058912D));
    }

    public static String moonPhaseName(Calendar calendar, String sampleTexts) {
        // sampleTexts needs at least 8 '|'-separated names, because the table indexes up to 7.
        String[] moonPhases = sampleTexts.split("\\|");
        int round = (int) Math.round(lunarDayIndex(calendar));
        return moonPhases[new int[]{0, 1, 1, 1, 1, 1, 1, 2, 2, 3, 3, 3, 3, 3, 4, 5, 5, 5, 5, 5, 5, 6, 6, 7, 7, 7, 7, 7, 0}[round]];
    }

    // Returns declination in degrees and right ascension in hours for time d in Julian centuries.
    public static double[] moonEcliptic(double d) {
        double fractionOfCycle = fractionOfCycle(1336.855225D * d + 0.606433D);
        double fractionOfCycle2 = fractionOfCycle(1325.55241D * d + 0.374897D) * 6.283185307179586D;
        double fractionOfCycle3 = fractionOfCycle(99.997361D * d + 0.993133D) * 6.283185307179586D;
        double fractionOfCycle4 = fractionOfCycle(1236.853086D * d + 0.827361D) * 6.283185307179586D;
        double fractionOfCycle5 = fractionOfCycle(1342.227825D * d + 0.259086D) * 6.283185307179586D;
        double d5 = Math.sin(fractionOfCycle2) * 22640D;
        double d6 = fractionOfCycle4 * 2D;
        double d7 = d5 - Math.sin(fractionOfCycle2 - d6) * 4586D + Math.sin(d6) * 2370D;
        double d8 = fractionOfCycle2 * 2D;
        double d9 = d7 + Math.sin(d8) * 769D - Math.sin(fractionOfCycle3) * 668D;
        double d10 = 2D * fractionOfCycle5;
        double d11 = d9 - Math.sin(d10) * 412D - Math.sin(d8 - d6) * 212D;
        double d12 = fractionOfCycle2 + fractionOfCycle3;
        double d13 = d11 - Math.sin(d12 - d6) * 206D + Math.sin(fractionOfCycle2 + d6) * 192D - Math.sin(fractionOfCycle3 - d6) * 165D
                - Math.sin(fractionOfCycle4) * 125D - Math.sin(d12) * 110D + Math.sin(fractionOfCycle2 - fractionOfCycle3) * 148D - Math.sin(d10 - d6) * 55D;
        double sin = (Math.sin(d10) * 412D + d13 + Math.sin(fractionOfCycle3) * 541D) / 206264.8062D + fractionOfCycle5;
        double d2 = fractionOfCycle5 - d6;
        double d16 = Math.sin(d2) * -526D + Math.sin(fractionOfCycle2 + d2) * 44D;
        double d17 = -fractionOfCycle2;
        double d18 = d16 - Math.sin(d17 + d2) * 31D - Math.sin(fractionOfCycle3 + d2) * 23D + Math.sin(-fractionOfCycle3 + d2) * 11D
                - Math.sin(fractionOfCycle2 * -2D + fractionOfCycle5) * 25D + Math.sin(d17 + fractionOfCycle5) * 21D;
        double d3 = fractionOfCycle(fractionOfCycle + d13 / 1296000D) * 6.283185307179586D;
        double sin2 = (Math.sin(sin) * 18520D + d18) / 206264.8062D;
        double cos = Math.cos(sin2);
        double d21 = Math.cos(d3) * cos;
        double d22 = cos * Math.sin(d3);
        double sin3 = Math.sin(sin2);
        // 0.39778 and 0.91748 are the sine and cosine of a fixed obliquity of 23.44 degrees.
        double d23 = d22 * 0.39778D + sin3 * 0.91748D;
        double sqrt = Math.sqrt(1.0D - d23 * d23);
        double degrees = Math.atan(d23 / sqrt) * 57.29577951308232D;
        double atan = Math.atan((d22 * 0.91748D - sin3 * 0.39778D) / (d21 + sqrt)) * 7.639437268410976D;
        if (atan < 0.0D) {
            atan += 24D;
        }
        return new double[]{degrees, atan};
    }

    private static Calendar findPhaseTime(Calendar calendar, double d) {
        Calendar copyAsUtc = PhotoUtils.copyAsUtc(calendar);
        Calendar calendar2 = (Calendar) copyAsUtc.clone();
        // Starts about four lunations before the input year, since 12.3685 lunations per year are
        // counted from 1900. It then steps one lunation at a time until the phase is strictly
        // after the input.
        double floor = Math.floor((copyAsUtc.get(1) - 1900) * 12.3685D) - 4D;
        while (true) {
            if (!calendar2.getTime().after(copyAsUtc.getTime())) {
                calendar2 = julianDayToCalendar(truePhaseJulianDay(floor, d));
                floor += 1.0D;
            } else {
                // The result is a clone of the input, so it keeps the caller's zone and settings.
                Calendar calendar3 = (Calendar) calendar.clone();
                calendar3.setTimeInMillis(calendar2.getTimeInMillis());
                return calendar3;
            }
        }
    }

    // Returns {flag when neither rises nor sets, rise hour, set hour}; -1 marks a missing event.
    public static double[] moonRiseAndSet(Calendar calendar, double d, double d2) {
        // Positive (east) longitudes are negated, because localSiderealTime subtracts the
        // longitude and so takes west as positive.
        double roundCoordinate = roundCoordinate(d2, 180D);
        if (d2 > 0D) {
            roundCoordinate *= -1D;
        }
        // roundCoordinate drops the sign, and this restores it for southern latitudes.
        double roundCoordinate2 = roundCoordinate(d, 90D);
        if (d < 0D) {
            roundCoordinate2 *= -1D;
        }
        // Subtracts the zone and DST offsets, in ms over 8.64E7 ms per day, so hour 0 of the
        // sampling is local midnight expressed in UT.
        double floor = (Math.floor(startOfDayJulianDay(calendar)) - 2400000D) - ((calendar.get(15) + calendar.get(16)) / 8.64E07D);
        double d3 = roundCoordinate2 * 0.017453292519943295D;
        double sin = Math.sin(d3);
        double cos = Math.cos(d3);
        // 0.0023271 rad is 8 arcminutes. A rise or set is counted where the sine of the altitude
        // crosses the sine of this value.
        double sin2 = Math.sin(0.0023271056693257726D);
        // The sign at hour 0 is returned only when no event is found in the day: -1 means below
        // the whole day, 1 means above.
        double d4 = altitudeAtHour(floor, 0, roundCoordinate, cos, sin) - sin2 < 0.0D ? -1D : 1D;
        double d5 = -1D;
        double d6 = -1D;
        int i2 = 1;
        // Each pass fits hours i2-1, i2 and i2+1, so i2 = 1, 3, ..., 23 covers hours 0 to 24. The
        // loop stops early once both events are set, and an event that is not found stays -1.
        do {
            double previous = altitudeAtHour(floor, i2 - 1, roundCoordinate, cos, sin) - sin2;
            double[] quadraticRoots = quadraticRoots(previous, altitudeAtHour(floor, i2, roundCoordinate, cos, sin) - sin2, altitudeAtHour(floor, i2 + 1, roundCoordinate, cos, sin) - sin2);
            if (quadraticRoots[0] == 1D) {
                if (previous < 0D) {
                    d5 = i2 + quadraticRoots[1];
                } else {
                    d6 = i2 + quadraticRoots[1];
                }
            }
            if (quadraticRoots[0] == 2D) {
                // With two crossings, a negative extremum means the curve dips, so the first root
                // is the set and the second is the rise.
                if (quadraticRoots[4] < 0D) {
                    d5 = i2 + quadraticRoots[2];
                    d6 = i2 + quadraticRoots[1];
                } else {
                    d5 = i2 + quadraticRoots[1];
                    d6 = i2 + quadraticRoots[2];
                }
            }
            i2 += 2;
        } while (i2 < 25 && (d5 == -1D || d6 == -1D));
        return new double[]{(d5 == -1D && d6 == -1D) ? d4 : 0.0D, d5, d6};
    }

    private static double startOfDayJulianDay(Calendar calendar) {
        Calendar calendar2 = (Calendar) calendar.clone();
        calendar2.set(11, 0);
        calendar2.set(12, 0);
        calendar2.set(13, 0);
        calendar2.set(14, 0);
        return PhotoUtils.toJulianDay(calendar2);
    }

    private static double roundCoordinate(double d, double d2) {
        double abs = Math.abs(d);
        // A fractional part of 0.599 or more is scaled by 0.6. For example, 12.75 becomes 12.45.
        // Values above d2 wrap on their whole part, so 190 with d2 = 180 becomes 10. The result is
        // never negative and is rounded to 2 decimals.
        if (abs - Math.floor(abs) >= 0.599D) {
            abs = (abs - Math.floor(abs)) * 0.6D + Math.floor(abs);
        }
        if (abs > d2) {
            abs = (abs - Math.floor(abs)) + (Math.floor(abs) % d2);
        }
        return Math.round(abs * 100D) / 100D;
    }

    // Fits a parabola through three samples; returns {root count, root 1, root 2, extremum x, extremum y}.
    private static double[] quadraticRoots(double d, double d2, double d3) {
        // The three samples lie at x = -1, 0, 1. d6 and d7 are the vertex, and only roots with |x|
        // <= 1 are counted.
        double d4 = (d + d3) * 0.5D - d2;
        double d5 = (d3 - d) * 0.5D;
        double d6 = -d5 / (2D * d4);
        double d7 = ((d6 * d4) + d5) * d6 + d2;
        double d8 = (d5 * d5) - (4D * d4 * d2);
        double d9 = 0.0D;
        double root1;
        double root2;
        if (d8 > 0.0D) {
            double sqrt = Math.sqrt(d8) * 0.5D / Math.abs(d4);
            root1 = d6 - sqrt;
            root2 = sqrt + d6;
            if (Math.abs(root1) <= 1.0D) {
                d9 = 1.0D;
            }
            if (Math.abs(root2) <= 1.0D) {
                d9 += 1.0D;
            }
            // When only root2 falls in range, it is moved into slot 1, which is where callers read
            // a single crossing.
            if (root1 < -1D) {
                root1 = root2;
            }
        } else {
            root1 = 0.0D;
            root2 = 0.0D;
        }
        return new double[]{d9, root1, root2, d6, d7};
    }

    /**
     * Returns the sine of the moon's altitude at hour i after day d. d3 and d4 are the cosine and
     * sine of the latitude.
     */
    private static double altitudeAtHour(double d, int i, double d2, double d3, double d4) {
        double d5 = d + (i / 24D);
        double[] moonEcliptic = moonEcliptic((d5 - 51544.5D) / 36525D);
        double localSiderealTime = (localSiderealTime(d5, d2) - moonEcliptic[1]) * 15D;
        return (d4 * Math.sin(0.017453292519943295D * moonEcliptic[0])) + (Math.cos(0.017453292519943295D * moonEcliptic[0]) * d3 * Math.cos(0.017453292519943295D * localSiderealTime));
    }

    public double calculateExposure(double d, double d2, double d3, long j, int i, Calendar calendar) {
        double[] dArr = {95D, 90D, 85D, 80D, 75D, 70D, 65D, 60D, 55D, 50D, 45D, 40D, 35D, 30D, 25D, 20D, 15D, 10D, 5D, 0.0D, -1D};
        double[] dArr2 = {100D, 95D, 90D, 85D, 80D, 75D, 70D, 65D, 60D, 55D, 50D, 45D, 40D, 35D, 30D, 25D, 20D, 15D, 10D, 5D, 0.0D};
        double[] dArr3 = {200D, 197.5D, 192D, 180D, 164D, 145D, 124D, 100.5D, 77D, 58D, 40D, 27.5D, 19D, 10.5D, 6.5D, 3D, 0.85D, 0.22D, 0.04D, 0.01D, 0.001D};
        double[] moonPosition = moonPosition(calendar, d, d2);
        // The moon fields are overwritten on every call, before the exposure is worked out.
        this.moonAltitude = moonPosition[0];
        this.moonAzimuth = moonPosition[1];
        this.moonDirection = PhotoUtils.directionLabel(this.moonAzimuth, this.activity.getString(ResourceIds5.direction_labels));
        double moonIlluminationPercent = moonIlluminationPercent(calendar);
        int i2 = 0;
        while (true) {
            if (i2 >= 21) {
                break;
            } else if (moonIlluminationPercent > dArr[i2] && moonIlluminationPercent <= dArr2[i2]) {
                break;
            } else {
                i2++;
            }
        }
        double d4 = dArr3[Math.min(20, i2)];
        // d4 is never below 0.001, so only j decides whether the divisor is zero. d3 enters
        // squared.
        return (0.003D * d4 + 1.0D) * i * d3 * d3 / (j * d4);
    }

}

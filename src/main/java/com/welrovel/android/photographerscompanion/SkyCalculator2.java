/*
 * Turns a fixed table of sky coordinates with weights into horizon positions, rise and set data
 * for the table's first point, and exposure suggestions for star shots without tracking. The
 * static methods pass a date and observer location through PhotoUtils to get altitudes, azimuths
 * and times. The instance side runs through update, which stores an ExposureTable and samples a
 * 3x3 grid of points across the frame with buildGrid. Each point's altitude becomes the seconds a
 * star needs to drift a few pixels, and the averaged value goes to computeExposure, which picks an
 * ISO from the table and a whole-second shutter time. Instance fields start at fixed defaults that
 * update overwrites, and settings must be set before buildGrid, computeExposure or findIndex is
 * called directly.
 */
package com.welrovel.android.photographerscompanion;

import java.util.Calendar;

import app.camera2.CameraData;

public class SkyCalculator2 {
    // {right ascension in hours, declination in degrees, weight}
    private static final double[][] pathTable = new double[][]{
        new double[]{17.7603330817278, -29.007805555555557, 4.0},
        new double[]{17.9512424459076, -24.63839874087, 3.0},
        new double[]{18.1293619677851, -20.2900234958761, 2.0},
        new double[]{18.2977018334337, -15.9033515195986, 1.0},
        new double[]{18.458819918419, -11.4886135495433, 0.0},
        new double[]{18.6149504278331, -7.05459653095921, 0.0},
        new double[]{18.7681099246237, -2.60913521755562, 0.0},
        new double[]{18.9201878198771, 1.84048507019263, 0.0},
        new double[]{19.0730277197611, 6.28717570417366, 0.0},
        new double[]{19.2285054733031, 10.7237096692338, 0.0},
        new double[]{19.3886095426715, 15.1423740715844, 0.0},
        new double[]{19.5555294755169, 19.5345785576371, 0.0},
        new double[]{19.7317587613827, 23.8903822636835, 0.0},
        new double[]{19.9202190363307, 28.1978914073167, 0.0},
        new double[]{20.1244129985574, 32.4424632253565, 0.0},
        new double[]{20.3486123408363, 36.6056286596366, 0.0},
        new double[]{20.5980817113848, 40.6636165968336, 0.0},
        new double[]{20.8793239566863, 44.5853330804945, 0.0},
        new double[]{21.2002927251927, 48.3296430518251, 0.0},
        new double[]{21.5704321212871, 51.8418847608666, 0.0},
        new double[]{22.0002367261661, 55.0498704125483, 0.0},
        new double[]{22.4997728644917, 57.8604770145805, 0.0},
        new double[]{23.0754205864573, 60.1596237444991, 0.0},
        new double[]{23.7245700410841, 61.8206045248021, 0.0},
        new double[]{0.430056628784785, 62.7257286088912, 0.0},
        new double[]{1.15916201500167, 62.798998780476, 0.0},
        new double[]{1.87143434657075, 62.0338423527184, 0.0},
        new double[]{2.53200845399393, 60.495755564671, 0.0},
        new double[]{3.12088648669443, 58.2977025548178, 0.0},
        new double[]{3.63328997926267, 55.5667843651649, 0.0},
        new double[]{4.07447202392853, 52.4201821588921, 0.0},
        new double[]{4.45415488375511, 48.9547972335696, 0.0},
        new double[]{4.78290493414349, 45.2462374857647, 0.0},
        new double[]{5.07039952880541, 41.351902288686, 0.0},
        new double[]{5.32485525752868, 37.314994093476, 0.0},
        new double[]{5.55301279264701, 33.1681259326064, 0.0},
        new double[]{5.7603330817278, 28.93617201303, 0.0},
        new double[]{5.95124244590766, 24.63839874087, 0.0},
        new double[]{6.1293619677851, 20.2900234958761, 0.0},
        new double[]{6.29770183343376, 15.9033515195986, 0.0},
        new double[]{6.45881991841903, 11.4886135495433, 0.0},
        new double[]{6.61495042783307, 7.05459653095921, 0.0},
        new double[]{6.76810992462367, 2.60913521755561, 0.0},
        new double[]{6.92018781987707, -1.84048507019261, 0.0},
        new double[]{7.07302771976113, -6.28717570417366, 0.0},
        new double[]{7.22850547330313, -10.7237096692338, 0.0},
        new double[]{7.38860954267153, -15.1423740715844, 0.0},
        new double[]{7.55552947551687, -19.5345785576371, 0.0},
        new double[]{7.73175876138267, -23.8903822636835, 0.0},
        new double[]{7.92021903633067, -28.1978914073167, 0.0},
        new double[]{8.1244129985574, -32.4424632253564, 0.0},
        new double[]{8.34861234083627, -36.6056286596366, 0.0},
        new double[]{8.5980817113848, -40.6636165968336, 0.0},
        new double[]{8.87932395668627, -44.5853330804945, 0.0},
        new double[]{9.20029272519267, -48.329643051825, 0.0},
        new double[]{9.57043212128707, -51.8418847608665, 0.0},
        new double[]{10.0002367261661, -55.0498704125483, 0.0},
        new double[]{10.4997728644917, -57.8604770145805, 0.0},
        new double[]{11.0754205864573, -60.1596237444991, 0.0},
        new double[]{11.7245700410841, -61.8206045248021, 0.0},
        new double[]{12.4300566287847, -62.7257286088912, 0.0},
        new double[]{13.1591620150017, -62.798998780476, 0.0},
        new double[]{13.8714343465707, -62.0338423527184, 0.0},
        new double[]{14.5320084539939, -60.495755564671, 0.0},
        new double[]{15.1208864866944, -58.2977025548178, 0.0},
        new double[]{15.6332899792627, -55.5667843651649, 0.0},
        new double[]{16.0744720239285, -52.4201821588921, 0.0},
        new double[]{16.4541548837551, -48.9547972335696, 0.0},
        new double[]{16.7829049341435, -45.2462374857647, 0.0},
        new double[]{17.0703995288054, -41.351902288686, 1.0},
        new double[]{17.3248552575287, -37.314994093476, 2.0},
        new double[]{17.553012792647, -33.1681259326064, 3.0}
    };

    /**
     * Default ISO ceiling; update passes it to computeExposure as isoValueGui, and findIndex never
     * returns more than it.
     */
    int isoValue = 25600;
    double aperture = 1.4;
    int focalLength = 50;
    double altitude = 25.0;
    /**
     * update passes this value as the declination argument of altitudeAt and buildGrid; the
     * observer latitude comes from update's own parameter.
     */
    int latitude = 35;
    /**
     * Hour angle in degrees at the frame centre; update uses it for the altitude and as the centre
     * of the buildGrid samples.
     */
    float hourAngle = 270.0F;
    /**
     * Passed to buildGrid as ridIdx, so it must be 0, 1 or 2; 1 picks the midpoint between the two
     * drift times.
     */
    int scaleFactor = 1;
    /**
     * Whole seconds, at least 1, written by computeExposure and then read by pixelCountOf.
     */
    double exposureValue;
    double depthLimit;
    /**
     * 6x3 result of the last buildGrid call in update; only rows 0-2 feed the averaged trail time.
     */
    double[][] gridValues;
    private ExposureTable settings;
    /**
     * Set by computeExposure from findIndex, so it holds an ISO entry or the isoValueGui cap.
     */
    int shutterIndex;
    /**
     * Passed to computeExposure as evFixed.
     */
    double evCompensation = -7.0;
    int pixelCount;
    /**
     * exposureFactor rounded to an int; with the defaults and a crop factor near 1 it is about
     * 1497.5 before rounding.
     */
    int roundedAperture;

    // Altitude in degrees from hour angle, declination and latitude, clamped to [-90, 90]
    public static double altitudeAt(double localHourAngleDeg, double decDeg, double latDeg) {
        // 0.017453292519943295 is π/180 and 57.29577951308232 below is its inverse.
        double latRad = latDeg * 0.017453292519943295;
        double decRad = decDeg * 0.017453292519943295;
        // With latitude 35, declination 35 and hour angle 180 the sum is sin² + cos² = 1, giving
        // 90; at hour angle 0 it is -cos 70 ≈ -0.342, giving about -20.
        return Math.max(Math.min(Math.asin(Math.sin(latRad) * Math.sin(decRad) -
                Math.cos(latRad) * Math.cos(decRad) * Math.cos(localHourAngleDeg * 0.017453292519943295)) * 57.29577951308232, 90.0), -90.0);
    }

    /**
     * Uses the declination and right ascension of the first table row; riseSetAzimuths adds 90 and
     * 270 to element 1 of the result.
     */
    public static double[] coreAngles(Calendar date, double latDeg, double lonDeg) {
        return PhotoUtils.computeStarPosition(date, latDeg, lonDeg, -29.007805555555557, 17.7603330817278);
    }

    /**
     * Rise and set azimuths in degrees of the first table point (z[1], z[2]).
     * When it never crosses the horizon, z[0] is 1 or -1 and the azimuths are derived from its position at local midnight.
     */
    public static double[] riseSetAzimuths(Calendar curDate, double curlatDeg, double curlonDeg) {
        // twi is -0.5° and SIGMA is the first row's declination, -29.0078°, both in radians.
        final double twi = -0.008726646259971648;
        final double SIGMA = -0.5062817157227474;
        double[] z = new double[]{0.0, 0.0, 0.0};
        double latRad = 0.017453292519943295 * curlatDeg;
        // ca is the negated cosine of the hour angle at which the point sits at altitude twi;
        // outside [-1, 1] no such hour angle exists.
        double ca = (Math.sin(SIGMA) * Math.sin(latRad) - Math.sin(twi)) /
                (Math.cos(SIGMA) * Math.cos(latRad));
        // At latitude 70 the numerator is about -0.4557 + 0.0087 = -0.4470 and the denominator
        // 0.8746 · 0.3420 = 0.2991, so ca ≈ -1.49 and the flag is -1.
        if (Math.abs(ca) > 1.0) {
            Calendar utcCal = PhotoUtils.copyAsUtc(curDate);
            // Subtracts curDate's local hour of day from the UTC copy, then zeroes minutes and
            // seconds.
            utcCal.add(Calendar.HOUR_OF_DAY, -curDate.get(Calendar.HOUR_OF_DAY));
            utcCal.set(Calendar.MINUTE, 0);
            utcCal.set(Calendar.SECOND, 0);
            double[] midnightPosition = coreAngles(utcCal, curlatDeg, curlonDeg);
            // The two azimuths are the midnight azimuth plus 90 and plus 270, not reduced modulo
            // 360.
            return new double[]{(ca > 1.0) ? 1.0 : -1.0, midnightPosition[1] + 90.0, midnightPosition[1] + 270.0};
        }
        double side = Math.cos(SIGMA) * Math.sin(Math.acos(ca));
        // Depends on latitude only; at latitude 0 it is acos(-0.485) ≈ 119.0°, so the pair is
        // 119.0 and 241.0.
        z[1] = Math.acos(Math.sin(SIGMA) / Math.cos(latRad)) * 57.29577951308232;
        if (side < 0.0) {
            z[2] = z[1];
            z[1] = 360.0 - z[1];
        } else z[2] = 360.0 - z[1];
        return z;
    }

    /**
     * Returns {flag, rise, set} in decimal hours. flag = 0 normally, 1 if it never rises, -1 if it never sets.
     */
    public static double[] riseSetTimes(Calendar curDate, double curlatDeg, double curlonDeg) {
        final double twi = -0.008726646259971648;
        final double SIGMA = -0.5062817157227474;
        // Local offset from UTC in hours (milliseconds / 3,600,000); adding it to transit gives
        // local clock hours.
        double zoneOffsetHours = (curDate.get(Calendar.ZONE_OFFSET) + curDate.get(Calendar.DST_OFFSET)) / 3.6E06;
        // Sidereal time is taken at the UTC instant of curDate and, as it is combined with
        // longitude below, in degrees.
        double siderealTime = PhotoUtils.computeSiderealTime(PhotoUtils.toJulianDay(PhotoUtils.copyAsUtc(curDate)));
        double latRad = curlatDeg * 0.017453292519943295;
        double ca = (Math.sin(SIGMA) * Math.sin(latRad) - Math.sin(twi)) /
                (Math.cos(SIGMA) * Math.cos(latRad));
        // Same ca as in riseSetAzimuths; rise and set are -1 when there is no crossing.
        if (ca > 1.0) return new double[]{1.0, -1.0, -1.0};
        if (ca < -1.0) return new double[]{-1.0, -1.0, -1.0};
        // acos(ca) in degrees, between 0 and 180.
        double he = Math.acos(ca) * 57.29577951308232;
        // 0.06648456790123455: hours per degree of Earth rotation
        double transit = zoneOffsetHours + ((266.404996225917 - curlonDeg - siderealTime) * 0.06648456790123455 + 12.0);
        double shift = (he - 360.0) * 0.06648456790123455;
        double rise = transit + shift;
        double set;
        // With he 90 and transit 20, shift is -270 · 0.0665 ≈ -17.95, rise ≈ 2.05 lies in [0, 24),
        // and set = 20 - 5.98 ≈ 14.02.
        if (!(rise < 0.0) && !(rise >= 24.0)) {
            set = transit - he * 0.06648456790123455;
        } else {
            // The signs swap here, and neither rise nor set is reduced into [0, 24).
            rise = transit + he * 0.06648456790123455;
            set = transit - shift;
        }
        return new double[]{0.0, rise, set};
    }

    // Table points above the horizon: up to 36 rows of {altitude, azimuth, weight}
    public static double[][] starTable(Calendar date, double latitude, double longitude) {
        // Fixed at 36 rows; rows after the last visible point stay all zero, and since stored
        // altitudes are strictly positive a 0 altitude marks the end.
        double[][] out = new double[36][3];
        double jd = PhotoUtils.toJulianDay(date);
        int cnt = 0;
        for (int i = 0; i < pathTable.length; i++) {
            double ha = PhotoUtils.computeHourAngle(date, jd, pathTable[i][0], longitude);
            double alt = PhotoUtils.computeAltitude(pathTable[i][1], ha, latitude);
            // All 72 table rows are tested, but once 36 are stored any later visible rows are
            // dropped.
            if (cnt < 36 && alt > 0.0) {
                out[cnt][0] = alt;
                out[cnt][1] = PhotoUtils.computeAzimuth(alt, pathTable[i][1], ha, latitude);
                out[cnt][2] = pathTable[i][2];
                cnt++;
            }
        }
        return out;
    }

    private double exposureFactor(double focalLength, double aperture) {
        double ratio = focalLength / aperture;
        // Product of the angles 2·atan(12/f) and 2·atan(8/f) in radians; at f 50 this is 0.4711 ·
        // 0.3173 ≈ 0.1495.
        double sensorDiagAngle = Math.atan(12.0 / focalLength) * 2.0 * (Math.atan(8.0 / focalLength) * 2.0);
        // 500 when the crop factor is within 0.1 of 1, otherwise 360; divided by the focal length
        // it gives timeIn.
        double magMax = (Math.abs(1.0 - settings.getCropFactor()) < 0.1) ? 500.0 : 360.0;
        double timeIn = magMax / focalLength;
        // π(f/N)²/4 times the angle product times timeIn; with f 50, N 1.4 and crop near 1 this is
        // 1001.8 · 0.1495 · 10 ≈ 1497.5.
        return Math.PI * ratio * ratio / 4.0 * sensorDiagAngle * timeIn;
    }

    /**
     * buildGrid, trailLength and findIndex dereference settings, so they throw
     * NullPointerException if called before this or update.
     */
    public void setSettings(ExposureTable s) {
        settings = s;
    }

    /**
     * Order matters: settings comes first because exposureFactor and buildGrid read it, and
     * computeExposure must run before pixelCountOf, which reads the exposureValue it writes.
     */
    public void update(ExposureTable s, double latitude) {
        settings = s;
        roundedAperture = (int) Math.round(exposureFactor(focalLength, aperture));

        altitude = altitudeAt(hourAngle, this.latitude, latitude);

        // scaleFactor is the ridIdx, and 1 and 4 are the pixel drifts whose times bound each grid
        // value.
        gridValues = buildGrid(focalLength, hourAngle, this.latitude, latitude, scaleFactor, 1, 4);

        // Scans only rows 0-2, the trail times, summing all nine and keeping the largest.
        double longestTrail = gridValues[0][0];
        double avg_trail = 0.0;
        for (int i = 0; i < 3; i++) {
            avg_trail += gridValues[0][i] + gridValues[1][i] + gridValues[2][i];
            for (int j = 0; j < 3; j++) {
                if (gridValues[j][i] > longestTrail) {
                    longestTrail = gridValues[j][i];
                }
            }
        }

        // mean of the grid without its largest value
        computeExposure(aperture, evCompensation, (avg_trail - longestTrail) / 8.0, isoValue);

        // aspectRatio is passed as the pixel pitch, as buildGrid and trailLength also do.
        pixelCount = pixelCountOf(focalLength, altitude, exposureValue, settings.camera.aspectRatio);
    }

    /*
     * Rows 0-2: trail values at a 3x3 grid over the frame, top to bottom.
     * Rows 3-5: declination used for each of those points.
     */
    public double[][] buildGrid(int focalMm, double hourAngleDeg, double declinationDeg,
                                double latDeg, int ridIdx, int minPixels, int maxPixels) {

        // Zero-filled; each of the nine sample points fills one trail cell and one declination
        // cell.
        double[][] result = new double[6][3];
        double a = settings.camera.aspectRatio;
        // Angle of one pixel in radians, 2·atan(a/(2f)), close to a/f when that is small.
        double px = Math.atan(a / (focalMm * 2)) * 2.0;
        double sensorW = ((CameraData) settings.camera.cameraEntry.getData()).getPixelW(),
                sensorH = ((CameraData) settings.camera.cameraEntry.getData()).getPixelH();
        // Distance in pixels from the frame centre to a point one third of the width and height
        // away.
        double diag = Math.sqrt(Math.pow(sensorW / 3.0, 2.0) + Math.pow(sensorH / 3.0, 2.0));

        // lens distortion correction for the corner, vertical and horizontal offsets
        double rsc = diag * px / Math.atan(diag * a / focalMm);
        // Each ratio is a small-angle estimate over its atan angle, at least about 1 and growing
        // with distance, so the sample points move slightly outward.
        double rscx = sensorW / 3.0 * px / Math.atan(sensorW / 3.0 * a / focalMm);
        double rscy = sensorH / 3.0 * px / Math.atan(sensorH / 3.0 * a / focalMm);

        // Field of view in degrees; a third of each is the step between grid points.
        final double WIDTH_DEG = sensorW * px * 57.29577951308232,
                HEIGHT_DEG = sensorH * px * 57.29577951308232;

        final double SEG_W = WIDTH_DEG / 3.0,
                SEG_H = HEIGHT_DEG / 3.0;

        // Corner columns shift the hour angle and corner rows shift the declination by rsc steps;
        // edge midpoints use rscx or rscy.
        double xl = hourAngleDeg - rsc * SEG_W,
                xr = hourAngleDeg + rsc * SEG_W;
        double yt = declinationDeg + rsc * SEG_H,
                yb = declinationDeg - rsc * SEG_H;

        // Top-left corner; each row then goes left, centre, right.
        double al = altitudeAt(xl, yt, latDeg);
        result[0][0] = trailLength(focalMm, al, minPixels, maxPixels, ridIdx);
        result[3][0] = yt;

        // Top middle keeps the centre hour angle and moves the declination by rscy steps.
        double yr = declinationDeg + rscy * SEG_H;
        al = altitudeAt(hourAngleDeg, yr, latDeg);
        result[0][1] = trailLength(focalMm, al, minPixels, maxPixels, ridIdx);
        result[3][1] = yr;

        al = altitudeAt(xr, yt, latDeg);
        result[0][2] = trailLength(focalMm, al, minPixels, maxPixels, ridIdx);
        result[3][2] = yt;

        // Middle row keeps the centre declination and shifts the hour angle by rscx steps.
        double dx = rscx * SEG_W;
        al = altitudeAt(hourAngleDeg - dx, declinationDeg, latDeg);
        result[1][0] = trailLength(focalMm, al, minPixels, maxPixels, ridIdx);
        result[4][0] = declinationDeg;

        al = altitudeAt(hourAngleDeg, declinationDeg, latDeg);
        result[1][1] = trailLength(focalMm, al, minPixels, maxPixels, ridIdx);
        result[4][1] = declinationDeg;

        al = altitudeAt(hourAngleDeg + dx, declinationDeg, latDeg);
        result[1][2] = trailLength(focalMm, al, minPixels, maxPixels, ridIdx);
        result[4][2] = declinationDeg;

        al = altitudeAt(xl, yb, latDeg);
        result[2][0] = trailLength(focalMm, al, minPixels, maxPixels, ridIdx);
        result[5][0] = yb;

        yr = declinationDeg - rscy * SEG_H;
        al = altitudeAt(hourAngleDeg, yr, latDeg);
        result[2][1] = trailLength(focalMm, al, minPixels, maxPixels, ridIdx);
        result[5][1] = yr;

        al = altitudeAt(xr, yb, latDeg);
        result[2][2] = trailLength(focalMm, al, minPixels, maxPixels, ridIdx);
        result[5][2] = yb;

        return result;
    }

    // ridIdx selects the value: 0 = max of both plus the spread, 1 = midway, 2 = the shorter one
    private double trailLength(final double focalmm, final double localalt, final int minPixels, final int maxPixels, final int ridIdx) {
        double c1 = starTrailPixels(focalmm, localalt, minPixels, settings.camera.aspectRatio),
                c2 = starTrailPixels(focalmm, localalt, maxPixels, settings.camera.aspectRatio),
                v = Math.max((c2 - c1) * 0.5, 0.0);
        // With minPixels 1 and maxPixels 4, c2 = 4·c1 and v = 1.5·c1, so the choices are 4·c1,
        // 2.5·c1 and c1; a ridIdx outside 0-2 throws ArrayIndexOutOfBoundsException.
        double[] dataOut = new double[]{2.0 * v + c1, v + c1, c1};
        return dataOut[ridIdx];
    }

    // Seconds until a star drifts the given number of pixels (86164.1 s = sidereal day)
    public static double starTrailPixels(double focalMm, double altDeg, int pixels, double pixPitch) {
        // Drift speed on the sensor is focal length times 2π/86164.1 rad/s times cos(altitude);
        // with focalMm 50, pixPitch 0.004, one pixel and altitude 0 this is 0.004 / 0.003646 ≈ 1.1
        // s. Near ±90 the cosine nears 0 and the result grows without bound.
        return pixels * pixPitch / (focalMm * 6.283185307179586 / 86164.1 * Math.cos(altDeg * 0.017453292519943295));
    }

    // Pixels a star drifts during the exposure, plus one
    private int pixelCountOf(double focalMm, double altDeg, double shutterSec, double pixelPitch) {
        // Inverse of starTrailPixels, rounded and plus 1; with focalMm 50, 1 s, altitude 0 and
        // pitch 0.004 it is round(0.91) + 1 = 2.
        return (int) Math.round(focalMm * shutterSec * 6.283185307179586 / 86164.1 * Math.cos(altDeg * 0.017453292519943295) / pixelPitch) + 1;
    }

    /**
     * Writes shutterIndex, exposureValue and depthLimit in that order, and depthLimit reads the
     * other two.
     */
    public void computeExposure(double aperture, double evFixed, double trailLen, int isoValueGui) {
        // First pick uses idxVal 0; trailLen also sets the band offset inside findIndex.
        shutterIndex = findIndex(aperture, trailLen, 0, isoValueGui);
        double t0 = aperture * aperture;
        // shutterIndex holds an ISO value here, and the exposure is N² * 100 / (ISO * 2^evFixed),
        // rounded to whole seconds and at least 1 s. With N 1.4, evFixed -7 and ISO 25600 this is
        // 1.96 * 128 * 100 / 25600 = 0.98, which rounds to 1. If the result exceeds 1.25 * trailLen,
        // the next ISO entry (idxVal 1) is tried once.
        if ((exposureValue = Math.max(1, Math.round(t0 / Math.pow(2.0, evFixed - PhotoUtils.log2(100.0 / shutterIndex))))) > 1.25 * trailLen)
            exposureValue = Math.max(1, Math.round(t0 / Math.pow(2.0, evFixed - PhotoUtils.log2(100.0 / (shutterIndex = findIndex(aperture, trailLen, 1, isoValueGui))))));
        // This is referred to ISO 100. For the example above, log2(1.96) + log2(100 / 25600) is
        // about -7.03.
        depthLimit = PhotoUtils.log2(t0 / exposureValue) + PhotoUtils.log2(100.0 / shutterIndex);
    }

    // ISO for the aperture range containing the aperture, shifted up for shorter allowed exposures, capped at isoValueGui
    public int findIndex(double aperture, double trailLen, int idxVal, int isoValueGui) {
        // Band 0 is for trailLen of 60 or more, 1 for 15 up to 60, 2 below 15, each band spanning
        // stepSettings[2] + 1 entries; trailLen 20 with stepSettings[2] 2 gives offset 3.
        int offset = (trailLen >= 60.0 ? 0 : trailLen >= 15.0 ? 1 : 2) * (settings.stepSettings[2] + 1);
        // apertureValues must rise for the half-open ranges to match; an aperture below the first
        // or at or above the last value falls through to isoValueGui.
        for (int i = 0; i < settings.apertureValues.length - 1; i++) {
            if (aperture >= settings.apertureValues[i] && aperture < settings.apertureValues[i + 1]) {
                // Clamped to the last ISO entry, then capped at isoValueGui; i 1, offset 3 and
                // idxVal 1 give index 5.
                int index = Math.min(i + offset + idxVal, settings.isoValues.length - 1);
                return Math.min(settings.isoValues[index], isoValueGui);
            }
        }
        return isoValueGui;
    }
}

/*
 * Turns a whole stop count plus a fractional step into display strings for one row of a neutral
 * density table: the filter factor, the optical density, the stop label and two exposure times
 * scaled by that factor. All the work happens in the constructor, which derives stops and the
 * factor 2^stops once and reuses them for every label. Whole-stop rows are wrapped in <b> tags, so
 * callers render these labels as HTML.
 */
package app.exposure;

import static com.welrovel.android.photographerscompanion.PhotoUtils.formatLocale;

import java.util.Locale;

/**
 * <p> Class that holds the exposure values for a give stop index and density step </p>
 */
public class ExposureValues extends FlaggedItem {
    private final String ndLabel;
    private final String densityLabel;
    private final String stopLabel;
    private final String lowTime;
    private final String highTime;
    private final int fractionIndex;

    /**
     * @param stopIndex     Whole number of stops
     * @param fractionIndex Index of the step which is its exposure compensation fraction
     * @param mintime       Lower base exposure time in seconds
     * @param maxtime       Upper base exposure time in seconds
     */
    public ExposureValues(int stopIndex, int fractionIndex, double mintime, double maxtime) {
        super(false);
        // Parallel arrays indexed by fractionIndex, which must be 0 to 5; index 0 is a whole stop
        // with an empty suffix.
        String[] three = {"", "¼", "⅓", "½", "⅔", "¾"};
        double[] stopValues = {0.0, 0.25, 0.333333333333, 0.5, 0.666666666667, 0.75};
        double stops = stopIndex + stopValues[fractionIndex];
        // Example: stopIndex 3 and fractionIndex 3 give stops 3.5, a scale of about 11.31 and nd
        // 11, so the label is ND11 and the density is 1.05.
        double scale = Math.pow(2.0, stops);
        int nd = (int) Math.floor(scale);
        this.fractionIndex = fractionIndex;
        // nd is 1 only when scale is below 2, which means stopIndex 0, and a dash then replaces
        // the ND label.
        if (nd == 1) ndLabel = (fractionIndex == 0) ? "<b>—</b>" : "—";
        else ndLabel =
                (fractionIndex == 0) ? formatLocale(Locale.getDefault(), "<b>ND%d</b>", nd)
                        : formatLocale(Locale.getDefault(), "ND%d", nd);
        densityLabel = formatLocale(Locale.getDefault(), "%.2f", stops * 0.3);
        if (stopIndex == 0) {
            this.stopLabel = (fractionIndex == 0) ? "<b>0</b>" : three[fractionIndex];
        } else {
            this.stopLabel =
                    (fractionIndex == 0) ? formatLocale(Locale.getDefault(), "<b>%d</b>", stopIndex)
                            : formatLocale(Locale.getDefault(), "%d %s", stopIndex, three[fractionIndex]);
        }
        lowTime = formatShutter(mintime * scale);
        highTime = formatShutter(maxtime * scale);
    }

    private String formatShutter(double time) {
        String result;
        // Times up to about 0.67 s round to a reciprocal above 1 and show as fractions, e.g.
        // 0.0113 s gives 1/88 s.
        long shutterA = (int) Math.round(1.0 / time);
        if (shutterA > 1) result = formatLocale(Locale.getDefault(), "1/%d s", shutterA);
        else {
            long shutterB = Math.round(time);
            if (shutterB < 60) {
                result = formatLocale(Locale.getDefault(), "%d s", shutterB);
            } else {
                // From one minute upwards the time becomes a clock string, e.g. 3725 s gives
                // 01:02:05.
                long m = shutterB / 60;
                long s = shutterB % 60;
                if (m < 60) {
                    result = formatLocale(Locale.getDefault(), "00:%02d:%02d", m, s);
                } else {
                    long h = m / 60;
                    m = m % 60;
                    result = formatLocale(Locale.getDefault(), "%02d:%02d:%02d", h, m, s);
                }
            }
        }
        return result;
    }

    public int getFractionIndex() {
        return fractionIndex;
    }

    public String getNdLabel() {
        return ndLabel;
    }

    public String getDensityLabel() {
        return densityLabel;
    }

    public String getLowTime() {
        return lowTime;
    }

    public String getHighTime() {
        return highTime;
    }

    public String getStopLabel() {
        return stopLabel;
    }
}

/*
 * Builds four display strings from three integers once at construction, formatting each with the
 * device's default locale so the digits follow its conventions.
 */
package app.exposure;

import static com.welrovel.android.photographerscompanion.PhotoUtils.formatLocale;

import java.util.Locale;

/**
 * <p> Class that holds string labels of an angle setting </p>
 */
public class AngleValues extends FlaggedItem {
    private final String angleLabel;
    private final String wholeLabel;
    private final String degreeLabel;
    private final String countLabel;

    /**
     * The object starts unflagged, and its labels never change afterwards, so a changed setting
     * needs a new instance.
     */
    public AngleValues(int iso, int degrees, int angle) {
        super(false);
        // Example: iso 3 and degrees 45 give "3/45°".
        angleLabel = formatLocale(Locale.getDefault(), "%d/%d°", iso, degrees);
        wholeLabel = formatLocale(Locale.getDefault(), "%d", iso);
        degreeLabel = formatLocale(Locale.getDefault(), "%d°", degrees);
        // The angle argument becomes countLabel as a plain integer, e.g. 12 gives "12".
        countLabel = formatLocale(Locale.getDefault(), "%d", angle);
    }

    public String getWholeLabel() {
        return wholeLabel;
    }

    public String getDegreeLabel() {
        return degreeLabel;
    }

    public String getCountLabel() {
        return countLabel;
    }

    public String getAngleLabel() {
        return angleLabel;
    }
}

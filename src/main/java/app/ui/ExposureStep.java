package app.ui;

import java.util.Locale;

import com.welrovel.android.photographerscompanion.PhotoUtils;

/**
 * Represents a single exposure step with its name, index, description, notes and EV (Exposure Value) adjustment.
 */
public class ExposureStep {
    
    /**
     * The name identifier for this exposure step.
     */
    private final String name;
    
    /**
     * The numeric index of this step in the sequence.
     */
    private final int index;
    
    /**
     * Explanation of what this exposure step represents.
     */
    private final String description;
    
    /**
     * Additional notes about this exposure step.
     */
    private final String notes;
    
    /**
     * The formatted Exposure Value (EV) string with sign and one decimal place.
     */
    private final String evText;

    public String getEvText() {
        return this.evText;
    }

    public String getName() {
        return this.name;
    }

    public int getIndex() {
        return this.index;
    }

    public String getNotes() {
        return this.notes;
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * Creates a new ExposureStep with the specified properties.
     * @param name The step identifier
     * @param index The numeric index in the sequence
     * @param description Explanation of the step
     * @param notes Additional notes
     * @param ev The exposure value adjustment in stops
     */
    public ExposureStep(String name, int index, String description, String notes, double ev) {
        this.name = name;
        this.index = index;
        this.description = description;
        this.notes = notes;
        // Only the formatted text of ev is kept, rounded to one decimal with an explicit sign. For
        // example, 0.333 gives "+0.3", -1 gives "-1.0" and 0 gives "+0.0". The raw value cannot be
        // recovered, and the decimal separator may vary with the default locale.
        this.evText = PhotoUtils.formatLocale(Locale.getDefault(), "%+.1f", ev);
    }
}

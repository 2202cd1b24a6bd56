package app.ui;

import com.welrovel.android.photographerscompanion.PhotoUtils;

import java.util.Locale;

/**
 * Builds a small holder for three related HTML labels.
 *
 * Purpose: provide three representations of the same text (e.g. detail, label, summary)
 * composed from two parts each. Each part is formatted with a `%1$s<br><small>%2$s</small>` pattern.
 *
 * The strings are exposed through getters.
 */
public class HtmlLabels2 {
    /**
     * Second variant: the detail text composed from two parts.
     */
    private final String detail;
    /**
     * First variant: the label text composed from two parts.
     */
    private final String label;
    /**
     * Third variant: the summary text composed from two parts.
     */
    private final String summary;

    public String getDetail() {
        return this.detail;
    }

    public String getLabel() {
        return this.label;
    }

    public String getSummary() {
        return this.summary;
    }

    /**
     * Single-text form. Label and summary both hold the text as given, without the HTML pattern,
     * and detail is an empty string rather than null.
     */
    public HtmlLabels2(String label) {
        this.label = label;
        this.detail = "";
        this.summary = label;
    }

    /**
     * Builds the three label strings using the provided pairs.
     *
     * @param label1 first part of label
     * @param label2 second part of label
     * @param detail1 first part of detail
     * @param detail2 second part of detail
     * @param summary1 first part of summary
     * @param summary2 second part of summary
     */
    public HtmlLabels2(String label1, String label2, String detail1, String detail2, String summary1, String summary2) {
        // Each pair becomes one string with the second part in small text on a new line. For
        // example, ("f/2.8", "wide") gives "f/2.8<br><small>wide</small>".
        this.label = PhotoUtils.formatLocale(Locale.getDefault(), "%1$s<br><small>%2$s</small>", label1, label2);
        this.detail = PhotoUtils.formatLocale(Locale.getDefault(), "%1$s<br><small>%2$s</small>", detail1, detail2);
        this.summary = PhotoUtils.formatLocale(Locale.getDefault(), "%1$s<br><small>%2$s</small>", summary1, summary2);
    }
}

/*
 * Holds one row in either of two forms, and the getters belonging to the form not used return
 * null. The four-string form wraps two values in <b> tags and fixes code at 2. The other form
 * joins key and label into a title, formats a percentage and takes its code from the caller.
 */
package app.ui;

import android.graphics.drawable.Drawable;

import java.util.Locale;

import com.welrovel.android.photographerscompanion.PhotoUtils;

public class SunEventRow {
    private String boldFirst;
    private String boldSecond;
    private String detail;
    private final int code;
    private Drawable icon;
    private String percent;
    private String title;
    private String extra;

    public SunEventRow(String boldFirst, String detail, String boldSecond, String extra) {
        this.boldFirst = String.format("<b>%1$s</b>", boldFirst);
        this.detail = detail;
        this.boldSecond = String.format("<b>%1$s</b>", boldSecond);
        this.extra = extra;
        this.code =2;
    }

    /**
     * A phase of 12.5 gives "12.50%", using the default locale's decimal mark; %% yields the
     * literal percent sign.
     */
    public SunEventRow(int code, String key, String label, Drawable icon, double phase) {
        this.title = String.format("%s %s", key, label);
        this.icon = icon;
        this.percent = PhotoUtils.formatLocale(Locale.getDefault(),"%.2f%%", phase);
        this.code = code;
    }

    public String getPercent() {
        return percent;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public int getCode() {
        return code;
    }

    public String getExtra() {
        return extra;
    }

    public String getBoldSecond() {
        return boldSecond;
    }

    public String getDetail() {
        return detail;
    }

    public String getBoldFirst() {
        return boldFirst;
    }
}

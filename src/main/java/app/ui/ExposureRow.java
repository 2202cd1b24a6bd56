package app.ui;

import android.graphics.drawable.Drawable;

/**
 * One row of the moon exposure table: the brightness icon and label, the times of both columns
 * and the EV footer of the selected column, which changes when the column does.
 */
public class ExposureRow {
    private final Drawable icon;
    private final String title;
    private final String value;
    private final String extra;
    private String footer;

    public ExposureRow(Drawable icon, String title, String value, String extra, String footer) {
        this.icon = icon;
        this.title = title;
        this.value = value;
        this.extra = extra;
        this.footer = footer;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public String getExtra() {
        return extra;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }
}

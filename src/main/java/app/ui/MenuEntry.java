/*
 * Bundles the four strings and the icon of one menu row into an immutable value whose getters
 * return exactly what the constructor received, nulls included.
 */
package app.ui;

import android.graphics.drawable.Drawable;

/**
 * Class that implements a menu entry.
 */
public class MenuEntry {

    private final String title;
    private final String subtitle;
    private final String detail;
    private final String summary;
    private final Drawable icon;

    /**
     * No argument is checked or copied, so a null passes through unchanged, and any later change
     * to the same Drawable object is visible through getIcon.
     */
    public MenuEntry(String title, String subtitle, String detail, String summary, Drawable icon) {
        this.title = title;
        this.subtitle = subtitle;
        this.detail = detail;
        this.summary = summary;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDetail() {
        return detail;
    }

}

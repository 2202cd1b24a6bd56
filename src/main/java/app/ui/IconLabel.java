/*
 * Holds a key and a label that are fixed at construction, and an icon that setIcon can replace
 * later; all three are read back through the getters.
 */
package app.ui;

import android.graphics.drawable.Drawable;

public class IconLabel {
    private final String key;
    private final String label;
    private Drawable icon;

    public IconLabel(String key, String label, Drawable icon) {
        this.key = key;
        this.label = label;
        this.icon = icon;
    }

    public String getLabel() {
        return label;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getKey() {
        return key;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}

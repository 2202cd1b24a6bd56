package app.exposure;

import android.net.Uri;

/**
 * Class that relates a Uri with a String label
 */
public class LabeledUri extends FlaggedItem {
    private final String label;
    private final Uri    uri;

    /**
     * The image argument is stored as this item's Uri; neither value is checked for null.
     */
    public LabeledUri (boolean flag, String label, Uri image) {
        super(flag);
        this.label = label;
        this.uri = image;
    }

    public String getLabel() {
        return label;
    }

    public Uri getUri() {
        return uri;
    }
}

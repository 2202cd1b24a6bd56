package app.ui;

import com.welrovel.android.photographerscompanion.R;

/**
 * Attribute resource ids, read from the generated R.
 */
public abstract class Attrs {
    public static int even_row_color = R.attr.even_row_color;
    public static int odd_row_color = R.attr.odd_row_color;
}

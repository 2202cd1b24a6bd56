package common;

import com.welrovel.android.photographerscompanion.R;

/**
 * Integer resource ids, read from the generated R.
 */
public abstract class IntegerIds {
    public static int tileSize = R.integer.tileSize;
}

package common;

import com.welrovel.android.photographerscompanion.R;

/**
 * Menu resource ids, read from the generated R.
 */
public abstract class MenuIds {
}

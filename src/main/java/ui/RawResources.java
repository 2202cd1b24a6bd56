package ui;

import com.welrovel.android.photographerscompanion.R;

/**
 * Raw resource ids, read from the generated R.
 */
public abstract class RawResources {
}

package ui;

import com.welrovel.android.photographerscompanion.R;

/**
 * Raw resource ids, read from the generated R.
 */
public abstract class RawResources {
    public static int camerasProperties = R.raw.cameras_properties;
}

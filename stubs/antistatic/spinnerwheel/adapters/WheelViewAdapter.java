// Stand-in for the android-spinnerwheel library (no registry serves it), written for this project
// from its callers: only the members they use.
package antistatic.spinnerwheel.adapters;

import android.view.View;
import android.view.ViewGroup;

/** Supplies a wheel's items. */
public interface WheelViewAdapter {
    int getItemsCount();

    /** Returns the view of item {@code index}; {@code convertView} may be reused or null. */
    View getItem(int index, View convertView, ViewGroup parent);
}

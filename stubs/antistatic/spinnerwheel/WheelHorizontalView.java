// Stand-in for the android-spinnerwheel library (no registry serves it), written for this project
// from its callers: only the members they use.
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;

/** A wheel whose items stand side by side; dragging left moves to the next item. */
public class WheelHorizontalView extends AbstractWheel {
    public WheelHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs, HORIZONTAL);
    }
}

// Stand-in for the android-spinnerwheel library (no registry serves it), written for this project
// from its callers: only the members they use.
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;

/** A wheel whose items stand one above the other; dragging up moves to the next item. */
public class WheelVerticalView extends AbstractWheel {
    public WheelVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs, VERTICAL);
    }
}

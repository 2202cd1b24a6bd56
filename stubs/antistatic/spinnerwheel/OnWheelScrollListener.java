// Stand-in for the android-spinnerwheel library (no registry serves it), written for this project
// from its callers: only the members they use.
package antistatic.spinnerwheel;

/** Told when a drag of the wheel starts and when it ends. */
public interface OnWheelScrollListener {
    void onScrollingStarted(AbstractWheel wheel);

    void onScrollingFinished(AbstractWheel wheel);
}

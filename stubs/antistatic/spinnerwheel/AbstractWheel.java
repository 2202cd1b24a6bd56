// Stand-in for the android-spinnerwheel library (no registry serves it), written for this project
// from its callers: only the members they use.
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import antistatic.spinnerwheel.adapters.WheelViewAdapter;

/**
 * Shows the current item between its two neighbours, each built by the adapter. A drag moves the
 * current item one step for each third of the wheel's length (at least 1 px) that the finger
 * travels; a tap without a drag reports a click.
 */
public abstract class AbstractWheel extends LinearLayout {
    private static final int SHOWN_ITEMS = 3;
    private static final float NEIGHBOUR_ALPHA = 0.4f;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<>();
    private final int touchSlop;
    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private boolean dragging;
    private float lastPosition;

    public AbstractWheel(Context context, AttributeSet attrs, int orientation) {
        super(context, attrs);
        setOrientation(orientation);
        setGravity(Gravity.CENTER);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Sets the items; the current index is kept within the new range. */
    public void setViewAdapter(WheelViewAdapter adapter) {
        viewAdapter = adapter;
        currentItem = Math.max(0, Math.min(currentItem, getItemsCount() - 1));
        showItems();
    }

    public int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /** An index out of range, or the current one, is ignored; the change shows at once. */
    public void setCurrentItem(int index, boolean animated) {
        if (index < 0 || index >= getItemsCount() || index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        showItems();
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, index);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    private void showItems() {
        removeAllViews();
        if (viewAdapter == null) {
            return;
        }
        boolean vertical = getOrientation() == VERTICAL;
        for (int i = currentItem - 1; i <= currentItem + 1; i++) {
            View item = i >= 0 && i < getItemsCount()
                    ? viewAdapter.getItem(i, null, this) : new View(getContext());
            item.setAlpha(i == currentItem ? 1f : NEIGHBOUR_ALPHA);
            addView(item, vertical ? new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f)
                    : new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
    }

    /** The wheel takes every touch, so that its items never do. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        boolean vertical = getOrientation() == VERTICAL;
        float position = vertical ? event.getY() : event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastPosition = position;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    if (Math.abs(position - lastPosition) < touchSlop) {
                        break;
                    }
                    dragging = true;
                    ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                int step = Math.max(1, (vertical ? getHeight() : getWidth()) / SHOWN_ITEMS);
                int steps = (int) ((lastPosition - position) / step);
                lastPosition -= steps * step;
                for (int i = 0; i < Math.abs(steps); i++) {
                    setCurrentItem(currentItem + Integer.signum(steps));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingFinished(this);
                    }
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /** Reports a click on the current item to every clicking listener. */
    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        for (OnWheelClickedListener listener : clickingListeners) {
            listener.onItemClicked(this, currentItem);
        }
        return handled || !clickingListeners.isEmpty();
    }
}

package com.welrovel.android.photographerscompanion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import antistatic.spinnerwheel.AbstractWheel;

/**
 * ND filter table, opened from the main screen's drawer: 16 stops in sixths of the default
 * CANON EOS 700D's third-stop speeds (30 s, 25 s, 20 s, ...), each time lengthened 2^stops.
 */
@RunWith(RobolectricTestRunner.class)
public class TableNDFilterActivityTest {

    private static final int[] COLUMNS = {R.id.detailTitle, R.id.detailSubtitle, R.id.detailText, R.id.detailFooter, R.id.detailBadge};

    /** The five texts that row n of the table shows. */
    private static String row(TableNDFilterActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_nd_filter);
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        StringBuilder texts = new StringBuilder();
        for (int id : COLUMNS) {
            texts.append(texts.length() == 0 ? "" : " | ").append(((TextView) row.findViewById(id)).getText());
        }
        return texts.toString();
    }

    private static void touch(View view, int action, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Drags a wheel down its list by the given number of items, as a finger moving up. */
    private static void drag(AbstractWheel wheel, int items) {
        float start = wheel.getHeight() - 1, end = start - items * Math.max(1, wheel.getHeight() / 3);
        touch(wheel, MotionEvent.ACTION_DOWN, start);
        touch(wheel, MotionEvent.ACTION_MOVE, end);
        touch(wheel, MotionEvent.ACTION_UP, end);
    }

    @Test
    public void drawerOpensTheNdTableAndADraggedWheelRebuildsIt() {
        ActivityController<TableNDFilterActivity> controller = AppRunner.openDrawerItem(R.id.menuNdFilterId, TableNDFilterActivity.class);
        TableNDFilterActivity activity = controller.get();
        assertEquals("ND filters", ((Toolbar) activity.findViewById(R.id.toolbar_table_nd_filter)).getTitle().toString());
        assertEquals(96, ((RecyclerView) activity.findViewById(R.id.recycler_nd_filter)).getAdapter().getItemCount());
        // 1 stop: ND2, density 0.30, 30 s and 25 s doubled
        assertEquals("1 | ND2 | 0.30 | 00:01:00 | 50 s", row(activity, 6));
        // 3.5 stops: x 11.314, ND11, density 1.05; 339.4 s and 282.8 s
        assertEquals("3 ½ | ND11 | 1.05 | 00:05:39 | 00:04:43", row(activity, 21));
        // first wheel from 30 s to 20 s: 40 s at 1 stop
        drag(activity.findViewById(R.id.wheel_nd_shutter_speed1), 2);
        assertEquals("1 | ND2 | 0.30 | 40 s | 50 s", row(activity, 6));
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
        controller.pause().stop();
        assertEquals(2, activity.getSharedPreferences(TableNDFilterActivity.class.getName(), 0).getInt("ShutterSpeed1Item", 0));
    }

    @Test
    public void savedWheelsComeBackWithinTheListAndASetWheelCountsOnTheNextStart() {
        // 52 third-stop speeds from 30 s to 1/4000 s: a stored 99 is the last one
        RuntimeEnvironment.getApplication().getSharedPreferences(TableNDFilterActivity.class.getName(), 0).edit()
                .putInt("ShutterSpeed1Item", 99).putInt("ShutterSpeed2Item", 3).commit();
        ActivityController<TableNDFilterActivity> controller = AppRunner.open(AppRunner.drawerIntent(R.id.menuNdFilterId), TableNDFilterActivity.class);
        TableNDFilterActivity activity = controller.get();
        assertEquals(51, ((AbstractWheel) activity.findViewById(R.id.wheel_nd_shutter_speed1)).getCurrentItem());
        assertEquals("0 | — | 0.00 | 1/4000 s | 15 s", row(activity, 0));
        // set without a drag: the table follows on the next start
        ((AbstractWheel) activity.findViewById(R.id.wheel_nd_shutter_speed2)).setCurrentItem(0);
        controller.pause().stop().restart().start().resume();
        assertEquals("0 | — | 0.00 | 1/4000 s | 30 s", row(activity, 0));
    }
}

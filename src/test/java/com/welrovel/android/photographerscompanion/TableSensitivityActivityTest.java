/*
 * Robolectric test that opens the film sensitivity table through the drawer helper, checks the
 * toolbar title and the number of rows, reads the four texts of one row once it is laid out, then
 * presses Up and expects the activity to finish.
 */
package com.welrovel.android.photographerscompanion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Film sensitivity table, opened from the main screen's drawer: ISO, DIN, ISO/DIN and GOST rows.
 */
@RunWith(RobolectricTestRunner.class)
public class TableSensitivityActivityTest {

    @Test
    public void drawerOpensTheIsoTableAndUpGoesBack() {
        TableSensitivityActivity activity = AppRunner.openDrawerItem(R.id.menuSensitivityId, TableSensitivityActivity.class).get();
        assertEquals("Film sensitivity", ((Toolbar) activity.findViewById(R.id.toolbar_table_sensitivity)).getTitle().toString());
        RecyclerView list = activity.findViewById(R.id.recycler_sensitivity);
        assertEquals(52, list.getAdapter().getItemCount());
        // ISO 100 is row 12: DIN 21°, GOST 90
        list.scrollToPosition(12);
        // Scrolling only requests a layout; idling the main looper lets the RecyclerView bind row
        // 12, otherwise findViewHolderForAdapterPosition would return null and the next line would
        // throw.
        ShadowLooper.idleMainLooper();
        View row = list.findViewHolderForAdapterPosition(12).itemView;
        assertEquals("100", ((TextView) row.findViewById(R.id.infoTitle)).getText().toString());
        assertEquals("21°", ((TextView) row.findViewById(R.id.infoSubtitle)).getText().toString());
        assertEquals("100/21°", ((TextView) row.findViewById(R.id.infoDetail)).getText().toString());
        assertEquals("90", ((TextView) row.findViewById(R.id.infoFooter)).getText().toString());
        // Up arrives as a click on the android.R.id.home menu item, and the activity must finish
        // in response.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}

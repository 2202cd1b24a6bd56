/*
 * Robolectric tests for the macro screen's two pages, close-up lens and extension tubes. Inputs
 * are set through sliders, wheel dialogs and simulated finger drags, and the shown results are
 * compared with values worked by hand in the comments. open seeds the distance-unit preference
 * before the activity is built, so the first layout already uses metric or imperial units. On each
 * page the magnification m drives most other results: depth of field 2 N c (1 + m) / m², field
 * size as sensor side / m, and, on the tubes page, working distance, effective aperture and light
 * loss. Further tests cover infinite focus, zero magnification, settings kept across a rebuild,
 * and the share text of whichever page is shown.
 */
package com.welrovel.android.photographerscompanion;

import static com.welrovel.android.photographerscompanion.AppRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.slider.Slider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Macro (tile 7): close-up lens page, extension tubes page, share and help. The default camera is
 * the CANON EOS 700D (22.3 x 14.9 mm: crop 1.613, circle of confusion 0.018625 mm), the default
 * lens 50 mm f/1.8 focusing down to 450 mm; without a chosen lens the focal wheel runs from 30 mm.
 */
@RunWith(RobolectricTestRunner.class)
public class MacroActivityTest {

    /** Opens the screen as tile 7 does, with the distance unit seeded (0 metric, 1 imperial). */
    private static ActivityController<MacroActivity> open(int unitSystem, boolean fromTile) {
        // commit writes synchronously before the activity is built, so the screen starts in the
        // seeded unit.
        AppRunner.prefs().edit().putInt("UnitDistance", unitSystem).commit();
        // fromTile goes through the main screen's tile path; otherwise the same tile intent is
        // built directly.
        ActivityController<MacroActivity> controller = fromTile ? AppRunner.openTile(7, MacroActivity.class)
                : Robolectric.buildActivity(MacroActivity.class, AppRunner.tileIntent(7)).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private static void slide(Activity activity, int id, int value) {
        ((Slider) activity.findViewById(id)).setValue(value);
    }

    /** Taps a wheel and types the value into its dialog; returns the dialog's title. */
    private static String type(Activity activity, int wheelId, String value) {
        activity.findViewById(wheelId).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The title is read before the positive click dismisses the dialog.
        String title = ((TextView) dialog.findViewById(R.id.Title)).getText().toString();
        ((EditText) dialog.findViewById(R.id.Edit)).setText(value);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return title;
    }

    /** Drags a wheel forward by the given number of items, as a finger does. */
    private static void drag(Activity activity, int wheelId, int items) {
        View wheel = activity.findViewById(wheelId);
        // A third of the wheel's height counts as one item. Math.max keeps the step at least 1
        // pixel when the view is unmeasured and its height is 0.
        int step = Math.max(1, wheel.getHeight() / 3);
        long now = SystemClock.uptimeMillis();
        // Down, move and up share one timestamp. The move goes up the screen by items × step
        // pixels from y = 500, which is the forward direction this helper uses.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 500, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 5, 500 - items * step, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 500 - items * step, 0));
    }

    @Test
    public void closeUpLensFromTheMainScreen() {
        MacroActivity activity = open(0, true).get();
        assertEquals("CANON EOS 700D", text(activity, R.id.textCamera));
        type(activity, R.id.wheel_focal, "50");
        type(activity, R.id.wheel_aperture, "8");
        // The helper returns the dialog title, which here confirms that this wheel is the dioptre
        // one.
        assertEquals("Dioptres", type(activity, R.id.wheel_diopters, "4"));
        // lens focused at 450 + 5 x 10 mm: subject at (500 + sqrt(300 x 500)) / 2 = 443.65 mm,
        // behind +4 dioptres 159.90 mm; m = 41.67 / (159.90 - 41.67) = 0.3524
        slide(activity, R.id.slider_min_distance, 5);
        assertEquals("50", text(activity, R.id.text_min_distance));
        // The total is the lens's 1000 / 50 = 20 dioptres plus the 4 typed.
        assertEquals("24.0", text(activity, R.id.text_total_diopters));
        assertEquals("68 mm", text(activity, R.id.text_effective_focal));
        // Matches f/8 × 1.613 = 12.9.
        assertEquals("f/12.9", text(activity, R.id.text_effective_aperture));
        assertEquals("216.25 mm", text(activity, R.id.text_focus_distance));
        // 1 / 0.3524 = 2.84, shown as the ratio 1:2.8.
        assertEquals("0.35x (1:2.8)", text(activity, R.id.text_magnification));
        assertEquals("Depth of field (f/8)", text(activity, R.id.text_depth_of_field_label));
        // 2 × 8 × 0.018625 × 1.3524 / 0.3524² = 3.24 mm. The field size below is 22.3 / 0.3524 by
        // 14.9 / 0.3524.
        assertEquals("3.24 mm", text(activity, R.id.text_depth_of_field));
        assertEquals("63.28 mm x 42.28 mm", text(activity, R.id.text_field_size));
        // The wanted-depth row stays hidden until a wanted depth is set below.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_max_distance).getVisibility());
        // a wanted depth of 5 mm needs N = 5 m² / (2 c (1 + m)) = 12.33
        slide(activity, R.id.slider_max_distance, 10);
        assertEquals("≈ 5.0 mm", text(activity, R.id.text_max_distance));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_max_distance).getVisibility());
        assertEquals("Wanted depth (≈ 5.0 mm)", text(activity, R.id.text_max_distance_label));
        assertEquals("f/12.3", text(activity, R.id.text_max_distance_aperture));
    }

    @Test
    public void imperialUnitsAndTheUnitWheels() {
        // 30 mm f/1 focused at its 450 mm minimum: m = 30 / 387.68 = 0.0774
        MacroActivity activity = open(1, false).get();
        // 450 mm / 25.4 = 17.72 in, both on the slider label and in the result.
        assertEquals("17.72", text(activity, R.id.text_min_distance));
        assertEquals("17.72 in", text(activity, R.id.text_focus_distance));
        assertEquals("0.26 in", text(activity, R.id.text_depth_of_field));
        // The sensor sides divided by m = 0.0774 give 288.17 × 192.55 mm, or 11.35 × 7.58 in over
        // 25.4.
        assertEquals("11.35 in x 7.58 in", text(activity, R.id.text_field_size));
        // One step forward on the result-unit wheel moves from inches to feet: 17.72 / 12 = 1.48,
        // 11.35 / 12 = 0.95 and 7.58 / 12 = 0.63.
        drag(activity, R.id.wheel_result_unit, 1);
        assertEquals("1.48 ft", text(activity, R.id.text_focus_distance));
        assertEquals("0.95 ft x 0.63 ft", text(activity, R.id.text_field_size));
        // The input-distance unit is a separate wheel: moving it to feet changes only the slider
        // label, now also 1.48.
        drag(activity, R.id.wheel_min_distance_unit, 1);
        assertEquals("1.48", text(activity, R.id.text_min_distance));
        assertEquals("1.48 ft", text(activity, R.id.text_focus_distance));
    }

    @Test
    public void lensFocusBranches() {
        MacroActivity activity = open(0, false).get();
        // at infinity without a close-up lens nothing is in focus
        slide(activity, R.id.slider_min_distance, 60);
        assertEquals("∞", text(activity, R.id.text_min_distance));
        assertEquals("—", text(activity, R.id.text_focus_distance));
        assertEquals("0.00x (1:∞)", text(activity, R.id.text_magnification));
        assertEquals("—", text(activity, R.id.text_depth_of_field));
        assertEquals(View.GONE, activity.findViewById(R.id.text_field_size).getVisibility());
        // past the 10 mm steps (35 for a 450 mm minimum) the slider steps by 50 mm: 350 + 5 x 50 + 450
        slide(activity, R.id.slider_min_distance, 40);
        // The 1050 mm focus shows on the label as 105, and the field-size row is visible again.
        assertEquals("105", text(activity, R.id.text_min_distance));
        assertEquals("1050.00 mm", text(activity, R.id.text_focus_distance));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_field_size).getVisibility());
        // closer than four focal lengths: m = 2 f x 4 / 450 - 1 = 2.56 for 200 mm
        slide(activity, R.id.slider_min_distance, 0);
        // Back at slider 0 the focus is 450 mm, below 4 × 200 = 800 mm, which selects the formula
        // above. The ratio 2:0.8 matches 2 / 2.56 = 0.78.
        type(activity, R.id.wheel_focal, "200");
        assertEquals("450.00 mm", text(activity, R.id.text_focus_distance));
        assertEquals("2.56x (2:0.8)", text(activity, R.id.text_magnification));
    }

    @Test
    public void extensionTubesPage() {
        MacroActivity activity = open(0, false).get();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        // 50 mm f/1.8 with 20 mm of tubes focused at 450 + 10 x 50 mm: m = 20/50 + 50/900 = 0.4556
        slide(activity, R.id.tube_extension_slider, 20);
        slide(activity, R.id.tube_focus_slider, 10);
        assertEquals("20.00 mm", text(activity, R.id.tube_extension_text));
        assertEquals("950.00 mm", text(activity, R.id.tube_focus_text));
        assertEquals("0.46x", text(activity, R.id.tube_magnification));
        // Working distance f (1 + 1 / m) = 50 × (1 + 2.195) = 159.76 mm.
        assertEquals("159.76 mm", text(activity, R.id.tube_working_distance));
        // N (1 + m) = 1.8 × 1.4556 = 2.62, shown as f/2.6. Light loss 2 log2(1 + m) = 1.08, shown
        // as 1.1 EV.
        assertEquals("f/2.6", text(activity, R.id.tube_effective_aperture));
        assertEquals("1.1 EV", text(activity, R.id.tube_light_loss));
        // 2 × 1.8 × 0.018625 × 1.4556 / 0.4556² = 0.47 mm. The field is 22.3 / 0.4556 = 48.95 by
        // 14.9 / 0.4556 = 32.71.
        assertEquals("0.47 mm", text(activity, R.id.tube_depth_of_field));
        assertEquals("48.95 x 32.71 mm", text(activity, R.id.tube_field_size));
    }

    @Test
    public void extensionTubesWithoutMagnification() {
        MacroActivity activity = open(0, false).get();
        // With no tubes and focus at ∞, m is 0. The aperture stays at f/1.8 with no loss, and
        // working distance, depth and field, whose formulas divide by m, show dashes.
        slide(activity, R.id.tube_extension_slider, 0);
        assertEquals("∞", text(activity, R.id.tube_focus_text));
        assertEquals("0.00x", text(activity, R.id.tube_magnification));
        assertEquals("f/1.8", text(activity, R.id.tube_effective_aperture));
        assertEquals("0.0 EV", text(activity, R.id.tube_light_loss));
        assertEquals("—", text(activity, R.id.tube_working_distance));
        assertEquals("—", text(activity, R.id.tube_depth_of_field));
        assertEquals("—", text(activity, R.id.tube_field_size));
    }

    @Test
    public void bothPagesKeepTheirSettings() {
        ActivityController<MacroActivity> controller = open(0, false);
        MacroActivity activity = controller.get();
        type(activity, R.id.wheel_focal, "50");
        // Tubes of 30 mm and focus at 450 + 2 × 50 = 550 mm, both expected back after the rebuild.
        slide(activity, R.id.tube_extension_slider, 30);
        slide(activity, R.id.tube_focus_slider, 2);
        controller.pause().stop().destroy();
        activity = open(0, false).get();
        // 1000 / 50 = 20 dioptres shows that the typed 50 mm survived the rebuild.
        assertEquals("20.0", text(activity, R.id.text_total_diopters));
        // 30/50 + 50/(550 - 50)
        assertEquals("0.70x", text(activity, R.id.tube_magnification));
    }

    @Test
    public void menuSharesTheShownPageAndOpensHelp() {
        MacroActivity activity = open(0, false).get();
        shadowOf(activity).clickMenuItem(R.id.actionShare);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the send intent as its EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Close-up lens", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Defaults without a chosen lens are 30 mm at f/1 focused at 450 mm, so m = 0.0774. Depth
        // is 2 × 1 × 0.018625 × 1.0774 / 0.0774² = 6.70 mm, and no close-up lens shows as a dash.
        assertEquals("CANON EOS 700D (x1.6)\n\n30 mm, f/1.0, Close-up lens —\n"
                + "Focus distance\n   450.00 mm\nMagnification\n   0.08x (1:12.9)\n"
                + "Depth of field\n   Depth of field (f/1) ➜ 6.70 mm\n"
                + "Field size\n   288.17 mm x 192.55 mm\n", send.getStringExtra(Intent.EXTRA_TEXT));

        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        shadowOf(activity).clickMenuItem(R.id.actionShare);
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Extension tubes", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The tubes page's defaults are 25 mm at infinite focus with the 50 mm f/1.8 lens. So m =
        // 25 / 50 = 0.5, working distance 50 × 3 = 150 mm, aperture 1.8 × 1.5 = 2.7 and loss 2
        // log2 1.5 = 1.17, shown as 1.2 EV. Depth is 0.40 mm, and the field is the sensor sides
        // divided by 0.5.
        assertEquals("CANON EOS 700D (x1.6)\n\n50 mm, f/1.8, +25 mm\nMagnification 0.50x\n"
                + "Working distance 150.00 mm\nEffective aperture f/2.7\nLight loss 1.2 EV\n"
                + "Depth of field 0.40 mm\nField size 44.60 x 29.80 mm\n", send.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(activity).clickMenuItem(R.id.actionHelp);
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("https://sites.google.com/view/examplesite/help/macro", help.getDataString());
        // The toolbar's up button finishes the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}

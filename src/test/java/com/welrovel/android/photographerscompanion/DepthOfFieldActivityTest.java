/*
 * Robolectric tests that drive the depth-of-field screen through its real views and check the text
 * each view shows. The helpers open a wheel's dialog and confirm a typed value, tap a slider, drag
 * a wheel by one item, or confirm an edit box as the keyboard would. start() stores metric units,
 * builds the screen from the tile 2 intent (through the tile or directly) and types 50 mm and f/4,
 * so the tests that use it begin at the same lens and at a 2 m focus. The tests then cover the
 * limits page, the blur page, the menu, and what survives pause, recreation and a fresh build;
 * EquivalentExposureActivityTest reuses drag.
 */
package com.welrovel.android.photographerscompanion;

import static com.welrovel.android.photographerscompanion.AppRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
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
 * Depth of field screen (tile 2): the limits page, the blur page, the menu and the kept settings.
 * Camera: the default CANON EOS 700D (22.3 x 14.9 mm, 5184 px wide, CoC diagonal / 1440 = 18.6 µm).
 */
@RunWith(RobolectricTestRunner.class)
public class DepthOfFieldActivityTest {

    /** Taps a wheel and confirms the value typed into its dialog. */
    private static void type(Activity activity, int wheelId, String value) {
        // The click opens the wheel's dialog, and getLatestAlertDialog returns the most recently
        // shown one, so the click must come before the lookup.
        activity.findViewById(wheelId).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.Edit)).setText(value);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The OK handler may post work to the main looper, so idling here lets the screen update
        // before any assertion reads it.
        ShadowLooper.idleMainLooper();
    }

    /** A tap at x: the slider takes the value there and reports the end of the touch. */
    static void tap(View slider, float x) {
        // Both events share t as their down time, and the UP comes 50 ms later, so the slider sees
        // one finished gesture; the vertical middle keeps the touch on the track.
        long t = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, slider.getHeight() / 2f, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, slider.getHeight() / 2f, 0));
    }

    /** Drags a vertical wheel by one item: +1 the next item, -1 the previous. */
    static void drag(View wheel, int direction) {
        long t = SystemClock.uptimeMillis();
        // getHeight() / 3 is integer division. For a 300 px wheel, y = 150, and direction +1 gives
        // to = 150 − 101 = 49, a move up of a third of the height plus one pixel.
        float y = wheel.getHeight() / 2f, to = y - direction * (wheel.getHeight() / 3 + 1);
        // The fixed x of 10 only needs to fall inside the wheel; the vertical move is what turns
        // it.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, to, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, to, 0));
    }

    /**
     * Sets the text and fires the IME done action, so the value reaches the screen through its
     * editor-action path, as it would from the keyboard.
     */
    private static void done(Activity activity, int editId, String value) {
        EditText edit = activity.findViewById(editId);
        edit.setText(value);
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** Metric units, the screen as tile 2 opens it, 50 mm and f/4 typed into the wheels' dialogs. */
    private static ActivityController<DepthOfFieldActivity> start(boolean fromTile) {
        // commit() writes synchronously, so metric units are stored before the activity is built
        // and reads them.
        AppRunner.prefs().edit().putInt("UnitDistance", 0).commit();
        // fromTile chooses between opening through tile 2 and building straight from the tile's
        // intent; both run setup.
        ActivityController<DepthOfFieldActivity> controller = fromTile ? AppRunner.openTile(2, DepthOfFieldActivity.class)
                : Robolectric.buildActivity(DepthOfFieldActivity.class, AppRunner.tileIntent(2)).setup();
        ShadowLooper.idleMainLooper();
        type(controller.get(), R.id.FocalLengthWheel, "50");
        type(controller.get(), R.id.ApertureWheel, "4");
        return controller;
    }

    @Test
    public void typedFocalAndApertureGiveTheLimitsAndHyperfocalDistance() {
        // Equivalent values use a crop of about 1.613 (43.27 mm full-frame diagonal over this
        // sensor's 26.82 mm): 50 × 1.613 = 80.7 shows as 81 mm, and f/4 × 1.613 = 6.45 shows as
        // f/6.5.
        DepthOfFieldActivity activity = start(true).get();
        // 50 mm and f/4 on a 1.61 crop; focus 2 m; H = 50² / (4 · 18.62 µm) = 33.56 m
        assertEquals("81 mm", text(activity, R.id.EquivalentTextView));
        assertEquals("f/6.5", text(activity, R.id.ExposureValueTextView));
        // The focus text carries a leading space before the number.
        assertEquals(" 2", text(activity, R.id.focusDistanceIsoTextView));
        assertEquals("1.89 m", text(activity, R.id.near_limit_text));
        assertEquals("2.12 m", text(activity, R.id.far_limit_text));
        assertEquals("0.23 m", text(activity, R.id.depth_of_field_text));
        // The two depths add up to the depth of field, and their shares add up to 100%.
        assertEquals("0.11 m (47%)", text(activity, R.id.near_depth_text));
        assertEquals("0.12 m (53%)", text(activity, R.id.far_depth_text));
        assertEquals("Hyperfocal distance (CoC 18.6 µm)", text(activity, R.id.hyperfocal_label));
        assertEquals("33.56 m", text(activity, R.id.hyperfocal_text));
        assertEquals("f/7.3", text(activity, R.id.effective_aperture_text));
        // the stored wanted depth 2 m and hyperfocal distance 48 m: f/(2 · 4 / 0.233) and f/(50² / (18.62 µm · 48 m))
        assertEquals("f/34.3", text(activity, R.id.dof_aperture_text));
        assertEquals("f/2.8", text(activity, R.id.hyperfocal_aperture_text));
        assertNotNull(((ImageView) activity.findViewById(R.id.dof_scale_image)).getDrawable());
    }

    @Test
    public void emptyDialogsTakeTheLensValues() {
        // Builds without start(), so the two dialogs below are confirmed empty rather than with 50
        // and 4.
        AppRunner.prefs().edit().putInt("UnitDistance", 0).commit();
        DepthOfFieldActivity activity = Robolectric.buildActivity(DepthOfFieldActivity.class, AppRunner.tileIntent(2)).setup().get();
        // the default lens: 50 mm, and f/1.8, whose nearest whole stop (the camera's step) is f/2
        type(activity, R.id.FocalLengthWheel, "");
        type(activity, R.id.ApertureWheel, "");
        assertEquals("81 mm", text(activity, R.id.EquivalentTextView));
        // f/2 × 1.613 = 3.23, shown as f/3.2.
        assertEquals("f/3.2", text(activity, R.id.ExposureValueTextView));
    }

    @Test
    public void wantedDepthAndHyperfocalDistanceGiveTheirApertures() {
        DepthOfFieldActivity activity = start(false).get();
        done(activity, R.id.dof_edit, "0.5");
        assertEquals("f/8.6", text(activity, R.id.dof_aperture_text));
        assertEquals("f/10.7", text(activity, R.id.dof_equivalent_aperture_text));
        // 50² / (0.01862 mm × 10,000 mm) = 2500 / 186.2 = 13.43, shown as f/13.4.
        done(activity, R.id.hyperfocal_edit, "10");
        assertEquals("f/13.4", text(activity, R.id.hyperfocal_aperture_text));
        assertEquals("f/13.4", text(activity, R.id.hyperfocal_equivalent_aperture_text));
        // a hyperfocal distance no aperture reaches (below f/1)
        done(activity, R.id.hyperfocal_edit, "99999");
        assertEquals("\u2205", text(activity, R.id.hyperfocal_aperture_text));
        assertEquals("\u2205", text(activity, R.id.hyperfocal_equivalent_aperture_text));
    }

    @Test
    public void distanceSliderAndUnitWheelMoveTheFocus() {
        ActivityController<DepthOfFieldActivity> controller = start(false);
        DepthOfFieldActivity activity = controller.get();
        Slider distance = activity.findViewById(R.id.DistanceSlider);
        // the far end: 900 m, past the hyperfocal distance; the blur page's background follows
        tap(distance, distance.getWidth());
        assertEquals(" 900", text(activity, R.id.focusDistanceIsoTextView));
        assertEquals("32.35 m", text(activity, R.id.near_limit_text));
        // The depth in front is 900 − 32.35 = 867.65 m.
        assertEquals("867.65 m", text(activity, R.id.near_depth_text));
        // With the focus past the hyperfocal distance, the far limit and everything measured from
        // it show as infinity.
        assertEquals("\u221e", text(activity, R.id.far_limit_text));
        assertEquals("\u221e", text(activity, R.id.depth_of_field_text));
        assertEquals("\u221e", text(activity, R.id.far_depth_text));
        assertEquals("\u2205", text(activity, R.id.dof_aperture_text));
        assertEquals(" 900 m", text(activity, R.id.backgroundText));
        assertEquals("0.001 mm\n0 px", text(activity, R.id.depthOfFieldInfinity));
        // both pages keep the focus when the screen comes back, and when it is turned
        controller.pause().stop().restart().start().resume();
        assertEquals("32.35 m", text(activity, R.id.near_limit_text));
        assertEquals("0.001 mm\n0 px", text(activity, R.id.depthOfFieldInfinity));
        // recreate() returns a new instance, which is why activity and the slider are looked up
        // again before they are used.
        activity = controller.recreate().get();
        ShadowLooper.idleMainLooper();
        assertEquals("32.35 m", text(activity, R.id.near_limit_text));
        assertEquals("0.001 mm\n0 px", text(activity, R.id.depthOfFieldInfinity));
        distance = activity.findViewById(R.id.DistanceSlider);
        // the near end: 1 m; the blur page's foreground follows
        tap(distance, 0);
        assertEquals(" 1", text(activity, R.id.focusDistanceIsoTextView));
        assertEquals("0.97 m", text(activity, R.id.near_limit_text));
        assertEquals("1.03 m", text(activity, R.id.far_limit_text));
        assertEquals("0.03 m (49%)", text(activity, R.id.near_depth_text));
        assertEquals(" 1 m", text(activity, R.id.foregroundText));
        // m → cm: the focus is now 1 cm, under 0.004 · f, where the limits sit evenly around it
        drag(activity.findViewById(R.id.DistanceUnitWheel), -1);
        assertEquals("0.99 cm", text(activity, R.id.near_limit_text));
        assertEquals("1.01 cm", text(activity, R.id.far_limit_text));
        assertEquals("0.01 cm (50%)", text(activity, R.id.far_depth_text));
        // The hyperfocal distance is unchanged, only shown in cm: 33.5573 m, which appeared
        // earlier as 33.56 m.
        assertEquals("3355.73 cm", text(activity, R.id.hyperfocal_text));
        assertEquals(" 1 cm", text(activity, R.id.foregroundText));
    }

    @Test
    public void blurPageSlidersStayOnTheirSideOfTheFocus() {
        DepthOfFieldActivity activity = start(false).get();
        Slider foreground = activity.findViewById(R.id.foregroundSlider);
        Slider background = activity.findViewById(R.id.backgroundSlider);
        // foreground 1 m, focus 2 m, background 3 m: blur f² (s - d) / (N d s) on the sensor, 232.5 px a mm
        tap(foreground, 0);
        assertEquals(" 1 m", text(activity, R.id.foregroundText));
        assertEquals("0.313 mm\n73 px", text(activity, R.id.depthOfFieldNear));
        assertEquals("0.104 mm\n24 px", text(activity, R.id.depthOfFieldFar));
        assertEquals("0.313 mm\n73 px", text(activity, R.id.depthOfFieldInfinity));
        assertNotNull(((ImageView) activity.findViewById(R.id.diagramImage)).getDrawable());
        // neither slider may cross the focus (index 1, 2 m)
        foreground.setValue(5);
        background.setValue(0);
        assertEquals(1f, foreground.getValue(), 0);
        assertEquals(1f, background.getValue(), 0);
        assertEquals(" 2 m", text(activity, R.id.foregroundText));
        assertEquals(" 2 m", text(activity, R.id.backgroundText));
    }

    @Test
    public void menuSharesTheShownPageAndOpensHelp() {
        DepthOfFieldActivity activity = start(false).get();
        // Share starts a chooser that wraps the actual send intent in EXTRA_INTENT.
        shadowOf(activity).clickMenuItem(R.id.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Depth of field", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("CANON EOS 700D (x1.6)\n\n50 mm, f/4.0, 2 m\nDepth of field: 0.23 m\nIn front: 0.11 m (47%)\n"
                + "Behind: 0.12 m (53%)\nNear limit: 1.89 m\nFar limit: 2.12 m\nHyperfocal distance (CoC 18.6 µm) 33.56 m\n",
                share.getStringExtra(Intent.EXTRA_TEXT));
        // the blur page, after one more change of the settings
        ((ViewPager) activity.findViewById(R.id.flipper)).setCurrentItem(1);
        type(activity, R.id.ApertureWheel, "4");
        shadowOf(activity).clickMenuItem(R.id.share);
        share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Blur", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("CANON EOS 700D (x1.6)\n\n50 mm, f/4.0, 2 m\nForeground: 2 m\nBackground: 3 m\n"
                + "0.000 mm (0 px) \u25b3 0.104 mm (24 px)   \u221e 0.313 mm (73 px)\n", share.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(activity).clickMenuItem(R.id.help);
        // Help starts a view intent whose data is the help page address.
        assertEquals("https://sites.google.com/view/examplesite/help/depthoffield", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void settingsAreKeptBetweenStarts() {
        ActivityController<DepthOfFieldActivity> controller = start(false);
        DepthOfFieldActivity activity = controller.get();
        tap(activity.findViewById(R.id.DistanceSlider), 0);
        ((Slider) activity.findViewById(R.id.backgroundSlider)).setValue(10);
        done(activity, R.id.dof_edit, "0.5");
        // destroy() ends this instance, so the new build can only get these values from what the
        // screen stored.
        controller.pause().stop().destroy();
        activity = Robolectric.buildActivity(DepthOfFieldActivity.class, AppRunner.tileIntent(2)).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("81 mm", text(activity, R.id.EquivalentTextView));
        assertEquals("f/6.5", text(activity, R.id.ExposureValueTextView));
        assertEquals(" 1", text(activity, R.id.focusDistanceIsoTextView));
        assertEquals("0.97 m", text(activity, R.id.near_limit_text));
        // The wanted depth comes back formatted with two decimals.
        assertEquals("0.50", text(activity, R.id.dof_edit));
        assertEquals(" 1 m", text(activity, R.id.foregroundText));
        assertEquals(" 11 m", text(activity, R.id.backgroundText));
    }
}

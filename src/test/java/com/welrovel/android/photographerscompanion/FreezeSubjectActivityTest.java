/*
 * Robolectric tests for FreezeSubjectActivity check the shutter time needed to freeze a moving
 * subject as the inputs change. The inputs are subject buttons, typed focal length and speed, the
 * focus distance slider, the orientation and sharpness toggles, and the speed unit wheel. The type
 * helper confirms a wheel dialog, touch sends one motion event, and tapSlider and dragOneItem
 * build gestures out of touch. Preferences are committed before each build so the activity starts
 * with them, and the class-named preferences seed the wheel positions. A selected subject button
 * is recognised by a colour filter on its drawable, and a toggle by the resource its drawable came
 * from.
 */
package com.welrovel.android.photographerscompanion;

import static com.welrovel.android.photographerscompanion.AppRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.slider.Slider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import antistatic.spinnerwheel.AbstractWheel;
import ui.ViewIds;

/**
 * Freeze subject screen (tile 5) with the default CANON EOS 700D (diagonal 26.82 mm, crop 1.613):
 * t = k·(d − f) / (f·v), k = diagonal/1440 at normal sharpness, times 1, 2 or 4 for the orientation.
 */
@RunWith(RobolectricTestRunner.class)
public class FreezeSubjectActivityTest {

    private static Intent metricIntent() {
        AppRunner.prefs().edit().putInt("UnitDistance", 0).commit();
        return AppRunner.tileIntent(5);
    }

    /**
     * A button counts as selected when its drawable carries a colour filter. An unselected one has
     * none, which the null checks below rely on.
     */
    private static boolean tinted(FreezeSubjectActivity activity, int id) {
        return ((ImageView) activity.findViewById(id)).getDrawable().getColorFilter() != null;
    }

    private static void type(FreezeSubjectActivity activity, int wheelId, String value) {
        activity.findViewById(wheelId).performClick();
        // The wheel click shows the entry dialog, and the shadow returns the latest one shown.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.Edit)).setText(value);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the activity posted, so the recomputed texts are in place before the
        // caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private static void touch(View view, int action, float x, float y) {
        // Both event times are the current uptime. dispatchTouchEvent handles the event before it
        // returns, so the event can be recycled right away.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Taps the slider where the value lies, as a finger that lets go there. */
    static void tapSlider(Slider slider, float value) {
        // Maps the value to a pixel x: the padding plus the value's share of the range times the
        // track width. For example, with a range of 0 to 18, a padding of 20 and a width of 360,
        // value 9 gives x = 200.
        float x = slider.getTrackSidePadding()
                + (value - slider.getValueFrom()) / (slider.getValueTo() - slider.getValueFrom()) * slider.getTrackWidth();
        touch(slider, MotionEvent.ACTION_DOWN, x, slider.getHeight() / 2f);
        touch(slider, MotionEvent.ACTION_UP, x, slider.getHeight() / 2f);
    }

    /** Drags a wheel by one item down its list, as a finger moving up. */
    private static void dragOneItem(AbstractWheel wheel) {
        // The height is divided as an integer, and the max keeps the step at one pixel or more
        // even when the wheel has no height. With a height of 150, the finger goes down at y 149
        // and moves up 50 pixels to 99, a third of the wheel, which the test counts as one item.
        float step = Math.max(1, wheel.getHeight() / 3);
        touch(wheel, MotionEvent.ACTION_DOWN, 10, wheel.getHeight() - 1);
        touch(wheel, MotionEvent.ACTION_MOVE, 10, wheel.getHeight() - 1 - step);
        touch(wheel, MotionEvent.ACTION_UP, 10, wheel.getHeight() - 1 - step);
    }

    @Test
    public void subjectButtonFromTheMainScreenGivesTheFreezingTime() {
        metricIntent();
        FreezeSubjectActivity activity = AppRunner.openTile(5, FreezeSubjectActivity.class).get();
        // The 50 km/h subject button moves the speed wheel to item 23 and tints itself.
        activity.findViewById(ViewIds.imageSubject50Kmh).performClick();
        assertEquals("50.0 km/h", text(activity, ViewIds.textSpeed));
        assertEquals(23, ((AbstractWheel) activity.findViewById(ViewIds.wheelSpeed)).getCurrentItem());
        assertTrue(tinted(activity, ViewIds.imageSubject50Kmh));
        // 3 mm at 2 m: 0.018625 · 1.997 / (3 · 13.89 m/s) = 1/1120 s; handheld 1/(3 × 1.613) = 1/5 s
        assertEquals("1/1120 s", text(activity, ViewIds.textExposureTime));
        assertEquals("1/5 s", text(activity, ViewIds.textHandheldExposure));
        // Choosing another button moves the tint: the new button gains a filter and the old one
        // loses it.
        activity.findViewById(ViewIds.imageSubject9Kmh).performClick();
        assertEquals("9.0 km/h", text(activity, ViewIds.textSpeed));
        assertTrue(tinted(activity, ViewIds.imageSubject9Kmh));
        assertNull(((ImageView) activity.findViewById(ViewIds.imageSubject50Kmh)).getDrawable().getColorFilter());
    }

    @Test
    public void typedFocalAndSpeedAndTheReleasedFocusSliderRecompute() {
        FreezeSubjectActivity activity = Robolectric.buildActivity(FreezeSubjectActivity.class, metricIntent()).setup().get();
        // This is the result for the start-up values, before anything is typed.
        assertEquals("1/22 s", text(activity, ViewIds.textExposureTime));
        type(activity, ViewIds.wheelFocal, "50");
        // The equivalent focal length is the typed 50 mm times the crop of 1.613, which is 80.65
        // and is shown rounded as 81 mm.
        assertEquals("81 mm", text(activity, ViewIds.textEquivalentFocalLength));
        assertEquals("1/382 s", text(activity, ViewIds.textExposureTime));
        // the distance shows while dragging, the time only once the finger lets go
        Slider slider = activity.findViewById(ViewIds.sliderFocusDistance);
        slider.setValue(9);
        assertEquals(" 10", text(activity, ViewIds.textFocusDistance));
        assertEquals("1/382 s", text(activity, ViewIds.textExposureTime));
        tapSlider(slider, 9);
        // Moving from the start-up distance to 10 m lengthens the time from 1/382 s to 1/75 s,
        // since t grows with d − f.
        assertEquals("1/75 s", text(activity, ViewIds.textExposureTime));
        // 100 km/h has no subject button: the wheel value itself is the speed
        type(activity, ViewIds.wheelSpeed, "100");
        // Typing 100 puts the speed wheel at item 33.
        assertEquals(33, ((AbstractWheel) activity.findViewById(ViewIds.wheelSpeed)).getCurrentItem());
        assertEquals("100.0 km/h", text(activity, ViewIds.textSpeed));
        // 100 km/h is 27.78 m/s, so t = 0.018625 · 9950 / (50 · 27778) = 1/7495 s. That is half
        // the 1/3747 s that 50 km/h gives at the same focal length and distance.
        assertEquals("1/7495 s", text(activity, ViewIds.textExposureTime));
    }

    @Test
    public void orientationAndSharpnessScaleTheTimeAndComeBackOnTheNextStart() {
        Intent intent = metricIntent();
        // 50 mm, 50 km/h, 10 m
        RuntimeEnvironment.getApplication()
                .getSharedPreferences(FreezeSubjectActivity.class.getName(), Context.MODE_PRIVATE).edit().putInt("FocalItem", 31).putInt("SpeedItem", 23)
                .putInt("FocusDistanceIndex", 9).commit();
        // The keys committed just above go into the class-named preferences that the activity
        // reads when it starts, so its wheels open at 50 mm, 50 km/h and 10 m.
        ActivityController<FreezeSubjectActivity> controller = Robolectric.buildActivity(FreezeSubjectActivity.class, intent).setup();
        FreezeSubjectActivity activity = controller.get();
        assertTrue(tinted(activity, ViewIds.imageSubject50Kmh));
        // Working in mm and mm/s, t = 0.018625 · (10000 − 50) / (50 · 13889) = 0.000267 s, shown
        // as 1/3747 s.
        assertEquals("1/3747 s", text(activity, ViewIds.textExposureTime));
        // One click sets the orientation factor to 2, which doubles t: 3747 / 2 = 1873.5, shown as
        // 1/1874 s.
        activity.findViewById(ViewIds.imageSubjectOrientation).performClick();
        assertEquals(R.drawable.orientation_factor2, resId(activity, ViewIds.imageSubjectOrientation));
        assertEquals("1/1874 s", text(activity, ViewIds.textExposureTime));
        // high sharpness: k = diagonal/3000
        activity.findViewById(ViewIds.imageSharpness).performClick();
        assertEquals(R.drawable.sharpness_high, resId(activity, ViewIds.imageSharpness));
        // k = 26.82 / 3000 = 0.00894, and 0.00894 · 9950 / 694450 · 2 = 0.000256 s, shown as
        // 1/3903 s.
        assertEquals("1/3903 s", text(activity, ViewIds.textExposureTime));
        // low sharpness: k = diagonal/732
        activity.findViewById(ViewIds.imageSharpness).performClick();
        assertEquals(R.drawable.sharpness_low, resId(activity, ViewIds.imageSharpness));
        // k = 26.82 / 732 = 0.0366, which gives 0.00105 s with the factor 2, shown as 1/952 s.
        assertEquals("1/952 s", text(activity, ViewIds.textExposureTime));
        controller.pause().stop().destroy();

        // Rebuilt from the same intent, the screen comes back with the speed, the distance, low
        // sharpness and factor 2, so the time is again 1/952 s.
        activity = Robolectric.buildActivity(FreezeSubjectActivity.class, intent).setup().get();
        assertEquals("50.0 km/h", text(activity, ViewIds.textSpeed));
        assertEquals(" 10", text(activity, ViewIds.textFocusDistance));
        assertEquals("1/952 s", text(activity, ViewIds.textExposureTime));
    }

    @Test
    public void imperialUnitsAndASpeedUnitChange() {
        AppRunner.prefs().edit().putInt("UnitDistance", 1).commit();
        FreezeSubjectActivity activity = Robolectric.buildActivity(FreezeSubjectActivity.class, AppRunner.tileIntent(5)).setup().get();
        // In feet the same subject button still stands for 50 km/h, and the focus distance reads 2
        // ft, which is 0.61 m.
        activity.findViewById(ViewIds.imageSubject50Kmh).performClick();
        // 50 km/h is the 32 mph button of the speed wheel; 2 ft = 0.61 m
        assertEquals(18, ((AbstractWheel) activity.findViewById(ViewIds.wheelSpeed)).getCurrentItem());
        // 50 km/h is 31.07 mph, shown to one decimal, while the wheel sits on its 32 item.
        assertEquals("31.1 mph", text(activity, ViewIds.textSpeed));
        assertEquals("1/3688 s", text(activity, ViewIds.textExposureTime));
        // mph → fps: no button stands at 32 fps, so the wheel's 32 is read in fps
        dragOneItem(activity.findViewById(ViewIds.wheelSpeedUnit));
        assertEquals("32.0 fps", text(activity, ViewIds.textSpeed));
        // 32 fps is 9.75 m/s, slower than 13.89 m/s, so the time lengthens from 1/3688 s to 1/2590
        // s.
        assertEquals("1/2590 s", text(activity, ViewIds.textExposureTime));
        // No subject button stands at 32 fps, so the 50 km/h button loses its tint.
        assertNull(((ImageView) activity.findViewById(ViewIds.imageSubject50Kmh)).getDrawable().getColorFilter());
    }

    @Test
    public void menuSharesTheValuesOpensHelpAndGoesBack() {
        FreezeSubjectActivity activity = Robolectric.buildActivity(FreezeSubjectActivity.class, metricIntent()).setup().get();
        activity.findViewById(ViewIds.imageSubject50Kmh).performClick();
        // The share intent sits inside the started intent as EXTRA_INTENT. Its body lists the
        // focal length, speed, distance and time shown on screen.
        shadowOf(activity).clickMenuItem(ViewIds.actionShare);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Freeze subject", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("CANON EOS 700D (x1.6)\n\nFocal length 3 mm\nSubject speed 50 km/h\nFocus distance 2 m\n"
                + "Exposure time 1/1120 s\n", share.getStringExtra(Intent.EXTRA_TEXT));
        // Help starts an intent whose data string is this screen's help page.
        shadowOf(activity).clickMenuItem(ViewIds.actionHelp);
        assertEquals("https://sites.google.com/view/examplesite/help/freezesubject",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // The toolbar's home item finishes the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    private static int resId(FreezeSubjectActivity activity, int id) {
        // The drawable's shadow reports the resource it was created from, so the state of each
        // toggle is compared by resource id.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

}

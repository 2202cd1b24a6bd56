/*
 * Robolectric tests drive FlashActivity the way a user would: they open wheel dialogs, type
 * values, touch the distance slider and pick menu items, then read the shown text back. The tap,
 * type and tapSlider helpers hold all the input handling, so each test is a sequence of inputs and
 * asserted strings. metricIntent writes the UnitDistance preference before any activity is built,
 * so the screen sees metres when it starts. Two lock buttons switch the result between the
 * distance and the aperture. The last test checks that the chosen mode and values survive
 * finishing, destroying and rebuilding the activity.
 */
package com.welrovel.android.photographerscompanion;

import static com.welrovel.android.photographerscompanion.AppRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.slider.Slider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import common.ViewIds;

/**
 * Flash screen (tile 6) with the default CANON EOS 700D (ISO from 100, crop 1.613):
 * GN·√(ISO / power) = aperture × distance × 10.
 */
@RunWith(RobolectricTestRunner.class)
public class FlashActivityTest {

    /**
     * Clicking a wheel opens its entry dialog, and ShadowAlertDialog hands back the most recently
     * shown one. The cast holds only if the click really showed an AlertDialog.
     */
    private static AlertDialog tap(FlashActivity activity, int wheelId) {
        activity.findViewById(wheelId).performClick();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void type(FlashActivity activity, int wheelId, String value) {
        AlertDialog dialog = tap(activity, wheelId);
        ((EditText) dialog.findViewById(R.id.Edit)).setText(value);
        // The positive button applies the typed text. Idling the main looper afterwards runs any
        // work the activity posted, so the caller's asserts see the recomputed result.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the slider where the value lies, as a finger that lets go there. */
    private static void tapSlider(Slider slider, float value) {
        // Maps a slider value to a pixel x inside the track: the side padding plus the value's
        // fraction of the range times the track width. For example, with a range of 0 to 18, a
        // padding of 20 and a width of 360, value 9 lands at 20 + 0.5 · 360 = 200.
        float x = slider.getTrackSidePadding()
                + (value - slider.getValueFrom()) / (slider.getValueTo() - slider.getValueFrom()) * slider.getTrackWidth();
        // A down and an up at the same point make a tap. As the test shows, the result is
        // recomputed on this release and not by setValue alone.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, slider.getHeight() / 2f, 0);
            slider.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** GN 40 m, 1/4 power, f/5.6 typed in their dialogs; ISO 100. */
    private static void typeGn40QuarterPowerF56(FlashActivity activity) {
        type(activity, ViewIds.guideNumberWheel, "40");
        type(activity, ViewIds.flashPowerWheel, "4");
        type(activity, ViewIds.apertureWheel, "5.6");
    }

    private static Intent metricIntent() {
        // commit writes synchronously, so the unit is stored before any activity reads it. Tests
        // that build the activity themselves pass on the returned tile intent.
        AppRunner.prefs().edit().putInt("UnitDistance", 0).commit();
        return AppRunner.tileIntent(6);
    }

    @Test
    public void typedFlashValuesFromTheMainScreenGiveTheDistanceThenTheAperture() {
        // Called only for its preference write; the returned intent is not used here.
        metricIntent();
        FlashActivity activity = AppRunner.openTile(6, FlashActivity.class).get();
        typeGn40QuarterPowerF56(activity);
        // 40 · √(100 / 4) = 200 = 5.6 × 3.57 m × 10; 100 / (3.57² · 4) = 1.96 %
        assertEquals("Distance", text(activity, ViewIds.resultLabel));
        assertEquals("3.57 m", text(activity, ViewIds.resultValue));
        assertEquals("1.96%", text(activity, ViewIds.lightPercentText));
        // While the distance is the result, the extra aperture row stays hidden.
        assertEquals(View.GONE, activity.findViewById(ViewIds.apertureExtraRow).getVisibility());

        // Locking the aperture hides its wheel with INVISIBLE, which keeps its space, and shows
        // the extra row. The result turns into the aperture worked out from the slider's distance.
        activity.findViewById(ViewIds.apertureLockButton).performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(ViewIds.apertureWheel).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.apertureExtraRow).getVisibility());
        assertEquals("f/9.0", text(activity, ViewIds.effectiveApertureValue));
        // the slider's 1 m: 200 / 10 = f/20
        assertEquals("Aperture", text(activity, ViewIds.resultLabel));
        assertEquals("f/20.0", text(activity, ViewIds.resultValue));
        // At the slider's 1 m, the light share is 100 / (1² · 4) = 25 %.
        assertEquals("25.00%", text(activity, ViewIds.lightPercentText));
        Slider slider = activity.findViewById(ViewIds.distanceSlider);
        // setValue moves the thumb and the shown distance, but the result stays at f/20 until a
        // touch is released.
        slider.setValue(9);
        assertEquals(" 10", text(activity, ViewIds.distanceValueText));
        assertEquals("f/20.0", text(activity, ViewIds.resultValue));
        tapSlider(slider, 9);
        // Slider index 9 stands for 10 m, so the aperture is 200 / (10 · 10) = f/2 and the light
        // share is 100 / (10² · 4) = 0.25 %.
        assertEquals("f/2.0", text(activity, ViewIds.resultValue));
        assertEquals("0.25%", text(activity, ViewIds.lightPercentText));

        // The distance lock hides the slider and brings back the aperture wheel. The result
        // returns to the 3.57 m that the typed f/5.6 gives.
        activity.findViewById(ViewIds.distanceLockButton).performClick();
        assertEquals(View.GONE, slider.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.apertureWheel).getVisibility());
        assertEquals("3.57 m", text(activity, ViewIds.resultValue));
    }

    @Test
    public void emptyEntriesFallBackToTheFirstGuideNumberAndFullPower() {
        FlashActivity activity = Robolectric.buildActivity(FlashActivity.class, metricIntent()).setup().get();
        typeGn40QuarterPowerF56(activity);
        // Blank entries in the guide number and power dialogs are accepted. The 0.89 m result
        // shows they fall back to guide number 5 and full power.
        type(activity, ViewIds.guideNumberWheel, "");
        type(activity, ViewIds.flashPowerWheel, "");
        // 5 · √100 / (5.6 · 10) = 0.89 m
        assertEquals("0.89 m", text(activity, ViewIds.resultValue));
        assertEquals("100.00%", text(activity, ViewIds.lightPercentText));
    }

    @Test
    public void imperialUnitsUseFeetAndTheFeetGuideNumbers() {
        // UnitDistance 1 selects feet. It is committed before the build so the activity starts in
        // that unit.
        AppRunner.prefs().edit().putInt("UnitDistance", 1).commit();
        FlashActivity activity = Robolectric.buildActivity(FlashActivity.class, AppRunner.tileIntent(6)).setup().get();
        // GN 5 m = 16 ft at f/1 and full power: 16 ft, 4.88 m away gets 100 / 4.88² = 4.20 %
        assertEquals("16.00 ft", text(activity, ViewIds.resultValue));
        assertEquals("4.20%", text(activity, ViewIds.lightPercentText));
        AlertDialog dialog = tap(activity, ViewIds.guideNumberWheel);
        // The dialog prefix shows the guide-number range in feet, with an em dash between the
        // limits.
        assertEquals("(16\u2014230)", ((TextView) dialog.findViewById(R.id.Prefix)).getText().toString());
        // The dialog is dismissed without confirming, so the guide number is unchanged before the
        // next typed entry.
        dialog.dismiss();
        type(activity, ViewIds.guideNumberWheel, "98");
        type(activity, ViewIds.isoWheel, "400");
        type(activity, ViewIds.apertureWheel, "8");
        // 98 · √400 / (8 · 10) = 24.5 ft = 7.47 m: 100 / 7.47² = 1.79 %
        assertEquals("24.50 ft", text(activity, ViewIds.resultValue));
        assertEquals("1.79%", text(activity, ViewIds.lightPercentText));
    }

    @Test
    public void menuSharesTheValuesAndTheyComeBackOnTheNextStart() {
        Intent intent = metricIntent();
        ActivityController<FlashActivity> controller = Robolectric.buildActivity(FlashActivity.class, intent).setup();
        FlashActivity activity = controller.get();
        typeGn40QuarterPowerF56(activity);
        // The started intent carries the text intent as EXTRA_INTENT, so the subject and body are
        // read from that inner intent.
        shadowOf(activity).clickMenuItem(ViewIds.menuShare);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Flash", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("CANON EOS 700D (x1.6)\n\nFlash power 1/4\nGuide number 40 m\nf/5.6, ISO 100, 3.57 m (\u21af1.96%)\n",
                share.getStringExtra(Intent.EXTRA_TEXT));
        // Help starts an intent whose data string is the screen's help page.
        shadowOf(activity).clickMenuItem(ViewIds.menuHelp);
        assertEquals("https://sites.google.com/view/examplesite/help/flash",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // ISO 400, aperture mode and a slider tap at 10 m set the state that must come back after
        // the restart.
        type(activity, ViewIds.isoWheel, "400");
        activity.findViewById(ViewIds.apertureLockButton).performClick();
        tapSlider(activity.findViewById(ViewIds.distanceSlider), 9);
        // 40 · √(400 / 4) / (10 m · 10) = f/4
        assertEquals("f/4.0", text(activity, ViewIds.resultValue));
        // The toolbar's home item finishes the activity. Pause, stop and destroy then complete its
        // lifecycle before a new one is built.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();

        // A fresh activity built from the same intent shows aperture mode again, with 10 m and
        // f/4.
        activity = Robolectric.buildActivity(FlashActivity.class, intent).setup().get();
        assertEquals("Aperture", text(activity, ViewIds.resultLabel));
        assertEquals("f/4.0", text(activity, ViewIds.resultValue));
        assertEquals(" 10", text(activity, ViewIds.distanceValueText));
    }
}

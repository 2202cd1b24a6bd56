/*
 * Robolectric tests that drive the lightning screen through its real views for tile 8: they move
 * sliders, type into wheel dialogs, click views, idle the main looper so that posted work runs,
 * and then read the shown text. The view pager holds two pages, exposure and equivalent exposure.
 * Each page has its own countdown and a button that starts EquivalentExposureActivity with the
 * shown aperture, ISO and time as extras. Countdowns run on simulated time from idle, so no test
 * waits in real time. One test checks that both pages' settings survive destroying the activity
 * and building a new one.
 */
package com.welrovel.android.photographerscompanion;

import static com.welrovel.android.photographerscompanion.AppRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.slider.Slider;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Lightning (tile 8): exposure page, equivalent exposure page, their countdowns and hand-off,
 * share and help. The default camera is the CANON EOS 700D (crop 1.613, ISO in third stops from
 * 100, apertures in whole stops); both pages start at 2 mm, f/8 (item 6) and ISO 100.
 */
@RunWith(RobolectricTestRunner.class)
public class LightningActivityTest {

    /**
     * Builds the activity and takes it through create, start and resume with the tile intent.
     * Draining the main looper afterwards runs anything posted during setup, so assertions read
     * settled views.
     */
    private static LightningActivity open() {
        LightningActivity activity = Robolectric.buildActivity(LightningActivity.class, AppRunner.tileIntent(8)).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Taps a wheel and types the value into its dialog (null: cancels it). */
    private static void type(Activity activity, int wheelId, String value) {
        // The tap opens the wheel's entry dialog. getLatestAlertDialog returns the most recently
        // shown dialog, so if the tap showed none, an older dialog or null would be used here.
        activity.findViewById(wheelId).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (value == null) {
            // Cancel path: the wheel keeps its previous value, which the fallback test checks
            // against the unchanged 32 s.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        } else {
            ((EditText) dialog.findViewById(R.id.Edit)).setText(value);
            // An empty string is also confirmed this way; the fallback test uses it to get the
            // lens's own values.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // Runs whatever the confirm or cancel posted, so the recomputed results are shown before
        // the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Advances the main looper's clock by ms and runs every callback due in that span, so the
     * countdown tests see that much time pass without waiting.
     */
    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void exposurePageFromTheMainScreen() {
        // Opened through the main screen's tile path rather than through open().
        LightningActivity activity = AppRunner.openTile(8, LightningActivity.class).get();
        ShadowLooper.idleMainLooper();
        // t = N² / 2^EV at ISO 100: 64 / 2 = 32 s at the saved +1 EV
        assertEquals("32 s", text(activity, R.id.tv_shutter_speed));
        ((Slider) activity.findViewById(R.id.sld_ev)).setValue(8);
        // Slider value 8 is shown as +2.00, one stop above the saved +1. By the formula above the
        // time halves from 32 s to 64 / 2² = 16 s.
        assertEquals(" +2.00", text(activity, R.id.tv_ev_value));
        assertEquals("Exposure value (≈+2.00)", text(activity, R.id.tv_ev_label));
        assertEquals("−1 EV under", text(activity, R.id.tv_exposure_label));
        assertEquals("16 s", text(activity, R.id.tv_shutter_speed));
        // ISO 400 is two stops above 100, so 16 s becomes 16 / 4 = 4 s. The typed focal length
        // feeds only the equivalents checked below.
        type(activity, R.id.sp_iso, "400");
        type(activity, R.id.sp_focal, "50");
        assertEquals("4 s", text(activity, R.id.tv_shutter_speed));
        assertEquals("+2.00", text(activity, R.id.tv_ev_difference));
        assertEquals(Color.GREEN, ((TextView) activity.findViewById(R.id.tv_ev_difference)).getCurrentTextColor());
        // Equivalents use the 1.613 crop: 50 × 1.613 = 80.65, shown as 81 mm. The hand-held time
        // is its reciprocal, 1/81 s, and f/8 × 1.613 = 12.9.
        assertEquals("81 mm", text(activity, R.id.tv_focal_length_equiv));
        assertEquals("1/81 s", text(activity, R.id.tv_handheld_speed));
        assertEquals("f/12.9", text(activity, R.id.tv_aperture_equiv));
    }

    @Test
    public void equivalentExposurePage() {
        LightningActivity activity = open();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        // EV = 2 + index / 4: the saved +3 EV gives 64 / 8 = 8 s
        assertEquals("8 s", text(activity, R.id.shutterText));
        ((Slider) activity.findViewById(R.id.exposureSlider)).setValue(0);
        // Slider value 0 gives EV = 2 + 0 / 4 = +2, so 64 / 2² = 16 s, twice the saved page's 8 s.
        assertEquals(" +2.00", text(activity, R.id.sliderValueText));
        assertEquals("+2 EV over", text(activity, R.id.sliderLabelText));
        assertEquals("16 s", text(activity, R.id.shutterText));
        // f/4 is two stops wider than f/8, so 16 s drops to 16 / 4 = 4 s. The suffix shows 4 ×
        // 1.613 = 6.45, rounded to f/6.5.
        type(activity, R.id.apertureWheel, "4");
        assertEquals("f/6.5", text(activity, R.id.fNumberSuffixText));
        assertEquals("4 s", text(activity, R.id.shutterText));
        assertEquals("+2.00", text(activity, R.id.evValueText));
    }

    @Test
    public void typedValuesFallBackToTheLensAndCancelKeepsThem() {
        LightningActivity activity = open();
        // Cancelling leaves ISO 100, so the saved +1 EV still gives 32 s.
        type(activity, R.id.sp_iso, null);
        assertEquals("32 s", text(activity, R.id.tv_shutter_speed));
        // empty text: the lens's 50 mm and its f/1.8, the nearest listed stop being f/2
        type(activity, R.id.sp_focal, "");
        assertEquals("81 mm", text(activity, R.id.tv_focal_length_equiv));
        type(activity, R.id.sp_aperture, "");
        // f/2 at +1 EV and ISO 100: 2² / 2 = 2 s.
        assertEquals("2 s", text(activity, R.id.tv_shutter_speed));
        // the same on the equivalent page: f/2 at +3 EV
        type(activity, R.id.apertureWheel, "");
        // 2² / 2³ = 0.5 s, shown as the fraction 1/2 s.
        assertEquals("1/2 s", text(activity, R.id.shutterText));
    }

    @Test
    public void bothPagesKeepTheirSettings() {
        // Kept as a controller so that this instance can be taken through pause, stop and destroy
        // before a second one is built.
        ActivityController<LightningActivity> controller = Robolectric.buildActivity(LightningActivity.class, AppRunner.tileIntent(8)).setup();
        LightningActivity activity = controller.get();
        ShadowLooper.idleMainLooper();
        ((Slider) activity.findViewById(R.id.sld_ev)).setValue(8);
        type(activity, R.id.sp_iso, "400");
        ((Slider) activity.findViewById(R.id.exposureSlider)).setValue(0);
        // Full teardown: whatever the next open() shows must come from state kept outside this
        // instance.
        controller.pause().stop().destroy();
        activity = open();
        // Both pages show what was set before teardown. +2 EV at ISO 400 gives 4 s on the exposure
        // page, and EV +2 on the equivalent page gives 16 s.
        assertEquals("4 s", text(activity, R.id.tv_shutter_speed));
        assertEquals("16 s", text(activity, R.id.shutterText));
    }

    @Test
    public void exposurePageCountdownAndHandOff() {
        LightningActivity activity = open();
        // A tap on the frame starts the countdown and a long press resets it. Tapping the time
        // text pauses and resumes it.
        View frame = activity.findViewById(R.id.btn_timer_toggle);
        View time = activity.findViewById(R.id.btn_alarm);
        frame.performClick();
        ShadowLooper.idleMainLooper();
        // The countdown starts from the page's shown time of 32 s; after 5 simulated seconds it
        // reads 27.
        assertEquals("00:00:32", text(activity, R.id.btn_alarm));
        idle(5000);
        assertEquals("00:00:27", text(activity, R.id.btn_alarm));
        // While paused, 5 s pass with the display held at 27. After resuming, 2 s bring it to 25.
        time.performClick();
        idle(5000);
        assertEquals("00:00:27", text(activity, R.id.btn_alarm));
        time.performClick();
        idle(2000);
        assertEquals("00:00:25", text(activity, R.id.btn_alarm));
        // performLongClick returns true only when a long-click listener consumed the press. The
        // reset puts the display back to the full 32 s.
        assertTrue(frame.performLongClick());
        ShadowLooper.idleMainLooper();
        assertEquals("00:00:32", text(activity, R.id.btn_alarm));
        frame.performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_timer_reset).getVisibility());

        // The hand-off carries this page's f/8, ISO 100 and 32 s. The speed is compared with a
        // 1e-9 tolerance because it is a computed double.
        activity.findViewById(R.id.btn_equiv_report).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EquivalentExposureActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(8.0, next.getDoubleExtra("SrcApertureValue", 0), 0);
        assertEquals(100, next.getIntExtra("SrcIsoValue", 0));
        assertEquals(32.0, next.getDoubleExtra("SrcSpeedValue", 0), 1e-9);
    }

    @Test
    public void equivalentPageCountdownVibratesAtZeroAndHandsOff() {
        LightningActivity activity = open();
        // This page's countdown starts from its own 8 s, not from the exposure page's 32 s.
        activity.findViewById(R.id.timerFrame).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("00:00:08", text(activity, R.id.timerText));
        // Here the time text is the pause toggle: 3 s pass while held at 8. After resuming, 8 s
        // reach zero.
        activity.findViewById(R.id.timerText).performClick();
        idle(3000);
        assertEquals("00:00:08", text(activity, R.id.timerText));
        activity.findViewById(R.id.timerText).performClick();
        idle(8000);
        assertEquals("00:00:00", text(activity, R.id.timerText));
        // The shadow vibrator shows that reaching zero started a vibration.
        assertTrue(shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        // This hand-off sends the equivalent page's 8 s with the same aperture and ISO.
        activity.findViewById(R.id.equivalentButton).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EquivalentExposureActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(8.0, next.getDoubleExtra("SrcApertureValue", 0), 0);
        assertEquals(100, next.getIntExtra("SrcIsoValue", 0));
        assertEquals(8.0, next.getDoubleExtra("SrcSpeedValue", 0), 1e-9);
    }

    @Test
    public void menuSharesTheShownPageAndOpensHelp() {
        LightningActivity activity = open();
        // Sharing starts a chooser, and the send intent travels inside it as EXTRA_INTENT.
        shadowOf(activity).clickMenuItem(R.id.actionShare);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Exposure", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The crop is printed to one decimal. The text carries the shown page's focal length,
        // aperture, ISO, time and its +1 EV.
        assertEquals("CANON EOS 700D (x1.6)\n\n2 mm, f/8.0, ISO 100, ⌛ 32 s, (EV₁₀₀=+1.00)\n",
                send.getStringExtra(Intent.EXTRA_TEXT));
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        // After switching pages, the subject, time and EV follow the shown page (8 s, +3 EV) while
        // the other values stay the same.
        shadowOf(activity).clickMenuItem(R.id.actionShare);
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Equivalent exposure", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("CANON EOS 700D (x1.6)\n\n2 mm, f/8.0, ISO 100, ⌛ 8 s, (EV₁₀₀=+3.00)\n",
                send.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(activity).clickMenuItem(R.id.actionHelp);
        // Help opens this screen's web page as the started intent's data.
        assertEquals("https://sites.google.com/view/examplesite/help/lightning",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // The toolbar's up button finishes the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}

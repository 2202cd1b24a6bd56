/*
 * Robolectric tests drive the northern lights screen through its exposure slider, its focal,
 * aperture and ISO wheel dialogs, the countdown and alarm buttons, its saved state and its menu,
 * and check the texts, colours, drawables and intents that result. Each test opens a fresh
 * activity with tile 12's intent. The enter helper taps a wheel, fills in or cancels its dialog
 * and then idles the main looper, so the recomputed texts can be read straight after. Countdown
 * checks move the paused main looper's clock by fixed milliseconds, so every tick follows the
 * virtual clock and not real time.
 */
package com.welrovel.android.photographerscompanion;

import static com.welrovel.android.photographerscompanion.AppRunner.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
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
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * The northern lights exposure, as tile 12 of the main screen opens it, with the default camera
 * (CANON EOS 700D, crop 1.61, ISO from 100, whole-stop apertures) and the first focal (3 mm), f/8, ISO 100
 * and −5 EV: t = N² · 100 / (2^EV · ISO) = 64 × 32 = 2048 s.
 */
@RunWith(RobolectricTestRunner.class)
public class NorthernLightsActivityTest {

    private static NorthernLightsActivity start() {
        // setup() takes the activity through create, start and resume, so its views already hold
        // the computed values when it returns.
        return Robolectric.buildActivity(NorthernLightsActivity.class, AppRunner.tileIntent(12)).setup().get();
    }

    /** Taps a wheel and types the value into the dialog it opens; null cancels. */
    private static void enter(NorthernLightsActivity activity, int wheelId, String value) {
        activity.findViewById(wheelId).performClick();
        // This takes the latest dialog Robolectric saw shown, so the tap before it must open one;
        // otherwise an earlier dialog would be reused.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (value != null) ((EditText) dialog.findViewById(R.id.Edit)).setText(value);
        // Positive confirms the typed text, while negative closes without a change, which the
        // cancel case in wheelDialogsFallBackAndCancelKeepsTheValue relies on.
        dialog.getButton(value != null ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling runs the work the button posted, so callers see the recomputed texts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void sliderAndWheelsGiveTheShutterTime() {
        NorthernLightsActivity activity = AppRunner.openTile(12, NorthernLightsActivity.class).get();
        assertEquals("CANON EOS 700D", text(activity, R.id.camera_model_text));
        // 2048 s is split into minutes: 34 × 60 = 2040, plus 8 s.
        assertEquals("34 min 8 s", text(activity, R.id.shutter_speed_text));
        assertEquals("-5.00", text(activity, R.id.measured_exposure_text));
        assertEquals(Color.GREEN, ((TextView) activity.findViewById(R.id.measured_exposure_text)).getCurrentTextColor());
        // 3 mm × 1.61 = 5 mm: handheld down to 1 / 5 s
        assertEquals("5 mm", text(activity, R.id.focal_equivalent_text));
        // The aperture equivalent also scales by the crop: f/8 × 1.61 = 12.88, shown as f/12.9.
        assertEquals("f/12.9", text(activity, R.id.aperture_equivalent_text));
        assertEquals("1/5 s", text(activity, R.id.handheld_speed_text));
        // slider index 8: −6 + 8 / 4 = −4 EV, half the time
        ((Slider) activity.findViewById(R.id.exposure_slider)).setValue(8);
        // The slider's value text is padded with a leading space, unlike the measured exposure
        // text checked later.
        assertEquals(" -4.00", text(activity, R.id.exposure_value_text));
        assertEquals("Exposure value (\u2248-4.00)", text(activity, R.id.exposure_value_label));
        // 2048 / 2 = 1024 s, which is 17 × 60 + 4.
        assertEquals("17 min 4 s", text(activity, R.id.shutter_speed_text));
        // 24 mm, f/2.8, ISO 1600: 7.84 × 16 / 16 = 7.84 s
        enter(activity, R.id.focal_wheel, "24");
        enter(activity, R.id.aperture_wheel, "2.8");
        enter(activity, R.id.iso_wheel, "1600");
        // 24 × 1.61 = 38.64 gives 39 mm, f/2.8 × 1.61 = 4.51 gives f/4.5, and the handheld limit
        // follows the equivalent focal as 1/39 s.
        assertEquals("39 mm", text(activity, R.id.focal_equivalent_text));
        assertEquals("f/4.5", text(activity, R.id.aperture_equivalent_text));
        assertEquals("1/39 s", text(activity, R.id.handheld_speed_text));
        // 7.84 s is shown rounded to whole seconds.
        assertEquals("8 s", text(activity, R.id.shutter_speed_text));
        // The measured exposure follows only the slider, so it stays at −4 after the wheel
        // changes.
        assertEquals("-4.00", text(activity, R.id.measured_exposure_text));
    }

    private static void idle(long millis) {
        // This advances the virtual clock by the given time and runs everything due up to then.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    @Test
    public void countdownRunsPausesRestartsAndHandsOff() {
        NorthernLightsActivity activity = start();
        View countdown = activity.findViewById(R.id.countdown_button);
        View alarm = activity.findViewById(R.id.alarm_button);
        // the alarm sound asks for audio access (code 4); a refusal says so
        assertEquals(4, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(4, new String[]{Manifest.permission.READ_MEDIA_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Audio permission denied", ShadowToast.getTextOfLatestToast());
        // the countdown runs the 2048 s shutter time: ticks at 0, 1 and 2 s
        countdown.performClick();
        // At 2500 ms, ticks have run at 0, 1 and 2 s, so 2048 − 2 = 2046 s is left, which is
        // 00:34:06.
        idle(2500);
        assertEquals("00:34:06", text(activity, R.id.alarm_button));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.countdown_text).getVisibility());
        // the time pauses and goes on from where it was
        alarm.performClick();
        idle(5000);
        // While paused, five idle seconds leave the shown time unchanged.
        assertEquals("00:34:06", text(activity, R.id.alarm_button));
        alarm.performClick();
        idle(1500);
        // After resuming, 1500 ms gives one more tick, taking 2046 s down to 2045 s.
        assertEquals("00:34:05", text(activity, R.id.alarm_button));
        // a long tap starts the whole time again, a tap stops
        countdown.performLongClick();
        idle(500);
        // The long tap resets to the full 2048 s, even after time has already run down.
        assertEquals("00:34:08", text(activity, R.id.alarm_button));
        countdown.performClick();
        idle(3000);
        // Once stopped, the last shown value stays, and further idling no longer changes it.
        assertEquals("00:34:08", text(activity, R.id.alarm_button));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.countdown_text).getVisibility());
        // the equivalent exposure screen gets f/8, ISO 100 and the unrounded time
        activity.findViewById(R.id.equivalent_exposure_button).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EquivalentExposureActivity.class.getName(), next.getComponent().getClassName());
        Bundle extras = next.getExtras();
        assertEquals(100, extras.getInt("SrcIsoValue"));
        assertEquals(8.0, extras.getDouble("SrcApertureValue"), 1e-9);
        // The extras carry the computed time as a double, not the "34 min 8 s" text.
        assertEquals(2048.0, extras.getDouble("SrcSpeedValue"), 1e-9);
    }

    @Test
    public void settingsAndARunningCountdownComeBackOnTheNextStart() {
        ActivityController<NorthernLightsActivity> controller = Robolectric.buildActivity(NorthernLightsActivity.class, AppRunner.tileIntent(12)).setup();
        NorthernLightsActivity activity = controller.get();
        ((Slider) activity.findViewById(R.id.exposure_slider)).setValue(8);
        enter(activity, R.id.iso_wheel, "400");
        // 64 × 100 / (400 / 16) = 256 s
        assertEquals("4 min 16 s", text(activity, R.id.shutter_speed_text));
        activity.findViewById(R.id.countdown_button).performClick();
        idle(1500);
        // Ticks at 0 and 1 s within 1500 ms take 256 s to 255 s.
        assertEquals("00:04:15", text(activity, R.id.alarm_button));
        // The activity is destroyed while the countdown still runs, so the next instance can only
        // pick it up from what was stored.
        controller.pause().stop().destroy();

        controller = Robolectric.buildActivity(NorthernLightsActivity.class, AppRunner.tileIntent(12)).setup();
        activity = controller.get();
        // The new instance restores the slider index exactly, as a float compared with zero
        // tolerance.
        assertEquals(8f, ((Slider) activity.findViewById(R.id.exposure_slider)).getValue(), 0f);
        assertEquals(" -4.00", text(activity, R.id.exposure_value_text));
        assertEquals("4 min 16 s", text(activity, R.id.shutter_speed_text));
        assertEquals("00:04:15", text(activity, R.id.alarm_button));
        idle(1500);
        // The restored countdown keeps ticking and is not frozen at the saved value.
        assertEquals("00:04:14", text(activity, R.id.alarm_button));
        // stopped before leaving, the next start shows no countdown
        activity.findViewById(R.id.countdown_button).performClick();
        controller.pause().stop().destroy();
        activity = start();
        idle(1500);
        // An empty alarm text shows that no countdown was restored after it had been stopped.
        assertEquals("", text(activity, R.id.alarm_button));
    }

    private static int filterLevel(NorthernLightsActivity activity) {
        // The drawable is identified by the resource id it was created from, so the tests compare
        // ids and not pixels.
        return shadowOf(((android.widget.ImageView) activity.findViewById(R.id.filter_image)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void wheelDialogsFallBackAndCancelKeepsTheValue() {
        NorthernLightsActivity activity = start();
        enter(activity, R.id.iso_wheel, "1600");
        // ISO 1600 is 16 × ISO 100, so 2048 / 16 = 128 s, which is 2 min 8 s.
        assertEquals("2 min 8 s", text(activity, R.id.shutter_speed_text));
        // cancel keeps ISO 1600; an empty entry falls back to the camera's lowest ISO (100)
        enter(activity, R.id.iso_wheel, null);
        assertEquals("2 min 8 s", text(activity, R.id.shutter_speed_text));
        enter(activity, R.id.iso_wheel, "");
        // An empty entry gives ISO 100 again, so the time returns to 2048 s.
        assertEquals("34 min 8 s", text(activity, R.id.shutter_speed_text));
        // an aperture between two stops goes to the nearest: 5 → f/5.6
        enter(activity, R.id.aperture_wheel, "5");
        // Snapping 5 to f/5.6 and applying the crop gives 5.6 × 1.61 = 9.02, shown as f/9.0.
        assertEquals("f/9.0", text(activity, R.id.aperture_equivalent_text));
    }

    @Test
    public void filterImageComparesTheTimeWithTheHandheldLimit() {
        NorthernLightsActivity activity = start();
        // handheld limit 1/5 s (3 mm × 1.61): 2048 s is far above it
        assertEquals(R.drawable.twohundredseventyseven, filterLevel(activity));
        // 0 EV, f/1, ISO 400: 1/4 s, at most 1.5 × the limit
        ((Slider) activity.findViewById(R.id.exposure_slider)).setValue(24);
        enter(activity, R.id.aperture_wheel, "1");
        enter(activity, R.id.iso_wheel, "400");
        // With f/1 at ISO 400: 1² × 100 / (2⁰ × 400) = 0.25 s.
        assertEquals("1/4 s", text(activity, R.id.shutter_speed_text));
        // 1/4 s lies above the 1/5 s limit but within 1.5 × 0.2 = 0.3 s.
        assertEquals(R.drawable.twohundredseventyfive, filterLevel(activity));
        // ISO 12800: 1/128 s, below the limit
        enter(activity, R.id.iso_wheel, "12800");
        // 100 / 12800 = 1/128 s, which is shorter than the 1/5 s limit.
        assertEquals("1/128 s", text(activity, R.id.shutter_speed_text));
        assertEquals(R.drawable.twohundredseventythree, filterLevel(activity));
    }

    @Test
    public void menusShareHelpAndGoBack() {
        NorthernLightsActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Northern lights", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text rounds the 1.61 crop to x1.6 and the EV to one decimal, and writes the
        // aperture as f/8.0.
        assertEquals("CANON EOS 700D (x1.6)\n\n3 mm, f/8.0, ISO 100, 34 min 8 s (EV\u2081\u2080\u2080=-5.0)\n",
                share.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(activity).clickMenuItem(R.id.action_help);
        assertEquals("https://sites.google.com/view/examplesite/help/northernlights", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        // The home (up) item finishes the activity rather than starting another screen.
        assertTrue(activity.isFinishing());
    }
}

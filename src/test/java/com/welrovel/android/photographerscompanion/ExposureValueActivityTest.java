/*
 * Drives the exposure value screen through Robolectric and checks the aperture, ISO and shutter
 * time it settles on for a target EV set on the slider. The screen is opened either through the
 * main screen's tile 4 or straight from that tile's intent. Each test sets the target, may lock
 * the aperture or type a wheel value through its dialog, and then reads the labels and the colour
 * of the computed EV. Other tests step the main looper's clock to follow the shutter-time
 * countdown, fire menu items and check the intents started, or rebuild the activity to see which
 * settings and state survive.
 */
package com.welrovel.android.photographerscompanion;

import static com.welrovel.android.photographerscompanion.AppRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Vibrator;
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
 * Exposure value screen (tile 4) with the default camera, a CANON EOS 700D: crop 1.613, ISO
 * 100–25600 and 30 s–1/4000 s in third stops, f/1–f/32 in whole stops. EV100 = log2(N²·100 / (t·ISO)).
 */
@RunWith(RobolectricTestRunner.class)
public class ExposureValueActivityTest {

    /**
     * Colour expected when the computed EV misses the target but not by far. The 0.36 EV miss at
     * EV 11 gets this, 0.03 off gets green, and the 3.42 result far below target in the
     * aperture-lock test gets red.
     */
    private static final int AMBER = Color.rgb(255, 201, 14);

    /**
     * setup() takes the activity through create, start, resume and visible, so it is fully running
     * before a test uses its views.
     */
    private static ExposureValueActivity build() {
        return Robolectric.buildActivity(ExposureValueActivity.class, AppRunner.tileIntent(4)).setup().get();
    }

    /** Taps a wheel and confirms its dialog with the typed text. */
    private static void type(ExposureValueActivity activity, int wheelId, String value) {
        // The click opens the wheel's input dialog. The newest dialog is taken to be that one, so
        // no other dialog may open in between.
        activity.findViewById(wheelId).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.Edit)).setText(value);
        // Pressing the positive button applies the text. Idling the main looper then runs any work
        // it posted, so the labels show the new result when the caller asserts.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void sliderFromTheMainScreenSolvesTheShutterTime() {
        // Opening through the main screen's tile rather than build() also covers the hand-off from
        // that screen.
        ExposureValueActivity activity = AppRunner.openTile(4, ExposureValueActivity.class).get();
        Slider slider = activity.findViewById(R.id.exposure_value_slider);
        slider.setValue(30);
        assertEquals(" +4.00", text(activity, R.id.exposure_value));
        // f/1 fixed; ISO from 800 up: 1/125 s gives log2(15.625) = 3.97; ISO 1000 at 1/160 s gives
        // 4.00 but, within 0.1 of the earlier match, does not replace it
        assertEquals("f/1", text(activity, R.id.aperture_label));
        assertEquals("800", text(activity, R.id.iso));
        assertEquals("1/125 s", text(activity, R.id.shutter_speed_label));
        TextView computed = activity.findViewById(R.id.computed_exposure_value);
        assertEquals("+3.97", computed.getText().toString());
        // Green, since 3.97 is only 0.03 from the +4.00 target.
        assertEquals(Color.GREEN, computed.getCurrentTextColor());
        // 2 mm × 1.613 = 3 mm equivalent; handheld limit 1/3 s
        assertEquals("3 mm", text(activity, R.id.focal_length_with_crop_plain));
        assertEquals("1/3 s", text(activity, R.id.hyperfocal_distance));
        // EV 11 is out of reach at f/1: ISO 250 and the shortest 1/4000 s give 10.64, 0.36 off
        slider.setValue(44);
        assertEquals("1/4000 s", text(activity, R.id.shutter_speed_label));
        assertEquals("250", text(activity, R.id.iso));
        assertEquals("+10.64", computed.getText().toString());
        // Amber rather than red: the best reachable setting falls 0.36 EV short.
        assertEquals(AMBER, computed.getCurrentTextColor());
    }

    @Test
    public void apertureLockSolvesTheApertureForTheTypedTimeAndHandsItOn() {
        ExposureValueActivity activity = build();
        ((Slider) activity.findViewById(R.id.exposure_value_slider)).setValue(42);
        // Tapping the aperture button locks it: the aperture wheel hides and the shutter wheel
        // becomes the input, with the aperture solved instead.
        activity.findViewById(R.id.aperture).performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.aperture_wheel).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shutter_speed_wheel).getVisibility());
        // 30 s on the shutter wheel: even f/32 at ISO 320 gives only EV 3.42
        assertEquals("f/32", text(activity, R.id.aperture_label));
        assertEquals("30 s", text(activity, R.id.shutter_speed_label));
        TextView computed = activity.findViewById(R.id.computed_exposure_value);
        assertEquals("+3.42", computed.getText().toString());
        // Red, because 3.42 lies more than six EV below the target of 10.
        assertEquals(Color.RED, computed.getCurrentTextColor());

        // Typing a time makes the screen solve the aperture and ISO again for that time.
        type(activity, R.id.shutter_speed_wheel, "1/125");
        // f/5.6, 1/125 s, ISO 400: log2(31.36·12500/400) = 9.94
        assertEquals("f/5.6", text(activity, R.id.aperture_label));
        assertEquals("400", text(activity, R.id.iso));
        assertEquals("1/125 s", text(activity, R.id.shutter_speed_label));
        assertEquals("+9.94", computed.getText().toString());
        // Green, since 9.94 is within 0.06 of EV 10.
        assertEquals(Color.GREEN, computed.getCurrentTextColor());

        // The equivalent-exposure button starts the next screen with the solved ISO, aperture and
        // time as extras. The time is passed in seconds, so 1/125 s arrives as 0.008.
        activity.findViewById(R.id.equivalent_exposure).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EquivalentExposureActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(400, next.getIntExtra("SrcIsoValue", 0));
        assertEquals(5.6, next.getDoubleExtra("SrcApertureValue", 0), 1e-9);
        assertEquals(1 / 125.0, next.getDoubleExtra("SrcSpeedValue", 0), 1e-9);
    }

    @Test
    public void alarmCountsDownTheShutterTimeAndVibratesAtZero() {
        ExposureValueActivity activity = build();
        // Setup has already asked for a permission with request code 4, so the test answers that
        // request by hand as denied.
        assertEquals(4, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(4, new String[]{Manifest.permission.READ_MEDIA_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        // A refusal only shows a toast, and the alarm below still runs.
        assertEquals("Audio permission refused", ShadowToast.getTextOfLatestToast());

        // -10.5 EV at f/1 gives 6 s at ISO 25600
        assertEquals("6 s", text(activity, R.id.shutter_speed_label));
        // The countdown starts from the shown time. The first idle runs only work that is due now,
        // so the full 6 s shows before any tick.
        activity.findViewById(R.id.alarm).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("00:00:06", text(activity, R.id.timer));
        // Two seconds of looper time take the display from 6 to 4, one step per second.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals("00:00:04", text(activity, R.id.timer));
        // timer tap pauses, a second tap resumes
        activity.findViewById(R.id.timer).performClick();
        // While paused, 3 s of looper time change nothing.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertEquals("00:00:04", text(activity, R.id.timer));
        activity.findViewById(R.id.timer).performClick();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals("00:00:03", text(activity, R.id.timer));
        // long tap restarts the whole time
        activity.findViewById(R.id.alarm).performLongClick();
        ShadowLooper.idleMainLooper();
        assertEquals("00:00:06", text(activity, R.id.timer));
        // Exactly 6 s of looper time reach zero. At zero the stopwatch view hides and the vibrator
        // runs.
        ShadowLooper.idleMainLooper(6000, TimeUnit.MILLISECONDS);
        assertEquals("00:00:00", text(activity, R.id.timer));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.stopwatch).getVisibility());
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());

        // tap starts the full time again, a second tap stops it
        activity.findViewById(R.id.alarm).performClick();
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals("00:00:05", text(activity, R.id.timer));
        // This tap stops the countdown: 2 s later it still shows 5 s and the stopwatch is hidden.
        activity.findViewById(R.id.alarm).performClick();
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals("00:00:05", text(activity, R.id.timer));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.stopwatch).getVisibility());
    }

    @Test
    public void menuSharesTheExposureOpensHelpAndGoesBackWithTheAlarmStopped() {
        // The controller is kept so the activity can be taken through pause, stop and destroy
        // after Up.
        ActivityController<ExposureValueActivity> controller =
                Robolectric.buildActivity(ExposureValueActivity.class, AppRunner.tileIntent(4)).setup();
        ExposureValueActivity activity = controller.get();
        ((Slider) activity.findViewById(R.id.exposure_value_slider)).setValue(30);
        // The share item wraps a text intent in a chooser. The text lists the camera with its crop
        // factor, focal length, aperture, ISO, time and EV to one decimal.
        shadowOf(activity).clickMenuItem(R.id.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Photographer's Companion", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("CANON EOS 700D (x1.6)\n\n2 mm, f/1.0, ISO 800, \u231b 1/125 s (EV\u2081\u2080\u2080=4.0)\n",
                share.getStringExtra(Intent.EXTRA_TEXT));
        // Help starts a view intent whose data is this screen's help page.
        shadowOf(activity).clickMenuItem(R.id.help);
        assertEquals("https://sites.google.com/view/examplesite/help/exposurevalue",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // a running countdown does not come back after Up
        ((Slider) activity.findViewById(R.id.exposure_value_slider)).setValue(0);
        activity.findViewById(R.id.alarm).performClick();
        // Up finishes the activity while its countdown runs.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        activity = build();
        // A second of clock time would tick any countdown carried over into the fresh activity, so
        // the empty timer shows that none was.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals("", text(activity, R.id.timer));
    }

    @Test
    public void settingsComeBackOnTheNextStart() {
        // Both starts use the same intent, so only what the first activity stored can differ
        // between them.
        Intent intent = AppRunner.tileIntent(4);
        ActivityController<ExposureValueActivity> first = Robolectric.buildActivity(ExposureValueActivity.class, intent).setup();
        ((Slider) first.get().findViewById(R.id.exposure_value_slider)).setValue(30);
        first.get().findViewById(R.id.aperture).performClick();
        type(first.get(), R.id.focal_length_wheel, "50");
        type(first.get(), R.id.shutter_speed_wheel, "1/125");
        // The first activity is destroyed before the second is built, so whatever it stores on the
        // way out is in place for the second.
        first.pause().stop().destroy();

        ExposureValueActivity activity = Robolectric.buildActivity(ExposureValueActivity.class, intent).setup().get();
        // The slider comes back at exactly 30, and the aperture lock stays on with its wheel still
        // hidden.
        assertEquals(30f, ((Slider) activity.findViewById(R.id.exposure_value_slider)).getValue(), 0f);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.aperture_wheel).getVisibility());
        // 50 mm × 1.613 = 81 mm; f/1 at 1/125 s and ISO 800 is the nearest to EV 4
        assertEquals("81 mm", text(activity, R.id.focal_length_with_crop_plain));
        assertEquals("1/125 s", text(activity, R.id.shutter_speed_label));
        assertEquals("f/1", text(activity, R.id.aperture_label));
        // The restored screen stays open rather than finishing.
        assertFalse(activity.isFinishing());
    }
}

/*
 * Robolectric tests of the time-lapse planner, which is built from the tile 14 intent in each
 * test. The planner tests drive the wheels with synthetic drags, open the edit dialog by touching
 * one third of the chart, type into its fields, and compare the six result texts against the
 * derived values. The run tests press start/pause, stop and sound, then advance the main looper
 * one second at a time and check frames, clip, storage, remaining time, the vibration pattern and
 * the button icons. One test destroys an activity and builds a fresh one to check that the
 * settings come back.
 */
package com.welrovel.android.photographerscompanion;

import static com.welrovel.android.photographerscompanion.AppRunner.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVibrator;

import java.util.concurrent.TimeUnit;

/**
 * The time-lapse planner and its run, as tile 14 of the main screen opens it. Defaults: 24 fps,
 * 1 MB a frame, a 600 s event, a 10 s clip, the interval derived (600 / 240 frames = 2.5 s).
 */
@RunWith(RobolectricTestRunner.class)
public class TimeLapseActivityTest {

    /**
     * Builds the activity through create, start and resume, then idles the looper so that work
     * posted during setup has run before any view is read.
     */
    private static TimeLapseActivity start() {
        TimeLapseActivity activity = Robolectric.buildActivity(TimeLapseActivity.class, AppRunner.tileIntent(14)).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Down time and event time are the same, so a whole gesture arrives without any real time
     * passing; x and y are in the view's own coordinates.
     */
    private static void touch(View view, float x, float y, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Drags a wheel up by that many items and lets go. */
    private static void spin(View wheel, int items) {
        // Each item counts as a third of the wheel's height (integer division), and the finger
        // stops half an item past the target so the wheel settles on it: for 1 item on a 300 px
        // wheel the finger moves from y 0 to y -150, which advances the wheel to the next item.
        touch(wheel, 10, 0, MotionEvent.ACTION_DOWN);
        touch(wheel, 10, -(items + 0.5f) * (wheel.getHeight() / 3), MotionEvent.ACTION_MOVE);
        touch(wheel, 10, -(items + 0.5f) * (wheel.getHeight() / 3), MotionEvent.ACTION_UP);
    }

    /** Touches the chart in that third (0 left, 1 middle, 2 right) and returns the dialog it opens. */
    private static AlertDialog touchChart(TimeLapseActivity activity, int third) {
        View chart = activity.findViewById(R.id.chartImage);
        // x is the centre of the chosen third, (2 × third + 1) / 6 of the width: 1/6 for third 0,
        // 1/2 for third 1, 5/6 for third 2. Only ACTION_DOWN is sent, so the dialog must open on
        // the down event alone.
        touch(chart, chart.getWidth() * (third * 2 + 1) / 6f, 10, MotionEvent.ACTION_DOWN);
        // The latest shown AlertDialog is taken as the chart's dialog, so no other dialog may open
        // between the touch and this read.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Types the values into the dialog's fields (null leaves one as it is). */
    private static void type(AlertDialog dialog, int[] ids, String... values) {
        // values must have at least as many entries as ids, because each value is read at the same
        // index as its field id.
        for (int i = 0; i < ids.length; i++)
            if (values[i] != null) ((EditText) dialog.findViewById(ids[i])).setText(values[i]);
    }

    private static void ok(AlertDialog dialog) {
        // The positive button applies the dialog's fields; idling afterwards lets posted updates
        // reach the result texts before they are compared.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Field ids in display order, largest unit first; type expects its values in this same order.
     */
    private static final int[] EVENT = {R.id.eventDaysEdit, R.id.eventHoursEdit, R.id.eventMinutesEdit};
    private static final int[] INTERVAL = {R.id.intervalHoursEdit, R.id.intervalMinutesEdit, R.id.intervalSecondsEdit};
    private static final int[] CLIP = {R.id.clipHoursEdit, R.id.clipMinutesEdit, R.id.clipSecondsEdit};

    private static String[] results(TimeLapseActivity activity) {
        // Six texts in a fixed order: event, interval, clip, frames, storage and remaining time.
        // The expected arrays below follow this order.
        return new String[]{text(activity, R.id.eventDurationText), text(activity, R.id.shootingIntervalText),
                text(activity, R.id.clipLengthText), text(activity, R.id.totalFramesText),
                text(activity, R.id.totalStorageText), text(activity, R.id.remainingTimeText)};
    }

    @Test
    public void plannerDerivesTheClipFromEventAndInterval() {
        TimeLapseActivity activity = AppRunner.openTile(14, TimeLapseActivity.class).get();
        ShadowLooper.idleMainLooper();
        assertArrayEquals(new String[]{"10 min 0 s", "2.5 s", "10 s", "240", "240.00 MB", "00:10:00"}, results(activity));
        // 25 fps: 250 frames in the 10 s clip, 600 / 250 = 2.4 s; then 4 MB a frame
        spin(activity.findViewById(R.id.frameRateWheel), 1);
        assertArrayEquals(new String[]{"10 min 0 s", "2.4 s", "10 s", "250", "250.00 MB", "00:10:00"}, results(activity));
        // Three items on from 1 MB gives 4 MB a frame, and 250 frames × 4 MB makes the 1000.00 MB
        // checked next.
        spin(activity.findViewById(R.id.imageSizeWheel), 3);
        assertEquals("1000.00 MB", text(activity, R.id.totalStorageText));
        // the right third derives the clip: its row is hidden in the dialog
        AlertDialog dialog = touchChart(activity, 2);
        assertEquals(View.GONE, dialog.findViewById(R.id.clipLengthRow).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.eventDurationRow).getVisibility());
        // The dialog opens with the current plan: the seconds field holds the 25 fps interval,
        // with one decimal.
        assertEquals("2.4", ((EditText) dialog.findViewById(R.id.intervalSecondsEdit)).getText().toString());
        // 0 days, 2 h and 30 min make a 9000 s event. Only the interval's seconds change to 7; its
        // hours and minutes keep their values.
        type(dialog, EVENT, "0", "2", "30");
        type(dialog, INTERVAL, null, null, "7");
        ok(dialog);
        // 9000 s / 7 s = 1285.7: 1286 frames, 1286 / 25 = 51 s (whole seconds), 1286 × 4 MB = 5144 MB = 5.02 GB
        assertArrayEquals(new String[]{"2 h 30 min 0 s", "7 s", "51 s", "1286", "5.02 GB", "02:30:00"}, results(activity));
    }

    private static String[] progress(TimeLapseActivity activity) {
        return new String[]{text(activity, R.id.framesProgressText), text(activity, R.id.clipProgressText),
                text(activity, R.id.storageProgressText), text(activity, R.id.remainingTimeText)};
    }

    /** Lets that many seconds pass, one tick at a time (each redraw moves the clock on a frame). */
    private static void idle(int seconds) {
        // Advancing in one-second steps, rather than one long idle, gives a task that reposts
        // itself each tick a chance to run at every step.
        for (int i = 0; i < seconds; i++) ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void runTicksPausesStopsAndBeepsEachSecond() {
        TimeLapseActivity activity = start();
        ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        View startPause = activity.findViewById(R.id.startPauseButton);
        startPause.performClick();
        idle(10);
        // 10 s at 2.5 s a frame: 4 of 240 frames (2 %), 4 / 24 fps = 0.2 s of clip, 4 MB
        assertArrayEquals(new String[]{"4 (2%)", "0.2 s", "4.00 MB", "00:09:50"}, progress(activity));
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // No delay at start, then five 400 ms pulses separated by 200 ms gaps.
        assertArrayEquals(new long[]{0, 400, 200, 400, 200, 400, 200, 400, 200, 400}, shadowOf(vibrator).getPattern());
        // pause holds, a second press goes on from there
        startPause.performClick();
        idle(5);
        assertEquals("00:09:50", text(activity, R.id.remainingTimeText));
        startPause.performClick();
        idle(3);
        // 13 running seconds in all: 13 / 2.5 = 5.2 gives 5 frames, 5 / 240 rounds to 2 %, 5 / 24
        // = 0.21 s shows as 0.2 s, 5 MB, and 600 − 13 s leaves 00:09:47.
        assertArrayEquals(new String[]{"5 (2%)", "0.2 s", "5.00 MB", "00:09:47"}, progress(activity));
        // sound off: no more beeps
        activity.findViewById(R.id.soundButton).performClick();
        assertEquals(R.drawable.sound_off_icon, shadowOf(((ImageView) activity.findViewById(R.id.soundButton)).getDrawable()).getCreatedFromResId());
        // The recorded pattern is cleared first, so a null pattern afterwards proves that nothing
        // vibrated during the next two seconds.
        ShadowVibrator.reset();
        idle(2);
        assertNull(shadowOf(vibrator).getPattern());
        activity.findViewById(R.id.stopButton).performClick();
        // Stop empties the three progress texts and resets the remaining time to the full
        // 10-minute event.
        assertArrayEquals(new String[]{"", "", "", "00:10:00"}, progress(activity));
        // a run ends by itself after the event
        startPause.performClick();
        // 600 one-second steps cover the whole event, after which the run ends as stop does: empty
        // progress and the start icon back on the button.
        idle(600);
        assertArrayEquals(new String[]{"", "", "", "00:10:00"}, progress(activity));
        assertEquals(R.drawable.start_icon, shadowOf(((ImageView) startPause).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void runGoesOnWhenTheScreenComesBack() {
        ActivityController<TimeLapseActivity> controller = Robolectric.buildActivity(TimeLapseActivity.class, AppRunner.tileIntent(14)).setup();
        controller.get().findViewById(R.id.startPauseButton).performClick();
        idle(2);
        // Two seconds before the pause and stop and three after the resume add up to five, so
        // 00:09:55 shows that the run kept its time across the stop and restart.
        controller.pause().stop().start().resume();
        idle(3);
        assertEquals("00:09:55", text(controller.get(), R.id.remainingTimeText));
    }

    /**
     * The field is cleared first, then each key is appended on its own, so the field's filtering
     * judges every key against the text typed so far, as it would while typing.
     */
    private static void typeKeys(EditText edit, String... keys) {
        edit.setText("");
        for (String key : keys) edit.append(key);
    }

    @Test
    public void chartThirdsPickTheDerivedValueAndTheDialogKeepsItsFloors() {
        TimeLapseActivity activity = start();
        // left third: the event is derived; the interval seconds take 0 to 59.9 with one decimal
        AlertDialog dialog = touchChart(activity, 0);
        assertEquals(View.GONE, dialog.findViewById(R.id.eventDurationRow).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.shootingIntervalRow).getVisibility());
        EditText seconds = dialog.findViewById(R.id.intervalSecondsEdit);
        typeKeys(seconds, "7", "5", ".", "5", "5");
        // The second 5 would make 75, above 59.9, and the last 5 would add a second decimal, so
        // both are dropped and 7.5 is left.
        assertEquals("7.5", seconds.getText().toString());
        type(dialog, CLIP, "0", "0", "20");
        ok(dialog);
        // 20 s × 24 fps = 480 frames, 480 × 7.5 s = 3600 s
        assertArrayEquals(new String[]{"1 h 0 min 0 s", "7.5 s", "20 s", "480", "480.00 MB", "01:00:00"}, results(activity));
        // middle third: the interval is derived; empty or zero fields give a 1 min event and a 1 s clip
        dialog = touchChart(activity, 1);
        assertEquals(View.GONE, dialog.findViewById(R.id.shootingIntervalRow).getVisibility());
        type(dialog, EVENT, "", "0", "0");
        type(dialog, CLIP, "0", "", "0");
        ok(dialog);
        // 1 min is 60 s and a 1 s clip at 24 fps is 24 frames, so the derived interval is 60 / 24
        // = 2.5 s and storage is 24 × 1 MB.
        assertArrayEquals(new String[]{"1 min 0 s", "2.5 s", "1 s", "24", "24.00 MB", "00:01:00"}, results(activity));
    }

    @Test
    public void settingsComeBackOnTheNextStart() {
        ActivityController<TimeLapseActivity> controller = Robolectric.buildActivity(TimeLapseActivity.class, AppRunner.tileIntent(14)).setup();
        TimeLapseActivity activity = controller.get();
        ShadowLooper.idleMainLooper();
        // Two items on from 24 fps gives 30 fps, the rate behind the 13 s clip below.
        spin(activity.findViewById(R.id.frameRateWheel), 2);
        activity.findViewById(R.id.soundButton).performClick();
        AlertDialog dialog = touchChart(activity, 2);
        type(dialog, EVENT, "0", "0", "30");
        type(dialog, INTERVAL, "0", "0", "4.5");
        ok(dialog);
        // 1800 s / 4.5 s = 400 frames, 400 / 30 fps = 13 s (whole seconds)
        String[] shown = {"30 min 0 s", "4.5 s", "13 s", "400", "400.00 MB", "00:30:00"};
        assertArrayEquals(shown, results(activity));
        // The first activity is fully destroyed and a fresh one is built. The same texts, sound
        // icon and wheel position then show that the settings were saved and read back.
        controller.pause().stop().destroy();
        activity = start();
        assertArrayEquals(shown, results(activity));
        assertEquals(R.drawable.sound_off_icon, shadowOf(((ImageView) activity.findViewById(R.id.soundButton)).getDrawable()).getCreatedFromResId());
        assertEquals(2, ((antistatic.spinnerwheel.AbstractWheel) activity.findViewById(R.id.frameRateWheel)).getCurrentItem());
    }

    @Test
    public void menusShareHelpAndGoBack() {
        TimeLapseActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.shareMenuItem);
        // Share starts a chooser that wraps the send intent. The share text lists the current
        // plan, with storage given as whole MB.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Time lapse", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Event duration 10 min 0 s\nShooting interval 2.5 s\nClip length 10 s (24 fps)\nPhotos 240 (240 MB)\n",
                share.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(activity).clickMenuItem(R.id.helpMenuItem);
        // Help starts an activity that opens the help page address as its data.
        assertEquals("https://sites.google.com/view/examplesite/help/timelapse", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}

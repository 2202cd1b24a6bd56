/*
 * Robolectric tests for the equivalent exposure screen, each built from the tile 1 intent, one of
 * them through the tile itself and some with cast extras. The helpers read a wheel's current
 * index, resolve theme colours, confirm or cancel a wheel's value dialog, and set an ND or stops
 * filter through the filter dialog. The tests pick a lock, type values, and then check the solved
 * wheel's index, the labels, the lock label colours, the menu intents, the countdown, and the
 * state kept across lifecycle changes and new launches. Wheel indices count steps in the current
 * step system, so the same value has a different index in third, half and whole stops.
 */
package com.welrovel.android.photographerscompanion;

import static com.welrovel.android.photographerscompanion.AppRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.concurrent.TimeUnit;

import app.ui.ViewHelper;

/**
 * The equivalent exposure screen (tile 1): the default camera's lists in third stops, the speed
 * list running from 960 s (index 0) to 1/4000 s; f/8 is aperture index 18, 1/125 s speed index 51.
 */
@RunWith(RobolectricTestRunner.class)
public class EquivalentExposureActivityTest {

    private static int item(Activity activity, int wheelId) {
        // The index is a position in the wheel's current list, not the value it shows.
        return ((AbstractWheel) activity.findViewById(wheelId)).getCurrentItem();
    }

    private static int color(Activity activity, int attr) {
        // The attribute is resolved against the activity's own theme, so it matches the colour the
        // screen applied to its labels.
        return ViewHelper.resolveThemeColor(activity, attr);
    }

    /** Taps a wheel and types the value into its dialog; cancel instead of OK when ok is false. */
    private static void type(Activity activity, int wheelId, String value, boolean ok) {
        activity.findViewById(wheelId).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.Edit)).setText(value);
        // ok chooses between OK and Cancel, so a test can check that cancelling leaves the wheel
        // unchanged.
        dialog.getButton(ok ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void type(Activity activity, int wheelId, String value) {
        type(activity, wheelId, value, true);
    }

    private static int textColor(Activity activity, int id) {
        // Lock labels show their state only by colour, so tests compare this against the resolved
        // theme attributes.
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    /** The screen as tile 1 starts it (the first test opens it through the tile itself). */
    private static ActivityController<EquivalentExposureActivity> start(Intent intent) {
        // setup() runs the create, start and resume steps, so the returned controller holds a
        // visible screen.
        return Robolectric.buildActivity(EquivalentExposureActivity.class, intent).setup();
    }

    private static EquivalentExposureActivity start() {
        return start(AppRunner.tileIntent(1)).get();
    }

    /** Opens a filter dialog, turns its ND wheel (or, in the stops row, its stops and fraction wheels), then OK. */
    private static void filter(Activity activity, int buttonId, boolean stopsRow, int... wheelItems) {
        // The button opens the filter dialog; the lookup then takes the dialog just shown.
        activity.findViewById(buttonId).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (stopsRow) {
            // The ndButton is clicked before the two wheels are set, so the stops row is the one
            // in use when OK is pressed.
            dialog.findViewById(R.id.ndButton).performClick();
            ((AbstractWheel) dialog.findViewById(R.id.firstsecondfilter)).setCurrentItem(wheelItems[0]);
            ((AbstractWheel) dialog.findViewById(R.id.secondthirdfilter)).setCurrentItem(wheelItems[1]);
        } else {
            ((AbstractWheel) dialog.findViewById(R.id.ndfilter)).setCurrentItem(wheelItems[0]);
        }
        // Only OK applies the wheel choices; idling lets the screen recompute the solved value.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void equivalentModeSolvesTheLockedSpeed() {
        EquivalentExposureActivity activity = AppRunner.openTile(1, EquivalentExposureActivity.class).get();
        // Locking the speed makes the destination shutter speed the value solved from the other
        // settings.
        activity.findViewById(R.id.lockSpeed_Button).performClick();
        type(activity, R.id.srcAperture_Slider, "8");
        type(activity, R.id.srcSpeed_Slider, "1/125");
        type(activity, R.id.destAperture_Slider, "2.8");
        // f/8 1/125 s → f/2.8: three stops more light, 9 third steps shorter: 1/1000 s
        assertEquals(60, item(activity, R.id.destSpeed_Slider));
        assertEquals("1/1000 s", text(activity, R.id.equivalentTime_Label));
        assertEquals("EV₁₀₀ = 13.0", text(activity, R.id.sourceEV_Label));   // log2(64 · 125)
        assertEquals("EV₁₀₀ = 12.9", text(activity, R.id.destEV_Label));     // log2(7.84 · 1000)
        assertEquals("3 Stops", text(activity, R.id.apertureDiff_Label));
        assertEquals("-3 Stops", text(activity, R.id.speedDiff_Label));
        assertEquals("0 Stop", text(activity, R.id.ISODiff_Label));
        assertEquals("Shutter speed", text(activity, R.id.equivalentExposureMode_Label));
        assertEquals("1/1000 s", text(activity, R.id.equivalentExposure_Label));
        // The locked speed shows the active colour, and the ISO label stays idle.
        assertEquals(color(activity, R.attr.lockActiveColor), textColor(activity, R.id.speedLock_Label));
        assertEquals(color(activity, R.attr.lockIdleColor), textColor(activity, R.id.isoLock_Label));
    }

    @Test
    public void extendedModeFreesAllWheelsAndShowsTheStopsDifference() {
        EquivalentExposureActivity activity = start();
        type(activity, R.id.srcAperture_Slider, "8");
        type(activity, R.id.srcSpeed_Slider, "1/125");
        ((SwitchMaterial) activity.findViewById(R.id.equivalentMode_Switch)).setChecked(false);
        assertTrue(activity.findViewById(R.id.destISO_Slider).isEnabled());
        type(activity, R.id.destAperture_Slider, "8");
        type(activity, R.id.destSpeed_Slider, "1/40");
        type(activity, R.id.destISO_Slider, "400");
        assertEquals(0, item(activity, R.id.srcISO_Slider));
        // ISO 100 is index 0, and 400 is two stops, or 6 third steps, above it.
        assertEquals(6, item(activity, R.id.destISO_Slider));
        assertEquals("Extended exposure", text(activity, R.id.destTitle));
        assertEquals(View.GONE, activity.findViewById(R.id.destEquivalent_Layout).getVisibility());
        // ISO +2 stops and 1/125 → 1/40 s +1 2/3 stops: 3 2/3 stops (HTML "3<sub>2/3</sub> Stops")
        assertEquals(View.VISIBLE, activity.findViewById(R.id.stopsDifference_Label).getVisibility());
        // getText drops the sub markup, so 3 and 2/3 read as "32/3".
        assertEquals("32/3 Stops", text(activity, R.id.stopsDifference_Label));
        assertEquals("2 Stops", text(activity, R.id.ISODiff_Label));
        assertEquals("12/3 Stop", text(activity, R.id.speedDiff_Label));
        // log2(64 · 40) = 11.3 at ISO 400, two stops less at ISO 100
        assertEquals("EV₁₀₀ = 9.3 (EV400 = 11.3)", text(activity, R.id.destEV_Label));
        assertEquals("1/40 s", text(activity, R.id.equivalentTime_Label));
        // a drag of the ISO wheel, the lock's target in equivalent mode, recomputes too: ISO 500
        DepthOfFieldActivityTest.drag(activity.findViewById(R.id.destISO_Slider), 1);
        assertEquals("EV₁₀₀ = 9.0 (EV500 = 11.3)", text(activity, R.id.destEV_Label));
    }

    @Test
    public void filterDialogSetsAnNdOrAStopsFilter() {
        EquivalentExposureActivity activity = start();
        activity.findViewById(R.id.lockSpeed_Button).performClick();
        type(activity, R.id.srcSpeed_Slider, "1/125");
        // ND wheel item 13 is the 10-stop ND1024.
        filter(activity, R.id.dstFilterSelect_Button, false, 13);
        assertEquals("ND filter", text(activity, R.id.dstFilterLabel));
        assertEquals("\nND1024\n(10 Stops)", text(activity, R.id.dstFilterSelect_Button));
        // ten stops longer than 1/125 s: 30 third steps, 8 s
        assertEquals(21, item(activity, R.id.destSpeed_Slider));
        assertEquals("8 s", text(activity, R.id.equivalentTime_Label));
        assertEquals("-10 Stops", text(activity, R.id.filterDiff_Label));
        // whole stops and a fraction: 6 2/3 stops before the source, 10 steps: 1/13 s
        filter(activity, R.id.srcFilterSelect_Button, true, 6, 4);
        assertEquals("Filter", text(activity, R.id.srcFilterLabel));
        assertEquals("\n6 ⅔ Stops\n(ND101/2.0)", text(activity, R.id.srcFilterSelect_Button));
        assertEquals(41, item(activity, R.id.destSpeed_Slider));
        assertEquals("-31/3 Stops", text(activity, R.id.filterDiff_Label));
    }

    @Test
    public void valuesCastFromAnotherScreenAreTakenOncePerLaunch() {
        Intent cast = AppRunner.tileIntent(1).putExtra("SrcIsoValue", 400)
                .putExtra("SrcApertureValue", 5.6).putExtra("SrcSpeedValue", 1 / 60.0);
        ActivityController<EquivalentExposureActivity> controller = start(cast);
        EquivalentExposureActivity activity = controller.get();
        int[] wheels = {R.id.srcISO_Slider, R.id.srcAperture_Slider, R.id.srcSpeed_Slider,
                R.id.destISO_Slider, R.id.destAperture_Slider, R.id.destSpeed_Slider};
        // ISO 400 is index 6, f/5.6 is 18 − 3 = 15, and 1/60 s is 51 − 3 = 48; the destination
        // starts as a copy of the source.
        int[] items = {6, 15, 48, 6, 15, 48};
        for (int i = 0; i < wheels.length; i++) {
            assertEquals(items[i], item(activity, wheels[i]));
        }
        // log2(31.36 · 60) = 10.9 at ISO 400
        assertEquals("EV₁₀₀ = 8.9 (EV400 = 10.9)", text(activity, R.id.sourceEV_Label));
        assertEquals(color(activity, R.attr.lockActiveColor), textColor(activity, R.id.apertureLock_Label));
        // the aperture is solved: ISO 800 closes it one stop, f/4
        type(activity, R.id.srcISO_Slider, "800");
        assertEquals(12, item(activity, R.id.destAperture_Slider));
        // coming back to the screen keeps the user's values, not the cast ones
        controller.pause().stop().start().resume();
        activity = controller.get();
        assertEquals(9, item(activity, R.id.srcISO_Slider));
        assertEquals(12, item(activity, R.id.destAperture_Slider));
        // and so does turning the device, which rebuilds the screen with the same intent
        activity = controller.recreate().get();
        assertEquals(9, item(activity, R.id.srcISO_Slider));
        controller.pause().stop().destroy();
        // a new launch takes the values again
        activity = start(cast).get();
        assertEquals(6, item(activity, R.id.srcISO_Slider));
    }

    @Test
    public void countdownOfTheEquivalentTime() {
        EquivalentExposureActivity activity = start();
        activity.findViewById(R.id.lockSpeed_Button).performClick();
        type(activity, R.id.srcSpeed_Slider, "8");
        assertEquals("8 s", text(activity, R.id.equivalentTime_Label));
        // The state button starts the countdown from the 8 s equivalent time.
        activity.findViewById(R.id.appState_Button).performClick();
        // With 4.5 s left, the chronometer shows 5 s.
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        assertEquals("00:00:05", text(activity, R.id.time_Chronometer));
        // long tap: again from the whole time
        activity.findViewById(R.id.appState_Button).performLongClick();
        ShadowLooper.idleMainLooper();
        assertEquals("00:00:08", text(activity, R.id.time_Chronometer));
        // tap on the time: pause, then go on
        activity.findViewById(R.id.time_Chronometer).performClick();
        // While paused, 2 s pass without the display changing.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals("00:00:08", text(activity, R.id.time_Chronometer));
        activity.findViewById(R.id.time_Chronometer).performClick();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        // After 1.5 s of running, 6.5 s are left, shown as 7.
        assertEquals("00:00:07", text(activity, R.id.time_Chronometer));
        ShadowLooper.idleMainLooper(7000, TimeUnit.MILLISECONDS);
        assertEquals("00:00:00", text(activity, R.id.time_Chronometer));
        // Reaching zero starts the vibrator.
        assertTrue(shadowOf((android.os.Vibrator) activity.getSystemService(android.content.Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void menuSharesTheTwoExposuresOpensHelpAndGoesBack() {
        EquivalentExposureActivity activity = start(AppRunner.tileIntent(1).putExtra("SrcIsoValue", 400)
                .putExtra("SrcApertureValue", 5.6).putExtra("SrcSpeedValue", 1 / 60.0)).get();
        // three stops of ND on the destination open the solved aperture to f/2
        filter(activity, R.id.dstFilterSelect_Button, false, 3);
        shadowOf(activity).clickMenuItem(R.id.menuShare);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text lists the source, then the destination with its filter, each with EV₁₀₀
        // and the EV at its own ISO.
        assertEquals("f/5.6, ISO 400, ⌛ 1/60 (EV₁₀₀=8.9, EV400=10.9)\n≈\nf/2.0, ISO 400, ⌛ 1/60, ND8 (3 Stops) (EV₁₀₀=8.9, EV400=10.9)",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(activity).clickMenuItem(R.id.menuWiki);
        assertEquals("https://sites.google.com/view/examplesite/help/equivalentexposure", shadowOf(activity).getNextStartedActivity().getDataString());
        // The action bar's home item finishes the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsAreKeptBetweenStarts() {
        ActivityController<EquivalentExposureActivity> controller = start(AppRunner.tileIntent(1));
        EquivalentExposureActivity activity = controller.get();
        activity.findViewById(R.id.lockSpeed_Button).performClick();
        type(activity, R.id.srcAperture_Slider, "8");
        // srcOne switches the source wheels to half stops; this choice is among the settings
        // checked after the restart.
        activity.findViewById(R.id.srcOne_Button).performClick();
        filter(activity, R.id.dstFilterSelect_Button, false, 3);
        ((SwitchMaterial) activity.findViewById(R.id.equivalentMode_Switch)).setChecked(false);
        controller.pause().stop().destroy();
        // A fresh build after destroy(), so every value below must come from what the screen
        // stored.
        activity = start();
        // f/8 is index 12 in half stops
        assertEquals(12, item(activity, R.id.srcAperture_Slider));
        // Reads the label of the wheel's child view at position 1 to check that index 12 shows
        // f/8.
        assertEquals("f/8", "f/" + ((TextView) ((AbstractWheel) activity.findViewById(R.id.srcAperture_Slider)).getChildAt(1)).getText());
        assertEquals(color(activity, R.attr.stopButtonSelectedTextColor), textColor(activity, R.id.srcOne_Button));
        assertEquals("\nND8\n(3 Stops)", text(activity, R.id.dstFilterSelect_Button));
        assertFalse(((SwitchMaterial) activity.findViewById(R.id.equivalentMode_Switch)).isChecked());
        assertEquals("Extended exposure", text(activity, R.id.destTitle));
        // back in equivalent mode the speed is still the solved value: ISO 200 lengthens 120 s to 240 s
        ((SwitchMaterial) activity.findViewById(R.id.equivalentMode_Switch)).setChecked(true);
        type(activity, R.id.srcISO_Slider, "200");
        // Index 6 is two stops below 960 s: 960 / 4 = 240 s.
        assertEquals(6, item(activity, R.id.destSpeed_Slider));
    }

    @Test
    public void stepSystemsRescaleTheWheelsAndKeepTheSolution() {
        EquivalentExposureActivity activity = start();
        activity.findViewById(R.id.lockSpeed_Button).performClick();
        type(activity, R.id.srcAperture_Slider, "8");
        type(activity, R.id.srcSpeed_Slider, "1/125");
        type(activity, R.id.destAperture_Slider, "2.8");
        // source in half stops: f/8 and 1/125 s are items 12 and 34
        activity.findViewById(R.id.srcOne_Button).performClick();
        assertEquals(12, item(activity, R.id.srcAperture_Slider));
        assertEquals(34, item(activity, R.id.srcSpeed_Slider));
        assertEquals(60, item(activity, R.id.destSpeed_Slider));
        assertEquals(color(activity, R.attr.stopButtonSelectedTextColor), textColor(activity, R.id.srcOne_Button));
        assertEquals(color(activity, R.attr.stopButtonTextColor), textColor(activity, R.id.srcTwo_Button));
        // destination in whole stops: f/2.8 item 3, 1/1000 s item 20; no whole-stop line
        activity.findViewById(R.id.dstZero_Button).performClick();
        assertEquals(3, item(activity, R.id.destAperture_Slider));
        assertEquals(20, item(activity, R.id.destSpeed_Slider));
        assertEquals("1/1000 s", text(activity, R.id.equivalentTime_Label));
        assertEquals(View.GONE, activity.findViewById(R.id.extraExposure_Layout).getVisibility());
    }

    @Test
    public void solvedIsoBeyondTheWheelShowsTheComputedValue() {
        EquivalentExposureActivity activity = start();
        type(activity, R.id.srcAperture_Slider, "8");
        type(activity, R.id.srcSpeed_Slider, "1/125");
        type(activity, R.id.destSpeed_Slider, "1/125");
        // With source and destination speeds equal, the ISO is the solved value.
        type(activity, R.id.destAperture_Slider, "2.8");
        // f/2.8 needs three stops less than ISO 100: the wheel stops at 100, the line shows 100/8
        assertEquals(0, item(activity, R.id.destISO_Slider));
        assertEquals(color(activity, R.attr.lockSolvedColor), textColor(activity, R.id.isoLock_Label));
        assertEquals("ISO", text(activity, R.id.equivalentExposureMode_Label));
        // The wheel can't go below ISO 100, so the label shows the computed 100 / 8 = 12.5,
        // displayed as 13, in the solved colour.
        assertEquals("13", text(activity, R.id.equivalentExposure_Label));
        // Three stops up on the source makes the destination exactly ISO 100, which the wheel can
        // hold, so the label returns to the active colour.
        type(activity, R.id.srcISO_Slider, "800");
        assertEquals(0, item(activity, R.id.destISO_Slider));
        assertEquals(color(activity, R.attr.lockActiveColor), textColor(activity, R.id.isoLock_Label));
        assertEquals("100", text(activity, R.id.equivalentExposure_Label));
    }

    @Test
    public void timesPastTheCamerasSlowestSpeedAreMarkedBulb() {
        EquivalentExposureActivity activity = start();
        activity.findViewById(R.id.lockSpeed_Button).performClick();
        type(activity, R.id.srcSpeed_Slider, "1");
        // Six stops of ND on 1 s is 64 s, which the wheel holds as its 60 s item.
        filter(activity, R.id.dstFilterSelect_Button, false, 6);
        // 1 s behind six stops of ND: 64 s on the wheel's 60 s item, past the camera's 30 s
        assertEquals("1 min 0 s", text(activity, R.id.equivalentTime_Label));
        assertEquals("1 min 0 s", text(activity, R.id.equivalentExposure_Label));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.equivalentTimeExtended_Label).getVisibility());
        // 60 s is past the camera's 30 s limit, so the screen marks it Bulb.
        assertEquals("(Bulb)", text(activity, R.id.equivalentTimeExtended_Label));
        // Five stops gives 32 s, shown as 30 s, within the camera's range, so the Bulb mark is
        // hidden.
        filter(activity, R.id.dstFilterSelect_Button, false, 5);
        assertEquals("30 s", text(activity, R.id.equivalentTime_Label));
        assertEquals(View.GONE, activity.findViewById(R.id.equivalentTimeExtended_Label).getVisibility());
    }

    @Test
    public void lockingTheFilterSolvesTheDestinationFilter() {
        EquivalentExposureActivity activity = start();
        // lockNone makes the destination filter the solved value.
        activity.findViewById(R.id.lockNone_Button).performClick();
        type(activity, R.id.srcAperture_Slider, "8");
        type(activity, R.id.srcSpeed_Slider, "1/125");
        type(activity, R.id.destAperture_Slider, "8");
        type(activity, R.id.destSpeed_Slider, "1");
        // 1/125 s → 1 s is seven stops: ND128
        assertEquals("\nND128\n(7 Stops)", text(activity, R.id.dstFilterSelect_Button));
        assertEquals(color(activity, R.attr.lockActiveColor), textColor(activity, R.id.dstFilterLabel));
        assertEquals(View.GONE, activity.findViewById(R.id.extraExposure_Layout).getVisibility());
        // a shorter time than the source's can't be had with a filter
        type(activity, R.id.destSpeed_Slider, "1/500");
        assertEquals("\n-\n", text(activity, R.id.dstFilterSelect_Button));
        assertEquals(color(activity, R.attr.lockSolvedColor), textColor(activity, R.id.dstFilterLabel));
        // nor with a filter in stops: 1/60 s is one stop, 1/250 s none
        filter(activity, R.id.dstFilterSelect_Button, true, 2, 0);
        type(activity, R.id.destSpeed_Slider, "1/60");
        // 1/125 s to 1/60 s is one stop, shown as ND2 with density 0.3.
        assertEquals("\n1 Stop\n(ND2/0.3)", text(activity, R.id.dstFilterSelect_Button));
        type(activity, R.id.destSpeed_Slider, "1/250");
        assertEquals("\n-\n", text(activity, R.id.dstFilterSelect_Button));
        assertEquals(color(activity, R.attr.lockSolvedColor), textColor(activity, R.id.dstFilterLabel));
    }

    @Test
    public void dialogsShowTheValueAndCancelOrRefusedTextKeepItSafe() {
        EquivalentExposureActivity activity = start();
        type(activity, R.id.srcSpeed_Slider, "1/125");
        type(activity, R.id.srcISO_Slider, "800");
        // The reopened dialog is pre-filled with the wheel's current value as text.
        activity.findViewById(R.id.srcSpeed_Slider).performClick();
        assertEquals("1/125", ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.Edit)).getText().toString());
        // Cancel discards "8", so the aperture wheel stays at item 0.
        type(activity, R.id.srcAperture_Slider, "8", false);
        assertEquals(0, item(activity, R.id.srcAperture_Slider));
        // letters don't get into the ISO box: the camera's lowest ISO
        type(activity, R.id.srcISO_Slider, "8OO");
        assertEquals(0, item(activity, R.id.srcISO_Slider));
    }
}

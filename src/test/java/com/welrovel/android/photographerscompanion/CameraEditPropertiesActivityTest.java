/*
 * Robolectric tests drive the camera editor through its views and menu, then read the toast, the
 * finishing state and the result intent it leaves. Before each test the camera file is reset from
 * the bundled catalog, so row positions in the list stay fixed. The editor takes a camera from the
 * CompanyName, ModelName, DataType and ModelProperties extras and returns CompanyName, DataType
 * and ModelProperties. ModelProperties is a pipe-separated record whose first field is D for a
 * digital camera and S once the digital switch is off.
 */
package com.welrovel.android.photographerscompanion;

import static com.welrovel.android.photographerscompanion.AppRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import antistatic.spinnerwheel.AbstractWheel;
import app.ui.AttrIds;
import app.ui.ResourceIds2;
import app.ui.ViewHelper;
import ui.ViewIds;

/**
 * The camera editor as the camera list opens it: the form of a camera, its tiles and wheels,
 * saving with validation and snapping, the film switch and the discard question.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraEditPropertiesActivityTest {

    @Before
    public void seedCatalog() throws Exception {
        // This is shared with the list test: it empties the static camera map and rewrites the
        // camera file, so a camera saved by an earlier test cannot shift row positions.
        CameraPropertiesActivityTest.seedCatalog();
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /** A new camera, as the list's add button opens the editor (no extras). */
    private static CameraEditPropertiesActivity newCamera() {
        // An empty Intent carries no extras, which the editor treats as a new camera; the defaults
        // seen in the next test (36 × 24 mm, 6000 × 4000 px) come from that path.
        return Robolectric.buildActivity(CameraEditPropertiesActivity.class, new Intent()).setup().get();
    }

    /** A finger drag of one item up the wheel, the way a user turns it. */
    private static void turnOneItem(AbstractWheel wheel) {
        float y = wheel.getHeight() / 2f;
        // The drag starts mid-wheel and moves up a third of the height; the step is an integer
        // division, so a 100 px wheel moves 33 px.
        float step = wheel.getHeight() / 3;
        // Down, move and up share downTime 0, with event times 0, 10 and 20 ms, so the wheel sees
        // one drag that ends where it moved.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, y - step, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 0, y - step, 0));
    }

    @Test
    public void editShowsTheCameraAndSavesTheChosenTilesAndStops() {
        // The editor is reached as a user would reach it: the drawer opens the list, row 4 (the
        // X-T4) is chosen, and the intent that the edit button starts for a result is followed, so
        // the editor gets exactly the extras the list sends.
        ActivityController<CameraPropertiesActivity> list = AppRunner.openDrawerItem(R.id.menuCameraId, CameraPropertiesActivity.class);
        CameraPropertiesActivity camerasScreen = list.get();
        shadowOf((ListView) camerasScreen.findViewById(ResourceIds2.camerasList)).performItemClick(4);
        camerasScreen.findViewById(ResourceIds2.editCameraButton).performClick();
        Intent edit = shadowOf(camerasScreen).getNextStartedActivityForResult().intent;
        CameraEditPropertiesActivity editor = AppRunner.open(edit, CameraEditPropertiesActivity.class).get();

        assertEquals("FUJIFILM", text(editor, ViewIds.editCompanyName));
        assertEquals("X-T4", text(editor, ViewIds.editModelName));
        assertEquals("23.5", text(editor, ViewIds.editSensorWidth));
        assertEquals("4160", text(editor, ViewIds.editPixelHeight));
        assertEquals("12800", text(editor, ViewIds.editIsoMax));
        assertEquals("8000", text(editor, ViewIds.editSpeedMax));
        // diagonal √(23.5² + 15.6²) = 28.21 mm over 1440, 1730 and 3000
        assertEquals("19.6 µm", text(editor, ViewIds.textCoc1440));
        // The diagonal is 28.2065 mm: 28.2065 / 1440 = 0.019588, / 1730 = 0.016304 and / 3000 =
        // 0.009402, each shown in µm to one decimal.
        assertEquals("16.3 µm", text(editor, ViewIds.textCoc1730));
        assertEquals("9.4 µm", text(editor, ViewIds.textCoc3000));
        AbstractWheel whole = editor.findViewById(ViewIds.wheelStops);
        AbstractWheel fraction = editor.findViewById(ViewIds.wheelStopsFraction);
        // The X-T4's 6 ½ stops appear as item 6 on the whole-stop wheel and item 3 on the fraction
        // wheel.
        assertEquals(6, whole.getCurrentItem());
        assertEquals(3, fraction.getCurrentItem());

        editor.findViewById(ViewIds.textCoc1730).performClick();
        editor.findViewById(ViewIds.textFirstDigit3).performClick();
        editor.findViewById(ViewIds.textFocalEquiMode1).performClick();
        // The tapped digit tile takes the theme's selected color and tile 0 the unselected one;
        // both are resolved from theme attributes rather than fixed colors.
        assertEquals(ViewHelper.resolveThemeColor(editor, AttrIds.colorSelected), ((TextView) editor.findViewById(ViewIds.textFirstDigit3)).getCurrentTextColor());
        assertEquals(ViewHelper.resolveThemeColor(editor, AttrIds.colorUnselected), ((TextView) editor.findViewById(ViewIds.textFirstDigit0)).getCurrentTextColor());
        // 6 ½ stops: the fraction wheel one step on gives 6 ⅔, the whole stops kept
        turnOneItem(fraction);
        shadowOf(editor).clickMenuItem(ViewIds.actionSave);

        // Saving toasts, finishes with RESULT_OK and returns the record; the turned fraction wheel
        // appears there as 6.666667 (6 ⅔), and the 0.019588 after the 1 is the 1440 quotient from
        // above.
        assertEquals("Camera saved", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Intent result = shadowOf(editor).getResultIntent();
        assertEquals("D|23.500000|15.600000|6240|4160|160|12800|30|8000|1|0.019588|223|1|6.666667|false|false",
                result.getStringExtra("ModelProperties"));

        // The result is handed back as the framework would deliver it, and the list is paused and
        // resumed before checking. It then shows the 1730 CoC (16.3 µm), the 1/10 step, 6 ⅔ stops
        // and the equivalent focal mode.
        shadowOf(camerasScreen).receiveResult(edit, Activity.RESULT_OK, result);
        list.pause().resume();
        assertEquals("X-T4", text(camerasScreen, ResourceIds2.modelNameText));
        assertEquals("16.3 µm", text(camerasScreen, ResourceIds2.pixelPitchText));
        assertEquals("1/10 stop", text(camerasScreen, ResourceIds2.firstSettingText));
        assertEquals("6 \u2154", text(camerasScreen, ResourceIds2.stopsText));
        assertEquals("35 mm equivalent", text(camerasScreen, ResourceIds2.typeText));
    }

    @Test
    public void saveRejectsAnEmptyNameThenSnapsIsoAndSpeedToTheTables() {
        // A new camera with only the company typed is refused: the invalid-values toast appears
        // and the editor stays open.
        CameraEditPropertiesActivity editor = newCamera();
        type(editor, ViewIds.editCompanyName, "leica");
        shadowOf(editor).clickMenuItem(ViewIds.actionSave);
        assertEquals("Invalid values", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        // a digit in the company name is refused; the ISO limits come swapped and off the table
        ((EditText) editor.findViewById(ViewIds.editCompanyName)).append("1");
        // The appended 1 is dropped, so the field still reads leica; the lowercase input is kept
        // in the field and becomes LEICA only in the saved extras.
        assertEquals("leica", text(editor, ViewIds.editCompanyName));
        type(editor, ViewIds.editModelName, "Q2");
        // The minimum is deliberately above the maximum; the record holds 64 then 3200, so the
        // saved pair comes back ordered as well as snapped to the ISO table.
        type(editor, ViewIds.editIsoMin, "3000");
        type(editor, ViewIds.editIsoMax, "70");
        type(editor, ViewIds.editSpeedMin, "2000");
        type(editor, ViewIds.editSpeedMax, "3000");
        shadowOf(editor).clickMenuItem(ViewIds.actionSave);

        assertEquals("Camera saved", ShadowToast.getTextOfLatestToast());
        Bundle extras = shadowOf(editor).getResultIntent().getExtras();
        assertEquals("LEICA", extras.getString("CompanyName"));
        // U marks a camera made in the editor, while the hand-built intents in these tests carry
        // R. The record's 0.030046 is 43.2666 mm / 1440 for the default 36 × 24 mm sensor.
        assertEquals("U", extras.getString("DataType"));
        // ISO 70 → 64 and 3000 → 3200 (third stops); 2000 s → the longest time, 960 s;
        // 1/3000 → 1/3200; CoC 43.27 mm / 1440
        assertEquals("D|36.000000|24.000000|6000|4000|64|3200|960|3200|0|0.030046|220|0|0.000000|false|false",
                extras.getString("ModelProperties"));
    }

    @Test
    public void filmSwitchSetsFullFrameHidesPixelsAndDerivesThemFromTheSensor() {
        Intent film = new Intent().putExtra("CompanyName", "NIKON").putExtra("ModelName", "F6").putExtra("DataType", "R")
                .putExtra("ModelProperties", "S|36.000000|24.000000|3255|2170|6|6400|30|8000|0|0.000000|220|0|0.000000|false|false");
        CameraEditPropertiesActivity editor = Robolectric.buildActivity(CameraEditPropertiesActivity.class, film).setup().get();
        // The F6 record starts with S, so the editor opens with the digital switch off and the
        // pixel-count row hidden.
        assertFalse(((CompoundButton) editor.findViewById(ViewIds.switchDigitalSensor)).isChecked());
        assertEquals(View.GONE, editor.findViewById(ViewIds.layoutPixelCount).getVisibility());

        editor = newCamera();
        // A new camera starts as digital with pixel counts shown. Turning the switch off replaces
        // the typed width 50 with 36.0 and hides them.
        assertEquals(View.VISIBLE, editor.findViewById(ViewIds.layoutPixelCount).getVisibility());
        type(editor, ViewIds.editSensorWidth, "50");
        ((TextView) editor.findViewById(ViewIds.switchDigitalSensor)).performClick();
        assertEquals("36.0", text(editor, ViewIds.editSensorWidth));
        assertEquals(View.GONE, editor.findViewById(ViewIds.layoutPixelCount).getVisibility());

        type(editor, ViewIds.editCompanyName, "mamiya");
        type(editor, ViewIds.editModelName, "RZ67");
        type(editor, ViewIds.editSensorWidth, "60");
        type(editor, ViewIds.editSensorHeight, "45");
        shadowOf(editor).clickMenuItem(ViewIds.actionSave);
        // 60 × 90.42 = 5425.2 and 45 × 90.42 = 4068.9
        String properties = shadowOf(editor).getResultIntent().getStringExtra("ModelProperties");
        // Pixel counts are rounded to nearest, so 4068.9 gives 4069 and 5425.2 gives 5425. The
        // F6's 3255 × 2170 fits the same factor for 36 × 24 mm (3255.12 and 2170.08). Only the
        // prefix is compared.
        assertTrue(properties, properties.startsWith("S|60.000000|45.000000|5425|4069|"));
    }

    @Test
    public void upLeavesAnUntouchedFormAndAsksBeforeDroppingChanges() {
        Intent edit = new Intent().putExtra("CompanyName", "NIKON").putExtra("ModelName", "D850").putExtra("DataType", "R")
                .putExtra("ModelProperties", "D|35.900000|23.900000|8256|5504|64|25600|30|8000|0|0.000000|220|0|0.000000|false|false");
        CameraEditPropertiesActivity editor = Robolectric.buildActivity(CameraEditPropertiesActivity.class, edit).setup().get();
        // On a form left as the intent filled it, Up finishes at once with no dialog.
        shadowOf(editor).clickMenuItem(android.R.id.home);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(editor.isFinishing());

        editor = Robolectric.buildActivity(CameraEditPropertiesActivity.class, edit).setup().get();
        // Any edited field, here the minimum ISO, makes Up ask first.
        type(editor, ViewIds.editIsoMin, "100");
        shadowOf(editor).clickMenuItem(android.R.id.home);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Discard changes?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // idleMainLooper runs the work the button click queued on the main looper before the
        // editor's state is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(editor.isFinishing());
        shadowOf(editor).clickMenuItem(android.R.id.home);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(editor.isFinishing());
        // Discarding ends with RESULT_CANCELED, so the list receives no record.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
    }
}

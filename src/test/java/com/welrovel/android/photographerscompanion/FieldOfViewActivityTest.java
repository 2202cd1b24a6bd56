/*
 * Drives the field-of-view screen through Robolectric with distances in metres, checking the field
 * size and angle computed for the sensor's width, height and diagonal at the focus distance. Every
 * test starts through start(), which fixes the unit preference, opens the screen and types 50 mm
 * into the focal wheel. Tests then turn the frame upright, switch to typing a wanted field size,
 * move the focus distance or its unit, or install a fisheye lens. Expected values follow size =
 * distance · side / focal length and angle = 2 atan(side / 2f), except for the fisheye. Other
 * tests read the share text and help intent, and a restart test checks which choices are stored.
 */
package com.welrovel.android.photographerscompanion;

import static com.welrovel.android.photographerscompanion.AppRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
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

import app.camera2.DeviceData;
import app.camera2.LensCatalog;
import app.camera2.LensData;

/**
 * Field of view screen (tile 3) on the default CANON EOS 700D (22.3 x 14.9 mm), metric units, focus 2 m.
 */
@RunWith(RobolectricTestRunner.class)
public class FieldOfViewActivityTest {

    /** Taps a view and confirms the value typed into the dialog it opens. */
    private static void type(Activity activity, int viewId, String value) {
        // The tapped view must open a dialog with an edit box R.id.Edit, and that dialog must be
        // the newest one.
        activity.findViewById(viewId).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.Edit)).setText(value);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the positive button, so the labels are updated before the
        // caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /** Metric units, the screen as tile 3 opens it, 50 mm typed into the focal wheel's dialog. */
    private static ActivityController<FieldOfViewActivity> start(boolean fromTile) {
        // commit() writes the unit choice synchronously, before the activity is built and reads
        // it. A value of 0 gives metres, as the m labels in every test show.
        AppRunner.prefs().edit().putInt("UnitDistance", 0).commit();
        // true opens the screen through the main screen's tile 3, and false builds it straight
        // from that tile's intent.
        ActivityController<FieldOfViewActivity> controller = fromTile ? AppRunner.openTile(3, FieldOfViewActivity.class)
                : Robolectric.buildActivity(FieldOfViewActivity.class, AppRunner.tileIntent(3)).setup();
        // The typed 50 mm replaces whatever the focal wheel started on, so every test uses the
        // same focal length.
        type(controller.get(), R.id.id_field_of_view_focal_length_wheel, "50");
        return controller;
    }

    @Test
    public void typedFocalLengthGivesTheSizesAndAngles() {
        FieldOfViewActivity activity = start(true).get();
        // 2 m · 22.3 / 50 wide, 2 m · 14.9 / 50 high, 2 m · 26.82 / 50 diagonal; angles 2 atan(side / 100)
        assertEquals("CANON EOS 700D", text(activity, R.id.id_field_of_view_camera_name_text));
        assertEquals("— —", text(activity, R.id.id_field_of_view_lens_name_text));   // no lens chosen
        assertEquals("50 mm", text(activity, R.id.id_field_of_view_equivalent_text));
        // 2000 · 22.3 / 50 = 892 mm shows as 0.89 m. The height of 596 mm shows as 0.6 m, so a
        // trailing zero is dropped.
        assertEquals("0.89 m", text(activity, R.id.id_field_of_view_positive_text));
        // 2 atan(22.3 / 100) = 2 · 12.57° = 25.14°, where 100 is twice the 50 mm focal length.
        assertEquals("25.14°", text(activity, R.id.id_field_of_view_positive_angle_text));
        assertEquals("0.6 m", text(activity, R.id.id_field_of_view_neutral_text));
        assertEquals("16.95°", text(activity, R.id.id_field_of_view_neutral_angle_text));
        // The diagonal side is √(22.3² + 14.9²) = 26.82 mm, which gives 1072.8 mm at 2 m.
        assertEquals("1.07 m", text(activity, R.id.id_field_of_view_negative_text));
        assertEquals("30.03°", text(activity, R.id.id_field_of_view_negative_angle_text));
        // The infinity-magnification box starts checked (the tests below uncheck it), and the
        // factor stays 1.
        assertEquals("Virtual magnification x1.0", text(activity, R.id.id_field_of_view_virtual_magnification_text));
        assertNotNull(((ImageView) activity.findViewById(R.id.id_field_of_view_horizontal_canvas)).getDrawable());
    }

    @Test
    public void verticalOrientationSwapsWidthAndHeight() {
        FieldOfViewActivity activity = start(false).get();
        // Upright, the 14.9 mm side lies across the frame, so the vertical-field group hides and
        // the horizontal group shows the swapped sizes and angles.
        activity.findViewById(R.id.id_field_of_view_vertical_button).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.id_field_of_view_vertical_fov_group).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.id_field_of_view_horizontal_fov_group).getVisibility());
        assertEquals("0.6 m", text(activity, R.id.id_field_of_view_positive_horizontal_text));
        assertEquals("16.95°", text(activity, R.id.id_field_of_view_positive_horizontal_angle_text));
        assertEquals("0.89 m", text(activity, R.id.id_field_of_view_neutral_horizontal_text));
        assertEquals("1.07 m", text(activity, R.id.id_field_of_view_negative_horizontal_text));
        assertEquals("50 mm", text(activity, R.id.id_field_of_view_equivalent_horizontal_text));
        assertNotNull(((ImageView) activity.findViewById(R.id.id_field_of_view_vertical_canvas)).getDrawable());
        // the share sends the upright field shown
        shadowOf(activity).clickMenuItem(R.id.id_action_settings_share);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("CANON EOS 700D (x1.6)\n\nFocal length: 50 mm\nFocus distance 2 m\nHorizontal: 0.6 m / 16.95°\n"
                + "Vertical: 0.89 m / 25.14°\nDiagonal: 1.07 m / 30.03°\n", share.getStringExtra(Intent.EXTRA_TEXT));
        // a wanted height of 1 m lies along the 22.3 mm side: 1 m · 14.9 / 22.3 wide, f = 2 m · 22.3 / 1 m
        activity.findViewById(R.id.id_field_of_view_focal_length_group_button).performClick();
        type(activity, R.id.id_field_of_view_vertical_fov_text, "1");
        assertEquals("0.67 m", text(activity, R.id.id_field_of_view_horizontal_fov_text));
        assertEquals("45 mm", text(activity, R.id.id_field_of_view_equivalent_horizontal_text));
    }

    @Test
    public void wantedFieldGivesTheFocalLength() {
        FieldOfViewActivity activity = start(false).get();
        activity.findViewById(R.id.id_field_of_view_focal_length_group_button).performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.id_field_of_view_focal_length_wheel).getVisibility());
        // 3 m wide at 2 m: f = 2 m · 22.3 mm / 3 m = 14.9 → 15 mm, which covers 2.97 m
        type(activity, R.id.id_field_of_view_horizontal_fov_text, "3");
        // A typed size is echoed with two decimals, unlike computed sizes. The other side follows
        // from the sensor ratio: 3 · 14.9 / 22.3 = 2.004, shown as 2.00 m.
        assertEquals("3.00 m", text(activity, R.id.id_field_of_view_horizontal_fov_text));
        assertEquals("2.00 m", text(activity, R.id.id_field_of_view_vertical_fov_text));
        assertEquals("15 mm", text(activity, R.id.id_field_of_view_equivalent_text));
        // The width is recomputed from the rounded 15 mm: 2000 · 22.3 / 15 = 2973 mm, a little
        // short of the 3 m asked for.
        assertEquals("2.97 m", text(activity, R.id.id_field_of_view_positive_text));
        // 1 m high: 1.5 m wide, f = 2 · 22.3 / 1.5 = 29.7 → 30 mm
        type(activity, R.id.id_field_of_view_vertical_fov_text, "1");
        assertEquals("1.50 m", text(activity, R.id.id_field_of_view_horizontal_fov_text));
        assertEquals("30 mm", text(activity, R.id.id_field_of_view_equivalent_text));
        // the wheel's group back: the focal length comes from the wheel again
        activity.findViewById(R.id.id_field_of_view_focus_distance_group_button).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.id_field_of_view_focal_length_wheel).getVisibility());
        assertEquals("50 mm", text(activity, R.id.id_field_of_view_equivalent_text));
    }

    @Test
    public void focusDistanceAndMagnificationChangeTheField() {
        FieldOfViewActivity activity = start(false).get();
        // magnification at 2 m: 50 / (2000 - 50)
        ((CheckBox) activity.findViewById(R.id.id_field_of_view_infinity_magnification_check_box)).setChecked(false);
        assertEquals("Virtual magnification x1.026", text(activity, R.id.id_field_of_view_virtual_magnification_text));
        assertEquals("0.87 m", text(activity, R.id.id_field_of_view_positive_text));
        View slider = activity.findViewById(R.id.id_field_of_view_focus_distance_slider);
        // Tapping the focus slider at its start sets 1 m. That gives 1 + 50 / 950 = 1.053, and 446
        // mm / 1.053 = 424 mm, shown as 0.42 m.
        DepthOfFieldActivityTest.tap(slider, 0);
        assertEquals(" 1", text(activity, R.id.id_field_of_view_focus_distance_text));
        assertEquals("Virtual magnification x1.053", text(activity, R.id.id_field_of_view_virtual_magnification_text));
        assertEquals("0.42 m", text(activity, R.id.id_field_of_view_positive_text));
        // m → cm: 1 cm is nearer than the focal length, no magnification is added
        DepthOfFieldActivityTest.drag(activity.findViewById(R.id.id_field_of_view_distance_unit_wheel), -1);
        assertEquals("Virtual magnification x1.000", text(activity, R.id.id_field_of_view_virtual_magnification_text));
        assertEquals("0.45 cm", text(activity, R.id.id_field_of_view_positive_text));
    }

    @Test
    public void fisheyeLensUsesItsOwnProjection() {
        LensData fisheye = new LensData(50, 50, 1.8, 22, 450);
        fisheye.stabilized = true;
        // Stored under "— —", the name shown when no lens is chosen, so the default screen uses
        // this lens. The visible fisheye group below confirms it.
        LensCatalog.getDevices().put("— —", new DeviceData("—", "—", "R", fisheye));
        // The finally block removes the entry even when an assertion fails, so later tests, which
        // expect no lens, do not find it.
        try {
            FieldOfViewActivity activity = start(false).get();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.id_field_of_view_fisheye_group).getVisibility());
            // 4 asin(22.3 / 200) wide, 2 m · 2 tan(2 asin(22.3 / 200))
            assertEquals("0.91 m", text(activity, R.id.id_field_of_view_positive_text));
            assertEquals("25.61°", text(activity, R.id.id_field_of_view_positive_angle_text));
            // Diagonal: 4 asin(26.82 / 200) = 4 · 7.71° = 30.83°.
            assertEquals("30.83°", text(activity, R.id.id_field_of_view_negative_angle_text));
            TextView linear = activity.findViewById(R.id.id_fisheye_field_of_view_linear_button);
            TextView rectilinear = activity.findViewById(R.id.id_fisheye_field_of_view_rectilinear_button);
            // The linear button starts selected, and its text colour marks the choice. A tap on
            // rectilinear moves that colour to it.
            int selected = linear.getCurrentTextColor();
            assertNotEquals(selected, rectilinear.getCurrentTextColor());
            rectilinear.performClick();
            assertEquals(selected, rectilinear.getCurrentTextColor());
            assertNotEquals(selected, linear.getCurrentTextColor());
        } finally {
            LensCatalog.getDevices().remove("— —");
        }
    }

    @Test
    public void menuSharesTheFieldAndOpensHelp() {
        FieldOfViewActivity activity = start(false).get();
        shadowOf(activity).clickMenuItem(R.id.id_action_settings_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser has a title, and the wrapped text intent carries a subject and a summary of
        // camera, focal length, focus distance, then size and angle for each side.
        assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Field of view", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("CANON EOS 700D (x1.6)\n\nFocal length: 50 mm\nFocus distance 2 m\nHorizontal: 0.89 m / 25.14°\n"
                + "Vertical: 0.6 m / 16.95°\nDiagonal: 1.07 m / 30.03°\n", share.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(activity).clickMenuItem(R.id.id_action_settings_help);
        assertEquals("https://sites.google.com/view/examplesite/help/fieldofview", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void settingsAreKeptBetweenStarts() {
        // The controller is kept so the first activity can be destroyed before the restart.
        ActivityController<FieldOfViewActivity> controller = start(false);
        FieldOfViewActivity activity = controller.get();
        // Each choice differs from the starting state: upright frame, magnification from distance,
        // focus at 1 m, and a typed width instead of the wheel.
        activity.findViewById(R.id.id_field_of_view_vertical_button).performClick();
        ((CheckBox) activity.findViewById(R.id.id_field_of_view_infinity_magnification_check_box)).setChecked(false);
        DepthOfFieldActivityTest.tap(activity.findViewById(R.id.id_field_of_view_focus_distance_slider), 0);
        activity.findViewById(R.id.id_field_of_view_focal_length_group_button).performClick();
        type(activity, R.id.id_field_of_view_horizontal_fov_text, "0.5");
        // Saved to compare with the restarted screen, whatever its exact value.
        String width = text(activity, R.id.id_field_of_view_positive_horizontal_text);
        // upright, the 0.5 m width lies along the 14.9 mm side: 0.5 · 22.3 / 14.9 high
        assertEquals("0.75 m", text(activity, R.id.id_field_of_view_vertical_fov_text));
        controller.pause().stop().destroy();
        // The second activity is built from the tile intent without start(), so nothing is typed
        // and every value shown must come from what the first one stored.
        activity = Robolectric.buildActivity(FieldOfViewActivity.class, AppRunner.tileIntent(3)).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.id_field_of_view_horizontal_fov_group).getVisibility());
        // The wheel is still hidden: the typed-field mode comes back along with the typed 0.5 m.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.id_field_of_view_focal_length_wheel).getVisibility());
        assertEquals("0.50 m", text(activity, R.id.id_field_of_view_horizontal_fov_text));
        assertEquals("0.75 m", text(activity, R.id.id_field_of_view_vertical_fov_text));
        // The 1 m focus distance comes back as well.
        assertEquals(" 1", text(activity, R.id.id_field_of_view_focus_distance_text));
        assertEquals(width, text(activity, R.id.id_field_of_view_positive_horizontal_text));
        // upright: f = 1 m · 14.9 mm / 0.5 m = 29.8 → 30 mm, magnification 30 / (1000 - 30)
        assertEquals("30 mm", text(activity, R.id.id_field_of_view_equivalent_horizontal_text));
        assertEquals("Virtual magnification x1.031", text(activity, R.id.id_field_of_view_virtual_magnification_text));
    }
}

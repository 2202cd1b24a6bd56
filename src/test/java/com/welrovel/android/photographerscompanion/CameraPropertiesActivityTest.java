/*
 * Robolectric tests open the camera list through the main screen's drawer. They check what the
 * list shows, which camera it marks, and what it writes to preferences, to the camera file and to
 * the intents it starts. Before each test the bundled raw catalog is copied over the app's
 * cameras_properties.json and the static device map is cleared, so each test starts from nine
 * rows: eight bundled cameras plus the device's own at row 0. Helpers build row views straight
 * from the list adapter and supply a document provider's name cursor. Another helper clicks a menu
 * item and captures the intent it starts for a result.
 */
package com.welrovel.android.photographerscompanion;

import static com.welrovel.android.photographerscompanion.AppRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.util.Range;
import android.util.SizeF;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import app.camera2.CameraCatalog;
import app.ui.ResourceIds2;
import ui.ViewIds;

/**
 * The camera list as the main screen's drawer opens it: the current camera, choosing another
 * (row or search), teleconverter, add, delete, export/import, share/help/up and the device's
 * own camera. The catalog is the bundled one, as the first start writes it.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraPropertiesActivityTest {

    /**
     * This is a one-company import file in the catalog's JSON shape: a Cameras array whose entries
     * hold a CompanyName and a Models array. Its model values follow the same order as the
     * editor's pipe-separated record (D, 36.0, 24.0, 8368, 5584, ...).
     */
    private static final String LEICA = "{\"Cameras\":[{\"CompanyName\":\"LEICA\",\"Models\":[{\"DataType\":\"U\",\"ModelType\":\"D\","
            + "\"ModelName\":\"Q2\",\"SensorW\":36.0,\"SensorH\":24.0,\"PixelW\":8368,\"PixelH\":5584,\"IsoMin\":50,\"IsoMax\":50000,"
            + "\"SpeedMin\":120,\"SpeedMax\":2000,\"IndexCoC\":0,\"CustomCoC\":0.0,\"StopInc\":220,\"FocalEquiMode\":0,"
            + "\"StabStops\":0.0,\"Drone\":false,\"Favorite\":false}]}]}";

    /** The bundled catalog in the app's camera file, and no camera loaded yet (the map is static). */
    static void seedCatalog() throws Exception {
        // getFileStreamPath on the application context names the same private file that the
        // activity reads later, as the read after destroy in the add test shows.
        Context context = RuntimeEnvironment.getApplication();
        // Without the clear, cameras added or deleted by an earlier test would stay in memory and
        // change the count of nine rows.
        CameraCatalog.getDevices().clear();
        try (InputStream in = context.getResources().openRawResource(R.raw.cameras_properties)) {
            // REPLACE_EXISTING overwrites a file an earlier test saved; without it, Files.copy
            // throws FileAlreadyExistsException once the file exists.
            Files.copy(in, context.getFileStreamPath("cameras_properties.json").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    @Before
    public void setUp() throws Exception {
        seedCatalog();
    }

    private static ActivityController<CameraPropertiesActivity> open() {
        // Every test enters through the drawer, so the list gets the intent the main screen sends;
        // openDrawerItem also asserts that the intent targets this class.
        return AppRunner.openDrawerItem(R.id.menuCameraId, CameraPropertiesActivity.class);
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(ResourceIds2.camerasList);
    }

    /** The row view the list shows at a position. */
    private static View row(Activity activity, int position) {
        ListView list = list(activity);
        // Each call builds a fresh row with no recycled view, so any position can be checked
        // without laying out the ListView.
        return list.getAdapter().getView(position, null, list);
    }

    private static String rowText(Activity activity, int position, int id) {
        return ((TextView) row(activity, position).findViewById(id)).getText().toString();
    }

    private static boolean marked(Activity activity, int position) {
        // Only the current camera's row carries an icon drawable; for the other rows it is null.
        return ((ImageView) row(activity, position).findViewById(ResourceIds2.itemIcon)).getDrawable() != null;
    }

    /** A document provider's answer to the display-name query. */
    private static BaseCursor named(String name) {
        // This is enough for a display-name query: moveToFirst always succeeds and getString
        // returns the name for any column.
        return new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public String getString(int column) {
                return name;
            }

            // There is nothing to release; the cursor holds no data besides the name.
            @Override
            public void close() {
            }
        };
    }

    private static ShadowActivity.IntentForResult menu(Activity activity, int itemId) {
        // Clicking through the shadow runs the activity's menu handling; the intent it started for
        // a result is then taken from the shadow's queue.
        shadowOf(activity).clickMenuItem(itemId);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void drawerShowsTheCurrentCameraAndTheSortedList() {
        CameraPropertiesActivity activity = open().get();
        assertEquals("CANON", text(activity, ResourceIds2.companyNameText));
        assertEquals("EOS 700D", text(activity, ResourceIds2.modelNameText));
        // The detail view writes the sensor size with an ASCII x, while the row subtitle below
        // uses ×.
        assertEquals("22.3 x 14.9 mm (3:2)", text(activity, ResourceIds2.sensorSizeText));
        // 43.27 / √(22.3² + 14.9²) = 43.27 / 26.82
        assertEquals("1.61", text(activity, ResourceIds2.cropFactorText));
        // 5184 × 3456 = 17,915,904 pixels, shown in millions to one decimal as 17.9 MP.
        assertEquals("5184 × 3456 px (17.9 MP)", text(activity, ResourceIds2.resolutionText));
        assertEquals("100–25600", text(activity, ResourceIds2.isoRangeText));
        assertEquals("30–1/4000 s", text(activity, ResourceIds2.shutterSpeedRangeText));
        // 18.6 µm is the 26.82 mm diagonal over 1440: 0.018625 mm.
        assertEquals("18.6 µm", text(activity, ResourceIds2.pixelPitchText));
        // StopInc 220: aperture whole stops, ISO and speed thirds
        assertEquals("1 stop", text(activity, ResourceIds2.firstSettingText));
        assertEquals("1/3 stop", text(activity, ResourceIds2.thirdSettingText));
        // The X-T4 shows 6 ½ here; the 700D shows an em dash.
        assertEquals("\u2014", text(activity, ResourceIds2.stopsText));
        assertEquals("Real focal length", text(activity, ResourceIds2.typeText));
        // Delete is hidden for this camera; the delete test shows it for a user camera.
        assertEquals(View.GONE, activity.findViewById(ResourceIds2.deleteCameraButton).getVisibility());

        // eight bundled cameras and the device's own, by name
        assertEquals(9, list(activity).getAdapter().getCount());
        // Row 0 is the device's own camera, titled ANDROID followed by two device strings, and it
        // sorts ahead of CANON.
        assertEquals("ANDROID robolectric robolectric", rowText(activity, 0, ResourceIds2.itemTitleText));
        assertEquals("CANON EOS 700D", rowText(activity, 2, ResourceIds2.itemTitleText));
        assertEquals("22.3 × 14.9 mm (3:2) · ×1.61 · 17.9 MP · CoC 18.6 µm", rowText(activity, 2, ResourceIds2.itemSubtitleText));
        // Only the current camera's row is marked: the 700D at row 2, not row 1.
        assertTrue(marked(activity, 2));
        assertFalse(marked(activity, 1));
    }

    @Test
    public void tappingARowShowsThatCameraAndPauseMakesItCurrent() {
        ActivityController<CameraPropertiesActivity> controller = open();
        CameraPropertiesActivity activity = controller.get();
        // The tap shows the X-T4 in the detail views right away and moves the mark from row 2 to
        // row 4.
        shadowOf(list(activity)).performItemClick(4);
        assertEquals("FUJIFILM", text(activity, ResourceIds2.companyNameText));
        assertEquals("X-T4", text(activity, ResourceIds2.modelNameText));
        assertEquals("23.5 x 15.6 mm (3:2)", text(activity, ResourceIds2.sensorSizeText));
        // 43.27 / 28.21 = 1.534 for the 23.5 × 15.6 mm sensor.
        assertEquals("1.53", text(activity, ResourceIds2.cropFactorText));
        assertEquals("6 ½", text(activity, ResourceIds2.stopsText));
        assertTrue(marked(activity, 4));
        assertFalse(marked(activity, 2));

        // After pause the choice sits under CompanyName and ModelName in the list's own
        // preferences file, named after its class.
        controller.pause();
        SharedPreferences prefs = activity.getSharedPreferences(CameraPropertiesActivity.class.getName(), Context.MODE_PRIVATE);
        assertEquals("FUJIFILM", prefs.getString("CompanyName", ""));
        assertEquals("X-T4", prefs.getString("ModelName", ""));
    }

    @Test
    public void searchFiltersByEveryWordAndOkSelects() {
        CameraPropertiesActivity activity = open().get();
        // The search button opens a dialog whose RecyclerView starts with all nine cameras.
        activity.findViewById(ResourceIds2.searchCameraButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        RecyclerView results = dialog.findViewById(ResourceIds2.searchResultsList);
        assertEquals(9, results.getAdapter().getItemCount());
        ((EditText) dialog.findViewById(ResourceIds2.searchEdit)).setText("nik 8");
        // Measuring and laying out the RecyclerView makes it bind its children, so getChildAt(0)
        // returns the filtered row.
        results.measure(0, 0);
        results.layout(0, 0, 480, 800);
        // The query nik 8 keeps only names that contain every word, ignoring case: NIKON D850
        // matches, but NIKON F6 has no 8.
        assertEquals(1, results.getAdapter().getItemCount());
        assertEquals("NIKON D850", ((TextView) results.getChildAt(0).findViewById(ResourceIds2.text)).getText().toString());
        results.getChildAt(0).performClick();
        // A tap marks the result and OK applies it. idleMainLooper then runs the queued dialog
        // work before the list is checked.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("D850", text(activity, ResourceIds2.modelNameText));
        assertEquals("64–25600", text(activity, ResourceIds2.isoRangeText));
        // The D850 sits at row 5, after FUJIFILM X-T4 at row 4.
        assertTrue(marked(activity, 5));
        assertFalse(marked(activity, 2));
    }

    @Test
    public void newCameraRemapsTheIndexesOtherScreensSaved() {
        Context context = RuntimeEnvironment.getApplication();
        // ISO 400 is index 6 of the EOS 700D's third-stop list from 100, 12800 index 15 of its
        // list for the maximum ISO (400 to 12800)
        context.getSharedPreferences(ExposureFragment.class.getName(), 0).edit().putInt("ISOItem", 6).commit();
        // The three indexes are stored where other screens keep them, in preference files named
        // after their classes.
        context.getSharedPreferences(ExposureCalculatorFragment.class.getName(), 0).edit().putInt("MaxIsoItem", 15).commit();
        context.getSharedPreferences(EquivalentExposureActivity.class.getName(), 0).edit().putInt("SrcIsoItem", 6).commit();
        ActivityController<CameraPropertiesActivity> controller = open();
        CameraPropertiesActivity activity = controller.get();
        // Row 6 is the NIKON F6, a film camera.
        shadowOf(list(activity)).performItemClick(6);
        assertEquals("F6", text(activity, ResourceIds2.modelNameText));
        // a film camera has no resolution
        assertEquals(View.GONE, activity.findViewById(ResourceIds2.resolutionLayout).getVisibility());
        controller.pause();
        // the F6 starts at ISO 6: 400 is index 18; its maximum-ISO list ends at 6400, index 12
        assertEquals(18, context.getSharedPreferences(ExposureFragment.class.getName(), 0).getInt("ISOItem", -1));
        // 12800 is above the F6's top of 6400, so the index becomes that list's last item: 400,
        // 500, 640 ... 6400 is items 0 to 12.
        assertEquals(12, context.getSharedPreferences(ExposureCalculatorFragment.class.getName(), 0).getInt("MaxIsoItem", -1));
        assertEquals(18, context.getSharedPreferences(EquivalentExposureActivity.class.getName(), 0).getInt("SrcIsoItem", -1));
        // paused again without a stop (a share chooser): the indexes are already the F6's
        controller.resume().pause();
        // The index stays 18, so a second pause does not remap indexes that already belong to the
        // F6.
        assertEquals(18, context.getSharedPreferences(ExposureFragment.class.getName(), 0).getInt("ISOItem", -1));
    }

    @Test
    public void teleconverterAndSecondUnitComeBackOnTheNextStart() {
        ActivityController<CameraPropertiesActivity> controller = open();
        CameraPropertiesActivity activity = controller.get();
        EditText value = activity.findViewById(ResourceIds2.teleconverterValueEdit);
        // The value field shows two decimals, starting from 1.00.
        assertEquals("1.00", value.getText().toString());
        ((CompoundButton) activity.findViewById(ResourceIds2.teleconverterSwitch)).setChecked(true);
        value.setText("");
        // one integer digit, two decimals at most
        for (String key : new String[]{"1", "4", ".", "4", "5", "6"}) {
            // Each key goes through the field's input filter. 1 is kept, the second integer digit
            // 4 is refused, then ., 4 and 5 are kept and the third decimal 6 is refused, leaving
            // 1.45.
            value.append(key);
        }
        assertEquals("1.45", value.getText().toString());
        value.requestFocus();
        // The DONE editor action is handled by dropping focus from the field.
        value.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(value.hasFocus());
        ((CheckBox) activity.findViewById(ResourceIds2.secondUnitCheckBox)).setChecked(true);
        // The full pause, stop and destroy sequence runs before preferences are read; the value is
        // stored as a float under TeleconverterValue.
        controller.pause().stop().destroy();

        SharedPreferences prefs = activity.getSharedPreferences(CameraPropertiesActivity.class.getName(), Context.MODE_PRIVATE);
        // 1.45 has no exact float form, so the comparison allows 1e-6.
        assertEquals(1.45f, prefs.getFloat("TeleconverterValue", 0), 1e-6);
        // A new list restores the switch, the value and the checkbox from the same preferences.
        activity = open().get();
        assertTrue(((CompoundButton) activity.findViewById(ResourceIds2.teleconverterSwitch)).isChecked());
        assertEquals("1.45", ((EditText) activity.findViewById(ResourceIds2.teleconverterValueEdit)).getText().toString());
        assertTrue(((CheckBox) activity.findViewById(ResourceIds2.secondUnitCheckBox)).isChecked());
    }

    @Test
    public void addedCameraIsShownSelectedAndKeptInTheCameraFile() throws Exception {
        ActivityController<CameraPropertiesActivity> controller = open();
        CameraPropertiesActivity activity = controller.get();
        activity.findViewById(ResourceIds2.addCameraButton).performClick();
        Intent add = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The add button sends an intent with no extras, the same as newCamera in the editor test.
        assertNull(add.getExtras());
        CameraEditPropertiesActivity editor = AppRunner.open(add, CameraEditPropertiesActivity.class).get();
        ((EditText) editor.findViewById(ViewIds.editCompanyName)).setText("leica");
        ((EditText) editor.findViewById(ViewIds.editModelName)).setText("Q2");
        ((EditText) editor.findViewById(ViewIds.editPixelWidth)).setText("8368");
        ((EditText) editor.findViewById(ViewIds.editPixelHeight)).setText("5584");
        shadowOf(editor).clickMenuItem(ViewIds.actionSave);

        // The editor's own result intent is handed back as the framework would deliver it; after
        // pause and resume, the new camera is current.
        shadowOf(activity).receiveResult(add, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        controller.pause().resume();
        assertEquals("LEICA", text(activity, ResourceIds2.companyNameText));
        assertEquals("Q2", text(activity, ResourceIds2.modelNameText));
        // 8368 × 5584 = 46,726,912 pixels, shown as 46.7 MP.
        assertEquals("8368 × 5584 px (46.7 MP)", text(activity, ResourceIds2.resolutionText));
        assertEquals(View.VISIBLE, activity.findViewById(ResourceIds2.deleteCameraButton).getVisibility());
        // There are ten rows now, and LEICA Q2 is marked at row 5, between FUJIFILM and NIKON.
        assertEquals(10, list(activity).getAdapter().getCount());
        assertTrue(marked(activity, 5));

        controller.pause().stop().destroy();
        // The file is read after destroy, and it holds the new model name.
        String saved = new String(Files.readAllBytes(activity.getFileStreamPath("cameras_properties.json").toPath()));
        assertTrue(saved.contains("\"Q2\""));
    }

    @Test
    public void deleteAsksThenRemovesAUserCameraAndFallsBackToTheDefault() {
        CameraPropertiesActivity activity = open().get();
        // the device's own camera is a user camera
        shadowOf(list(activity)).performItemClick(0);
        // Delete is offered because row 0 is a user camera, and the question names it by its row
        // title.
        activity.findViewById(ResourceIds2.deleteCameraButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete this camera?\nANDROID robolectric robolectric", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Cancelling keeps all nine rows.
        assertEquals(9, list(activity).getAdapter().getCount());

        activity.findViewById(ResourceIds2.deleteCameraButton).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // After the confirm, the list falls back to the CANON EOS 700D with delete hidden again.
        // With row 0 gone there are eight rows, and the 700D moves up to row 1.
        assertEquals("CANON", text(activity, ResourceIds2.companyNameText));
        assertEquals("EOS 700D", text(activity, ResourceIds2.modelNameText));
        assertEquals(View.GONE, activity.findViewById(ResourceIds2.deleteCameraButton).getVisibility());
        assertEquals(8, list(activity).getAdapter().getCount());
        assertTrue(marked(activity, 1));
    }

    @Test
    public void exportWritesTheCameraFileAndImportMergesAnother() throws Exception {
        CameraPropertiesActivity activity = open().get();
        ShadowActivity.IntentForResult export = menu(activity, ResourceIds2.actionExport);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, export.intent.getAction());
        // Export asks for a document to be created and suggests cameras_export.json as its title.
        assertEquals("cameras_export.json", export.intent.getStringExtra(Intent.EXTRA_TITLE));
        Uri exported = Uri.parse("content://documents/cams.json");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        shadowOf(activity.getContentResolver()).registerOutputStream(exported, out);
        // The resolver shadow gives the activity a stream to write and a cursor that names the
        // file for the toast.
        shadowOf(activity.getContentResolver()).setCursor(exported, named("cams.json"));
        shadowOf(activity).receiveResult(export.intent, Activity.RESULT_OK, new Intent().setData(exported));
        assertEquals("File cams.json saved", ShadowToast.getTextOfLatestToast());
        // Each Cameras entry is a company holding its Models, as in the LEICA file, so this counts
        // 4 companies rather than rows.
        assertEquals(4, new JSONObject(out.toString()).getJSONArray("Cameras").length());

        ShadowActivity.IntentForResult wrong = menu(activity, ResourceIds2.actionImport);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, wrong.intent.getAction());
        Uri lenses = Uri.parse("content://documents/lenses.json");
        // A file whose top key is Lenses instead of Cameras is refused with a toast, and the list
        // keeps nine rows.
        shadowOf(activity.getContentResolver()).registerInputStream(lenses, new ByteArrayInputStream("{\"Lenses\":[]}".getBytes()));
        shadowOf(activity).receiveResult(wrong.intent, Activity.RESULT_OK, new Intent().setData(lenses));
        assertEquals("Wrong file format", ShadowToast.getTextOfLatestToast());
        assertEquals(9, list(activity).getAdapter().getCount());

        ShadowActivity.IntentForResult open = menu(activity, ResourceIds2.actionImport);
        Uri leica = Uri.parse("content://documents/leica.json");
        shadowOf(activity.getContentResolver()).registerInputStream(leica, new ByteArrayInputStream(LEICA.getBytes()));
        shadowOf(activity.getContentResolver()).setCursor(leica, named("leica.json"));
        // The LEICA file merges in as a tenth row and sorts to row 5.
        shadowOf(activity).receiveResult(open.intent, Activity.RESULT_OK, new Intent().setData(leica));
        assertEquals("leica.json imported", ShadowToast.getTextOfLatestToast());
        assertEquals(10, list(activity).getAdapter().getCount());
        assertEquals("LEICA Q2", rowText(activity, 5, ResourceIds2.itemTitleText));
    }

    @Test
    public void shareSendsTheCameraSummaryHelpOpensItsPageUpLeaves() {
        CameraPropertiesActivity activity = open().get();
        shadowOf(activity).clickMenuItem(ResourceIds2.actionShare);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the share intent under EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Camera properties", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text repeats the detail views, with the crop factor written as x 1.61 and the aspect
        // ratio 3:2 on a line of its own.
        assertEquals("CANON EOS 700D\nSensor: 22.3 x 14.9 mm (x 1.61)\nResolution: 5184 × 3456 px (17.9 MP)\n"
                + "Aspect ratio: 3:2\nISO: 100–25600\nShutter speed: 30–1/4000 s", send.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(activity).clickMenuItem(ResourceIds2.actionHelp);
        // Help starts an intent whose data is the help page's address.
        assertEquals("https://sites.google.com/view/examplesite/help/cameraproperties", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        // Up finishes the list.
        assertTrue(activity.isFinishing());
    }

    private static CameraCharacteristics camera(int facing, float width, float height, int isoMin, int isoMax) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        // Only facing, physical size, ISO range and exposure range are set, so any other key, such
        // as JPEG sizes, is absent.
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        shadow.set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, new SizeF(width, height));
        shadow.set(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE, new Range<>(isoMin, isoMax));
        // 1/8000 s to 32 s, in nanoseconds
        shadow.set(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE, new Range<>(125_000L, 32_000_000_000L));
        return characteristics;
    }

    @Test
    public void deviceCameraIsReadFromTheBackCamera() {
        CameraManager manager = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        // The front camera at id 0 and the back camera at id 1 differ in size and ISO, so the
        // checks show which one was read: the 3 × 2 mm front sensor never appears.
        shadowOf(manager).addCamera("0", camera(CameraCharacteristics.LENS_FACING_FRONT, 3.0f, 2.0f, 25, 800));
        shadowOf(manager).addCamera("1", camera(CameraCharacteristics.LENS_FACING_BACK, 6.4f, 4.8f, 50, 3200));
        CameraPropertiesActivity activity = open().get();
        // diagonal 8 mm: crop 43.27 / 8, CoC 8 / 1440; no JPEG sizes, so 6000 × 4000
        assertEquals("6.4 × 4.8 mm (4:3) · ×5.41 · 24.0 MP · CoC 5.6 µm", rowText(activity, 0, ResourceIds2.itemSubtitleText));
        shadowOf(list(activity)).performItemClick(0);
        assertEquals("ANDROID", text(activity, ResourceIds2.companyNameText));
        assertEquals("50–3200", text(activity, ResourceIds2.isoRangeText));
        // The range 125,000 ns to 32,000,000,000 ns is shown as 32 s to 1/8000 s.
        assertEquals("32–1/8000 s", text(activity, ResourceIds2.shutterSpeedRangeText));
        // The device camera also gets a step icon in the detail view.
        assertNotNull(((ImageView) activity.findViewById(ResourceIds2.stepIconImage)).getDrawable());
    }
}

/*
 * Robolectric tests of the settings screen, driven the way a user works it: each test taps a row,
 * answers the dialog it opens through the helpers, then checks the row's text, the shared
 * preferences read through AppRunner and, for some settings, what other screens do with them.
 * Several stored values are read only after controller.pause(). The theme and language choices
 * recreate the activity, so those tests fetch the new instance from controller.get(). The Before
 * and After methods save and restore the process-wide locale, night mode and ThemeManager statics
 * that those choices change. The last test runs the real round trip, where the main screen starts
 * settings for a result and receives what Up hands back.
 */
package com.welrovel.android.photographerscompanion;

import static com.welrovel.android.photographerscompanion.AppRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import app.camera2.CameraCatalog;
import app.camera2.LensCatalog;
import app.ui.ThemeManager;

/**
 * Settings, opened from the main screen's drawer for a result: each row's dialog, the stored
 * preferences and the result handed back to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainSettingsActivityTest {

    /**
     * Process-wide defaults captured before each test, because the language and theme tests can
     * change them and restoreStatics must put them back so the next test starts from the same
     * state.
     */
    private Locale locale;
    private int nightMode;

    @Before
    public void keepStatics() {
        locale = Locale.getDefault();
        nightMode = AppCompatDelegate.getDefaultNightMode();
    }

    @After
    public void restoreStatics() {
        Locale.setDefault(locale);
        AppCompatDelegate.setDefaultNightMode(nightMode);
        // ThemeManager's static theme fields are reset too, since a stored theme choice changes
        // them and statics outlive any single activity.
        ThemeManager.currentTheme = 0;
        ThemeManager.nightTheme = false;
    }

    /**
     * Starts the screen with the same intent the drawer's Settings item sends and runs it through
     * create, start and resume, without building the main screen.
     */
    private static ActivityController<MainSettingsActivity> open() {
        return Robolectric.buildActivity(MainSettingsActivity.class, AppRunner.drawerIntent(R.id.menuSettingsId)).setup();
    }

    /** Taps a row and returns the dialog it opens. */
    private static AlertDialog row(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // The dialog is shown through the main looper, so the looper is idled before the latest
        // dialog is fetched; a row that opens no dialog would return the previous one, or null.
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Checks the radio button at the given child index of the dialog's group, then confirms; the
     * index is the layout position, so child 0 of the distance group is Metric, as the first test
     * shows.
     */
    private static void choose(AlertDialog dialog, int groupId, int child) {
        RadioGroup group = dialog.findViewById(groupId);
        group.check(group.getChildAt(child).getId());
        ok(dialog);
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idled after the click so that work the confirm posts, such as recreating the screen, has
        // run before the caller checks anything.
        ShadowLooper.idleMainLooper();
    }

    private static void tapListRow(AlertDialog dialog, int listId, int position) {
        RecyclerView list = dialog.findViewById(listId);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the
        // dialog must already be shown with that position on screen.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void settingsFromTheDrawerShowTheStoredValuesAndAChosenDistanceUnit() {
        AppRunner.prefs().edit().putBoolean("ShareLocation", true).putString("AlarmName", "Bell").commit();
        // Opened through the main screen's drawer rather than by a hand-built intent, so the title
        // and values are those the real entry point gives.
        ActivityController<MainSettingsActivity> controller = AppRunner.openDrawerItem(R.id.menuSettingsId, MainSettingsActivity.class);
        MainSettingsActivity activity = controller.get();
        assertEquals("Settings", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("System default", text(activity, R.id.themeNameText));
        // no stored unit: the en-US system gives imperial
        assertEquals("Imperial", text(activity, R.id.distanceUnitText));
        assertEquals("Bell", text(activity, R.id.alarmNameText));
        assertEquals("English", text(activity, R.id.languageText));
        assertTrue(((CheckBox) activity.findViewById(R.id.shareLocationSwitch)).isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.immersiveCheckBox)).isChecked());

        // The row text changes as soon as the dialog is confirmed, while the stored int is read
        // only after pause.
        choose(row(activity, R.id.distanceUnitRow), R.id.distanceUnitGroup, 0);
        assertEquals("Metric", text(activity, R.id.distanceUnitText));
        controller.pause();
        assertEquals(0, AppRunner.prefs().getInt("UnitDistance", -1));
    }

    @Test
    public void immersiveBoxHidesTheSystemBarsAtOnceAndIsSaved() {
        ActivityController<MainSettingsActivity> controller = open();
        MainSettingsActivity activity = controller.get();
        // A single click applies immersive mode to the window at once, before anything is saved.
        activity.findViewById(R.id.immersiveCheckBox).performClick();
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
        controller.pause();
        assertTrue(AppRunner.prefs().getBoolean("ImmersiveMode", false));
        // After resume the box is still checked, so the second click unchecks it and clears the
        // sticky flag again.
        controller.resume();
        activity.findViewById(R.id.immersiveCheckBox).performClick();
        assertEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Test
    public void lightThemeIsStoredAndTheScreenComesBackWithIt() {
        ActivityController<MainSettingsActivity> controller = open();
        MainSettingsActivity first = controller.get();
        // The theme row uses the coordinateSystem ids; child 1 is Light, stored at once as
        // CurrentTheme 1 with NightTheme false, and the screen is recreated, so controller.get()
        // now returns a different instance.
        choose(row(first, R.id.coordinateSystemRow), R.id.coordinateSystemGroup, 1);
        assertEquals(1, AppRunner.prefs().getInt("CurrentTheme", 0));
        assertFalse(AppRunner.prefs().getBoolean("NightTheme", true));
        MainSettingsActivity light = controller.get();
        assertTrue(first != light);
        assertEquals("Light", text(light, R.id.themeNameText));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        // the dialog opens on the current theme, and confirming it changes nothing
        AlertDialog dialog = row(light, R.id.coordinateSystemRow);
        RadioGroup group = dialog.findViewById(R.id.coordinateSystemGroup);
        assertEquals(1, group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId())));
        ok(dialog);
        assertEquals(light, controller.get());
    }

    @Test
    public void coordinateFormatShowsTheSampleOfTheLastPosition() {
        // exact in float: 45 + 129/256 N, 73 + 33/128 W
        RuntimeEnvironment.getApplication().getSharedPreferences(SunActivity.class.getName(), 0).edit()
                .putFloat("Latitude", 45.50390625f).putFloat("Longitude", -73.2578125f).commit();
        // The sample comes from the last position stored in the sun screen's own preferences file,
        // written before this screen opens.
        ActivityController<MainSettingsActivity> controller = open();
        MainSettingsActivity activity = controller.get();
        // 0.50390625 x 3600 = 1814.0625 s = 30' 14.0625"; 0.2578125 x 3600 = 928.125 s = 15' 28.125"
        choose(row(activity, R.id.coordinateFormatRow), R.id.coordinateFormatGroup, 4);
        // Format 4 prints degrees, minutes and seconds with N and W letters in place of signs and
        // keeps every decimal of the seconds.
        assertEquals("45°30'14.0625\"N, 73°15'28.125\"W", text(activity, R.id.coordinateFormatText));
        controller.pause();
        assertEquals(4, AppRunner.prefs().getInt("CoordinateFormat", 0));
    }

    @Test
    public void signedDegreesMinutesSecondsKeepTheSignOfAPlaceWithinADegreeOfZero() {
        // 0.125° W: 450 s = 7' 30"
        RuntimeEnvironment.getApplication().getSharedPreferences(SunActivity.class.getName(), 0).edit()
                .putFloat("Latitude", 51.5f).putFloat("Longitude", -0.125f).commit();
        MainSettingsActivity activity = open().get();
        choose(row(activity, R.id.coordinateFormatRow), R.id.coordinateFormatGroup, 3);
        // Format 3 carries the sign apart from the degrees: the whole degrees of -0.125 are 0, so
        // the minus must be written before 0° or the west side would be lost; 51.5 gives
        // 51°30'0.0".
        assertEquals("51°30'0.0\", -0°7'30.0\"", text(activity, R.id.coordinateFormatText));
    }

    @Test
    public void locationAndScreenSwitchesAreSavedAndKeepATableScreenOn() {
        ActivityController<MainSettingsActivity> controller = open();
        controller.get().findViewById(R.id.shareLocationSwitch).performClick();
        controller.get().findViewById(R.id.disableTurnOffScreenSwitch).performClick();
        controller.pause();
        assertTrue(AppRunner.prefs().getBoolean("ShareLocation", false));
        assertTrue(AppRunner.prefs().getBoolean("DisableTurnOffScreen", false));
        // The table screen, opened later from the drawer, reads the saved DisableTurnOffScreen and
        // sets FLAG_KEEP_SCREEN_ON on its own window.
        TableSensitivityActivity table = AppRunner.openDrawerItem(R.id.menuSensitivityId, TableSensitivityActivity.class).get();
        assertTrue((table.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void alarmWithoutAudioAccessOffersNoneAndAsksForIt() {
        ActivityController<MainSettingsActivity> controller = open();
        MainSettingsActivity activity = controller.get();
        AlertDialog dialog = row(activity, R.id.alarmRow);
        // Opening the alarm row without audio access both shows the dialog and requests
        // READ_MEDIA_AUDIO with request code 4; the list then holds only row 0, None.
        assertEquals(Manifest.permission.READ_MEDIA_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(4, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(1, ((RecyclerView) dialog.findViewById(R.id.alarmList)).getAdapter().getItemCount());
        tapListRow(dialog, R.id.alarmList, 0);
        ok(dialog);
        assertEquals("None", text(activity, R.id.alarmNameText));
        controller.pause();
        // The defaults passed here (1 and the empty string) differ from the expected values, so
        // the assertions prove that the pick was written.
        assertEquals(0, AppRunner.prefs().getInt("AlarmIndex", 1));
        assertEquals("None", AppRunner.prefs().getString("AlarmName", ""));
    }

    @Test
    public void alarmCancelKeepsTheOldSoundAndARefusalIsToldToTheUser() {
        AppRunner.prefs().edit().putInt("AlarmIndex", 0).putString("AlarmName", "Bell").commit();
        ActivityController<MainSettingsActivity> controller = open();
        MainSettingsActivity activity = controller.get();
        AlertDialog dialog = row(activity, R.id.alarmRow);
        tapListRow(dialog, R.id.alarmList, 0);
        // Cancel after a tap discards the pick, so the row text and the stored name both stay
        // Bell.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Bell", text(activity, R.id.alarmNameText));
        controller.pause();
        assertEquals("Bell", AppRunner.prefs().getString("AlarmName", ""));
        // The callback is called directly: a denied result for request code 4 is reported with a
        // toast.
        activity.onRequestPermissionsResult(4, new String[]{Manifest.permission.READ_MEDIA_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Audio permission denied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alarmDialogLeftByBackKeepsTheStoredSound() {
        AppRunner.prefs().edit().putInt("AlarmIndex", 3).putString("AlarmName", "Bell").commit();
        ActivityController<MainSettingsActivity> controller = open();
        AlertDialog dialog = row(controller.get(), R.id.alarmRow);
        tapListRow(dialog, R.id.alarmList, 0);
        // Back dismisses the dialog without the positive button, so index 3 and name Bell survive
        // even though row 0 was tapped.
        dialog.onBackPressed();
        ShadowLooper.idleMainLooper();
        controller.pause();
        assertEquals(3, AppRunner.prefs().getInt("AlarmIndex", 1));
        assertEquals("Bell", AppRunner.prefs().getString("AlarmName", ""));
    }

    @Test
    public void germanIsStoredAndTheScreenComesBackInIt() {
        ActivityController<MainSettingsActivity> controller = open();
        MainSettingsActivity activity = controller.get();
        AlertDialog dialog = row(activity, R.id.languageRow);
        // Sixteen language rows; position 2 stores the prefix "de-" and the screen is recreated
        // showing Deutsch.
        assertEquals(16, ((RecyclerView) dialog.findViewById(R.id.languageList)).getAdapter().getItemCount());
        tapListRow(dialog, R.id.languageList, 2);
        ok(dialog);
        assertEquals("de-", AppRunner.prefs().getString("language", ""));
        MainSettingsActivity german = controller.get();
        assertTrue(activity != german);
        assertEquals("Deutsch", text(german, R.id.languageText));
        // Up reports the new language to the main screen
        shadowOf(german).clickMenuItem(android.R.id.home);
        assertEquals(2, shadowOf(german).getResultIntent().getIntExtra("LanguageIndex", 0));
    }

    @Test
    public void emailRowSendsTheLogFileOrSaysNoAppCanSendIt() {
        MainSettingsActivity activity = open().get();
        activity.findViewById(R.id.emailRow).performClick();
        // With no activity resolving the send intent, the row starts nothing and shows a toast
        // instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("There is no application that support this action", ShadowToast.getTextOfLatestToast());

        // Registers a fake mail handler for a send intent with the email type, so the second tap
        // resolves.
        Intent send = new Intent(Intent.ACTION_SEND).setType("vnd.android.cursor.dir/email");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "mail";
        info.activityInfo.name = "mail.Send";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, info);
        activity.findViewById(R.id.emailRow).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, started.getAction());
        assertEquals("Photographer's companion Android v1.8.4 logs", started.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Logs attached.", started.getStringExtra(Intent.EXTRA_TEXT));
        Uri log = started.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attachment is the log file's path behind the app's provider authority with a root
        // prefix, and the intent grants read access to that URI.
        assertEquals("content://com.welrovel.android.photographerscompanion.provider/root" + Logger.getLogFile().getPath(), log.toString());
        assertTrue((started.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void rebuildAsksFirstThenWritesAndLoadsTheDatabases() {
        MainSettingsActivity activity = open().get();
        AlertDialog dialog = row(activity, R.id.regenerateRow);
        // Negative closes the confirm dialog without writing cameras_properties.json.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertFalse(activity.getFileStreamPath("cameras_properties.json").exists());

        dialog = row(activity, R.id.regenerateRow);
        assertEquals("Rebuild the camera and lens database?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming writes both JSON files to app storage and leaves the camera and lens catalogs
        // non-empty.
        ok(dialog);
        assertTrue(activity.getFileStreamPath("cameras_properties.json").exists());
        assertTrue(activity.getFileStreamPath("lenses_properties.json").exists());
        assertTrue(CameraCatalog.Companion.getDeviceCount() > 0);
        assertFalse(LensCatalog.getDevices().isEmpty());
    }

    @Test
    public void upHandsTheImmersiveModeAndLanguageBackToTheMainScreen() {
        AppRunner.prefs().edit().putInt("version", 181).commit();
        // The main screen's drawer starts settings for a result; the captured request intent then
        // builds the settings screen, so the result answers that same request.
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        ((NavigationView) main.findViewById(R.id.navigationViewId)).getMenu().performIdentifierAction(R.id.menuSettingsId, 0);
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityController<MainSettingsActivity> controller = Robolectric.buildActivity(MainSettingsActivity.class, request).setup();
        MainSettingsActivity settings = controller.get();
        settings.findViewById(R.id.immersiveCheckBox).performClick();
        // Up finishes with RESULT_OK and carries ImmersiveMode and LanguageIndex; the language
        // stays at 0 because nothing was picked.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        Intent result = shadowOf(settings).getResultIntent();
        assertTrue(result.getBooleanExtra("ImmersiveMode", false));
        assertEquals(0, result.getIntExtra("LanguageIndex", -1));
        // After the result arrives the main instance is not recreated, and immersive mode shows on
        // its window once it gets window focus.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, result);
        ShadowLooper.idleMainLooper();
        assertEquals(main, mainController.get());
        main.onWindowFocusChanged(true);
        assertTrue((main.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
    }
}

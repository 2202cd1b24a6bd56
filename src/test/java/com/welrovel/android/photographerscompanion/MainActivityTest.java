/*
 * Robolectric tests that start MainActivity without an intent and exercise its tiles, start-up
 * dialog, navigation drawer, top and secondary buttons, back handling and saved tile order. The
 * "version" integer in the activity's own preferences file decides the start-up path. With none
 * stored, the camera and lens JSON files are created and the camera list is offered. An older
 * value shows the about text, and 181 shows no dialog, which is why most tests seed 181 first.
 * Clicks are checked through the intent each one starts: getNextStartedActivity returns it and
 * removes it from the queue, so the next check sees only the following start. Drawer closing is
 * driven frame by frame before its state is read.
 */
package com.welrovel.android.photographerscompanion;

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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.camera2.CameraCatalog;

/**
 * The main screen as the launcher starts it: tiles, first start, drawer, back, tile order.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Screens in default tile order: entry i is opened by tileViewId(i + 1). The saved-order test
     * relies on index 12 being LightMeterActivity.
     */
    private static final Class<?>[] TILE_SCREENS = {
        EquivalentExposureActivity.class, DepthOfFieldActivity.class, FieldOfViewActivity.class,
        ExposureValueActivity.class, FreezeSubjectActivity.class, FlashActivity.class,
        MacroActivity.class, LightningActivity.class, SunActivity.class, MoonActivity.class,
        StarsActivity.class, NorthernLightsActivity.class, LightMeterActivity.class,
        TimeLapseActivity.class, PrintSizeActivity.class
    };

    private static void seedVersion(int version) {
        // The preferences file is named after MainActivity's class, the same file whose "version"
        // the first-start test reads back. commit stores the value before the activity is built.
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        context.getSharedPreferences(MainActivity.class.getName(), Context.MODE_PRIVATE)
                .edit().putInt("version", version).commit();
    }

    private static int id(String name) {
        // Resolves numbered ids such as tileViewId5 by name so the loops can walk them.
        // getIdentifier returns 0 for a name that does not exist.
        return org.robolectric.RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "id", "com.welrovel.android.photographerscompanion");
    }

    private static MainActivity start() {
        // 181 is also the value a first start stores, so no start-up dialog appears.
        seedVersion(181);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startShowsTilesButtonsAndTitle() {
        MainActivity activity = start();
        assertEquals("Light meter", ((TextView) activity.findViewById(R.id.tileLabelId13)).getText().toString());
        assertEquals("\u2260 Pro version", ((TextView) activity.findViewById(R.id.secondaryButtonId1)).getText().toString());
        assertEquals("About", ((TextView) activity.findViewById(R.id.secondaryButtonId8)).getText().toString());
        for (int i = 1; i <= 15; i++) {
            // Each of the 15 tiles must have its icon set.
            assertNotNull(((ImageView) activity.findViewById(id("tileViewId" + i))).getDrawable());
        }
        assertNotNull(((ImageView) activity.findViewById(R.id.headerImageId)).getDrawable());
        assertEquals(activity.getString(R.string.appName),
                ((CollapsingToolbarLayout) activity.findViewById(R.id.collapsingToolbarId)).getTitle().toString());
        // With the version already current, no dialog has been shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void firstStartSeedsDatabasesAndOpensTheCameraList() {
        // With no version seeded, the first-start path creates both data files and fills the
        // camera catalog before showing its dialog.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.getFileStreamPath("cameras_properties.json").exists());
        assertTrue(activity.getFileStreamPath("lenses_properties.json").exists());
        assertTrue(CameraCatalog.Companion.getDeviceCount() > 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Databases are up to date.\nPlease select your camera.",
                ((TextView) dialog.findViewById(R.id.infoTextId)).getText().toString());
        // Confirming starts CameraPropertiesActivity with the MainActivity flag set, and the
        // current version is then stored.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraPropertiesActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("MainActivity", false));
        assertEquals(181, activity.getSharedPreferences(MainActivity.class.getName(), 0).getInt("version", 0));
    }

    @Test
    public void olderVersionGetsTheAboutTextAndOkOnlyCloses() {
        seedVersion(100);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.infoTextId)).getText().toString().contains("Version 1.8.4"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // OK on the about text only dismisses the dialog: nothing is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void everyTileOpensItsScreen() {
        MainActivity activity = start();
        // Each pass takes its intent off the queue, so it checks only its own tile's start.
        for (int i = 0; i < 15; i++) {
            activity.findViewById(id("tileViewId" + (i + 1))).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(TILE_SCREENS[i].getName(), next.getComponent().getClassName());
        }
        // the label opens the same screen as its icon
        activity.findViewById(R.id.tileLabelId9).performClick();
        assertEquals(SunActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Runs the frames of the drawer's closing slide, which only advances as the view draws. */
    private static void settle(DrawerLayout drawer) {
        // Each of the 60 passes moves the clock 16 ms, about one second in all, and calls
        // computeScroll by hand in place of a draw.
        for (int frame = 0; frame < 60; frame++) {
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
    }

    private static Intent drawerItem(MainActivity activity, int itemId) {
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayoutId);
        // Opened without animation so the item is chosen with the drawer already fully open.
        drawer.openDrawer(GravityCompat.START, false);
        ((NavigationView) activity.findViewById(R.id.navigationViewId)).getMenu().performIdentifierAction(itemId, 0);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // Null when the item starts nothing, as About does.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void drawerOpensScreensAndLinksAndCloses() {
        MainActivity activity = start();
        // Every call reopens the drawer, so each item is chosen from the same open state.
        assertEquals(CameraPropertiesActivity.class.getName(), drawerItem(activity, R.id.menuCameraId).getComponent().getClassName());
        assertEquals(TableSensitivityActivity.class.getName(), drawerItem(activity, R.id.menuSensitivityId).getComponent().getClassName());
        assertEquals(TableNDFilterActivity.class.getName(), drawerItem(activity, R.id.menuNdFilterId).getComponent().getClassName());
        Intent pro = drawerItem(activity, R.id.menuProId);
        assertEquals(Intent.ACTION_VIEW, pro.getAction());
        assertEquals("https://sites.google.com/view/examplesite/shop/proversion", pro.getDataString());
        assertEquals("https://sites.google.com/view/examplesite/help", drawerItem(activity, R.id.menuManualId).getDataString());
        assertEquals("market://details?id=" + activity.getPackageName(), drawerItem(activity, R.id.menuRateId).getDataString());
        Intent share = drawerItem(activity, R.id.menuShareId);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // About starts no activity and shows the about dialog instead.
        assertNull(drawerItem(activity, R.id.menuAboutId));
        assertTrue(((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.infoTextId)).getText().toString().contains("1.8.4"));
        // Exit also closes the drawer and then finishes the activity.
        drawerItem(activity, R.id.menuExitId);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void topButtonsRunTheirActions() {
        MainActivity activity = start();
        // Each button's started intent carries the page it opens as data.
        activity.findViewById(R.id.topButtonId2).performClick();
        assertEquals("https://sites.google.com/view/examplesite/shop", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.secondaryButtonId4).performClick();
        assertEquals("https://sites.google.com/view/examplesite/help", shadowOf(activity).getNextStartedActivity().getDataString());
        // no e-mail application: a toast instead of a crash
        activity.findViewById(R.id.topButtonId3).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("There is no application that support this action", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsResultRecreatesOnANewLanguage() {
        seedVersion(181);
        // Kept as a controller because the identity checks below compare the shown activity with
        // controller.get() after each result.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ((NavigationView) activity.findViewById(R.id.navigationViewId)).getMenu().performIdentifierAction(R.id.menuSettingsId, 0);
        // Settings is opened for a result; the same request intent is used to deliver fake results
        // back.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MainSettingsActivity.class.getName(), settings.getComponent().getClassName());
        // LanguageIndex 0 keeps the same instance, while index 3 makes controller.get() return a
        // different one.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, new Intent().putExtra("LanguageIndex", 0));
        ShadowLooper.idleMainLooper();
        assertEquals(activity, controller.get());
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, new Intent().putExtra("LanguageIndex", 3));
        ShadowLooper.idleMainLooper();
        assertTrue(activity != controller.get());
    }

    @Test
    public void backClosesTheDrawerThenFinishes() {
        MainActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayoutId);
        drawer.openDrawer(GravityCompat.START, false);
        // The first back closes the open drawer instead of leaving, and settle lets the closing
        // slide finish.
        activity.getOnBackPressedDispatcher().onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        // With the drawer closed, back finishes the activity.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savedTileOrderComesBack() {
        seedVersion(181);
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // The order lists tile indices by position, separated by "|". Here 0 and 12 swap places,
        // so the first position shows index 12, the light meter.
        context.getSharedPreferences(MainActivity.class.getName(), Context.MODE_PRIVATE).edit()
                .putString("TilesOrder", "12|1|2|3|4|5|6|7|8|9|10|11|0|13|14").commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertEquals("Light meter", ((TextView) activity.findViewById(R.id.tileLabelId1)).getText().toString());
        // Clicking the first tile opens the screen of the index stored there, not the default
        // first screen.
        activity.findViewById(R.id.tileViewId1).performClick();
        assertEquals(LightMeterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Destroying the activity writes the order back, and it must come out unchanged.
        controller.pause().stop().destroy();
        assertEquals("12|1|2|3|4|5|6|7|8|9|10|11|0|13|14",
                context.getSharedPreferences(MainActivity.class.getName(), 0).getString("TilesOrder", ""));
    }
}

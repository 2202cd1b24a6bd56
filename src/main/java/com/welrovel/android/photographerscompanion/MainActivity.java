/*
 * Builds the app's home screen: a collapsing toolbar, a navigation drawer, a grid of 15 tiles that
 * each open a tool activity, and a row of 8 buttons that open store, contact, help, credits,
 * share, support and about actions. The tile order is read from shared preferences before the UI
 * is built and written back when the activity is destroyed. The order of tiles decides which icon,
 * title and activity each slot uses. On start, a saved version number below 181 triggers a
 * one-time database migration and a version dialog. A settings screen can return an immersive-mode
 * flag and a language change, and a language change recreates the activity.
 */
package com.welrovel.android.photographerscompanion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.navigation.NavigationView;

import java.util.Locale;

import app.ui.DefaultResIds;
import app.ui.ExternalLinks;
import common.IntegerIds;
import common.LayoutIds;
import app.ui.LocaleManager;
import app.ui.ResourceIds;
import app.ui.ScreenMetrics;
import common.StringIds;
import app.ui.ThemeManager;
import app.ui.ViewHelper;
import common.ViewIds;
import app.camera2.CameraIoThread;
import app.camera2.DatabaseInitializer;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Holds -1 when no version dialog is pending; otherwise it holds the saved version found
     * before migration, such as 0 on a first run. Being static, it outlives a recreate of the
     * activity, so onCreate resets it after showing the dialog.
     */
    private static int migrationVersion = -1;
    private final Logger logger = new Logger();
    private final ScreenMetrics layoutConfig = new ScreenMetrics(this);
    /**
     * Maps button position to the index used in topButtonIcons and secondaryButtonTitles; as an
     * identity mapping, position i uses entry i.
     */
    private final int[] buttonIndexes = {0, 1, 2, 3, 4, 5, 6, 7};
    private final int[] topButtonIds = {
        ViewIds.topButtonId1,
        ViewIds.topButtonId2,
        ViewIds.topButtonId3,
        ViewIds.topButtonId4,
        ViewIds.topButtonId5,
        ViewIds.topButtonId6,
        ViewIds.topButtonId7,
        ViewIds.topButtonId8
    };
    private final int[] topButtonIcons = {
        ResourceIds.topButtonIcon1,
        ResourceIds.topButtonIcon2,
        ResourceIds.topButtonIcon3,
        ResourceIds.topButtonIcon4,
        ResourceIds.topButtonIcon5,
        ResourceIds.topButtonIcon6,
        ResourceIds.topButtonIcon7,
        ResourceIds.topButtonIcon8
    };
    private final int[] secondaryButtonIds = {
        ViewIds.secondaryButtonId1,
        ViewIds.secondaryButtonId2,
        ViewIds.secondaryButtonId3,
        ViewIds.secondaryButtonId4,
        ViewIds.secondaryButtonId5,
        ViewIds.secondaryButtonId6,
        ViewIds.secondaryButtonId7,
        ViewIds.secondaryButtonId8
    };
    private final int[] secondaryButtonTitles = {
        StringIds.secondaryTitle1,
        StringIds.secondaryTitle2,
        StringIds.secondaryTitle3,
        StringIds.secondaryTitle4,
        StringIds.secondaryTitle5,
        StringIds.secondaryTitle6,
        StringIds.secondaryTitle7,
        StringIds.secondaryTitle8
    };
    /**
     * Maps tile slot to activity index; it starts as the identity order and loadPreferences
     * overwrites it. tileIcons, tileTitles and tileActivities are all indexed by this activity
     * index, so those three arrays must stay parallel.
     */
    private final int[] tileOrder = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14};
    private final int[] tileViewIds = {
        ViewIds.tileViewId1,
        ViewIds.tileViewId2,
        ViewIds.tileViewId3,
        ViewIds.tileViewId4,
        ViewIds.tileViewId5,
        ViewIds.tileViewId6,
        ViewIds.tileViewId7,
        ViewIds.tileViewId8,
        ViewIds.tileViewId9,
        ViewIds.tileViewId10,
        ViewIds.tileViewId11,
        ViewIds.tileViewId12,
        ViewIds.tileViewId13,
        ViewIds.tileViewId14,
        ViewIds.tileViewId15
    };
    private final int[] tileIcons = {
        ResourceIds.tileIcon1,
        ResourceIds.tileIcon2,
        ResourceIds.tileIcon3,
        ResourceIds.tileIcon4,
        ResourceIds.tileIcon5,
        ResourceIds.tileIcon6,
        ResourceIds.tileIcon7,
        ResourceIds.tileIcon8,
        ResourceIds.tileIcon9,
        ResourceIds.tileIcon10,
        ResourceIds.tileIcon11,
        ResourceIds.tileIcon12,
        ResourceIds.tileIcon13,
        ResourceIds.tileIcon14,
        ResourceIds.tileIcon15
    };
    private final int[] tileLabelIds = {
        ViewIds.tileLabelId1,
        ViewIds.tileLabelId2,
        ViewIds.tileLabelId3,
        ViewIds.tileLabelId4,
        ViewIds.tileLabelId5,
        ViewIds.tileLabelId6,
        ViewIds.tileLabelId7,
        ViewIds.tileLabelId8,
        ViewIds.tileLabelId9,
        ViewIds.tileLabelId10,
        ViewIds.tileLabelId11,
        ViewIds.tileLabelId12,
        ViewIds.tileLabelId13,
        ViewIds.tileLabelId14,
        ViewIds.tileLabelId15
    };
    private final int[] tileTitles = {
        StringIds.tileTitle1,
        StringIds.tileTitle2,
        StringIds.tileTitle3,
        StringIds.tileTitle4,
        StringIds.tileTitle5,
        StringIds.tileTitle6,
        StringIds.tileTitle7,
        StringIds.tileTitle8,
        StringIds.tileTitle9,
        StringIds.tileTitle10,
        StringIds.tileTitle11,
        StringIds.tileTitle12,
        StringIds.tileTitle13,
        StringIds.tileTitle14,
        StringIds.tileTitle15
    };
    private final Class[] tileActivities = {
        EquivalentExposureActivity.class,
        DepthOfFieldActivity.class,
        FieldOfViewActivity.class,
        ExposureValueActivity.class,
        FreezeSubjectActivity.class,
        FlashActivity.class,
        MacroActivity.class,
        LightningActivity.class,
        SunActivity.class,
        MoonActivity.class,
        StarsActivity.class,
        NorthernLightsActivity.class,
        LightMeterActivity.class,
        TimeLapseActivity.class,
        PrintSizeActivity.class
    };
    /**
     * Registered in the constructor, because result launchers must be registered before the
     * activity is started; its callback routes the result to onSettingsResult.
     */
    private final ActivityResultLauncher<Intent> settingsLauncher;
    private ThemeManager appHelper;
    private boolean immersiveMode;
    /**
     * Snapshot of the language index taken just before settings is launched, compared against the
     * returned index.
     */
    private int languageIndex = 0;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private AdView adView;

    public MainActivity() {
        settingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> forwardSettingsResult(this, result));
    }

    private void openManual() {
        new ExternalLinks(this).openHelp(null);
    }

    private void openActivity(Class targetActivity) {
        startActivity(new Intent(this, targetActivity));
    }

    private void openTileActivity(int tileIndex) {
        // Two lookups: slot to activity index, then activity index to class. With tileOrder[0] =
        // 3, tapping the first slot opens ExposureValueActivity.
        openActivity(this.tileActivities[this.tileOrder[tileIndex]]);
    }

    /**
     * Indexes match the button position found by findButtonIndex; 7 shows the about dialog with
     * action -1, so its OK button only closes it. Unknown indexes do nothing.
     */
    private void runTopButtonAction(int buttonIndex) {
        switch (buttonIndex) {
            case 0:
                this.openStore("ProVersion");
                break;
            case 1:
                this.openStore(null);
                break;
            case 2:
                this.openContact();
                break;
            case 3:
                this.openManual();
                break;
            case 4:
                this.openCredits();
                break;
            case 5:
                this.openShare();
                break;
            case 6:
                this.openSupport();
                break;
            case 7:
                this.showInfoDialog(StringIds.aboutTitle, String.format(this.getString(StringIds.aboutMessage), "1.8.4"), -1);
                break;
            default:
                break;
        }
    }

    /**
     * Static bridge used by the launcher lambda so the private result handler can be reached.
     */
    public static void forwardSettingsResult(MainActivity activity, ActivityResult result) {
        activity.onSettingsResult(result);
    }

    /**
     * Returns null until setupUi has run, which is why the back handler checks for null.
     */
    static DrawerLayout getDrawerLayout(MainActivity activity) {
        return activity.drawerLayout;
    }

    private void migrateDatabase() {
        // A missing "version" key reads as 0, so a fresh install counts as older than 181 and also
        // migrates.
        int oldVersion = getSavedVersion();

        if (oldVersion < 181) {
            // Recording the old version here is what makes onCreate show the version dialog
            // afterwards.
            migrationVersion = oldVersion;
            Logger.log(String.format(Locale.getDefault(), "-> Start migrate/update database for version %d -> %d", oldVersion, 181));
            // The new version is stored before the initializers run, so the migration is attempted
            // once per upgrade.
            saveVersion();
            DatabaseInitializer.instance.initialize(this);
            (new CameraProfile(this)) .updateCamerasDatabase();
            (new LensesDbUpdater(this)).updateLensesProperties();
            Logger.log("<- End migrate/update database");
        }
    }

    // Draws the overlay bitmap into the middle of a mutable copy of the base bitmap.
    private Drawable buildIconDrawable() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        Resources resources = this.getResources();
        // Turning off density scaling keeps the bitmaps at their pixel size, so the fixed
        // rectangles below refer to real pixels.
        options.inScaled = false;
        Bitmap base = BitmapFactory.decodeResource(resources, ResourceIds.logoBackground, options);
        Bitmap outputBitmap = base.copy (Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(outputBitmap);
        // Source and destination are both 413 pixels square (607 - 194 = 413), so the overlay is
        // copied at 1:1 scale.
        Rect src = new Rect (0,0,413,413);
        Rect dst = new Rect (194,194,607,607);
        Bitmap overlay = BitmapFactory.decodeResource(resources, ResourceIds.logoOverlay, options);
        canvas.drawBitmap(overlay, src, dst, null);
        return new BitmapDrawable (resources, outputBitmap);
    }

    /**
     * Both the tile image and its label map to the same slot index; -1 means the view is not a
     * tile.
     */
    private int findTileIndex(int viewId) {
        for (int index = 0; index < 15; index++) {
            if (viewId == tileViewIds[index] || viewId == tileLabelIds[index]) return index;
        }
        return -1;
    }

    /**
     * The top icon and the secondary text button at the same position share one action index; -1
     * means no match.
     */
    private int findButtonIndex(int viewId) {
        for (int index = 0; index < 8; index++) {
            if (viewId == topButtonIds[index] || viewId == secondaryButtonIds[index]) return index;
        }
        return -1;
    }

    private void onSettingsResult(ActivityResult result) {
        // A cancelled settings screen or a result without data leaves the current state untouched.
        if (result.getResultCode() != Activity.RESULT_OK) {
            return;
        }
        Intent data = result.getData();
        if (data == null) {
            return;
        }
        boolean newImmersiveMode = data.getBooleanExtra("ImmersiveMode", false);
        if (this.immersiveMode != newImmersiveMode) {
            this.immersiveMode = newImmersiveMode;
            // Turning immersive mode on takes effect at the next window-focus change in
            // onWindowFocusChanged. Turning it off removes the system UI listener right away.
            if (!newImmersiveMode) {
                ViewHelper.clearSystemUiListener(this.getWindow().getDecorView());
            }
        }
        // A missing extra reads as 0, so with a saved index of 2 and no extra the activity still
        // recreates. recreate runs attachBaseContext again, which applies the new locale.
        int newLanguageIndex = data.getIntExtra("LanguageIndex", 0);
        if (newLanguageIndex != this.languageIndex) {
            this.recreate();
        }
    }

    private static void onAdsInitialized(InitializationStatus initializationStatus){
    }

    /**
     * Every branch falls through to closing the drawer, and the method returns true even for ids
     * it does not handle.
     */
    private boolean onDrawerMenuItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if(itemId == ViewIds.menuProId) {
            openStore("ProVersion");
        } else if(itemId == ViewIds.menuCameraId) {
            openActivity(CameraPropertiesActivity.class);
        } else if(itemId == ViewIds.menuSettingsId) {
            languageIndex = LocaleManager.getLanguageIndex();
            Intent intent = new Intent(this, MainSettingsActivity.class);
            settingsLauncher.launch(intent);
        } else if(itemId == ViewIds.menuStoreId) {
            openStore(null);
        } else if(itemId == ViewIds.menuRateId) {
            this.openRate();
        } else if(itemId == ViewIds.menuCreditsId) {
            this.openCredits();
        } else if(itemId == ViewIds.menuShareId) {
            this.openShare();
        } else if(itemId == ViewIds.menuManualId) {
            this.openManual();
        } else if(itemId == ViewIds.menuSupportId) {
            this.openSupport();
        } else if(itemId == ViewIds.menuContactId) {
            this.openContact();
        } else if(itemId == ViewIds.menuAboutId) {
            this.showInfoDialog(StringIds.aboutTitle, String.format(getString(StringIds.aboutMessage), "1.8.4"), -1);
        } else if (itemId == ViewIds.menuExitId ) {
            this.finish();
        } else if (itemId == ViewIds.menuSensitivityId ) {
            openActivity(TableSensitivityActivity.class);
        } else if (itemId == ViewIds.menuNdFilterId ) {
            openActivity(TableNDFilterActivity.class);
        }
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    private void onVersionDialogClick(int dialogClickAction, DialogInterface dialog, int button) {
        // The dialog is closed first; only action 0, which comes from a first run, then opens
        // camera properties with the "MainActivity" flag set.
        dialog.cancel();
        if (dialogClickAction == 0) {
            Intent intent = new Intent(this, CameraPropertiesActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("MainActivity", true);
            intent.putExtras(bundle);
            this.startActivity(intent);
        }
    }

    private void loadPreferences() {
        SharedPreferences prefs = this.getSharedPreferences(MainActivity.class.getName(), 0);
        this.immersiveMode = prefs.getBoolean("ImmersiveMode", false);
        // The entries are joined by "|", which split treats as a regex and so must be escaped. The
        // loop reads the first 15 parts, which means the stored string needs at least that many.
        String saved = prefs.getString("TilesOrder", "0|1|2|3|4|5|6|7|8|9|10|11|12|13|14|15");
        String[] indices = saved.split("\\|");

        for (int i = 0; i < 15; i++) {
            // The current entry is passed as the fallback value for each part.
            this.tileOrder[i] = PhotoUtils.parseIntOr(indices[i], this.tileOrder[i]);
        }
    }

    private int getSavedVersion() {
        SharedPreferences prefs = this.getSharedPreferences(MainActivity.class.getName(), 0);
        return prefs.getInt("version", 0);
    }

    private void savePreferences() {
        SharedPreferences prefs = this.getSharedPreferences(MainActivity.class.getName(), 0);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // Locale.ROOT keeps the digits ASCII whatever the user's locale, so the parser in
        // loadPreferences can read them back. The identity order produces "0|1|2|...|14".
        String tiles = String.format(Locale.ROOT, "%d", this.tileOrder[0]);

        for (int i = 1; i < 15; i++) {
            tiles = tiles.concat(String.format(Locale.ROOT, "|%d", this.tileOrder[i]));
        }

        prefsEditor.putString("TilesOrder", tiles);
        // apply writes asynchronously, so onDestroy does not block on disk.
        prefsEditor.apply();
    }

    private void saveVersion() {
        SharedPreferences prefs = this.getSharedPreferences(MainActivity.class.getName(), 0);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt("version", 181);
        prefsEditor.apply();
    }

    private void openSupport() {
        new ExternalLinks(this).showSupport();
    }

    private void setupUi() {
        // Metrics are loaded first because the ViewHelper below takes layoutConfig.scale.
        this.layoutConfig.loadMetrics();
        this.setContentView(LayoutIds.activityMain);
        ViewHelper helper = new ViewHelper(this, this, layoutConfig.scale);
        helper.setupToolbar(ViewIds.toolbarId, 0);

        drawerLayout = (DrawerLayout) this.findViewById(ViewIds.drawerLayoutId);
        // 0 is passed for both accessibility description ids; syncState matches the toggle icon to
        // the drawer's current open state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, 0, 0);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        // The collapsing toolbar is only looked up in portrait. Expanded title color 0 is fully
        // transparent, so the title shows only once the toolbar collapses.
        if(layoutConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) this.findViewById(ViewIds.collapsingToolbarId);
            collapsingToolbar.setTitle(getString(StringIds.appName));
            collapsingToolbar.setExpandedTitleColor(0);
        }

        ((NavigationView) this.findViewById(ViewIds.navigationViewId)).setNavigationItemSelectedListener(this::onDrawerMenuItemSelected);
        helper.setClickableById(ViewIds.headerImageId, false);
        helper.setImageDrawable(ViewIds.headerImageId, buildIconDrawable());

        int tileSize = getResources().getInteger(IntegerIds.tileSize);
        // Views are chosen by slot i, content by activityIndex. With tileOrder[2] = 8, the third
        // slot shows the ninth icon and title.
        for (int i = 0; i < 15; i++) {
            int activityIndex = tileOrder[i];
            helper.setImageFromResource(tileViewIds[i], tileSize, tileSize, tileIcons[activityIndex], true);
            helper.setText(tileLabelIds[i], getString(tileTitles[activityIndex]));
        }

        for (int i = 0; i < 8; i++) {
            int buttonIndex = buttonIndexes[i];
            // The top buttons get click listeners through setImageWithListeners; their text
            // counterparts are enabled separately on the next line.
            helper.setImageWithListeners(topButtonIds[i], 0, 0, topButtonIcons[buttonIndex], true, false);
            helper.setClickListenerEnabled(secondaryButtonIds[i], true);
            // The first button's label gets a "\u2260 " prefix.
            helper.setText(secondaryButtonIds[i], i == 0 ? "\u2260 ".concat(getString(secondaryButtonTitles[buttonIndex])) : getString(secondaryButtonTitles[buttonIndex]));
        }
    }

    private void openCredits() {
        new ExternalLinks(this).showCredits();
    }

    private void openRate() {
        new ExternalLinks(this).showRating();
    }

    private void openStore(String product) {
        new ExternalLinks(this).openShop(product);
    }

    private void openShare() {
        new ExternalLinks(this).showShare();
    }

    /**
     * On a first run (previous version 0) it shows the up-to-date text; otherwise it shows the
     * about text. Either way the old version is passed on as the click action for
     * onVersionDialogClick.
     */
    private void showVersionDialog() {
        int message;
        int title;

        if (migrationVersion == 0) {
            title = StringIds.upToDateTitle;
            message = StringIds.upToDateMessage;
            this.showInfoDialog(title, this.getString(message), migrationVersion);
        } else {
            title = StringIds.aboutTitle;

            this.showInfoDialog(title, String.format(this.getString(StringIds.aboutMessage), "1.8.4"), migrationVersion);
        }
    }

    private void openContact() {
        new ExternalLinks(this).sendEmail();
    }

    /**
     * The message is parsed as HTML. dialogClickAction is captured by the OK listener and decides
     * what happens after the dialog closes.
     */
    protected void showInfoDialog(int titleId, String htmlMessage, int dialogClickAction) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(titleId);
        builder.setIcon(DefaultResIds.defaultResId);

        View dialogView = getLayoutInflater().inflate(LayoutIds.dialogMessage, null);

        builder.setView(dialogView);

        TextView info = dialogView.findViewById(ViewIds.infoTextId);

        // The two-argument fromHtml exists from API 24; older releases use the single-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            info.setText(Html.fromHtml(htmlMessage, Html.FROM_HTML_MODE_LEGACY));
        } else {
            info.setText(Html.fromHtml(htmlMessage));
        }

        builder.setPositiveButton(getString(StringIds.okButtonText), (dialog, button) -> onVersionDialogClick(dialogClickAction, dialog, button));
        builder.create().show();
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // On API 25 and below the override is also pushed into the resources directly. super then
        // receives the argument.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            Resources resources = getResources();
            resources.updateConfiguration(overrideConfiguration, resources.getDisplayMetrics());
        }

        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Every context this activity builds its resources from is wrapped by LocaleManager, which
        // is how a language change takes effect after recreate.
        super.attachBaseContext(LocaleManager.wrapContext(base));
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Tiles are checked before buttons; a view id matching neither is ignored.
        int tileIndex = findTileIndex(viewId);

        if (tileIndex != -1) {
            openTileActivity(tileIndex);
        } else {
            int buttonIndex = findButtonIndex(viewId);

            if (buttonIndex != -1) {
                runTopButtonAction(buttonIndex);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        appHelper = new ThemeManager(this);
        // The theme is applied before super.onCreate so that the views inflated afterwards pick it
        // up.
        ThemeManager.applyTheme(this);

        super.onCreate(savedInstanceState);
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back closes an open drawer first and only finishes the activity when no drawer
                // is open.
                if (MainActivity.getDrawerLayout (MainActivity.this) != null && MainActivity.getDrawerLayout (MainActivity.this).isDrawerOpen(GravityCompat.START)) {
                    MainActivity.getDrawerLayout (MainActivity.this).closeDrawer(GravityCompat.START);
                } else {
                    MainActivity.this.finish ();
                }
            }
        });

        Logger.log(String.format(Locale.getDefault(), "-> Start App v%s on Android API %d", "1.8.4", Build.VERSION.SDK_INT));
        // Preferences must load before setupUi, which reads tileOrder to place icons and titles.
        this.loadPreferences();
        this.setupUi();
        // Migration runs after the UI exists and before the camera thread loads data, so that data
        // comes from the updated database.
        this.migrateDatabase();
        CameraIoThread cameraIoThread = new CameraIoThread(this);
        cameraIoThread.loadCameras();
        cameraIoThread.runOtherDatabase();

        // Resetting to -1 stops the dialog from appearing again when the activity is recreated in
        // the same process.
        if (migrationVersion != -1) {
            this.showVersionDialog();
            migrationVersion = -1;
        }

        MobileAds.initialize(this, MainActivity::onAdsInitialized);

        if (adView != null) {
            adView.destroy ();
        }

        // The ad view may be missing from some layouts, so loading an ad is skipped when it is
        // null.
        adView = (AdView) this.findViewById(ViewIds.adViewId);

        if (adView != null) {
            AdRequest adRequest = new AdRequest.Builder ().build();

            adView.loadAd(adRequest);
        }
    }

    @Override
    public void onDestroy() {
        // Saves the tile order; immersive mode is not written here.
        this.savePreferences();

        if (adView != null) {
            adView.destroy ();
        }

        super.onDestroy();
        Logger.log("<- Exit App");
        ViewHelper.releaseView(this.findViewById(ViewIds.drawerLayoutId));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The drawer toggle handles the home button first; other items go to the default handling.
        return drawerToggle.onOptionsItemSelected(menuItem) || super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        // The ad is paused before super.onPause and resumed after super.onResume, so it runs only
        // while the activity is in the foreground.
        if (adView != null) {
            adView.pause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Immersive mode is applied again each time the window regains focus, while the flag is
        // set.
        if (hasFocus && this.immersiveMode) {
            ViewHelper.setupImmersive(this.getWindow().getDecorView());
        }
    }
}

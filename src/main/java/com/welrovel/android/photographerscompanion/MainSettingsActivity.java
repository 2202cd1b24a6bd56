/*
 * Shows the settings screen and keeps its choices in the main activity's shared preferences, which
 * are read in onStart and written in onPause. In between, each choice lives in a field that the
 * dialogs change and the labels in the layout display. Clicking a row goes through onClick to a
 * dialog. Its OK handler reads the selection back, updates the field and refreshes the row's
 * label. The ringtone and language dialogs use a selectable list, and their click listeners change
 * the fields as soon as a row is tapped. Language changes recreate the activity, and the caller
 * gets the immersive flag and language index back when the toolbar home button is pressed.
 */
package com.welrovel.android.photographerscompanion;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import app.camera2.CameraIoThread;
import app.camera2.DatabaseInitializer;
import app.exposure.LabeledUri;
import app.exposure.TextItem;
import app.ui.adapter.ImageLabelModel;
import app.ui.adapter.ImageLabelSecondaryModel;
import app.ui.adapter.ItemSelectableAdapter;
import app.ui.LocaleManager;
import app.ui.PermissionHelper;
import app.ui.ScreenMetrics;
import app.ui.ThemeManager;
import app.ui.ViewHelper;

/**
 * Settings activity
 */
public class MainSettingsActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Its scale is loaded in initViews before it is passed to the view helper.
     */
    private final ScreenMetrics activityHelper = new ScreenMetrics(this);
    /**
     * Labels for distance units in the order of the radio buttons, so distanceUnit 0 is metric and
     * 1 is imperial; they are filled in onCreate from resources.
     */
    private final String[] distanceUnitNames = {"", ""};
    /**
     * Sample text for each coordinate format, built in onCreate from the last saved location. The
     * index matches coordinateFormat and the order of the radio buttons in the format dialog.
     */
    private final String[] coordinateFormatNames = {"", "", "", "", ""};
    private ViewHelper screenHelper;
    private boolean immersiveMode;
    /**
     * Index of the checked child in the distance unit radio group, also used to pick the label
     * from distanceUnitNames.
     */
    private int distanceUnit;
    private int coordinateFormat;
    private boolean shareLocation = false;
    private boolean disableTurnOffScreen = false;
    private String alarmName;
    /**
     * Position in the ringtone list: 0 is the "none" entry, and 1 and above are cursor rows in the
     * order the cursor returns them.
     */
    private int alarmIndex;
    private int languageIndex;
    /**
     * The dialog lists these in this order. A position in this array is also the index used with
     * LocaleManager's language and country code arrays in onLanguageSelected.
     */
    private final String[] languageNames = {"English", "\u010ce\u0161tina", "Deutsch", "Espa\u00f1ol", "Fran\u00e7ais", "Italiano",
            "Nederlands", "Polski", "Portugu\u00eas", "\u0420\u0443\u0441\u0441\u043a\u0438\u0439", "Slovenski",
            "T\u00fcrk", "Ti\u1ebfng Vi\u1ec7t", "\u0627\u0644\u0639\u0631\u0628\u064a\u0629",
            "\u4e2d\u6587\uff08\u7b80\u4f53\uff09", "\u4e2d\u6587\uff08\u53f0\u7063"};
    /**
     * Runs the delayed stop of a ringtone preview on the thread that created the activity.
     */
    private final Handler handler = new Handler();
    /**
     * Kept as one field so stopPreviewRingtone can remove the exact callback posted by
     * previewRingtone.
     */
    private final Runnable stopRingtoneRunnable = this::stopPreviewRingtone;
    private Ringtone previewRingtone;
    private ThemeManager formatHelper;
    private ImageLabelModel ringtoneAdapter;
    private ImageLabelSecondaryModel languageAdapter;

    /**
     * Set the coordinate format
     */
    private void onCoordinateFormatSelected(@NonNull RadioGroup choices, DialogInterface dialog, int buttonId) {
        // The position of the checked button among the group's children is taken as the format.
        // This only works while the buttons are direct children in the same order as
        // coordinateFormatNames.
        int selectedIndex = choices.indexOfChild(choices.findViewById(choices.getCheckedRadioButtonId()));
        coordinateFormat = selectedIndex;

        // Only the field and the label change here; the value is stored when onPause calls
        // savePreferences.
        screenHelper.setHtmlTextById(R.id.coordinateFormatText, coordinateFormatNames[coordinateFormat]);
    }

    private void onDistanceUnitSelected(@NonNull RadioGroup choices, DialogInterface dialog, int buttonId) {
        // Same index lookup as the format dialog. With two buttons the result is 0 for metric or 1
        // for imperial.
        int selectedIndex = choices.indexOfChild(choices.findViewById(choices.getCheckedRadioButtonId()));
        distanceUnit = selectedIndex;

        screenHelper.setText(R.id.distanceUnitText, distanceUnitNames[distanceUnit]);
    }

    private void onLanguageSelected(DialogInterface dialog, int buttonId) {
        // The two code arrays are read at the same index, so each language stays paired with its
        // country.
        String[] supportedLanguages = LocaleManager.getLanguageCodes();
        String[] supportedCountries = LocaleManager.getCountryCodes();
        setLocale(supportedLanguages[languageIndex], supportedCountries[languageIndex]);
    }

    /**
     * Set the coordinate system
     */
    private void onCoordinateSystemSelected(@NonNull RadioGroup choices, DialogInterface dialog, int buttonId) {
        // The child index is passed as the theme number. The dialog pre-checks the child at
        // ThemeManager.currentTheme, so the indexes line up both ways.
        RadioButton childButton = choices.findViewById(choices.getCheckedRadioButtonId());
        int selectedIndex = choices.indexOfChild(childButton);
        formatHelper.selectTheme(selectedIndex);
    }

    private void loadPreferences() {
        SharedPreferences sharedPrefs = getSharedPreferences(MainActivity.class.getName(), MODE_PRIVATE);

        // Every key has a default, so the first launch works with no stored values.
        immersiveMode = sharedPrefs.getBoolean("ImmersiveMode", false);
        // A value of -1 means no unit has been saved yet.
        distanceUnit = sharedPrefs.getInt("UnitDistance", -1);
        if (distanceUnit < 0) {
            UnitConverter.MeasurementSystem currentSystem = UnitConverter.detectSystem();
            // Falls back to the detected system: SI gives 0 (metric), anything else gives 1
            // (imperial).
            distanceUnit = (currentSystem == UnitConverter.MeasurementSystem.SI) ? 0 : 1;
        }
        coordinateFormat = sharedPrefs.getInt("CoordinateFormat", 0);
        shareLocation = sharedPrefs.getBoolean("ShareLocation", false);
        disableTurnOffScreen = sharedPrefs.getBoolean("DisableTurnOffScreen", false);
        // The default index 1 is the first ringtone after the "none" entry at position 0.
        alarmIndex = sharedPrefs.getInt("AlarmIndex", 1);
        alarmName = sharedPrefs.getString("AlarmName", "Andromeda");
    }

    private void previewRingtone(@Nullable Uri uri) {
        // Any earlier preview and its pending stop are cleared first, so only one tone plays at a
        // time.
        stopPreviewRingtone();
        if (uri != null) {
            try {
                // Errors from looking up the ringtone are swallowed, and the preview is simply
                // skipped.
                previewRingtone = RingtoneManager.getRingtone(getApplicationContext(), uri);
            } catch (Exception e) {
                previewRingtone = null;
            }
            if (previewRingtone != null) {
                previewRingtone.play();
                // The preview stops on its own after 5000 ms unless another preview or a dialog
                // button stops it earlier.
                handler.postDelayed(stopRingtoneRunnable, 5000);
            }
        }
    }

    private void savePreferences() {
        SharedPreferences sharedPrefs = getSharedPreferences(MainActivity.class.getName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean("ImmersiveMode", immersiveMode);
        editor.putInt("UnitDistance", distanceUnit);
        editor.putInt("CoordinateFormat", coordinateFormat);
        // Both switches are read from the views rather than from the fields, which are only set in
        // loadPreferences, so the saved state is what is on screen.
        editor.putBoolean("ShareLocation", screenHelper.isCheckBoxChecked(R.id.shareLocationSwitch));
        editor.putBoolean("DisableTurnOffScreen", screenHelper.isCheckBoxChecked(R.id.disableTurnOffScreenSwitch));
        editor.putInt("AlarmIndex", alarmIndex);
        editor.putString("AlarmName", alarmName);
        // Written in the background with apply; loadPreferences reads the same keys in the same
        // file.
        editor.apply();
    }

    /**
     * Rebuilds the layout and fills every row from the fields. onStart calls it after
     * loadPreferences, so the fields must already be loaded.
     */
    private void initViews() {
        activityHelper.loadMetrics();
        setContentView(R.layout.settings_view);
        screenHelper = new ViewHelper(this, this, activityHelper.scale);

        screenHelper.setupToolbar(R.id.toolbar, R.string.settingsTitle);

        CheckBox checkBox = findViewById(R.id.immersiveCheckBox);
        // The listener is attached before setChecked, so restoring a saved true value also runs
        // the immersive setup.
        checkBox.setOnCheckedChangeListener(this::onImmersiveChanged);
        checkBox.setChecked(immersiveMode);

        screenHelper.setClickListenerEnabled(R.id.coordinateSystemRow, true);
        screenHelper.setText(R.id.themeNameText, ThemeManager.themeName);

        screenHelper.setClickListenerEnabled(R.id.distanceUnitRow, true);
        screenHelper.setText(R.id.distanceUnitText, distanceUnitNames[distanceUnit]);

        screenHelper.setClickListenerEnabled(R.id.coordinateFormatRow, true);
        screenHelper.setHtmlTextById(R.id.coordinateFormatText, coordinateFormatNames[coordinateFormat]);

        screenHelper.setCheckedState(R.id.shareLocationSwitch, shareLocation);
        screenHelper.setCheckedState(R.id.disableTurnOffScreenSwitch, disableTurnOffScreen);

        screenHelper.setClickListenerEnabled(R.id.alarmRow, true);
        screenHelper.setText(R.id.alarmNameText, alarmName);

        // The language shown comes from LocaleManager and not from preferences, so it follows the
        // locale that is actually in use.
        languageIndex = LocaleManager.getLanguageIndex();
        screenHelper.setClickListenerEnabled(R.id.languageRow, true);
        screenHelper.setText(R.id.languageText, languageNames[languageIndex]);

        screenHelper.setClickListenerEnabled(R.id.emailRow, true);
        screenHelper.setClickListenerEnabled(R.id.regenerateRow, true);
    }

    /**
     * Stop playing the ringtone
     */
    private void stopPreviewRingtone() {
        // The pending auto-stop is removed even when nothing is playing, so a stale callback
        // cannot fire later.
        handler.removeCallbacks(stopRingtoneRunnable);
        if (previewRingtone != null && previewRingtone.isPlaying()) {
            previewRingtone.stop();
        }
        previewRingtone = null;
    }

    // Change the language
    private void setLocale(String lang, String country) {
        // Recreating only when the language or country differs from the current default avoids a
        // pointless restart when the user confirms the same choice.
        if (!Locale.getDefault().getLanguage().equals(lang) ||
                !Locale.getDefault().getCountry().equals(country)) {
            LocaleManager.setLocale(this, lang, country);
            // Recreating runs the lifecycle again: onPause saves, then onCreate and onStart
            // rebuild the screen in the new locale.
            recreate();
        }
    }

    /**
     * Regenerate cameras DB
     */
    private void regenerateDevicesDb(DialogInterface dialog, int id) {
        // Initialize camera data
        Logger.log("-> Start regenerate devices DB");
        // The database is initialized before the camera profiles and lens properties are written
        // into it. The loader then runs only after both updates have finished.
        DatabaseInitializer.instance.initialize(this);
        CameraProfile cameraParameters = new CameraProfile(this);
        cameraParameters.updateCamerasDatabase();

        // Update the lens DB
        LensesDbUpdater provider = new LensesDbUpdater(this);
        provider.updateLensesProperties();
        Logger.log("<- End regenerate devices DB");

        CameraIoThread loader = new CameraIoThread(this);
        loader.loadCameras();
        loader.runOtherDatabase();
    }

    /**
     * Assign the action for cancel button
     */
    private static void cancelDialog(DialogInterface dialog, int id) {
        // Used by the No button of the non-cancelable regenerate dialog, which is otherwise closed
        // only by Yes.
        dialog.cancel();
    }

    private void onImmersiveChanged(@NonNull CompoundButton buttonView, boolean isChecked) {
        // The field is updated at once so that savePreferences, onWindowFocusChanged and the
        // result intent all see the new value.
        immersiveMode = isChecked;
        if (immersiveMode) {
            ViewHelper.setupImmersive(getWindow().getDecorView());
        } else {
            ViewHelper.clearSystemUiListener(getWindow().getDecorView());
        }
    }

    /**
     * Save selected alarm
     */
    private void onAlarmConfirmed(DialogInterface dialog, int id) {
        // Position and name were already set by the list click, so OK only stops the preview and
        // shows the name on the row.
        stopPreviewRingtone();
        screenHelper.setText(R.id.alarmNameText, alarmName);
    }

    /**
     * Restore the previous alarm selection
     */
    private void onAlarmSelected(int oldIndex, String oldName, DialogInterface dialog, int id) {
        // The preview is stopped and the fields are restored. The label was never changed by list
        // clicks, so it needs no update.
        stopPreviewRingtone();
        // Both the Cancel button and a cancel by back press or outside touch come here, with the
        // values captured when the dialog opened.
        alarmIndex = oldIndex;
        alarmName = oldName;
    }

    /**
     * Set HTML formatted text on a radio button
     */
    public void setHtmlText(@NonNull View root, int id, String htmlString) {
        RadioButton view = root.findViewById(id);
        if (view != null) {
            // Android N and later take a flags argument, and FROM_HTML_MODE_LEGACY keeps the older
            // parsing; earlier versions only have the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                view.setText(Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY));
            } else {
                view.setText(Html.fromHtml(htmlString));
            }
        }
    }

    /**
     * Show the ringtone dialog
     */
    public void showRingtoneDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent because the dialog provides the container.
        View rootView = inflater.inflate(R.layout.alarm_selection_view, null);
        builder.setView(rootView);

        // Create the RecyclerView
        RecyclerView recyclerView = rootView.findViewById(R.id.alarmList);
        // Without the list view the dialog shows buttons only.
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            int orientation = LinearLayoutManager.VERTICAL;
            recyclerView.addItemDecoration(new DividerItemDecoration(this, orientation));

            ArrayList<LabeledUri> alarmList = new ArrayList<>();
            // Add the first item
            alarmList.add(new LabeledUri(alarmIndex == 0, getString(R.string.noneLabel), null));
            boolean hasPermission;
            // From Tiramisu on, audio needs READ_MEDIA_AUDIO; older versions need
            // READ_EXTERNAL_STORAGE. The request codes 4 and 3 are the ones
            // onRequestPermissionsResult checks for.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                hasPermission = PermissionHelper.requestPermission(this, Manifest.permission.READ_MEDIA_AUDIO, R.string.permissionRationale, (byte) 4);
            } else {
                hasPermission = PermissionHelper.requestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, R.string.permissionRationale, (byte) 3);
            }
            // When the permission has not been granted yet, only the "none" entry is listed.
            if (hasPermission) {
                // Instantiate the RingtoneManager class
                RingtoneManager manager = new RingtoneManager(getApplicationContext());
                // Get only ringtone sounds
                manager.setType(RingtoneManager.TYPE_RINGTONE);
                Cursor cursor = null;
                try {
                    // Failures while getting the cursor leave it null, and the list keeps only the
                    // "none" entry.
                    cursor = manager.getCursor();
                } catch (Exception e) {
                    // Ignore error
                }
                if (cursor != null) {
                    if (!cursor.isClosed()) {
                        try {
                            if (cursor.moveToFirst()) {
                                // Cursor rows start at list position 1 because position 0 is
                                // "none".
                                int index = 1;
                                do {
                                    String ringToneName = cursor.getString(1);
                                    // Build the ring tone URI
                                    Uri ringToneUri = Uri.parse(cursor.getString(2) + "/" + cursor.getString(0));
                                    boolean isSelected = (alarmIndex == index);
                                    // Add to the list
                                    alarmList.add(new LabeledUri(isSelected, ringToneName, ringToneUri));
                                    index++;
                                } while (cursor.moveToNext());
                            }
                        } catch (Exception e) {
                            // Ignore error
                        }
                    }
                }
            }

            // Limit the shown index to available items
            int shownIndex = Math.min(alarmIndex, alarmList.size() - 1);
            // Create the list adapter
            ringtoneAdapter = new ImageLabelModel(alarmList, ResourcesCompat.getDrawable(getResources(), R.drawable.ic_outline_bookmark, getTheme()), ringtoneClickListener);
            // shownIndex was clamped to the last list position just above, so it is valid here.
            // Example: a stored index of 5 with 3 ringtones gives 4 entries and index 3; with no
            // permission only "none" exists and the index becomes 0.
            ringtoneAdapter.selectPosition(shownIndex);
            // The adapter is stored in a field because ringtoneClickListener reads items and
            // counts through it.
            recyclerView.setAdapter(ringtoneAdapter);
            // Set optimization
            recyclerView.setHasFixedSize(true);

            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            Objects.requireNonNull(layoutManager);
            // Scrolls so that the selected entry is visible when the dialog opens.
            layoutManager.scrollToPosition(shownIndex);
        }

        // Add action buttons for positive button
        int oldIndex = alarmIndex;
        // The fields are captured before any click. List clicks change alarmIndex and alarmName
        // at once, so Cancel puts these values back.
        String oldName = alarmName;
        // OK keeps the values set by list clicks; the previous values are held only for the cancel
        // paths.
        builder.setPositiveButton(getString(R.string.okLabel), this::onAlarmConfirmed);
        // Add action buttons for negative button
        builder.setNegativeButton(getString(R.string.cancelLabel), (dialog, id) -> onAlarmSelected(oldIndex, oldName, dialog, id));
        // Cancelling by back press or touching outside also restores the previous selection, the
        // same way the Cancel button does.
        builder.setOnCancelListener(dialog -> onAlarmSelected(oldIndex, oldName, dialog, DialogInterface.BUTTON_NEGATIVE));

        builder.show();
    }

    /**
     * Show the coordinate format dialog
     */
    public void showCoordinateFormatDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View rootView = inflater.inflate(R.layout.coordinate_format_view, null);
        builder.setView(rootView);

        // Check the current choice
        RadioGroup coordinateFormatGroups = rootView.findViewById(R.id.coordinateFormatGroup);
        // The child at the stored index is pre-checked, so OK without a change keeps the current
        // format.
        RadioButton childButton = (RadioButton) coordinateFormatGroups.getChildAt(coordinateFormat);
        childButton.setChecked(true);

        // Each option shows the sample for its index, so the user sees the last location in every
        // format.
        setHtmlText(rootView, R.id.coordinateOption1, coordinateFormatNames[0]);
        setHtmlText(rootView, R.id.coordinateOption2, coordinateFormatNames[1]);
        setHtmlText(rootView, R.id.coordinateOption3, coordinateFormatNames[2]);
        setHtmlText(rootView, R.id.coordinateOption4, coordinateFormatNames[3]);
        setHtmlText(rootView, R.id.coordinateOption5, coordinateFormatNames[4]);

        // Add action buttons
        builder.setPositiveButton(getString(R.string.okLabel), (dialog, id) -> onCoordinateFormatSelected(coordinateFormatGroups, dialog, id));
        // A null listener makes Cancel only close the dialog; coordinateFormat stays as it was.
        builder.setNegativeButton(getString(R.string.cancelLabel), null);

        builder.show();
    }

    /**
     * Show the distance unit dialog
     */
    public void showDistanceUnitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View rootView = inflater.inflate(R.layout.date_unit_view, null);
        builder.setView(rootView);

        // Check the current choice
        RadioGroup distanceUnitGroups = rootView.findViewById(R.id.distanceUnitGroup);
        // The child at distanceUnit is checked, so 0 pre-selects metric and 1 imperial.
        RadioButton childButton = (RadioButton) distanceUnitGroups.getChildAt(distanceUnit);
        childButton.setChecked(true);

        // Add action buttons
        builder.setPositiveButton(getString(R.string.okLabel), (dialog, id) -> onDistanceUnitSelected(distanceUnitGroups, dialog, id));
        builder.setNegativeButton(getString(R.string.cancelLabel), null);

        builder.show();
    }

    /************************************************
     * Select the application UI language
     ***********************************************/
    public void showLanguageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View rootView = inflater.inflate(R.layout.language_selection_view, null);
        builder.setView(rootView);

        // Create the RecyclerView
        RecyclerView recyclerView = rootView.findViewById(R.id.languageList);
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            int orientation = LinearLayoutManager.VERTICAL;
            recyclerView.addItemDecoration(new DividerItemDecoration(this, orientation));

            ArrayList<TextItem> languageList = new ArrayList<>();
            // Refreshed from LocaleManager so the highlighted row is the current locale, even
            // after an earlier dialog was cancelled.
            languageIndex = LocaleManager.getLanguageIndex();
            for (int i = 0; i < languageNames.length; i++) {
                boolean isSelected = (i == languageIndex);
                // Add to the list
                languageList.add(new TextItem(isSelected, languageNames[i]));
            }

            // Create the list adapter
            languageAdapter = new ImageLabelSecondaryModel(languageList, ResourcesCompat.getDrawable(getResources(), R.drawable.flag_generic, getTheme()), languageClickListener);
            // Highlights the current language both in the adapter and in each item's selected
            // flag.
            languageAdapter.selectPosition(languageIndex);
            recyclerView.setAdapter(languageAdapter);
            // Set optimization
            recyclerView.setHasFixedSize(true);

            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            Objects.requireNonNull(layoutManager);
            layoutManager.scrollToPosition(languageIndex);
        }

        // Add action buttons
        builder.setPositiveButton(getString(R.string.okLabel), this::onLanguageSelected);
        builder.setNegativeButton(getString(R.string.cancelLabel), null);

        builder.show();
    }

    /**
     * Show the coordinate system dialog
     */
    public void showCoordinateSystemDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View rootView = inflater.inflate(R.layout.coordinate_system_view, null);
        builder.setView(rootView);

        // Check the current choice
        RadioGroup coordinateSystemGroups = rootView.findViewById(R.id.coordinateSystemGroup);
        // The pre-checked child comes from ThemeManager's static current theme, not from a field
        // of this activity.
        RadioButton childButton = (RadioButton) coordinateSystemGroups.getChildAt(ThemeManager.currentTheme);
        childButton.setChecked(true);

        // Add action buttons
        builder.setPositiveButton(getString(R.string.okLabel), (dialog, id) -> onCoordinateSystemSelected(coordinateSystemGroups, dialog, id));
        builder.setNegativeButton(getString(R.string.cancelLabel), null);

        builder.show();
    }

    /**
     * Set the language
     */
    @Override
    public void applyOverrideConfiguration(@NonNull Configuration overrideConfiguration) {
        // On API 25 and below the override is written straight into the resources. super then
        // receives the passed configuration.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            // The update uses the current display metrics, so only the configuration changes.
            final Resources res = getResources();
            res.updateConfiguration(overrideConfiguration, res.getDisplayMetrics());
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    /**
     * Wrap the base context for localization
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped before super is called, so the activity's resources use the
        // chosen locale from the start.
        newBase = LocaleManager.wrapContext(newBase);
        super.attachBaseContext(newBase);
    }

    @Override
    public void onClick(@NonNull View view) {
        // Rows are made clickable in initViews with this activity as listener, so each id here
        // matches one row.
        int buttonID = view.getId();
        if (buttonID == R.id.coordinateSystemRow) {
            showCoordinateSystemDialog();
        } else if (buttonID == R.id.distanceUnitRow) {
            showDistanceUnitDialog();
        } else if (buttonID == R.id.emailRow) {
            // Builds a send intent that carries the log file as an attachment.
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            String[] recipient = {"feedback@app-support.example"};
            emailIntent.putExtra(Intent.EXTRA_EMAIL, recipient);
            String formatString = "Photographer's companion Android v%s logs";
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, String.format(formatString, "1.8.4"));
            emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.emailBody));
            emailIntent.setType("vnd.android.cursor.dir/email");
            Context context = getApplicationContext();
            // The authority is the package name plus ".provider", and it must match the
            // FileProvider declared for the app, or getUriForFile throws.
            String emailAuthorityPath = context.getApplicationContext().getPackageName() + ".provider";
            Uri emailUri = FileProvider.getUriForFile(getApplicationContext(),
                    emailAuthorityPath, Logger.getLogFile());
            emailIntent.putExtra(Intent.EXTRA_STREAM, emailUri);
            // Lets the receiving app read the log through the content URI.
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Checking for a handler first avoids the exception startActivity throws when no app
            // can take the intent.
            if (emailIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(emailIntent);
            } else {
                Toast.makeText(getApplicationContext(), "There is no application that support this action", Toast.LENGTH_SHORT).show();
            }
        } else if (buttonID == R.id.regenerateRow) {
            AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
            // The dialog cannot be cancelled, so it closes only through Yes, which regenerates, or
            // No.
            builder2.setMessage(getResources().getString(R.string.regenerateMessage)).setCancelable(false).setPositiveButton(getResources().getString(R.string.yesLabel), (dialog, id) -> regenerateDevicesDb(dialog, id)).setNegativeButton(getResources().getString(R.string.noLabel), (dialog, id) -> cancelDialog(dialog, id));
            AlertDialog alertDialog = builder2.create();
            alertDialog.show();
        } else if (buttonID == R.id.coordinateFormatRow) {
            showCoordinateFormatDialog();
        } else if (buttonID == R.id.alarmRow) {
            showRingtoneDialog();
        } else if (buttonID == R.id.languageRow) {
            showLanguageDialog();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        formatHelper = new ThemeManager(this);
        ThemeManager.applyTheme(this);

        // Initialize data
        distanceUnitNames[0] = getString(R.string.unitMetric);
        distanceUnitNames[1] = getString(R.string.unitImperial);

        // Get the last coordinates to build the format samples
        SharedPreferences sharedPrefs = getSharedPreferences(SunActivity.class.getName(), MODE_PRIVATE);
        // Default Paris coordinates
        double latitude = sharedPrefs.getFloat("Latitude", 48.856613f);
        double longitude = sharedPrefs.getFloat("Longitude", 2.352222f);

        String separator = getString(R.string.coordinateSuffix);
        // The five samples use the same latitude and longitude, shown with different degree and
        // minute-second formats, with and without the suffix string.
        coordinateFormatNames[0] = String.format("%s, %s", PhotoUtils.formatStops(latitude, 6), PhotoUtils.formatStops(longitude, 6));
        coordinateFormatNames[1] = String.format("%s, %s", CoordinateDisplay.formatDegrees(latitude, true, null, true), CoordinateDisplay.formatDegrees(longitude, false, null, true));
        coordinateFormatNames[2] = String.format("%s, %s", CoordinateDisplay.formatDegrees(latitude, true, separator, true), CoordinateDisplay.formatDegrees(longitude, false, separator, true));
        coordinateFormatNames[3] = String.format("%s, %s", CoordinateDisplay.formatDegreesMinutesSeconds(latitude, true, null, true), CoordinateDisplay.formatDegreesMinutesSeconds(longitude, false, null, true));
        coordinateFormatNames[4] = String.format("%s, %s", CoordinateDisplay.formatDegreesMinutesSeconds(latitude, true, separator, true), CoordinateDisplay.formatDegreesMinutesSeconds(longitude, false, separator, true));

        // The theme and the label arrays are set before super.onCreate; the layout itself is built
        // later in onStart.
        super.onCreate(savedInstanceState);
        Logger.log("-> Enter MainSettings");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log("-> Exit MainSettings");
        // Stops any preview and removes its pending callback, so neither outlives the activity.
        stopPreviewRingtone();

        ViewHelper.releaseView(findViewById(R.id.headerImage));
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Return the settings to the caller
                Intent resultIntent = new Intent();
                // Hands the immersive flag and the applied language index back to the caller.
                resultIntent.putExtra("ImmersiveMode", immersiveMode);
                // The language index is taken from LocaleManager, so it is the locale in use, not
                // a dialog choice that was never confirmed.
                resultIntent.putExtra("LanguageIndex", LocaleManager.getLanguageIndex());
                setResult(RESULT_OK, resultIntent);
                // The result is set before the back press finishes the activity, so the caller
                // receives it.
                getOnBackPressedDispatcher().onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        // Save preferences
        savePreferences();

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 3 and 4 are the ones used by the ringtone dialog's permission requests; any other
        // code goes to super.
        if (requestCode == 3 || requestCode == 4) {
            PermissionHelper.handlePermissionResult(this, permissions, grantResults, R.string.permissionRationale, R.string.permissionDenied);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();  // Always call the superclass method first
    }

    @Override
    public void onStart() {
        super.onStart();
        // Preferences are loaded before initViews because it fills the views from these fields.
        loadPreferences();
        initViews();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive setup is applied again each time the window regains focus while the mode is
        // on.
        if (hasFocus && immersiveMode) {
            ViewHelper.setupImmersive(getWindow().getDecorView());
        }
    }

    /**
     * Ringtone selection event on the list
     */
    private final ItemSelectableAdapter.ItemClickListener ringtoneClickListener = new ItemSelectableAdapter.ItemClickListener() {
                @Override
                public boolean onItemClick(View view, int position) {
                    // An empty adapter rejects the click, so nothing changes.
                    if (ringtoneAdapter.getItemCount() == 0) {
                        return false;
                    }
                    ringtoneAdapter.setSelectedPosition(position);
                    // alarmIndex still holds the previous position here, so this redraws the old
                    // row. It is clamped because a stored index can be past the end of the list;
                    // for example 7 with four entries redraws row 3.
                    ringtoneAdapter.notifyItemChanged(Math.min(alarmIndex, ringtoneAdapter.getItemCount() - 1));
                    ringtoneAdapter.notifyItemChanged(position);
                    // Position 0 is "none": it stops the preview and uses the "none" label; any
                    // other row previews its URI and takes its label.
                    if (position != 0) {
                        LabeledUri labeledUri = (LabeledUri) ringtoneAdapter.getItem(position);
                        if (labeledUri != null) {
                            previewRingtone(labeledUri.getUri());
                            alarmName = labeledUri.getLabel();
                        }
                    } else {
                        stopPreviewRingtone();
                        alarmName = getString(R.string.noneLabel);
                    }
                    // Updated last so the old-row redraw above still used the previous position.
                    // Cancel restores the value captured when the dialog opened.
                    alarmIndex = position;
                    return true;
                }
            };

    /**
     * Language selection event on the list
     */
    private final ItemSelectableAdapter.ItemClickListener languageClickListener = new ItemSelectableAdapter.ItemClickListener() {
                @Override
                public boolean onItemClick(View view, int position) {
                    if (languageAdapter.getItemCount() == 0) {
                        return false;
                    }
                    languageAdapter.setSelectedPosition(position);
                    // languageIndex is updated only after both rows are redrawn, so the old
                    // highlight is cleared first.
                    languageAdapter.notifyItemChanged(languageIndex);
                    languageAdapter.notifyItemChanged(position);
                    languageIndex = position;
                    return true;
                }
            };

}

/*
 * Shows a twelve-row exposure table for photographing the Moon, where each row pairs a brightness
 * level with two computed shutter times, and keeps a countdown timer set to the selected time.
 * Aperture and ISO come from two wheels or a typed-value dialog, and a button cycles a weather
 * factor; any change calls updateTable. updateTable reads the Moon's current altitude, turns all
 * inputs into times and EV values, and rebuilds the list. The lifecycle must run onAttach,
 * onViewCreated, then onStart (loads preferences and builds controls) before the table can be
 * computed. While resumed, the table refreshes every ten seconds.
 */
package com.welrovel.android.photographerscompanion;

import static app.ui.AttrIds.*;
import static ui.DrawableIds.*;
import static ui.LayoutIds.*;
import static ui.StringIds.*;
import static ui.ViewIds.*;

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
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelScrollListener;

import app.ui.CountdownAlarm;
import app.ui.ExposureRow;
import app.ui.ViewHelper;

import app.camera2.CameraData;
import app.camera2.LensData;

import wheel.StringWheelAdapter;

/**
 * The fragment is the click and long-click listener for every button that ViewHelper wires up, so
 * onClick and onLongClick dispatch on the view id.
 */
public class ExposureTableFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {

    private Context context;
    private Activity activity;
    private ViewPager2 viewPager;
    private ViewHelper controls;
    /**
     * Holds the aperture and ISO lists, their labels, and the camera and lens entries; it is
     * created in loadPreferences, and setupControls does nothing until it exists.
     */
    private ExposureTable tables;
    /**
     * Index 0 is the selected position in the aperture list and index 1 the position in the ISO
     * list; both are clamped to the label arrays on load.
     */
    private final int[] selectedIndices = new int[2];
    /**
     * Set while a finger scroll is under way on either wheel, so the changing listeners ignore
     * intermediate positions until the scroll finishes.
     */
    private boolean wheelScrolling = false;
    private final Handler handler = new Handler();
    /**
     * Reschedules itself after each run, so once posted in onResume it refreshes the table every
     * 10 s until onPause removes it.
     */
    private final Runnable periodicRefresh = new Runnable() {
        @Override
        public void run() {
            updateTable();
            handler.postDelayed(this, 10000);
        }
    };
    private CountdownAlarm timer;
    /**
     * One row per brightness level; column 0 is the time without atmospheric loss, and column 1 is
     * that time multiplied by the transmittance.
     */
    private final double[][] exposureTimes = new double[12][2];

    /**
     * Starts true so updateTable does nothing before onStart or onResume clears it.
     */
    private boolean paused = true;
    private boolean needsSetup = true;
    /**
     * Index into weatherImages, from 0 to 2; it also sets the time multiplier 2^moonWeather, which
     * is 1, 2 or 4.
     */
    private int moonWeather;
    /**
     * Selects which column (0 or 1) drives the timer, the EV footers and the highlighted text in
     * each row.
     */
    private int currentShutterSpeed;
    private FocalLengthHelper apertureCalc;
    private CoordinateDisplay moonData;
    private double moonAltitude;
    private double lastLatitude;
    private double lastLongitude;
    private Bitmap dialBitmap;
    private AbstractWheel boundWheel;
    private final float dialScale;
    /**
     * EV values for the same cells as exposureTimes, filled by updateTable and read for the
     * footers and the shared text.
     */
    private final double[][] evValues = new double[12][2];
    private int selectedRow = 0;

    private final int[] weatherImages = {
            weatherFactor1,
            weatherFactor2,
            weatherFactor4};

    /**
     * Brightness exponents per row; a row's time scales with 2^-value, so each unit lower doubles
     * the exposure. These are also the fallbacks for unparsable or missing entries.
     */
    private final double[] defaultBrightness = {
            8.0,
            7.0,
            6.0,
            5.0,
            4.0,
            3.0,
            2.0,
            -3.0,
            -5.0,
            -7.0,
            -9.0,
            -11.0
    };

    /**
     * Current exponents that are edited, loaded and saved; they are replaced by a clone of the
     * defaults on reset or when the stored list is short.
     */
    private double[] brightnessValues = new double[12];
    private final int[] labelIds = {
            brightnessLevel1,
            brightnessLevel2,
            brightnessLevel3,
            brightnessLevel4,
            brightnessLevel5,
            brightnessLevel6,
            brightnessLevel7,
            brightnessLevel8,
            brightnessLevel9,
            brightnessLevel10,
            brightnessLevel11,
            brightnessLevel12,
    };

    private final int[] rowColors = {
            -1, // resolved in onAttach()
            -1 // resolved in onAttach()
    };

    // Applies the value typed in the wheel input dialog
    private final PhotoUtils.InputCallback wheelListener = new PhotoUtils.InputCallback() {
        @Override
        public void onDone() {
            PhotoUtils.DialogConfig dialogConfig = PhotoUtils.cfg;
            if (dialogConfig.confirmed) {
                int[] spinnerIds = {idWheelAperture, idWheelISO};
                AbstractWheel spinner = activity.findViewById(spinnerIds[dialogConfig.currentValue]);
                switch (dialogConfig.currentValue) {
                    case 0: // Aperture
                        // Text that does not parse falls back to the lens's maximum aperture,
                        // which tables then maps to a wheel position.
                        double newAperture = PhotoUtils.parseDoubleOr(dialogConfig.text, ((LensData) tables.lens.result.getData()).getApertureMax());
                        spinner.setCurrentItem(tables.apertureIndex(newAperture));
                        break;
                    case 1: // ISO
                        // Text that does not parse falls back to the camera's minimum ISO.
                        int newIso = PhotoUtils.parseIntOr(dialogConfig.text, ((CameraData) tables.camera.cameraEntry.getData()).getIsoMin());
                        spinner.setCurrentItem(tables.isoIndex(newIso));
                        break;
                }
                updateTable();
            }
        }
    };

    private static final double TOLERANCE = 0.0001; // Coordinate comparison tolerance

    private class ExposureAdapter extends ArrayAdapter<ExposureRow> {

        private ExposureAdapter(Context context, List<ExposureRow> items) {
            super(context, 0, items);
        }

        /**
         * Reuses row views through the ViewHolder tag, so findViewById runs only when a row is
         * first inflated.
         */
        @Override
        public @NonNull View getView(int position, View convertView, @NonNull ViewGroup parent) {
            ViewHolder holder;
            ExposureRow entry = this.getItem(position);
            if (entry != null) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(this.getContext()).inflate(
                            rowExposure, parent, false
                    );
                    holder = new ViewHolder();
                    holder.icon = convertView.findViewById(idFrameIcon);
                    holder.titleView = convertView.findViewById(idRowTitle);
                    holder.valueView = convertView.findViewById(idRowValue);
                    holder.extraView = convertView.findViewById(idRowExtra);
                    holder.footerView = convertView.findViewById(idRowFooter);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.icon.setImageDrawable(entry.getIcon());
                holder.titleView.setText(entry.getTitle());
                holder.valueView.setText(entry.getValue());
                holder.extraView.setText(entry.getExtra());
                holder.footerView.setText(entry.getFooter());
                // Highlights whichever time column is active: the value text for column 0 and the
                // extra text for column 1.
                if (currentShutterSpeed == 0) {
                    holder.valueView.setTextColor(ViewHelper.resolveThemeColor(context, colorHighlight));
                    holder.extraView.setTextColor(ViewHelper.resolveThemeColor(context, colorText));
                } else {
                    holder.valueView.setTextColor(ViewHelper.resolveThemeColor(context, colorText));
                    holder.extraView.setTextColor(ViewHelper.resolveThemeColor(context, colorHighlight));
                }
                // Alternates between the two theme colours resolved in onAttach, with even
                // positions using the first.
                convertView.setBackgroundColor(rowColors[position % 2]);
            }
            return convertView;
        }

        private class ViewHolder {
            private ImageView icon;
            private TextView titleView;
            private TextView valueView;
            private TextView extraView;
            private TextView footerView;
        }
    }

    /**
     * Used when the framework recreates the fragment; moonData stays null here, so loadPreferences
     * builds it from the Moon screen's saved location.
     */
    public ExposureTableFragment() {
        this.dialScale = 0.625f;
    }

    /**
     * Seeds the last-known coordinates from moonData, so checkLocationChanged only refreshes after
     * the location actually moves.
     */
    public ExposureTableFragment(float dialScale, CoordinateDisplay moonData) {
        super();
        this.dialScale = dialScale;
        this.moonData = moonData;
        this.lastLatitude = this.moonData.latitude;
        this.lastLongitude = this.moonData.longitude;
    }

    // Cuts the row's icon out of the dial bitmap
    private Drawable createDialIcon(int row) {
        // The dial bitmap is a strip of 120-pixel squares, one per row; row r is read from x =
        // 120·r. For row 3 that is x 360 to 479, y 0 to 119, drawn into a square inset by 5 pixels
        // in a transparent 130-pixel frame.
        int W = 130;
        int rowW = 120;
        Bitmap frame = Bitmap.createBitmap(W, W, Bitmap.Config.ARGB_8888);
        Resources res = this.getResources();
        Canvas c = new Canvas(frame);
        c.drawARGB(0,0,0,0);
        Rect src = new Rect(rowW * row, 0, rowW * row + rowW - 1, rowW - 1);
        Rect dst = new Rect(5, 5, rowW - 1, rowW - 1);
        c.drawBitmap(this.dialBitmap, src, dst, null);
        return new BitmapDrawable(res, frame);
    }

    // Update shutter buttons display
    private void updateShutterButtons(int faceNumber) {

        // Reset the first column button image
        controls.setImageResource(btnBlackMoon, bmpBlackMoon);

        // Update list view
        ListView lv = this.activity.findViewById(idListViewTable);
        if (lv != null) {
            ExposureAdapter exposureAdapter = (ExposureAdapter) lv.getAdapter();
            if (exposureAdapter != null) {
                for (int i = 0; i < exposureAdapter.getCount(); i++) {
                    ExposureRow e = exposureAdapter.getItem(i);
                    if (e != null) {
                        // Footers take the EV from the newly active column; setting the same
                        // adapter again forces the visible rows to redraw with the new text and
                        // colours.
                        e.setFooter(PhotoUtils.formatLocale(Locale.getDefault(), "%+.1f", evValues[i][currentShutterSpeed]));
                    }
                }
                lv.setAdapter(exposureAdapter);
                lv.setItemChecked(selectedRow, true);
            }
        }

        // Update screen display
        switch (faceNumber) {
            case 0:
                // Set moon dark face value tint
                controls.setImageTint(btnBlackMoon, ViewHelper.resolveThemeColor(this.context, colorHighlight), PorterDuff.Mode.SRC_IN);
                // Set moon dark face Altitude color
                controls.setTextAndColor(btnMoonAltitude, PhotoUtils.formatLocale(Locale.getDefault(), "(\u2191 %.2f°)", this.moonAltitude), ViewHelper.resolveThemeColor(context, colorText));
                break;

            case 1:
                // Set moon bright face Altitude color
                controls.setTextAndColor(btnMoonAltitude, PhotoUtils.formatLocale(Locale.getDefault(), "(\u2191 %.2f°)", this.moonAltitude), ViewHelper.resolveThemeColor(context, colorHighlight));
                break;
        }
    }


    // Update the Moon exposure table
    private void updateTable() {
        // Runs only between onStart/onResume and onPause, and only once an activity is attached,
        // because the controls, tables and timer it uses are created in that window.
        if (this.paused || this.activity == null) return;

        // Get Moon altitude
        Calendar cNow = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // The position is computed for the current instant in UTC at moonData's coordinates, and
        // element 0 is used as the altitude in degrees.
        double[] cc = SkyCalculator.moonPosition(cNow, this.moonData.latitude, this.moonData.longitude);
        this.moonAltitude = cc[0]; // Moon altitude (degrees)

        // Get actual values from controls
        this.apertureCalc.updateFNumber(this.tables.apertureValues[selectedIndices[0]], this.tables.getCropFactor(), btnPitchAngle, btnAspectRatio);

        // Weather factor and ISO
        int f = (int) Math.pow(2, this.moonWeather);
        int iso = this.tables.isoValues[selectedIndices[1]];

        // Update Moon altitude display
        controls.setText(btnMoonAltitude, PhotoUtils.formatLocale(Locale.getDefault(), "(\u2191 %.2f°)", this.moonAltitude));

        // Update list view content
        ListView lv = this.activity.findViewById(idListViewTable);
        // If the list view is absent, the times keep their previous values and only the timer is
        // reset from them.
        if (lv != null) {
            // Atmosphere transmittance
            double atm = SkyCalculator.atmosphericTransmittance(this.moonAltitude, this.moonData.altitude);

            List<ExposureRow> items = new ArrayList<>();

            // For each row
            for (int i = 0; i < 12; i++) {

                // Compute exposure times for both columns
                exposureTimes[i][0] = f * this.apertureCalc.effectiveValue * this.apertureCalc.effectiveValue / (iso * Math.pow(2, this.brightnessValues[i]));
                exposureTimes[i][1] = atm * exposureTimes[i][0];

                // Format exposure times values
                String valueBright = tables.formatSpeed(exposureTimes[i][0]);
                String valueDark = tables.formatSpeed(exposureTimes[i][1]);

                // Store EV100 values
                evValues[i][0] = PhotoUtils.computeExposureValue(this.apertureCalc.effectiveValue, exposureTimes[i][0], iso);
                evValues[i][1] = PhotoUtils.computeExposureValue(this.apertureCalc.effectiveValue, exposureTimes[i][1], iso);
                String extraInfo = PhotoUtils.formatLocale(Locale.getDefault(), "%+.1f", evValues[i][currentShutterSpeed]);

                items.add(new ExposureRow(createDialIcon(i), getString(labelIds[i]), valueBright, valueDark, extraInfo));
            }
            // A new adapter is built on each refresh, so the rows, icons and colours always
            // reflect the current values and the active column.
            lv.setAdapter(new ExposureAdapter(this.context, items));
            lv.setItemChecked(selectedRow, true);
        }

        // Set timer value
        timer.update((long) Math.round(exposureTimes[selectedRow][currentShutterSpeed]) * 1000);
    }


    // Adjust aperture wheel after scrolling
    private void onApertureScrolled(AbstractWheel wheel, int oldIndex, int newIndex) {
        // Only stores the index when no scroll gesture is in progress; during a scroll, the
        // scroll-finished listener stores the final index and refreshes the table.
        if(!wheelScrolling)
        this.selectedIndices[0] = newIndex;
    }


    // Trigger wheel editing after click
    private void onApertureClicked(AbstractWheel wheel, int index) {
        // Opens the entry dialog with id 0 and the current label; the result arrives in
        // wheelListener.
        PhotoUtils.showApertureDialog(this.activity, this.context, 0, this.tables.apertureLabels[this.selectedIndices[0]], wheelListener);
    }


    // Adjust ISO wheel after scrolling
    private void onIsoScrolled(AbstractWheel wheel, int oldIndex, int newIndex) {
        if(!wheelScrolling)
        this.selectedIndices[1] = newIndex;
    }


    // Trigger wheel editing after click
    private void onIsoClicked(AbstractWheel wheel, int index) {
        // Opens the integer dialog with id 1, which wheelListener treats as ISO.
        PhotoUtils.showIntegerDialog(this.activity, this.context, 1, this.tables.isoLabels[this.selectedIndices[1]], wheelListener);
    }


    /**
     * Changes only the timer, because the selected row does not affect any computed value.
     */
    private void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        this.selectedRow = position;
        this.timer.update((long) Math.round(this.exposureTimes[selectedRow][currentShutterSpeed]) * 1000);
    }


    /**
     * Builds the text as it would look after the edit and accepts it (returns null) only if it is
     * an optional minus, up to two digits, and at most one decimal digit after "." or ",". So
     * "-11.5" passes and "123" or "1.25" is rejected; a rejected deletion returns the removed
     * text, which keeps it in place.
     */
    private static CharSequence filterDecimal(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder sb = new StringBuilder(dest);
        sb.replace(dstart, dend, source.subSequence(start, end).toString());
        if (!sb.toString().matches("(-?[0-9]{0,2})?([.,][0-9]?)?")) {
            if (source.length() == 0) return dest.subSequence(dstart, dend);
            return "";
        }
        return null;
    }


    private void onBrightnessConfirmed(EditText[] editTexts, DialogInterface dialogInterface, int i) {
        // Each field that is empty or does not parse reverts to its row's default brightness.
        for (int j = 0; j < 12; j++) this.brightnessValues[j] = PhotoUtils.parseDoubleOr(editTexts[j].getText().toString(), this.defaultBrightness[j]);
        updateTable();
    }


    /**
     * Leaves all values as they were; the dialog simply closes.
     */
    private static void onBrightnessCancelled(DialogInterface dialogInterface, int i) {
    }


    private void onBrightnessReset(DialogInterface dialogInterface, int i) {
        // Clones so later edits to brightnessValues never change the defaults.
        this.brightnessValues = this.defaultBrightness.clone();
        updateTable();
    }


    // Load saved settings
    private void loadPreferences() {
        SharedPreferences prefs = this.activity.getSharedPreferences(ExposureTableFragment.class.getName(), Context.MODE_PRIVATE);
        this.moonWeather = prefs.getInt("MoonWeather", 0);
        this.currentShutterSpeed = prefs.getInt("CurrentShutterSpeed", 0);
        // The default string holds the same twelve numbers as defaultBrightness, so a first run
        // produces the defaults either way.
        String brightnessPref = prefs.getString("BrightnessValues", "8.0|7.0|6.0|5.0|4.0|3.0|2.0|-3.0|-5.0|-7.0|-9.0|-11.0");
        String[] bs = brightnessPref.split("\\|");
        // A stored list with fewer than twelve entries is discarded as a whole, while single bad
        // entries fall back one by one.
        if (bs.length < 12) this.brightnessValues = this.defaultBrightness.clone();
        else {
            for (int i = 0; i < 12; i++) this.brightnessValues[i] = PhotoUtils.parseDoubleOr(bs[i], this.defaultBrightness[i]);
        }
        this.selectedIndices[0] = prefs.getInt("ApertureItem", 6);
        this.selectedIndices[1] = prefs.getInt("ISOItem", 0);
        // moonData is null only after the no-argument constructor; in that case lastLatitude and
        // lastLongitude stay 0, so the first checkLocationChanged away from (0, 0) refreshes the
        // table.
        if (this.moonData == null) {
            SharedPreferences prefs1 = this.activity.getSharedPreferences(MoonActivity.class.getName(), Context.MODE_PRIVATE);
            this.moonData = new CoordinateDisplay(this.activity, TOLERANCE);
            this.moonData.setCoordinates(prefs1.getFloat("Latitude", 48.856613f), prefs1.getFloat("Longitude", 2.352222f), prefs1.getFloat("Altitude", 46f), prefs1.getString("TimeZoneID", ""), prefs1.getBoolean("LocalLocation", true) ? 0 : 1);
        }

        // Load exposure tables
        this.tables = new ExposureTable(this.activity);
        this.tables.setRange(1.0, 181.0);

        // Select camera ISO and Aperture from previous settings
        this.selectedIndices[0] = Math.min(this.selectedIndices[0], this.tables.apertureLabels.length - 1);
        this.selectedIndices[1] = Math.min(this.selectedIndices[1], this.tables.isoLabels.length - 1);
    }


    // Save current settings
    private void savePreferences() {
        SharedPreferences prefs = this.activity.getSharedPreferences(ExposureTableFragment.class.getName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("MoonWeather", this.moonWeather);
        editor.putInt("CurrentShutterSpeed", this.currentShutterSpeed);
        String[] st = new String[12];
        // Uses Locale.ROOT so the stored decimal separator does not depend on the device locale;
        // the values are rounded to one decimal place, and "|" matches the split in
        // loadPreferences.
        for (int i = 0; i < 12; i++) st[i] = String.format(Locale.ROOT, "%.1f", this.brightnessValues[i]);
        editor.putString("BrightnessValues", PhotoUtils.join(st, "|"));
        editor.putInt("ApertureItem", this.selectedIndices[0]);
        editor.putInt("ISOItem", this.selectedIndices[1]);
        editor.apply();
    }


    // Setup controls
    private void setupControls() {
        // Needs loadPreferences to have run first, because the controls read tables and the saved
        // indices.
        if (this.activity == null || this.tables == null) return;
        this.controls = new ViewHelper(this.activity, this, this, this.dialScale);

        // Load utilities
        this.apertureCalc = new FocalLengthHelper(this.activity, ((CameraData) this.tables.camera.cameraEntry.getData()).focalEquiMode);

        // Init countdown timer
        if (this.timer == null) this.timer = new CountdownAlarm(this.activity, btnTimer, idTimerDisplay, btnTimerText);
        else this.timer.rebind(this.activity, btnTimer, idTimerDisplay, btnTimerText);

        // Set slider shutter speeds
        AbstractWheel wheel1 = this.controls.setupSlider(idWheelAperture, rowWheel, this.selectedIndices[0], new StringWheelAdapter(this.context, this.tables.apertureLabels));
        // Listeners are added only when setupControls returns a wheel object other than the one
        // last bound. A second call on the same views, as onStart followed by onResume, does not
        // stack duplicate listeners; after a layout rebuild the new wheels are bound.
        boolean bind = wheel1 != this.boundWheel;
        this.boundWheel = wheel1;
        if (wheel1 != null && bind) {
            wheel1.addChangingListener((wheel, oldValue, newValue) -> onApertureScrolled(wheel, oldValue, newValue));
            wheel1.addScrollingListener(new OnWheelScrollListener() {
                @Override
                public void onScrollingFinished(AbstractWheel wheel) {
                    wheelScrolling = false;
                    selectedIndices[0] = wheel.getCurrentItem();
                    updateTable();
                }

                @Override
                public void onScrollingStarted(AbstractWheel wheel) {
                    wheelScrolling = true;
                }
            });
            wheel1.addClickingListener((wheel, index) -> onApertureClicked(wheel, index));
        } else if (wheel1 == null) this.needsSetup = true;
        AbstractWheel wheel2 = this.controls.setupSlider(idWheelISO, rowWheel, this.selectedIndices[1], new StringWheelAdapter(this.context, this.tables.isoLabels));
        // Reuses the aperture wheel's bind decision, because both wheels come from the same
        // layout.
        if (wheel2 != null && bind) {
            wheel2.addChangingListener((wheel, oldValue, newValue) -> onIsoScrolled(wheel, oldValue, newValue));
            wheel2.addScrollingListener(new OnWheelScrollListener() {
                @Override
                public void onScrollingFinished(AbstractWheel wheel) {
                    wheelScrolling = false;
                    selectedIndices[1] = wheel.getCurrentItem();
                    updateTable();
                }

                @Override
                public void onScrollingStarted(AbstractWheel wheel) {
                    wheelScrolling = true;
                }
            });
            wheel2.addClickingListener((wheel, index) -> onIsoClicked(wheel, index));
        }

        // Moon weather
        this.controls.setImageResWithListeners(btnWeather, this.weatherImages[this.moonWeather], true, false);
        this.controls.setListenersEnabled(btnTimer, true, true);
        this.controls.setClickListenerEnabled(btnTimerText, true);
        this.controls.setClickListenerEnabled(btnEquivalentExposure, true);
        this.controls.setClickListenerEnabled(btnPreferences, true);
        this.controls.setClickListenerEnabled(btnBlackMoon, true);
        this.controls.setClickListenerEnabled(btnMoonAltitude, true);

        // Results table
        ListView lv = this.activity.findViewById(idListViewTable);
        if (lv != null) {
            lv.setOnItemClickListener((parent, view, position, id) -> onItemSelected(parent, view, position, id));
        }

        // Update elements
        this.updateShutterButtons(this.currentShutterSpeed);
    }


    // Show brightness dialog
    private void showBrightnessDialog() {
        int[] id = {
                editVal1,
                editVal2,
                editVal3,
                editVal4,
                editVal5,
                editVal6,
                editVal7,
                editVal8,
                editVal9,
                editVal10,
                editVal11,
                editVal12
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        View layout = this.getLayoutInflater().inflate(dialogBrightness, null);
        builder.setView(layout);
        // The same filter instance is shared by all twelve fields; it only inspects the edit it is
        // given, so sharing is harmless.
        InputFilter filter = (source, start, end, dest, dstart, dend) -> filterDecimal(source, start, end, dest, dstart, dend);
        EditText[] editTexts = new EditText[12];
        for (int j = 0; j < 12; j++) {
            editTexts[j] = layout.findViewById(id[j]);
            editTexts[j].setFilters(new InputFilter[]{filter});
            // Fields are pre-filled with one decimal, in the device locale; onBrightnessConfirmed
            // parses them back.
            editTexts[j].setText(PhotoUtils.formatLocale(Locale.getDefault(), "%.1f", this.brightnessValues[j]));
        }
        builder.setPositiveButton(getString(buttonOk), (dialogInterface, i) -> onBrightnessConfirmed(editTexts, dialogInterface, i));
        builder.setNegativeButton(getString(buttonCancel), (dialogInterface, i) -> onBrightnessCancelled(dialogInterface, i));
        builder.setNeutralButton(getString(buttonReset), (dialogInterface, i) -> onBrightnessReset(dialogInterface, i));
        builder.show();
    }


    // OnPause container
    @Override
    public void onPause() {
        // Setting paused first makes any refresh already queued return without work.
        this.paused = true;
        this.handler.removeCallbacks(this.periodicRefresh);
        super.onPause();
    }


    // OnResume container
    @Override
    public void onResume() {
        this.paused = false;
        // Setup is deferred here after a configuration change made while another page was shown,
        // or when a wheel was missing.
        if (this.needsSetup) {
            this.setupControls();
            this.needsSetup = false;
        }
        this.updateTable();
        // Starts the ten-second refresh cycle; onPause removes it.
        this.handler.postDelayed(this.periodicRefresh, 10000);
        super.onResume();
    }


    // OnStart container
    @Override
    public void onStart() {
        // Loads preferences and builds the controls in that order, then computes the table once,
        // before onResume.
        super.onStart();
        this.paused = false;
        this.loadPreferences();
        this.viewPager = this.activity.findViewById(ui.ViewIds.viewPager);
        // Cleared because setupControls runs right below; it is set again only if setup fails or
        // is deferred.
        this.needsSetup = false;
        this.setupControls();
        this.updateTable();
    }


    // OnStop container
    @Override
    public void onStop() {
        // Persists the weather, active column, brightness list and wheel indices each time the
        // fragment stops.
        this.savePreferences();
        super.onStop();
    }


    // OnViewCreated container
    @Override
    public void onViewCreated(@NonNull View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.activity = this.getActivity();
        // The bitmap is recycled in onDestroyView, so a recreated view decodes it again; inScaled
        // false keeps the 120-pixel columns at their real size on any screen density.
        if (this.dialBitmap == null) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inScaled = false;
            this.dialBitmap = BitmapFactory.decodeResource(this.getResources(), bmpLunarScale, opt);
        }
    }


    /**
     * Lists each row's title, its column-0 time and its column-0 EV, in the device locale, under a
     * header with the date and time in the Moon location's time zone and the current f-number and
     * ISO.
     */
    public String buildShareText() {
        Calendar cTimeMoon = Calendar.getInstance(this.moonData.timeZone);
        String text = String.format("\n\n[ %s - %s ]\n\n", PhotoUtils.formatDateShort(cTimeMoon), PhotoUtils.formatTime(this.activity, cTimeMoon))
                + PhotoUtils.formatLocale(Locale.getDefault(), "f/%.1f, ISO %d\n", this.apertureCalc.effectiveValue, this.tables.isoValues[this.selectedIndices[1]]);
        ListView lv = this.activity.findViewById(idListViewTable);
        ExposureAdapter ea = (ExposureAdapter) lv.getAdapter();
        if (ea != null) {
            for (int i = 0; i < ea.getCount(); i++) {
                ExposureRow e = ea.getItem(i);
                if (e != null)
                    text += PhotoUtils.formatLocale(Locale.getDefault(), "%s  \u231B %s (EV\u2081\u2080\u2080=%+.1f)\n", e.getTitle(), e.getValue(), this.evValues[i][0]);
            }
        }
        return text;
    }


    // BUTTON CLICK LISTENERS
    @Override
    public void onClick(View view) {
        if (view.getId() == btnWeather) {
            // Cycles 0, 1, 2, 0, which gives multipliers of 1, 2 and 4.
            this.moonWeather = ((this.moonWeather + 1) % 3);
            this.controls.setImageResource(btnWeather, this.weatherImages[this.moonWeather]);
            this.updateTable();
        } else if (view.getId() == btnPreferences) {
            this.showBrightnessDialog();
        } else if (view.getId() == btnBlackMoon) {
            // Switches only which column is active; the times themselves stay as they are, so only
            // the footers, colours and timer change.
            this.currentShutterSpeed = 0;
            this.updateShutterButtons(0);
            this.timer.update((long) Math.round(this.exposureTimes[selectedRow][0]) * 1000);
        } else if (view.getId() == btnMoonAltitude) {
            this.currentShutterSpeed = 1;
            this.updateShutterButtons(1);
            this.timer.update((long) Math.round(this.exposureTimes[selectedRow][1]) * 1000);
        } else if (view.getId() == btnTimer) {
            this.timer.toggleView();
        } else if (view.getId() == btnTimerText) {
            this.timer.restartIfActive();
        } else if (view.getId() == btnEquivalentExposure) {
            // Passes the wheel's nominal aperture rather than the effective f-number, together
            // with the ISO and the selected row's time in the active column.
            Bundle b = new Bundle();
            b.putDouble("SrcApertureValue", this.tables.apertureValues[this.selectedIndices[0]]);
            b.putInt("SrcIsoValue", this.tables.isoValues[this.selectedIndices[1]]);
            b.putDouble("SrcSpeedValue", this.exposureTimes[this.selectedRow][currentShutterSpeed]);
            Intent i = new Intent(this.activity, EquivalentExposureActivity.class);
            i.putExtras(b);
            this.startActivity(i);
        }
    }


    // Config change
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ViewGroup root = (ViewGroup) this.getView();
        if (root != null) {
            // Replaces the content in place with a fresh inflation of the layout, so every control
            // must be bound again.
            root.removeAllViewsInLayout();
            LayoutInflater inflater = this.activity.getLayoutInflater();
            View view = this.onCreateView(inflater, root, null);
            root.addView(view);
            // Rebinds immediately only when the pager shows page 3; otherwise needsSetup defers it
            // to the next onResume.
            if (this.viewPager.getCurrentItem() == 3) {
                this.setupControls();
                this.updateTable();
            } else this.needsSetup = true;
        }
    }


    // Long click listener
    @Override
    public boolean onLongClick(View view) {
        // Returns true only for the timer button, which consumes the long press; other views fall
        // through.
        if (view.getId() == btnTimer) {
            this.timer.resumeTimer();
            return true;
        }
        return false;
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // Fills the row colours left at -1 in their declaration; this must happen before any rows
        // are drawn.
        this.rowColors[0] = ViewHelper.resolveThemeColor(this.context, rowColorEven);
        this.rowColors[1] = ViewHelper.resolveThemeColor(this.context, rowColorOdd);

        // Load dial bitmap
        BitmapFactory.Options opt = new BitmapFactory.Options();
        Resources res = this.getResources();
        opt.inScaled = false;
        this.dialBitmap = BitmapFactory.decodeResource(res, bmpLunarScale, opt);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(fragmentExposureTable, container, false);
    }


    @Override
    public void onDestroyView() {
        // Releases the timer before the views go away, and recycles the bitmap afterwards, nulling
        // it so onViewCreated decodes a fresh one.
        if (this.timer != null) this.timer.release();
        super.onDestroyView();
        if (this.dialBitmap != null) {
            this.dialBitmap.recycle();
            this.dialBitmap = null;
        }
    }


    // Check if location has changed
    public void checkLocationChanged() {
        // Compares against the last coordinates used, with a tolerance of 0.0001, so tiny jitter
        // does not trigger a refresh.
        boolean latChanged = !PhotoUtils.isApproxEqual(lastLatitude, this.moonData.latitude, TOLERANCE);
        boolean lonChanged = !PhotoUtils.isApproxEqual(lastLongitude, this.moonData.longitude, TOLERANCE);

        // The table is refreshed only after a real move; the stored coordinates are updated first,
        // so the same move does not trigger twice.
        if (latChanged || lonChanged) {
            this.lastLatitude = this.moonData.latitude;
            this.lastLongitude = this.moonData.longitude;

            // Force refresh
            updateTable();
        }
    }
}

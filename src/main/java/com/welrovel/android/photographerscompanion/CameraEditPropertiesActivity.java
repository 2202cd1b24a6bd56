/*
 * Edits one camera record. onCreate parses the pipe-separated record passed in the extras, or a
 * built-in default record, into a CameraData. It copies that record's selections into fields,
 * records an MD5 digest of the whole record, and then initViews fills the form and wires its
 * listeners. Button clicks and wheel scrolls change only the activity fields.
 * onOptionsItemSelected copies the form text and those fields back into properties on every menu
 * action. The home action compares a fresh digest with the saved one to decide whether to ask
 * before leaving, and the save action runs trySave, which validates, snaps the ISO and shutter
 * ranges, and returns the formatted record as the activity result.
 */
package com.welrovel.android.photographerscompanion;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.Arrays;
import java.util.Locale;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelScrollListener;
import app.camera2.CameraCatalog;
import app.camera2.CameraData;
import app.ui.AttrIds;
import ui.DrawableIds;
import ui.LayoutIds;
import app.ui.LocaleManager;
import ui.MenuIds;
import app.ui.ScreenMetrics;
import ui.StringIds;
import app.ui.ViewHelper;
import ui.ViewIds;
import wheel.StringWheelAdapter;
import wheel.TextWheelAdapter;

/**
 * Also the click listener for every selectable button. buttonIds, iconIds and labelIds share one
 * index space, so updateSelection can restyle a button in any group by its slot number.
 */
public class CameraEditPropertiesActivity extends AppCompatActivity implements View.OnClickListener {
  // Set while a wheel is scrolling; the selection is then taken when scrolling ends
  private static boolean wheelSyncing;
  /**
   * Index 0 holds the whole-stop wheel position and index 1 the fraction wheel position. Like
   * wheelSyncing, it is static, so every instance of this activity shares it.
   */
  private static final int[] wheelSelections = new int[2];
  // View
  private final ScreenMetrics themeHelper = new ScreenMetrics(this);
  /**
   * Created in initViews after setContentView; every form read and restyle goes through it, so
   * nothing may use it before then.
   */
  private ViewHelper formHelper;
  /**
   * Read once in onCreate from MainActivity's preferences and applied again on each focus gain.
   */
  private boolean immersiveMode;
  // Data
  private String companyName = "";
  private String modelName = "";
  /**
   * Set to "U" for a new camera and whenever the user changes the company or model name; otherwise
   * it keeps whatever the caller passed.
   */
  private String dataType = "";
  /**
   * True when the model type is "D"; false switches the form to the fixed 36 × 24 frame with
   * derived pixel counts.
   */
  private boolean digitalSensor = true;
  private CameraData properties;
  /**
   * Supplies the ISO and shutter tables that trySave uses to snap the ranges.
   */
  private final ExposureTable valueTables = new ExposureTable();
  /**
   * Shown multiplied by 1000 with a µm suffix, so the values are millimetres. Slots 0 to 2 back
   * the three diagonal-based choices; slot 3 comes from the pixel width and slot 4 from the custom
   * value.
   */
  private final double[] pixelPitches = new double[5];
  /**
   * The three base-10 digits of properties.stopInc, ones first: stopInc 213 gives {3, 1, 2}. Each
   * digit is picked from four buttons, so only 0 to 3 can be chosen.
   */
  private final int[] digits = new int[3];
  /**
   * Slot index into buttonIds, iconIds and labelIds; only slots 0 to 2 have buttons.
   */
  private int selectedMode;
  private double customPitch;
  /**
   * 0 or 1 for the two textFocalEquiMode buttons; stored back as properties.focalEquiMode.
   */
  private int selectedShutter;
  /**
   * Sum of the whole-stop wheel index and the fraction value, e.g. 2 + ½ = 2.5.
   */
  private double stops;
  /**
   * Fingerprint of the record as loaded; onOptionsItemSelected compares against it to detect
   * unsaved edits.
   */
  private byte[] savedDigest;

  // Layout
  private final int[] iconIds = new int[]{ViewIds.imageCoc1440, ViewIds.imageCoc1730, ViewIds.imageCoc3000};

  private final int[] labelIds = new int[]{ViewIds.textCoc1440, ViewIds.textCoc1730, ViewIds.textCoc3000};

  /**
   * Slots 0 to 2 are the three layouts, slots 3 and 4 are zero placeholders, 5 to 8 the
   * first-digit buttons, 9 to 12 the second, 13 to 16 the third, and 17 and 18 the two mode
   * buttons. The offsets 5, 9, 13 and 17 used in initViews and onClick come from this layout.
   */
  private final int[] buttonIds = new int[]{ViewIds.layoutCoc1440, ViewIds.layoutCoc1730, ViewIds.layoutCoc3000, 0, 0, ViewIds.textFirstDigit0, ViewIds.textFirstDigit1, ViewIds.textFirstDigit2, ViewIds.textFirstDigit3, ViewIds.textSecondDigit0, ViewIds.textSecondDigit1, ViewIds.textSecondDigit2, ViewIds.textSecondDigit3, ViewIds.textThirdDigit0, ViewIds.textThirdDigit1, ViewIds.textThirdDigit2, ViewIds.textThirdDigit3, ViewIds.textFocalEquiMode0, ViewIds.textFocalEquiMode1};

  /**
   * favorite and drone are copied from the parsed record and written back unchanged; no control
   * edits them.
   */
  private boolean favorite;
  private boolean drone;

  /**
   * Relies on onOptionsItemSelected having already copied the form into companyName, modelName and
   * properties.
   */
  private void trySave() {
    if (isFormValid()) {
      // Snapping runs only after validation and rewrites properties before formatting, so the
      // returned record holds the snapped ranges.
      snapIsoRange();
      snapShutterRange();
      Bundle bundle = new Bundle();
      Intent intent = new Intent();
      bundle.putString("CompanyName", companyName);
      bundle.putString("ModelName", modelName);
      bundle.putString("DataType", dataType);
      bundle.putString("ModelProperties", CameraCatalog.Companion.formatCameraData(this.properties));
      intent.putExtras(bundle);
      // -1 is Activity.RESULT_OK; the caller reads the four extras from the returned intent.
      setResult(-1, intent);
      Toast toast = Toast.makeText(getApplicationContext(), getString(StringIds.cameraSaved), 0);
      // 81 is Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL; a duration of 0 is Toast.LENGTH_SHORT.
      toast.setGravity(81, 0, 0);
      toast.show();
      finish();
    } else {
      // A duration of 1 is Toast.LENGTH_LONG; the activity stays open so the user can correct the
      // fields.
      Toast toast = Toast.makeText(getApplicationContext(), getString(StringIds.invalidValues), 1);
      toast.setGravity(81, 0, 0);
      toast.show();
    }
  }

  private void initViews() {
    // Metrics must be loaded before their scale is passed to ViewHelper below.
    themeHelper.loadMetrics();
    setContentView(LayoutIds.activityCameraEditProperties);
    formHelper = new ViewHelper(this, this, themeHelper.scale);
    formHelper.setupToolbar(ViewIds.toolbar, StringIds.editCameraTitle);
    EditText companyInput = (EditText) findViewById(ViewIds.editCompanyName);
    EditText modelInput = (EditText) findViewById(ViewIds.editModelName);
    // Each filter checks the whole text the edit would produce, not just the typed characters, so
    // a paste or a mid-text insert is judged as a whole.
    companyInput.setFilters(new InputFilter[]{(source, start, end, dest, dstart, dend) -> filterLetters(source, start, end, dest, dstart, dend)});
    modelInput.setFilters(new InputFilter[]{(source, start, end, dest, dstart, dend) -> filterAlphanumeric(source, start, end, dest, dstart, dend)});
    companyInput.setText(companyName);
    modelInput.setText(modelName);
    SwitchMaterial sensorSwitch = (SwitchMaterial) findViewById(ViewIds.switchDigitalSensor);
    sensorSwitch.setOnCheckedChangeListener((buttonView, checked) -> onSensorTypeChanged(buttonView, checked));
    // CompoundButton calls its listener only when the checked state actually changes, so
    // onSensorTypeChanged runs here only if the layout's initial state differs from digitalSensor.
    sensorSwitch.setChecked(digitalSensor);
    double sensorW = properties.getSensorW();
    String textSensorW = PhotoUtils.formatLocale(Locale.getDefault(), "%.1f", sensorW);
    // Zero means not set, so the field shows empty instead of 0.0; every field below follows the
    // same rule.
    if (sensorW == 0.0) {
      textSensorW = "";
    }
    formHelper.setEditText(ViewIds.editSensorWidth, textSensorW);
    double sensorH = this.properties.getSensorH();
    String textSensorH = PhotoUtils.formatLocale(Locale.getDefault(), "%.1f", sensorH);
    if (sensorH == 0.0) {
      textSensorH = "";
    }
    formHelper.setEditText(ViewIds.editSensorHeight, textSensorH);
    int pixelW = this.properties.getPixelW();
    String textPixelW = PhotoUtils.formatLocale(Locale.getDefault(), "%d", pixelW);
    if (pixelW == 0) {
      textPixelW = "";
    }
    formHelper.setEditText(ViewIds.editPixelWidth, textPixelW);
    int pixelH = this.properties.getPixelH();
    String textPixelH = PhotoUtils.formatLocale(Locale.getDefault(), "%d", pixelH);
    if (pixelH == 0) {
      textPixelH = "";
    }
    formHelper.setEditText(ViewIds.editPixelHeight, textPixelH);
    int isoMin = this.properties.getIsoMin();
    String textIsoMin = PhotoUtils.formatLocale(Locale.getDefault(), "%d", isoMin);
    if (isoMin == 0) {
      textIsoMin = "";
    }
    formHelper.setEditText(ViewIds.editIsoMin, textIsoMin);
    int isoMax = this.properties.getIsoMax();
    String textIsoMax = PhotoUtils.formatLocale(Locale.getDefault(), "%d", isoMax);
    if (isoMax == 0) {
      textIsoMax = "";
    }
    formHelper.setEditText(ViewIds.editIsoMax, textIsoMax);
    int speedMin = this.properties.getSpeedMin();
    String textSpeedMin = PhotoUtils.formatLocale(Locale.getDefault(), "%d", speedMin);
    if (speedMin == 0) {
      textSpeedMin = "";
    }
    formHelper.setEditText(ViewIds.editSpeedMin, textSpeedMin);
    int speedMax = this.properties.getSpeedMax();
    String textSpeedMax = PhotoUtils.formatLocale(Locale.getDefault(), "%d", speedMax);
    if (speedMax == 0) {
      textSpeedMax = "";
    }
    formHelper.setEditText(ViewIds.editSpeedMax, textSpeedMax);
    formHelper.setClickListenerEnabled(ViewIds.imageCoc1440, true);
    formHelper.setClickListenerEnabled(ViewIds.textCoc1440, true);
    formHelper.setClickListenerEnabled(ViewIds.imageCoc1730, true);
    formHelper.setClickListenerEnabled(ViewIds.textCoc1730, true);
    formHelper.setClickListenerEnabled(ViewIds.imageCoc3000, true);
    formHelper.setClickListenerEnabled(ViewIds.textCoc3000, true);
    // For a 36 × 24 sensor the diagonal is about 43.27: 43.27/1440 = 0.0300 shows as 30.0 µm,
    // /1730 as 25.0 µm and /3000 as 14.4 µm.
    formHelper.setText(ViewIds.textCoc1440, PhotoUtils.formatLocale(Locale.getDefault(), "%.1f µm", (pixelPitches[0] * 1000.0)));
    formHelper.setText(ViewIds.textCoc1730, PhotoUtils.formatLocale(Locale.getDefault(), "%.1f µm", (pixelPitches[1] * 1000.0)));
    formHelper.setText(ViewIds.textCoc3000, PhotoUtils.formatLocale(Locale.getDefault(), "%.1f µm", (pixelPitches[2] * 1000.0)));
    int thirdColor = ViewHelper.resolveThemeColor(this, AttrIds.colorSelected);
    // Only the stored choice in each group is highlighted at start; the other buttons keep their
    // layout styling.
    formHelper.setBackgroundResource(buttonIds[selectedMode], DrawableIds.backgroundSelected);
    formHelper.setImageTint(iconIds[selectedMode], thirdColor, PorterDuff.Mode.SRC_IN);
    formHelper.setTextColor(labelIds[selectedMode], thirdColor);
    formHelper.setClickListenerEnabled(ViewIds.textFirstDigit0, true);
    formHelper.setClickListenerEnabled(ViewIds.textFirstDigit1, true);
    formHelper.setClickListenerEnabled(ViewIds.textFirstDigit2, true);
    formHelper.setClickListenerEnabled(ViewIds.textFirstDigit3, true);
    // The first-digit buttons sit at slots 5 to 8, so a stored digit of 2 highlights slot 7.
    formHelper.setBackgroundResource(buttonIds[digits[0] + 5], DrawableIds.backgroundSelected);
    formHelper.setTextColor(buttonIds[digits[0] + 5], thirdColor);
    formHelper.setClickListenerEnabled(ViewIds.textSecondDigit0, true);
    formHelper.setClickListenerEnabled(ViewIds.textSecondDigit1, true);
    formHelper.setClickListenerEnabled(ViewIds.textSecondDigit2, true);
    formHelper.setClickListenerEnabled(ViewIds.textSecondDigit3, true);
    formHelper.setBackgroundResource(buttonIds[digits[1] + 9], DrawableIds.backgroundSelected);
    formHelper.setTextColor(buttonIds[digits[1] + 9], thirdColor);
    formHelper.setClickListenerEnabled(ViewIds.textThirdDigit0, true);
    formHelper.setClickListenerEnabled(ViewIds.textThirdDigit1, true);
    formHelper.setClickListenerEnabled(ViewIds.textThirdDigit2, true);
    formHelper.setClickListenerEnabled(ViewIds.textThirdDigit3, true);
    formHelper.setBackgroundResource(buttonIds[digits[2] + 13], DrawableIds.backgroundSelected);
    formHelper.setTextColor(buttonIds[digits[2] + 13], thirdColor);
    formHelper.setClickListenerEnabled(ViewIds.textFocalEquiMode0, true);
    formHelper.setClickListenerEnabled(ViewIds.textFocalEquiMode1, true);
    formHelper.setBackgroundResource(buttonIds[selectedShutter + 17], DrawableIds.backgroundSelected);
    formHelper.setTextColor(buttonIds[selectedShutter + 17], thirdColor);
    // Index 0 of the whole-stop wheel is labelled with a dash but still counts as 0 stops.
    String[] shutterLabels = new String[]{"—", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20"};
    String[] fractionLabels = new String[]{"0", "¼", "⅓", "½", "⅔", "¾"};
    double[] fractionValues = new double[]{0.0, 0.25, 0.333333333333, 0.5, 0.666666666667, 0.75};
    double referenceValue = stops;
    // The cast truncates, so 2.4 stops starts the first wheel on index 2 and leaves 0.4 for the
    // fraction wheel.
    int initialLeadingIndex = (int) referenceValue;
    int initialFractionIndex = PhotoUtils.closestIndex(fractionValues, referenceValue - initialLeadingIndex);
    TextView stopsLabel = (TextView) findViewById(ViewIds.textStops);
    // Exactly 1.0 reads "Stop"; only values above 1.0 use the plural.
    stopsLabel.setText(stops > 1.0 ? "Stops" : "Stop");
    TextWheelAdapter leadingAdapter = new StringWheelAdapter(this, shutterLabels);
    leadingAdapter.setItemResource(LayoutIds.wheelTextItem);
    leadingAdapter.setItemTextResource(ViewIds.textWheelItem);
    AbstractWheel firstWheel = (AbstractWheel) findViewById(ViewIds.wheelStops);
    if (firstWheel != null) {
      firstWheel.setViewAdapter(leadingAdapter);
      // Clamped to the wheel's range, so a stored 25 stops lands on index 20.
      firstWheel.setCurrentItem(Math.max(0, Math.min(initialLeadingIndex, firstWheel.getItemsCount() - 1)));
      wheelSelections[0] = firstWheel.getCurrentItem();
      // During a scroll the changing listener leaves wheelSelections alone, and
      // onScrollingFinished then stores the settled item.
      firstWheel.addChangingListener((wheel, oldIndex, newIndex) -> onFirstWheelChanged(wheel, oldIndex, newIndex));
      firstWheel.addScrollingListener(new OnWheelScrollListener() {
        public void onScrollingFinished(AbstractWheel wheel) {
          wheelSyncing = false;
          wheelSelections[0] = wheel.getCurrentItem();
          // stops is rebuilt from both wheels whichever one moved, e.g. index 3 with the ½ slot
          // gives 3.5.
          stops = wheelSelections[0] + fractionValues[wheelSelections[1]];
          stopsLabel.setText(stops > 1.0 ? "Stops" : "Stop");
        }

        public void onScrollingStarted(AbstractWheel wheel) {
          wheelSyncing = true;
        }
      });
    }
    TextWheelAdapter fractionAdapter = new StringWheelAdapter(this, fractionLabels);
    fractionAdapter.setItemResource(LayoutIds.wheelTextItem);
    fractionAdapter.setItemTextResource(ViewIds.textWheelItem);
    AbstractWheel secondWheel = (AbstractWheel) findViewById(ViewIds.wheelStopsFraction);
    if (secondWheel != null) {
      secondWheel.setViewAdapter(fractionAdapter);
      // The fraction index is clamped the same way as the whole-stop index, to 0 through 5.
      secondWheel.setCurrentItem(Math.max(0, Math.min(initialFractionIndex, secondWheel.getItemsCount() - 1)));
      wheelSelections[1] = secondWheel.getCurrentItem();
      secondWheel.addChangingListener((wheel, oldIndex, newIndex) -> onSecondWheelChanged(wheel, oldIndex, newIndex));
      secondWheel.addScrollingListener(new OnWheelScrollListener() {
        public void onScrollingFinished(AbstractWheel wheel) {
          wheelSyncing = false;
          wheelSelections[1] = wheel.getCurrentItem();
          stops = wheelSelections[0] + fractionValues[wheelSelections[1]];
          stopsLabel.setText(stops > 1.0 ? "Stops" : "Stop");
        }

        public void onScrollingStarted(AbstractWheel wheel) {
          wheelSyncing = true;
        }
      });
    }

  }

  /**
   * Checks the cached names, which onOptionsItemSelected refreshes before trySave, and then
   * requires every numeric field to hold a positive value; any blank or zero field fails the whole
   * form.
   */
  private boolean isFormValid() {
    boolean hasCompanyName = PhotoUtils.isNotBlank(companyName);
    boolean valid = true;
    if (hasCompanyName && PhotoUtils.isNotBlank(modelName)) {
      if (!PhotoUtils.isPositiveDecimal(formHelper.getEditText(ViewIds.editSensorWidth)) || !PhotoUtils.isPositiveDecimal(formHelper.getEditText(ViewIds.editSensorHeight)) || !PhotoUtils.isPositiveInteger(formHelper.getEditText(ViewIds.editPixelWidth)) || !PhotoUtils.isPositiveInteger(formHelper.getEditText(ViewIds.editPixelHeight)) || !PhotoUtils.isPositiveInteger(formHelper.getEditText(ViewIds.editIsoMin)) || !PhotoUtils.isPositiveInteger(formHelper.getEditText(ViewIds.editIsoMax)) || !PhotoUtils.isPositiveInteger(formHelper.getEditText(ViewIds.editSpeedMin)) || !PhotoUtils.isPositiveInteger(formHelper.getEditText(ViewIds.editSpeedMax)))
        valid = false;
      return valid;
    }
    return false;
  }

  /**
   * The first argument is the slot to highlight and the second the slot to clear, matching how
   * onClick passes the clicked slot first and the current one second. Slots below 5 also change an
   * icon tint and a label colour; higher slots are plain text buttons. When both are equal nothing
   * happens, so clicking the current choice keeps it highlighted.
   */
  private void updateSelection(int oldIndex, int newIndex) {
    if (oldIndex != newIndex) {
      if (newIndex < 5) {
        formHelper.setBackgroundResource(buttonIds[newIndex], 0);
        formHelper.clearImageTint(iconIds[newIndex]);
        formHelper.setTextColor(labelIds[newIndex], ViewHelper.resolveThemeColor(this, AttrIds.colorUnselected));
      } else {
        formHelper.setBackgroundResource(buttonIds[newIndex], 0);
        formHelper.setTextColor(buttonIds[newIndex], ViewHelper.resolveThemeColor(this, AttrIds.colorUnselected));
      }
      if (oldIndex < 5) {
        formHelper.setBackgroundResource(buttonIds[oldIndex], DrawableIds.backgroundSelected);
        formHelper.setImageTint(iconIds[oldIndex], ViewHelper.resolveThemeColor(this, AttrIds.colorSelected), PorterDuff.Mode.SRC_IN);
        formHelper.setTextColor(labelIds[oldIndex], ViewHelper.resolveThemeColor(this, AttrIds.colorSelected));
      } else {
        formHelper.setBackgroundResource(buttonIds[oldIndex], DrawableIds.backgroundSelected);
        formHelper.setTextColor(buttonIds[oldIndex], ViewHelper.resolveThemeColor(this, AttrIds.colorSelected));
      }
    }
  }

  private void snapIsoRange() {
    int isoMin = properties.getIsoMin();
    int isoMax = this.properties.getIsoMax();
    // Reversed bounds are swapped first, so ISO 6400 to 100 becomes 100 to 6400 before snapping.
    if (isoMin > isoMax) {
      int swap = isoMin;
      isoMin = isoMax;
      isoMax = swap;
    }
    // Values below the table's first entry clamp to that entry; values in range go through
    // nearestIso. The maximum clamps the same way at the table's last entry.
    int snappedMin = (isoMin >= this.valueTables.isoValues[0]) ? this.valueTables.nearestIso(isoMin) : this.valueTables.isoValues[0];
    properties.setIsoMin(snappedMin);
    int snappedMax = (isoMax <= this.valueTables.isoValues[this.valueTables.isoValues.length - 1]) ? this.valueTables.nearestIso(isoMax) : this.valueTables.isoValues[this.valueTables.isoValues.length - 1];
    properties.setIsoMax(snappedMax);
  }

  private void snapShutterRange() {
    int speedMin = this.properties.getSpeedMin();
    int speedMax = this.properties.getSpeedMax();
    // The minimum and maximum are compared as plain numbers and swapped if reversed.
    if (speedMin > speedMax) {
      int swap = speedMin;
      speedMin = speedMax;
      speedMax = swap;
    }
    // A minimum above the first table entry becomes that entry; otherwise speedToStops maps it,
    // and the result is rounded to an int.
    int snappedMinSpeed = (int) Math.round((speedMin > this.valueTables.speedValues[0]) ? this.valueTables.speedValues[0] : this.valueTables.speedToStops(speedMin));
    properties.setSpeedMin(snappedMinSpeed);
    // The maximum is handled as a reciprocal: 4000 becomes 0.00025, is mapped through the table,
    // and is inverted back before rounding.
    double exposureTime = (1.0 / speedMax);
    // Values below the last table entry clamp to that entry's reciprocal.
    int snappedMaxSpeed = (int) Math.round(

      (exposureTime < this.valueTables.speedValues[valueTables.speedValues.length - 1])
        ? (1.0 / this.valueTables.speedValues[this.valueTables.speedValues.length - 1])
        : (1.0 / this.valueTables.speedToStops(exposureTime)));
    properties.setSpeedMax(snappedMaxSpeed);
  }

  private void setSensorFieldsEnabled(boolean enabled) {
    if (enabled) {
      // The decimal filter is installed only when switching to digital; the film branch fills the
      // fields itself instead.
      InputFilter decimalFilter = (source, start, end, dest, dstart, dend) -> filterDecimal(source, start, end, dest, dstart, dend);
      ((EditText) findViewById(ViewIds.editSensorWidth)).setFilters(new InputFilter[]{decimalFilter});
      ((EditText) findViewById(ViewIds.editSensorHeight)).setFilters(new InputFilter[]{decimalFilter});
      // Visibility 0 is View.VISIBLE and 8 is View.GONE, so the pixel-count rows show only for
      // digital sensors.
      formHelper.setVisibilityById(ViewIds.textPixelCount, 0);
      formHelper.setVisibilityById(ViewIds.layoutPixelCount, 0);
    } else {
      // Switching to film overwrites the stored size with 36 × 24 and the pixels with 3255 × 2170.
      // That is the same 90.42 per unit used in onOptionsItemSelected: 36 × 90.42 = 3255.12 and 24
      // × 90.42 = 2170.08, both rounded down.
      properties.setModelType("S");
      properties.setSensorW((36.0));
      properties.setSensorH((24.0));
      properties.setPixelW(3255);
      properties.setPixelH(2170);
      formHelper.setEditText(ViewIds.editSensorWidth, PhotoUtils.formatLocale(Locale.getDefault(), "%.1f", (36.0)));
      formHelper.setEditText(ViewIds.editSensorHeight, PhotoUtils.formatLocale(Locale.getDefault(), "%.1f", (24.0)));
      formHelper.setVisibilityById(ViewIds.textPixelCount, 8);
      formHelper.setVisibilityById(ViewIds.layoutPixelCount, 8);
    }
  }

  /**
   * Applies the edit to a copy of the current text and tests the result: up to three integer
   * digits, then optionally '.' or ',' with up to two decimals. So 123,45 passes, while 1234 and
   * 1.234 are refused.
   */
  private static CharSequence filterDecimal(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
    StringBuilder sb = new StringBuilder(dest);
    sb.replace(dstart, dend, source.subSequence(start, end).toString());

    if (!sb.toString().matches("[0-9]{0,3}([.,][0-9]{0,2})?")) {
      // An empty source means a deletion; returning the replaced span keeps the text as it was,
      // instead of allowing a deletion that would leave an invalid value.
      if (source.length() == 0) {
        return dest.subSequence(dstart, dend);
      }
      return "";
    }
    // null tells the InputFilter framework to accept the edit unchanged.
    return null;
  }

  /**
   * Leaves through the back dispatcher, the same path as a home press with no changes; no result
   * is set here.
   */
  private void onDiscardConfirmed(DialogInterface dialog, int which) {

    getOnBackPressedDispatcher().onBackPressed();
  }

  private static void onDiscardCancelled(DialogInterface dialog, int which) {

    dialog.cancel();
  }

  /**
   * Uses the same edit-and-test scheme as filterDecimal. Only ASCII letters pass, so spaces,
   * digits and accented letters are refused.
   */
  private static CharSequence filterLetters(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
    StringBuilder sb = new StringBuilder(dest);
    sb.replace(dstart, dend, source.subSequence(start, end).toString());

    if (!sb.toString().matches("[a-zA-Z]*")) {
      if (source.length() == 0) {
        return dest.subSequence(dstart, dend);
      }
      return "";
    }
    return null;
  }

  /**
   * In the character class, " -." is a range from space to period. So besides letters, digits,
   * space, hyphen and period, it also admits characters such as '!', '#', '(' and ','.
   */
  private static CharSequence filterAlphanumeric(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
    StringBuilder sb = new StringBuilder(dest);
    sb.replace(dstart, dend, source.subSequence(start, end).toString());

    if (!sb.toString().matches("[a-zA-Z0-9 -.]*")) {
      if (source.length() == 0) {
        return dest.subSequence(dstart, dend);
      }
      return "";
    }
    return null;
  }

  /**
   * Switching to film resets the sensor figures at once; switching back does not restore the
   * earlier values.
   */
  private void onSensorTypeChanged(CompoundButton buttonView, boolean checked) {
    digitalSensor = checked;
    setSensorFieldsEnabled(checked);
  }

  /**
   * Static because it touches only the static wheel state; during a scroll the scrolling listener
   * records the final value instead.
   */
  private static void onFirstWheelChanged(AbstractWheel wheel, int oldIndex, int newIndex) {
    if (!wheelSyncing)
      wheelSelections[0] = newIndex;
  }

  private static void onSecondWheelChanged(AbstractWheel wheel, int oldIndex, int newIndex) {
    if (!wheelSyncing)
      wheelSelections[1] = newIndex;
  }

  public void applyOverrideConfiguration(Configuration overrideConfiguration) {
    // On API 25 and below the override is pushed into Resources directly. super always receives
    // the argument.
    if (Build.VERSION.SDK_INT <= 25) {
      Resources res = getResources();
      res.updateConfiguration(overrideConfiguration, res.getDisplayMetrics());
    }
    super.applyOverrideConfiguration(overrideConfiguration);
  }

  /**
   * The base context passes through LocaleManager.wrapContext before it is attached, so strings
   * read later resolve against the context it returns.
   */
  protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(LocaleManager.wrapContext(newBase));
  }

  /**
   * Each branch restyles first and stores afterwards, because updateSelection needs the
   * still-current value to clear the old button. Reversing the two lines would make both arguments
   * equal and leave the old button highlighted.
   */
  public void onClick(View sender) {
    int viewId = sender.getId();
    if (viewId == ViewIds.imageCoc1440 || viewId == ViewIds.textCoc1440) {
      // Clicking the first choice while choice 2 is selected calls updateSelection(0, 2), which
      // highlights slot 0 and clears slot 2.
      updateSelection(0, selectedMode);
      selectedMode = 0;
    } else if (viewId == ViewIds.imageCoc1730 || viewId == ViewIds.textCoc1730) {
      updateSelection(1, selectedMode);
      selectedMode = 1;
    } else if (viewId == ViewIds.imageCoc3000 || viewId == ViewIds.textCoc3000) {
      updateSelection(2, selectedMode);
      selectedMode = 2;
    } else if (viewId == ViewIds.textFirstDigit0) {
      // Digit buttons map to slots by offset: 5 for the first digit, 9 for the second and 13 for
      // the third.
      updateSelection(5, digits[0] + 5);
      digits[0] = 0;
    } else if (viewId == ViewIds.textFirstDigit1) {
      updateSelection(6, digits[0] + 5);
      digits[0] = 1;
    } else if (viewId == ViewIds.textFirstDigit2) {
      updateSelection(7, digits[0] + 5);
      digits[0] = 2;
    } else if (viewId == ViewIds.textFirstDigit3) {
      updateSelection(8, digits[0] + 5);
      digits[0] = 3;
    } else if (viewId == ViewIds.textSecondDigit0) {
      updateSelection(9, digits[1] + 9);
      digits[1] = 0;
    } else if (viewId == ViewIds.textSecondDigit1) {
      updateSelection(10, digits[1] + 9);
      digits[1] = 1;
    } else if (viewId == ViewIds.textSecondDigit2) {
      updateSelection(11, digits[1] + 9);
      digits[1] = 2;
    } else if (viewId == ViewIds.textSecondDigit3) {
      updateSelection(12, digits[1] + 9);
      digits[1] = 3;
    } else if (viewId == ViewIds.textThirdDigit0) {
      updateSelection(13, digits[2] + 13);
      digits[2] = 0;
    } else if (viewId == ViewIds.textThirdDigit1) {
      updateSelection(14, digits[2] + 13);
      digits[2] = 1;
    } else if (viewId == ViewIds.textThirdDigit2) {
      updateSelection(15, digits[2] + 13);
      digits[2] = 2;
    } else if (viewId == ViewIds.textThirdDigit3) {
      updateSelection(16, digits[2] + 13);
      digits[2] = 3;
    } else if (viewId == ViewIds.textFocalEquiMode0) {
      updateSelection(17, selectedShutter + 17);
      selectedShutter = 0;
    } else if (viewId == ViewIds.textFocalEquiMode1) {
      updateSelection(18, selectedShutter + 17);
      selectedShutter = 1;
    }
  }

  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    Bundle extras = getIntent().getExtras();
    // Record used for a new camera, or when the extras carry no properties.
    String data = "D|36.0|24.0|6000|4000|100|25600|30|4000|0|0.0|220|0|0.0|false|false";
    if (extras != null) {
      // Any of these may be null if the caller omitted them; only companyName is replaced with an
      // empty string further down.
      this.companyName = extras.getString("CompanyName");
      this.modelName = extras.getString("ModelName");
      this.dataType = extras.getString("DataType");
      String savedData = extras.getString("ModelProperties");
      if (savedData != null)
        data = savedData;
      Logger.log(String.format("   -> Start Edit camera %s %s", this.companyName, this.modelName));
      this.properties = CameraCatalog.Companion.parseCameraData(data);
    } else {
      Logger.log("   -> Start Edit camera (New)");
      this.dataType = "U";
      this.properties = CameraCatalog.Companion.parseCameraData(data);
    }
    digitalSensor = this.properties.getModelType().equals("D");
    int stopIncValue = this.properties.stopInc;
    // Digits above the hundreds are dropped, so 1213 keeps only 3, 1 and 2.
    for (int i = 0; i < 3; i++) {
      this.digits[i] = stopIncValue % 10;
      stopIncValue /= 10;
    }
    double sensorW = this.properties.getSensorW();
    double sensorH = this.properties.getSensorH();
    // Sensor width per pixel: 36/6000 = 0.006 for the default record.
    double pitchX = sensorW / this.properties.getPixelW();
    selectedMode = this.properties.indexCoC;
    customPitch = this.properties.customCoC;
    double diagonal = Math.sqrt(sensorW * sensorW + sensorH * sensorH);
    this.pixelPitches[0] = (diagonal / (double) 1440);
    this.pixelPitches[1] = (diagonal / (double) 1730);
    this.pixelPitches[2] = (diagonal / (double) 3000);
    this.pixelPitches[3] = (pitchX + 0.010505599999999999);
    // A zero custom value falls back to the diagonal/1440 figure, and the result is written back
    // into properties below.
    this.pixelPitches[4] = (customPitch == 0.0) ? diagonal / (double) 1440 : customPitch;
    customPitch = this.pixelPitches[4];
    selectedShutter = this.properties.focalEquiMode;
    stops = this.properties.stabStops;
    drone = this.properties.drone;
    favorite = this.properties.favorite;
    this.properties.customCoC = customPitch;
    if (this.companyName == null)
      this.companyName = "";
    // The digest is taken after customCoC and companyName are normalised, so those adjustments
    // alone never count as unsaved changes.
    this.savedDigest = PhotoUtils.md5(this.companyName + "|" + this.modelName + "|" + this.dataType + "|" +
      CameraCatalog.Companion.formatCameraData(this.properties));
    // Mode 0 is Context.MODE_PRIVATE.
    immersiveMode = getSharedPreferences(MainActivity.class.getName(), 0).getBoolean("ImmersiveMode", false);
    this.valueTables.initialize(this);
    this.valueTables.setCamera("CANON", "EOS 700D", false, (byte) 0, 0);
    this.valueTables.setLens(" — ", " — ", false);
    // Must run after every field above is set, since it reads them to fill the form and place the
    // highlights.
    initViews();
  }

  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(MenuIds.menuCameraEdit, menu);
    return true;
  }

  /**
   * Logs the names cached in the fields, which onOptionsItemSelected last refreshed.
   */
  public void onDestroy() {
    Logger.log(String.format("   <- End Edit camera %s %s", companyName, modelName));
    super.onDestroy();
    ViewHelper.releaseView(findViewById(ViewIds.layoutRoot));
  }

  /**
   * The form is copied into the fields and properties for every menu item, before the item is
   * identified, so both home and save see current values.
   */
  public boolean onOptionsItemSelected(MenuItem item) {
    String previousCompanyName = companyName;
    String previousModelName = modelName;
    // The company name is trimmed and upper-cased; changing either name marks the record as
    // user-made.
    companyName = formHelper.getEditText(ViewIds.editCompanyName).trim().toUpperCase();
    modelName = formHelper.getEditText(ViewIds.editModelName).trim();
    if (!companyName.equals(previousCompanyName) || !modelName.equals(previousModelName))
      dataType = "U";
    // Unparseable text falls back to figures from the default record, so an empty field is stored
    // as 36, 24, 6000 and so on, though isFormValid still rejects it on save.
    properties.setSensorW(PhotoUtils.parseDoubleOr(formHelper.getEditText(ViewIds.editSensorWidth), 36.0));
    properties.setSensorH(PhotoUtils.parseDoubleOr(formHelper.getEditText(ViewIds.editSensorHeight), 24.0));
    if (digitalSensor) {
      properties.setModelType("D");
      properties.setPixelW(PhotoUtils.parseIntOr(formHelper.getEditText(ViewIds.editPixelWidth), 6000));
      properties.setPixelH(PhotoUtils.parseIntOr(formHelper.getEditText(ViewIds.editPixelHeight), 4000));
    } else {
      properties.setModelType("S");
      // For film, pixel counts are derived from the size at 90.42 per unit, e.g. 36 × 24 gives
      // 3255 × 2170.
      properties.setPixelW((int) Math.round(properties.getSensorW() * 90.42));
      properties.setPixelH((int) Math.round(properties.getSensorH() * 90.42));
    }
    properties.setIsoMin(PhotoUtils.parseIntOr(formHelper.getEditText(ViewIds.editIsoMin), 100));
    properties.setIsoMax(PhotoUtils.parseIntOr(formHelper.getEditText(ViewIds.editIsoMax), 25600));
    properties.setSpeedMin(PhotoUtils.parseIntOr(formHelper.getEditText(ViewIds.editSpeedMin), 30));
    properties.setSpeedMax(PhotoUtils.parseIntOr(formHelper.getEditText(ViewIds.editSpeedMax), 4000));
    properties.indexCoC = selectedMode;
    properties.customCoC = customPitch;
    // Reassembles stopInc from the digits, ones first, so {3, 1, 2} gives 213.
    properties.stopInc = digits[2] * 100 + digits[1] * 10 + digits[0];
    properties.focalEquiMode = selectedShutter;
    properties.stabStops = stops;
    properties.drone = drone;
    properties.favorite = favorite;
    valueTables.setStops(220, false);
    // Built with the same concatenation as in onCreate, so unchanged content gives an equal
    // digest.
    byte[] currentDigest = PhotoUtils.md5(companyName + "|" + modelName + "|" + dataType + "|" +
      CameraCatalog.Companion.formatCameraData(properties));
    int contentId = item.getItemId();
    if (contentId == android.R.id.home) {
      // On a difference, a non-cancellable dialog asks before leaving. Yes leaves via
      // onDiscardConfirmed; No only closes the dialog and keeps the edits in the form.
      if (!Arrays.equals(currentDigest, this.savedDigest)) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(StringIds.discardChanges)).setCancelable(false).setPositiveButton(getResources()
            .getString(StringIds.yes), (dialog, which) -> this.onDiscardConfirmed(dialog, which))
          .setNegativeButton(getResources().getString(StringIds.no), (dialog, which) -> onDiscardCancelled(dialog, which));
        AlertDialog alert = builder.create();
        alert.show();
      } else {
        getOnBackPressedDispatcher().onBackPressed();
      }
      return true;
    } else if (contentId == ViewIds.actionSave) {
      Logger.log(String.format("     Save camera %s %s", companyName, modelName));
      trySave();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Runs on every gain of focus, so immersive mode returns after the window regains focus, for
    // example when the discard dialog closes.
    if (hasFocus && immersiveMode)
      ViewHelper.setupImmersive(getWindow().getDecorView());
  }
}

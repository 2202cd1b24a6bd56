/*
 * Static helpers for a photography app: numeric input dialogs, an ND filter and stops picker
 * dialog, exposure and ND arithmetic, star and sun angle math, and locale-aware formatting of
 * dates, times, durations and ratios. The text-input dialogs share the static cfg object. A
 * wrapper fills it, showEditDialog builds the dialog from it and checks each keystroke against
 * cfg.pattern, and the button handlers write the outcome back into cfg before calling
 * InputCallback.onDone. The ND dialog keeps its wheel state in the static spinnerPositions array,
 * converts that state when the user switches rows, and publishes selectedFirst and selectedSecond
 * before SelectionCallback.onFinished. Because all of this state is static, opening another dialog
 * of the same kind before the first callback runs overwrites what the first one reports.
 */
package com.welrovel.android.photographerscompanion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.os.Build;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import wheel.StringWheelAdapter;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelScrollListener;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import resources.Drawables;
import resources.Ids;
import resources.Layouts;
import resources.Strings;

/**
 * Declared abstract and made only of static members, so it is used without instances.
 */
public abstract class PhotoUtils {

	// Spinner positions of the ND filter dialog
	private static final int[] spinnerPositions = new int[3];
	/**
	 * Each wheel listener's onScrollingStarted sets this flag and its onScrollingFinished clears it
	 * again after storing the wheel's current item. While it is set, onApertureWheelChanged,
	 * onSecondWheelChanged and onThirdWheelChanged ignore changes, so spinnerPositions only takes
	 * the value that onScrollingFinished records.
	 */
	private static boolean suppressUpdates = false;
	/**
	 * Copied from the mode argument each time showNdFilterDialog opens.
	 */
	public static int   wheelMode;
	/**
	 * True while the Stops row is the active input. It is set from stopsInput when the ND dialog
	 * opens and changed by onStopsSelected and onNdSelected; computeStopsValue and buildStopsLabel
	 * take such a flag to tell which index meaning applies.
	 */
	public static boolean stopsMode;
	/**
	 * Results of the ND dialog. In ND mode they are whole stops (0-20) and a fraction index (0-5).
	 * In Stops mode they are the ND wheel position (0-23) and that position's fraction index. Both
	 * are -1 after a cancel.
	 */
	public static int selectedFirst, selectedSecond;
	/**
	 * The show*Dialog wrappers fill it, showEditDialog and filterNumericInput read it, and the
	 * button handlers write the result back. Results must therefore be read inside
	 * InputCallback.onDone, before another dialog reuses it.
	 */
	public static final DialogConfig cfg = new DialogConfig();
	/**
	 * Three level drawables, indexed 0 to 2 by pickFilterLevel and pickFilterLevelByRatio.
	 */
	final static private int[] baseSymbols = {Drawables.twohundredseventythree, Drawables.twohundredseventyfive, Drawables.twohundredseventyseven};

// Functions
	public static String join(String[] values, String separator) {
		// Needs at least one element. A single element comes back unchanged, and {"a","b"} with
		// "-" gives "a-b".
		String join = values[0];
		for (int i = 1; i < values.length; i++)
			join = join.concat(separator + values[i]);
		return join;
	}

	/**
	 * The pattern allows up to three integer digits, with no leading zero except a lone 0, and at
	 * most two decimals of which the second must be 5. So "2.8" and "2.85" pass, but the keystroke
	 * that would make "2.88" is blocked.
	 */
	public static void showApertureDialog(Activity activity, Context context, int aperture, String current, InputCallback listener) {
		cfg.currentValue = aperture;
		cfg.title = activity.getString(Strings.aperture);
		cfg.iconRes = Drawables.ic7;
		cfg.prefix = "f/";
		cfg.suffix = "";
		cfg.pattern = "(0|[1-9][0-9]{0,2})?([.,][0-9]?5?)?";
		cfg.maxLength = 5;
		// showEditDialog checks this same value to fit a key listener limited to digits, dot and
		// comma.
		cfg.inputType = 8194;
		cfg.text = current;
		cfg.checkVisible = false;
		showEditDialog(activity, context, listener);
	}

	/**
	 * A comma counts as the decimal point; zero, negative or unparsable text gives false.
	 */
	public static boolean isPositiveDecimal(String s) {
		try {
			return Double.parseDouble(s.replace(",", ".")) > 0;
		} catch (NumberFormatException _e) {
			return false;
		}
	}

	/**
	 * The dialog has two alternative rows: a Stops row with one wheel of ND factors, and an ND row
	 * with a whole-stops wheel and a fraction wheel. With stopsInput set, first is an ND wheel
	 * position; otherwise first is whole stops and second a fraction index.
	 */
	public static void showNdFilterDialog(Activity activity, Context context, SelectionCallback callback,
										  int mode, int first, int second, boolean stopsInput) {
		// Maps whole stops (0-20) to the ND wheel position with that factor, e.g. 7 stops to
		// position 8, which holds ND128.
		final int[] allStopsPos = {0, 1, 2, 3, 4, 5, 6, 8, 10, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23};
		// Together with stopsFract, gives each ND wheel position its whole stops and fraction
		// index. Positions 7, 9 and 11 (ND100, ND200, ND400) lie between powers of two, so they
		// store 6, 7 and 8 stops plus fraction index 4, two thirds.
		final int[] stopValues = {0, 1, 2, 3, 4, 5, 6, 6, 7, 7, 8, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20};
		final int[] stopsFract = {0, 0, 0, 0, 0, 0, 0, 4, 0, 4, 0, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		// ND factor per wheel position; position 0 is shown as a dash instead.
		final int[] allStopVal = {1, 2, 4, 8, 16, 32, 64, 100, 128, 200, 256, 400, 512, 1024, 2048, 4096, 8192, 16384, 32768, 65536, 131072, 262144, 524288, 1048576};
		final String[] allStops = new String[allStopVal.length];
		final String[] fractionList = {"0", "\u00BC", "\u2153", "\u00BD", "\u2154", "\u00BE"};
		final String[] reducedStops = {"\u2014", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20"};
		final String[] reducedList = {"0", "\u00BC", "\u2153", "\u00BD", "\u2154", "\u00BE"};
		// Value of each fraction index, in the same order as fractionList, reducedList and the
		// fraction wheel.
		final double[] fractionValues = {0.0, 0.25, 0.333333333333, 0.5, 0.666666666667, 0.75};
		wheelMode = mode;
		stopsMode = stopsInput;
		final TextView stopsButton, ndButton;
		final TableRow NDRow, StopsRow;
		final TextView ndStops, Desc, NDStringView;
		final OnWheelScrollListener FirstWheelListener, SecondWheelListener, ThirdWheelListener;
		final AbstractWheel ndWheel, firstWheel, secondWheel;
		final double selectedStops;

		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);
		LayoutInflater inflater = activity.getLayoutInflater();
		@SuppressLint("InflateParams") View dlgView = inflater.inflate(Layouts.ndfilter, null);
		dlgBuilder.setView(dlgView);

		// First row
		StopsRow = dlgView.findViewById(Ids.stopsRow);
		// Only the row matching stopsInput is shown here; the mode buttons later hide one row and
		// show the other.
		NDRow = dlgView.findViewById(Ids.NDRow);
		if (stopsInput){
			// Stops mode, e.g. first = 7: 6 + 0.667 = 6.667 stops. The ND-row slots are zeroed.
			selectedStops = stopValues[first] + fractionValues[stopsFract[first]];
			spinnerPositions[0] = first;
			spinnerPositions[1] = 0;
			spinnerPositions[2] = 0;
			StopsRow.setVisibility(View.VISIBLE);
		} else {
			// ND mode, e.g. first 3 and second 3 give 3 + 0.5 = 3.5 stops.
			selectedStops = first + fractionValues[second];
			spinnerPositions[0] = 0;
			spinnerPositions[1] = first;
			spinnerPositions[2] = second;
			NDRow.setVisibility(View.VISIBLE);
		}

		// Fill First Row
		allStops[0] = "\u2014";
		// Builds the labels "ND2" up to "ND1048576" from allStopVal, leaving index 0 as the dash.
		for (int i = 1; i < allStopVal.length; i++)
			allStops[i] = formatLocale(Locale.getDefault(), "ND%d", allStopVal[i]);
		ndStops = dlgView.findViewById(Ids.LblND);
		// The fraction symbol appears only when the position has a fraction, e.g. position 7 shows
		// "(6 ⅔ Stops)".
		ndStops.setText((fractionValues[stopsFract[spinnerPositions[0]]] == 0) ?
				formatLocale(Locale.getDefault(), "(%d %s)", stopValues[spinnerPositions[0]], (selectedStops > 1) ? "Stops" : "Stop"):
				formatLocale(Locale.getDefault(), "(%d %s %s)", stopValues[spinnerPositions[0]], fractionList[stopsFract[spinnerPositions[0]]], (selectedStops > 1) ? "Stops" : "Stop"));

		StringWheelAdapter ndAdapter = new StringWheelAdapter(context, allStops);
		ndAdapter.setItemResource(Layouts.wheel_item);
		ndAdapter.setItemTextResource(Ids.text);
		ndWheel = dlgView.findViewById(Ids.ndfilter);
		if (ndWheel != null) {
			ndWheel.setViewAdapter(ndAdapter);
			// Keeps the starting item between 0 and the wheel's last item.
			ndWheel.setCurrentItem(Math.max(0, Math.min(first, ndWheel.getItemsCount()-1)));
			// Changes made outside a drag update slot 0 directly; during a drag, the scroll
			// listener below stores the final item instead.
			ndWheel.addChangingListener((wheel, oldValue, newValue) -> onApertureWheelChanged(wheel, oldValue, newValue));
			FirstWheelListener = new OnWheelScrollListener() {
				@Override
				public void onScrollingFinished(AbstractWheel wheel) {
					suppressUpdates = false;
					// Stores the item the wheel stopped on and rebuilds the label from the tables,
					// the same way as when the dialog opened.
					spinnerPositions[0] = wheel.getCurrentItem();
					final double selectedStops = stopValues[spinnerPositions[0]] + fractionValues[stopsFract[spinnerPositions[0]]];
					final double fstSelectedFraction = fractionValues[stopsFract[spinnerPositions[0]]];
					if (fstSelectedFraction == 0) ndStops.setText(formatLocale(Locale.getDefault(), "(%d %s)", stopValues[spinnerPositions[0]], (selectedStops > 1) ? "Stops" : "Stop"));
					else ndStops.setText(formatLocale(Locale.getDefault(), "(%d %s %s)", stopValues[spinnerPositions[0]], fractionList[stopsFract[spinnerPositions[0]]], (selectedStops > 1) ? "Stops" : "Stop"));
				}

				@Override
				public void onScrollingStarted(AbstractWheel wheel) {
					suppressUpdates = true;
				}
			};
			ndWheel.addScrollingListener(FirstWheelListener);
		}

		Desc = dlgView.findViewById(Ids.LblStop);
		Desc.setText((selectedStops > 1) ? "Stops" : "Stop");
		NDStringView = dlgView.findViewById(Ids.LblNDValue);
		// With zero whole stops the ND factor is replaced by a dash. Otherwise 2^stops is shown
		// truncated to an int, beside stops × 0.3, e.g. 3 stops gives "(ND8/0.9)".
		if (spinnerPositions[1] == 0)
			NDStringView.setText(formatLocale(Locale.getDefault(), "(ND-/%.1f)", selectedStops * 0.3));
		else
			NDStringView.setText(formatLocale(Locale.getDefault(), "(ND%d/%.1f)", (int) (Math.pow(2, selectedStops)), selectedStops * 0.3));

		// Fill Second & Third Row
		StringWheelAdapter firstAdapter = new StringWheelAdapter(context, reducedStops);
		firstAdapter.setItemResource(Layouts.wheel_item1);
		firstAdapter.setItemTextResource(Ids.text);
		// This wheel lists a dash and then 1 to 20, so its item index equals the number of whole
		// stops.
		firstWheel = dlgView.findViewById(Ids.firstsecondfilter);
		if (firstWheel != null) {
			firstWheel.setViewAdapter(firstAdapter);
			firstWheel.setCurrentItem(Math.max(0, Math.min(first, firstWheel.getItemsCount()-1)));
			firstWheel.addChangingListener((wheel, oldValue, newValue) -> onSecondWheelChanged(wheel, oldValue, newValue));
			SecondWheelListener = new OnWheelScrollListener() {
				@Override
				public void onScrollingFinished(AbstractWheel wheel) {
					suppressUpdates = false;
					spinnerPositions[1] = wheel.getCurrentItem();
					// Combines the new whole stops with the fraction already stored in slot 2;
					// both the Stop/Stops word and the ND text follow the result.
					final double secondSelectedStops = spinnerPositions[1] + fractionValues[spinnerPositions[2]];
					Desc.setText((secondSelectedStops > 1) ? "Stops" : "Stop");
					if (spinnerPositions[1] == 0)
						NDStringView.setText(formatLocale(Locale.getDefault(), "(ND-/%.1f)", secondSelectedStops * 0.3));
					else
						NDStringView.setText(formatLocale(Locale.getDefault(), "(ND%d/%.1f)", (int) (Math.pow(2, secondSelectedStops)), secondSelectedStops * 0.3));
				}

				@Override
				public void onScrollingStarted(AbstractWheel wheel) {
					suppressUpdates = true;
				}
			};
			firstWheel.addScrollingListener(SecondWheelListener);
		}

		StringWheelAdapter secondAdapter = new StringWheelAdapter(context, reducedList);
		secondAdapter.setItemResource(Layouts.wheel_item1);
		secondAdapter.setItemTextResource(Ids.text);
		// Fraction wheel; its index is a fraction index into fractionValues.
		secondWheel = dlgView.findViewById(Ids.secondthirdfilter);
		if (secondWheel != null) {
			secondWheel.setViewAdapter(secondAdapter);
			secondWheel.setCurrentItem(Math.max(0, Math.min(second, secondWheel.getItemsCount()-1)));
			secondWheel.addChangingListener((wheel, oldValue, newValue) -> onThirdWheelChanged(wheel, oldValue, newValue));
			ThirdWheelListener = new OnWheelScrollListener() {
				@Override
				public void onScrollingFinished(AbstractWheel wheel) {
					suppressUpdates = false;
					spinnerPositions[2] = wheel.getCurrentItem();
					// Only the ND text is refreshed here; the Stop/Stops word stays as the
					// whole-stops wheel left it.
					final double thirdSelectedStops = spinnerPositions[1] + fractionValues[spinnerPositions[2]];
					if (spinnerPositions[1] == 0)
						NDStringView.setText(formatLocale(Locale.getDefault(), "(ND-/%.1f)", thirdSelectedStops * 0.3));
					else
						NDStringView.setText(formatLocale(Locale.getDefault(), "(ND%d/%.1f)", (int) (Math.pow(2, thirdSelectedStops)), thirdSelectedStops * 0.3));
				}

				@Override
				public void onScrollingStarted(AbstractWheel wheel) {
					suppressUpdates = true;
				}
			};
			secondWheel.addScrollingListener(ThirdWheelListener);
		}

		stopsButton = dlgView.findViewById(Ids.stopsButton);
		ndButton = dlgView.findViewById(Ids.ndButton);
		// Highlights the button of the starting mode. Both buttons are restyled on every later
		// mode switch.
		if (stopsInput){
			stopsButton.setBackgroundColor(Color.rgb(192,192,192));
			stopsButton.setTextColor(Color.rgb(48,48,48));
		} else {
			ndButton.setBackgroundColor(Color.rgb(192,192,192));
			ndButton.setTextColor(Color.rgb(48,48,48));
		}

		// Each switch converts the stored positions into the other row's meaning and moves that
		// row's wheels to match.
		ndButton.setOnClickListener(v -> onNdSelected(stopsButton, StopsRow, ndButton, stopValues, stopsFract, fractionValues, NDStringView, firstWheel, secondWheel, NDRow, v));
		stopsButton.setOnClickListener(v -> onStopsSelected(ndButton, NDRow, stopsButton, allStopsPos, fractionValues, stopsFract, ndStops, stopValues, fractionList, ndWheel, StopsRow, v));

		// Buttons
		dlgBuilder.setPositiveButton(activity.getString(Strings.accept), (dialog, which) -> onStopsConfirmed(NDRow, stopsFract, callback, dialog, which));
		// Both buttons report through the same callback. Confirm decides how to fill the results
		// from which row is visible.
		dlgBuilder.setNegativeButton(activity.getString(Strings.cancel), (dialog, which) -> onStopsCancelled(callback, dialog, which));
		dlgBuilder.show();
	}

	/**
	 * Only whole numbers above zero that fit in an int give true; "1.5", "0" and overflowing text
	 * give false.
	 */
	public static boolean isPositiveInteger(String s) {
		try {
			return Integer.parseInt(s) > 0;
		} catch (NumberFormatException _e) {
			return false;
		}
	}

	/**
	 * Allows up to four integer digits and one decimal after a dot or comma, so "50.5" is allowed
	 * and "50.55" is blocked.
	 */
	public static void showFocalLengthDialog(Activity activity, Context context, int fl, String current, InputCallback listener) {
		cfg.currentValue = fl;
		cfg.title = activity.getString(Strings.focalLength);
		cfg.iconRes = Drawables.ic03;
		cfg.prefix = "";
		cfg.suffix = " mm";
		cfg.pattern = "[0-9]{0,4}([.,][0-9]?)?";
		cfg.maxLength = 4;
		cfg.inputType = 8194;
		cfg.text = current;
		cfg.checkVisible = false;
		showEditDialog(activity, context, listener);
	}

	/**
	 * Text made only of whitespace counts as blank.
	 */
	public static boolean isNotBlank(String s) {
		return !s.trim().isEmpty();
	}

	/**
	 * Whole numbers only, at most seven digits, with no separator allowed by the pattern.
	 */
	public static void showIntegerDialog(Activity activity, Context context, int dur, String current, InputCallback listener) {
		cfg.currentValue = dur;
		cfg.title = activity.getString(Strings.duration);
		cfg.iconRes = Drawables.ic09;
		cfg.prefix = "";
		cfg.suffix = "";
		cfg.pattern = "[0-9]{0,7}";
		cfg.maxLength = 7;
		cfg.inputType = 2;
		cfg.text = current;
		cfg.checkVisible = false;
		showEditDialog(activity, context, listener);
	}

	/**
	 * The skeleton d/M/yyyy is expanded into the locale's preferred field order. The calendar's
	 * own zone is applied, so the printed date is the calendar's date, not the device zone's.
	 */
	public static String formatDate(Calendar cal) {
		Locale language = Locale.getDefault();
		if (language.getLanguage().equals("ar"))
			language = Locale.US;
		String format = android.text.format.DateFormat.getBestDateTimePattern(language, "d/M/yyyy");
		@SuppressLint("SimpleDateFormat") java.text.DateFormat sdf = new SimpleDateFormat(format, language);
		sdf.setTimeZone(cal.getTimeZone());
		return sdf.format(cal.getTime());
	}

	/**
	 * Accepts whole seconds, 1/n, or a decimal with up to three integer digits, e.g. "30", "1/250"
	 * and "0.5".
	 */
	public static void showExposureTimeDialog(Activity activity, Context context, int time, String current, InputCallback listener) {
		String units = String.format(" %s (n, 1/n)", activity.getString(Strings.seconds));
		String rules = "(1/|[0-9]{0,3}[.,])?[0-9]{0,5}";
		showNumericDialog(activity, context, time, units, rules, current, listener);
	}

	/**
	 * For Arabic, English symbols are used; any other language keeps its own decimal and grouping
	 * symbols.
	 */
	public static DecimalFormat createDecimalFormat(Locale language, String rule) {
		if (language.getLanguage().equals("ar"))
			return new DecimalFormat(rule, new DecimalFormatSymbols(Locale.ENGLISH));
		else
			return new DecimalFormat(rule, new DecimalFormatSymbols(language));
	}

	/**
	 * The caller supplies the suffix and the pattern; the title, icon and seven-character width
	 * are fixed.
	 */
	public static void showNumericDialog(Activity activity, Context context, int value, String units, String pattern, String current, InputCallback listener) {
		cfg.currentValue = value;
		cfg.title = activity.getString(Strings.timer);
		cfg.iconRes = Drawables.ic11;
		cfg.prefix = "";
		cfg.suffix = units;
		cfg.pattern = pattern;
		cfg.maxLength = 7;
		cfg.inputType = 3;
		cfg.text = current;
		cfg.checkVisible = false;
		showEditDialog(activity, context, listener);
	}

	// Format Stops converted to EV, without a plus sign
	public static String formatStops(double Stops, int digits) {
		// Positive values get no sign, but the result still carries the small tags.
		return formatStopsHtml(Stops, digits, false);
	}

	/************** Dialogs ****************/
	public static class DialogConfig {
		/**
		 * Fields are package-private and read by showEditDialog. text carries the initial value in
		 * and the entered value out, while confirmed and checked are written by the button
		 * handlers. The wrappers in this class leave checkLabel and checked untouched and hide the
		 * checkbox.
		 */
		String title;
		String prefix;
		String suffix;
		String text;
		String pattern;
		String checkLabel;

		int maxLength;
		int currentValue;
		int iconRes;
		int inputType;
		boolean checkVisible;
		boolean checked;
		boolean confirmed;
	}

	// Shows an input dialog configured by cfg
	public static void showEditDialog(Activity activity, Context context, InputCallback listener) {
		// Initialize an AlertDialog with the custom view
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		// Builds everything from cfg, so every field must be set before this call, as each wrapper
		// above does.
		LayoutInflater inflater = activity.getLayoutInflater();
		@SuppressLint("InflateParams") View customView = inflater.inflate(Layouts.edit_dialog, null);
		// Before Android M the vector icon is loaded through VectorDrawableCompat, and on later
		// versions through ResourcesCompat.
		dialogBuilder.setView(customView);
		((TextView) customView.findViewById(Ids.Title)).setText(cfg.title);//Title
		// Icon
		((ImageView) customView.findViewById(Ids.icon)).setImageDrawable((Build.VERSION.SDK_INT < Build.VERSION_CODES.M) ?
			androidx.vectordrawable.graphics.drawable.VectorDrawableCompat.create(activity.getResources(), cfg.iconRes, activity.getTheme()) :
			androidx.core.content.res.ResourcesCompat.getDrawable(activity.getResources(), cfg.iconRes, activity.getTheme()));
		// Prefix and Suffix
		((TextView) customView.findViewById(Ids.Prefix)).setText(cfg.prefix);
		((TextView) customView.findViewById(Ids.Suffix)).setText(cfg.suffix);
		// Create filter rules
		InputFilter filter = (source, start, end, dest, dstart, dend) -> filterNumericInput(source, start, end, dest, dstart, dend);
		// Configure editbox filters, layout and text
		EditText editText = customView.findViewById(Ids.Edit);
		// The filter reads cfg.pattern on every edit, so the pattern of the most recently
		// configured dialog applies.
		editText.setFilters(new InputFilter[] {
				filter
		});
		editText.setInputType(cfg.inputType);
		// Limits the accepted characters for two input types: digits, dot and comma for the value
		// the decimal dialogs use, and digits and minus for the other.
		if (cfg.inputType == 8194)
			editText.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
		else if (cfg.inputType == 4098)
			editText.setKeyListener(DigitsKeyListener.getInstance("0123456789-"));
		// One em wider than the longest allowed entry.
		editText.setEms(cfg.maxLength + 1);
		(editText).setText(cfg.text);
		// The checkbox is filled from cfg and removed from the layout unless checkVisible is set.
		CheckBox field2 = ((CheckBox) customView.findViewById(Ids.CheckBox));
		field2.setText(cfg.checkLabel);
		field2.setChecked(cfg.checked);
		field2.setVisibility(cfg.checkVisible ? View.VISIBLE : View.GONE);
		// Buttons
		dialogBuilder.setPositiveButton(activity.getString(Strings.accept), (dialog, which) -> onInputConfirmed(editText, field2, listener, dialog, which));
		// Confirm copies the text and checkbox state into cfg. Cancel only clears confirmed, so
		// cfg.text keeps its initial value.
		dialogBuilder.setNegativeButton(activity.getString(Strings.cancel), (dialog, which) -> onInputCancelled(listener, dialog, which));
		dialogBuilder.show();
	}

	// Format Stops converted to EV
	public static String formatStopsHtml(double Stops, int digits, boolean showPlusSign) {
		// digits sets the maximum number of decimals, e.g. 2 builds ".##". No integer digit is
		// required, so only the fraction part is printed.
		NumberFormat numberFormat = createDecimalFormat(Locale.getDefault(), String.format(".%s", repeatString("#", digits)));
		// Negative values get a minus sign; any other value gets a plus only when showPlusSign is
		// set.
		String eVSign = (Stops < 0d) ? "-" : (showPlusSign) ? "+" : "";
		// Splits the absolute value, e.g. -1.25 with 2 digits gives sign "-", whole 1 and fraction
		// ".25" (with the locale's separator), so "-1<small>.25</small>".
		int roundedEV = Math.abs((int) Stops);
		String EVPostfix = numberFormat.format(Math.abs(Stops) - roundedEV);
		// A fraction that rounds up carries into the whole part and formats starting with "1". In
		// that case the whole part is raised by one and the postfix is rebuilt from its second
		// character followed by a zero.
		if (EVPostfix.startsWith("1")) {
			roundedEV++;
			EVPostfix = String.format("%c0", EVPostfix.charAt(1));
		}
		return formatLocale(Locale.getDefault(), "%s%d<small>%s</small>", eVSign, roundedEV, EVPostfix);
	}

	// Formats a time in the 24h or 12h clock system, according to Android preferences
	public static String formatTime(Context context, Calendar cal) {
		// The 24- or 12-hour skeleton follows the device setting. Arabic falls back to English,
		// and the calendar's zone is applied as in formatDate.
		Locale language = Locale.getDefault();
		if (language.getLanguage().equals("ar"))
			language = Locale.ENGLISH;
		String format = android.text.format.DateFormat.getBestDateTimePattern(language, android.text.format.DateFormat.is24HourFormat(context) ? "Hm" : "hm");
		@SuppressLint("SimpleDateFormat") java.text.DateFormat sdf = new SimpleDateFormat(format, language);
		sdf.setTimeZone(cal.getTimeZone());
		return sdf.format(cal.getTime());
	}

	// Formats with the given locale, using English digits for Arabic
	public static String formatLocale(Locale language, String format, Object... args) {
		if (language.getLanguage().equals("ar"))
			return String.format(Locale.ENGLISH, format, args);
		else
			return String.format(language, format, args);
	}

	// Sets a calendar to a time without changing the date
	public static Calendar setTimeOfDay(Calendar calendar, double time) {
		// Works on a clone, so the passed calendar keeps its time. Time is in decimal hours, e.g.
		// 13.755 gives minutes 825.3 % 60 = 45.3 and seconds 2718 % 60 = 18, so 13:45:18.000.
		Calendar newCal = (Calendar) calendar.clone();
		double h = time;
		double m = h * 60 % 60;
		double s = m * 60 % 60;
		double ms = 1000 * (s - Math.floor(s));
		newCal.set(Calendar.HOUR_OF_DAY, (int) Math.floor(h));
		newCal.set(Calendar.MINUTE, (int) Math.floor(m));
		newCal.set(Calendar.SECOND, (int) Math.floor(s));
		newCal.set(Calendar.MILLISECOND, (int) Math.round(ms));
		return newCal;
	}

	/**************** Star Position ****************/
	public static double[] computeStarPosition(Calendar cal, double lat, double lon, double declination, double rightAscensionHours) {
		// Converts the calendar to a Julian day, then gets the hour angle from longitude, sidereal
		// time and right ascension, then the altitude, then the azimuth from that altitude.
		// Returns {altitude, azimuth} in degrees; declination and latitude are given in degrees.
		double julianDay = toJulianDay(cal);
		double hFixed = computeHourAngle(cal, julianDay, rightAscensionHours, lon);
		double alFixed = computeAltitude(declination, hFixed, lat);
		double azFixed = computeAzimuth(alFixed, declination, hFixed, lat);
		return new double[]{alFixed, azFixed};
	}

	/**************** Altitude ****************/
	public static double computeAltitude(double declination, double hFixed, double lat) {
		// Inputs are degrees converted with π/180. The arcsine is turned back with 180/π, so the
		// result lies between -90 and 90.
		return Math.asin(Math.sin(declination * 0.017453292519943295) * Math.sin(lat * 0.017453292519943295) - Math.cos(declination * 0.017453292519943295) *
				Math.cos(lat * 0.017453292519943295) * Math.cos(hFixed * 0.017453292519943295)) * 57.29577951308232;
	}

	/**************** Sidereal time ****************/
	public static double computeSiderealTime(double julianDay) {
		// A cubic in Julian centuries gives seconds. Dividing by 3600 and taking the remainder by
		// 24 gives hours, which are scaled to an angle by the same factor computeTimeAngle uses.
		double julianCent = julianCenturies(julianDay);
		return (8640184.812866 * julianCent + 24110.54841 + 0.093104 * julianCent * julianCent -
				6.2e-06 * julianCent * julianCent * julianCent) / 3600.0 % 24.0 * 360.0 / 23.93444444444444;
	}

	/**
	 * Centuries of 36525 days from Julian day 2451545.0, the J2000 epoch; dates before it give
	 * negative values.
	 */
	public static double julianCenturies(double julianDay) {
		return (julianDay - 2451545.0) / 36525.0;
	}

	/**************** Time Angle ****************/
	private static double computeTimeAngle(Calendar calendar) {
		// Hours from noon, read from the calendar's fields in its own zone, e.g. 18:30:00 gives
		// 6.5 before scaling; mornings are negative.
		return (calendar.get(Calendar.HOUR_OF_DAY) - 12 + calendar.get(Calendar.MINUTE) / 60.0 +
				(calendar.get(Calendar.SECOND) + calendar.get(Calendar.MILLISECOND) / 1000.0) / 3600) *
				360 / 23.93444444444444;
	}

	/**
	 * The arccosine alone covers 0 to 180 degrees. When the sine-based term is negative, 360 minus
	 * it is returned, so the result spans 0 to 360.
	 */
	public static double computeAzimuth(double elevation, double declination, double hour, double lat) {
		double azFixed1 = Math.cos(declination * 0.017453292519943295) * Math.sin(hour * 0.017453292519943295) / Math.cos(elevation * 0.017453292519943295);
		double azFixed2 = Math.acos(
				(Math.sin(declination * 0.017453292519943295) - Math.sin(lat * 0.017453292519943295) * Math.sin(elevation * 0.017453292519943295)) /
						(Math.cos(lat * 0.017453292519943295) * Math.cos(elevation * 0.017453292519943295))
				) * 57.29577951308232;
		return (azFixed1 < 0) ? 360 - azFixed2 : azFixed2;
	}

	/**************** Utility functions ****************/
	// Parses a Boolean and returns a default value if fails
	public static Boolean parseBooleanOr(String boolStr, Boolean intDefault) {
		// Only "true" or "false", in any letter case, replace the default; anything else,
		// including null, returns intDefault.
		try {
			if ("true".equalsIgnoreCase(boolStr) || "false".equalsIgnoreCase(boolStr))
				intDefault = Boolean.parseBoolean(boolStr);
		} catch (NumberFormatException ignored) {
		}
		return intDefault;
	}

	// Gets the compass direction label of an orientation
	public static String directionLabel(double Orientation, String directions) {
		String[] directionLabels = directions.split("\\|");
		// Sixteen 22.5-degree sectors shifted by half a sector, so each label is centred on its
		// direction. For example, 90 gives (90 + 11.25) / 22.5 = 4.5, so index 4. An index beyond
		// the labels gives "??".
		int DirectionIndex = (int) ((Orientation % 360.0 + 11.25) / 22.5);
		if (DirectionIndex >= 0 && DirectionIndex < directionLabels.length) {
			return directionLabels[DirectionIndex];
		}
		return "??";
	}

	// Gets device azimuth and altitude from a rotation matrix
	public static double[] computeOrientation(float[] Matrix, int mRotation) {
		// Only 90 and 270 degree screen rotations remap the matrix; any other rotation uses it as
		// given.
		switch (mRotation) {
			case (Surface.ROTATION_90):
				SensorManager.remapCoordinateSystem(Matrix, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, Matrix);
				break;
			case(Surface.ROTATION_270):
				SensorManager.remapCoordinateSystem(Matrix, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, Matrix);
				break;
		}
		float[] orientation = new float[3];
		SensorManager.getOrientation(Matrix, orientation);
		// Gets Azimuth
		double AzimuthDegrees = ((orientation[0] * 57.29577951308232) + 360) % 360;
		// Gets Altitude
		double altitudeSensor = orientation[1];
		// Azimuth is shifted into 0 to 360. Altitude is the second orientation angle in degrees
		// with its sign flipped.
		double AltitudeDegrees = -altitudeSensor * 57.29577951308232;
		AltitudeDegrees = AltitudeDegrees % 360;
		return new double[]{AzimuthDegrees, AltitudeDegrees};
	}

	/**
	 * Degrees in and out; only the difference hFixed - hSun matters for the hour term. positive
	 * chooses between the arctangent itself and that angle plus 180.
	 */
	public static float computeSunAngle(double lat, double hSun, double declination, double hFixed, boolean positive) {
		float sunAngle = (float) (Math.atan((Math.cos(declination * 0.017453292519943295) * Math.tan(lat * 0.017453292519943295) - Math.sin(declination * 0.017453292519943295) * Math.cos((hFixed - hSun) * 0.017453292519943295)) / Math.sin((hFixed - hSun) * 0.017453292519943295)) * 57.29577951308232);
		return (positive) ? sunAngle : 180f + sunAngle;
	}

	// Parses a double and returns a default value if fails
	public static double parseDoubleOr(String doubleStr, double doubleDefault) {
		try {
			// A comma is read as a decimal point, so "2,5" gives 2.5; unparsable text returns the
			// default.
			doubleDefault = Double.parseDouble(doubleStr.replace(",", "."));
		} catch (NumberFormatException ignored) {
		}
		return doubleDefault;
	}

	// Calculates stops value from indexes and mode
	public static double computeStopsValue(int firstIndex, int secondIndex, boolean stopsMode) {
		final double[] fractionValues = {0.0, 0.25, 0.333333333333, 0.5, 0.666666666667, 0.75};
		final int[] stopValues = {0, 1, 2, 3, 4, 5, 6, 6, 7, 7, 8, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20};
		// In stops mode firstIndex is an ND wheel position looked up in stopValues; otherwise it
		// is the whole stops. E.g. (9, 4, true) gives 7.667 and (3, 3, false) gives 3.5.
		return ((stopsMode) ? stopValues[firstIndex] : firstIndex) + fractionValues[secondIndex];
	}

	// Converts an ISO index into an ISO value
	public static int indexToIso(int i) {
		int[] IsoValuesExtended = {150, 175, 200, 250, 300, 400, 500, 600, 700, 800, 900};
		// 0-31 give 1-32, 32-51 give 34-72 in steps of 2, 52-62 give 75-125 in steps of 5, and
		// 63-73 read the extended table (150 to 900).
		if (i > 62) {
			return IsoValuesExtended[i - 63];
		} else if (i > 51) {
			return ((i - 51) * 5) + 70;
		} else if (i > 31) {
			return ((i - 31) * 2) + 32;
		} else {
			return i + 1;
		}
	}

	// Picks a level indicator from an ND factor and the available stops
	public static int pickFilterLevel(double intermediateND, double availableStops) {
		// Rounds 2^stops / intermediateND; below 7 picks index 2, 7 to 9 picks 1, and 10 or more
		// picks 0. E.g. 10 stops and 64 give 1024 / 64 = 16, so index 0.
		int realNDLevel = (int) Math.round(Math.pow(2.0, availableStops) / intermediateND);
		int levelIndex = (realNDLevel < 10) ? (realNDLevel < 7 ? 2 : 1) : 0;
		return baseSymbols[levelIndex];
	}

	// Picks a level indicator from a ratio and the available stops
	public static int pickFilterLevelByRatio(double ratio, int intermediateND, double availableStops) {
		double target2 = Math.pow(2d, availableStops) / intermediateND;
		// target2 = 2^stops / nd. A ratio below target2 picks 0, one below 1.5 × target2 picks 1,
		// and a higher one picks 2. E.g. 8 stops and nd 64 give target2 4, so ratio 5 picks 1.
		int levelIndex = (ratio >= target2) ? (ratio >= (1.5 * target2) ? 2 : 1) : 0;
		return baseSymbols[levelIndex];
	}

	/**
	 * Degrees; the sum is not reduced to 0-360, which the sine and cosine in its callers do not
	 * need.
	 */
	public static double computeHourAngle(Calendar cal, double julianDay, double rightAscensionHours, double lon) {
		// The right ascension is in hours, and × 15 turns it into degrees.
		return (lon + computeSiderealTime(julianDay) + computeTimeAngle(cal)) - (rightAscensionHours * 15);
	}

	// Parses an integer and returns a default value if fails
	public static int parseIntOr(String intStr, int intDefault) {
		try {
			// Uses plain Integer.parseInt, so decimals, spaces and separators fall back to the
			// default.
			intDefault = Integer.parseInt(intStr);
		} catch (NumberFormatException ignored) {
		}
		return intDefault;
	}

	/**
	 * Epoch milliseconds become days plus 2440587.5, the Julian day of the Unix epoch; the
	 * calendar's zone has no effect.
	 */
	public static double toJulianDay(Calendar cal) {
		return cal.getTimeInMillis() / (double) (1000 * 60 * 60 * 24) + 2440587.5;
	}

	// This function calculates the MD5 of a string
	public static byte[] md5(final String s) {
		// Returns the 16-byte digest of the UTF-8 bytes, or an empty array if the runtime has no
		// MD5.
		final String MD5 = "MD5";
		try {
			// Create MD5 Hash
			MessageDigest digest = MessageDigest.getInstance(MD5);
			digest.update(s.getBytes(StandardCharsets.UTF_8));
			return digest.digest();
		} catch (NoSuchAlgorithmException ignored) {
		}
		return new byte[0];
	}

	/**
	 * Scans while the distance to target falls or stays equal, and stops at the first rise, so the
	 * list must be ascending. Ties go to the later index, and an empty list gives 0. E.g.
	 * fractionValues with 0.3 gives distances 0.3, 0.05, 0.033, 0.2, so index 2.
	 */
	public static int closestIndex(double[] list, double target) {
		int index = 0;
		double last = Double.MAX_VALUE;
		for (int i = 0, len = list.length; i < len; i++) {
			double diff = Math.abs(list[i] - target);
			if (last < diff) return index;
			index = i;
			last = diff;
		}
		return index;
	}

	/**
	 * Same scan as closestIndex, for int arrays.
	 */
	public static int closestIntIndex(int[] list, int target) {
		int index = 0;
		int last = Integer.MAX_VALUE;
		for (int i = 0, len = list.length; i < len; i++) {
			int diff = Math.abs(list[i] - target);
			if (last < diff) return index;
			index = i;
			last = diff;
		}
		return index;
	}

	// Parses an exposure time, also written as 1/n
	public static double parseShutterFraction(String shutter) {
		double shutterValue;
		// A "1/" prefix means a fraction: "1/250" gives 0.004, and a zero or unparsable
		// denominator gives 0. Other text is read as a decimal, so "0,5" gives 0.5.
		if (shutter.startsWith("1/")) {
			shutterValue = parseIntOr(shutter.replace("1/", ""), 0);
			if (shutterValue > 0) shutterValue = 1.0 / shutterValue;
		} else {
			shutterValue = parseDoubleOr(shutter, 0);
		}
		return shutterValue;
	}

	// Formats a stops value for displaying
	public static String buildStopsLabel(int firstStop, int secondStop, boolean stopsMode, boolean boldNDNumber) {
		final int[] stopValues = {0, 1, 2, 3, 4, 5, 6, 6, 7, 7, 8, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20};
		final String[] fractionList = {"0", "\u00BC", "\u2153", "\u00BD", "\u2154", "\u00BE"};
		// With zero stops the label is empty, or a dash between line breaks in the bold layout.
		String NDLabel = (boldNDNumber) ? "<br>-<br>" : "";
		double selectedStops = computeStopsValue(firstStop, secondStop, stopsMode);
		if (selectedStops > 0) {
			// Stops mode puts the ND factor first, e.g. (10, 0) looks up 8 stops and gives "ND256
			// (8 Stops)". ND mode puts stops first, e.g. (3, 0) gives "3 Stops (ND8/0.9)". The
			// bold variants add line breaks and small tags.
			NDLabel = (stopsMode) ? // User input on ND? Display actual Stops.
					((secondStop == 0) ?
							((boldNDNumber) ?
									formatLocale(Locale.getDefault(), "<br>ND%d<br><small>(%d %s)</small>", (int) (Math.pow(2, selectedStops)), stopValues[firstStop], (selectedStops > 1) ? "Stops" : "Stop"):
									formatLocale(Locale.getDefault(), "ND%d (%d %s)", (int) (Math.pow(2, selectedStops)), stopValues[firstStop], (selectedStops > 1) ? "Stops" : "Stop")):
							((boldNDNumber) ?
									formatLocale(Locale.getDefault(), "<br>ND%d<br><small>(%d %s %s)</small>", (int) (Math.pow(2, selectedStops)), stopValues[firstStop], fractionList[secondStop], (selectedStops > 1) ? "Stops" : "Stop"):
									formatLocale(Locale.getDefault(), "ND%d (%d %s %s)", (int) (Math.pow(2, selectedStops)), stopValues[firstStop], fractionList[secondStop], (selectedStops > 1) ? "Stops" : "Stop"))):
					// Auto input on stops? Display as ND equivalent
					((secondStop == 0) ?
							((boldNDNumber) ?
									formatLocale(Locale.getDefault(), "<br>%d %s<br><small>(ND%d/%.1f)</small>", firstStop, (selectedStops > 1) ? "Stops" : "Stop", (int) (Math.pow(2, selectedStops)), selectedStops * 0.3) :
									formatLocale(Locale.getDefault(), "%d %s (ND%d/%.1f)", firstStop, (selectedStops > 1) ? "Stops" : "Stop", (int) (Math.pow(2, selectedStops)), selectedStops * 0.3)):
							((boldNDNumber) ?
									formatLocale(Locale.getDefault(), "<br>%d %s %s<br><small>(ND%d/%.1f)</small>", firstStop, fractionList[secondStop], (selectedStops > 1) ? "Stops" : "Stop", (int) (Math.pow(2, selectedStops)), selectedStops * 0.3) :
									formatLocale(Locale.getDefault(), "%d %s %s (ND%d/%.1f)", firstStop, fractionList[secondStop], (selectedStops > 1) ? "Stops" : "Stop", (int) (Math.pow(2, selectedStops)), selectedStops * 0.3)));
		}
		return NDLabel;
	}

	// Formats a stops value for displaying
	public static String formatStopsValue(double selectedStops, boolean completeStopsLabel) {
		final String[] fractionList = {"0", "\u00BC", "\u2153", "\u00BD", "\u2154", "\u00BE"};
		final double[] fractionValues = {0.0, 0.25, 0.333333333333, 0.5, 0.666666666667, 0.75};
		// Whole stops come from truncation and the fraction from the nearest listed value, e.g.
		// 2.3 gives 2 and index 2, so "2 ⅓ Stops". Fractions above three quarters still map to ¾.
		int mainStops = (int) selectedStops;
		int fractions = closestIndex(fractionValues, selectedStops - mainStops);
		String newStops;
		if (selectedStops > 0) {
			newStops = (fractions == 0) ?
					formatLocale(Locale.getDefault(), "%d", mainStops):
					formatLocale(Locale.getDefault(), "%d %s", mainStops, fractionList[fractions]);
			if (completeStopsLabel) newStops = newStops.concat((selectedStops > 1) ? " Stops" : " Stop");
		} else {
			// Zero or negative stops show only a dash, without the Stop word.
			newStops = "\u2014";
		}
		return newStops;
	}

	/**
	 * Euclid's algorithm, e.g. gcd(24, 10) → gcd(10, 4) → gcd(4, 2) → gcd(2, 0) = 2.
	 */
	public static long gcd(long a, long b) {
		if (b == 0) return a; else  return gcd(b, a % b);
	}

	// Reshapes a double array to insert a specific value at a position
	public static double[] insertDouble(double[] data, double element, int index) {
		int length = data.length;
		// index may equal length, which appends. Outside 0 to length the original array is
		// returned; otherwise a new array is built, e.g. {1, 3} with 2 at 1 gives {1, 2, 3}.
		if (index < 0 || index > length) return data;
		double[] newData = new double[length + 1];
		System.arraycopy(data, 0, newData, 0, index);
		newData[index] = element;
		System.arraycopy(data, index, newData, index + 1, length - index);
		return newData;
	}

	// Reshapes an array to insert a specific value at a position
	public static String[] insertString(String[] data, String element, int index) {
		// Same rules as insertDouble.
		int length = data.length;
		if (index < 0 || index > length) return data;
		String[] newData = new String[length + 1];
		System.arraycopy(data, 0, newData, 0, index);
		newData[index] = element;
		System.arraycopy(data, index, newData, index + 1, length - index);
		return newData;
	}

	/**
	 * Returns the live array, so a caller's writes change what the ND dialog reports.
	 */
	static int[] getSpinnerPositions() {
		return spinnerPositions;
	}

	// Checks if a value is not present in an array
	public static boolean notContains(double[] Values, double Value) {
		// Uses exact == comparison, so values that differ only by rounding count as absent.
		for (double iValue : Values) {
			if (iValue == Value) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Lets other classes in the package set the flag the scroll listeners use.
	 */
	static void setSuppressUpdates(boolean value) {
		suppressUpdates = value;
	}

	// Called when the ND wheel changes.
	private static void onApertureWheelChanged(AbstractWheel wheel, int oldValue, int newValue) {
		// Changes during a drag are skipped; the scroll listener stores the final item when the
		// drag ends.
		if (!suppressUpdates) {
			spinnerPositions[0] = newValue;
		}
	}

	// Calculates the EV equivalent at iso100 for a test shot
	public static double computeExposureValue(double aperture, double exposure, int isoSetting) {
		// log2(N² × 100 / (t × ISO)), e.g. f/8, 1/125 s and ISO 100 give 6400 / 0.08 = 80000...
		// with ISO 100 cancelling, log2(8000), about 12.97.
		return log2((aperture * aperture * 100) / (exposure * isoSetting));
	}

	// Called when the stops wheel of the ND row changes.
	private static void onSecondWheelChanged(AbstractWheel wheel, int oldValue, int newValue) {
		// Same rule as onApertureWheelChanged, for slot 1.
		if (!suppressUpdates) {
			spinnerPositions[1] = newValue;
		}
	}

	// Adjusts an EV value for the given ISO
	public static double isoToStops(double ev100, int iso) {
		// Adds log2(100 / iso), e.g. ISO 400 subtracts 2 and ISO 50 adds 1.
		return ev100 + log2(100d / iso);
	}

	// Called when the fraction wheel of the ND row changes.
	private static void onThirdWheelChanged(AbstractWheel wheel, int oldValue, int newValue) {
		// Same rule as onApertureWheelChanged, for slot 2.
		if (!suppressUpdates) {
			spinnerPositions[2] = newValue;
		}
	}

	// Calculates the EV equivalent at ISO100 for an exposure reading
	public static double computeEv(double aperture, double exposure) {
		// log2(N² / t), e.g. f/8 at 1/125 s gives log2(8000), about 12.97.
		return log2((aperture * aperture) / exposure);
	}

	// Called when ND mode is activated
	private static void onNdSelected(TextView stopsButton, TableRow StopsRow, TextView ndButton, int[] allStopsPos, int[] stopsFract, double[] fractionValues, TextView ndStops, AbstractWheel firstWheel, AbstractWheel secondWheel, TableRow NDRow, View v) {
		// The parameter named allStopsPos receives stopValues, and ndStops receives the ND text
		// view. The ND wheel position therefore becomes whole stops and its fraction index, e.g.
		// position 9 becomes 7 and 4.
		stopsMode = false;
		stopsButton.setBackgroundColor(Color.TRANSPARENT);
		stopsButton.setTextColor(Color.rgb(176,176,176));
		StopsRow.setVisibility(View.GONE);
		ndButton.setBackgroundColor(Color.rgb(192,192,192));
		ndButton.setTextColor(Color.rgb(48,48,48));
		// Slots 1 and 2 are read from slot 0 before slot 0 is cleared; reversing the order would
		// convert position 0.
		spinnerPositions[1] = allStopsPos[spinnerPositions[0]];
		spinnerPositions[2] = stopsFract[spinnerPositions[0]];
		spinnerPositions[0] = 0;
		double selectedStops = spinnerPositions[1] + fractionValues[spinnerPositions[2]];
		int firstSelectedStop = spinnerPositions[1];
		// Zero whole stops shows a dash instead of the factor, as the dialog's listeners do.
		if (firstSelectedStop == 0)
			ndStops.setText(formatLocale(Locale.getDefault(), "(ND-/%.1f)", selectedStops * 0.3));
		else
			ndStops.setText(formatLocale(Locale.getDefault(), "(ND%d/%.1f)", (int) (Math.pow(2, selectedStops)), selectedStops * 0.3));
		if (firstWheel != null) {
			// Moves the ND-row wheels to the converted positions, clamped to their item ranges.
			firstWheel.setCurrentItem(Math.max(0, Math.min(spinnerPositions[1], firstWheel.getItemsCount() - 1)));
		}
		if (secondWheel != null) {
			secondWheel.setCurrentItem(Math.max(0, Math.min(spinnerPositions[2], secondWheel.getItemsCount() - 1)));
		}
		NDRow.setVisibility(View.VISIBLE);
	}

	// Formats hours as a time, marking the next day in color
	public static String formatTimeWithSuffix(double ft, Context context) {
		return formatTimeInternal(ft, context, true);
	}

	// Called when Stops mode is activated
	private static void onStopsSelected(TextView ndButton, TableRow NDRow, TextView stopsButton, int[] allStopsPos, double[] fractionValues, int[] stopsFract, TextView ndStops, int[] stopValues, String[] fractionList, AbstractWheel ndWheel, TableRow StopsRow, View v) {
		// Turns the whole stops in slot 1 into an ND wheel position through allStopsPos, e.g. 7
		// stops becomes position 8 (ND128); both ND-row slots are then cleared.
		stopsMode = true;
		ndButton.setBackgroundColor(Color.TRANSPARENT);
		ndButton.setTextColor(Color.rgb(176,176,176));
		NDRow.setVisibility(View.GONE);
		stopsButton.setBackgroundColor(Color.rgb(192,192,192));
		stopsButton.setTextColor(Color.rgb(48,48,48));
		// NDWheel
		double selectedStops = spinnerPositions[1];
		// Slot 1 is read before it is cleared.
		int firstSelectedStops = spinnerPositions[1];
		spinnerPositions[0] = allStopsPos[firstSelectedStops];
		spinnerPositions[1] = 0;
		spinnerPositions[2] = 0;
		if (fractionValues[stopsFract[spinnerPositions[0]]] == 0) ndStops.setText(formatLocale(Locale.getDefault(), "(%d %s)", stopValues[spinnerPositions[0]], (selectedStops > 1) ? "Stops" : "Stop"));
		else ndStops.setText(formatLocale(Locale.getDefault(), "(%d %s %s)", stopValues[spinnerPositions[0]], fractionList[stopsFract[spinnerPositions[0]]], (selectedStops > 1) ? "Stops" : "Stop"));
		if (ndWheel != null) {
			ndWheel.setCurrentItem(Math.max(0, Math.min(spinnerPositions[0], ndWheel.getItemsCount() - 1)));
		}
		StopsRow.setVisibility(View.VISIBLE);
	}

	public static String formatTimePlain(double ft, Context context) {
		return formatTimeInternal(ft, context, false);
	}

	// Called when ND dialog accepted
	private static void onStopsConfirmed(TableRow NDRow, int[] stopsFract, SelectionCallback callback, DialogInterface dialog, int which) {
		// The visible row decides how results are filled. In Stops mode the second result is the
		// position's fraction index, e.g. position 9 gives (9, 4).
		if (NDRow.getVisibility() == View.VISIBLE) {// Nd
			selectedFirst = spinnerPositions[1];
			selectedSecond = spinnerPositions[2];
		} else { // Stops
			selectedFirst = spinnerPositions[0];
			selectedSecond = stopsFract[selectedFirst];
		}
		callback.onFinished();
	}

	/**
	 * ft is in decimal hours, and -1 means no value. Hours of 24 or more roll the lenient calendar
	 * into the next day and add a superscript +1, coloured when mainText is set; e.g. 25.5 shows
	 * 1:30 with the mark.
	 */
	private static String formatTimeInternal(double ft, Context context, boolean mainText) {
		if (ft == -1) {
			return "--:--";
		} else {
			Calendar eclipseTime = Calendar.getInstance();
			eclipseTime.set(Calendar.HOUR_OF_DAY, (int) Math.floor(ft));
			eclipseTime.set(Calendar.MINUTE, (int) Math.round((ft * 60) % 60));
			eclipseTime.set(Calendar.SECOND, 0);
			eclipseTime.set(Calendar.MILLISECOND, 0);
			String baseText = formatTime(context, eclipseTime);
			if (ft >= 24) {
				baseText = (mainText) ? baseText.concat("<font color=\"#F0A700\">\u207A\u00B9</font>"): baseText.concat("\u207A\u00B9");
			}
			return baseText;
		}
	}

	// Called when ND dialog cancelled
	private static void onStopsCancelled(SelectionCallback callback, DialogInterface dialog, int which) {
		// -1 in both results tells the callback the dialog was cancelled.
		selectedFirst = -1;
		selectedSecond = -1;
		callback.onFinished();
	}

	/**
	 * A null calendar means now. The new calendar holds the same instant in timeZone, and the
	 * input is not modified.
	 */
	public static Calendar copyCalendarInZone(Calendar calendar, TimeZone timeZone) {
		final Calendar dateTime;
		if (calendar == null) dateTime = Calendar.getInstance(timeZone);
		else dateTime = calendar;
		Calendar newCal = Calendar.getInstance(timeZone);
		newCal.setTimeInMillis(dateTime.getTimeInMillis());
		return newCal;
	}

	/**
	 * Applies the edit to a copy of the text and matches the whole result against cfg.pattern.
	 * Returns null to accept, the replaced text to undo a rejected deletion, or "" to drop a
	 * rejected insertion. E.g. typing 8 after "2.8" in the aperture dialog is dropped.
	 */
	private static CharSequence filterNumericInput(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// Prepare a copy of the new string
		StringBuilder sb = new StringBuilder(dest);
		// Simulate source paste
		sb.replace(dstart, dend, source.subSequence(start, end).toString());
		// Verify resulting string against pattern
		boolean isAcceptable = sb.toString().matches(cfg.pattern);
		// Change result if needed
		return isAcceptable ? null : (source.length() == 0) ? dest.subSequence(dstart, dend) : "";
	}

	// Copies a calendar into UTC
	public static Calendar copyAsUtc(Calendar calendar) {
		return copyCalendarInZone(calendar, TimeZone.getTimeZone("UTC"));
	}

	// Callback functions as interface listeners
	private static void onInputConfirmed(EditText editText, CheckBox checkBox, InputCallback inputListener, DialogInterface dialog, int which) {
		// Results are stored before onDone, so the listener reads them from cfg.
		cfg.confirmed = true;
		cfg.text = editText.getText().toString();
		cfg.checked = checkBox.isChecked();
		inputListener.onDone();
	}

	/**
	 * Zero gives negative infinity, and negative input gives NaN.
	 */
	public static double log2(double x) {
		return Math.log(x) / Math.log(2);
	}

	private static void onInputCancelled(InputCallback inputListener, DialogInterface dialog, int which) {
		cfg.confirmed = false;
		inputListener.onDone();
	}

	// Format a double hours into a string with hours, minutes and seconds
	public static String formatHms(double ft) {
		// e.g. 1.5 gives "01:30:00" and -1 gives "--:--:--"; with no spaces in the format, nothing
		// is trimmed.
		return formatDuration(ft, "%s:%s:%s");
	}

	/**
	 * Like formatDate, but the skeleton d MMM yyyy gives an abbreviated month name.
	 */
	public static String formatDateShort(Calendar cal) {
		Locale language = Locale.getDefault();
		if (language.getLanguage().equals("ar"))
			language = Locale.US;
		String pattern = android.text.format.DateFormat.getBestDateTimePattern(language, "d MMM yyyy");
		@SuppressLint("SimpleDateFormat") java.text.DateFormat dateFormat = new SimpleDateFormat(pattern, language);
		dateFormat.setTimeZone(cal.getTimeZone());
		return dateFormat.format(cal.getTime());
	}

	/**
	 * format needs three %s slots, which become %02d for zero padding. The value is rounded to
	 * whole seconds, e.g. 0.0917 h gives 330 s, which is 0 h 5 min 30 s.
	 */
	private static String formatDuration(double ft, String format) {
		if (ft == -1) return String.format(format, "--", "--", "--");
		else {
			String baseText = String.format(format, "%02d", "%02d", "%02d");
			int totalSeconds = (int) Math.round(ft * 3600);
			int hours = totalSeconds / 3600;
			int minutes = totalSeconds / 60 % 60;
			int seconds = totalSeconds % 60;
			String totalText = formatLocale(Locale.getDefault(), baseText, hours, minutes, seconds);
			String[] finalTextSplit = totalText.split(" ");
			// Only space-separated formats are trimmed. Zero hours drop two words, and zero hours
			// and minutes drop four, e.g. "00 H 05 M 30 S" becomes "05 M 30 S". Each unit must be
			// a single word.
			if (finalTextSplit.length > 1) {
				boolean hoursZero = finalTextSplit[0].equals("00");
				boolean minutesZero = hoursZero && finalTextSplit[2].equals("00");
				int newStart = hoursZero ? minutesZero ? 4 : 2 : 0;
				totalText = finalTextSplit[newStart];
				for (int i=newStart+1; i < finalTextSplit.length; i++) totalText = totalText.concat(" ").concat(finalTextSplit[i]);
			}
			return totalText;
		}
	}

	/**
	 * Codes 0 to 3 pick a localized name, and any other code shows "?". The contacts string is
	 * used as a format that receives that name.
	 */
	public static void showTypeToast(Activity activity, Context context, int type) {
		String finalEcType;
		switch (type) {
			case (0)://partial
				finalEcType = activity.getString(Strings.partial);
				break;
			case (1)://penumbral
				finalEcType = activity.getString(Strings.penumbral);
				break;
			case (2)://annular
				finalEcType = activity.getString(Strings.annular);
				break;
			case (3)://total
				finalEcType = activity.getString(Strings.total);
				break;
			default:
				finalEcType = "?";
		}
		Toast currentType = Toast.makeText(context,
				formatLocale(Locale.getDefault(), activity.getString(Strings.contacts), finalEcType),
				Toast.LENGTH_LONG);
		currentType.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		currentType.show();
	}

	/**
	 * Every word is separated by single spaces, so formatDuration can trim zero leading units.
	 */
	public static String formatDurationLocalized(Activity activity, double ft) {
		String format = String.format("%s %s %s %s %s %s", "%s", activity.getString(Strings.hour), "%s", activity.getString(Strings.min), "%s", activity.getString(Strings.seconds));
		return formatDuration(ft, format);
	}

	// Formats a value as a ratio with one decimal
	@SuppressLint("DefaultLocale")
	public static String formatShutterSpeed(double exposure) {
		// The whole part is floored to at least 1 and then divided by exposure, e.g. 2.5 gives
		// "2:0.8" and 0.4 gives "1:2.5".
		int integer = Math.max(1, (int) StrictMath.floor(exposure));
		return formatLocale(Locale.getDefault(), "%d:%.1f", integer, integer / exposure);
	}

	// Formats a Ratio as n:m
	public static String formatRatio(double ratio, double ftToTotal, long proposedFraction, long ftIntersect) {
		// The first of seven common ratios within 0.02 of either ratio / ftToTotal or
		// proposedFraction / ftIntersect wins; setting i to 7 ends the loop.
		int ratioNum = 0, ratioDen = 0;
		double[] ratios = {1, 1.25, 1.33, 1.5, 1.66, 1.77, 3};
		int[] numRatios = {1, 5, 4, 3, 5, 16, 3};
		int[] denRatios = {1, 4, 3, 2, 3, 9, 1};
		for (int i=0; i < 7; i++) {
			if (isApproxEqual(ratio / ftToTotal, ratios[i], 0.02) || isApproxEqual(proposedFraction * 1.0 / ftIntersect, ratios[i], 0.02)) {
				ratioNum = numRatios[i];
				ratioDen = denRatios[i];
				i = 7;
			}
		}
		// With no match, both pairs are reduced by their gcd (the first after scaling by 10) and
		// the smaller numerator wins. E.g. 2.4 and 1 give 12:5 while 7 and 3 stay 7:3, so "7:3".
		if (ratioNum == 0) {
			long gcdTotal = gcd(Math.round(ratio * 10), Math.round(ftToTotal * 10));
			long gcdFullEclipse = gcd(proposedFraction, ftIntersect);
			double currentRatioDenominator = (ratio * 10 / gcdTotal);
			double currentFractionDenominator = ((double) proposedFraction / gcdFullEclipse);
			if (currentRatioDenominator > currentFractionDenominator) {
				ratioNum = (int) Math.round(currentFractionDenominator);
				ratioDen = (int) Math.round((double) ftIntersect / gcdFullEclipse);
			} else {
				ratioNum = (int) Math.round(currentRatioDenominator);
				ratioDen = (int) Math.round(ftToTotal * 10 / gcdTotal);
			}
		}
		return formatLocale(Locale.getDefault(), "%d:%d", ratioNum, ratioDen);

	}

	/**
	 * e.g. ("#", 2) gives "##"; zero times gives an empty string.
	 */
	public static String repeatString(String repeat, int times) {
		char[] cRepeat = repeat.toCharArray();
		char[] cArray = new char[cRepeat.length * times];
		int length = cRepeat.length;
		for (int i = 0; i < times; i++) {
			System.arraycopy(cRepeat, 0, cArray, i * length, length);
		}
		return new String(cArray);
	}

	/**
	 * Both ends are inclusive.
	 */
	public static boolean isInRange(double value, double start, double end) {
		return (value >= start && value <= end);
	}

	/**
	 * A difference equal to tolerance does not count as equal.
	 */
	public static boolean isApproxEqual(double a, double b, double tolerance) {
		return (Math.abs(b - a) < tolerance);
	}

	/**
	 * Both ND dialog buttons call it after setting selectedFirst and selectedSecond.
	 */
	public interface SelectionCallback {
		void onFinished();
	}

	/**
	 * Both text-dialog buttons call it after setting cfg.confirmed, and on confirm also cfg.text
	 * and cfg.checked.
	 */
	public interface InputCallback {
		void onDone();
	}
}

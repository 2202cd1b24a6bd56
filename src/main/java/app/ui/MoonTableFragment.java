package app.ui;

import static java.util.Calendar.DATE;
import static java.util.Calendar.DAY_OF_MONTH;
import static java.util.Calendar.HOUR_OF_DAY;
import static java.util.Calendar.MINUTE;
import static java.util.Calendar.MONTH;
import static java.util.Calendar.SECOND;
import static java.util.Calendar.YEAR;

import android.app.Activity;
import android.content.Context;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.welrovel.android.photographerscompanion.CoordinateDisplay;
import com.welrovel.android.photographerscompanion.MoonActivity;
import com.welrovel.android.photographerscompanion.PhotoUtils;
import com.welrovel.android.photographerscompanion.SkyCalculator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class MoonTableFragment extends Fragment implements View.OnClickListener {
    private final float scale;
    private boolean paused;
    private boolean needsRefresh;
    private Calendar calendar;
    private final int[] todayDate;
    private boolean useCurrentDate;
    private final SimpleDateFormat monthFormat;
    private CoordinateDisplay astro;
    private Activity activity;
    private Context context;
    private Bitmap moonSprite;
    private final int[] pickerButtonLabels;
    private final int[] pickerLabels;
    private int pickerState;
    private final int[] rowColors;
    private ViewPager2 viewPager;
    private ViewHelper viewHelper;
    /**
     * This is the checkpoint for knowing if the position has changed.
     */
    private double lastLatitude, lastLongitude;


    /**
     * Default constructor
     */
    public MoonTableFragment() {
        this.paused = true;
        this.needsRefresh = true;
        this.todayDate = new int[3];
        this.useCurrentDate = true;
        this.monthFormat = new SimpleDateFormat("LLLL yyyy", Locale.getDefault());
        this.pickerButtonLabels = new int[]{DrawableIds.datePickerHidden, DrawableIds.datePickerShown};
        this.pickerLabels = new int[]{DrawableIds.todaySelected, DrawableIds.todayNotSelected};
        // Placeholders, replaced with theme colours in onAttach.
        this.rowColors = new int[]{-1, -1};
        // Fallback scale when the fragment is built without arguments. astro stays null until
        // initAstro.
        this.scale = 0.625f;
    }

    /**
     * Primary constructor
     *
     * @param scale Screen scale constant
     * @param astro Astro class
     */
    public MoonTableFragment(float scale, @NonNull CoordinateDisplay astro) {
        this.paused = true;
        this.needsRefresh = true;
        this.todayDate = new int[3];
        this.useCurrentDate = true;
        this.monthFormat = new SimpleDateFormat("LLLL yyyy", Locale.getDefault());
        this.pickerButtonLabels = new int[]{DrawableIds.datePickerHidden, DrawableIds.datePickerShown};
        this.pickerLabels = new int[]{DrawableIds.todaySelected, DrawableIds.todayNotSelected};
        this.rowColors = new int[]{-1, -1};
        this.scale = scale;
        this.astro = astro;
        // The starting position that checkLocationChanged compares against.
        this.lastLatitude = this.astro.latitude;
        this.lastLongitude = this.astro.longitude;
        this.setCalendarZone(this.astro.timeZone);
    }

    /**
     * Fill the corresponding calendar month with the days, rise and set times
     *
     * @param date Date inside the month
     */
    private void fillTable(@NonNull Calendar date) {
        // Works on a copy, so the caller's calendar is never moved by the day loop below.
        Calendar now = (Calendar) date.clone();
        final int selectedDay = now.get(DAY_OF_MONTH);
        this.monthFormat.setTimeZone(now.getTimeZone());
        viewHelper.setText(ViewIds.monthTitle, this.monthFormat.format(now.getTime()));
        // Every row is computed at 12:00:00 of its day in the calendar's zone. add(DATE, 1) keeps
        // that time of day for all rows.
        now.set(DAY_OF_MONTH, 1);
        now.set(HOUR_OF_DAY, 12);
        now.set(MINUTE, 0);
        now.set(SECOND, 0);
        MenuEntry textRow;
        String[] dayRise = new String[2];
        ListView daysList = activity.findViewById(ViewIds.dayList);
        if (daysList != null) {
            List<MenuEntry> rows = new ArrayList<>();
            // Between 28 and 31 rows, one per day of the shown month.
            final int days = now.getActualMaximum(DAY_OF_MONTH);
            // Southern-hemisphere locations get their moon icons turned by 180 degrees.
            final float rotationAngle = this.astro.northHemisphere ? 0 : 180;
            for (int i = 0; i < days; i++) {
                double[] riseSet = SkyCalculator.moonRiseAndSet(now, this.astro.latitude, this.astro.longitude);
                // riseSet[0] is a status code. 0 means times are in riseSet[1] and riseSet[2], 1
                // gives the always-up label, and any other value gives the always-down label.
                if (riseSet[0] == 0.0) {
                    dayRise[0] = PhotoUtils.formatTimePlain(riseSet[1], activity);
                    dayRise[1] = PhotoUtils.formatTimePlain(riseSet[2], activity);
                } else if (riseSet[0] == 1.0) {
                    dayRise[0] = this.getString(StringIds.moonAlwaysUp);
                    dayRise[1] = this.getString(StringIds.moonAlwaysUp);
                } else {
                    dayRise[0] = this.getString(StringIds.moonAlwaysDown);
                    dayRise[1] = this.getString(StringIds.moonAlwaysDown);
                }
                double illumination = SkyCalculator.moonIlluminationPercent(now);
                double lunarAge = SkyCalculator.lunarDayIndex(now);

                // Create the row data for this day
                textRow = new MenuEntry(
                        describeDay(now, lunarAge, illumination), dayRise[0], dayRise[1],
                        PhotoUtils.formatLocale(Locale.getDefault(), "%.1f%%", illumination),
                        createMoonIcon(this.findIconIndex(lunarAge, illumination), rotationAngle));
                rows.add(textRow);
                now.add(DATE, 1);
            }
            daysList.setAdapter(new DayListAdapter(this.context, rows));
            // List positions are 0-based and days are 1-based, so day 15 is row 14.
            daysList.setItemChecked(selectedDay - 1, true);
            daysList.setSelection(selectedDay - 1);
        }
    }

    /**
     * Update everything when the date is changed
     */
    private void updateView() {
        // Does nothing while paused or before onViewCreated has set the activity.
        if (this.paused || this.activity == null) {
            return;
        }
        viewHelper.setImageResource(ViewIds.todayButton, this.pickerLabels[this.useCurrentDate ? 0 : 1]);
        this.fillTable(calendar);
    }

    /**
     * Create a Moon icon for the list
     *
     * @param index Index for the Moon Sprite
     * @return The icon to display
     */
    private Drawable createMoonIcon(int index, float rotationAngle) {
        // The sprite is a grid of 150-pixel cells, 5 per row. Each cell is drawn into a 160x160
        // transparent bitmap, 10 pixels in from the top and left.
        Bitmap iconImage = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
        Resources res = getResources();
        Canvas myCanvas = new Canvas(iconImage);
        myCanvas.drawARGB(0, 0, 0, 0);
        final int numColumns = 5;
        final int m = 150;
        // Index 7 gives column 2 and row 1, so the source offset is (300, 150).
        int soh = (index % numColumns) * m;
        int sov = (index / numColumns) * m;
        Rect src = new Rect(0, 0, m - 1, m - 1);
        Rect dest = new Rect(10, 10, m + 9, m + 9);
        // noinspection SuspiciousNameCombination
        myCanvas.drawBitmap(ViewHelper.rotateBitmap(this.moonSprite, soh, sov, m, m, rotationAngle), src, dest, null);
        return new BitmapDrawable(res, iconImage);
    }

    /**
     * Format the text description (and data) for the selected date
     *
     * @param date         Current date
     * @param lunarAge     Moon age in days
     * @param illumination Moon illumination percentage
     * @return Text description
     */
    private String describeDay(@NonNull Calendar date, double lunarAge, double illumination) {
        // moonPhaseNames must split on '|' into at least 7 parts. Only parts 0, 2, 4 and 6 are
        // used.
        String etiquette = activity.getString(StringIds.moonPhaseNames);
        String[] dayInfo = etiquette.split("\\|");
        String dateText = PhotoUtils.formatDate(date);
        // Thresholds are percentages. Below 0.4 uses name 0 and above 99.7 uses name 4. Between 45
        // and 55 it uses name 2 before age 14.75 days and name 6 after. Any other day gets the
        // plain date with no HTML.
        if (illumination < 0.4) {
            return String.format("<b>%1$s</b><br>%2$s", dayInfo[0], dateText);
        }
        if (illumination > 99.7) {
            return String.format("<b>%1$s</b><br>%2$s", dayInfo[4], dateText);
        }
        if (illumination > 45.0 && illumination < 55.0) {
            if (lunarAge < 14.75) {
                return String.format("<b>%1$s</b><br>%2$s", dayInfo[2], dateText);
            } else {
                return String.format("<b>%1$s</b><br>%2$s", dayInfo[6], dateText);
            }
        }
        return dateText;
    }

    /**
     * Returns the Moon sprite index for the current illumination and age
     *
     * @param age          Moon age in days
     * @param illumination Moon illumination percentage
     * @return Bitmap index
     *
     */
    private int findIconIndex(double age, double illumination) {
        // Ages below 14.76 days search bands 0 to 14, and older ages search bands 14 to 29. Band
        // 14, the full disk, belongs to both halves.
        int start = age < 14.76 ? 0 : 14;
        int end = age < 14.76 ? 15 : 30;
        int index;
        // Band i covers minLightB[i] to maxLightB[i] inclusive. Neighbouring bands share an edge,
        // and the first match wins, so a value on an edge takes the lower index. For example, age
        // 10 with 60% gives 7 (55 to 66), and age 20 with 60% gives 21 (59.5 to 69).
        double[] minLightB = new double[]{0.0, 1.5, 4.0, 10.0, 21.0, 32.0, 44.0, 55.0, 66.0, 77.0, 85.0, 91.0, 95.0, 98.0, 99.7, 98.0, 95.0, 91.0, 85.0, 77.0, 69.0, 59.5, 51.0, 41.5, 32.0, 23.5, 14.5, 7.0, 2.0, 1.5};
        double[] maxLightB = new double[]{1.5, 4.0, 10.0, 21.0, 32.0, 44.0, 55.0, 66.0, 77.0, 85.0, 91.0, 95.0, 98.0, 99.7, 100.0, 99.7, 98.0, 95.0, 91.0, 85.0, 77.0, 69.0, 59.5, 51.0, 41.5, 32.0, 23.5, 14.5, 7.0, 2.0};
        // Loop through the array of values
        for (index = start; index < end; index++) {
            if (illumination >= minLightB[index] && illumination <= maxLightB[index]) {
                break;
            }
        }
        // With no match the loop stops at end. When waning, that is 30, for example below 1.5%,
        // and it becomes sprite 0.
        return index > 29 ? 0 : index;
    }

    /**
     * Assign current date and time zone to the selected
     *
     * @param timeZone Desired location time zone
     */
    private void setCalendarZone(@NonNull TimeZone timeZone) {
        // With the current date, a fresh "now" is taken in the new zone. Otherwise the selected
        // date is carried into that zone.
        Calendar now = Calendar.getInstance(timeZone);
        if (this.useCurrentDate) {
            calendar = now;
        } else {
            calendar = PhotoUtils.copyCalendarInZone(calendar, timeZone);
        }
        // todayDate is today in the new zone. Month and year comparisons elsewhere check against
        // it.
        this.todayDate[0] = now.get(YEAR);
        this.todayDate[1] = now.get(MONTH);
        this.todayDate[2] = now.get(DAY_OF_MONTH);
    }

    /**
     * Check if the date selected is today and fill the table with the result
     *
     * @param view       Current date selection view
     * @param year       New selected year
     * @param month      New selected month
     * @param dayOfMonth New selected day
     */
    private void onDatePicked(@NonNull DatePicker view, int year, int month, int dayOfMonth) {
        // A day inside the shown month only moves the list selection. A new month hides the picker
        // and rebuilds the table.
        if (calendar.get(YEAR) != year || calendar.get(MONTH) != month) {
            pickerState = 0;
            viewHelper.setImageResource(ViewIds.pickerToggle, pickerButtonLabels[pickerState]);
            view.setVisibility(View.GONE);
            view.setEnabled(false);
            calendar.set(year, month, dayOfMonth);
            // MONTH is 0 to 11, so year * 100 + month is unique for each month. For example, year
            // 7 and month 11 give 711.
            this.useCurrentDate = (year * 100) + month == (this.todayDate[0] * 100) + this.todayDate[1];
            this.updateView();
        } else {
            ListView daysList = activity.findViewById(ViewIds.dayList);
            daysList.setItemChecked(dayOfMonth - 1, true);
            daysList.setSelection(dayOfMonth - 1);
        }
    }

    /**
     * Initialize location variables
     */
    private void initAstro() {
        // Only runs when no astro was passed to the constructor. The position is then read from
        // the saved preferences, and the given defaults apply when nothing was stored.
        if (this.astro == null) {
            SharedPreferences prefs = activity.getSharedPreferences(MoonActivity.class.getName(), Context.MODE_PRIVATE);
            this.astro = new CoordinateDisplay(activity, 0.0001);
            this.astro.setCoordinates(
                    prefs.getFloat("Latitude", 48.856613f),
                    prefs.getFloat("Longitude", 2.352222f),
                    prefs.getFloat("Altitude", 46),
                    prefs.getString("TimeZoneID", ""),
                    !prefs.getBoolean("LocalLocation", true) ? 1 : 0);
            this.setCalendarZone(this.astro.timeZone);
        }
    }

    /**
     * Set visual references after element change
     */
    private void setupViews() {
        // Needs the activity, because every view is looked up through it.
        if (this.activity == null) {
            return;
        }
        this.viewHelper = new ViewHelper(this.activity, this, this.scale);
        viewHelper.setClickListenerEnabled(ViewIds.previousMonth, true);
        viewHelper.setClickListenerEnabled(ViewIds.monthTitle, true);
        viewHelper.setClickListenerEnabled(ViewIds.pickerToggle, true);
        viewHelper.setClickListenerEnabled(ViewIds.nextMonth, true);
        DatePicker datePicker = this.activity.findViewById(ViewIds.datePicker);
        if (datePicker != null) {
            // Initialize the picker with the selected date values
            datePicker.init(this.calendar.get(YEAR), this.calendar.get(MONTH), this.calendar.get(DATE),
                    (view, year, month, dayOfMonth) ->
                            this.onDatePicked(view, year, month, dayOfMonth));
        }
        // Back-to-today button
        viewHelper.setClickListenerEnabled(ViewIds.todayButton, true);
    }

    @Override
    public void onPause() {
        // While paused, updateView is skipped.
        this.paused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        this.paused = false;
        // Views flagged by onConfigurationChanged are rebuilt here before the refresh.
        if (this.needsRefresh) {
            this.setupViews();
            this.needsRefresh = false;
        }
        this.updateView();
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        this.paused = false;
        // initAstro must run before setupViews, because the date picker is initialised from the
        // calendar that setCalendarZone sets. this.activity is read here and must already be set
        // by onViewCreated.
        this.initAstro();
        // Kept so that onConfigurationChanged can check the pager's current item.
        this.viewPager = this.activity.findViewById(ViewIds.viewPager);
        this.setupViews();
        this.updateView();
        this.needsRefresh = false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.activity = this.getActivity();
    }

    /**
     * Format and return the data in the menu as text for sharing
     *
     * @return Monthly data in a text format (only from shown table)
     */
    public String buildShareText() {
        Date date = this.calendar.getTime();
        SimpleDateFormat titleFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
        titleFormat.setTimeZone(this.calendar.getTimeZone());
        String shareText = String.format("\n\n[ %s ]\n\n", titleFormat.format(date));
        // Shares only the rows currently held by the list adapter, not a fresh computation.
        DayListAdapter dayAdapter = (DayListAdapter) ((ListView) this.activity.findViewById(ViewIds.dayList)).getAdapter();
        if (dayAdapter != null) {
            for (int i = 0; i < dayAdapter.getCount(); i++) {
                final MenuEntry myDay = dayAdapter.getItem(i);
                if (myDay != null) {
                    // Clean up from HTML, since it will be used as simply text
                    shareText += String.format(
                            "%s  \u2191%s  \u2193%s  \u263d%s\n",
                            myDay.getTitle().replace("<br>", "\n").replaceAll("<[/b]*>", ""),
                            myDay.getSubtitle(),
                            myDay.getDetail(),
                            myDay.getSummary());
                }
            }
        }
        return shareText;
    }

    public void checkLocationChanged() {
        // Moves smaller than 0.0001 degrees count as no change and do not rebuild the table.
        boolean changedLatitude = !PhotoUtils.isApproxEqual(this.lastLatitude, this.astro.latitude, 0.0001);
        boolean changedLongitude = !PhotoUtils.isApproxEqual(this.lastLongitude, this.astro.longitude, 0.0001);
        if (changedLatitude || changedLongitude) {
            this.lastLatitude = this.astro.latitude;
            this.lastLongitude = this.astro.longitude;
            this.setCalendarZone(this.astro.timeZone);
            this.updateView();
        }
    }

    @Override
    public void onClick(View view) {
        DatePicker datePicker = activity.findViewById(ViewIds.datePicker);
        final int viewId = view.getId();
        if (viewId == ViewIds.monthTitle || viewId == ViewIds.pickerToggle) {
            // pickerState alternates between 0 (hidden) and 1 (shown) and indexes
            // pickerButtonLabels.
            this.pickerState ^= 1;
            viewHelper.setImageResource(ViewIds.pickerToggle, this.pickerButtonLabels[this.pickerState]);
            if (this.pickerState == 0) {
                datePicker.setVisibility(View.GONE);
                datePicker.setEnabled(false);
            } else {
                datePicker.setEnabled(true);
                datePicker.setVisibility(View.VISIBLE);
            }
        } else if (viewId == ViewIds.previousMonth) {
            // Landing on today's month jumps back to the current day in the location's zone. Any
            // other month is shown from day 1, after add() has clamped the day, for example 31 to
            // 30.
            calendar.add(MONTH, -1);
            this.useCurrentDate = calendar.get(YEAR) * 100 + calendar.get(MONTH) == (this.todayDate[0] * 100) + this.todayDate[1];
            if (this.useCurrentDate) {
                calendar = Calendar.getInstance(this.astro.timeZone);
            } else {
                calendar.set(Calendar.DAY_OF_MONTH, 1);
            }
            this.updateView();
        } else if (viewId == ViewIds.nextMonth) {
            calendar.add(MONTH, 1);
            this.useCurrentDate = calendar.get(YEAR) * 100 + calendar.get(MONTH) == (this.todayDate[0] * 100) + this.todayDate[1];
            if (this.useCurrentDate) {
                calendar = Calendar.getInstance(this.astro.timeZone);
            } else {
                calendar.set(Calendar.DAY_OF_MONTH, 1);
            }
            this.updateView();
        } else if (viewId == ViewIds.todayButton) {
            // The calendar returns to today and the table is rebuilt here. The picker is then
            // moved to the same date.
            if (!this.useCurrentDate) {
                this.useCurrentDate = true;
                calendar = Calendar.getInstance(this.astro.timeZone);
                this.updateView();
                datePicker.updateDate(this.todayDate[0], this.todayDate[1], this.todayDate[2]);
            }
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final ViewGroup container = (ViewGroup) this.getView();
        if (container != null) {
            // The layout is inflated again in place. It is wired and filled at once only when the
            // pager shows item 2. Otherwise needsRefresh defers that to onResume.
            container.removeAllViewsInLayout();
            container.addView(this.onCreateView(activity.getLayoutInflater(), container, null));
            if (this.viewPager.getCurrentItem() == 2) {
                this.setupViews();
                this.updateView();
            } else {
                this.needsRefresh = true;
            }
        }
        // Back to the hidden state, so the next toggle shows the picker.
        this.pickerState = 0;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // Set alternate list colors
        this.rowColors[0] = ViewHelper.resolveThemeColor(context, ColorIds.listRowEven);
        this.rowColors[1] = ViewHelper.resolveThemeColor(this.context, ColorIds.listRowOdd);
        BitmapFactory.Options monoOption = new BitmapFactory.Options();
        Resources res = this.getResources();
        // The sprite keeps its pixel size, so the 150-pixel cell offsets in createMoonIcon stay
        // aligned on every screen density.
        monoOption.inScaled = false;
        this.moonSprite = BitmapFactory.decodeResource(res, DrawableIds.moonPhases, monoOption);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.moonTableFragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.moonSprite != null) {
            // The sprite is released and the reference dropped together, so a recycled bitmap is
            // never kept.
            this.moonSprite.recycle();
            this.moonSprite = null;
        }
    }

    /**
     * Adapter for the moon day rows, with cached row views
     */
    private class DayListAdapter extends ArrayAdapter<MenuEntry> {
        /**
         * Primary constructor for the day data
         *
         * @param context   Needed context for the optimized list
         * @param dayValues Values for the days in the selected month
         */
        private DayListAdapter(Context context, List<MenuEntry> dayValues) {
            super(context, 0, dayValues);
        }

        private class DayRowHolder {
            private TextView descriptionView;
            private TextView illuminationView;
            private ImageView iconView;
            private TextView riseView;
            private TextView setView;
        }

        /**
         * ArrayAdapter helper.
         * Fills one row of the day list, reusing the cached row views when possible.
         *
         * @param position    The position of the item within the adapter's data set of the item whose view we want.
         * @param convertView The old view to reuse, if possible. Note: You should check that this view is non-null and of an appropriate type before using. If it is not possible to convert this view to display the correct data, this method can create a new view.
         * @param parent      The parent that this view will eventually be attached to.
         * @return A view corresponding to the data at the specified position
         */
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // Get the data item for this position
            MenuEntry myDay = getItem(position);
            View workingView = convertView;
            // This are views that will be filled with available data
            if (myDay != null) {
                DayRowHolder rowHolder;
                // Check if an existing view is being reused, otherwise inflate the view
                if (workingView == null) {
                    // The event view has not been yet created
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    workingView = inflater.inflate(LayoutIds.moonTableRow, parent, false);
                    rowHolder = new DayRowHolder();
                    rowHolder.descriptionView = workingView.findViewById(ViewIds.dayDescription);
                    rowHolder.riseView = workingView.findViewById(ViewIds.dayRise);
                    rowHolder.setView = workingView.findViewById(ViewIds.daySet);
                    rowHolder.illuminationView = workingView.findViewById(ViewIds.dayIllumination);
                    rowHolder.iconView = workingView.findViewById(ViewIds.dayIcon);
                    // Set the 'tag' with the compiled layout view
                    workingView.setTag(rowHolder);
                } else {
                    rowHolder = (DayRowHolder) workingView.getTag();
                }
                // Lookup view for data population
                String descriptionString = myDay.getTitle();
                // If there is no number attempt to parse the HTML
                if (descriptionString.charAt(0) > '9') {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        rowHolder.descriptionView.setText(
                                Html.fromHtml(descriptionString, Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        // Deprecated in Android Nougat
                        // noinspection deprecation
                        rowHolder.descriptionView.setText(Html.fromHtml(descriptionString));
                    }
                } else {
                    rowHolder.descriptionView.setText(descriptionString);
                }
                rowHolder.riseView.setText(myDay.getSubtitle());
                rowHolder.setView.setText(myDay.getDetail());
                rowHolder.illuminationView.setText(myDay.getSummary());
                rowHolder.iconView.setImageDrawable(myDay.getIcon());
                // Even positions use the listRowEven colour and odd positions use listRowOdd.
                workingView.setBackgroundColor(rowColors[position % 2]);
            }
            // Return the completed view to render on screen
            return workingView;
        }
    }
}

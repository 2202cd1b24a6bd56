/*
 * Shows one month of sunrise, sunset and day-length rows for the coordinates and time zone held in
 * sunCalc, with buttons to step months, jump back to today and toggle a date picker. The calendar
 * field is the month on display: fillMonth walks a copy of it day by day through
 * SunTimesCalculator and hands the rows to DayAdapter, which draws them in alternating theme
 * colours. refreshMonth is the only path that calls fillMonth, and it does nothing while paused or
 * before onViewCreated has set activity. Lifecycle order matters: onAttach reads the row colours,
 * onViewCreated stores the activity, onStart loads the coordinates and wires the views, and
 * onResume redraws. buildSummary turns the rows currently in the list back into plain text.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.welrovel.android.photographerscompanion.CoordinateDisplay;
import com.welrovel.android.photographerscompanion.PhotoUtils;
import com.welrovel.android.photographerscompanion.SunActivity;
import com.welrovel.android.photographerscompanion.R;
import com.welrovel.android.photographerscompanion.SunTimesCalculator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class SunCalendarFragment extends Fragment implements View.OnClickListener {
    /**
     * Binds each DayRow to a row_calendar view. The layout id given to the super constructor is 0
     * because getView inflates the layout itself and recycles views through a ViewHolder kept in
     * the view tag.
     */
    private class DayAdapter extends ArrayAdapter {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DayRow dayRow = (DayRow) getItem(position);
            // A null item leaves convertView as it came in, possibly null, and it is returned
            // unchanged.
            if (dayRow != null) {
                ViewHolder viewHolder;
                // The layout is inflated and the four text views are looked up only for a new row;
                // a recycled view already carries its ViewHolder in its tag.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(
                            R.layout.row_calendar, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.setDateView(convertView.findViewById(R.id.dateView));
                    viewHolder.setRiseView(convertView.findViewById(R.id.riseView));
                    viewHolder.setSetView(convertView.findViewById(R.id.setView));
                    viewHolder.setNoonView(convertView.findViewById(R.id.noonView));
                    convertView.setTag(viewHolder);
                } else
                    viewHolder = (ViewHolder) convertView.getTag();

                // All four texts and the background are set on every call, because a recycled view
                // still shows the values of the row it last held.
                viewHolder.getDateView().setText(dayRow.getDate());
                viewHolder.getRiseView().setText(dayRow.getSunrise());
                viewHolder.getSetView().setText(dayRow.getSunset());
                // The view named noonView receives the day length.
                viewHolder.getNoonView().setText(dayRow.getDayLength());
                // alternate row background colours
                convertView.setBackgroundColor(rowColors[position % 2]);
            }
            return convertView;
        }

        /**
         * Caches the four text views of one row so a recycled view needs no further findViewById
         * calls.
         */
        private class ViewHolder {
            private TextView dateView;
            private TextView riseView;
            private TextView setView;
            private TextView noonView;

            private ViewHolder() {
            }

            TextView getDateView() {
                return dateView;
            }

            TextView getNoonView() {
                return noonView;
            }

            TextView getRiseView() {
                return riseView;
            }

            TextView getSetView() {
                return setView;
            }

            void setDateView(TextView dateView) {
                this.dateView = dateView;
            }

            void setNoonView(TextView noonView) {
                this.noonView = noonView;
            }

            void setRiseView(TextView riseView) {
                this.riseView = riseView;
            }

            void setSetView(TextView setView) {
                this.setView = setView;
            }
        }

        /**
         * Items are the DayRows from fillMonth in day order, so index 0 is day 1, which the day -
         * 1 selections rely on.
         */
        private DayAdapter(Context context, List<DayRow> dayRows) {
            super(context, 0, dayRows);
        }
    }

    /**
     * Set in onViewCreated; refreshMonth and setupViews return early while it is still null.
     */
    private Activity activity;
    /**
     * The month on display. Its day picks the selected row, and resetCalendar, onDateChanged and
     * onClick replace or move it.
     */
    private Calendar calendar;
    private Context context;
    private ViewHelper helper;
    /**
     * Coordinates of the last redraw; updateLocation compares sunCalc against them so that moves
     * within 0.0001 cause no redraw.
     */
    private double lastLatitude, lastLongitude;
    /**
     * paused blocks refreshMonth from onPause until onStart or onResume; pendingInit marks views
     * that must be set up again on the next onResume.
     */
    private boolean paused = true, pendingInit = true;
    /**
     * 0 while the date picker is hidden and 1 while it is shown; it indexes pickerToggleIcons.
     */
    private int pickerState;
    /**
     * sunIcons is indexed by showingCurrentMonth ? 0 : 1, so the today button shows today_inactive
     * on the current month and today_active on any other month.
     */
    private final int[] pickerToggleIcons = {R.drawable.calendar_closed, R.drawable.calendar_open},
            sunIcons = {R.drawable.today_inactive, R.drawable.today_active};
    /**
     * Both row colours stay white until onAttach reads the theme. todayDate holds the year,
     * 0-based month and day of today, taken in resetCalendar.
     */
    private final int[] rowColors = {Color.WHITE, Color.WHITE}, todayDate = new int[3];
    /**
     * Passed to ViewHelper in setupViews; the no-argument constructor uses 5/8, which is 0.625.
     */
    private final float scale;
    /**
     * Uses the stand-alone month name (LLLL) and the year for the header; fillMonth sets its zone
     * to the calendar's zone before each use.
     */
    private final SimpleDateFormat monthFormat =
            new SimpleDateFormat("LLLL yyyy", Locale.getDefault());
    /**
     * True while calendar lies in today's month. Then calendar holds the present date and today's
     * row is selected; any other month selects day 1.
     */
    private boolean showingCurrentMonth = true;
    /**
     * Supplies latitude, longitude and timeZone. It is either given to the two-argument
     * constructor or built from preferences in initSunCalc.
     */
    private CoordinateDisplay sunCalc;
    private ViewPager2 viewPager;

    /**
     * Builds one DayRow per day of the given month, installs a new DayAdapter, then checks and
     * scrolls to the day of now. It works on a clone, so the caller's calendar keeps its day and
     * time. Example: now on 17 March gives 31 rows and selects index 16.
     */
    private void fillMonth(Calendar now) {
        // Reused for each day: index 0 is sunrise, 1 is sunset and 2 is day length.
        String[] dayTimes = new String[3];
        Calendar localCalendar = (Calendar) now.clone();
        int currentDay = localCalendar.get(Calendar.DATE);
        monthFormat.setTimeZone(localCalendar.getTimeZone());
        helper.setText(R.id.monthText, monthFormat.format(localCalendar.getTime()));
        // Moves to the first of the month at 12:00:00, so every day passed to SunTimesCalculator
        // is at noon in the calendar's zone.
        localCalendar.set(Calendar.DATE, 1);
        localCalendar.set(Calendar.HOUR_OF_DAY, 12);
        localCalendar.set(Calendar.MINUTE, 0);
        localCalendar.set(Calendar.SECOND, 0);
        ListView listView = activity.findViewById(R.id.dayList);
        // Without the list in the layout, only the header text is updated and no rows are built.
        if (listView != null) {
            List<DayRow> dayList = new ArrayList<>();
            // getActualMaximum gives 28 to 31, for example 29 for February in a leap year.
            int maxDays = localCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            for (int i = 0; i < maxDays; i++) {
                double[] sunTimes = SunTimesCalculator.sunriseSunsetTimes(localCalendar, sunCalc.latitude,
                        sunCalc.longitude);
                // sunTimes[0] flags days without a sunrise/sunset (1.0 or -1.0)
                if (sunTimes[0] == 1.0d) {
                    // A flag of 1.0 puts the always-up text in both the sunrise and sunset
                    // columns.
                    dayTimes[0] = getString(R.string.sun_always_up);
                    dayTimes[1] = getString(R.string.sun_always_up);
                } else if (sunTimes[0] == -1.0d) {
                    dayTimes[0] = getString(R.string.sun_always_down);
                    dayTimes[1] = getString(R.string.sun_always_down);
                } else {
                    // Otherwise indexes 1 and 2 hold the sunrise and sunset times.
                    dayTimes[0] = PhotoUtils.formatTimePlain(sunTimes[1],
                            activity);
                    dayTimes[1] = PhotoUtils.formatTimePlain(sunTimes[2],
                            activity);
                }
                // Day length is taken from index 3 in every case, including days without a sunrise
                // or sunset.
                dayTimes[2] = PhotoUtils.formatDurationLocalized(activity, sunTimes[3]);
                dayList.add(new DayRow(PhotoUtils.formatDate(localCalendar), dayTimes[0],
                        dayTimes[1], dayTimes[2]));
                // After the last day Calendar rolls into the next month, which is where the loop
                // ends.
                localCalendar.add(Calendar.DATE, 1);
            }
            // A new adapter replaces all the old rows at once.
            listView.setAdapter(new DayAdapter(context, dayList));
            // Rows are 0-based and days are 1-based, hence currentDay - 1.
            listView.setItemChecked(currentDay - 1, true);
            listView.setSelection(currentDay - 1);
        }
    }

    /**
     * Sets the today-button icon, then rebuilds the list from calendar. Because it is skipped
     * while paused or without an activity, onStart, onResume and onConfigurationChanged call it
     * again once both conditions hold.
     */
    private void refreshMonth() {
        if (paused || activity == null)
            return;
        helper.setImageResource(R.id.todayButton, sunIcons[showingCurrentMonth ? 0 : 1]);
        fillMonth(calendar);
    }

    /**
     * For the current month, calendar becomes the present moment in the new zone; any other month
     * is carried into the zone by PhotoUtils.copyCalendarInZone.
     */
    private void resetCalendar(TimeZone timeZone) {
        Calendar now = Calendar.getInstance(timeZone);
        if (showingCurrentMonth)
            calendar = now;
        else
            calendar = PhotoUtils.copyCalendarInZone(calendar, timeZone);
        // todayDate takes today in the new zone, and the month comparisons in onDateChanged
        // and onClick are made against it.
        todayDate[0] = now.get(Calendar.YEAR);
        todayDate[1] = now.get(Calendar.MONTH);
        todayDate[2] = now.get(Calendar.DATE);
    }

    /**
     * Leaves sunCalc and calendar null until onStart runs initSunCalc.
     */
    public SunCalendarFragment() {
        this.scale = 5.0f / 8.0f;
    }

    /**
     * Because sunCalc is already set, initSunCalc later returns at once. showingCurrentMonth
     * starts true, so calendar starts at the present moment in sunCalc's zone.
     */
    public SunCalendarFragment(float scale, CoordinateDisplay sunCalc) {
        this.scale = scale;
        this.sunCalc = sunCalc;
        lastLatitude = sunCalc.latitude;
        lastLongitude = sunCalc.longitude;
        resetCalendar(sunCalc.timeZone);
    }

    /**
     * Listener for the date picker. A date in another year or month moves calendar there and
     * redraws; a day within the shown month only checks and scrolls to that row. Example: while
     * March is shown, picking 5 April hides the picker, sets calendar to 5 April and selects row
     * 4.
     */
    private void onDateChanged(DatePicker datePicker, int year, int month, int dayOfMonth) {
        if (calendar.get(Calendar.YEAR) != year || calendar.get(Calendar.MONTH) != month) {
            // Picking another month hides the picker, so the next toggle opens it again.
            pickerState = 0;
            helper.setImageResource(R.id.calendarButton, R.drawable.calendar_closed);
            datePicker.setVisibility(View.INVISIBLE);
            datePicker.setEnabled(false);
            calendar.set(year, month, dayOfMonth);
            // Year and month are packed as year * 100 + month, so month 3 of 2024 gives 202403;
            // months 0 to 11 never spill into the year digits.
            showingCurrentMonth = (year * 100 + month) ==
                    (todayDate[0] * 100 + todayDate[1]);
            refreshMonth();
        } else {
            ListView listView = activity.findViewById(R.id.dayList);
            listView.setItemChecked(dayOfMonth - 1, true);
            listView.setSelection(dayOfMonth - 1);
        }
    }

    /**
     * Builds sunCalc from SunActivity's preferences only if none was given, with the shown
     * defaults for missing keys. The last argument is 1 when LocalLocation is stored as false and
     * 0 otherwise, including when the key is absent. calendar then follows the loaded zone.
     */
    private void initSunCalc() {
        if (sunCalc != null)
            return;
        SharedPreferences preferences = activity.getSharedPreferences(SunActivity.class.getName(),
                Context.MODE_PRIVATE);
        sunCalc = new CoordinateDisplay(activity, 0.0001);
        sunCalc.setCoordinates(
                preferences.getFloat("Latitude", 48.856613F),
                preferences.getFloat("Longitude", 2.352222F),
                preferences.getFloat("Altitude", 46.0F),
                preferences.getString("TimeZoneID", ""),
                !preferences.getBoolean("LocalLocation", true) ? 1 : 0);
        resetCalendar(sunCalc.timeZone);
    }

    /**
     * Creates a new ViewHelper for the current views and registers this fragment on the five
     * clickable views. It needs calendar to be set, since it seeds the date picker from it, and it
     * runs again after the layout is re-inflated.
     */
    private void setupViews() {
        if (activity == null)
            return;
        helper = new ViewHelper(activity, this, scale);
        helper.setClickListenerEnabled(R.id.prevButton, true);
        helper.setClickListenerEnabled(R.id.monthText, true);
        helper.setClickListenerEnabled(R.id.calendarButton, true);
        helper.setClickListenerEnabled(R.id.nextButton, true);
        DatePicker datePickerLocal = activity.findViewById(R.id.datePicker);
        // If the layout has no picker, this step is skipped.
        if (datePickerLocal != null)
            datePickerLocal.init(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE),
                    this::onDateChanged
            );
        helper.setClickListenerEnabled(R.id.todayButton, true);
    }

    @Override
    public void onPause() {
        // refreshMonth stays blocked until onStart or onResume clears this flag.
        paused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        paused = false;
        // View setup is redone only when onConfigurationChanged deferred it; the month is then
        // redrawn.
        if (pendingInit) {
            setupViews();
            pendingInit = false;
        }
        refreshMonth();
        super.onResume();

    }

    /**
     * On each start this loads sunCalc if needed, finds the pager that onConfigurationChanged
     * later reads, wires the views and draws. Clearing pendingInit here stops the following
     * onResume from running setup a second time.
     */
    @Override
    public void onStart() {
        super.onStart();
        paused = false;
        initSunCalc();
        viewPager = activity.findViewById(R.id.viewPager);
        setupViews();
        refreshMonth();
        pendingInit = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Methods that use activity depend on this having run.
        activity = getActivity();
    }

    /**
     * Returns the month title in brackets, then one line per row: date, then ↑ sunrise, ↓ sunset
     * and ☼ day length, separated by two spaces. It reads the rows already in the list, so it
     * reflects the last fillMonth rather than a new calculation.
     */
    public String buildSummary() {
        Date summaryDate = calendar.getTime();
        // Unlike monthFormat, this formatter uses the MMMM pattern and is created fresh on each
        // call.
        SimpleDateFormat titleFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
        titleFormat.setTimeZone(calendar.getTimeZone());
        String summary = String.format("\n\n[ %s ]\n\n", titleFormat.format(summaryDate));
        ListView listView = activity.findViewById(R.id.dayList);
        Adapter adapter = (DayAdapter) listView.getAdapter();
        // With no adapter yet, only the title block is returned.
        if (adapter != null)
            for (int i = 0; i < adapter.getCount(); i++) {
                DayRow dayRow = (DayRow) adapter.getItem(i);
                if (dayRow != null)
                    summary = summary.concat(
                            String.format("%s  \u2191%s  \u2193%s  \u263C%s\n",
                                    dayRow.getDate(), dayRow.getSunrise(), dayRow.getSunset(),
                                    dayRow.getDayLength()));
            }
        return summary;
    }

    /**
     * Redraws only when latitude or longitude moved beyond the 0.0001 tolerance, and re-bases the
     * calendar on sunCalc's zone first. A change of zone alone, with the same coordinates,
     * triggers no redraw.
     */
    public void updateLocation() {
        boolean samePosition = PhotoUtils.isApproxEqual(lastLatitude, sunCalc.latitude, 0.0001) &&
                PhotoUtils.isApproxEqual(lastLongitude, sunCalc.longitude, 0.0001);
        if (!samePosition) {
            lastLatitude = sunCalc.latitude;
            lastLongitude = sunCalc.longitude;
            resetCalendar(sunCalc.timeZone);
            refreshMonth();
        }
    }

    /**
     * Month text and calendar button toggle the picker, prev and next step one month, and the
     * today button returns to the current month.
     */
    @Override
    public void onClick(View v) {
        DatePicker datePicker = activity.findViewById(R.id.datePicker);
        if ((v.getId() == R.id.monthText) || (v.getId() == R.id.calendarButton)) {
            // toggle the date picker between hidden and shown
            pickerState = pickerState ^ 1;
            helper.setImageResource(R.id.calendarButton, pickerToggleIcons[pickerState]);
            // The picker is disabled while hidden so it takes no input, and enabled before it is
            // shown.
            if (pickerState == 0) {
                datePicker.setVisibility(View.INVISIBLE);
                datePicker.setEnabled(false);
            } else {
                datePicker.setEnabled(true);
                datePicker.setVisibility(View.VISIBLE);
            }
        } else if ((v.getId() == R.id.prevButton)) {
            // Calendar clamps the day to the new month's length; for example, 31 March steps back
            // to 29 February 2024. The day is then replaced by the present date or set to 1.
            calendar.add(Calendar.MONTH, -1);
            showingCurrentMonth = (calendar.get(Calendar.YEAR) * 100 +
                    calendar.get(Calendar.MONTH)) == (todayDate[0] * 100 + todayDate[1]);
            // Landing on today's month restores the present date so today's row is selected.
            if (showingCurrentMonth)
                calendar = Calendar.getInstance(sunCalc.timeZone);
            else
                calendar.set(Calendar.DATE, 1);
            refreshMonth();
        } else if (v.getId() == R.id.nextButton) {
            // Same steps as prev, one month forward; stepping from December advances the year.
            calendar.add(Calendar.MONTH, 1);
            showingCurrentMonth = (calendar.get(Calendar.YEAR) * 100 +
                    calendar.get(Calendar.MONTH)) == (todayDate[0] * 100 + todayDate[1]);
            if (showingCurrentMonth)
                calendar = Calendar.getInstance(sunCalc.timeZone);
            else
                calendar.set(Calendar.DATE, 1);
            refreshMonth();
        } else if (v.getId() == R.id.todayButton) {
            // Nothing happens when the current month is already shown.
            if (!showingCurrentMonth) {
                showingCurrentMonth = true;
                // The picker date is updated and the selected month is redrawn here, since the
                // onDateChanged listener does not fire when the picker already holds that date.
                datePicker.updateDate(todayDate[0], todayDate[1], todayDate[2]);
                // Only the date fields change; calendar keeps its time of day.
                calendar.set(todayDate[0], todayDate[1], todayDate[2]);
                refreshMonth();
            }
        }
    }

    /**
     * Swaps in a freshly inflated layout. Views are set up and drawn at once only when the pager
     * is on item 2; otherwise pendingInit defers setupViews to the next onResume. pickerState
     * returns to 0, the hidden state, in both cases.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ViewGroup rootView = (ViewGroup) getView();
        if (rootView != null) {
            rootView.removeAllViewsInLayout();
            rootView.addView(onCreateView(activity.getLayoutInflater(),
                    rootView, null));
            if (viewPager.getCurrentItem() == 2) {
                setupViews();
                refreshMonth();
            } else
                pendingInit = true;
        }
        pickerState = 0;
    }

    /**
     * Replaces the two white row colours with theme colours resolved through ViewHelper; this runs
     * before onStart draws any row.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        rowColors[0] = ViewHelper.resolveThemeColor(this.context, AttrIds.attrSlot01);
        rowColors[1] = ViewHelper.resolveThemeColor(this.context, AttrIds.attrSlot02);
    }

    /**
     * onConfigurationChanged also calls this directly to re-inflate the layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sun_calendar, container, false);
    }
}

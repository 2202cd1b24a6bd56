/*
 * Shows a month of daily rise, set and dark-window times for the location held in a
 * CoordinateDisplay, with one list row per day. The calendar field holds the shown month and the
 * selected day. refresh rebuilds the list from calendar through populateTable, which asks
 * SkyCalculator2 for rise and set times and updateTwilight for the span outside astronomical
 * twilight. The month buttons, the date picker and the today button change calendar and
 * isCurrentMonth and then call refresh. Lifecycle order matters: onAttach sets context,
 * onViewCreated sets activity, and onStart fills sunCalc and calendar if they are missing, wires
 * the views and draws; refresh does nothing while paused or before activity is set.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.welrovel.android.photographerscompanion.CoordinateDisplay;
import com.welrovel.android.photographerscompanion.PhotoUtils;
import com.welrovel.android.photographerscompanion.SkyCalculator2;
import com.welrovel.android.photographerscompanion.StarsActivity;
import com.welrovel.android.photographerscompanion.SunTimesCalculator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class CalendarFragment extends Fragment implements View.OnClickListener {
    /**
     * Passed to every ViewHelper that setupViews creates; the no-argument constructor fixes it at
     * 0.625.
     */
    private final float scale;
    /**
     * The location the table was last built for; refreshIfLocationChanged compares it with sunCalc
     * to decide whether to rebuild.
     */
    private double latitude;
    private double longitude;
    private CoordinateDisplay sunCalc;
    private Calendar calendar;
    private ViewHelper viewHelper;
    /**
     * True until setupViews has run for the current layout; onConfigurationChanged sets it again
     * when it puts setup off until onResume.
     */
    private boolean needsSetup = true;
    /**
     * Gates refresh: onPause sets it, and onStart and onResume clear it.
     */
    private boolean paused = true;
    /**
     * Year, 0-based Calendar month and day of "now" in the location's zone, set by resetCalendar.
     * Year and month are compared as year*100+month to decide isCurrentMonth.
     */
    private final int[] today = new int[3];
    /**
     * Chooses the today button image and decides whether resetCalendar jumps to now or keeps the
     * shown date.
     */
    private boolean isCurrentMonth = true;
    /**
     * LLLL gives the standalone month name for the title; populateTable sets its zone to the
     * calendar's zone before each use.
     */
    private final SimpleDateFormat monthFormat = new SimpleDateFormat(
            "LLLL yyyy", Locale.getDefault());
    /**
     * Start and end of the span written by updateTwilight; read only after it returns true.
     */
    private final double[] twilightRange = { -1.0, -1.0 };
    /**
     * Indexed by pickerState: 0 closed, 1 open.
     */
    private final int[] toggleTextIds = { Drawables.picker_closed, Drawables.picker_open };
    /**
     * Index 0 while the current month is shown, 1 for any other month.
     */
    private final int[] dateTextIds = { Drawables.today_current, Drawables.today_other };
    /**
     * Even-row and odd-row background colors, resolved from the theme in onAttach; -1 until then.
     */
    private final int[] rowColors = { -1, -1 };
    /**
     * 0 when the date picker is hidden and disabled, 1 when it is shown; onClick flips it with
     * XOR.
     */
    private int pickerState;
    private Activity activity;
    private Context context;
    private ViewPager2 viewPager;

    /**
     * Copies the location into latitude and longitude, so refreshIfLocationChanged sees no change
     * until sunCalc itself moves.
     */
    public CalendarFragment(float scale, CoordinateDisplay sCalc){
        this.scale = scale;
        this.sunCalc = sCalc;
        this.latitude = sCalc.latitude;
        this.longitude = sCalc.longitude;
        // isCurrentMonth is still true here, so resetCalendar takes the "now" branch and never
        // reads the still-null calendar.
        resetCalendar(sCalc.timeZone);
    }
    /**
     * Leaves sunCalc and calendar null. initCalculator fills both from saved preferences in onStart.
     */
    public CalendarFragment() {
        this.scale = 0.625f;
    }
    /**
     * Builds one DayEntry per day of date's month, installs them in the day list, then checks and
     * scrolls to date's day. It works on a clone, so the loop's day-by-day stepping never moves
     * the fragment's calendar.
     */
    private void populateTable(Calendar date) {
        String start;
        String end;
        String twilight;
        Calendar cal = (Calendar) date.clone();
        int selectedDay = cal.get(Calendar.DAY_OF_MONTH);
        monthFormat.setTimeZone(cal.getTimeZone());
        viewHelper.setText(Ids.month_title,monthFormat.format(cal.getTime()));
        cal.set(Calendar.DAY_OF_MONTH, 1);
        // Every day is computed at 12:00:00.000 local time, and adding a day keeps that time.
        cal.set(Calendar.HOUR_OF_DAY, 12);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // When the list is not in the current layout, only the month title is updated.
        ListView listView = activity.findViewById(Ids.day_list);
        if (listView != null) {
            List<DayEntry> entries = new ArrayList<>();
            // Gives 28 to 31 for the month, for example 29 for February of a leap year.
            int daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
            for (int i = 0; i < daysInMonth; i++) {
                double[] risesSets = SkyCalculator2.riseSetTimes(cal, sunCalc.latitude, sunCalc.longitude);
                // risesSets[0] is a status: 0 uses the times in [1] and [2], 1 shows always_up,
                // and any other value shows always_down.
                if (risesSets[0] == 0.0) {
                    start = PhotoUtils.formatTimePlain(risesSets[1], activity);
                    end = PhotoUtils.formatTimePlain(risesSets[2], activity);
                } else if (risesSets[0] == 1.0) {
                    start = end = getString(Strings.always_up);
                } else {
                    start = end = getString(Strings.always_down);
                }
                // Called on all three branches with [1] and [2], including days with no rise or
                // set.
                if (updateTwilight(cal, risesSets[1], risesSets[2])) {
                    twilight = String.format("%s - %s",
                            PhotoUtils.formatTimePlain(twilightRange[0], activity),
                            PhotoUtils.formatTimePlain(twilightRange[1],activity));
                } else {
                    twilight = getString(Strings.no_dark_window);
                }
                entries.add(new DayEntry(PhotoUtils.formatDate(cal), start, end, twilight));
                cal.add(Calendar.DAY_OF_MONTH, 1);
            }
            listView.setAdapter(new EntryAdapter(context, entries));
            // selectedDay is 1-based and list positions are 0-based, so day 15 is position 14.
            listView.setItemChecked(selectedDay - 1, true);
            listView.setSelection(selectedDay - 1);
        }
    }

    /**
     * Does nothing while paused or before onViewCreated has set activity, which keeps the
     * lifecycle callbacks from drawing into a missing view.
     */
    private void refresh() {
        if (!paused && activity != null) {
            viewHelper.setImageResource(Ids.today_button,dateTextIds[isCurrentMonth?0:1]);
            populateTable(calendar);
        }
    }

    /**
     * In the current month the calendar jumps to now in tz; any other month keeps its date, moved
     * into tz. today then takes the year, month and day of now in tz.
     */
    private void resetCalendar(TimeZone tz) {
        Calendar now = Calendar.getInstance(tz);
        if (isCurrentMonth) {
            calendar = now;
        } else {
            calendar = PhotoUtils.copyCalendarInZone(calendar, tz);
        }
        today[0] = now.get(Calendar.YEAR);
        today[1] = now.get(Calendar.MONTH);
        today[2] = now.get(Calendar.DAY_OF_MONTH);
    }

    // Stores in twilightRange the part of the rise-set interval that falls outside
    // astronomical twilight (sun 18 degrees below the horizon); false if there is none.
    private boolean updateTwilight(Calendar cal, double sunrise, double sunset) {
        // Example with twilight {5.0, 20.0}. Sunrise 3.0 and sunset 15.0 give 3.0 to 5.0. Sunrise
        // 10.0 and sunset 22.0 give 20.0 to 22.0. Only one span is stored: when the first branch
        // matches, any part after twilight[1] is not reported.
        boolean updated = false;
        double[] twilight = SunTimesCalculator.twilightTimes(cal, sunCalc.latitude, sunCalc.longitude, -18.0);
        // Covers the part that begins before twilight[0]. It ends at twilight[0], or earlier if
        // sunset comes first.
        if (sunrise < twilight[0]) {
            twilightRange[0] = sunrise;
            twilightRange[1] = Math.min(twilight[0], sunset);
            updated = true;
        } else if (sunrise > twilight[1] || sunset > twilight[1]) {
            twilightRange[0] = Math.max(twilight[1], sunrise);
            // A sunset at 24.0 or later falls on the next day. The end is therefore capped by the
            // next day's twilight[0] moved forward by 24 hours; for example, next-day 5.2 becomes
            // 29.2, and with sunset 25.0 the end is 25.0.
            if (sunset >= 24.0) {
                Calendar nextDay = (Calendar) cal.clone();
                nextDay.add(Calendar.DAY_OF_MONTH, 1);
                double[] nextTwilight = SunTimesCalculator.twilightTimes(nextDay, sunCalc.latitude, sunCalc.longitude, -18.0);
                twilightRange[1] = Math.min(nextTwilight[0] + 24.0, sunset);
            } else {
                twilightRange[1] = sunset;
            }
            updated = true;
        }
        return updated;
    }

    /**
     * A date in the shown month only moves the list selection, and calendar keeps its date.
     */
    private void onDatePicked(DatePicker view, int year, int month, int day) {
        // Only a different month or year rebuilds the table. Comparing the month alone would treat
        // the same month of another year as already shown.
        if (calendar.get(Calendar.MONTH) != month || calendar.get(Calendar.YEAR) != year) {
            // Picking another month leaves the picker closed (state 0).
            pickerState = 0;
            viewHelper.setImageResource(Ids.picker_toggle, toggleTextIds[0]);
            view.setVisibility(View.INVISIBLE);
            view.setEnabled(false);
            calendar.set(year,month,day);
            // Month is at most 11, so year*100+month is distinct for each month; the key for this
            // month is compared with today's key.
            isCurrentMonth = (year * 100 + month == today[0] * 100 + today[1]);
            refresh();
        } else {
            ListView listView = activity.findViewById(Ids.day_list);
            // The day is 1-based, so it maps to list position day-1.
            listView.setItemChecked(day - 1, true);
            listView.setSelection(day - 1);
        }
    }

    /**
     * Does anything only when no CoordinateDisplay was passed in, which is the no-argument
     * constructor path. It reads the location from StarsActivity's preferences, uses the built-in
     * coordinates and altitude when a key is missing, and then sets calendar through
     * resetCalendar.
     */
    private void initCalculator() {
        SharedPreferences prefs;
        float lat, lon, alt;
        String zoneId;
        boolean local;
        if(sunCalc == null) {
            prefs = activity.getSharedPreferences(StarsActivity.class.getName(), Context.MODE_PRIVATE);
            sunCalc = new CoordinateDisplay(activity, 0.0001);
            lat = prefs.getFloat("Latitude", 48.856613f);
            lon = prefs.getFloat("Longitude", 2.352222f);
            alt = prefs.getFloat("Altitude", 46);
            zoneId = prefs.getString("TimeZoneID", "");
            local = prefs.getBoolean("LocalLocation", true);
            sunCalc.setCoordinates(lat, lon, alt, zoneId, local ? 0 : 1);
            resetCalendar(sunCalc.timeZone);
        }
    }

    /**
     * Does nothing before onViewCreated has set activity. It builds a new ViewHelper each time, so
     * it can run again after onConfigurationChanged has replaced the layout.
     */
    private void setupViews() {
        if(activity == null) {
           return;
        }
        viewHelper = new ViewHelper(activity,this, scale);
        viewHelper.setClickListenerEnabled(Ids.previous_month,true);
        viewHelper.setClickListenerEnabled(Ids.month_title,true);
        viewHelper.setClickListenerEnabled(Ids.picker_toggle,true);
        viewHelper.setClickListenerEnabled(Ids.next_month,true);
        DatePicker datePicker = this.activity.findViewById(Ids.date_picker);
        // The picker may be absent from the layout. When present, it starts on calendar's date and
        // routes every change to onDatePicked.
        if (datePicker != null) {
            datePicker.init(
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH),
                    (view, year1, month1, day) -> onDatePicked(view, year1, month1, day)
            );
        }
        viewHelper.setClickListenerEnabled(Ids.today_button,true);
    }

    /**
     * Holds a row's four text views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    private static class ViewHolder {
        private TextView dateText;
        private TextView startText;
        private TextView endText;
        private TextView rangeText;
    }

    private class EntryAdapter extends ArrayAdapter<DayEntry> {
        private EntryAdapter(Context context, List<DayEntry> entries) {
            // Resource id 0 is passed because getView inflates Layouts.rowStrip itself.
            super(context, 0, entries);
        }
        @Override
        public View getView(int position, View row, ViewGroup parent) {
            ViewHolder holder;
            DayEntry entry = getItem(position);
            // A null item returns the row unchanged, which may be null.
            if (entry != null) {
                if (row == null) {
                    row = LayoutInflater.from(getContext()).inflate(Layouts.rowStrip, parent, false);
                    holder = new ViewHolder();
                    holder.dateText = row.findViewById(Ids.row_date);
                    holder.startText = row.findViewById(Ids.row_rise);
                    holder.endText = row.findViewById(Ids.row_set);
                    holder.rangeText = row.findViewById(Ids.row_dark_window);
                    row.setTag(holder);
                } else {
                    holder = (ViewHolder) row.getTag();
                }
                holder.dateText.setText(entry.getDate());
                holder.startText.setText(entry.getRise());
                holder.endText.setText(entry.getSet());
                holder.rangeText.setText(entry.getDarkWindow());
                // Alternates the theme colors: position 0 uses the even color, position 1 the odd
                // color, and so on.
                row.setBackgroundColor(rowColors[position % 2]);
            }
            return row;
        }
    }

    @Override
    public void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        paused = false;
        // After onStart, needsSetup is already false, so setup runs here only when
        // onConfigurationChanged put it off.
        if (needsSetup) {
            setupViews();
            needsSetup = false;
        }
        refresh();
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        paused = false;
        // Must come before setupViews, which reads calendar to initialize the picker.
        initCalculator();
        // Kept so that onConfigurationChanged can check which page is showing.
        viewPager = activity.findViewById(Ids.viewPager);
        setupViews();
        refresh();
        needsSetup = false;
    }

    @Override
    public void onViewCreated(View view, Bundle saved) {
        super.onViewCreated(view, saved);
        // Every view lookup in this fragment goes through activity, so nothing draws until this
        // has run.
        activity = getActivity();
    }

    /**
     * Builds the text from the list's current adapter rather than recomputing it: a month header,
     * then one line per day. If the list has no adapter yet, it returns only the header.
     */
    public String buildReport() {
        Date date = calendar.getTime();
        // MMMM is the format-style month name, unlike the standalone LLLL used for the on-screen
        // title.
        SimpleDateFormat titleFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
        titleFormat.setTimeZone(calendar.getTimeZone());
        String report = String.format("\n\n[ %s ]\n\n", titleFormat.format(date));
        ListView listView = activity.findViewById(Ids.day_list);
        EntryAdapter adapter = (EntryAdapter) listView.getAdapter();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                DayEntry entry = adapter.getItem(i);
                if (entry != null) {
                    report = report.concat(String.format(
                            "%s  ↑%s  ↓%s  <o>%s\n",
                            entry.getDate(), entry.getRise(), entry.getSet(), entry.getDarkWindow()));
                }
            }
        }
        return report;
    }

    public void refreshIfLocationChanged() {
        // A tolerance of 0.0001 degrees on each axis; a move in either axis beyond it rebuilds the
        // table.
        boolean sameLat = PhotoUtils.isApproxEqual(latitude, sunCalc.latitude, 0.0001);
        boolean sameLon = PhotoUtils.isApproxEqual(longitude, sunCalc.longitude, 0.0001);
        if (!sameLat || !sameLon) {
            latitude = sunCalc.latitude;
            longitude = sunCalc.longitude;
            // Moves calendar into the new location's zone. The current month jumps to now there;
            // any other month keeps its date.
            resetCalendar(sunCalc.timeZone);
            refresh();
        }
    }

    @Override
    public void onClick(View view) {
        int index;
        DatePicker picker = activity.findViewById(Ids.date_picker);
        int id = view.getId();
        if(id == Ids.month_title || id == Ids.picker_toggle) {
            // XOR flips 0 to 1 and 1 to 0.
            pickerState = pickerState ^ 1;
            index = pickerState;
            viewHelper.setImageResource(Ids.picker_toggle, toggleTextIds[index]);
            if (pickerState == 0) {
                picker.setVisibility(View.INVISIBLE);
                picker.setEnabled(false);
            } else {
                picker.setEnabled(true);
                picker.setVisibility(View.VISIBLE);
            }
        } else if(id == Ids.previous_month) {
            // Calendar.add clamps the day to the new month's length, for example day 31 becomes
            // 30. The day is then set to 1, or to today when the current month is reached.
            calendar.add(Calendar.MONTH, -1);
            isCurrentMonth = (calendar.get(Calendar.YEAR) * 100 + calendar.get(Calendar.MONTH)
                          == today[0] * 100 + today[1]);
            if (isCurrentMonth) {
                // Restarting at now makes populateTable select today's row.
                calendar = Calendar.getInstance(sunCalc.timeZone);
            } else {
                calendar.set(Calendar.DAY_OF_MONTH, 1);
            }
            refresh();
        } else if(id == Ids.next_month) {
            // Mirrors the previous-month branch one month forward.
            calendar.add(Calendar.MONTH, 1);
            isCurrentMonth = (calendar.get(Calendar.YEAR) * 100 + calendar.get(Calendar.MONTH)
                    == today[0] * 100 + today[1]);
            if (isCurrentMonth) {
                calendar = Calendar.getInstance(sunCalc.timeZone);
            } else {
                calendar.set(Calendar.DAY_OF_MONTH, 1);
            }
            refresh();
        } else if(id == Ids.today_button) {
            if (!isCurrentMonth) {
                isCurrentMonth = true;
                // A changed picker date reaches onDatePicked, which rebuilds the table and
                // recomputes isCurrentMonth.
                // The month buttons leave the picker behind, so it first takes the shown date.
                picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                picker.updateDate(today[0], today[1], today[2]);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Replaces the layout in place. Setup runs now only when viewPager is on item 3; otherwise
        // it waits for onResume through needsSetup.
        ViewGroup container = (ViewGroup) getView();
        if(container != null) {
            container.removeAllViewsInLayout();
            container.addView(onCreateView(activity.getLayoutInflater(), container, null));
            if(viewPager.getCurrentItem() == 3) {
                setupViews();
                refresh();
            } else {
                needsSetup = true;
            }
        }
        // Reset whether or not a view existed, so the next toggle opens the picker.
        pickerState = 0;
    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        // Kept for EntryAdapter, which is built from this context in populateTable.
        context = ctx;
        rowColors[0] = ViewHelper.resolveThemeColor(context, Attrs.even_row_color);
        rowColors[1] = ViewHelper.resolveThemeColor(context, Attrs.odd_row_color);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Also called by onConfigurationChanged to inflate a fresh layout into the existing
        // container.
        return inflater.inflate(Layouts.fragment_calendar, container, false);
    }
}

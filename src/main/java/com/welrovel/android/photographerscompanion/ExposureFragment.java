/*
 * Shows a sun-path chart and a six-row exposure list for a chosen date, time and location,
 * computed from the selected aperture, ISO and filter stops. Lifecycle callbacks restore saved
 * selections, wire listeners in setupViews and run a ten-second tick that follows the clock while
 * "now" mode is on. User actions on wheels, dialogs, the date picker, the day and minute buttons
 * or drags on the chart change calendar, currentHour, selectedItems or the filter fields, then
 * call updateExposure. updateExposure recomputes the effective f-number and ends in updateDisplay.
 * updateDisplay rebuilds chart layers only when the date or coordinates change and rebuilds the
 * list only when needsRefresh is set.
 */
package com.welrovel.android.photographerscompanion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelScrollListener;

import app.camera2.CameraData;
import app.camera2.LensData;

import app.ui.AttrIds;
import app.ui.CountdownAlarm;
import ui.DrawableIds;
import app.ui.ExposureStep;
import ui.LayoutIds;
import ui.StringIds;
import app.ui.ViewHelper;
import ui.ViewIds;

import wheel.StringWheelAdapter;

/**
 * The fragment is the click, long-click and touch listener for its own views: it is passed as both
 * listeners to ViewHelper and set directly on the sun chart.
 */
public class ExposureFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
    // Rows, associated color and string ID for the exposure list
    private final int[] rowLabels = {
            StringIds.exposureRowOuter, StringIds.exposureRowEarly, StringIds.exposureRowCenter,
            StringIds.exposureRowCenter, StringIds.exposureRowLate, StringIds.exposureRowOuter };
    /**
     * rowColors[i] pairs with rowLabels[i] in updateDisplay: the first three rows are green and
     * the last three magenta. Indexes 2 and 3 share the center label.
     */
    private final int[] rowColors = {
            Color.rgb(0, 255, 0), Color.rgb(0, 255, 0), Color.rgb(0, 255, 0),
            Color.rgb(255, 0, 255), Color.rgb(255, 0, 255), Color.rgb(255, 0, 255)};

    /**
     * Stays true until onStart or onResume runs. While it is set, updateDisplay and updateExposure
     * return at once, so no view work happens while the fragment is stopped or paused.
     */
    private boolean paused = true;
    /**
     * Set when views were re-inflated while another pager page showed, or when the aperture wheel
     * was not found. onResume then runs setupViews.
     */
    private boolean needsSetup = true;
    /**
     * Remembers the aperture wheel that last received listeners. Calling setupViews again on the
     * same wheel instance adds no duplicate listeners. A wheel re-inflated after a configuration
     * change is a new instance and gets fresh listeners.
     */
    private AbstractWheel boundWheel;
    /**
     * Serializes the body of updateDisplay, which mutates sunTrack, the calculator and the list
     * state.
     */
    private final Object lock = new Object();
    private ViewHelper controls;
    private FocalLengthHelper apertureInfo;
    private CountdownAlarm timerControl;

    private Context context;
    private Activity activity;
    private ViewPager2 viewPager;

    // Exposure tables and calculator
    private ExposureTable exposureTable;
    private SunTimesCalculator exposureCalculator;
    /**
     * Index [0] is the aperture position in exposureTable.apertureValues and apertureLabels, and
     * [1] is the ISO position in isoValues and isoLabels. loadState clamps both to the table
     * lengths.
     */
    private final int[] selectedItems = new int[2];

    // Sun position
    private final float iconScale;
    /**
     * Supplies latitude, longitude and time zone. It is passed in by the second constructor or
     * built from preferences in loadState when still null.
     */
    private CoordinateDisplay sunCalc;
    /**
     * The coordinates last applied. refreshLocation compares them with sunCalc using a tolerance
     * of 0.0001, so smaller moves trigger no recomputation.
     */
    private double latitude, longitude;
    private SkyChart sunTrack;
    /**
     * Pixel divisor in onTouch: a larger value makes the same drag move the time less.
     */
    private final float dragScale;
    /**
     * The x position from which the current drag delta is measured. It is reset after each applied
     * move, so deltas do not compound.
     */
    private float touchStartX = 0.0f;
    private boolean dragging;
    /**
     * True between a wheel's scroll start and finish. The changing listeners ignore intermediate
     * items during that time, and the finished listener stores the final one.
     */
    private boolean scrolling = false;
    private boolean ndFilter = false;
    /**
     * Integer and fractional stop parts passed to the PhotoUtils label and stop helpers. loadState
     * overwrites these initial values.
     */
    private int filterStopInt = 1, filterStopFraction = 2;
    /**
     * Forces the exposure list adapter to be rebuilt on the next updateDisplay. It is cleared once
     * the rebuild happens.
     */
    private boolean needsRefresh = false;
    /**
     * The list row last tapped. It supplies the source exposure for EquivalentExposureActivity and
     * is restored as the list scroll position after each rebuild.
     */
    private int listSelection = 0;

    // Date and time
    private Calendar calendar;
    /**
     * currentHour is the calendar's time of day as fractional hours in [0, 23.9999]. rangeAnchor
     * is the start of the one-hour window in range mode and 0.0 otherwise.
     */
    private double currentHour = 0.0, rangeAnchor = 0.0;
    /**
     * 0 means the picker is hidden and 1 means it is shown. Toggling uses 1 - mode, and the value
     * indexes pickerIcons.
     */
    private int datePickerMode;
    /**
     * Index 0 is used while live (today and real time) and index 1 otherwise.
     */
    private final int[] liveIcons =
            { DrawableIds.nowActive, DrawableIds.nowInactive };
    private final int[] pickerIcons =
            { DrawableIds.datePickerClosed, DrawableIds.datePickerOpen };

    /**
     * The no-argument Handler posts to the looper of the thread that constructs the fragment.
     */
    private final Handler handler = new Handler();
    /**
     * Reschedules itself every 10,000 ms. It advances the time only while today is selected in
     * live mode, and onPause removes it.
     */
    private final Runnable periodicUpdate = new Runnable() {
        @Override
        public void run() {
            if (todaySelected && realTime) {
                updateTime(sunCalc.timeZone);
                updateDisplay();
            }

            // Reposting even when not live keeps the loop running, so pressing "now" resumes
            // automatic updates on the next tick without a new post.
            handler.postDelayed(this, 10000);
        }
    };

    /**
     * Holds today's year, zero-based month and day in sunCalc's zone. Dates are compared through
     * the key year*10000 + month*100 + day. Month is at most 11 and day at most 31, so distinct
     * dates never share a key.
     */
    private final int[] todayDate = new int[3];
    private boolean todaySelected = true, realTime = true;

    // Variables for updateDisplay()
    private long lastDateKey = 0L;
    /**
     * The zone index last shown in the speed table and highlighted in the list. -1 means none.
     */
    private int lastSpeedIndex = -1;

    /**
     * The no-argument constructor leaves sunCalc null, so loadState builds coordinates from the
     * stored preferences.
     */
    public ExposureFragment() {
        iconScale = 0.625f;
        dragScale = 480.0f;
    }

    /**
     * Copies the coordinates at once and sets the calendar. Because sunCalc is then non-null,
     * loadState skips the preference-based location.
     */
    public ExposureFragment(float iconScale, float dragScale, CoordinateDisplay sunCalc) {
        super();

        this.iconScale = iconScale;
        this.dragScale = dragScale;
        this.sunCalc = sunCalc;

        latitude = sunCalc.latitude;
        longitude = sunCalc.longitude;
        // todaySelected and realTime are still at their initial true here, so the calendar becomes
        // "now" in the given zone.
        updateTime(sunCalc.timeZone);
    }

    @Override
    public void onStart() {
        super.onStart();

        paused = false;

        // Must precede setupViews. setupViews returns early while exposureTable is null and reads
        // selectedItems and the calendar that loadState prepares.
        loadState();

        // The pager is needed by onTouch, to block swipes during a drag, and by
        // onConfigurationChanged, to check the current page.
        viewPager = activity.findViewById(ViewIds.viewPager);
        // Cleared before setup so the onResume that follows onStart does not build the views a
        // second time.
        needsSetup = false;
        setupViews();
        updateExposure();
    }

    @Override
    public void onStop() {
        saveState();

        super.onStop();
    }

    @Override
    public void onResume() {
        paused = false;

        if (needsSetup) {
            setupViews();
            needsSetup = false;
        }

        updateExposure();

        // Each onResume posts once and each onPause removes the callback, so ticks do not pile up
        // across pause and resume cycles.
        handler.postDelayed(periodicUpdate, 10000);

        super.onResume();
    }

    @Override
    public void onPause() {
        paused = true;

        handler.removeCallbacks(periodicUpdate);

        super.onPause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Kept for formatting, adapters and theme lookups, which need a Context outside view
        // callbacks.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.exposureFragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Used for every findViewById lookup, because the widgets are found through the activity
        // rather than the fragment view.
        activity = getActivity();

        // The chart object is created once per view creation and reused. updateDisplay later feeds
        // it coordinates, tracks and the cursor.
        sunTrack = new SkyChart(getResources(), getString(StringIds.sunChartTitle), 127, 2);
        sunTrack.showSunTrack = true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The fragment's root view is reused as the container: its children are replaced by a
        // freshly inflated layout for the new configuration.
        ViewGroup container = (ViewGroup) getView();
        if (container == null)
            return;

        container.removeAllViewsInLayout();

        View view = onCreateView(activity.getLayoutInflater(), container, null);
        container.addView(view);

        // Only when the pager shows item 0 are the views rebuilt now. Otherwise setup is deferred
        // to the next onResume through needsSetup.
        if (viewPager.getCurrentItem() == 0) {
            setupViews();
            updateExposure();
        } else
            needsSetup = true;
    }

    @Override
    public void onDestroy() {
        // The timer may never have been created if setupViews returned early.
        if (timerControl != null)
            timerControl.release();

        super.onDestroy();
    }

    /**
     * Recomputes only when either coordinate moved beyond 0.0001. updateTime re-expresses or
     * resets the calendar in sunCalc's possibly new zone before the exposure refresh.
     */
    public void refreshLocation() {
        boolean latituteChanged =
                !PhotoUtils.isApproxEqual(latitude, sunCalc.latitude, 0.0001);
        boolean longitudeChanged =
                !PhotoUtils.isApproxEqual(longitude, sunCalc.longitude, 0.0001);
        boolean coordinateChanged = latituteChanged || longitudeChanged;

        if (coordinateChanged) {
            latitude = sunCalc.latitude;
            longitude = sunCalc.longitude;

            updateTime(sunCalc.timeZone);

            updateExposure();
        }
    }

    /**
     * Builds shareable text: a date and time header, the effective f-number and ISO, the filter
     * label when any stops are set, then one line per row of the list's current adapter. Without a
     * list or adapter, only the header lines are returned.
     */
    public String describeExposure() {
        String info = String.format("\n\n[ %s - %s ]\n\n",
                PhotoUtils.formatDate(calendar),
                PhotoUtils.formatTime(activity, calendar));

        info += PhotoUtils.formatLocale(Locale.getDefault(),
                "f/%.1f, ISO %d",
                apertureInfo.effectiveValue,
                exposureTable.isoValues[selectedItems[1]]);

        // Both parts zero means no filter. For example, 0 and 0 give 0 and the filter label is
        // left out.
        int totalStops = filterStopInt + filterStopFraction;
        if (totalStops != 0)
            info += String.format(", %s",
                    PhotoUtils.buildStopsLabel(filterStopInt, filterStopFraction, ndFilter, false));

        info += "\n";

        ListView stepList = activity.findViewById(ViewIds.exposureList);
        if (stepList != null) {
            ExposureListAdapter adapter =
                    (ExposureListAdapter) stepList.getAdapter();

            if (adapter != null) {
                for (int i = 0; i < adapter.getCount(); i++) {
                    ExposureStep step = adapter.getItem(i);
                    if (step != null)
                        info += String.format("%s (%s) ➜ ⌛ %s (EV₁₀₀=%s)\n",
                                step.getName(),
                                step.getDescription(),
                                step.getNotes(),
                                step.getEvText());
                }
            }
        }

        return info;
    }

    @Override
    public void onClick(View v) {
        // Looked up on every click, but only the picker toggle and "now" branches use it.
        DatePicker datePicker = activity.findViewById(ViewIds.datePicker);
        int id = v.getId();
        if (id == ViewIds.dateText || id == ViewIds.datePickerButton) {
            datePickerMode = 1 - datePickerMode;
            controls.setImageResource(ViewIds.datePickerButton, pickerIcons[datePickerMode]);

            if (datePickerMode == 0) {
                datePicker.setVisibility(View.INVISIBLE);
                datePicker.setEnabled(false);
            } else {
                datePicker.setEnabled(true);
                datePicker.setVisibility(View.VISIBLE);
            }
        } else if (id == ViewIds.previousDay) {
            calendar.add(Calendar.DATE, -1);

            // realTime is left unchanged, so stepping days only updates whether the shown date is
            // today.
            todaySelected = (calendar.get(Calendar.YEAR) * 10000 + calendar.get(Calendar.MONTH) * 100 + calendar.get(Calendar.DATE))
                    == (todayDate[0] * 10000 + todayDate[1] * 100 + todayDate[2]);
            // Leaving range mode on a day change keeps the one-hour window from pointing at a time
            // on another day.
            sunTrack.rangeMode = false;
            rangeAnchor = 0.0;
            updateDisplay();
        } else if (id == ViewIds.nextDay) {
            calendar.add(Calendar.DATE, 1);

            todaySelected = (calendar.get(Calendar.YEAR) * 10000 + calendar.get(Calendar.MONTH) * 100 + calendar.get(Calendar.DATE))
                    == (todayDate[0] * 10000 + todayDate[1] * 100 + todayDate[2]);
            sunTrack.rangeMode = false;
            rangeAnchor = 0.0;
            updateDisplay();
        } else if (id == ViewIds.nowButton) {
            // Does nothing if already live. Otherwise it returns to real time: updateTime with
            // both flags true resets the calendar to now and refreshes todayDate before the picker
            // is moved to today.
            if (!(todaySelected && realTime)) {
                realTime = true;
                todaySelected = true;

                controls.setImageResource(ViewIds.nowButton, liveIcons[0]);

                updateTime(sunCalc.timeZone);
                datePicker.updateDate(todayDate[0], todayDate[1], todayDate[2]);
                sunTrack.rangeMode = false;
                rangeAnchor = 0.0;
                updateDisplay();
            }
        } else if (id == ViewIds.filterValue) {
            // The dialog result comes back through resetCallback, which reads the chosen values
            // from PhotoUtils.
            PhotoUtils.showNdFilterDialog(
                    activity, context,
                    resetCallback,
                    0,
                    filterStopInt, filterStopFraction, ndFilter);
        } else if (id == ViewIds.timerButton) {
            timerControl.toggleView();
        } else if (id == ViewIds.timerDuration) {
            timerControl.restartIfActive();
        } else if (id == ViewIds.equivalentExposure) {
            // Passes the selected aperture value, the ISO and the exposure value of the tapped
            // list row to EquivalentExposureActivity under these keys.
            Bundle bundle = new Bundle();
            bundle.putDouble("SrcApertureValue", exposureTable.apertureValues[selectedItems[0]]);
            bundle.putInt("SrcIsoValue", exposureTable.isoValues[selectedItems[1]]);
            bundle.putDouble("SrcSpeedValue", exposureCalculator.exposureValues[listSelection]);

            Intent intent = new Intent(activity, EquivalentExposureActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (id == ViewIds.previousMinute) {
            // Steps back one minute. In range mode the result is clamped into [max(rangeAnchor,
            // 0), min(rangeAnchor + 1, 23.9999)], otherwise into [0, 23.9999]. Example:
            // currentHour 10.5 with anchor 10.0 gives 10.4833. If clamping leaves the hour
            // unchanged, moveToHour ignores the press unless the hour sits at an edge.
            double hour = sunTrack.rangeMode
                    ? Math.max(
                    Math.min(currentHour - EPSILON,
                            Math.min(rangeAnchor + 1.0, 23.9999)),
                    Math.max(rangeAnchor, 0.0))
                    : Math.max(Math.min(currentHour - EPSILON, 23.9999), 0.0);

            moveToHour(hour, currentHour == hour);
        } else if (id == ViewIds.nextMinute) {
            // Mirrors the previous-minute branch one minute forward. At 23.9999 outside range mode
            // the clamped value equals the current one, and moveToHour rolls to the next day's
            // midnight.
            double hour = sunTrack.rangeMode
                    ? Math.max(
                    Math.min(currentHour + EPSILON,
                            Math.min(rangeAnchor + 1.0, 23.9999)),
                    Math.max(rangeAnchor, 0.0))
                    : Math.max(Math.min(currentHour + EPSILON, 23.9999), 0.0);

            moveToHour(hour, currentHour == hour);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        int id = v.getId();
        if (id == ViewIds.sunChart) {
            if (!dragging) {
                sunTrack.rangeMode = !sunTrack.rangeMode;
                if (sunTrack.rangeMode) {
                    rangeAnchor = currentHour - 0.5;
                    sunTrack.buildDayStrip(currentHour);
                } else
                    rangeAnchor = 0.0;

                updateDisplay();
            }

            return true;
        } else if (id == ViewIds.timerButton) {
            // A long press on the timer button resumes the countdown.
            timerControl.resumeTimer();

            return true;
        }

        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == ViewIds.sunChart) {
            float touchX = event.getX();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Reports a click on touch down, as Android expects of views that handle
                    // touches themselves.
                    v.performClick();

                    touchStartX = touchX;
                    // Pager swipes are blocked until ACTION_UP, so horizontal drags on the chart
                    // move the time instead of the page.
                    viewPager.setUserInputEnabled(false);
                    // Let the view go on handling the gesture (long click)
                    return false;
                case MotionEvent.ACTION_MOVE:
                    dragging = true;

                    double step, hour;
                    // Pixels moved since the last applied move, or since touch down.
                    float deltaRaw = (touchX - touchStartX);
                    if (sunTrack.rangeMode) {
                        // In range mode the step is 100/(dragScale*99) hours per pixel. With
                        // dragScale 480 that is about 0.0021 hours, so 480 pixels move about 1.01
                        // hours.
                        step = 100.0 / (dragScale * 99.0);
                        hour = Math.max(
                                Math.min(currentHour + deltaRaw * step,
                                        Math.min(rangeAnchor + 1.0, 23.9999)),
                                Math.max(rangeAnchor, 0.0));
                    } else {
                        // In normal mode the step is 800/(dragScale*33) hours per pixel. With
                        // dragScale 480 that is about 0.0505 hours, or 3 minutes, so 480 pixels
                        // cover about 24.2 hours.
                        step = 800.0 / (dragScale * 33.0);
                        hour = Math.max(Math.min(currentHour + deltaRaw * step, 23.9999), 0.0);
                    }

                    // A move within one step of the current hour counts as saturated. The start
                    // point is kept so small moves accumulate. At the 0 or 23.9999 edges it is
                    // reset anyway, so holding against an edge rolls the day only once per touch
                    // event.
                    boolean isSaturated = PhotoUtils.isApproxEqual(currentHour, hour, step);
                    if (!isSaturated || hour == 0.0 || hour == 23.9999)
                        touchStartX = touchX;

                    moveToHour(hour, isSaturated);
                    break;
                case MotionEvent.ACTION_UP:
                    // Ends the drag so the next long click can toggle range mode again, and gives
                    // swipes back to the pager.
                    dragging = false;
                    viewPager.setUserInputEnabled(true);

                    // Let the view see the release so it ends the pending long click
                    return false;
            }
        }

        // Other sunChart events are consumed. Other views also return true here.
        return true;
    }

    /**
     * Binds ExposureStep rows to the exposureRow layout. Recycled rows keep their text views in a
     * ViewHolder tag, so findViewById runs only when a row is first inflated.
     */
    private class ExposureListAdapter extends ArrayAdapter<ExposureStep> {
        private ExposureListAdapter(Context context, List<ExposureStep> items) {
            super(context, 0, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ExposureStep step = getItem(position);
            if (step != null) {
                ViewHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).
                            inflate(LayoutIds.exposureRow, parent, false);

                    holder = new ViewHolder();
                    // The stored views receive the step's name, description, notes and EV text in
                    // stepName, stepDescription, stepNotes and stepEv respectively.
                    holder.setEvText(convertView.findViewById(ViewIds.stepName));
                    holder.setNameText(convertView.findViewById(ViewIds.stepDescription));
                    holder.setTimeText(convertView.findViewById(ViewIds.stepNotes));
                    holder.setDetailText(convertView.findViewById(ViewIds.stepEv));
                    convertView.setTag(holder);
                } else
                    holder = (ViewHolder) convertView.getTag();

                holder.getEvText().setText(step.getName());
                // The value from getIndex is applied as the text color of the name view.
                holder.getEvText().setTextColor(step.getIndex());
                holder.getNameText().setText(step.getDescription());
                holder.getTimeText().setText(step.getNotes());
                holder.getDetailText().setText(step.getEvText());

                // Only the row matching the current zone index gets the translucent gray
                // highlight. Other rows are set transparent explicitly, which also clears a
                // highlight left on a recycled view.
                if (lastSpeedIndex == position)
                    convertView.setBackgroundColor(Color.argb(112, 144, 144, 144));
                else
                    convertView.setBackgroundColor(Color.argb(0, 0, 0, 0));
            }

            return convertView;
        }

        private class ViewHolder {
            private TextView evText;
            private TextView nameText;
            private TextView timeText;
            private TextView detailText;

            private void setEvText(TextView evText) {
                this.evText = evText;
            }

            private void setNameText(TextView nameText) {
                this.nameText = nameText;
            }

            private void setTimeText(TextView timeText) {
                this.timeText = timeText;
            }

            private void setDetailText(TextView detailText) {
                this.detailText = detailText;
            }

            private TextView getEvText() {
                return evText;
            }

            private TextView getNameText() {
                return nameText;
            }

            private TextView getTimeText() {
                return timeText;
            }

            private TextView getDetailText() {
                return detailText;
            }
        }
    }

    /**
     * Handles the aperture and ISO text dialogs. dialog.currentValue is 0 for aperture and 1 for
     * ISO, the ids passed by onApertureClicked and onIsoClicked, and it picks the wheel to move.
     * Unparseable text falls back to the lens's maximum aperture or the camera's minimum ISO, and
     * exposureTable maps the value to a wheel index.
     */
    private final PhotoUtils.InputCallback refreshCallback = new PhotoUtils.InputCallback() {
        @Override
        public void onDone() {
            // The dialog outcome is read from the shared static PhotoUtils.cfg, not from callback
            // arguments.
            PhotoUtils.DialogConfig dialog = PhotoUtils.cfg;
            if (dialog.confirmed) {
                final int[] WHEEL_IDS = {ViewIds.apertureWheel, ViewIds.isoWheel};
                AbstractWheel wheel = activity.findViewById(WHEEL_IDS[dialog.currentValue]);
                if (wheel != null) {
                    switch (dialog.currentValue) {
                        case 0:
                            double requestedValue = PhotoUtils.parseDoubleOr(
                                    dialog.text,
                                    ((LensData) exposureTable.lens.result.getData()).getApertureMax());
                            wheel.setCurrentItem(exposureTable.apertureIndex(requestedValue));

                            break;

                        case 1:
                            int requestedIndex = PhotoUtils.parseIntOr(
                                    dialog.text,
                                    ((CameraData) exposureTable.camera.cameraEntry.getData()).getIsoMin());
                            wheel.setCurrentItem(exposureTable.isoIndex(requestedIndex));

                            break;
                    }

                    updateExposure();
                }
            }
        }
    };

    private final PhotoUtils.SelectionCallback resetCallback = this::resetFilterStop;

    // One minute, in hours
    private static final double EPSILON = 1.0 / 60.0;

    /**
     * Returns without change when filterStopInt is -1. In ND mode the caller's fraction is ignored
     * and replaced by ndFractions[filterStopInt], so the integer part must index within the
     * table's 24 entries.
     */
    private void setFilterStop(int filterStopInt, int filterStopFraction, boolean ndFilter) {
        if (filterStopInt == -1)
            return;

        final int[] ndFractions = {0, 0, 0, 0, 0, 0, 0, 4, 0, 4, 0, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

        this.ndFilter = ndFilter;
        this.filterStopInt = filterStopInt;
        this.filterStopFraction = ndFilter ? ndFractions[filterStopInt] : filterStopFraction;
        controls.setText(ViewIds.filterTitle, getString(ndFilter ? StringIds.ndFilterTitle : StringIds.filterStopsTitle));

        // Uses the stored fraction, which in ND mode comes from the table rather than the
        // argument.
        String filterLabel = PhotoUtils.buildStopsLabel(filterStopInt, this.filterStopFraction, ndFilter, true);
        controls.setHtmlTextById(ViewIds.filterValue, filterLabel);
    }

    // Update the chart display when the date or time changes
    private void updateDisplay() {
        // Returns early when paused or detached. loadState and setupViews must already have run,
        // because the body dereferences controls, sunTrack, calendar, exposureTable and
        // exposureCalculator.
        if (paused || activity == null)
            return;

        synchronized (lock) {
            controls.setImageResource(ViewIds.nowButton, liveIcons[(todaySelected && realTime) ? 0 : 1]);

            controls.setText(ViewIds.dateText,
                    String.format("%s\n%s", PhotoUtils.formatDate(calendar), PhotoUtils.formatTime(context, calendar)));

            // DAY_OF_MONTH and DATE are the same field, so this key matches the one built from
            // todayDate elsewhere.
            long dateKey = calendar.get(Calendar.YEAR) * 10000L +
                    calendar.get(Calendar.MONTH) * 100 + calendar.get(Calendar.DAY_OF_MONTH);

            boolean coordsChanged = !PhotoUtils.isApproxEqual(sunTrack.latitude, latitude, 0.0001) ||
                    !PhotoUtils.isApproxEqual(sunTrack.longitude, longitude, 0.0001);
            // A location change also counts as a date change, because the day's tracks and
            // background depend on the coordinates.
            boolean dateChanged = lastDateKey != dateKey || coordsChanged;

            if (coordsChanged) {
                sunTrack.latitude = latitude;
                sunTrack.longitude = longitude;
                // The chart is mirrored for latitudes from the equator northward.
                sunTrack.mirrored = latitude >= 0;
            }

            // The sun's current position is refreshed on every call. Tracks and background are
            // rebuilt only on a date or location change.
            sunTrack.updateSunNow(calendar);

            if (dateChanged) {
                sunTrack.updateTracks(calendar);
                sunTrack.buildBackground();
                lastDateKey = dateKey;
            }

            controls.setImageDrawable(ViewIds.sunChart, sunTrack.renderCursor(rangeAnchor, currentHour, calendar));

            // Recomputes the bands from location, effective f-number, ISO, filter stops and time.
            // The returned flag is ORed into needsRefresh, so a flag set earlier survives.
            boolean featureToggled = exposureCalculator.update(
                    latitude, longitude,
                    apertureInfo.effectiveValue,
                    exposureTable.isoValues[selectedItems[1]],
                    PhotoUtils.computeStopsValue(filterStopInt, filterStopFraction, ndFilter),
                    calendar);
            needsRefresh = needsRefresh || featureToggled;

            String sunAltRaw = PhotoUtils.formatLocale(Locale.getDefault(), "(↑ %.2f°)", exposureCalculator.sunAltitude);
            controls.setTextAndColor(ViewIds.sunAltitude, sunAltRaw, ViewHelper.resolveThemeColor(context, AttrIds.iconColor));

            TableLayout tableLayout = activity.findViewById(ViewIds.speedTable);

            // The speed table changes only on today's date and only when the zone changes. The
            // shown figure is floor(1 / (exposure × crop factor)): exposure 0.004 with crop 1.5
            // gives 1/0.006 = 166.7, shown as 166.
            if (todaySelected && lastSpeedIndex != exposureCalculator.zoneIndex && tableLayout != null) {
                lastSpeedIndex = exposureCalculator.zoneIndex;

                if (lastSpeedIndex != -1) {
                    tableLayout.setVisibility(View.VISIBLE);

                    controls.setText(ViewIds.speedText,
                            PhotoUtils.formatLocale(Locale.getDefault(),
                                    "%d",
                                    (int) Math.floor(1.0
                                            / (exposureCalculator.exposureValues[lastSpeedIndex] * exposureTable.getCropFactor()))));

                    controls.setImageResource(ViewIds.speedIcon,
                            PhotoUtils.pickFilterLevel(
                                    exposureCalculator.exposureValues[exposureCalculator.zoneIndex],
                                    ((CameraData) exposureTable.camera.cameraEntry.getData()).stabStops));

                    // The zone's exposure value is rounded and multiplied by 1000 before reaching
                    // the timer.
                    timerControl.update(Math.round(exposureCalculator.exposureValues[exposureCalculator.zoneIndex]) * 1000L);
                }

                // The list is rebuilt so the row highlight follows the new zone index.
                needsRefresh = true;
            }

            // The table is hidden whenever there is no zone, whether or not today is selected.
            if (exposureCalculator.zoneIndex == -1 && tableLayout != null)
                tableLayout.setVisibility(View.GONE);

            // Fill the exposure list
            ListView stepList = activity.findViewById(ViewIds.exposureList);
            if (stepList != null && needsRefresh) {
                // Always six rows, matching rowLabels and rowColors. The calculator's bandLabels,
                // exposureValues and bandEv100 must hold at least six entries.
                List<ExposureStep> data = new ArrayList<>();
                for (int i = 0; i < 6; i++) {
                    data.add(new ExposureStep(getString(rowLabels[i]),
                            rowColors[i],
                            exposureCalculator.bandLabels[i],
                            exposureTable.formatSpeed(exposureCalculator.exposureValues[i]),
                            exposureCalculator.bandEv100[i]));
                }

                // A new adapter is installed on each refresh. setSelection scrolls back to the row
                // the user last tapped.
                stepList.setAdapter(new ExposureListAdapter(context, data));
                stepList.setItemChecked(0, true);
                stepList.setSelection(listSelection);

                needsRefresh = false;
            }
        }
    }

    // Update exposure parameters when aperture or ISO changes
    private void updateExposure() {
        // updateFNumber must run before updateDisplay, because updateDisplay reads
        // apertureInfo.effectiveValue for the calculation.
        if (paused || activity == null)
            return;

        apertureInfo.updateFNumber(exposureTable.apertureValues[selectedItems[0]], exposureTable.getCropFactor(),
                ViewIds.apertureValue, ViewIds.apertureDetail);
        updateDisplay();
    }

    /**
     * In live mode the calendar is reset to now. Otherwise the chosen instant is kept and
     * re-expressed in the new zone. todayDate always records today's date in the zone, and it is
     * the reference that todaySelected is compared against.
     */
    private void updateTime(TimeZone timeZone) {
        if (todaySelected && realTime)
            calendar = Calendar.getInstance(timeZone);
        else
            calendar = PhotoUtils.copyCalendarInZone(calendar, timeZone);

        // Fractional hour example: 14:30:36 gives 14 + 30/60 + 36/3600 = 14.51.
        currentHour = calendar.get(Calendar.HOUR_OF_DAY)
                + calendar.get(Calendar.MINUTE) / 60.0
                + calendar.get(Calendar.SECOND) / 3600.0;
        // Today is read separately because the calendar may hold another day when not live.
        Calendar now = Calendar.getInstance(timeZone);
        todayDate[0] = now.get(Calendar.YEAR);
        todayDate[1] = now.get(Calendar.MONTH);
        todayDate[2] = now.get(Calendar.DATE);
    }

    private void resetFilterStop() {
        // The dialog's choices are read from static PhotoUtils fields. needsRefresh is set because
        // the list speeds depend on the filter stops.
        setFilterStop(PhotoUtils.selectedFirst, PhotoUtils.selectedSecond, PhotoUtils.stopsMode);

        needsRefresh = true;
        updateExposure();
    }

    // Listener callbacks

    private void onApertureScrolled(AbstractWheel wheel, int oldValue, int newValue) {
        // Mid-scroll items are ignored while scrolling is true, and onScrollingFinished stores the
        // final item.
        if (!scrolling)
            selectedItems[0] = newValue;
    }

    private void onApertureClicked(AbstractWheel wheel, int value) {
        // The aperture dialog opens only while the date picker is hidden.
        if (datePickerMode == 0) {
            PhotoUtils.showApertureDialog(
                    activity, context, 0,
                    exposureTable.apertureLabels[selectedItems[0]],
                    refreshCallback);
        }
    }

    private void onIsoScrolled(AbstractWheel wheel, int oldValue, int newValue) {
        if (!scrolling)
            selectedItems[1] = newValue;
    }

    private void onIsoClicked(AbstractWheel wheel, int value) {
        // The ISO dialog opens only while the date picker is hidden, and it reports back through
        // refreshCallback with id 1.
        if (datePickerMode == 0) PhotoUtils.showIntegerDialog(
                activity, context, 1,
                exposureTable.isoLabels[selectedItems[1]],
                refreshCallback);
    }

    private void onRowSelected(AdapterView<?> parent, View view, int position, long id) {
        listSelection = position;
    }

    private void onDateSet(DatePicker view, int year, int month, int day) {
        datePickerMode = 0;
        // Both dates are encoded with the year*10000 + month*100 + day key, so the calendar and
        // the picker's zero-based month compare directly.
        int dateA = calendar.get(Calendar.YEAR) * 10000 +
                calendar.get(Calendar.MONTH) * 100 + calendar.get(Calendar.DATE);
        int dateB = year * 10000 + month * 100 + day;
        if (dateA != dateB) {
            controls.setImageResource(ViewIds.datePickerButton, pickerIcons[datePickerMode]);
            view.setVisibility(View.INVISIBLE);
            view.setEnabled(false);

            // When the pick moves onto or off today, realTime and todaySelected switch together.
            // Picking today resets the calendar to the live time.
            boolean isSameDay = (dateB == (todayDate[0] * 10000 + todayDate[1] * 100 + todayDate[2]));
            if (isSameDay != todaySelected) {
                realTime = todaySelected = isSameDay;
                if (todaySelected)
                    updateTime(sunCalc.timeZone);
            }

            if (!todaySelected) {
                // For another day, only the date is replaced and the time of day is kept.
                calendar.set(year, month, day);
            }

            updateDisplay();
        }
    }

    // Preferences management

    private void loadState() {
        // Defaults apply when nothing is saved: aperture index 6, ISO index 0, ND mode on and zero
        // stops.
        SharedPreferences settings = activity.getSharedPreferences(
                ExposureFragment.class.getName(), Context.MODE_PRIVATE);
        selectedItems[0] = settings.getInt("ApertureItem", 6);
        selectedItems[1] = settings.getInt("ISOItem", 0);
        ndFilter = settings.getBoolean("NdFilter", true);
        filterStopInt = settings.getInt("FilterStopIntIndex", 0);
        filterStopFraction = settings.getInt("FilterStopFractionIndex", 0);

        // Only the no-argument constructor reaches this branch. It restores the location from the
        // SunActivity preferences; the last argument is 0 for a local location and 1 otherwise.
        if (sunCalc == null) {
            SharedPreferences preferences = activity.getSharedPreferences(SunActivity.class.getName(), Context.MODE_PRIVATE);
            sunCalc = new CoordinateDisplay(activity, 0.0001);
            sunCalc.setCoordinates(preferences.getFloat("Latitude", 48.856613F),
                    preferences.getFloat("Longitude", 2.352222F),
                    preferences.getFloat("Altitude", 46.0F),
                    preferences.getString("TimeZoneID", ""),
                    preferences.getBoolean("LocalLocation", true) ? 0 : 1);
            updateTime(sunCalc.timeZone);
        }

        // exposureTable is rebuilt on every start, so its lengths can differ from the ones the
        // saved indexes came from.
        exposureTable = new ExposureTable(activity);
        exposureTable.setRange(1.0, 181.0);

        // Clamps indexes saved against a longer table into range.
        selectedItems[0] = Math.min(selectedItems[0], exposureTable.apertureLabels.length - 1);
        selectedItems[1] = Math.min(selectedItems[1], exposureTable.isoLabels.length - 1);
    }

    /**
     * Writes the same keys loadState reads. It also removes "NdFilterdItem", a key loadState never
     * reads.
     */
    private void saveState() {
        SharedPreferences settings = activity.getSharedPreferences(
                ExposureFragment.class.getName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("ApertureItem", selectedItems[0]);
        editor.putInt("ISOItem", selectedItems[1]);
        editor.putBoolean("NdFilter", ndFilter);
        editor.putInt("FilterStopIntIndex", filterStopInt);
        editor.putInt("FilterStopFractionIndex", filterStopFraction);
        editor.remove("NdFilterdItem");
        editor.apply();
    }

    private void setupViews() {
        // Returns early before onViewCreated or loadState, so onStart must run loadState first.
        if (activity == null || exposureTable == null)
            return;

        controls = new ViewHelper(activity, this, this, iconScale);

        apertureInfo = new FocalLengthHelper(activity, ((CameraData) exposureTable.camera.cameraEntry.getData()).focalEquiMode);

        // An existing CountdownAlarm is rebound to the re-inflated views rather than replaced.
        if (timerControl == null)
            timerControl = new CountdownAlarm(activity, ViewIds.timerButton, ViewIds.timerText, ViewIds.timerDuration);
        else
            timerControl.rebind(activity, ViewIds.timerButton, ViewIds.timerText, ViewIds.timerDuration);

        exposureCalculator = new SunTimesCalculator(activity);

        // Aperture list
        AbstractWheel apertureWheel = controls.setupSlider(
                ViewIds.apertureWheel,
                LayoutIds.wheelItem,
                selectedItems[0],
                new StringWheelAdapter(context, exposureTable.apertureLabels));
        // bind is derived from the aperture wheel alone and also gates the ISO wheel's listeners,
        // on the assumption that both wheels are re-inflated together.
        boolean bind = apertureWheel != boundWheel;
        boundWheel = apertureWheel;
        if (apertureWheel != null && bind) {
            apertureWheel.addChangingListener(this::onApertureScrolled);

            apertureWheel.addScrollingListener(new OnWheelScrollListener() {
                @Override
                public void onScrollingFinished(AbstractWheel wheel) {
                    scrolling = false;
                    selectedItems[0] = wheel.getCurrentItem();
                    needsRefresh = true;
                    updateExposure();
                }

                @Override
                public void onScrollingStarted(AbstractWheel wheel) {
                    scrolling = true;
                }
            });

            apertureWheel.addClickingListener(this::onApertureClicked);
        } else if (apertureWheel == null)
            needsSetup = true;

        // ISO list
        AbstractWheel isoWheel = controls.setupSlider(
                ViewIds.isoWheel,
                LayoutIds.wheelItem,
                selectedItems[1],
                new StringWheelAdapter(context, exposureTable.isoLabels));
        if (isoWheel != null && bind) {
            isoWheel.addChangingListener(this::onIsoScrolled);

            isoWheel.addScrollingListener(new OnWheelScrollListener() {
                @Override
                public void onScrollingFinished(AbstractWheel wheel) {
                    scrolling = false;
                    selectedItems[1] = wheel.getCurrentItem();
                    needsRefresh = true;
                    updateExposure();
                }

                @Override
                public void onScrollingStarted(AbstractWheel wheel) {
                    scrolling = true;
                }
            });

            isoWheel.addClickingListener(this::onIsoClicked);
        }

        ListView stepList = activity.findViewById(ViewIds.exposureList);
        if (stepList != null) stepList.setOnItemClickListener(this::onRowSelected);

        controls.setClickListenerEnabled(ViewIds.filterValue, true);
        // Reapplies the filter title and label to freshly inflated views.
        setFilterStop(filterStopInt, filterStopFraction, ndFilter);

        controls.setListenersEnabled(ViewIds.timerButton, true, true);
        controls.setClickListenerEnabled(ViewIds.timerDuration, true);

        controls.setClickListenerEnabled(ViewIds.equivalentExposure, true);

        controls.setImageTint(ViewIds.equivalentExposureIcon,
                ViewHelper.resolveThemeColor(context, AttrIds.iconColor),
                PorterDuff.Mode.SRC_IN);

        controls.setClickListenerEnabled(ViewIds.previousDay, true);
        controls.setClickListenerEnabled(ViewIds.dateText, true);
        controls.setClickListenerEnabled(ViewIds.datePickerButton, true);
        controls.setClickListenerEnabled(ViewIds.nextDay, true);

        DatePicker datePicker = activity.findViewById(ViewIds.datePicker);
        // The picker starts at the calendar's date and reports changes to onDateSet.
        if (datePicker != null)
            datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DATE), this::onDateSet);

        controls.setClickListenerEnabled(ViewIds.nowButton, true);

        ImageView imageView = activity.findViewById(ViewIds.sunChart);
        // The chart receives this fragment's touch and long-click handling. Touch down returns
        // false, so the long click can still fire.
        if (imageView != null) {
            imageView.setOnTouchListener(this);
            imageView.setOnLongClickListener(this);
        }

        controls.setClickListenerEnabled(ViewIds.previousMinute, true);
        controls.setClickListenerEnabled(ViewIds.nextMinute, true);
    }

    /**
     * doRoundHour true means the hour did not change, and the call is ignored unless it sits at an
     * edge. A value at or below 0 moves to 23:59:59.999 of the previous day, and one at or above
     * 23.9999 moves to midnight of the next day. Any applied move ends live mode, and
     * todaySelected is recomputed against todayDate.
     */
    private void moveToHour(double newHour, boolean doRoundHour) {
        if (doRoundHour && (newHour != 0.0 && newHour != 23.9999))
            return;

        realTime = false;

        if (newHour <= 0.0) {
            calendar.add(Calendar.DATE, -1);
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            calendar.set(Calendar.MILLISECOND, 999);
            currentHour = 23.9999;
        } else if (newHour >= 23.9999) {
            calendar.add(Calendar.DATE, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            currentHour = 0.0;
        } else {
            currentHour = newHour;
            calendar = PhotoUtils.setTimeOfDay(calendar, newHour);
        }
        todaySelected = (calendar.get(Calendar.YEAR) * 10000 + calendar.get(Calendar.MONTH) * 100 + calendar.get(Calendar.DATE))
                == (todayDate[0] * 10000 + todayDate[1] * 100 + todayDate[2]);

        updateExposure();
    }
}

/*
 * Shows one day's sun timetable for a single location as eight label/value rows. The rows are
 * rendered as bold-labelled HTML in the fragment's layout and kept for a plain-text share string.
 * The location comes either from the CoordinateDisplay passed to the constructor or, with the
 * no-argument constructor, from the sun screen's shared preferences read in onStart. onStart
 * always runs fillData, and refreshData runs it again only after the coordinates move. fillData
 * stores the rows and the date in fields that describeSun reads, so describeSun relies on an
 * earlier fillData run.
 */
package com.welrovel.android.photographerscompanion;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.Calendar;

import app.ui.ViewHelper;

/**
 * Sun page listing today's twilight crossings, sunrise and sunset, golden hour, solar noon and
 * day length for the sunCalc location.
 */
public class SunDataFragment extends Fragment {
    /**
     * Size factor handed to ViewHelper when the text is written; the no-argument constructor sets
     * it to 0.625.
     */
    private final float scale;
    private CoordinateDisplay sunCalc;
    private Activity activity;
    /**
     * Coordinates used by the last fill, which refreshData compares against so that tiny moves do
     * not rebuild the page.
     */
    private double lastLatitude, lastLongitude;
    /**
     * Clock in the location's zone, taken at the last fill; describeSun prints its date.
     */
    private Calendar today;
    /**
     * Eight {label, value} pairs in display order: four twilight bands, sunrise-sunset, golden
     * hour, solar noon and day length. fillData replaces every entry on each run.
     */
    private final String[][] rows = new String[8][];

    /**
     * Leaves sunCalc null; onStart builds it from the sun screen's saved location.
     */
    public SunDataFragment() {
        scale = 0.625f;
    }

    /**
     * Records the starting coordinates so that the first refreshData reacts only to a later change
     * of the shared display.
     */
    public SunDataFragment(float scale, CoordinateDisplay sunCalc) {
        this.scale = scale;
        this.sunCalc = sunCalc;
        lastLatitude = sunCalc.latitude;
        lastLongitude = sunCalc.longitude;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sun_data, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The activity is only set here, and fillData returns early while it is null, so a
        // refreshData before onStart changes nothing.
        activity = getActivity();
        if (sunCalc == null) {
            // Without saved values, this falls back to the literal coordinates and altitude, an
            // empty zone id and mode 0. Mode 1 is passed only when LocalLocation is stored as
            // false.
            SharedPreferences preferences = activity.getSharedPreferences(SunActivity.class.getName(),
                    Context.MODE_PRIVATE);
            sunCalc = new CoordinateDisplay(activity, 0.0001);
            sunCalc.setCoordinates(
                    preferences.getFloat("Latitude", 48.856613F),
                    preferences.getFloat("Longitude", 2.352222F),
                    preferences.getFloat("Altitude", 46.0F),
                    preferences.getString("TimeZoneID", ""),
                    !preferences.getBoolean("LocalLocation", true) ? 1 : 0);
            // Taken after setCoordinates so that refreshData compares against the values the
            // display actually holds.
            lastLatitude = sunCalc.latitude;
            lastLongitude = sunCalc.longitude;
        }
        fillData();
    }

    /**
     * Refills the page when the location moved by 0.0001° or more.
     */
    public void refreshData() {
        // Both axes use the 0.0001 tolerance given to the display in onStart. The remembered
        // values change before the refill, so the next call compares against this location.
        if (!PhotoUtils.isApproxEqual(lastLatitude, sunCalc.latitude, 0.0001)
                || !PhotoUtils.isApproxEqual(lastLongitude, sunCalc.longitude, 0.0001)) {
            lastLatitude = sunCalc.latitude;
            lastLongitude = sunCalc.longitude;
            fillData();
        }
    }

    public String describeSun() {
        // Produces a bracketed date header after two blank lines, then one "label: value" line per
        // row in the same order as the page.
        String info = "\n\n[ " + PhotoUtils.formatDateShort(today) + " ]\n\n";
        for (String[] row : rows)
            info = info.concat(row[0] + ": " + row[1] + "\n");
        return info;
    }

    private void fillData() {
        if (activity == null)
            return;
        // A fresh Calendar in the location's zone, so the rows describe that place's local date
        // rather than the device's.
        today = Calendar.getInstance(sunCalc.timeZone);
        double lat = sunCalc.latitude, lon = sunCalc.longitude;
        double[] sun = SunTimesCalculator.sunriseSunsetTimes(today, lat, lon);
        // State 1 from sunriseSunsetTimes means the sun never sets and -1 that it never rises;
        // only state 0 has real rise and set hours at indexes 1 and 2.
        String riseSet = sun[0] == 1 ? getString(R.string.sun_always_up)
                : sun[0] == -1 ? getString(R.string.sun_always_down) : formatRange(new double[]{sun[1], sun[2]});
        // twilightTimes returns {-1, -1} when the sun does not reach the angle that day, and
        // formatRange passes those -1 values to formatTimePlain unchanged.
        rows[0] = new String[]{getString(R.string.sun_data_astronomical),
                formatRange(SunTimesCalculator.twilightTimes(today, lat, lon, -18.0))};
        rows[1] = new String[]{getString(R.string.sun_data_nautical),
                formatRange(SunTimesCalculator.twilightTimes(today, lat, lon, -12.0))};
        rows[2] = new String[]{getString(R.string.sun_data_civil),
                formatRange(SunTimesCalculator.twilightTimes(today, lat, lon, -6.0))};
        rows[3] = new String[]{getString(R.string.sun_data_blue_hour),
                formatRange(SunTimesCalculator.twilightTimes(today, lat, lon, -4.0))};
        rows[4] = new String[]{getString(R.string.sun_data_sunrise), riseSet};
        // The +6° crossings are the morning moment the sun climbs past 6° and the evening moment
        // it drops below.
        rows[5] = new String[]{getString(R.string.sun_data_golden_hour),
                formatRange(SunTimesCalculator.twilightTimes(today, lat, lon, 6.0))};
        // No transit is shown on a day the sun stays down
        rows[6] = new String[]{getString(R.string.sun_data_noon), PhotoUtils.formatTimePlain(
                sun[0] == -1 ? -1 : SunTimesCalculator.solarNoon(today, lon), activity)};
        // sun[3] is 24 when the sun never sets, 0 when it never rises, otherwise set minus rise in
        // hours.
        rows[7] = new String[]{getString(R.string.sun_data_day_length),
                PhotoUtils.formatDurationLocalized(activity, sun[3])};

        // Each row becomes "<b>label</b>: value<br>", so the labels show in bold with one row per
        // line.
        StringBuilder html = new StringBuilder();
        for (String[] row : rows)
            html.append("<b>").append(row[0]).append("</b>: ").append(row[1]).append("<br>");
        ViewHelper helper = new ViewHelper(activity, null, scale);
        helper.setText(R.id.sunDataDate, PhotoUtils.formatDateShort(today));
        helper.setHtmlTextById(R.id.sunDataText, html.toString());
    }

    /**
     * Expects a {start, end} pair in local clock hours and joins the two formatted times with " -
     * ".
     */
    private String formatRange(double[] times) {
        return PhotoUtils.formatTimePlain(times[0], activity) + " - " + PhotoUtils.formatTimePlain(times[1], activity);
    }
}

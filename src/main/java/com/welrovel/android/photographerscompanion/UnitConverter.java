/*
 * Converts distances and speeds between a selected display unit and meters, millimeters or meters
 * per second, using parallel arrays of unit names and factors. The constructor takes the unit
 * system from the saved "UnitDistance" preference or, if none is stored, from the locale through
 * detectSystem, where SI maps to 0 and UK or US to 1. selectDistanceGroup and selectSpeedGroup
 * then narrow the arrays to the metric or imperial slice of one group, and setDistanceUnit or
 * setSpeedUnit picks an entry within it. Every conversion multiplies or divides by the factor at
 * the selected index.
 */
package com.welrovel.android.photographerscompanion;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.icu.util.LocaleData;
import android.icu.util.ULocale;
import android.os.Build;

import java.util.Arrays;
import java.util.Locale;

public class UnitConverter {
    public enum MeasurementSystem {
        /**
         * SI system
         **/
        SI, // e.g. FR (France)
        /**
         * UK system
         **/
        UK, // e.g. GB (United Kingdom)
        /**
         * US system
         **/
        US    // e.g. US (United States) - is outside the SI system
    }

    /**
     * Each name array lines up entry by entry with its ToMeters and ToMm arrays; metric units come
     * first and imperial after, and the group slices rely on that order.
     */
    private final String[] distanceUnits = {"cm", "m", "km", "in", "ft", "yd", "mi"};
    private final double[] distanceToMeters = {0.01, 1d, 1000d, 0.0254, 0.3048, 0.9144, 1609.34};
    public String[] unitNames;
    private final double[] distanceToMm = {10d, 1000d, 1000000d, 25.4, 304.8, 914.4, 1609340d};
    private final String[] shortDistanceUnits = {"mm", "cm", "m", "in", "ft"};
    private final double[] shortDistanceToMeters = {0.001, 0.01, 1d, 0.0254, 0.3048};
    private final double[] shortDistanceToMm = {1d, 10d, 1000d, 25.4, 304.8};
    private final String[] heightUnits = {"m", "ft"};
    private final double[] heightToMeters = {1d, 0.3048};
    private final double[] heightToMm = {1000d, 304.8};
    private final String[] cmInchUnits = {"cm", "in"};
    private final double[] cmInchToMeters = {0.01, 0.0254};
    private final double[] cmInchToMm = {10d, 25.4};
    private final String[] lengthUnits = {"cm", "m", "in", "ft"};
    private final double[] lengthToMeters = {0.01, 1d, 0.0254, 0.3048};
    private final double[] lengthToMm = {10d, 1000d, 25.4, 304.8};
    private final String[] rangeUnits = {"m", "km", "ft", "yd", "mi"};
    private final double[] rangeToMeters = {1d, 1000d, 0.3048, 0.9144, 1609.34};
    private final double[] rangeToMm = {1000d, 1000000d, 304.8, 914.4, 1609340d};
    public String[] speedUnitNames;
    private final String[] speedUnits = {"km/h", "m/s", "mph", "fps"};
    /**
     * Factors to m/s in the order of speedUnits; 36 km/h times 0.27777… gives 10 m/s.
     */
    private final double[] speedToMs = {0.2777777777777778, 1d, 0.44704, 0.3048};
    /**
     * Active slices; the group selectors replace them, and the selected indices point into them.
     */
    private double[] speedFactors;
    private double[] unitToMm;
    private double[] unitToMeters;
    /**
     * 0 means SI; any other value selects the imperial slices.
     */
    private int unitSystem;
    private int unitIndex;
    /**
     * Where the active speed slice starts within speedUnits: 0 for km/h and m/s, 2 for mph and
     * fps.
     */
    private int speedOffset;
    /**
     * Selected unit
     **/
    private int speedIndex;

    UnitConverter(Activity activity) {
        // Load status from the preferences
        final SharedPreferences prefs = activity.getSharedPreferences(MainActivity.class.getName(), Context.MODE_PRIVATE);
        // -1 marks that no choice is saved; only then is the locale consulted.
        unitSystem = prefs.getInt("UnitDistance", -1);
        if (unitSystem < 0) {
            // UK and US both map to 1, so they share the imperial slices.
            unitSystem = detectSystem() == MeasurementSystem.SI ? 0 : 1;
        }
        // Configure the default values
        unitNames = distanceUnits;
        // Until a group is selected, the full seven-unit distance list and four-unit speed list
        // are active, with the first entry selected.
        unitToMeters = distanceToMeters;
        unitToMm = distanceToMm;
        unitIndex = 0;
        speedUnitNames = speedUnits;
        speedFactors = speedToMs;
        speedOffset = 0;
        speedIndex = 0;
    }

    public static MeasurementSystem detectSystem() {
        // If running on Android 9 or later, use the locale's measurement system directly
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // ICU's LocaleData.getMeasurementSystem needs API 28; older devices fall through to
            // the country code below.
            LocaleData.MeasurementSystem system = LocaleData.getMeasurementSystem(ULocale.getDefault());
            if (LocaleData.MeasurementSystem.US.equals(system)) {
                return MeasurementSystem.US;
            } else if (LocaleData.MeasurementSystem.UK.equals(system)) {
                return MeasurementSystem.UK;
            } else {
                return MeasurementSystem.SI;
            }
        }

        // Fallback: check the country code
        final String country = Locale.getDefault().getCountry().toUpperCase();

        // The country code is upper-cased, so the switch matches it in either case.
        return switch (country) {
            // United States
            case "US"
                    -> MeasurementSystem.US;

            // Countries mapped to the UK system
            case "GB", "UK", "BS", "KY", "BZ", "PW", "LR", "MM"    // UK, Bahamas, Cayman, Belize, Palau, Liberia, Myanmar
                    -> MeasurementSystem.UK;

            // Everyone else uses SI
            default -> MeasurementSystem.SI;
        };
    }

    /**
     * Only the upper end is capped: with three names, an index of 5 becomes 2.
     */
    public int setDistanceUnit(int index) {
        // Set the index for the selected value
        unitIndex = Math.min(index, unitNames.length - 1);
        return unitIndex;
    }

    /**
     * Groups 0 to 5 pick the metric or imperial slice of one unit family; other positions leave
     * the arrays unchanged. unitIndex is kept as it was, and setDistanceUnit caps it against the
     * new length. Example: group 0 in the imperial system gives in, ft, yd, mi.
     */
    public void selectDistanceGroup(int position) {
        switch (position) {
            case 0 -> {
                if (unitSystem == 0) {
                    unitNames = Arrays.copyOf(distanceUnits, 3);
                    unitToMeters = Arrays.copyOf(distanceToMeters, 3);
                    unitToMm = Arrays.copyOf(distanceToMm, 3);
                } else {
                    unitNames = Arrays.copyOfRange(distanceUnits, 3, 7);
                    unitToMeters = Arrays.copyOfRange(distanceToMeters, 3, 7);
                    unitToMm = Arrays.copyOfRange(distanceToMm, 3, 7);
                }
            }
            case 1 -> {
                if (unitSystem == 0) {
                    unitNames = Arrays.copyOf(shortDistanceUnits, 3);
                    unitToMeters = Arrays.copyOf(shortDistanceToMeters, 3);
                    unitToMm = Arrays.copyOf(shortDistanceToMm, 3);
                } else {
                    unitNames = Arrays.copyOfRange(shortDistanceUnits, 3, 5);
                    unitToMeters = Arrays.copyOfRange(shortDistanceToMeters, 3, 5);
                    unitToMm = Arrays.copyOfRange(shortDistanceToMm, 3, 5);
                }
            }
            case 2 -> {
                if (unitSystem == 0) {
                    // meters and feet
                    unitNames = Arrays.copyOf(heightUnits, 1);
                    unitToMeters = Arrays.copyOf(heightToMeters, 1);
                    unitToMm = Arrays.copyOf(heightToMm, 1);
                } else {
                    unitNames = Arrays.copyOfRange(heightUnits, 1, 2);
                    unitToMeters = Arrays.copyOfRange(heightToMeters, 1, 2);
                    unitToMm = Arrays.copyOfRange(heightToMm, 1, 2);
                }
            }
            case 3 -> {
                if (unitSystem == 0) {
                    // centimeters and inches
                    unitNames = Arrays.copyOf(cmInchUnits, 1);
                    unitToMeters = Arrays.copyOf(cmInchToMeters, 1);
                    unitToMm = Arrays.copyOf(cmInchToMm, 1);
                } else {
                    unitNames = Arrays.copyOfRange(cmInchUnits, 1, 2);
                    unitToMeters = Arrays.copyOfRange(cmInchToMeters, 1, 2);
                    unitToMm = Arrays.copyOfRange(cmInchToMm, 1, 2);
                }
            }
            case 4 -> {
                if (unitSystem == 0) {
                    unitNames = Arrays.copyOf(lengthUnits, 2);
                    unitToMeters = Arrays.copyOf(lengthToMeters, 2);
                    unitToMm = Arrays.copyOf(lengthToMm, 2);
                } else {
                    unitNames = Arrays.copyOfRange(lengthUnits, 2, 4);
                    unitToMeters = Arrays.copyOfRange(lengthToMeters, 2, 4);
                    unitToMm = Arrays.copyOfRange(lengthToMm, 2, 4);
                }
            }
            case 5 -> {
                if (unitSystem == 0) {
                    unitNames = Arrays.copyOf(rangeUnits, 2);
                    unitToMeters = Arrays.copyOf(rangeToMeters, 2);
                    unitToMm = Arrays.copyOf(rangeToMm, 2);
                } else {
                    unitNames = Arrays.copyOfRange(rangeUnits, 2, 5);
                    unitToMeters = Arrays.copyOfRange(rangeToMeters, 2, 5);
                    unitToMm = Arrays.copyOfRange(rangeToMm, 2, 5);
                }
            }
        }
    }

    public int setSpeedUnit(int index) {
        // Set the index for the selected value
        speedIndex = Math.min(index, speedUnitNames.length - 1);
        return speedIndex;
    }

    public void selectSpeedGroup(int position) {
        // Only group 0 is handled; speedOffset records where the slice starts so
        // getSpeedOffsetIndex can map back to the full list.
        if (position == 0) {
            if (unitSystem == 0) {
                speedUnitNames = Arrays.copyOf(speedUnits, 2);
                speedFactors = Arrays.copyOf(speedToMs, 2);
                speedOffset = 0;
            } else {
                speedUnitNames = Arrays.copyOfRange(speedUnits, 2, 4);
                speedFactors = Arrays.copyOfRange(speedToMs, 2, 4);
                speedOffset = 2;
            }
        }
    }

    public String getDistanceUnit() {
        return unitNames[unitIndex];
    }

    public double fromMeters(double value) {
        // Example: 1609.34 m with miles selected gives 1.
        return value / unitToMeters[unitIndex];
    }

    /**
     * Example: 254 mm with inches selected gives 10.
     */
    public double fromMm(double value) {
        // Convert a value in mm to the selected unit
        return value / unitToMm[unitIndex];
    }

    public int getSpeedOffsetIndex() {
        // With the imperial slice, selecting fps (index 1) returns 3, its position in speedUnits.
        return speedOffset + speedIndex;
    }

    /**
     * Example: 10 mph gives 4.4704 m/s.
     */
    public double toMs(double value) {
        // Convert from the selected unit to meters per second
        return value * speedFactors[speedIndex];
    }

    public double toMeters(double value) {
        // Inverse of fromMeters: 3 ft gives 0.9144 m.
        return value * unitToMeters[unitIndex];
    }

    public double toMm(double value) {
        // Convert from the selected unit to millimeters
        return value * unitToMm[unitIndex];
    }

    public String getSpeedUnit() {
        return speedUnitNames[speedIndex];
    }

    public int getSystem() {
        return unitSystem;
    }

    public boolean isSi() {
        // False for any stored value other than 0.
        return unitSystem == 0;
    }
}

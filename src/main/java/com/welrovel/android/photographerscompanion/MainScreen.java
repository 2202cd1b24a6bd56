/*
 * Computes close-up and macro readings from a focal length, f-number, close-up lens strength and
 * two distance sliders, and shows them as text fields and a drawn diagram. onAttach keeps the
 * context and decodes the diagram bitmaps, onViewCreated keeps the activity, and onStart builds
 * the two unit converters, restores saved choices through loadSettings and wires the views in
 * setupPickers; onStop writes the choices back. All wheels, dialogs and sliders write into the
 * shared selections array or the two slider positions, then call refreshResults, which does
 * nothing while paused is set or before the activity is known.
 */
package com.welrovel.android.photographerscompanion;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.slider.Slider;

import java.util.Locale;

import wheel.StringWheelAdapter;
import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelScrollListener;
import app.camera2.CameraData;
import app.camera2.LensData;
import ui.LayoutIds;
import app.ui.MainSliderListener;
import app.ui.MainSliderListener2;
import app.ui.ResourceIds;
import ui.StringIds;
import app.ui.ViewHelper;
import ui.ViewIds;

public class MainScreen extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach; used for the wheel adapters and the input dialogs.
     */
    private Context context;
    /**
     * Null until onViewCreated; setupPickers and refreshResults return early while it is null.
     */
    private Activity activity;
    /**
     * Rebuilt on every setupPickers call, so it always wraps the current view hierarchy.
     */
    private ViewHelper ui;
    /**
     * Focal wheel that listeners were last attached to; setupPickers compares the current focal
     * wheel with it so that a repeated onStart on the same views adds no second set of listeners.
     */
    private AbstractWheel boundWheel;
    /**
     * Holds the lens focal length, f-number and their derived values; refreshResults overwrites
     * its focal length with the effective one at the end, and buildShareText reads that.
     */
    private FocalLengthHelper focusScale;
    /**
     * Created in loadSettings; supplies the focal and aperture label and value tables, the lens
     * and camera data and the sensor size.
     */
    private ExposureTable lensTable;
    private UnitConverter resultUnits;
    private UnitConverter focusUnits;
    /**
     * Passed to ViewHelper when the views are wired; set from outside through setScale.
     */
    private float scale;
    /**
     * Maximum-distance slider position, mapped by indexToDistance; position 0 means no maximum
     * depth was chosen.
     */
    private int maxDistance;
    /**
     * Minimum-focus slider position, mapped by dialToDistance; position 60 means focus at
     * infinity.
     */
    private int minDistance;
    /**
     * Starts true so nothing is computed before onStart or onResume clears it.
     */
    private boolean paused = true;
    // selections[0] is the focal-length wheel index,
    // [1] the aperture index, [2] the dioptre index, [3] the result-unit
    // index, [4] the min-distance-unit index.
    private final int[] selections = new int[5];
    /**
     * Multipliers applied to slider distances: indexToDistance picks the entry at selections[3]
     * plus 0 or 3, dialToDistance at selections[4] plus 1 or 3, depending on the converter's unit
     * system.
     */
    private final double[] unitFactors = new double[]{1.0, 0.1, 0.001, 0.0393701, 0.00328084};
    /**
     * Parallel to dioptreValues entry by entry; index 0 shows a dash and carries the value 0,
     * meaning no close-up lens.
     */
    private final String[] dioptreLabels = new String[]{
            "—", "+1", "+2", "+3", "+4", "+5", "+6", "+7", "+8", "+9", "+10", "+11",
            "+12", "+13", "+14", "+15", "+16", "+17", "+18", "+19", "+20"
    };
    private final int[] dioptreValues = new int[]{
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20
    };
    // Set by the wheels' scroll-start/finish callbacks so changes reported
    // mid-scroll are ignored.
    private boolean suppressing = false;
    /**
     * Index 0 is the diagram background and index 1 the overlay piece; both are decoded in
     * onAttach and recycled in onDestroy.
     */
    private final Bitmap[] bitmaps = new Bitmap[2];
    /**
     * Shared by all three tap dialogs: the dialog state's currentValue picks the wheel (0 focal, 1
     * aperture, 2 dioptres) in the wheelIds order, and text that fails to parse falls back to the
     * lens's minimum focal length, its maximum aperture, or 0 dioptres.
     */
    private final PhotoUtils.InputCallback dialogListener = new PhotoUtils.InputCallback() {
        @Override
        public void onDone() {
            PhotoUtils.DialogConfig state = PhotoUtils.cfg;

            if (state.confirmed) {
                int[] wheelIds = {ViewIds.wheel_focal, ViewIds.wheel_aperture, ViewIds.wheel_diopters};
                AbstractWheel wheel = activity.findViewById(wheelIds[state.currentValue]);
                switch (state.currentValue) {
                    case 0:
                        // The typed focal length is rounded to whole millimetres, and focalIndex
                        // maps it to a wheel position.
                        int focal = PhotoUtils.parseIntOr(state.text, (int) Math.round(((LensData) lensTable.lens.result.getData()).getFocalMin()));
                        wheel.setCurrentItem(lensTable.focalIndex(focal));
                        break;
                    case 1:
                        double aperture = PhotoUtils.parseDoubleOr(state.text, ((LensData) lensTable.lens.result.getData()).getApertureMax());
                        wheel.setCurrentItem(lensTable.apertureIndex(aperture));
                        break;
                    case 2:
                        int dioptre = PhotoUtils.parseIntOr(state.text, 0);
                        // The typed value snaps to the nearest listed dioptre; for example 35
                        // lands on the last entry, +20, at index 20.
                        wheel.setCurrentItem(PhotoUtils.closestIntIndex(dioptreValues, dioptre));
                        break;
                }
                // Runs only when the dialog was confirmed; a cancelled dialog leaves the wheels
                // and the results unchanged.
                refreshResults();
            }
        }
    };

    /**
     * Static entry point that takes the page explicitly and forwards to the private setter, so
     * slider listener classes outside this file can reach it.
     */
    public static void onMaxSlide(MainScreen page, Slider slider, float value, boolean fromUser) {
        page.setMaxDistance(slider, value, fromUser);
    }

    public static void onMinSlide(MainScreen page, Slider slider, float value, boolean fromUser) {
        page.setMinDistance(slider, value, fromUser);
    }

    /**
     * Maximum-distance slider: updates {@code maxDistance}, shows its value, then
     * recalculates the displayed results.
     */
    private void setMaxDistance(Slider slider, float value, boolean fromUser) {
        // The slider value is truncated to a whole position before it is used as an index.
        maxDistance = (int) value;
        showMaxDistance(maxDistance);
        refreshResults();
    }

    /**
     * Minimum-focus-distance slider: updates {@code minDistance}, shows its value, then
     * recalculates the displayed results.
     */
    private void setMinDistance(Slider slider, float value, boolean fromUser) {
        minDistance = (int) value;
        showMinDistance(minDistance);
        refreshResults();
    }

    /**
     * Needs resultUnits and focusUnits to exist already, because the stored unit positions are
     * passed through setDistanceUnit and the returned index is what gets kept. Missing keys read
     * as 0.
     */
    private void loadSettings() {
        SharedPreferences saved = activity.getSharedPreferences(MainScreen.class.getName(), Context.MODE_PRIVATE);
        selections[0] = saved.getInt("FocalItem", 0);
        selections[1] = saved.getInt("ApertureItem", 0);
        selections[2] = saved.getInt("DioptersItem", 0);
        selections[3] = resultUnits.setDistanceUnit(saved.getInt("ResultUnitItem", 0));
        selections[4] = focusUnits.setDistanceUnit(saved.getInt("MinFocusDistanceUnitItem", 0));
        minDistance = saved.getInt("MinFocusDistanceItem", 0);
        maxDistance = saved.getInt("MaxFocusDistanceItem", 0);

        lensTable = new ExposureTable(activity);
        // Without a selected lens a generic focal range is offered; its focal index is saved 28 entries ahead
        if (lensTable.lens.result.getModelName().equals("—")) {
            lensTable.setFocalRange(30.0, 2000.0);
            selections[0] = Math.max(selections[0] - 28, 0);
        }

        lensTable.setRange(1.0, 181.0);
        // Stored indices can run past a shorter label table; clamping keeps them in range, so 70
        // becomes 49 when there are 50 focal labels.
        selections[0] = Math.min(selections[0], lensTable.focalLabels.length - 1);
        selections[1] = Math.min(selections[1], lensTable.apertureLabels.length - 1);
    }

    /**
     * Mirror of loadSettings: the same preference file and keys, and the same 28-position shift
     * when no lens is selected, so a loaded 12 is written back as 40.
     */
    private void saveSettings() {
        SharedPreferences.Editor saved = activity.getSharedPreferences(MainScreen.class.getName(), Context.MODE_PRIVATE).edit();
        // Without a selected lens the focal index is stored 28 entries ahead (see loadSettings)
        if (lensTable.lens.result.getModelName().equals("—")) {
            saved.putInt("FocalItem", selections[0] + 28);
        } else {
            saved.putInt("FocalItem", selections[0]);
        }
        saved.putInt("ApertureItem", selections[1]);
        saved.putInt("DioptersItem", selections[2]);
        saved.putInt("ResultUnitItem", selections[3]);
        saved.putInt("MinFocusDistanceUnitItem", selections[4]);
        saved.putInt("MinFocusDistanceItem", minDistance);
        saved.putInt("MaxFocusDistanceItem", maxDistance);
        // apply writes in the background, so onStop is not held up by disk access.
        saved.apply();
    }

    /**
     * Wires the activity's views: value wheels for focal length, f-number,
     * dioptres and the two units, and the two distance sliders, then shows
     * the results.
     */
    private void setupPickers() {
        // activity is only set in onViewCreated; before that there are no views to wire.
        if (activity == null) return;

        // ViewHelper and FocalLengthHelper are created again on each call, because the views may
        // have been re-inflated by onConfigurationChanged.
        ui = new ViewHelper(activity, this, scale);
        focusScale = new FocalLengthHelper(activity, ((CameraData) lensTable.camera.cameraEntry.getData()).focalEquiMode);
        focusScale.setEquivalentNote(ViewIds.text_lens_info);

        // Value wheels (focal, aperture, dioptres, result unit)
        AbstractWheel focalWheel = ui.setupSlider(ViewIds.wheel_focal, LayoutIds.wheel_item, selections[0], new StringWheelAdapter(context, lensTable.focalLabels));
        // True on the first call and after the views are re-inflated; every other wheel and both
        // sliders reuse this flag, so they get their listeners exactly when the focal wheel is
        // new.
        final boolean bind = focalWheel != boundWheel;
        boundWheel = focalWheel;
        if (bind) focalWheel.addChangingListener(this::onFocalWheel);
        // While a scroll runs, suppressing makes the changing callbacks ignore intermediate items;
        // when it finishes, the settled item is read and the results are computed once.
        if (bind) focalWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                suppressing = false;
                selections[0] = wheel.getCurrentItem();
                refreshResults();
            }

            @Override
            public void onScrollingStarted(AbstractWheel wheel) {
                suppressing = true;
            }
        });
        if (bind) focalWheel.addClickingListener(this::onFocalTap);

        AbstractWheel apertureWheel = ui.setupSlider(ViewIds.wheel_aperture, LayoutIds.wheel_item_aperture, selections[1], new StringWheelAdapter(context, lensTable.apertureLabels));
        if (bind) apertureWheel.addChangingListener(this::onApertureWheel);
        if (bind) apertureWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                suppressing = false;
                selections[1] = wheel.getCurrentItem();
                // The maximum-distance text shows the f-number when the slider is at 0, so it is
                // redrawn after an aperture change.
                showMaxDistance(maxDistance);
                refreshResults();
            }

            @Override
            public void onScrollingStarted(AbstractWheel wheel) {
                suppressing = true;
            }
        });
        if (bind) apertureWheel.addClickingListener(this::onApertureTap);

        AbstractWheel dioptresWheel = ui.setupSlider(ViewIds.wheel_diopters, LayoutIds.wheel_item_diopters, selections[2], new StringWheelAdapter(context, dioptreLabels));
        if (bind) dioptresWheel.addChangingListener(this::onDioptersWheel);
        if (bind) dioptresWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                suppressing = false;
                selections[2] = wheel.getCurrentItem();
                refreshResults();
            }

            @Override
            public void onScrollingStarted(AbstractWheel wheel) {
                suppressing = true;
            }
        });
        if (bind) dioptresWheel.addClickingListener(this::onDioptersTap);

        AbstractWheel resultWheel = ui.setupSlider(ViewIds.wheel_result_unit, LayoutIds.wheel_item, selections[3], new StringWheelAdapter(context, resultUnits.unitNames));
        if (bind) resultWheel.addChangingListener(MainScreen.this::onResultUnitWheel);
        if (bind) resultWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                suppressing = false;
                // The result unit governs the maximum-distance text and every result field, so
                // both are redrawn at the new unit.
                selections[3] = resultUnits.setDistanceUnit(wheel.getCurrentItem());
                showMaxDistance(maxDistance);
                refreshResults();
            }

            @Override
            public void onScrollingStarted(AbstractWheel wheel) {
                suppressing = true;
            }
        });

        showMaxDistance(maxDistance);

        AbstractWheel minDistWheel = ui.setupSlider(ViewIds.wheel_min_distance_unit, LayoutIds.wheel_item, selections[4], new StringWheelAdapter(context, focusUnits.unitNames));
        if (bind) minDistWheel.addChangingListener(MainScreen.this::onMinUnitWheel);
        if (bind) minDistWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                suppressing = false;
                // The minimum-distance label is shown in the focus unit, so it is redrawn at the
                // new unit.
                selections[4] = focusUnits.setDistanceUnit(wheel.getCurrentItem());
                showMinDistance(minDistance);
                refreshResults();
            }

            @Override
            public void onScrollingStarted(AbstractWheel wheel) {
                suppressing = true;
            }
        });

        showMinDistance(minDistance);

        // Setup the listeners for the sliders
        Slider leftSlider = activity.findViewById(ViewIds.slider_max_distance);
        if (bind) leftSlider.addOnChangeListener(new MainSliderListener(this));
        if (bind) leftSlider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider s) {
            }

            @Override
            public void onStopTrackingTouch(Slider s) {
                // Releasing the slider triggers one more computation after the per-change ones
                // done by the setters.
                refreshResults();
            }
        });
        // Restores the loaded position on the slider itself, so the visible thumb matches
        // maxDistance.
        leftSlider.setValue(maxDistance);

        Slider rightSlider = activity.findViewById(ViewIds.slider_min_distance);
        if (bind) rightSlider.addOnChangeListener(new MainSliderListener2(this));
        if (bind) rightSlider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider s) {
            }

            @Override
            public void onStopTrackingTouch(Slider s) {
                refreshResults();
            }
        });
        rightSlider.setValue(minDistance);

        // Does nothing if the fragment is still marked paused.
        refreshResults();
    }

    /**
     * Unlike the scroll-finish handler, this only records the unit and redraws nothing.
     */
    private void onResultUnitWheel(AbstractWheel ignored, int ignoredIndex, int newValue) {
        if (suppressing) {
            return;
        }
        selections[3] = resultUnits.setDistanceUnit(newValue);
    }

    private void onMinUnitWheel(AbstractWheel ignored, int ignoredIndex, int newValue) {
        if (suppressing) {
            return;
        }
        selections[4] = focusUnits.setDistanceUnit(newValue);
    }

    /**
     * For a non-zero position the text is the mapped distance in the result unit, for example
     * position 5 gives 2.5 before the unit factor; position 0 hides the maximum-distance row.
     */
    private void showMaxDistance(int distanceIdx) {
        String maxDistanceText;

        // Position 0 means no maximum distance: show the aperture instead
        if (distanceIdx == 0) {
            maxDistanceText = String.format("(≈ f/%s)", lensTable.apertureLabels[selections[1]]);
            ui.setVisibilityById(ViewIds.layout_max_distance, View.GONE);
        } else {
            maxDistanceText = "≈ " + formatDistance(resultUnits.getDistanceUnit(), indexToDistance(distanceIdx));
            ui.setVisibilityById(ViewIds.layout_max_distance, View.VISIBLE);
            ui.setHtmlTextById(ViewIds.text_max_distance_label, String.format("%s <small>(%s)</small>", getString(StringIds.max_distance), maxDistanceText));
        }

        ui.setText(ViewIds.text_max_distance, maxDistanceText);
    }

    private void showMinDistance(int distanceIdx) {
        String minDistanceText;

        // The far right position stands for infinity
        if (distanceIdx == 60) {
            minDistanceText = "∞";

            ui.setVisibilityById(ViewIds.text_field_size_label, View.GONE);
            ui.setVisibilityById(ViewIds.text_field_size, View.GONE);
        } else {
            double val = dialToDistance(distanceIdx);
            // Show the value with no decimals in centimeter only
            if (focusUnits.getDistanceUnit().equals("cm")) {
                // Centimetres are rounded to a whole number; other units show two decimals.
                minDistanceText = PhotoUtils.formatLocale(Locale.getDefault(), "%d", Math.round(val));
            } else {
                minDistanceText = PhotoUtils.formatLocale(Locale.getDefault(), "%.2f", val);
            }

            ui.setVisibilityById(ViewIds.text_field_size_label, View.VISIBLE);
            ui.setVisibilityById(ViewIds.text_field_size, View.VISIBLE);
        }

        ui.setText(ViewIds.text_min_distance, minDistanceText);
    }

    /**
     * Computes every reading shown on the screen from the current focal
     * length, f-number, dioptre adjustment and the two sliders, then fills
     * the result fields and the diagram.
     */
    private void refreshResults() {
        // Runs only once the activity is known and paused is false; onPause sets paused and onResume or onStart
        // clear it.
        if (paused || activity == null) return;

        // Both updates use the wheel values; the crop factor comes from the current camera.
        focusScale.updateFocalLength(lensTable.focalValues[selections[0]], lensTable.getCropFactor(), 0, 0);
        focusScale.updateFNumber(lensTable.apertureValues[selections[1]], lensTable.getCropFactor(), 0, 0);

        double diopters = dioptreValues[selections[2]];
        // Total power of lens and close-up lens in dioptres, and the resulting focal length in mm
        double totalDiopters = 1000.0 / focusScale.lensFocalLength + diopters;
        double actualFocusMm = 1000.0 / totalDiopters;

        CameraProfile camera = lensTable.camera;
        double circleOfConfusion = camera.selectedStep;
        // A selectedStep of 0 falls back to a circle of confusion derived from the camera's
        // aspectRatio.
        if (circleOfConfusion == 0.0) {
            circleOfConfusion = 0.010505599999999999 + camera.aspectRatio;
        }

        double minFocusMm;
        double focusDistMm;
        double magnification;

        // Lens focused at infinity: only the close-up lens sets the focus distance
        if (minDistance == 60) {
            // 0 dioptres are replaced by 0.0001 so the division stays finite. Example: +2 D gives
            // 500 mm, magnification 45.45 / (500 − 45.45) = 0.1 and a focus distance of 500 + 50 =
            // 550 mm. minFocusMm = −1 tells drawDiagram that the lens is at infinity.
            double lensFocusMm = 1000.0 / ((diopters == 0.0) ? 0.0001 : diopters);
            magnification = actualFocusMm / (lensFocusMm - actualFocusMm);
            minFocusMm = -1.0;
            focusDistMm = lensFocusMm + lensFocusMm * magnification;
        } else {
            // The slider distance is in the focus unit, so it is converted back to millimetres
            // before the lens formulas below.
            minFocusMm = focusUnits.toMm(dialToDistance(minDistance));

            if (((LensData) lensTable.lens.result.getData()).lockedFocal) {
                int focal = focusScale.lensFocalLength;
                // Lens with lockedFocal set: the magnification grows with the focal shift caused
                // by the close-up lens and with a closer minimum focus distance.
                magnification = (focal - actualFocusMm) * 4.0 / minFocusMm + 1.0;
                focusDistMm = focal * (1.0 / magnification + 1.0);
            } else {
                int focal = focusScale.lensFocalLength;
                // Below four focal lengths the thin-lens solution under the square root below
                // would be negative, so a separate formula covers this close range.
                if (minFocusMm < focal * 4.0) {
                    double focalShift = focal - actualFocusMm;
                    magnification = (focal * 2.0 + focalShift) * 4.0 / minFocusMm - 1.0;
                    focusDistMm = (1.0 / ((focal * minFocusMm / (minFocusMm - focal) + focalShift) / focal - 1.0) + 1.0) * focal;
                } else {
                    // Treats the minimum focus distance D as the sum of subject and image
                    // distances and solves for the subject distance u = (D + √(D(D − 4f))) / 2.
                    // That distance's dioptres are added to the close-up lens. Example: f = 50, D
                    // = 1000, no close-up lens gives u ≈ 947 mm and a magnification of 50 / 897 ≈
                    // 0.056.
                    double lensFocusMm = 1000.0 / (diopters + 1000.0 / ((Math.sqrt((minFocusMm - focal * 4) * minFocusMm) + minFocusMm) * 0.5));
                    magnification = actualFocusMm / (lensFocusMm - actualFocusMm);
                    focusDistMm = lensFocusMm + lensFocusMm * magnification;
                }
            }
        }

        double blurSpan = focusScale.effectiveValue * 2.0 * circleOfConfusion;
        double magnificationPlusOne = magnification + 1.0;
        // Depth of field is 2·N·c·(m + 1) / m², where N is the f-number held in
        // focusScale.effectiveValue. A magnification of 0 makes this infinite or NaN, and NaN is
        // printed as "?" below.
        double depthOfField = blurSpan * magnificationPlusOne / (magnification * magnification);
        double maxDepthMm = resultUnits.toMm(indexToDistance(maxDistance));
        // Aperture giving the depth chosen on the maximum-distance slider
        double optimalStop = maxDepthMm * magnification * magnification / (2.0 * circleOfConfusion * magnificationPlusOne);
        double fieldWidth = lensTable.getSensorWidth() / magnification;
        double fieldHeight = lensTable.getSensorHeight() / magnification;

        ui.setImageDrawable(ViewIds.image_diagram, drawDiagram(
                minFocusMm,
                focusDistMm,
                (maxDistance == 0 ? depthOfField : maxDepthMm)
        ));

        // This must follow every read of focusScale.lensFocalLength above. It replaces the lens focal
        // with the effective focal, which the result fields and buildShareText then use.
        focusScale.updateFocalLength(Math.round(actualFocusMm), lensTable.getCropFactor(), 0, 0);

        ui.setText(ViewIds.text_effective_focal, PhotoUtils.formatLocale(Locale.getDefault(), "%d mm", focusScale.cropFocalLength));
        ui.setText(ViewIds.text_total_diopters, PhotoUtils.formatLocale(Locale.getDefault(), "%.1f", totalDiopters));
        ui.setText(ViewIds.text_effective_aperture, PhotoUtils.formatLocale(Locale.getDefault(), "f/%.1f", focusScale.fNumber));

        // At infinity the focus distance and depth are shown as undefined and the magnification as
        // zero; the field-size and maximum-aperture fields keep their previous text.
        if (minDistance == 60) {
            ui.setText(ViewIds.text_focus_distance, getString(StringIds.undefined_value));
            ui.setHtmlTextById(ViewIds.text_magnification, "0.00x <small>(1:∞)</small>");
            ui.setText(ViewIds.text_depth_of_field, getString(StringIds.undefined_value));
        } else {
            double focusDistValue = resultUnits.fromMm(focusDistMm);

            ui.setText(ViewIds.text_focus_distance, PhotoUtils.formatLocale(Locale.getDefault(), "%.2f %s", focusDistValue, resultUnits.getDistanceUnit()).replace("NaN", "?"));
            ui.setHtmlTextById(ViewIds.text_magnification, PhotoUtils.formatLocale(Locale.getDefault(), "%.2fx <small>(%s)</small>", magnification, PhotoUtils.formatShutterSpeed(magnification)).replace("NaN", "?"));
            ui.setHtmlTextById(ViewIds.text_depth_of_field_label, String.format("%s <small>(f/%s)</small>", getString(StringIds.depth_of_field), lensTable.apertureLabels[selections[1]]));
            ui.setText(ViewIds.text_depth_of_field, PhotoUtils.formatLocale(Locale.getDefault(), "%.2f %s", resultUnits.fromMm(depthOfField), resultUnits.getDistanceUnit()).replace("NaN", "?"));
            ui.setText(ViewIds.text_max_distance_aperture, PhotoUtils.formatLocale(Locale.getDefault(), "f/%.1f", optimalStop));
            ui.setText(ViewIds.text_field_size, PhotoUtils.formatLocale(Locale.getDefault(), "%.2f %s x %.2f %s", resultUnits.fromMm(fieldWidth), resultUnits.getDistanceUnit(), resultUnits.fromMm(fieldHeight), resultUnits.getDistanceUnit()).replace("NaN", "?"));
        }
    }

    /**
     * Copies the background bitmap and draws the distances on it
     */
    private Drawable drawDiagram(double minDist, double focusDist, double dof) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        Resources res = getResources();

        // Set options to NOT be used for scaling
        options.inScaled = false;

        // Mutable copy of the background
        Bitmap bitmap = bitmaps[0].copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);

        // Draw the vertical center line in the view
        ViewHelper.drawStrokeLine(canvas, 500, 0, 500, 199, 3f, Color.RED);

        // Width of the depth marker, at most 100 pixels
        int scale = (int) Math.min(100, Math.round(4 * dof));

        // Draw the two halves of the overlay, leaving the depth marker gap between them
        Rect src = new Rect(0, 0, 100 - scale, 200);
        Rect dest = new Rect(600, 0, 700 - scale, 200);
        canvas.drawBitmap(bitmaps[1], src, dest, null);
        dest = new Rect(700 + scale, 0, 800, 200);
        canvas.drawBitmap(bitmaps[1], src, dest, null);

        // Draw the depth text in black
        ViewHelper.drawCenteredText(canvas, formatDistance(resultUnits.getDistanceUnit(), resultUnits.fromMm(dof)), new Rect(600, 163, 797, 198), 26, Color.BLACK, Paint.Align.CENTER, Typeface.DEFAULT_BOLD, true);
        // Draw the horizontal line for the minimum distance in yellow
        ViewHelper.drawStrokeLine(canvas, 36, 181, 499, 181, 3f, Color.YELLOW);
        // Draw the text with the minimum distance in black
        ViewHelper.drawCenteredText(canvas, minDist == -1 ? String.format("∞ %s", resultUnits.getDistanceUnit()) : PhotoUtils.formatLocale(Locale.getDefault(), "%.2f %s", resultUnits.fromMm(minDist), resultUnits.getDistanceUnit()), new Rect(29, 150, 497, 185), 26, Color.BLACK, Paint.Align.CENTER, Typeface.DEFAULT_BOLD, true);
        // Draw the white vertical line for the lens position
        ViewHelper.drawStrokeLine(canvas, 32, 0, 32, 199, 1, Color.rgb(255, 255, 255));

        // Check if it's required to show the focus marker
        int focusPos = (int) Math.round(468 * focusDist / minDist);
        // The marker is also skipped when the focus distance is within 0.01 of the minimum
        // distance.
        if (!PhotoUtils.isApproxEqual(focusDist, minDist, 0.01) && focusPos >= 0) {
            // Draw the horizontal line for the current focus distance in pink
            ViewHelper.drawStrokeLine(canvas, 500 - focusPos, 35, 499, 35, 3f, Color.rgb(255, 0, 255));
            // Draw the text with the current focus distance in black
            ViewHelper.drawCenteredText(canvas, PhotoUtils.formatLocale(Locale.getDefault(), "%.2f %s", resultUnits.fromMm(focusDist), resultUnits.getDistanceUnit()), new Rect(497 - focusPos, 0, 497, 35), 26, Color.BLACK, Paint.Align.CENTER, Typeface.DEFAULT_BOLD, true);
            // Draw the orange vertical line for the current focus position
            ViewHelper.drawStrokeLine(canvas, 500 - focusPos, 0, 500 - focusPos, 199, 2, Color.rgb(255, 153, 0));
        }

        // Return it as drawable
        return new BitmapDrawable(res, bitmap);
    }

    /**
     * Converts a maximum-distance slider position to a distance in the result
     * unit (−1 at position 0): half steps up to 9.5, unit steps from 10 to 40,
     * then steps of 2.
     */
    private double indexToDistance(int idx) {
        // Unit system 1 moves the factor lookup 3 entries further into unitFactors.
        int relation = (resultUnits.getSystem() == 1 ? 3 : 0);
        double distance;

        // Examples: position 7 gives 3.5, position 20 gives 10, position 50 gives 40, position 51
        // gives 42 and position 60 gives 60, before the unit factor is applied.
        if (idx > 50) {
            distance = 42 + (idx - 51) * 2;
        } else if (idx > 19) {
            distance = 10 + (idx - 20);
        } else {
            distance = (idx > 0 ? idx / 2d : -1);
        }

        return distance * unitFactors[selections[3] + relation];
    }

    /**
     * Converts a minimum-focus-distance slider position to a distance in the
     * focus unit (−1 for infinity): 10 mm steps from the lens's minimum focus
     * distance, then 50 mm steps.
     */
    private double dialToDistance(int idx) {
        // Offset 1 or 3 into unitFactors, chosen by the focus converter's unit system.
        int relation = (focusUnits.getSystem() == 1 ? 3 : 1);
        // Position where the 10 mm steps end
        int threshold = (int) Math.round(((LensData) lensTable.lens.result.getData()).getFocusMin() / 10.0) % 10;
        threshold = (threshold < 5 ? 30 - threshold : 40 - threshold);

        double result;

        if (idx == 60) {
            result = -1;
        } else if (idx > threshold) {
            // Beyond the threshold each position adds 50 mm. With a minimum focus of 250, position
            // 40 gives 350 + 250 + 250 = 850 mm.
            result = (10 * threshold) + ((idx - threshold) * 50) + ((LensData) lensTable.lens.result.getData()).getFocusMin();
        } else {
            result = idx * 10 + ((LensData) lensTable.lens.result.getData()).getFocusMin();
        }

        // Only positive millimetre values are scaled into the unit, so the −1 infinity marker is
        // returned unchanged.
        return (result > 0 ? result * unitFactors[selections[4] + relation] : result);
    }

    /**
     * Values above a per-unit limit print as "∞". The limit is larger for smaller units, and the
     * precision is 3 decimals for m and ft, 2 for cm and in, and 1 for any other unit.
     */
    private String formatDistance(String unit, double value) {
        // If the value is more than the biggest not-infinity format it as an infinity in the respective scale
        switch (unit) {
            case "m":
            case "ft": {
                if (value > 1E06) {
                    return PhotoUtils.formatLocale(Locale.getDefault(), "∞ %s", unit);
                } else {
                    return PhotoUtils.formatLocale(Locale.getDefault(), "%.3f %s", value, unit);
                }
            }
            case "cm":
            case "in": {
                if (value > 1E07) {
                    return PhotoUtils.formatLocale(Locale.getDefault(), "∞ %s", unit);
                } else {
                    return PhotoUtils.formatLocale(Locale.getDefault(), "%.2f %s", value, unit);
                }
            }
            default: {
                if (value > 1E09) {
                    return PhotoUtils.formatLocale(Locale.getDefault(), "∞ %s", unit);
                } else {
                    return PhotoUtils.formatLocale(Locale.getDefault(), "%.1f %s", value, unit);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Records the position without recomputing; results update when a scroll finishes or the
     * dialog closes.
     */
    private void onFocalWheel(AbstractWheel wheel, int oldValue, int newValue) {
        if (suppressing) return;
        selections[0] = newValue;
    }

    // Tapping a wheel opens a dialog to type the value.
    private void onFocalTap(AbstractWheel wheel, int itemIndex) {
        // Opens the focal-length input dialog prefilled with the current wheel label;
        // dialogListener applies the result.
        PhotoUtils.showFocalLengthDialog(activity, context, 0, lensTable.focalLabels[selections[0]], dialogListener);
    }

    private void onApertureWheel(AbstractWheel wheel, int oldValue, int newValue) {
        if (suppressing) return;
        selections[1] = newValue;
    }

    private void onApertureTap(AbstractWheel wheel, int itemIndex) {
        // Opens the aperture input dialog prefilled with the current wheel label; dialogListener
        // applies the result.
        PhotoUtils.showApertureDialog(activity, context, 1, lensTable.apertureLabels[selections[1]], dialogListener);
    }

    private void onDioptersWheel(AbstractWheel wheel, int oldValue, int newValue) {
        if (suppressing) return;
        selections[2] = newValue;
    }

    private void onDioptersTap(AbstractWheel wheel, int itemIndex) {
        // Fills the shared dialog state by hand. currentValue 2 routes the answer to the dioptre
        // wheel in dialogListener, and the pattern and length allow up to two digits.
        PhotoUtils.DialogConfig state = PhotoUtils.cfg;
        state.currentValue = 2;
        state.title = getString(StringIds.diopters);
        state.iconRes = ResourceIds.ic_diopters;
        state.prefix = "";
        state.suffix = "";
        state.pattern = "[0-9]{0,2}";
        state.maxLength = 2;
        state.inputType = 2;
        // Prefills the dialog with the current dioptre number, not its label, so "—" appears as 0.
        state.text = PhotoUtils.formatLocale(Locale.getDefault(), "%d", dioptreValues[selections[2]]);
        state.checkVisible = false;
        PhotoUtils.showEditDialog(activity, context, dialogListener);
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    public void onPause() {
        // From here refreshResults returns at once until onResume or onStart clears the flag.
        this.paused = true;

        super.onPause();
    }

    /**
     * Keeps the hosting activity once the view exists
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only after this point can setupPickers and refreshResults run.
        activity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();

        // -------------------------------------------------
        // Tasks to execute when the screen is resumed back
        // -------------------------------------------------
        this.paused = false;
    }

    @Override
    public void onStart() {
        super.onStart();

        // ------------------------------------------
        // Tasks to execute when the fragment starts
        // ------------------------------------------
        this.paused = false;

        // Create the result unit and focus distance unit systems
        resultUnits = new UnitConverter(activity);
        resultUnits.selectDistanceGroup(1);
        focusUnits = new UnitConverter(activity);
        focusUnits.selectDistanceGroup(4);

        // Restore the state of the application
        loadSettings();

        setupPickers();
    }

    @Override
    public void onStop() {
        // Saves before the superclass stops the fragment, while lensTable and the selections still
        // hold the current state.
        saveSettings();

        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Inflate a new view hierarchy to reflect changes
        ViewGroup parent = (ViewGroup) getView();

        if (parent != null) {
            parent.removeAllViewsInLayout();
            LayoutInflater inflater = activity.getLayoutInflater();
            View root = onCreateView(inflater, parent, null);
            parent.addView(root);
            setupPickers();
        }
    }

    /**
     * Keeps the context and loads the diagram bitmaps
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

        // Load the background images
        BitmapFactory.Options options = new BitmapFactory.Options();
        Resources res = getResources();

        // Bitmaps are decoded without density scaling so that drawDiagram's pixel coordinates
        // match the image's own size.
        options.inScaled = false;
        bitmaps[0] = BitmapFactory.decodeResource(res, ResourceIds.diagram_background, options);
        bitmaps[1] = BitmapFactory.decodeResource(res, ResourceIds.diagram_overlay, options);
    }

    /**
     * Builds the plain-text summary of the current reading: the lens and
     * dioptre setting, the focus distance, the magnification, the depth of
     * field, the aperture for the chosen maximum distance and the field size.
     */
    public String buildShareText() {
        // Call only after refreshResults and setupPickers: lensFocalLength then holds the rounded
        // effective focal length, and the remaining lines copy text already shown in the result
        // fields.
        String shotString = PhotoUtils.formatLocale(Locale.getDefault(), "%d mm, f/%.1f, %s %s\n",
                focusScale.lensFocalLength,
                focusScale.effectiveValue,
                activity.getString(StringIds.close_up_lens),
                dioptreLabels[selections[2]]
        );

        shotString += activity.getString(StringIds.focus_distance);
        shotString += String.format("\n   %s\n", ui.getTextValue(ViewIds.text_focus_distance));
        shotString += activity.getString(StringIds.magnification);
        shotString += String.format("\n   %s\n", ui.getTextValue(ViewIds.text_magnification));
        shotString += activity.getString(StringIds.depth_of_field);
        shotString += String.format("\n   %s ➜ %s", ui.getTextValue(ViewIds.text_depth_of_field_label), ui.getTextValue(ViewIds.text_depth_of_field));

        // The maximum-distance line is left out when the slider is at position 0.
        shotString += maxDistance == 0 ? "\n" : String.format("\n   %s ➜ %s\n", ui.getTextValue(ViewIds.text_max_distance_label), ui.getTextValue(ViewIds.text_max_distance_aperture));

        shotString += activity.getString(StringIds.field_size);
        shotString += String.format("\n   %s\n", ui.getTextValue(ViewIds.text_field_size));

        return shotString;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container here; onConfigurationChanged adds the returned view
        // itself.
        return inflater.inflate(LayoutIds.fragment_main_screen, container, false);
    }

    /**
     * Release the resources before fragment destruction
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Both bitmaps are null after this until onAttach loads them again.
        for (int a = 0; a < bitmaps.length; a++) {
            if (bitmaps[a] != null) {
                // Recycling frees the pixel memory right away instead of waiting for garbage
                // collection.
                bitmaps[a].recycle();
                bitmaps[a] = null;
            }
        }
    }
}

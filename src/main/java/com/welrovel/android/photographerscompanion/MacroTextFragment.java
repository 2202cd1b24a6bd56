package com.welrovel.android.photographerscompanion;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.slider.Slider;

import java.util.Locale;

import app.camera2.LensData;
import app.ui.PrimarySliderListener;
import app.ui.TertiarySliderListener;
import app.ui.ViewHelper;

/**
 * Second macro page: extension tubes behind the current lens. The first slider sets the extension
 * (0 to 100 mm), the second the lens focus (60 is infinity, else 50 mm steps out from the lens's
 * minimum focus distance). Shows magnification, working distance, effective aperture, light loss,
 * depth of field and field size, and persists both slider positions.
 */
public class MacroTextFragment extends Fragment {
    private Activity activity;
    private ViewHelper helper;
    private ExposureTable table;
    private UnitConverter units;
    private boolean paused = true;
    private float scale;
    private int extension;
    private int focusIndex;
    /**
     * Result labels and the views showing them, in summary order; both arrays stay parallel.
     */
    private final int[] labelIds = {R.string.magnification, R.string.working_distance, R.string.effective_aperture,
            R.string.light_loss, R.string.depth_of_field, R.string.field_size};
    private final int[] valueIds = {R.id.tube_magnification, R.id.tube_working_distance, R.id.tube_effective_aperture,
            R.id.tube_light_loss, R.id.tube_depth_of_field, R.id.tube_field_size};

    public MacroTextFragment() {
    }

    /**
     * Static entry points for the two slider listeners.
     */
    public static void onFirstSliderChanged(MacroTextFragment fragment, Slider slider, float value, boolean fromUser) {
        fragment.extension = (int) value;
        fragment.updateDisplay();
    }

    public static void onSecondSliderChanged(MacroTextFragment fragment, Slider slider, float value, boolean fromUser) {
        fragment.focusIndex = (int) value;
        fragment.updateDisplay();
    }

    private String formatLength(double mm) {
        return PhotoUtils.formatLocale(Locale.getDefault(), "%.2f %s", units.fromMm(mm), units.getDistanceUnit());
    }

    /**
     * Thin-lens reading: m = e/f + f/(u - f), where u is the focused distance (no second term at
     * infinity); at m = 0 the lengths that divide by m are undefined.
     */
    private void updateDisplay() {
        if (paused || activity == null)
            return;
        LensData lens = (LensData) table.lens.result.getData();
        double focal = lens.getFocalMin();
        double aperture = lens.getApertureMax();
        double subject = lens.getFocusMin() + 50.0 * focusIndex;
        double m = extension / focal + (focusIndex == 60 ? 0 : focal / (subject - focal));
        // The camera's circle of confusion, as the close-up lens page reads it
        double coc = table.camera.selectedStep == 0.0 ? 0.0105056 + table.camera.aspectRatio : table.camera.selectedStep;

        helper.setText(R.id.tube_extension_text, formatLength(extension));
        helper.setText(R.id.tube_focus_text, focusIndex == 60 ? "∞" : formatLength(subject));
        helper.setText(R.id.tube_magnification, PhotoUtils.formatLocale(Locale.getDefault(), "%.2fx", m));
        helper.setText(R.id.tube_effective_aperture, PhotoUtils.formatLocale(Locale.getDefault(), "f/%.1f", aperture * (1 + m)));
        helper.setText(R.id.tube_light_loss, PhotoUtils.formatLocale(Locale.getDefault(), "%.1f EV", 2 * PhotoUtils.log2(1 + m)));
        if (m == 0) {
            helper.setText(R.id.tube_working_distance, getString(R.string.undefined_value));
            helper.setText(R.id.tube_depth_of_field, getString(R.string.undefined_value));
            helper.setText(R.id.tube_field_size, getString(R.string.undefined_value));
        } else {
            helper.setText(R.id.tube_working_distance, formatLength(focal * (1 + 1 / m)));
            helper.setText(R.id.tube_depth_of_field, formatLength(2 * aperture * coc * (1 + m) / (m * m)));
            helper.setText(R.id.tube_field_size, PhotoUtils.formatLocale(Locale.getDefault(), "%.2f x %.2f %s",
                    units.fromMm(table.getSensorWidth() / m), units.fromMm(table.getSensorHeight() / m), units.getDistanceUnit()));
        }
    }

    /**
     * The lens and extension, then one "label value" line per result as last shown.
     */
    public String getSummaryText() {
        LensData lens = (LensData) table.lens.result.getData();
        StringBuilder text = new StringBuilder(PhotoUtils.formatLocale(Locale.getDefault(), "%d mm, f/%.1f, +%d mm\n",
                Math.round(lens.getFocalMin()), lens.getApertureMax(), extension));
        for (int i = 0; i < labelIds.length; i++)
            text.append(getString(labelIds[i])).append(' ').append(helper.getTextValue(valueIds[i])).append('\n');
        return text.toString();
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_macro_text, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        paused = false;
        SharedPreferences preferences = activity.getSharedPreferences(MacroTextFragment.class.getName(), Context.MODE_PRIVATE);
        extension = preferences.getInt("ExtensionItem", 25);
        focusIndex = preferences.getInt("FocusItem", 60);
        table = new ExposureTable(activity);
        // Short lengths: mm, or in outside SI
        units = new UnitConverter(activity);
        units.selectDistanceGroup(1);
        helper = new ViewHelper(activity, null, scale);

        Slider extensionSlider = activity.findViewById(R.id.tube_extension_slider);
        extensionSlider.clearOnChangeListeners();
        extensionSlider.addOnChangeListener(new PrimarySliderListener(this));
        extensionSlider.setValue(extension);
        Slider focusSlider = activity.findViewById(R.id.tube_focus_slider);
        focusSlider.clearOnChangeListeners();
        focusSlider.addOnChangeListener(new TertiarySliderListener(this));
        focusSlider.setValue(focusIndex);
        // setValue reports nothing when the value is unchanged
        updateDisplay();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    public void onStop() {
        activity.getSharedPreferences(MacroTextFragment.class.getName(), Context.MODE_PRIVATE).edit()
                .putInt("ExtensionItem", extension)
                .putInt("FocusItem", focusIndex)
                .apply();
        super.onStop();
    }
}

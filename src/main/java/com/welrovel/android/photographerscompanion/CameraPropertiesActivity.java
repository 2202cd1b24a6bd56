/*
 * Shows the camera profiles held by CameraCatalog in a list and lets the user pick one, view its
 * sensor, resolution, ISO and shutter data, and add, edit, delete, search, share, import or export
 * cameras as JSON. onStart reads preferences and builds the layout and a CameraProfile. onResume
 * fills the detail panel and rebuilds the list. onPause writes the selection and, when the camera
 * changed, remaps the list indexes that other screens saved. onDestroy saves the catalog through
 * CameraIoThread. The current camera lives in companyName and modelName, while cameraList and the
 * list adapter hold one row per camera in the same order; selectedIndex and the search dialog's
 * stored positions both index into them.
 */
package com.welrovel.android.photographerscompanion;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import org.json.JSONObject;

import app.ui.adapter.ItemSelectableAdapter;
import app.ui.adapter.TextModel;
import app.camera2.CameraCatalog;
import app.camera2.CameraData;
import app.camera2.CameraIoThread;
import app.camera2.DeviceData;
import app.ui.ExternalLinks;
import app.ui.IconLabel;
import app.ui.JsonStorage;
import app.ui.LocaleManager;
import app.ui.PermissionHelper;
import app.ui.ResourceIds;
import app.ui.ResourceIds2;
import app.ui.ResourceIds3;
import app.ui.ResourceIds4;
import app.ui.ResourceIds5;
import app.ui.ScreenMetrics;
import app.ui.ViewHelper;
import app.camera.CameraController;
import app.exposure.NamedItem;
import app.content.ContentSource;

/**
 * Serves as the click listener for its own buttons and as the item listener for the search
 * dialog's adapter, so both routes end in the same selection fields.
 */
public class CameraPropertiesActivity extends AppCompatActivity implements View.OnClickListener, ItemSelectableAdapter.ItemClickListener {
    private final ScreenMetrics screenMetrics = new ScreenMetrics(this);
    private ViewHelper viewHelper;
    private TextModel searchAdapter;
    /**
     * Read from MainActivity's preference file, not this screen's, and applied in
     * onWindowFocusChanged each time the window regains focus.
     */
    private boolean immersiveMode = false;
    /**
     * When true, loadPreferences adds the keep-screen-on window flag and onDestroy clears it
     * again.
     */
    private boolean disableTurnOffScreen = false;
    /**
     * Set first thing in onDestroy; showCameraProperties checks it and returns at once, so late
     * callbacks do not touch views being released.
     */
    private boolean destroyed = false;
    private CameraProfile cameraProfile = null;
    /**
     * Holds one CameraEntry per row of the camera ListView, added in the same loop and order as
     * the adapter items, so a row position doubles as an index here.
     */
    private final ArrayList cameraList = new ArrayList<>();
    /**
     * Row of the current camera in both cameraList and the ListView. loadCameraList sets it only
     * when a row matches companyName and modelName, so with no match it keeps its previous value.
     */
    private int selectedIndex = 0;
    /**
     * Display names for the search dialog. It is filled and sorted by name together with
     * searchEntries, so the dialog adapter's selected position is read back as an index into
     * searchEntries.
     */
    private final ArrayList searchNames = new ArrayList<>();
    /**
     * Search results parallel to searchNames; each entry's position field is the camera's index in
     * cameraList, which survives the sorting.
     */
    private final ArrayList searchEntries = new ArrayList<>();
    private String companyName;
    private String modelName;
    /**
     * Type string of the current camera, taken from the profile or from the edit result, and
     * passed back to the editor when Edit is pressed.
     */
    private String dataType;
    /**
     * Text form of the current camera's data, produced by CameraCatalog.formatCameraData and
     * parsed back by parseCameraData after an edit.
     */
    private String modelProperties;
    /**
     * This and the next two fields hold stored values only until initializeViews copies them into
     * the widgets; savePreferences later reads the widgets, not these fields.
     */
    private boolean teleconverter;
    private double teleconverterValue;
    private boolean secondUnit;
    /**
     * Exposure lists of the camera as first loaded; its value arrays are the source when old saved
     * indexes are translated.
     */
    private ExposureTable originalSpec;
    /**
     * Built only when savePreferences finds a changed camera, with its ISO range clamped;
     * updateExposureIndexes reads it for the MaxIsoItem mapping, so that method must run after it
     * is set.
     */
    private ExposureTable newSpec;
    /**
     * Same clamped ISO list as newSpec but for the previous camera, so a stored MaxIsoItem index
     * is read against the list it was saved with.
     */
    private ExposureTable maxIsoSpec;
    /**
     * Exposure lists built in savePreferences after the new selection is written; old values are
     * looked up in it to find their new indexes.
     */
    private ExposureTable currentSpec;
    /**
     * Indexed by cameraProfile.stepIndex, so that index must be 0, 1 or 2.
     */
    private final int[] stepIconIds = new int[]{ResourceIds.resourceId102, ResourceIds.resourceId101, ResourceIds.resourceId106};
    /**
     * Indexed by the profile's firstDigit, secondDigit and thirdDigit, each of which must lie in
     * 0–3.
     */
    private final int[] labelIds = new int[]{ResourceIds5.firstChoiceLabel, ResourceIds5.secondChoiceLabel, ResourceIds5.thirdChoiceLabel, ResourceIds5.fourthChoiceLabel};
    /**
     * Indexed by the camera data's focalEquiMode, which must therefore be 0 or 1.
     */
    private final int[] modeLabelIds = new int[]{ResourceIds5.firstTypeLabel, ResourceIds5.secondTypeLabel};
    /**
     * Registered in field initializers because AndroidX accepts registerForActivityResult only
     * before the activity is started; the same rule applies to the two launchers below.
     */
    private final ActivityResultLauncher<Intent> editLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onEditResult);
    private final ActivityResultLauncher<Intent> importLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onImportResult);
    private final ActivityResultLauncher<Intent> exportLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onExportResult);

    /**
     * ListView adapter over IconLabel rows. The key is the HTML title, the label is the info line,
     * and the icon is set only on the selected row.
     */
    private static class CameraAdapter extends ArrayAdapter {
        private CameraAdapter(Context context, List items) {
            super(context, 0, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A null item leaves convertView as it came in, so no row view is built or filled for
            // that position.
            IconLabel item = getItem(position);
            if (item != null) {
                ViewHolder holder;
                // Inflates and caches the three child views once per recycled row view, so later
                // binds skip findViewById.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(ResourceIds3.cameraRowLayout, parent, false);
                    holder = new ViewHolder();
                    holder.title = convertView.findViewById(ResourceIds2.itemTitleText);
                    holder.subtitle = convertView.findViewById(ResourceIds2.itemSubtitleText);
                    holder.icon = convertView.findViewById(ResourceIds2.itemIcon);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // From API 24 the two-argument Html.fromHtml is used, with flag 0 as the legacy
                // mode; older versions only have the one-argument form.
                if (Build.VERSION.SDK_INT >= 24) {
                    holder.title.setText(Html.fromHtml(item.getKey(), 0));
                } else {
                    holder.title.setText(Html.fromHtml(item.getKey()));
                }
                holder.subtitle.setText(item.getLabel());
                holder.icon.setImageDrawable(item.getIcon());
            }
            return convertView;
        }

        private static class ViewHolder {
            private TextView title;
            private TextView subtitle;
            private ImageView icon;

            private ViewHolder() {
            }
        }

        @Override
        public IconLabel getItem(int position) {
            return (IconLabel) super.getItem(position);
        }
    }

    /**
     * One search hit. fullName is the "company model" text that is matched and sorted, and
     * position is the index back into cameraList.
     */
    private static class CameraSearchEntry {
        /**
         * Orders by String.compareTo on fullName, which is case-sensitive and
         * character-by-character.
         */
        public static Comparator BY_NAME = (Comparator<CameraSearchEntry>) (first, second) -> compareLabels(first, second);
        String companyName;
        String modelName;
        String fullName;
        boolean selected;
        int position;

        private static int compareLabels(CameraSearchEntry first, CameraSearchEntry second) {
            return first.fullName.compareTo(second.fullName);
        }
    }

    /**
     * Row key for cameraList; company plus model is what showCameraProperties and the profile need
     * to load a camera.
     */
    private static class CameraEntry {
        String companyName;
        String modelName;

        private CameraEntry() {
        }
    }

    /**
     * Called by the search adapter when an item is tapped. It selects the item only when the
     * adapter is in a selecting mode (non-zero) and returns true to report the tap handled;
     * otherwise it returns false.
     */
    @Override
    public boolean onItemClick(View view, int position) {
        if (this.searchAdapter.getSelectionMode() != 0) {
            this.searchAdapter.selectItem(position);
            return true;
        }
        return false;
    }

    /**
     * Tapping the row already selected does nothing. Otherwise the mark icon moves from the old
     * row to the new one before the camera is loaded, so exactly one row shows the mark.
     */
    private void onCameraItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (this.selectedIndex != position) {
            CameraEntry entry;
            setItemIcon(ResourceIds2.camerasList, this.selectedIndex, null);
            this.selectedIndex = position;
            setItemIcon(ResourceIds2.camerasList, this.selectedIndex, this.viewHelper.getDrawable(ResourceIds.resourceId109));
            entry = (CameraEntry) this.cameraList.get(this.selectedIndex);
            showCameraProperties(entry.companyName, entry.modelName);
            Logger.log(String.format(Locale.getDefault(), "   Selected position (click) = %d [%s %s]", this.selectedIndex, this.companyName, this.modelName));
        }
    }

    /**
     * Runs in onStart before initializeViews, which needs the names and teleconverter values read
     * here. A missing key falls back to Canon EOS 700D, teleconverter off at 1.0, and second unit
     * off.
     */
    private void loadPreferences() {
        SharedPreferences prefs = getSharedPreferences(MainActivity.class.getName(), Context.MODE_PRIVATE);
        this.immersiveMode = prefs.getBoolean("ImmersiveMode", false);
        this.disableTurnOffScreen = prefs.getBoolean("DisableTurnOffScreen", false);
        if (this.disableTurnOffScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        prefs = getSharedPreferences(CameraPropertiesActivity.class.getName(), Context.MODE_PRIVATE);
        this.companyName = prefs.getString("CompanyName", "CANON");
        this.modelName = prefs.getString("ModelName", "EOS 700D");
        this.teleconverter = prefs.getBoolean("Teleconverter", false);
        this.teleconverterValue = prefs.getFloat("TeleconverterValue", 1.0F);
        this.secondUnit = prefs.getBoolean("SecondUnit", false);
        // Snapshot of the camera saved when the screen starts, replaced after each remap.
        // savePreferences compares against it to detect a change.
        this.originalSpec = new ExposureTable(this);
        this.maxIsoSpec = new ExposureTable(this);
        // Clamps the ISO list to max(400, isoMin)…min(12800, isoMax). A 100–25600 camera gives
        // 400–12800, and a 200–6400 camera gives 400–6400. This matches the clamp on newSpec, so
        // MaxIsoItem indexes map between like lists.
        this.maxIsoSpec.setIsoRange(Math.max(400, ((CameraData) this.maxIsoSpec.camera.cameraEntry.getData()).getIsoMin()), Math.min(12800, ((CameraData) this.maxIsoSpec.camera.cameraEntry.getData()).getIsoMax()));
    }

    /**
     * Runs from onPause and writes the selection and teleconverter settings. When the camera
     * differs from the one held in originalSpec, it also converts every index that other
     * screens stored for the old camera into the index of the same value for the new one. Without
     * this, a saved index would point at a different value in the new camera's lists, or past
     * their end.
     */
    private void savePreferences() {
        SharedPreferences.Editor prefs = getSharedPreferences(CameraPropertiesActivity.class.getName(), Context.MODE_PRIVATE).edit();
        prefs.putString("CompanyName", this.companyName);
        prefs.putString("ModelName", this.modelName);
        prefs.putBoolean("Teleconverter", this.viewHelper.isSwitchChecked(ResourceIds2.teleconverterSwitch));
        // The teleconverter factor is read back from the edit text as a double, with 1.0 as the
        // fallback value, and stored as a float.
        prefs.putFloat("TeleconverterValue", (float) PhotoUtils.parseDoubleOr(this.viewHelper.getEditText(ResourceIds2.teleconverterValueEdit), 1.0));
        prefs.putBoolean("SecondUnit", this.viewHelper.isCheckBoxChecked(ResourceIds2.secondUnitCheckBox));
        prefs.apply();
        // Built after apply() so it reflects the selection just written; the camera check that
        // follows compares it with originalSpec by company and model.
        this.currentSpec = new ExposureTable(this);
        if (!this.originalSpec.camera.cameraEntry.getCompanyName().equals(this.currentSpec.camera.cameraEntry.getCompanyName()) || !this.originalSpec.camera.cameraEntry.getModelName().equals(this.currentSpec.camera.cameraEntry.getModelName())) {
            int iso;
            int speed;
            int aperture;
            this.newSpec = new ExposureTable(this);
            this.newSpec.setIsoRange(Math.max(400, ((CameraData) this.newSpec.camera.cameraEntry.getData()).getIsoMin()), Math.min(12800, ((CameraData) this.newSpec.camera.cameraEntry.getData()).getIsoMax()));
            // EquivalentExposureActivity keeps a source and a destination index for each of ISO,
            // speed and aperture, so its keys are remapped here in pairs rather than through
            // updateExposureIndexes.
            SharedPreferences cePrefs = getSharedPreferences(EquivalentExposureActivity.class.getName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor cePrefsEditor = cePrefs.edit();
            String[] srcKeys = new String[]{"SrcIsoItem", "SrcSpeedItem", "SrcApertureItem"};
            String[] destKeys = new String[]{"DestIsoItem", "DestSpeedItem", "DestApertureItem"};
            for (int i = 0; i < 3; i++) {
                // In this loop iso first holds the saved Src index and speed the saved Dest index;
                // aperture then receives the remapped Src result and iso the remapped Dest result,
                // whatever the loop position.
                iso = cePrefs.getInt(srcKeys[i], 0);
                speed = cePrefs.getInt(destKeys[i], 0);
                if (i == 0) {
                    // Each saved index is clamped to the old list's last slot, then the old value
                    // at that slot is located in the new list. If the old ISO list has 6 entries
                    // and 9 was saved, slot 5 is used, and its ISO value is searched for in
                    // currentSpec.
                    aperture = Math.min(iso, this.originalSpec.isoLabels.length - 1);
                    aperture = this.currentSpec.isoIndex(this.originalSpec.isoValues[aperture]);
                    iso = Math.min(speed, this.originalSpec.isoLabels.length - 1);
                    iso = this.currentSpec.isoIndex(this.originalSpec.isoValues[iso]);
                } else if (i == 1) {
                    aperture = Math.min(iso, this.originalSpec.speedLabels.length - 1);
                    aperture = this.currentSpec.speedIndex(this.originalSpec.speedValues[aperture]);
                    iso = Math.min(speed, this.originalSpec.speedLabels.length - 1);
                    iso = this.currentSpec.speedIndex(this.originalSpec.speedValues[iso]);
                } else {
                    aperture = Math.min(iso, this.originalSpec.apertureLabels.length - 1);
                    aperture = this.currentSpec.apertureIndex(this.originalSpec.apertureValues[aperture]);
                    iso = Math.min(speed, this.originalSpec.apertureLabels.length - 1);
                    iso = this.currentSpec.apertureIndex(this.originalSpec.apertureValues[iso]);
                }
                cePrefsEditor.putInt(srcKeys[i], aperture);
                cePrefsEditor.putInt(destKeys[i], iso);
            }
            cePrefsEditor.apply();
            // The second argument is a bit mask for updateExposureIndexes: bit 0 ISO, bit 1 speed,
            // bit 2 aperture, bit 3 MaxIsoItem. So 4 remaps aperture only, 5 ISO and aperture, 6
            // speed and aperture, 7 all three, and 12 aperture plus MaxIsoItem.
            updateExposureIndexes(DepthOfFieldActivity.class.getName(), 4);
            updateExposureIndexes(ExposureValueActivity.class.getName(), 6);
            updateExposureIndexes(FlashActivity.class.getName(), 5);
            updateExposureIndexes(ExposureFragment.class.getName(), 5);
            updateExposureIndexes(MoonExposureFragment.class.getName(), 5);
            updateExposureIndexes(ExposureTableFragment.class.getName(), 5);
            updateExposureIndexes(ExposureFragment3.class.getName(), 5);
            updateExposureIndexes(ExposureCalculatorFragment.class.getName(), 12);
            updateExposureIndexes(TrailFragment.class.getName(), 12);
            updateExposureIndexes(NorthernLightsActivity.class.getName(), 5);
            updateExposureIndexes(LightMeterActivity.class.getName(), 7);
            updateExposureIndexes(ExposureFragment2.class.getName(), 5);
            updateExposureIndexes(EquivalentExposureFragment.class.getName(), 5);
            // The new lists become the baseline, so a later pause with the same camera skips this
            // block and does not remap indexes a second time.
            this.originalSpec = this.currentSpec;
            this.maxIsoSpec = this.newSpec;
        }
    }

    /**
     * Called on every onStart, so the layout, ViewHelper and CameraProfile are rebuilt each time
     * the activity becomes visible, before onResume fills them.
     */
    private void initializeViews() {
        InputFilter filter;
        EditText textEdit;
        this.screenMetrics.loadMetrics();
        setContentView(ResourceIds3.cameraPropertiesLayout);
        this.viewHelper = new ViewHelper(this, this, this.screenMetrics.scale);
        this.viewHelper.setupToolbar(ResourceIds2.toolbar, ResourceIds5.cameraPropertiesTitle);
        this.cameraProfile = new CameraProfile(this, this.companyName, this.modelName);
        // The phone's own camera is stored under company "ANDROID" with "manufacturer model" as
        // its name; it is created from CameraController's device info only if the profile does not
        // already hold it.
        String androidName = String.format("%s %s", Build.MANUFACTURER, Build.MODEL);
        if (!this.cameraProfile.containsCamera("ANDROID", androidName)) {
            DeviceData deviceData = CameraController.getDeviceInfo(this, androidName);
            this.cameraProfile.addCamera(deviceData.getCompanyName(), deviceData.getModelName(), deviceData.getType(), (CameraData) deviceData.getData());
        }
        this.viewHelper.setSwitchChecked(ResourceIds2.teleconverterSwitch, this.teleconverter);
        // Lets through only edits whose resulting text fits filterDecimal's pattern, keeping the
        // teleconverter field to at most one digit and two decimals.
        filter = (source, start, end, dest, dstart, dend) -> filterDecimal(source, start, end, dest, dstart, dend);
        textEdit = (EditText) this.findViewById(ResourceIds2.teleconverterValueEdit);
        textEdit.setFilters(new InputFilter[]{filter});
        // Shown with two decimals in the default locale, e.g. 1.4 becomes "1.40". The decimal
        // separator is then either '.' or ',', and the filter accepts both.
        textEdit.setText(PhotoUtils.formatLocale(Locale.getDefault(), "%.2f", this.teleconverterValue));
        textEdit.setOnEditorActionListener((v, actionId, event) -> this.onEditorAction(textEdit, v, actionId, event));
        this.viewHelper.setHtmlTextById(ResourceIds2.secondUnitCheckBox, getString(ResourceIds5.secondUnitLabel));
        this.viewHelper.setCheckedState(ResourceIds2.secondUnitCheckBox, this.secondUnit);
        // Routes the four buttons to onClick, which tells them apart by view id.
        this.viewHelper.setClickListenerEnabled(ResourceIds2.addCameraButton, true);
        this.viewHelper.setClickListenerEnabled(ResourceIds2.editCameraButton, true);
        this.viewHelper.setClickListenerEnabled(ResourceIds2.deleteCameraButton, true);
        this.viewHelper.setClickListenerEnabled(ResourceIds2.searchCameraButton, true);
    }

    /**
     * Positions past the adapter's count are ignored. After the icon change, the list scrolls to
     * selectedIndex, not to the position argument, so callers update selectedIndex between the two
     * calls.
     */
    private void setItemIcon(int listId, int position, Drawable drawable) {
        IconLabel item;
        ListView list = (ListView) this.findViewById(listId);
        CameraAdapter adapter = (CameraAdapter) list.getAdapter();
        if (adapter != null && position < adapter.getCount()) {
            item = adapter.getItem(position);
            if (item != null) {
                item.setIcon(drawable);
                adapter.notifyDataSetChanged();
                list.setSelection(this.selectedIndex);
            }
        }
    }

    /**
     * Rebuilds cameraList and the adapter rows in one pass over the catalog's sorted devices,
     * keeping them index-aligned, and records the row of the current camera.
     */
    private void loadCameraList() {
        DeviceData data;
        String camera;
        String mark;
        double sensorWidth;
        double sensorHeight;
        int imageWidth;
        int imageHeight;
        int sensorSizeId;
        double cocFactor;
        double coc;
        double diagonal;
        String ratio;
        ListView list = (ListView) findViewById(ResourceIds2.camerasList);
        if (list != null) {
            list.setOnItemClickListener((adapterView, view, position, id) -> this.onCameraItemClick(adapterView, view, position, id));
            List data2 = new ArrayList();
            this.cameraList.clear();
            Drawable markIcon = this.viewHelper.getDrawable(ResourceIds.resourceId109);
            Logger.log(String.format(Locale.getDefault(), "   -> Start load cameras properties [%d]", CameraCatalog.Companion.getDeviceCount()));
            for (Map.Entry<String, DeviceData> e : CameraCatalog.Companion.getSortedDevices().entrySet()) {
                data = (DeviceData) e.getValue();
                camera = data.getCompanyName();
                mark = data.getModelName();
                sensorWidth = ((CameraData) data.getData()).getSensorW();
                sensorHeight = ((CameraData) data.getData()).getSensorH();
                imageWidth = ((CameraData) data.getData()).getPixelW();
                imageHeight = ((CameraData) data.getData()).getPixelH();
                sensorSizeId = ((CameraData) data.getData()).indexCoC;
                // The sensor diagonal in mm; both the factor and the default blur value below are
                // derived from it.
                diagonal = Math.sqrt(sensorWidth * sensorWidth + sensorHeight * sensorHeight);
                ratio = PhotoUtils.formatRatio(sensorWidth, sensorHeight, imageWidth, imageHeight);
                // A fixed constant divided by the diagonal. A 22.3 x 14.9 mm sensor has a diagonal
                // of about 26.82 mm, giving about 1.61, the value used in the fallback row below.
                cocFactor = 43.26661530556787 / diagonal;
                // indexCoC picks the formula: 1 uses diagonal/1730, 2 uses diagonal/3000, 3 adds a
                // constant to the width per pixel, and 4 uses customCoC when it is non-zero. Any
                // other case, including 4 with a zero custom value, uses diagonal/1440; 26.82/1440
                // ≈ 0.0186 mm, shown ×1000 as 18.6.
                if (sensorSizeId == 1) {
                    coc = diagonal / 1730.0;
                } else if (sensorSizeId == 2) {
                    coc = diagonal / 3000.0;
                } else if (sensorSizeId == 3) {
                    coc = 0.010505599999999999 + sensorWidth / imageWidth;
                } else if (sensorSizeId == 4 && ((CameraData) data.getData()).customCoC != 0.0) {
                    coc = ((CameraData) data.getData()).customCoC;
                } else {
                    coc = diagonal / 1440.0;
                }
                CameraEntry entry = new CameraEntry();
                entry.companyName = camera;
                entry.modelName = mark;
                String text = String.format(this.getString(ResourceIds5.cameraTitleFormat), camera, mark);
                // Megapixels are width × height / 1e6, e.g. 6000 x 4000 gives 24.0; the blur value
                // is scaled by 1000 for display.
                String info = PhotoUtils.formatLocale(Locale.getDefault(), this.getString(ResourceIds5.cameraInfoFormat), sensorWidth, sensorHeight, ratio, cocFactor, (imageWidth * imageHeight) / 1e6, coc * 1000.0);
                // The selected row gets the mark icon and records its index before it is added, so
                // selectedIndex equals its position in both lists.
                boolean isSame = this.companyName.equals(camera) && this.modelName.equals(mark);
                if (isSame) {
                    this.selectedIndex = data2.size();
                }
                data2.add(new IconLabel(text, info, isSame ? markIcon : null));
                this.cameraList.add(entry);
            }
            Logger.log(String.format(Locale.getDefault(), "   <- End load cameras properties [%d]", this.cameraList.size()));
            // An empty catalog still yields one fixed Canon row with preset figures, so the list
            // and the selection always have something to point at.
            if (this.cameraList.isEmpty()) {
                CameraEntry entry = new CameraEntry();
                entry.companyName = "CANON";
                entry.modelName = "EOS 700D";
                String text = String.format(this.getString(ResourceIds5.cameraTitleFormat), entry.companyName, entry.modelName);
                String info = PhotoUtils.formatLocale(Locale.getDefault(), this.getString(ResourceIds5.cameraInfoFormat), 22.3, 14.9, "3:2", 1.61, 17.9, 18.6);
                data2.add(new IconLabel(text, info, markIcon));
                this.cameraList.add(entry);
            }
            list.setAdapter(new CameraAdapter(this, data2));
            // Scrolls to the selected row; if no row matched, this uses the index kept from
            // before.
            list.setSelection(this.selectedIndex);
        }
    }

    /**
     * The mask is shifted right after each of the three lists, so after the loop its fourth bit
     * has become bit 0 and decides whether MaxIsoItem is remapped. For 12 (binary 1100), only
     * aperture and MaxIsoItem are rewritten.
     */
    private void updateExposureIndexes(String fileName, int mask) {
        String[] eeDestKeys;
        boolean isFound;
        SharedPreferences eePrefs;
        SharedPreferences.Editor eePrefsEditor;
        int i;
        int savedIndex;
        eeDestKeys = new String[]{"ISOItem", "SpeedItem", "ApertureItem"};
        eePrefs = getSharedPreferences(fileName, Context.MODE_PRIVATE);
        eePrefsEditor = eePrefs.edit();
        for (i = 0; i < 3; i++) {
            isFound = (mask & 1) == 1;
            if (isFound) {
                savedIndex = eePrefs.getInt(eeDestKeys[i], 0);
                if (i == 0) {
                    // Same clamp-then-lookup as in savePreferences: the old index is limited to
                    // the old list's last slot, and the old value is searched for in currentSpec.
                    savedIndex = Math.min(savedIndex, this.originalSpec.isoLabels.length - 1);
                    savedIndex = this.currentSpec.isoIndex(this.originalSpec.isoValues[savedIndex]);
                } else if (i == 1) {
                    savedIndex = Math.min(savedIndex, this.originalSpec.speedLabels.length - 1);
                    savedIndex = this.currentSpec.speedIndex(this.originalSpec.speedValues[savedIndex]);
                } else {
                    savedIndex = Math.min(savedIndex, this.originalSpec.apertureLabels.length - 1);
                    savedIndex = this.currentSpec.apertureIndex(this.originalSpec.apertureValues[savedIndex]);
                }
                eePrefsEditor.putInt(eeDestKeys[i], savedIndex);
            }
            mask >>>= 1;
        }
        isFound = (mask & 1) == 1;
        if (isFound) {
            // MaxIsoItem is read against the old clamped list and looked up in newSpec, both
            // limited to 400–12800, so it stays within that range on the new camera.
            savedIndex = Math.min(eePrefs.getInt("MaxIsoItem", 0), this.maxIsoSpec.isoLabels.length - 1);
            eePrefsEditor.putInt("MaxIsoItem", this.newSpec.isoIndex(this.maxIsoSpec.isoValues[savedIndex]));
        }
        eePrefsEditor.apply();
    }

    /**
     * The fields are read back from the profile after loadCamera instead of taken from the
     * arguments, so they always describe the camera the profile actually holds.
     */
    private void showCameraProperties(String camera, String mark) {
        if (this.destroyed) {
            return;
        }
        this.cameraProfile.loadCamera(camera, mark);
        this.companyName = this.cameraProfile.cameraEntry.getCompanyName();
        this.modelName = this.cameraProfile.cameraEntry.getModelName();
        this.dataType = this.cameraProfile.cameraEntry.getType();
        this.modelProperties = CameraCatalog.Companion.formatCameraData((CameraData) this.cameraProfile.cameraEntry.getData());
        this.viewHelper.setText(ResourceIds2.companyNameText, this.companyName);
        this.viewHelper.setText(ResourceIds2.modelNameText, this.modelName);
        // depthText from the profile is shown in brackets after the sensor size, e.g. "22.3 x 14.9
        // mm (…)".
        this.viewHelper.setText(ResourceIds2.sensorSizeText, PhotoUtils.formatLocale(Locale.getDefault(), "%.1f x %.1f mm (%s)", ((CameraData) this.cameraProfile.cameraEntry.getData()).getSensorW(), ((CameraData) this.cameraProfile.cameraEntry.getData()).getSensorH(), this.cameraProfile.depthText));
        this.viewHelper.setText(ResourceIds2.cropFactorText, PhotoUtils.formatLocale(Locale.getDefault(), "%.2f", this.cameraProfile.cocScale));
        // Only digital cameras show a resolution line; for others the whole layout is removed with
        // GONE.
        if (this.cameraProfile.isDigital) {
            this.viewHelper.setVisibilityById(ResourceIds2.resolutionLayout, View.VISIBLE);
            this.viewHelper.setText(ResourceIds2.resolutionText, PhotoUtils.formatLocale(Locale.getDefault(), this.getString(ResourceIds5.resolutionFormat), ((CameraData) this.cameraProfile.cameraEntry.getData()).getPixelW(), ((CameraData) this.cameraProfile.cameraEntry.getData()).getPixelH(), this.cameraProfile.pixelCount / 1e6));
        } else {
            this.viewHelper.setVisibilityById(ResourceIds2.resolutionLayout, View.GONE);
        }
        this.viewHelper.setText(ResourceIds2.isoRangeText, PhotoUtils.formatLocale(Locale.getDefault(), "%d\u2013%d", ((CameraData) this.cameraProfile.cameraEntry.getData()).getIsoMin(), ((CameraData) this.cameraProfile.cameraEntry.getData()).getIsoMax()));
        // Shows the shutter range as "min–1/max s", e.g. 30 and 4000 give "30–1/4000 s".
        this.viewHelper.setText(ResourceIds2.shutterSpeedRangeText, PhotoUtils.formatLocale(Locale.getDefault(), "%d\u20131/%d s", ((CameraData) this.cameraProfile.cameraEntry.getData()).getSpeedMin(), ((CameraData) this.cameraProfile.cameraEntry.getData()).getSpeedMax()));
        this.viewHelper.setImageDrawable(ResourceIds2.stepIconImage, this.viewHelper.getDrawable(this.stepIconIds[this.cameraProfile.stepIndex]));
        this.viewHelper.setText(ResourceIds2.pixelPitchText, PhotoUtils.formatLocale(Locale.getDefault(), "%.1f \u00b5m", this.cameraProfile.selectedStep * 1000.0));
        this.viewHelper.setText(ResourceIds2.firstSettingText, this.getString(this.labelIds[this.cameraProfile.firstDigit]));
        this.viewHelper.setText(ResourceIds2.secondSettingText, this.getString(this.labelIds[this.cameraProfile.secondDigit]));
        this.viewHelper.setText(ResourceIds2.thirdSettingText, this.getString(this.labelIds[this.cameraProfile.thirdDigit]));
        this.viewHelper.setText(ResourceIds2.stopsText, PhotoUtils.formatStopsValue(((CameraData) this.cameraProfile.cameraEntry.getData()).stabStops, false));
        this.viewHelper.setText(ResourceIds2.typeText, this.getString(this.modeLabelIds[((CameraData) this.cameraProfile.cameraEntry.getData()).focalEquiMode]));
        // The delete button is shown only for cameras the profile marks as notReference.
        if (this.cameraProfile.notReference) {
            this.viewHelper.setVisibilityById(ResourceIds2.deleteCameraButton, View.VISIBLE);
        } else {
            this.viewHelper.setVisibilityById(ResourceIds2.deleteCameraButton, View.GONE);
        }
    }

    /**
     * On RESULT_OK with extras, the returned camera is added to the profile and written as the
     * stored selection. Results arrive before onResume, which then shows this camera and rebuilds
     * the list from the updated fields.
     */
    private void onEditResult(ActivityResult result) {
        Intent intent;
        Bundle bundle;
        if (result.getResultCode() == RESULT_OK) {
            intent = result.getData();
            if (intent != null) {
                bundle = intent.getExtras();
                if (bundle != null) {
                    this.companyName = bundle.getString("CompanyName");
                    this.modelName = bundle.getString("ModelName");
                    this.dataType = bundle.getString("DataType");
                    this.modelProperties = bundle.getString("ModelProperties");
                    // Without returned properties, a fixed default property string is parsed
                    // instead, so parseCameraData always gets input.
                    if (this.modelProperties == null) {
                        this.modelProperties = "D|36.0|24.0|6000|4000|100|25600|30|4000|0|0.0|220|0|0.0|false|false";
                    }
                    CameraData data = CameraCatalog.Companion.parseCameraData(this.modelProperties);
                    this.cameraProfile.addCamera(this.companyName, this.modelName, this.dataType, data);
                    SharedPreferences.Editor prefs = getSharedPreferences(CameraPropertiesActivity.class.getName(), Context.MODE_PRIVATE).edit();
                    prefs.putString("CompanyName", this.companyName);
                    prefs.putString("ModelName", this.modelName);
                    prefs.apply();
                }
            }
        }
    }

    /**
     * Accepts the chosen file only if its JSON has a "Cameras" key. That data is merged into the
     * internal cameras_properties.json and written back, then the catalog, the profile and the
     * list are reloaded from it.
     */
    private void onImportResult(ActivityResult result) {
        CameraIoThread ioThread;
        Intent intent;
        ContentSource source;
        String sourceName;
        Uri treeUri;
        JSONObject mainObject;
        JSONObject settingsObject;
        JSONObject destObject;
        if (result.getResultCode() == RESULT_OK) {
            intent = result.getData();
            if (intent != null) {
                Logger.log("   -> Start import cameras file");
                treeUri = intent.getData();
                mainObject = JsonStorage.readStorageJson2(this, treeUri);
                if (mainObject.has("Cameras")) {
                    settingsObject = JsonStorage.readInternalJson(this, "cameras_properties.json");
                    destObject = JsonStorage.mergeDevices("Cameras", settingsObject, mainObject);
                    try {
                        // openFileOutput can throw IOException, which skips the success toast and
                        // the reload and shows the error toast instead.
                        JsonStorage.writeInternalJson(getApplicationContext().openFileOutput("cameras_properties.json", Context.MODE_PRIVATE), destObject);
                        // The toast names the source document; "?" is shown when there is no URI
                        // or ContentSource finds none.
                        sourceName = "?";
                        if (treeUri != null) {
                            source = ContentSource.fromUri(getBaseContext(), treeUri);
                            if (source != null) {
                                sourceName = source.getName();
                            }
                        }
                        Logger.log("   <- End import cameras file");
                        Toast.makeText(getApplicationContext(), PhotoUtils.formatLocale(Locale.getDefault(), getString(ResourceIds5.importSuccessFormat), sourceName), Toast.LENGTH_SHORT).show();
                        ioThread = new CameraIoThread(this);
                        ioThread.loadCameras();
                        this.cameraProfile.loadCamera(this.companyName, this.modelName);
                        loadCameraList();
                    } catch (IOException e) {
                        Toast.makeText(getApplicationContext(), getString(ResourceIds5.errorFormat, "importCameras()"), Toast.LENGTH_SHORT).show();
                        Logger.log(String.format("     Error import cameras file : %s", e.getLocalizedMessage()));
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(ResourceIds5.wrongFileFormat), Toast.LENGTH_SHORT).show();
                    Logger.log("     Wrong JSON file format!");
                }
            }
        }
    }

    /**
     * Copies the internal cameras_properties.json as is into the document the user created; it is
     * not reloaded or merged.
     */
    private void onExportResult(ActivityResult result) {
        Intent intent;
        JSONObject srcObject;
        if (result.getResultCode() == RESULT_OK) {
            intent = result.getData();
            if (intent != null) {
                Logger.log("   -> Start export cameras file");
                srcObject = JsonStorage.readInternalJson(this, "cameras_properties.json");
                JsonStorage.writeStorageJson2(this, intent.getData(), srcObject);
                Logger.log("   <- End export cameras file");
            }
        }
    }

    /**
     * Builds a dialog that lists every camera sorted by name and narrows the list as the user
     * types. OK selects the highlighted camera through onSearchConfirmed.
     */
    public void showSearchDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        View searchView = this.getLayoutInflater().inflate(ResourceIds3.searchDialogLayout, null);
        RecyclerView producerView;
        EditText producerText;
        adb.setView(searchView);
        producerView = (RecyclerView) searchView.findViewById(ResourceIds2.searchResultsList);
        if (producerView != null) {
            this.searchNames.clear();
            this.searchEntries.clear();
            int index = 0;
            for (CameraEntry entry : (ArrayList<CameraEntry>) cameraList) {
                CameraSearchEntry camera = new CameraSearchEntry();
                camera.companyName = entry.companyName;
                camera.modelName = entry.modelName;
                camera.fullName = String.format("%s %s", camera.companyName, camera.modelName);
                camera.selected = false;
                // The unsorted loop index is also the camera's row in cameraList, and it survives
                // the sort that follows.
                camera.position = index;
                this.searchNames.add(new NamedItem(false, String.format("%s %s", camera.companyName, camera.modelName)));
                this.searchEntries.add(camera);
                index++;
            }
            // Both lists are sorted by name so the adapter's positions line up with searchEntries;
            // onSearchConfirmed depends on that alignment.
            Collections.sort(this.searchNames, NamedItem.byName);
            Collections.sort(this.searchEntries, CameraSearchEntry.BY_NAME);
            this.searchAdapter = new TextModel(this.searchNames, this);
            producerView.setLayoutManager(new LinearLayoutManager(this));
            producerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
            producerView.setAdapter(this.searchAdapter);
            producerView.setHasFixedSize(true);
            RecyclerView.LayoutManager layout = producerView.getLayoutManager();
            Objects.requireNonNull(layout);
            layout.scrollToPosition(0);
        }
        producerText = (EditText) searchView.findViewById(ResourceIds2.searchEdit);
        producerText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int searchLen;
                String[] query;
                Pattern p;
                int index;
                StringBuilder pb = new StringBuilder("^");
                if (producerView != null) {
                    searchLen = producerText.getText().length();
                    // The query is lowercased and split on single spaces, and each word becomes a
                    // lookahead that must match somewhere in the name, in any order. "700 canon"
                    // matches "canon eos 700d". An empty query gives one empty word, which matches
                    // every name.
                    query = producerText.getText().toString().toLowerCase().trim().split(" ");
                    for (String q : query) {
                        // quoted so that characters such as ( ) or \ cannot break the pattern
                        pb.append(String.format("(?=.*?%s)", Pattern.quote(q.replaceAll("[?*+\\[]", ""))));
                    }
                    pb.append(".*$");
                    p = Pattern.compile(pb.toString());
                    searchNames.clear();
                    searchEntries.clear();
                    index = 0;
                    for (CameraEntry entry : (ArrayList<CameraEntry>) cameraList) {
                        CameraSearchEntry camera = new CameraSearchEntry();
                        camera.companyName = entry.companyName;
                        camera.modelName = entry.modelName;
                        camera.fullName = String.format("%s %s", camera.companyName, camera.modelName);
                        // Names shorter than the whole typed text, spaces included, are skipped
                        // without running the pattern.
                        if (searchLen <= camera.fullName.length()) {
                            if (p.matcher(camera.fullName.toLowerCase()).matches()) {
                                camera.selected = false;
                                camera.position = index;
                                searchNames.add(new NamedItem(false, camera.fullName));
                                searchEntries.add(camera);
                            }
                        }
                        index++;
                    }
                    Collections.sort(searchNames, NamedItem.byName);
                    Collections.sort(searchEntries, CameraSearchEntry.BY_NAME);
                    // A fresh adapter replaces the old one, so any item selected before the text
                    // changed is dropped.
                    searchAdapter = new TextModel(searchNames, CameraPropertiesActivity.this);
                    producerView.setAdapter(searchAdapter);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The RecyclerView is passed in so that OK reads the selected position from whichever
        // adapter is current when it is pressed.
        adb.setPositiveButton(this.getString(ResourceIds5.okButton), (dialog, id) -> this.onSearchConfirmed(producerView, dialog, id));
        adb.setNegativeButton(this.getString(ResourceIds5.cancelButton), (dialog, id) -> onSearchCancelled(dialog, id));
        AlertDialog alert = adb.create();
        alert.show();
    }

    /**
     * Removes the current camera, then shows whichever camera the profile holds afterwards, and
     * rebuilds the list so rows, cameraList and selectedIndex match again.
     */
    private void onDeleteConfirmed(DialogInterface dialog, int id) {
        this.cameraProfile.removeCamera(this.companyName, this.modelName);
        showCameraProperties(this.cameraProfile.cameraEntry.getCompanyName(), this.cameraProfile.cameraEntry.getModelName());
        this.loadCameraList();
        dialog.cancel();
    }

    private static void onDeleteCancelled(DialogInterface dialog, int id) {
        dialog.cancel();
    }

    /**
     * Builds the text as it would look after the edit and accepts the edit (returns null) only if
     * it is empty or one optional digit, then an optional '.' or ',' and up to two digits. "1.4"
     * and "1,25" pass, while "12" and "1.234" fail.
     */
    private static CharSequence filterDecimal(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder sb = new StringBuilder(dest);
        sb.replace(dstart, dend, source.subSequence(start, end).toString());
        if (sb.toString().matches("([0-9])?([.,][0-9]{0,2})?")) {
            return null;
        }
        // A rejected deletion returns the text it would remove, which undoes it. Deleting the "."
        // from "1.4" would leave "14", so it is refused. A rejected insertion returns "" and is
        // dropped.
        if (source.length() == 0) {
            return dest.subSequence(dstart, dend);
        }
        return "";
    }

    /**
     * On Done, it clears focus and hides the keyboard, then returns false so the default editor
     * handling still runs.
     */
    private boolean onEditorAction(EditText textEdit, TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            textEdit.clearFocus();
            InputMethodManager in = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
            if (in != null) {
                in.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
        return false;
    }

    /**
     * The selected position indexes the sorted searchEntries, whose position field gives the row
     * in cameraList and the ListView. No selection (negative) or the camera already selected
     * leaves everything unchanged.
     */
    private void onSearchConfirmed(RecyclerView producerView, DialogInterface dialog, int id) {
        if (producerView != null) {
            int position;
            TextModel adapter = (TextModel) producerView.getAdapter();
            if (adapter != null) {
                position = adapter.getSelectedPosition();
                if (position >= 0 && position < searchEntries.size()) {
                    CameraSearchEntry entry = (CameraSearchEntry) searchEntries.get(position);
                    if (this.selectedIndex != entry.position) {
                        setItemIcon(ResourceIds2.camerasList, this.selectedIndex, null);
                        this.selectedIndex = entry.position;
                        setItemIcon(ResourceIds2.camerasList, this.selectedIndex, this.viewHelper.getDrawable(ResourceIds.resourceId109));
                        showCameraProperties(entry.companyName, entry.modelName);
                        Logger.log(String.format(Locale.getDefault(), "   Selected position (search) = %d [%s %s]", this.selectedIndex, this.companyName, this.modelName));
                    }
                }
            }
        }
    }

    private static void onSearchCancelled(DialogInterface dialog, int id) {
    }

    /**
     * Add opens the editor with no extras. Edit passes the current camera's four values, and both
     * results come back to onEditResult.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        Intent intent;
        AlertDialog.Builder adb;
        if (id == ResourceIds2.addCameraButton) {
            intent = new Intent(this, CameraEditPropertiesActivity.class);
            this.editLauncher.launch(intent);
        } else if (id == ResourceIds2.editCameraButton) {
            intent = new Intent(this, CameraEditPropertiesActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("CompanyName", this.companyName);
            bundle.putString("ModelName", this.modelName);
            bundle.putString("DataType", this.dataType);
            bundle.putString("ModelProperties", this.modelProperties);
            intent.putExtras(bundle);
            this.editLauncher.launch(intent);
        } else if (id == ResourceIds2.deleteCameraButton) {
            adb = new AlertDialog.Builder(this);
            // The dialog is not cancelable, so only Yes (delete) or No closes it.
            adb.setMessage(String.format("%s\n%s %s", this.getResources().getString(ResourceIds5.deleteCameraQuestion), this.companyName, this.modelName)).setCancelable(false).setPositiveButton(this.getResources().getString(ResourceIds5.yesButton), (dialog, id1) -> this.onDeleteConfirmed(dialog, id1)).setNegativeButton(this.getResources().getString(ResourceIds5.noButton), (dialog, id1) -> onDeleteCancelled(dialog, id1));
            AlertDialog alert = adb.create();
            alert.show();
        } else if (id == ResourceIds2.searchCameraButton) {
            showSearchDialog();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(ResourceIds4.cameraPropertiesMenu, menu);
        return true;
    }

    /**
     * Raises the destroyed flag before anything else, then writes the catalog through
     * CameraIoThread.saveCameras before the activity is torn down.
     */
    @Override
    public void onDestroy() {
        this.destroyed = true;
        CameraIoThread ioThread = new CameraIoThread(this);
        ioThread.saveCameras();
        super.onDestroy();
        Logger.log("-> Exit Camera properties");
        if (this.disableTurnOffScreen) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        ViewHelper.releaseView(this.findViewById(ResourceIds2.rootLayout));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent dintent;
        String shareText;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        } else if (id == ResourceIds2.actionHelp) {
            new ExternalLinks(this).openHelp("CameraProperties");
            return true;
        } else if (id == ResourceIds2.actionShare) {
            shareText = String.format("%s %s\n", this.companyName, this.modelName);
            // Digital cameras share sensor size with its factor, resolution and the depthText
            // line; others share only the sensor size, followed by the ISO and shutter ranges for
            // both.
            if (this.cameraProfile.isDigital) {
                shareText += PhotoUtils.formatLocale(Locale.getDefault(), "%s %.1f x %.1f mm (x %.2f)\n", this.getString(ResourceIds5.sensorLabel), ((CameraData) this.cameraProfile.cameraEntry.getData()).getSensorW(), ((CameraData) this.cameraProfile.cameraEntry.getData()).getSensorH(), this.cameraProfile.cocScale);
                shareText += this.getString(ResourceIds5.resolutionLabel) +
                        " " + PhotoUtils.formatLocale(Locale.getDefault(), this.getString(ResourceIds5.resolutionFormat), ((CameraData) this.cameraProfile.cameraEntry.getData()).getPixelW(), ((CameraData) this.cameraProfile.cameraEntry.getData()).getPixelH(), this.cameraProfile.pixelCount / 1e6) + "\n";
                shareText += this.getString(ResourceIds5.aspectRatioLabel) + String.format(" %s\n", this.cameraProfile.depthText);
            } else {
                shareText += PhotoUtils.formatLocale(Locale.getDefault(), "%s %.1f x %.1f mm\n", this.getString(ResourceIds5.sensorLabel), ((CameraData) this.cameraProfile.cameraEntry.getData()).getSensorW(), ((CameraData) this.cameraProfile.cameraEntry.getData()).getSensorH());
            }
            shareText += PhotoUtils.formatLocale(Locale.getDefault(), "%s %d\u2013%d\n", this.getString(ResourceIds5.isoLabel), ((CameraData) this.cameraProfile.cameraEntry.getData()).getIsoMin(), ((CameraData) this.cameraProfile.cameraEntry.getData()).getIsoMax());
            shareText += PhotoUtils.formatLocale(Locale.getDefault(), "%s %d\u20131/%d s", this.getString(ResourceIds5.shutterSpeedLabel), ((CameraData) this.cameraProfile.cameraEntry.getData()).getSpeedMin(), ((CameraData) this.cameraProfile.cameraEntry.getData()).getSpeedMax());
            dintent = ViewHelper.createShareIntent(this.getString(ResourceIds5.shareTitle), this.getString(ResourceIds5.cameraPropertiesTitle), shareText);
            this.startActivity(dintent);
            return true;
        } else if (id == ResourceIds2.actionExport) {
            // Export and import go through document pickers whose results come back to
            // onExportResult and onImportResult.
            JsonStorage.createJsonDocument(this, "cameras_export.json", this.exportLauncher);
            return true;
        } else if (id == ResourceIds2.actionImport) {
            JsonStorage.openJsonDocument(this, this.importLauncher);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        // Codes 5 and 6 match the byte codes passed in onCreate for storage and camera; any other
        // code goes to the superclass.
        switch (requestCode) {
            case 5:
                PermissionHelper.handlePermissionResult(this, permissions, results, ResourceIds5.storagePermissionRationale, ResourceIds5.storagePermissionDenied);
                break;
            case 6:
                PermissionHelper.handlePermissionResult(this, permissions, results, ResourceIds5.cameraPermissionRationale, ResourceIds5.cameraPermissionDenied);
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, results);
                break;
        }
    }

    /**
     * Preferences are saved, and other screens' indexes remapped, before super.onPause, so the
     * other screens can read them when they resume.
     */
    @Override
    public void onPause() {
        savePreferences();
        super.onPause();
    }

    /**
     * Runs after onStart has built the views and profile, and after any activity result, so the
     * panel and list show the latest companyName and modelName.
     */
    @Override
    public void onResume() {
        super.onResume();
        showCameraProperties(this.companyName, this.modelName);
        loadCameraList();
    }

    /**
     * Up to API 25, the override is applied to the resources directly before it is passed
     * on.
     */
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            Resources res = this.getResources();
            res.updateConfiguration(overrideConfiguration, res.getDisplayMetrics());
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    /**
     * Wraps the base context through LocaleManager so resources resolve in the locale it chooses.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.wrapContext(newBase));
    }

    /**
     * No layout is set here; views are built in onStart. Camera permission is asked for with code
     * 6 and, below Android 11 (API 30), write storage with code 5.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("-> Enter Camera properties");
        PermissionHelper.requestPermission(this, android.Manifest.permission.CAMERA, ResourceIds5.cameraPermissionRationale, (byte) 6);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            PermissionHelper.requestPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, ResourceIds5.storagePermissionRationale, (byte) 5);
        }
    }

    /**
     * Order matters: loadPreferences must fill the fields before initializeViews applies them to
     * the widgets and profile.
     */
    @Override
    public void onStart() {
        super.onStart();
        loadPreferences();
        initializeViews();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Immersive mode is applied again on each regained focus, since dialogs and other windows can
     * bring the system bars back.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && this.immersiveMode) {
            ViewHelper.setupImmersive(getWindow().getDecorView());
        }
    }
}

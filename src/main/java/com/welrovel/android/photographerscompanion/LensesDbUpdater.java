/*
 * Looks a lens up in the shared LensCatalog and keeps the outcome in done, result and needsUpdate.
 * updateLensesProperties separately merges the user's stored lens file into the bundled lens JSON
 * and writes the merged tree back to lenses_properties.json. For each stored company that is not
 * in the bundled data, its models are upgraded to the current field format and the company is
 * appended. For each company that is in the bundled data, stored models with DataType other than
 * "U" copy their settings onto the bundled "R" model of the same name. "U" models are added
 * instead, renamed on a clash. Companies and models are sorted by name before writing. JSON or
 * file errors show a toast and are logged.
 */
package com.welrovel.android.photographerscompanion;

import android.app.Activity;
import android.widget.Toast;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.camera2.DeviceData;
import app.camera2.LensCatalog;
import app.ui.JsonStorage;
import app.ui.ResIds;
import ui.Strings;

/**
 * Looks up a lens in LensCatalog and merges the stored lens file with the bundled one; done, result
 * and needsUpdate hold the last lookup.
 */
public class LensesDbUpdater {
    private final Activity activity;
    private final UnitConverter unitConverter;
    boolean done;
    DeviceData result;
    boolean needsUpdate;

    public LensesDbUpdater(Activity context) {
        this.activity = context;
        this.unitConverter = new UnitConverter(activity);
        this.unitConverter.selectDistanceGroup(2);
    }

    /**
     * Runs load immediately, so done, result and needsUpdate are set once construction finishes.
     */
    public LensesDbUpdater(Activity context, String lensManufacturerName, String lensModelName) {
        this.activity = context;
        this.unitConverter = new UnitConverter(activity);
        this.unitConverter.selectDistanceGroup(2);
        load(lensManufacturerName, lensModelName);
    }

    private void markDone() {
        done = true;
    }

    /**
     * Looks up the lens properties of the given company and model.
     */
    public void load(String lensManufacturerName, String lensModelName) {
        LensCatalog.Companion lensCatalog = LensCatalog.Companion;
        // LensCatalog is a shared instance. It is filled only when empty, so later lookups reuse
        // what is already loaded.
        if (lensCatalog.count() == 0) {
            lensCatalog.loadLenses(this.activity);
        }

        // Marked done right after the lookup. needsUpdate is then taken from the type of the lens
        // that was found.
        result = lensCatalog.find(lensManufacturerName, lensModelName);
        markDone();

        // Needs an update unless the lens data type is "R"
        needsUpdate = !result.getType().equals("R");
    }

    /**
     * Merges the stored lenses data into the bundled lenses database and saves the result to the internal file.
     */
    public void updateLensesProperties() {
        int manufacturerIndex;
        int newItem;
        JSONObject jsonObject;
        JSONObject modelObject;
        Logger.log("   -> Start update lenses data base");
        // The bundled data comes from the raw resource, and the stored data comes from the
        // internal file under key "Lenses".
        JSONObject newLensJsonDB = JsonStorage.parseJsonStream(activity.getResources().openRawResource(ResIds.secondaryResId));
        JSONObject existingLensJsonDB = JsonStorage.readInternalJsonWithKey(activity, "lenses_properties.json", "Lenses");
        try {
            // A missing "Lenses" array or any other JSON error jumps to the outer catch, so
            // nothing gets written.
            JSONArray existingData = existingLensJsonDB.getJSONArray("Lenses");
            JSONArray newData = newLensJsonDB.getJSONArray("Lenses");
            int manufacturers = existingData.length();
            Logger.log(String.format(Locale.getDefault(), "      Update Lenses company [%d]", manufacturers));
            // manufacturerIndex is set to i + 1 at the end of the body, so this steps through the
            // companies one by one.
            for (int i = 0; i < manufacturers; i = manufacturerIndex) {
                jsonObject = existingData.getJSONObject(i);
                String lensManufacturerName = jsonObject.getString("CompanyName");
                int index = JsonStorage.indexOfValue("CompanyName", lensManufacturerName, newData);
                // -1 means no bundled company has the same CompanyName.
                if (index == -1) {
                    // Company missing from the bundled database
                    if (!lensManufacturerName.equals("-") && !lensManufacturerName.trim().isEmpty()) {
                        JSONArray modelArray = jsonObject.getJSONArray("Models");
                        int models = modelArray.length();
                        Logger.log(String.format(Locale.getDefault(), "      Add new company %s Lenses [%d]", lensManufacturerName, models));

                        for (int j = 0; j < models; j++) {
                            modelObject = modelArray.getJSONObject(j);
                            // Update for new format
                            if (modelObject.getInt("CameraFormat") == 0) {
                                modelObject.put("CameraFormat", 1);
                            }
                            if (!modelObject.has("Crop")) {
                                modelObject.put("Crop", true);
                            }
                            if (!modelObject.has("LensType")) {
                                modelObject.put("LensType", modelObject.getBoolean("Fisheye") ? 2 : 0);
                                modelObject.remove("Fisheye");
                            }
                        }
                        // The stored company object, with its upgraded models, is appended to the
                        // bundled list.
                        newData.put(jsonObject);
                    }
                } else {
                    // Company present in the bundled database
                    JSONObject json = newData.getJSONObject(index);
                    JSONArray newModels = json.getJSONArray("Models");
                    JSONArray existingModels = jsonObject.getJSONArray("Models");
                    int existingModelItem = existingModels.length();
                    Logger.log(String.format(Locale.getDefault(), "      Update company %s Lenses [%d]", lensManufacturerName, existingModelItem));
                    int newModelItem;

                    for (int j = 0; j < existingModelItem; j = newItem) {
                        JSONObject existingModelItemObject = existingModels.getJSONObject(j);
                        String lensModelName = existingModelItemObject.getString("ModelName");
                        if (!existingModelItemObject.getString("DataType").equals("U")) {
                            // DataType other than "U": copy its settings to the matching bundled model
                            newModelItem = newModels.length();

                            for (int l = 0; l < newModelItem; l++) {
                                JSONObject newModelItemObject = newModels.getJSONObject(l);
                                // Only bundled "R" models are matched, by name ignoring case. The
                                // first match takes the settings and ends the search.
                                if (newModelItemObject.getString("DataType").equals("R")) {
                                    if (newModelItemObject.getString("ModelName").equalsIgnoreCase(lensModelName)) {
                                        if (existingModelItemObject.has("CameraFormat")) {
                                            int cameraFormat = existingModelItemObject.getInt("CameraFormat");
                                            // A camera format of 0 is stored as 1
                                            if (cameraFormat == 0) cameraFormat = 1;
                                            newModelItemObject.put("CameraFormat", cameraFormat);
                                        }
                                        if (existingModelItemObject.has("Crop")) {
                                            newModelItemObject.put("Crop", existingModelItemObject.getBoolean("Crop"));
                                        }
                                        if (existingModelItemObject.has("LensType")) {
                                            newModelItemObject.put("LensType", existingModelItemObject.getInt("LensType"));
                                        }
                                        // Favorite is always copied, so a stored model without it
                                        // raises JSONException and aborts the whole merge.
                                        newModelItemObject.put("Favorite", existingModelItemObject.getBoolean("Favorite"));
                                        break;
                                    }
                                }
                            }
                        } else {
                            // DataType "U": add the model, renamed when a bundled model has the same name
                            newModelItem = newModels.length();
                            for (newItem = 0; newItem < newModelItem; newItem++) {
                                JSONObject newModelEntry = newModels.getJSONObject(newItem);
                                if (newModelEntry.getString("DataType").equals("R")) {
                                    if (newModelEntry.getString("ModelName").equalsIgnoreCase(lensModelName)) {
                                        // On a name clash the suffix is added to the original
                                        // name. "50mm F1.8" becomes "50mm F1.8 (2)", and further
                                        // clashes still yield that same name.
                                        existingModelItemObject.put("ModelName", lensModelName.concat(" (2)"));
                                    }
                                }
                            }
                            // Update for new format
                            if (existingModelItemObject.getInt("CameraFormat") == 0) {
                                existingModelItemObject.put("CameraFormat", 1);
                            }
                            if (!existingModelItemObject.has("Crop")) {
                                existingModelItemObject.put("Crop", true);
                            }
                            if (!existingModelItemObject.has("LensType")) {
                                existingModelItemObject.put("LensType", existingModelItemObject.getBoolean("Fisheye") ? 2 : 0);
                                existingModelItemObject.remove("Fisheye");
                            }
                            // Appends to the same array held by json. newModels.length() is read
                            // again for each model, so later models in this company also see this
                            // entry.
                            newModels.put(existingModelItemObject);
                        }
                        // newItem is also the inner loop counter above, so it is reset to j + 1
                        // here before the outer loop reads it.
                        newItem = j + 1;
                    }
                    json.put("Models", JsonStorage.sortJsonArray(newModels, "ModelName", true));
                }
                manufacturerIndex = i + 1;
            }
            jsonObject = newLensJsonDB;
            // The merged list replaces the bundled object's "Lenses", and that object is what gets
            // saved.
            jsonObject.put("Lenses", JsonStorage.sortJsonArray(newData, "CompanyName", true));
            try {
                Logger.log("      Save Lenses Json DB file");
                // Mode 0 is Context.MODE_PRIVATE, which replaces the previous file.
                JsonStorage.writeInternalJson(activity.getApplicationContext().openFileOutput("lenses_properties.json", 0), jsonObject);
            } catch (IOException e) {
                // A failed write shows a toast and logs the message.
                Toast.makeText(activity.getApplicationContext(), activity.getString(Strings.lensesUpdateError, "updateLensesProperties()"), Toast.LENGTH_SHORT).show();
                Logger.log(String.format("     Error save Lenses DB file : %s", e.getLocalizedMessage()));
            }
        } catch (JSONException e) {
            // JSON errors stop the merge before the write, so the stored file is left as it was.
            Toast.makeText(activity.getApplicationContext(), activity.getString(Strings.lensesUpdateError, "updateLensesProperties()"), Toast.LENGTH_SHORT).show();
            Logger.log(String.format("     Error update Lenses Json DB : %s", e.getLocalizedMessage()));
        }
        Logger.log("   <- End update lenses data base");
    }
}

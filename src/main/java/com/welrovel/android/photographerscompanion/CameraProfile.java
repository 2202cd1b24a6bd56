/*
 * Builds the per-camera numbers that the calculators use, and keeps the camera database up to
 * date. loadCamera takes one DeviceData from CameraCatalog, loading the catalog from the activity
 * first if it is empty. It then fills the package-visible fields: stop increment digits, sensor
 * diagonal, pixel count, four-slot sensor and circle-of-confusion tables, and five step values.
 * The get accessors read slot 0 of a table in the standard case and slot index minus one
 * otherwise. updateCamerasDatabase is separate: it merges the bundled camera list with the
 * internal cameras_properties.json and writes the result back to that file.
 */
package com.welrovel.android.photographerscompanion;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ui.JsonStorage;
import ui.RawResources;
import ui.Strings;

import app.camera2.CameraCatalog;
import app.camera2.CameraData;
import app.camera2.DeviceData;

public class CameraProfile {
    private final Activity activity;
    /**
     * Set by loadCamera, and every field below except the table defaults is derived from its
     * CameraData, so none of them is valid before loadCamera has run.
     */
    DeviceData cameraEntry;
    boolean notReference;
    boolean isDigital;
    /**
     * Units, tens and hundreds digits of the camera's stopInc: a stopInc of 213 gives firstDigit
     * 3, secondDigit 1 and thirdDigit 2.
     */
    int firstDigit;
    int secondDigit;
    int thirdDigit;
    double cocScale;
    /**
     * Four-slot sensor tables: loadCamera overwrites slot 0 with the loaded camera's size, and
     * slots 1 to 3 keep the fixed 36 by 24 values.
     */
    double[] widths = new double[]{0, 36, 36, 36};
    double[] heights = new double[]{0, 24, 24, 24};

    /**
     * 43.2666 is sqrt(36 * 36 + 24 * 24), the diagonal of the 36 by 24 entries, so the default
     * slots agree with widths and heights.
     */
    double[] diagonals = new double[]{0, 43.26661530556787, 43.26661530556787, 43.26661530556787};
    /**
     * Slot 0 receives cocScale and slots 1 to 3 are filled by loadCamera; all four stay 0 until
     * then.
     */
    double[] cocValues = new double[4];

    int stepIndex = 0;
    /**
     * Five candidate values indexed by stepIndex; selectedStep caches the chosen one.
     */
    double[] stepValues = new double[5];
    String depthText;
    long pixelCount;
    double diagonal;
    double aspectRatio;
    double selectedStep;

    public CameraProfile(@NonNull Activity activity) {
        this.activity = activity;
    }

    /**
     * Loads the camera at once, so the fields are ready after construction, whereas the
     * one-argument constructor leaves them at their defaults.
     */
    public CameraProfile(@NonNull Activity activity, @NonNull String companyName, @NonNull String modelName) {
        this.activity = activity;
        loadCamera(companyName, modelName);
    }

    public void addCamera(@NonNull String companyName, @NonNull String modelName, @NonNull String dataType, @NonNull CameraData cameraData) {
        CameraCatalog.Companion.addDevice(new DeviceData(companyName, modelName, dataType, cameraData));
    }

    public void loadCamera(@NonNull String companyName, @NonNull String modelName) {
        // The catalog is loaded only when it holds no devices, so later calls reuse it.
        if (CameraCatalog.Companion.getDeviceCount() == 0)
            CameraCatalog.Companion.loadCameras(activity);
        cameraEntry = CameraCatalog.Companion.getDevice(companyName, modelName);

        // Reference data
        notReference = !cameraEntry.getType().equals("R");

        isDigital = ((CameraData) cameraEntry.getData()).getModelType().equals("D");

        // Integer division and modulo split the stop increment into decimal digits; any digits
        // above the hundreds are ignored.
        firstDigit = ((CameraData) cameraEntry.getData()).stopInc % 10;
        secondDigit = ((CameraData) cameraEntry.getData()).stopInc / 10 % 10;
        thirdDigit = ((CameraData) cameraEntry.getData()).stopInc / 100 % 10;

        diagonal = Math.sqrt(((CameraData) cameraEntry.getData()).getSensorW() * ((CameraData) cameraEntry.getData()).getSensorW() + ((CameraData) cameraEntry.getData()).getSensorH() * ((CameraData) cameraEntry.getData()).getSensorH());
        // The long cast applies to the width before the multiply, so the product is computed in 64
        // bits and a large pixel grid cannot overflow int.
        pixelCount = (long) ((CameraData) cameraEntry.getData()).getPixelW() * ((CameraData) cameraEntry.getData()).getPixelH();
        depthText = PhotoUtils.formatRatio(
                ((CameraData) cameraEntry.getData()).getSensorW(), ((CameraData) cameraEntry.getData()).getSensorH(),
                ((CameraData) cameraEntry.getData()).getPixelW(), ((CameraData) cameraEntry.getData()).getPixelH());

        // Ratio of the 36 by 24 diagonal to this sensor's diagonal. A 23.6 by 15.6 sensor has a
        // diagonal of about 28.29, which gives about 1.53; a 36 by 24 sensor gives 1.0.
        cocScale = 43.266615305567875 / diagonal;
        widths[0] = ((CameraData) cameraEntry.getData()).getSensorW();
        heights[0] = ((CameraData) cameraEntry.getData()).getSensorH();
        diagonals[0] = diagonal;
        cocValues[0] = cocScale;
        // Slots 1 to 3 divide a fixed value by the diagonal, and slot 1 picks its value by whether
        // the company name equals CANON ignoring case. They are floored at 1, so a sensor larger
        // than the fixed value gets 1 rather than a ratio below 1. Slot 0 has no floor.
        cocValues[1] = Math.max(((cameraEntry.getCompanyName().equalsIgnoreCase("CANON")) ?
                26.819768828235638 : 28.20655952079232) / diagonal, 1);
        cocValues[2] = Math.max(21.6400092421422 / diagonal, 1);
        cocValues[3] = Math.max(21.6400092421422 / diagonal, 1);

        aspectRatio = ((CameraData) cameraEntry.getData()).getSensorW() / ((CameraData) cameraEntry.getData()).getPixelW();
        // For a diagonal of 43.27 these three give about 0.0300, 0.0250 and 0.0144.
        stepValues[0] = diagonal / 1440;
        stepValues[1] = diagonal / 1730;
        stepValues[2] = diagonal / 3000;
        stepValues[3] = aspectRatio + 0.010505599999999999;
        // A customCoC of exactly 0.0 means none is set, so slot 4 falls back to slot 0.
        stepValues[4] = ((CameraData) cameraEntry.getData()).customCoC == 0.0 ? stepValues[0] : ((CameraData) cameraEntry.getData()).customCoC;
        // indexCoC must be 0 to 4; any other value makes the next line throw
        // ArrayIndexOutOfBoundsException.
        stepIndex = ((CameraData) cameraEntry.getData()).indexCoC;
        selectedStep = stepValues[stepIndex];
    }

    /**
     * cocIndex is 1-based in the non-standard case: 1 reads slot 0, the same slot as isStd, and 4
     * reads slot 3. An index of 0 or above 4 throws. The three getters below use the same mapping.
     */
    public double getCocValue(int cocIndex, boolean isStd) {
        return cocValues[isStd ? 0 : cocIndex - 1];
    }

    public double getDiagonal(int sensorIndex, boolean isStd) {
        return diagonals[isStd ? 0 : sensorIndex - 1];
    }

    public double getHeight(int sensorIndex, boolean isStd) {
        return heights[isStd ? 0 : sensorIndex - 1];
    }

    public double getWidth(int sensorIndex, boolean isStd) {
        return widths[isStd ? 0 : sensorIndex - 1];
    }

    public boolean containsCamera(@NonNull String companyName, @NonNull String modelName) {
        return CameraCatalog.Companion.containsDevice(companyName, modelName);
    }

    public void removeCamera(@NonNull String companyName, @NonNull String modelName) {
        CameraCatalog.Companion.removeDevice(companyName, modelName);
    }

    /**
     * A company that is absent from the bundled list is added whole if its name is not blank. For
     * a company present in both lists, a model whose DataType is not U copies its user settings
     * onto the first R model with the same name, ignoring case; a model with no such match is not
     * carried over. A U model is appended. If any JSON read fails, nothing is saved.
     */
    public void updateCamerasDatabase() {
        Logger.log("   -> Start update cameras data base");
        JSONObject dbObject = JsonStorage.parseJsonStream(activity.getResources().openRawResource(RawResources.camerasProperties));
        JSONObject updateObject = JsonStorage.readInternalJsonWithKey(activity, "cameras_properties.json", "Cameras");
        try {
            JSONArray dbCamerasArray = dbObject.getJSONArray("Cameras");
            JSONArray updateCamerasArray = updateObject.getJSONArray("Cameras");
            int companies = updateCamerasArray.length();
            Logger.log(String.format(Locale.getDefault(), "      Update Cameras company [%d]", companies));
            for (int companyIndex = 0; companyIndex < companies; companyIndex++) {
                JSONObject updateCompany = updateCamerasArray.getJSONObject(companyIndex);
                String companyName = updateCompany.getString("CompanyName");
                int dbCompanyIndex = JsonStorage.indexOfValue("CompanyName", companyName, dbCamerasArray);
                if (dbCompanyIndex == -1) {
                    //add new company and models
                    if (!companyName.trim().isEmpty()) {
                        JSONArray updateModelsArray = updateCompany.getJSONArray("Models");
                        int updateModels = updateModelsArray.length();
                        Logger.log(String.format(Locale.getDefault(), "      Add new company %s Cameras [%d]", companyName, updateModels));
                        for (int modelIndex = 0; modelIndex < updateModels; modelIndex++) {
                            JSONObject updateModel = updateModelsArray.getJSONObject(modelIndex);
                            // Models without a Drone key get Drone set to false, so every saved
                            // model carries the flag.
                            if (!updateModel.has("Drone")) {
                                updateModel.put("Drone", false);
                            }
                        }
                        dbCamerasArray.put(updateCompany);
                    }
                } else {
                    //get db company
                    JSONObject dbCompany = dbCamerasArray.getJSONObject(dbCompanyIndex);
                    JSONArray dbModelsArray = dbCompany.getJSONArray("Models");
                    //get update company
                    JSONArray updateModelsArray = updateCompany.getJSONArray("Models");
                    int updateModels = updateModelsArray.length();
                    Logger.log(String.format(Locale.getDefault(), "      Update company %s Cameras [%d]", companyName, updateModels));
                    for (int modelIndex = 0; modelIndex < updateModels; modelIndex++) {
                        JSONObject updateModel = updateModelsArray.getJSONObject(modelIndex);
                        String modelName = updateModel.getString("ModelName");
                        if (!updateModel.getString("DataType").equals("U")) {
                            int dbModels = dbModelsArray.length();
                            for (int dbModelIndex = 0; dbModelIndex < dbModels; dbModelIndex++) {
                                JSONObject dbModel = dbModelsArray.getJSONObject(dbModelIndex);
                                if (dbModel.getString("DataType").equals("R") &&
                                        (dbModel.getString("ModelName").equalsIgnoreCase(modelName.toUpperCase()))) {
                                    // Only these user-set fields are copied, so the bundled specs
                                    // of the R model are kept, and the break stops at the first
                                    // match.
                                    dbModel.put("IndexCoC", updateModel.getInt("IndexCoC"));
                                    dbModel.put("CustomCoC", updateModel.getDouble("CustomCoC"));
                                    dbModel.put("StopInc", updateModel.getInt("StopInc"));
                                    dbModel.put("FocalEquiMode", updateModel.getInt("FocalEquiMode"));
                                    dbModel.put("StabStops", updateModel.getDouble("StabStops"));
                                    dbModel.put("Favorite", updateModel.getBoolean("Favorite"));
                                    if (updateModel.has("Drone")) {
                                        dbModel.put("Drone", updateModel.getBoolean("Drone"));
                                    }
                                    break;
                                }
                            }
                        } else {
                            int dbModels = dbModelsArray.length();
                            for (int dbModelIndex = 0; dbModelIndex < dbModels; dbModelIndex++) {
                                JSONObject dbModel = dbModelsArray.getJSONObject(dbModelIndex);
                                if (dbModel.getString("DataType").equals("R") &&
                                        (dbModel.getString("ModelName").equalsIgnoreCase(modelName.toUpperCase()))) {
                                    // A U model named like an R model gets a " (2)" suffix so both
                                    // stay listed. The suffix is built from the original name, so
                                    // several matches still give a single suffix.
                                    updateModel.put("ModelName", modelName.concat(" (2)"));
                                }
                            }
                            if (!updateModel.has("Drone")) {
                                updateModel.put("Drone", false);
                            }
                            dbModelsArray.put(updateModel);
                        }
                    }
                    // Models are re-sorted by ModelName so that appended U models take their
                    // sorted place.
                    dbCompany.put("Models", JsonStorage.sortJsonArray(dbModelsArray, "ModelName", true));
                }
            }
            // Companies are re-sorted so that any appended company takes its sorted place.
            dbObject.put("Cameras", JsonStorage.sortJsonArray(dbCamerasArray, "CompanyName", true));
        } catch (JSONException jsonException) {
            // On a JSON error the method returns before the write below, so the existing internal
            // file is left as it was.
            Toast.makeText(activity.getApplicationContext(), activity.getString(Strings.functionError, "updateCamerasProperties()"), Toast.LENGTH_SHORT).show();
            Logger.log(String.format("     Error update Cameras DB : %s", jsonException.getLocalizedMessage()));
            Logger.log("   <- End update cameras data base");
            return;
        }
        try {
            Logger.log("      Save update Cameras DB file");
            // Overwrites the internal file with the merged result. That is the same file read as
            // the update source above, so the next run merges against this output.
            JsonStorage.writeInternalJson(activity.getApplicationContext().openFileOutput("cameras_properties.json", Context.MODE_PRIVATE), dbObject);
        } catch (IOException ioException) {
            Toast.makeText(activity.getApplicationContext(), activity.getString(Strings.functionError, "updateCamerasProperties()"), Toast.LENGTH_SHORT).show();
            Logger.log(String.format("     Error save Cameras DB file : %s", ioException.getLocalizedMessage()));
        }
        Logger.log("   <- End update cameras data base");
    }
}

/*
 * Holds the process-wide camera catalog as static state: a HashMap from "company model" keys to
 * DeviceData, and a modified flag that tells saveCameras2 whether anything needs writing. The
 * Companion singleton carries the operations. loadCameras fills the map from the internal JSON
 * file cameras_properties.json, addDevice and removeDevice change the map and raise the flag, the
 * lookups read it, and saveCameras2 rewrites the same file grouped by company and then clears the
 * flag. parseCameraData and formatCameraData convert a CameraData to and from a sixteen-field
 * pipe-separated string in one fixed field order. Every stored DeviceData is expected to carry a
 * CameraData, since saving casts to it.
 */
package app.camera2;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ui.JsonStorage;
import app.ui.StringIds;

import com.welrovel.android.photographerscompanion.Logger;
import com.welrovel.android.photographerscompanion.PhotoUtils;

/**
 * File per tenere la Collection di tutte le camere sia di sistema che dell'utente
 *
 * @property defaultDevice <b>DeviceData</b><br>
 * <b>devices</b> @return : è la collection delle Camere in uso
 * <b>isModified</b> @return : Camere modificate da salvare
 * @property modified @param : Indica le Camere modificate da salvare
 */
public abstract class CameraCatalog {
  /**
   * Returned by getDevice when a key is absent; no code here puts it into devices, so it is not
   * counted by getDeviceCount and is not saved. Its sensor, pixel, ISO and speed numbers are the
   * same values parseCameraData passes as second arguments to its parse helpers.
   */
  private static final DeviceData defaultDevice = new DeviceData(
      "CANON", // companyName
      "EOS 700D", // modelName
      "R", // type
      new CameraData("D", 22.3, 14.9, 5184, 3456, 100, 25600, 30, 4000));
  
  /**
   * Raised by addDevice and removeDevice, and lowered by saveCameras2 on success, on either
   * failure, and on the too-few-devices exit. Loading never touches it, and editing a stored
   * CameraData in place does not raise it, so such edits are written only if the caller calls
   * setModified(true).
   */
  private static boolean modified = false;

  /**
   * Keyed by companyName + ' ' + modelName, so "A" and "M1" give "A M1". A second device with the
   * same key replaces the first.
   */
  private static final HashMap<String, DeviceData> devices = new HashMap<>();

  // ---------------------------------------------------------- Static Data --------------------------------------------------
  public static final Companion Companion = new Companion();

  /** Getter DeviceData @return : ritorna il valore dell'HashMap devices *****************************/
  public static HashMap<String, DeviceData> getDevices() {
    // Returns the live map, not a copy, so a caller's put or remove changes the catalog directly
    // without raising the modified flag.
    return devices;
  }

  /** Getter IsModified @return : Camere modificate da salvare *****************************************/
  public static boolean isModified() {
    return modified;
  }

  /** Setter Modified @param : Indica le Camere modificate da salvare **********************************/
  public static void setModified(boolean modified) {
    CameraCatalog.modified = modified;
  }

  /**
   * Single-instance holder for all catalog operations, reached through the static Companion field;
   * it keeps no state of its own and works only on the outer class's static map and flag.
   */
  public static final class Companion {
    /**
     * Private, so the static Companion field stays the only instance.
     */
    private Companion() {
    }

    /** Add Device in collezione */
    public final void addDevice(DeviceData pDevice) {
      Intrinsics.checkNotNullParameter(pDevice, "pDevice");
      // Putting an existing key replaces that device. The flag is raised in either case, so the
      // next saveCameras2 writes the file.
      getDevices().put(pDevice.getCompanyName() + ' ' + pDevice.getModelName(), pDevice);
      CameraCatalog.setModified(true);
    }

    /** Estraggo i valori divisi da | e li assegno alle variabili */
    public final CameraData parseCameraData(String pModelProperties) {
      Intrinsics.checkNotNullParameter(pModelProperties, "pModelProperties");
      // Kotlin split treats "|" as a literal delimiter, not a regex, and limit 0 keeps every
      // field, empty ones included. The input needs at least sixteen fields (indexes 0 to 15), or
      // an index below throws ArrayIndexOutOfBoundsException; for example "D|22.3|..." gives
      // propery[0] = "D".
      String[] propery = StringsKt.split(pModelProperties, new String[]{"|"}, false, 0).toArray(new String[0]);
      // Index 0 is used as is for modelType, while indexes 1 to 8 go through PhotoUtils helpers
      // whose second arguments equal the default device's CameraData values.
      CameraData dataCamera = new CameraData(
          propery[0], // modelType
          PhotoUtils.parseDoubleOr(propery[1],22.3), // sensorW
          PhotoUtils.parseDoubleOr(propery[2],14.9), // sensorH
          PhotoUtils.parseIntOr(propery[3], 5184), // pixelW
          PhotoUtils.parseIntOr(propery[4], 3456), // pixelH
          PhotoUtils.parseIntOr(propery[5], 100), // isoMin
          PhotoUtils.parseIntOr(propery[6], 25600), // isoMax
          PhotoUtils.parseIntOr(propery[7], 30), // speedMin
          PhotoUtils.parseIntOr(propery[8], 4000) // speedMax
      );

      // Indexes 9 to 15 fill the public fields that are set after construction. The 220 passed for
      // stopInc is the same value the CameraData constructor assigns.
      dataCamera.indexCoC = PhotoUtils.parseIntOr(propery[9],0); // indexCoC
      dataCamera.customCoC = PhotoUtils.parseDoubleOr(propery[10],0d); // customCoC
      dataCamera.stopInc = PhotoUtils.parseIntOr(propery[11],220); // stopInc
      dataCamera.focalEquiMode = PhotoUtils.parseIntOr(propery[12],0); // focalEquiMode
      dataCamera.stabStops = PhotoUtils.parseDoubleOr(propery[13],0d); // stabStops
      dataCamera.drone = PhotoUtils.parseBooleanOr(propery[14],false); // drone
      dataCamera.favorite = PhotoUtils.parseBooleanOr(propery[15],false); // favorite
      return dataCamera;
    }

    /** formatta i dati ottenuti in Stringa dividendo i valori da | */
    public final String formatCameraData(CameraData pDataCamera) {
      Intrinsics.checkNotNullParameter(pDataCamera, "pDataCamera");
      // Locale.ROOT keeps a dot as the decimal separator whatever the device locale is. %f prints
      // six decimals, so sensorW 22.3 becomes "22.300000", and %b prints "true" or "false". The
      // field order is the index order parseCameraData reads.
      String format = String.format(Locale.ROOT, "%s|%f|%f|%d|%d|%d|%d|%d|%d|%d|%f|%d|%d|%f|%b|%b",
          pDataCamera.getModelType(), // 0 ModelType
          pDataCamera.getSensorW(), // 1 SensorW
          pDataCamera.getSensorH(), // 2 SensorH
          pDataCamera.getPixelW(), // 3 PixelW
          pDataCamera.getPixelH(), // 4 PixelH
          pDataCamera.getIsoMin(), // 5 IsoMin
          pDataCamera.getIsoMax(), // 6 IsoMax
          pDataCamera.getSpeedMin(), // 7 SpeedMin
          pDataCamera.getSpeedMax(), // 8 SpeedMax
          pDataCamera.indexCoC, // 9 IndexCoC
          pDataCamera.customCoC, // 10 CustomCoC
          pDataCamera.stopInc, // 11 StopInc
          pDataCamera.focalEquiMode, // 12 FocalEquiMode
          pDataCamera.stabStops, // 13 StabStops
          pDataCamera.drone, // 14 Drone
          pDataCamera.favorite); // 15 Favorite
      Intrinsics.checkNotNullExpressionValue(format, "format(...)");
      return format;
    }

    /** verifica se la Camera è presente in collezione */
    public final boolean containsDevice(String pCompanyName, String pModelName) {
      Intrinsics.checkNotNullParameter(pCompanyName, "pCompanyName");
      Intrinsics.checkNotNullParameter(pModelName, "pModelName");
      // Builds the same key as addDevice, so both names must match exactly, including case and
      // spacing.
      return getDevices().containsKey(pCompanyName + ' ' + pModelName);
    }

    /** Ritorna la camera con key */
    public final DeviceData getDevice(String pCompanyName, String pModelName) {
      Intrinsics.checkNotNullParameter(pCompanyName, "pCompanyName");
      Intrinsics.checkNotNullParameter(pModelName, "pModelName");
      DeviceData deviceData = getDevices().get(pCompanyName + ' ' + pModelName);
      // A missing key yields the shared default device rather than null, so only containsDevice
      // tells a miss from a hit. Changes made to the returned object after a miss alter the
      // default seen by every later miss.
      if (deviceData == null) {
        deviceData = getDefaultDevice();
      }
      return deviceData;
    }

    /** return Device Count in collezione */
    public final int getDeviceCount() {
      return getDevices().size();
    }

    /** SortedDevices @return : ritorna l'HashMap devices Ordinato Getter Sorted Devices ***************************/
    public final SortedMap<String, DeviceData> getSortedDevices() {
      // Kotlin toSortedMap copies into a new TreeMap ordered by key string, so keys with the same
      // company prefix sit next to each other; saveCameras2 relies on this to group models by
      // company. Changes to the copy do not reach devices.
      return MapsKt.toSortedMap(getDevices());
    }

    /** Load Cameras @property devices : Collection di tutte le camere in uso *****************************/
    public final void loadCameras(Activity pActivity) {
      // A JSONException outside the per-model try, such as a missing "Cameras", "CompanyName" or
      // "Models" key, ends the load; devices stored before the failure stay in the map.
      try { // errors outside a single model are rethrown unchecked
        Intrinsics.checkNotNullParameter(pActivity, "pActivity");
        Logger.log("-> Start load Cameras");
        // Gets the root object from JsonStorage for the same file name and key that saveCameras2
        // writes. The shape is {"Cameras":[{"CompanyName":..., "Models":[{...}]}]}. The map is not
        // cleared first, so loading merges into it and replaces devices with the same key.
        JSONObject jObject = JsonStorage.readInternalJsonWithKey(pActivity, "cameras_properties.json", "Cameras");
        Intrinsics.checkNotNullExpressionValue(jObject, "readInternalJson(...)");
        JSONArray jCompanies = jObject.getJSONArray("Cameras");
        Intrinsics.checkNotNullExpressionValue(jCompanies, "getJSONArray(...)");
        int companyCount = jCompanies.length();
        Logger.log("   Load Cameras company [" + companyCount + "]");
        // Counts only models actually stored, so it can be lower than the sum of the logged
        // per-company model counts.
        int count = 0;
        for (int cc = 0; cc < companyCount; cc++) { // loop of companies
          JSONObject jCompany = jCompanies.getJSONObject(cc);
          Intrinsics.checkNotNullExpressionValue(jCompany, "getJSONObject(...)");
          String companyName = jCompany.getString("CompanyName");
          Intrinsics.checkNotNullExpressionValue(companyName, "getString(...)");
          JSONArray jModels = jCompany.getJSONArray("Models");
          Intrinsics.checkNotNullExpressionValue(jModels, "getJSONArray(...)");
          int modelCount = jModels.length();
          Logger.log("   Load " + companyName + " Cameras model [" + modelCount + "]");
          for (int m = 0; m < modelCount; m++) { // loop of Models
            // Fetched outside the inner try, so an entry that is not a JSON object aborts the
            // whole load instead of being skipped.
            JSONObject jModel = jModels.getJSONObject(m);
            Intrinsics.checkNotNullExpressionValue(jModel, "getJSONObject(...)");
            // Eighteen keys are read with org.json getters, which throw JSONException when a key
            // is missing or cannot be converted; one failure skips just this model. The put comes
            // only after every read succeeds, so a skipped model leaves no partial entry.
            try { /* Allocate dataModel with the sensor values */
              String modelName = jModel.getString("ModelName");
              Intrinsics.checkNotNullExpressionValue(modelName, "getString(...)");
              String modelType = jModel.getString("ModelType");
              Intrinsics.checkNotNullExpressionValue(modelType, "getString(...)");
              CameraData dataCamera = new CameraData(
                  modelType, // modelType
                  jModel.getDouble("SensorW"), // sensorW
                  jModel.getDouble("SensorH"), // sensorH
                  jModel.getInt("PixelW"), // pixelW
                  jModel.getInt("PixelH"), // pixelH
                  jModel.getInt("IsoMin"), // isoMin
                  jModel.getInt("IsoMax"), // isoMax
                  jModel.getInt("SpeedMin"), // speedMin
                  jModel.getInt("SpeedMax") // speedMax
              );

              dataCamera.indexCoC = jModel.getInt("IndexCoC"); // indexCoC
              dataCamera.customCoC = jModel.getDouble("CustomCoC"); // customCoC
              dataCamera.stopInc = jModel.getInt("StopInc"); // stopInc
              dataCamera.focalEquiMode = jModel.getInt("FocalEquiMode"); // focalEquiMode
              dataCamera.stabStops = jModel.getDouble("StabStops"); // stabStops
              dataCamera.drone = jModel.getBoolean("Drone"); // drone
              dataCamera.favorite = jModel.getBoolean("Favorite"); // favorite
              /* create Camera */
              DeviceData device = new DeviceData(companyName, // companyName
                  modelName, // modelName
                  jModel.getString("DataType"), dataCamera); // type
              // DataType becomes the device type, and saveCameras2 counts "U" as a user model.
              // Unlike addDevice this put leaves the modified flag alone, so a freshly loaded
              // catalog is not rewritten unless something raises the flag.
              getDevices().put(device.getCompanyName() + ' ' + device.getModelName(), device);
              count++;
            } catch (JSONException e) {
              // Logs the model index and its raw JSON, then continues with the next model.
              Logger.log("   Error load Camera model [" + m + "] : " + e.getLocalizedMessage());
              Logger.log(jModel.toString());
            }
          } // end loop of Models
        } // end loop of companies
        Logger.log("<- End load Cameras [" + count + "]");
      } catch (JSONException e) {
        // Writing throw before the call lets the compiler see that this path ends; the helper
        // itself throws the original JSONException.
        throw rethrowUnchecked(e);
      }
    }

    /** Rimuove la Camera dalla collezione */
    public final void removeDevice(String pCompanyName, String pModelName) {
      Intrinsics.checkNotNullParameter(pCompanyName, "pCompanyName");
      Intrinsics.checkNotNullParameter(pModelName, "pModelName");
      // Removing an absent key leaves the map unchanged but still raises the flag, which causes a
      // rewrite on the next save.
      getDevices().remove(pCompanyName + ' ' + pModelName);
      CameraCatalog.setModified(true);
    }

    /** Save Cameras *************************************************************************************/
    public final void saveCameras2(Activity pActivity) {
      Intrinsics.checkNotNullParameter(pActivity, "pActivity");
      if (!CameraCatalog.isModified()) return; // there are no cameras to save
      Logger.log("   -> Start Save Cameras");
      // With fewer than two devices nothing is written and the flag is cleared, so the file keeps
      // its previous contents. Later calls also skip writing until the flag is raised again.
      if (getDevices().size() < 2) {
        CameraCatalog.setModified(false);
        Logger.log("      Error too few cameras [" + getDevices().size() + "]");
        return;
      }
      JSONObject jDB = new JSONObject();
      JSONArray jCamerasDB = new JSONArray();
      JSONObject jCamera;
      JSONArray jModels = new JSONArray();
      // companyName is the company whose models are collected in jModels, and "" means no company
      // has started yet. u and r count user and other models for the current company, and c counts
      // all models written.
      String companyName = "";
      int u = 0, r = 0, c = 0;
      Logger.log("      Save Cameras models [" + getDevices().size() + "]");
      try {
        // Iterates a sorted copy, so the models of one company arrive in a row. Trace with keys "A
        // M1" (R), "A M2" (U), "B N1" (R): A starts and gets two models with r=1 and u=1. At "B
        // N1" the A group is flushed and the counters reset, B gets one model, and the block after
        // the loop flushes B.
        for (Map.Entry<String, DeviceData> devi : Companion.getSortedDevices().entrySet()) { // loop cameras
          DeviceData device = devi.getValue();
          if (!Intrinsics.areEqual(companyName, device.getCompanyName())) { // save last brand name
            if (!Intrinsics.areEqual(companyName, "")) { // !first loop
              jCamera = new JSONObject(); // salva il singolo oggetto brand
              jCamera.put("CompanyName", companyName); // save brand name
              jCamera.put("Models", jModels);
              jCamerasDB.put(jCamera);
              // A new array is needed because the old one is still referenced from the company
              // object just added to jCamerasDB.
              jModels = new JSONArray(); // ricrea nuovo vuoto per altro brand
              String format = String.format("      End save company [%s] R=%d, U=%d",
                  companyName, r, u);
              Intrinsics.checkNotNullExpressionValue(format, "format(...)");
            Logger.log(format);
              // Only the per-company counters restart; c keeps running across companies.
              u = 0;
              r = 0;
            }
            companyName = device.getCompanyName(); // nuovo brand
            String format = String.format("      Start save company [%s]",
                companyName);
            Intrinsics.checkNotNullExpressionValue(format, "format(...)");
            Logger.log(format);
          }
          jCamera = new JSONObject(); // create model object
          // The cast requires every stored device to hold a CameraData. Other data throws
          // ClassCastException, and null data throws NullPointerException at the getters below.
          // Neither is caught by the handlers here, so the exception leaves the method with the
          // flag still raised.
          CameraData dataCamera = (CameraData) device.getData();
          // Writes the same keys that loadCameras reads, so a saved file loads back model for
          // model.
          jCamera.put("DataType", device.getType());
          jCamera.put("ModelType", dataCamera.getModelType());
          jCamera.put("ModelName", device.getModelName());
          jCamera.put("SensorW", dataCamera.getSensorW());
          jCamera.put("SensorH", dataCamera.getSensorH());
          jCamera.put("PixelW", dataCamera.getPixelW());
          jCamera.put("PixelH", dataCamera.getPixelH());
          jCamera.put("IsoMin", dataCamera.getIsoMin());
          jCamera.put("IsoMax", dataCamera.getIsoMax());
          jCamera.put("SpeedMin", dataCamera.getSpeedMin());
          jCamera.put("SpeedMax", dataCamera.getSpeedMax());
          jCamera.put("IndexCoC", dataCamera.indexCoC);
          jCamera.put("CustomCoC", dataCamera.customCoC);
          jCamera.put("StopInc", dataCamera.stopInc);
          jCamera.put("FocalEquiMode", dataCamera.focalEquiMode);
          jCamera.put("StabStops", dataCamera.stabStops);
          jCamera.put("Drone", dataCamera.drone);
          jCamera.put("Favorite", dataCamera.favorite);
          // Only type "U" counts as a user model, and its full JSON is logged; every other type,
          // "R" included, counts toward r.
          if (Intrinsics.areEqual(device.getType(), "U")) {
            u++; // user
            String format = String.format("         Save user model [%s]",
                jCamera);
            Intrinsics.checkNotNullExpressionValue(format, "format(...)");
            Logger.log(format);
          } else r++; // factory cameras
          c++;
          jModels.put(jCamera);
        } // end for loop cameras
        // Flushes the group still open after the loop; without it the last company would be
        // missing from the file.
        if (!Intrinsics.areEqual(companyName, "")) {
          jCamera = new JSONObject(); // ultima company
          jCamera.put("CompanyName", companyName); // save brand name
          jCamera.put("Models", jModels);
          jCamerasDB.put(jCamera);
          String format = String.format("      End save company [%s] R=%d, U=%d",
              companyName, r, u);
          Intrinsics.checkNotNullExpressionValue(format, "format(...)");
          Logger.log(format);
        }
        jDB.put("Cameras", jCamerasDB);
        // Save Json
        Logger.log("      Save Cameras DB");
        // Context.MODE_PRIVATE replaces the app-private file of the same name that loadCameras
        // reads. The stream is then handed to JsonStorage.writeInternalJson.
        FileOutputStream fos = pActivity.getApplicationContext().openFileOutput( // open filestream
            "cameras_properties.json", Context.MODE_PRIVATE);
        Intrinsics.checkNotNullExpressionValue(fos, "openFileOutput(...)");
        JsonStorage.writeInternalJson(fos, jDB);
      } catch (JSONException e) { // error creating JSON
        // Both failure paths show a short toast, log the error and clear the flag, so later
        // saveCameras2 calls do not retry unless something raises the flag again.
        Toast.makeText(pActivity.getApplicationContext(), pActivity.getString(StringIds.error_in_method, "saveCameras()"), Toast.LENGTH_SHORT).show();
        Logger.log("      Error create Cameras Json DB : " + e.getLocalizedMessage());
        Logger.log("   <- End Save Cameras");
        CameraCatalog.setModified(false);
        return;
      } catch (IOException e) { // error saving JSON
        Toast.makeText(pActivity.getApplicationContext(), pActivity.getString(StringIds.error_in_method, "saveCameras()"), Toast.LENGTH_SHORT).show();
        Logger.log("      Error save Cameras Json DB file : " + e.getLocalizedMessage());
        Logger.log("   <- End Save Cameras");
        CameraCatalog.setModified(false);
        return;
      }
      // Reached only after the file was written without exception.
      CameraCatalog.setModified(false);
      Logger.log("   <- End Save Cameras [" + c + "]");
    }

    /** Rilancia l'eccezione senza doverla dichiarare */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      // The unchecked cast to T is erased, so the original Throwable is thrown unchanged. At the
      // call site T is inferred as RuntimeException, which lets a checked exception pass without a
      // throws clause. No value is ever returned.
      throw (T) thrown;
    }

  }

  /** Getter Default Device @return : Camera di default ***********************************************/
  public static DeviceData getDefaultDevice() {
    return defaultDevice;
  }
}

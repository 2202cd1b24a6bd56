package app.camera2;

import android.app.Activity;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ui.JsonStorage;

import com.welrovel.android.photographerscompanion.Logger;

/**
 * Collection of every lens, bundled and user, loaded from the internal lenses_properties.json.
 * Mirrors CameraCatalog: keyed by company name, one space, then model name.
 */
public abstract class LensCatalog {
  /**
   * Answer of find for an unknown key: a generic 50 mm f/1.8-22 lens whose model name "—" tells
   * the screens that no lens is chosen. It is never put into devices.
   */
  private static final DeviceData defaultDevice = new DeviceData(
      "—", // companyName
      "—", // modelName
      "R", // type
      new LensData(50, 50, 1.8, 22, 450));

  private static final HashMap<String, DeviceData> devices = new HashMap<>();

  public static final Companion Companion = new Companion();

  /** Getter DeviceData @return : the live map of lenses */
  public static HashMap<String, DeviceData> getDevices() {
    return devices;
  }

  public static final class Companion {
    private Companion() {
    }

    /** return Device Count in collection */
    public final int count() {
      return getDevices().size();
    }

    /** The lens with that key, else the default lens; never null. */
    public final DeviceData find(String pCompanyName, String pModelName) {
      Intrinsics.checkNotNullParameter(pCompanyName, "pCompanyName");
      Intrinsics.checkNotNullParameter(pModelName, "pModelName");
      DeviceData deviceData = getDevices().get(pCompanyName + ' ' + pModelName);
      return deviceData == null ? defaultDevice : deviceData;
    }

    /** Load Lenses: like CameraCatalog.loadCameras, a model missing a key is logged and skipped. */
    public final void loadLenses(Activity pActivity) {
      Intrinsics.checkNotNullParameter(pActivity, "pActivity");
      Logger.log("-> Start load Lenses");
      JSONObject jObject = JsonStorage.readInternalJsonWithKey(pActivity, "lenses_properties.json", "Lenses");
      int count = 0;
      try {
        JSONArray jCompanies = jObject.getJSONArray("Lenses");
        for (int cc = 0; cc < jCompanies.length(); cc++) { // loop of companies
          JSONObject jCompany = jCompanies.getJSONObject(cc);
          String companyName = jCompany.getString("CompanyName");
          JSONArray jModels = jCompany.getJSONArray("Models");
          for (int m = 0; m < jModels.length(); m++) { // loop of Models
            JSONObject jModel = jModels.getJSONObject(m);
            try {
              LensData dataLens = new LensData(
                  jModel.getDouble("FocalMin"), // focalMin
                  jModel.getDouble("FocalMax"), // focalMax
                  jModel.getDouble("ApertureMax"), // apertureMax
                  jModel.getDouble("ApertureMin"), // apertureMin
                  jModel.getInt("FocusMin")); // focusMin
              // LensType 2 is a fisheye, which the field of view screen reads from stabilized.
              dataLens.stabilized = jModel.getInt("LensType") == 2;
              DeviceData device = new DeviceData(companyName, jModel.getString("ModelName"), jModel.getString("DataType"), dataLens);
              getDevices().put(device.getCompanyName() + ' ' + device.getModelName(), device);
              count++;
            } catch (JSONException e) {
              Logger.log("   Error load Lens model [" + m + "] : " + e.getLocalizedMessage());
            }
          } // end loop of Models
        } // end loop of companies
      } catch (JSONException e) {
        Logger.log("   Error load Lenses : " + e.getLocalizedMessage());
      }
      Logger.log("<- End load Lenses [" + count + "]");
    }
  }
}

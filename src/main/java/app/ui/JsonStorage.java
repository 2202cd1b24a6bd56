package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.content.ContentSource;

import com.welrovel.android.photographerscompanion.Logger;
import com.welrovel.android.photographerscompanion.PhotoUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Read, write, sort and merge Json equipment.
 */
public abstract class JsonStorage {

    /**
     * Launch Json document creation.
     *
     * @param activity   Parent Activity
     * @param pathToSave Suggested title of the document to create
     * @param launcher   Launcher returned after dialog is closed
     */
    public static void createJsonDocument(@NonNull final Activity activity, @NonNull final String pathToSave, @NonNull final ActivityResultLauncher<Intent> launcher) {
        final Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        // Only a suggested file name; the user can change it in the picker.
        intent.putExtra(Intent.EXTRA_TITLE, pathToSave);
        intent.setType("application/json");
        launchWithInitialUri(activity, intent, launcher);
    }

    /**
     * Detect value position from Json array by key and value.
     *
     * @param equipment Key name to look up
     * @param key       Value to find
     * @param dest      JsonArr target
     * @return Position, -1 Not found
     */
    public static int indexOfValue(@NonNull final String equipment, @NonNull final String key, @NonNull final JSONArray dest) {
        // Returns the first match in array order. An element that is not an object or lacks the
        // key is logged and skipped.
        final int ref = dest.length();
        for (int i = 0; i < ref; i++) {
            try {
                final JSONObject jsonObj = dest.getJSONObject(i);
                final String name = jsonObj.getString(equipment);
                if (name.equals(key))
                    return i;
            } catch (final JSONException e) {
                Logger.log(String.format("   Error get JsonArr key index [%s:%s] : %s", equipment, key, e.getLocalizedMessage()));
            }
        }
        // Also returned for an empty array.
        return -1;
    }

    /**
     * Launch Json document open.
     *
     * @param activity Parent Activity
     * @param launcher Launcher returned after dialog is closed
     */
    public static void openJsonDocument(@NonNull final Activity activity, @NonNull final ActivityResultLauncher<Intent> launcher) {
        final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        // Limits the picker to documents that can be opened as streams.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/json");
        launchWithInitialUri(activity, intent, launcher);
    }

    /**
     * Compare Json equipment by the value of a key.
     *
     * @param equipment   Key whose values are compared
     * @param jsonArrName Name used in the error message
     * @param isAscending Order : Ascending, Descending
     * @param json1       Left object in comparison
     * @param json2       Right object in comparison
     * @return Value       Integer <  0 ( json1 less then json2 )<br>
     * 0 ( json1 equal to json2 )<br>
     * Integer >  0 ( json1 greater then json2 )
     */
    private static int compareJsonObjects(@NonNull final String equipment, @NonNull final String jsonArrName, final boolean isAscending, @NonNull final JSONObject json1, @NonNull final JSONObject json2) {
        // If reading either value fails, any value not yet read stays empty, so the pair still
        // compares instead of aborting the sort.
        String value1 = "";
        String value2 = "";
        try {
            value1 = (String) json1.get(equipment);
            value2 = (String) json2.get(equipment);
        } catch (final JSONException e) {
            Logger.log(String.format("   Error sort Json array [%s] : %s", jsonArrName, e.getLocalizedMessage()));
        }

        // String.compareTo orders by UTF-16 code units, so case matters: "Z" sorts before "a".
        int result = value1.compareTo(value2);
        // Descending order negates the result; ascending keeps it.
        if (isAscending) {
            // DO Nothing
        } else
            result = -result;

        return result;
    }

    /**
     * Merge all devices of a Json source into a Json target.
     *
     * @param jsonArrName Json array used for merge
     * @param jsonDest    Json target
     * @param jsonSrc     Json source
     * @return Json final result
     */
    @NonNull
    public static JSONObject mergeDevices(@NonNull final String jsonArrName, @NonNull final JSONObject jsonDest, @NonNull final JSONObject jsonSrc) {
        // Any JSONException aborts the remaining merge. Changes already made stay in jsonDest,
        // because the arrays read from it are modified in place.
        try {
            // Read Json array of items.
            JSONArray jsonArrDest = jsonDest.getJSONArray(jsonArrName);
            final JSONArray jsonArrSrc = jsonSrc.getJSONArray(jsonArrName);

            final int ref = jsonArrSrc.length();
            for (int i = 0; i < ref; i++) {
                final JSONObject objSrc = jsonArrSrc.getJSONObject(i);

                // Found key in destination if exist.
                final String key = objSrc.getString("CompanyName");
                // Companies match only on an exact, case-sensitive name.
                final int pos = indexOfValue("CompanyName", key, jsonArrDest);
                if (pos != -1) {
                    final JSONObject objDest = jsonArrDest.getJSONObject(pos);

                    // Consolidate internal keys (add missing).
                    final JSONArray modelsDest = objDest.getJSONArray("Models");
                    final JSONArray modelsSrc = objSrc.getJSONArray("Models");

                    final int ref1 = modelsSrc.length();
                    for (int j = 0; j < ref1; j++) {
                        final JSONObject objModelSrc = modelsSrc.getJSONObject(j);

                        // add is 1 when a destination model with the same data type and model name
                        // was removed and is being replaced.
                        int add = 0;
                        // Found key in inner destination.
                        final int ref2 = modelsDest.length();
                        // ref2 is read once before the loop, and the loop breaks right after the
                        // remove, so indices shifted by the removal are never used.
                        for (int k = 0; k < ref2; k++) {
                            final JSONObject objModelDest = modelsDest.getJSONObject(k);

                            // The matching model is removed and the source version is appended
                            // later, so a matched model is replaced by the source copy rather than
                            // merged key by key.
                            if ((objModelSrc.getString("DataType").equals(objModelDest.getString("DataType"))) &&
                                    (objModelSrc.getString("ModelName").equals(objModelDest.getString("ModelName")))) {
                                modelsDest.remove(k);
                                add = 1;
                                break;
                            }
                        }
                        // A source model with no counterpart that is marked "R" is re-marked "U"
                        // before it is added.
                        if ((add == 0) && (objModelSrc.getString("DataType").equals("R")))
                            objModelSrc.put("DataType", "U");

                        // Init missing keys and rename legacy keys
                        switch (jsonArrName) {
                            case "Cameras":
                                // If IndexCoC is present, the whole group of settings is assumed
                                // present; a model with IndexCoC but no StopInc goes through the
                                // rename step below instead.
                                if (!objModelSrc.has("IndexCoC")) {
                                    objModelSrc.put("IndexCoC", 0);
                                    objModelSrc.put("CustomCoC", 0d);
                                    objModelSrc.put("StopInc", 220);
                                    objModelSrc.put("FocalEquiMode", 0);
                                    objModelSrc.put("StabStops", 0d);
                                    objModelSrc.put("Favorite", false);
                                }
                                // getDouble and getInt throw when the long-name key is missing
                                // too, which aborts the rest of the merge.
                                if (!objModelSrc.has("SensorW")) {
                                    objModelSrc.put("SensorW", objModelSrc.getDouble("SensorWidth"));
                                    objModelSrc.remove("SensorWidth");
                                    objModelSrc.put("SensorH", objModelSrc.getDouble("SensorHeight"));
                                    objModelSrc.remove("SensorHeight");
                                    objModelSrc.put("PixelW", objModelSrc.getInt("PixelWidth"));
                                    objModelSrc.remove("PixelWidth");
                                    objModelSrc.put("PixelH", objModelSrc.getInt("PixelHeight"));
                                    objModelSrc.remove("PixelHeight");
                                    objModelSrc.put("SpeedMin", objModelSrc.getInt("ShutterSpeedMin"));
                                    objModelSrc.remove("ShutterSpeedMin");
                                    objModelSrc.put("SpeedMax", objModelSrc.getInt("ShutterSpeedMax"));
                                    objModelSrc.remove("ShutterSpeedMax");
                                }
                                // Runs after the IndexCoC block, so a model that just got StopInc
                                // by default skips this rename.
                                if (!objModelSrc.has("StopInc")) {
                                    objModelSrc.put("StopInc", objModelSrc.getInt("StopIncrements"));
                                    objModelSrc.remove("StopIncrements");
                                    objModelSrc.put("FocalEquiMode", objModelSrc.getInt("FocalEquivalentMode"));
                                    objModelSrc.remove("FocalEquivalentMode");
                                    objModelSrc.put("StabStops", objModelSrc.getDouble("StabilisationStops"));
                                    objModelSrc.remove("StabilisationStops");
                                }
                                if (!objModelSrc.has("Drone"))
                                    objModelSrc.put("Drone", false);
                                break;
                            case "Lenses":
                                if (!objModelSrc.has("Favorite"))
                                    objModelSrc.put("Favorite", false);
                                // getInt throws if CameraFormat is absent; a format of 0 becomes
                                // 1.
                                if (objModelSrc.getInt("CameraFormat") == 0)
                                    objModelSrc.put("CameraFormat", 1);
                                if (!objModelSrc.has("Crop"))
                                    objModelSrc.put("Crop", true);
                                if (!objModelSrc.has("LensType")) {
                                    // Fisheye true maps to LensType 2, false to 0.
                                    objModelSrc.put("LensType", objModelSrc.getBoolean("Fisheye") ? 2 : 0);
                                    objModelSrc.remove("Fisheye");
                                }
                                break;
                        }
                        modelsDest.put(objModelSrc);
                    }
                    // Writes at pos, so the company keeps its slot instead of being appended
                    // again.
                    objDest.put("Models", sortJsonArray(modelsDest, "ModelName", true));
                    jsonArrDest.put(pos, objDest);
                } else if (!key.trim().isEmpty()) {
                    jsonArrDest.put(objSrc);
                }
            }
            // Write back sorted Json by CompanyName.
            jsonArrDest = sortJsonArray(jsonArrDest, "CompanyName", true);
            jsonDest.put(jsonArrName, jsonArrDest);
        } catch (final JSONException e) {
            Logger.log(String.format("   Error merge devices Json [%s] : %s", jsonArrName, e.getLocalizedMessage()));
        }
        // Returned even after an error, holding whatever was merged up to that point.
        return jsonDest;
    }

    /**
     * Read data from internal Json file.
     *
     * @param activity     Parent Activity
     * @param internalFile Internal real file path
     * @return Json object
     */
    @NonNull
    public static JSONObject readInternalJson(@NonNull final Activity activity, @NonNull final String internalFile) {
        return readInternalJsonWithKey(activity, internalFile, null);
    }

    /**
     * Read data from internal Json file.
     *
     * @param activity     Parent Activity
     * @param internalFile Internal real file path
     * @param jsonArrName  Json array used for create if missing
     * @return Json object
     */
    @NonNull
    public static JSONObject readInternalJsonWithKey(@NonNull final Activity activity, @NonNull final String internalFile, @Nullable final String jsonArrName) {
        // If the file cannot be opened, is stays null and the parser falls back to an empty
        // object.
        InputStream is = null;
        try {
            is = activity.getApplicationContext().openFileInput(internalFile);
        } catch (final IOException e) {
            Logger.log(String.format("   Error read internal Json [%s:%s] : %s", internalFile, jsonArrName, e.getLocalizedMessage()));
        }
        return parseJsonStreamWithKey(is, jsonArrName);
    }

    /**
     * Read data from Json file.
     *
     * @param is InputStream closed in this metod
     * @return Json object, Error length = 0
     */
    @NonNull
    public static JSONObject parseJsonStream(@Nullable final InputStream is) {
        return parseJsonStreamWithKey(is, null);
    }

    /**
     * Parse Json file.
     *
     * @param is          InputStream closed in this metod
     * @param jsonArrName Json array used for create if missing
     * @return Json Object, Error length = 0
     */
    @NonNull
    public static JSONObject parseJsonStreamWithKey(@Nullable final InputStream is, @Nullable final String jsonArrName) {
        JSONObject json = new JSONObject();
        if (is != null) {
            try (final BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
                String line;
                // Lines are joined with no separator; JSON does not need the line breaks between
                // tokens.
                String buf = "";
                while ((line = reader.readLine()) != null) {
                    buf = buf.concat(line);
                }
                json = new JSONObject(buf);
                reader.close();
                is.close();
            } catch (final IOException | JSONException e) {
                Logger.log(String.format("   Error read internal Json : %s", e.getLocalizedMessage()));
            }
        }
        // An empty result gets an empty array under jsonArrName, so callers can read that array
        // without a missing-key error. This covers a missing file, a parse error and a "{}"
        // document alike.
        if ((json.length() == 0) && (jsonArrName != null)) {
            try {
                json.put(jsonArrName, new JSONArray());
            } catch (final JSONException e) {
                Logger.log(String.format("   Error read internal Json : %s", e.getLocalizedMessage()));
            }
        }
        return json;
    }

    /**
     * Read data from external Json file (SAF Storage Access Framework).
     *
     * @param activity Parent Activity
     * @param uri      Uri returned by ActivityResultLauncher
     * @return Json object
     */
    @NonNull
    public static JSONObject readStorageJson2(@NonNull final Activity activity, @Nullable final Uri uri) {
        JSONObject json = new JSONObject();
        if (uri != null) {
            try (final InputStream is = activity.getContentResolver().openInputStream(uri)) {
                if (is != null) {
                    final BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    String line;
                    String buf = "";
                    while ((line = reader.readLine()) != null) {
                        buf = buf.concat(line);
                    }
                    // A top-level array is the older file layout. It is wrapped under "OldFormat"
                    // so callers always get an object.
                    if (buf.trim().startsWith("[")) {
                        json.put("OldFormat", new JSONArray(buf));
                    } else
                        json = new JSONObject(buf);
                }
            } catch (final IOException | JSONException e) {
                // On error a toast is shown and the object built so far is returned, usually
                // empty.
                Toast.makeText(activity.getApplicationContext(), activity.getString(StringResourceIds.errorInMethod, "readStorageJson()"), Toast.LENGTH_SHORT).show();
                Logger.log(String.format("   Error read storage Json [%s] : %s", uri, e.getLocalizedMessage()));
            }
        }
        return json;
    }

    /**
     * Launch activity.
     *
     * @param activity Parent Activity
     * @param intent   SaF dialog to lunch
     * @param launcher Result to return
     */
    private static void launchWithInitialUri(@NonNull final Activity activity, @NonNull final Intent intent, @NonNull final ActivityResultLauncher<Intent> launcher) {
        // The initial folder extra is only set above API 25. Below Android 10 it points at the
        // PhotoCompanion folder in shared storage; from Android 10 it points at the app-specific
        // external directory.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "PhotoCompanion")) : Uri.fromFile(new File(activity.getExternalFilesDir(null), "")));
        launcher.launch(intent);
    }

    /**
     * Sort Json objects by the value of a key.
     *
     * @param dest        JsonArr target
     * @param jsonArrName Key used for sort
     * @param isAscending Order : Ascending, Descending
     * @return Sorted Json Array
     */
    @NonNull
    public static JSONArray sortJsonArray(@NonNull final JSONArray dest, @NonNull final String jsonArrName, final boolean isAscending) {
        // Elements that are not objects are logged and left out, so the result can be shorter than
        // dest.
        final JSONArray sortedJsonArray = new JSONArray();
        final List<JSONObject> jsonValues = new ArrayList<>();
        for (int i = 0; i < dest.length(); i++) {
            try {
                jsonValues.add(dest.getJSONObject(i));
            } catch (final JSONException e) {
                Logger.log(String.format(Locale.getDefault(), "   Error sort Json array [%d] : %s", dest.length(), e.getLocalizedMessage()));
            }
        }
        // The same name serves as sort key and as error label. Collections.sort is stable, so
        // equal values keep their input order.
        Collections.sort(jsonValues, (json1, json2) -> compareJsonObjects(jsonArrName, jsonArrName, isAscending, json1, json2));

        for (int i = 0; i < jsonValues.size(); i++)
            sortedJsonArray.put(jsonValues.get(i));

        return sortedJsonArray;
    }

    /**
     * Write data to internal Json.
     *
     * @param fos     Output stream closed in this metod
     * @param jsonObj Json to write
     */
    public static void writeInternalJson(@Nullable final FileOutputStream fos, @NonNull final JSONObject jsonObj) {
        if (fos != null) {
            try (final BufferedWriter out = new BufferedWriter(new OutputStreamWriter(fos))) {
                out.write(jsonObj.toString());
                out.flush();
                out.close();
                fos.close();
            } catch (final IOException e) {
                Logger.log(String.format("   Error write internal Json : %s", e.getLocalizedMessage()));
            }
        }
    }

    /**
     * Write data to external Json file.
     *
     * @param activity Parent Activity
     * @param uri      Uri returned by ActivityResultLauncher
     * @param jsonObj  Json object to save
     */
    public static void writeStorageJson2(@NonNull final Activity activity, @Nullable final Uri uri, @NonNull final JSONObject jsonObj) {
        // A null uri, such as from a cancelled picker, writes nothing.
        if (uri != null)
            writeDocumentJson(activity, ContentSource.fromUri(activity.getBaseContext(), uri), jsonObj);
    }

    /**
     * Write data to Storage (SAF document) Json file.
     *
     * @param activity Parent Activity
     * @param source   Content source to write
     * @param jsonObj  Json object to save
     */
    public static void writeDocumentJson(@NonNull final Activity activity, @Nullable final ContentSource source, @NonNull final JSONObject jsonObj) {
        if (source != null) {
            final Uri uri = source.getUri();
            try (final OutputStream os = activity.getContentResolver().openOutputStream(uri)) {
                if (os != null) {
                    // getBytes() uses the platform default charset, which is UTF-8 on Android.
                    os.write(jsonObj.toString().getBytes());
                    os.flush();
                    os.close();
                    // Information
                    final String name = source.getName();
                    // Shown only after the stream was written and closed without error.
                    Toast.makeText(activity.getApplicationContext(), PhotoUtils.formatLocale(Locale.getDefault(), activity.getString(StringResourceIds.fileSaved), name), Toast.LENGTH_SHORT).show();
                }
            } catch (final IOException e) {
                Toast.makeText(activity.getApplicationContext(), activity.getString(StringResourceIds.errorInMethod, "writeStorageJson()"), Toast.LENGTH_SHORT).show();
                Logger.log(String.format("   Error write storage Json [%s] : %s", uri, e.getLocalizedMessage()));
            }
        }
    }
}

/*
 * Keeps a current location for the app and turns it into display text: formatted coordinates, an
 * altitude line, a reverse-geocoded address and a time zone. Device fixes arrive through the fused
 * location client, pass through onLocationUpdated and updateLastLocation, and reach refreshFields
 * only when the location is being followed and the fix has moved far enough. Hand-entered
 * coordinates take the same path through setCoordinates. refreshFields resolves a time zone (the
 * device default, a cached id or a web lookup), and timeZoneListener then runs refreshAddress on a
 * background thread, which posts the result back through handler to the activity's text view.
 * showEditDialog lets the user type coordinates or geocode an address, and reports back through
 * DoneListener.
 */
package com.welrovel.android.photographerscompanion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.PermissionHelper;
import app.ui.ResourceIds;
import app.ui.ResourceIds2;
import app.ui.ResourceIds3;
import app.ui.ResourceIds5;
import app.ui.ViewHelper;

public class CoordinateDisplay {
  public interface ZoneResolvedListener {
    void onZoneResolved(Location location, TimeZone timeZone);
  }

  public interface DoneListener {
    void onDone(Activity context);
  }

  public interface ZoneFoundListener {
    void onZoneFound(Location location, String timeZoneId);
  }

  /**
   * Source of resources, preferences, views and geocoders, and the lifecycle owner for location
   * callbacks.
   */
  private final Activity activity;
  /**
   * Volley queue built in the constructor, started by each fetchTimeZone call and stopped again
   * once that request answers or fails.
   */
  private final RequestQueue queue;
  public final String hemispheres;
  private final FusedLocationProviderClient locationClient;
  private final LocationCallback locationCallback;
  /**
   * HTML address built by getAddress, with lines joined by <br>; it stays null until the first
   * lookup finishes.
   */
  public String address;
  /**
   * Time zone id found while the edit dialog is open; showEditDialog clears it and
   * onPositiveClicked applies it.
   */
  private String ZoneId = "";
  // 0: follows the device location, 1: coordinates set by hand
  public int locationMode = 1;
  /**
   * Location that the displayed fields are built from; device fixes replace it only when they move
   * far enough, and setCoordinates writes to it directly.
   */
  private final Location lastLocation;
  /**
   * Most recent device fix, kept even in manual mode so that onNeutralClicked can apply it as soon
   * as following resumes.
   */
  private final Location lastLocalLocation;
  private boolean hasLocalFix = false;
  /**
   * A Java thread can be started only once, so timeZoneListener replaces this thread after it
   * terminates.
   */
  private Thread addressThread;
  private ZoneResolvedListener zoneResolvedListener;
  public boolean northHemisphere = true;
  public double latitude = 48.856614;
  public double longitude = 2.3522219;
  public double altitude = 46;
  public String coordinateText = "";
  public String coordinateHtml = "";
  public String altitudeString = "";
  public TimeZone timeZone = TimeZone.getDefault();
  private DoneListener doneListener;
  public String timeZoneId = "";
  /**
   * Plain-text copy of the address, with <br> replaced by newlines; updateViewTask compares it
   * with the unavailable-address string to choose what to show.
   */
  public String placeholder;
  /**
   * Threshold in degrees, applied to latitude and to longitude separately, that a device fix must
   * move before it replaces lastLocation.
   */
  private final double distance;

  /**
   * Forward geocoding that blocks on the network, so it runs on a worker thread. It returns the
   * first match with altitude 0 and switches to manual mode, or null when nothing is found or the
   * lookup fails.
   */
  private Location onGeocodeFetched(String address) {
    Location location = null;
    Geocoder geocoder = new Geocoder(this.activity, Locale.getDefault());
    List<Address> addresses = null;
    try {
      addresses = geocoder.getFromLocationName(address, 1);
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    if (addresses != null && addresses.size() > 0) {
      location = new Location("AddressLocation");
      location.setLatitude(addresses.get(0).getLatitude());
      location.setLongitude(addresses.get(0).getLongitude());
      location.setAltitude(0);
      locationMode = 1;
    }
    return location;
  }

  /**
   * Example: 46 m gives a rounded "46 m" in metric, or 46 / 0.3048 = 150.92 ft when the converter
   * reports system 1.
   */
  private String formatAltitudeFromTag(double altitude) {
    UnitConverter lengthUnits = new UnitConverter(this.activity);
    String altitudeString;
    // unit system 1 (imperial) shows the altitude in feet
    if (lengthUnits.getSystem() != 1)
      altitudeString = PhotoUtils.formatLocale(Locale.getDefault(), "%s %d m", this.activity.getString(ResourceIds5.altitudeLabel),
          Math.round(altitude));
    else
      altitudeString = PhotoUtils.formatLocale(Locale.getDefault(), "%s %.2f ft", this.activity.getString(ResourceIds5.altitudeLabel),
          altitude / 0.3048);
    return altitudeString;
  }

  /**
   * Null parts pass through, and getAddress later strips them from the joined text.
   */
  private static String encodeAddressPart(String part) {
    return part == null ? null : TextUtils.htmlEncode(part);
  }

  /**
   * Text that cannot be parsed counts as 0, and values are pinned to the range, so "95" for
   * latitude becomes 90.
   */
  private static double parseClamped(String text, double minimum, double maximum) {
    return Math.max(minimum, Math.min(maximum, PhotoUtils.parseDoubleOr(text, 0.0)));
  }

  /**
   * Bound to the looper of the thread that builds this object; background work posts its view
   * updates through it.
   */
  private final Handler handler = new Handler();

  /**
   * Runs on the handler's thread. It shows the coordinates when no address was found, and the
   * address otherwise.
   */
  private final Runnable updateViewTask = new Runnable () {
    @Override
    public void run() {
      TextView tvLatLon = activity.findViewById(ResourceIds2.textLocation);
      if (tvLatLon != null)
        if (activity.getString(ResourceIds5.addressUnavailable).equals(placeholder))
          ViewHelper.setHtmlText(tvLatLon, coordinateHtml);
        else
          ViewHelper.setHtmlText(tvLatLon, address);
    }};

  /**
   * Formats a decimal angle with six decimals. With hemisphere letters the sign moves into the
   * suffix picked from the "|"-split list: index 0 or 4 for latitude or longitude, plus 8 when
   * negative, so the list needs at least 13 entries.
   */
  public static String formatDegrees(double valueDegrees, boolean isLatitude, String hemispheres, boolean forCsv) {
    String longitude;
    if (hemispheres != null) {
      String[] sNSEW = hemispheres.split("\\|");
      int index = 0;
      if (!isLatitude)
        index = 4;
      if (valueDegrees < 0)
        index = 8 + index;
      if (forCsv)
        longitude = String.format("%s\u00B0%s", PhotoUtils.formatStops(Math.abs(valueDegrees), 6), sNSEW[index]);
      else
        longitude = PhotoUtils.formatLocale(Locale.getDefault(), "%.6f\u00B0%s", Math.abs(valueDegrees), sNSEW[index]);
    }
    else {
      if (forCsv)
        longitude = String.format("%s\u00B0", PhotoUtils.formatStops(valueDegrees, 6));
      else
        longitude = PhotoUtils.formatLocale(Locale.getDefault(), "%.6f\u00B0", valueDegrees);
    }
    return longitude;

  }

  /**
   * Example: 48.856614 gives degrees 48, 48.856614 * 3600 % 3600 = 3083.8104 seconds within the
   * degree, minutes 51 and seconds 23.8104, so 48°51'23.8104". For negative input every part keeps
   * the sign, so absolute values are printed and the sign comes from a "-" prefix or a hemisphere
   * letter.
   */
  public static String formatDegreesMinutesSeconds(double valueDegrees, boolean isLatitude, String hemispheres, boolean forCsv) {
    String longitude;

    int degrees = (int)valueDegrees;
    double valueMinutes = (valueDegrees * 3600) % 3600;
    int minutes = (int)(valueMinutes / 60);
    double seconds = valueMinutes % 60;
    if (hemispheres != null) {
      String[] sNSEW = hemispheres.split("\\|");
      int index = 0;
      if (!isLatitude)
        index = 4;
      if (valueDegrees < 0)
        index = 8 + index;
      if (forCsv)
        longitude = PhotoUtils.formatLocale(Locale.getDefault(),
            "%d\u00B0%d'%s\"%s", Math.abs(degrees), Math.abs(minutes), PhotoUtils.formatStops(Math.abs(seconds), 4), sNSEW[index]);
      else
        longitude = PhotoUtils.formatLocale(Locale.getDefault(),
            "%d\u00B0%d'%.4f\"%s", Math.abs(degrees), Math.abs(minutes), Math.abs(seconds), sNSEW[index]);
    }
    else {
      if (forCsv)
        longitude = PhotoUtils.formatLocale(Locale.getDefault(),
            "%s%d\u00B0%d'%s\"", valueDegrees < 0 ? "-" : "", Math.abs(degrees), Math.abs(minutes), PhotoUtils.formatStops(Math.abs(seconds), 4));
      else
        longitude = PhotoUtils.formatLocale(Locale.getDefault(),
            "%s%d\u00B0%d'%.4f\"", valueDegrees < 0 ? "-" : "", Math.abs(degrees), Math.abs(minutes), Math.abs(seconds));
    }
    return longitude;
  }

  /**
   * Used only by the edit dialog. After a geocoded place gets a time zone, the zone is remembered
   * for OK and the dialog text is updated with the coordinates and the reverse-geocoded address.
   */
  private final ZoneFoundListener addressListener = new ZoneFoundListener() {
    @Override
    public void onZoneFound(Location location, String timeZoneId) {
      ZoneId = timeZoneId;
      if (!ZoneId.isEmpty()) {
        TimeZone timeZone = TimeZone.getTimeZone(ZoneId);
        String coordinates = formatCoordinates(location.getLatitude(), location.getLongitude(), true);
        // Captures the dialog view now, so a dialog opened later does not receive this result.
        View dialogView = rootView;
        new Thread(() -> {
          String address = getAddress(location, timeZone);
          String text = address != null ? coordinates.concat("<br>").concat(address) : coordinates;
          handler.post(() -> ViewHelper.setHtmlText(dialogView.findViewById(ResourceIds2.textDialogCoordinates), text));
        }).start();
      }
    }
  };

  /**
   * Before API 23 vector resources have to be inflated through the compat loader.
   */
  private Drawable loadDrawable(int resource) {
    Drawable icon;
    if (Build.VERSION.SDK_INT < 23) {
      icon = VectorDrawableCompat.create(this.activity.getResources(), resource, this.activity.getTheme());
    } else {
      icon = ResourcesCompat.getDrawable(this.activity.getResources(), resource, this.activity.getTheme());
    }
    return icon;
  }

  /**
   * Returns true only when the fix was applied. Example with distance 0.001: a fix that moves
   * 0.0005 in latitude and 0.0005 in longitude is stored in lastLocalLocation but not shown.
   */
  private boolean updateLastLocation(Location location) {
    if (location != null) {
      lastLocalLocation.set(location);
      hasLocalFix = true;
      if (locationMode == 0) {
        double difference = Math.abs(lastLocation.getLatitude() - location.getLatitude());
        if (difference >= distance) {
          lastLocation.set(location);
          refreshFields();
          return true;
        }
        difference = Math.abs(lastLocation.getLongitude() - location.getLongitude());
        if (difference >= distance) {
          lastLocation.set(location);
          refreshFields();
          return true;
        }
      }
      return false;
    }
    return false;
  }

  private void showError(Exception exception) {
    Toast toast = Toast
        .makeText(activity.getApplicationContext(),
            exception.getLocalizedMessage(), Toast.LENGTH_SHORT);
    toast.show();
  }

  /**
   * Copies lastLocation into the public fields and rebuilds the text. Resolving the time zone also
   * starts the address refresh on a background thread.
   */
  private void refreshFields() {
    if(lastLocation != null) {
      latitude = lastLocation.getLatitude();
      longitude = lastLocation.getLongitude();
      altitude = lastLocation.getAltitude();
      if (locationMode == 0) {
        // A followed device location uses the device's own zone, so no web lookup is made.
        timeZoneListener.onZoneFound(lastLocation, TimeZone.getDefault().getID());
      }
      else {
        // For manual coordinates without a known zone, a web lookup is made. It calls back
        // asynchronously, and only on success.
        if (timeZoneId.isEmpty())
          fetchTimeZone(lastLocation, timeZoneListener);
        else
          timeZoneListener.onZoneFound(lastLocation, timeZoneId);

      }
    }
    // Latitude 0 counts as northern.
    northHemisphere = latitude >= 0;

    coordinateText = formatCoordinates(latitude, longitude, false);
    coordinateHtml = formatCoordinates(latitude, longitude, true);
    altitudeString = formatAltitudeFromTag(altitude);

  }

  /**
   * Common entry for streamed fixes and for requestCurrentLocation; listeners hear only about
   * fixes that were applied.
   */
  private void onLocationUpdated(Location location) {
    if (updateLastLocation(location))
      if (zoneResolvedListener != null)
        zoneResolvedListener.onZoneResolved(lastLocation, timeZone);
  }

  /**
   * Reverse geocoding that blocks on the network, so callers run it off the main thread. It
   * returns null only for a null location and the unavailable-address string when nothing is
   * found.
   */
  private String getAddress(Location lastLocation, TimeZone timeZone) {
    String address = null;
    if (lastLocation != null) {
      Geocoder geocoder = new Geocoder(this.activity, Locale.getDefault());
      List<Address> addresses = null;
      try {
        addresses = geocoder.getFromLocation(
            lastLocation.getLatitude(), lastLocation.getLongitude(),
            // Get just a single address.
            1);
      }
      catch (IllegalArgumentException | IOException illegalArgument) {
        illegalArgument.printStackTrace();
      }
      if (addresses == null || addresses.size() <= 0)
        address = this.activity.getString(ResourceIds5.addressUnavailable);
      else {
        Address streetAddress = addresses.get(0);
        StringBuilder addressNew = new StringBuilder();
        addressNew.append(encodeAddressPart(streetAddress.getFeatureName())).append(" ").
            append(encodeAddressPart(streetAddress.getThoroughfare())).append("<br>").
            append(encodeAddressPart(streetAddress.getPostalCode())).append(" ").
            append(encodeAddressPart(streetAddress.getLocality())).append(", ").append(encodeAddressPart(streetAddress.getCountryName())).append(" (");
        // Uses the short name with daylight saving taken from the current moment, not from the
        // time of any photo.
        String timezone = timeZone.getDisplayName(timeZone.inDaylightTime(Calendar.getInstance().getTime()), TimeZone.SHORT);
        if (timezone != null)
          addressNew.append(timezone);
        else
          addressNew.append("GMT?");
        addressNew.append(")");
        address = addressNew.toString();
        // Removes the "null" words that StringBuilder writes for missing parts, along with their
        // separating spaces.
        address = address.replaceAll(" null|null ", "");
      }
    }
    return address;
  }

  /**
   * Asks a web time zone service for the zone at the location. Request method 0 is GET. The
   * listener is called only when the JSON holds a non-empty "timezoneId"; a parse error or network
   * error reports nothing.
   */
  public void fetchTimeZone(Location location, ZoneFoundListener zoneListener) {
    String url = String.format(Locale.ROOT,"https://api.geonames.org/timezoneJSON?lat=%.8f&lng=%.8f&username=YOUR_GEONAMES_USERNAME",
        location.getLatitude(), location.getLongitude());
    StringRequest request = new StringRequest(0, url, str -> {
      String timeZoneId = "";
      JSONObject jObject = null;
      try {
        jObject = new JSONObject(str);
        timeZoneId = jObject.getString("timezoneId");
      }
      catch (JSONException ignored) {
      }
      if (!timeZoneId.isEmpty() && zoneListener != null)
        zoneListener.onZoneFound(location, timeZoneId);
      // Stops the shared queue after every answer, so each call depends on the start below to run
      // again.
      queue.stop();
    }, error -> {
      queue.stop();
    });
    queue.add(request);
    queue.start();
  }

  /**
   * The mode indexes iconIds, so only 0 and 1 are valid.
   */
  private void updateModeIcon(int mode) {
    ImageView locationButton = this.activity.findViewById(ResourceIds2.imageLocationMode);
    if (locationButton != null)
      locationButton.setImageDrawable(loadDrawable(iconIds[mode]));
  }

  /**
   * InputFilter body: the edit is applied to a copy first. Null accepts it. An insertion that
   * breaks the pattern (at most two integer digits, an optional point or comma, up to nine
   * decimals) becomes "". A deletion that would break it returns the deleted text, which undoes
   * it; deleting the "." of "45.5" would leave "455".
   */
  private static CharSequence filterLatitude(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
    StringBuilder result = new StringBuilder(dest);
    result.replace(dstart, dend, source.subSequence(start, end).toString());
    if (!result.toString()
        .matches("-?([0-9]{0,2})?([.,][0-9]{0,9})?")) {
      if (source.length() == 0)
        return dest.subSequence(dstart, dend);
      return "";
    }
    return null;
  }

  /**
   * Same rules as filterLatitude, but up to three integer digits with the first one 1, so "199"
   * passes and "250" is rejected; onPositiveClicked clamps to ±180.
   */
  private static CharSequence filterLongitude(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
    StringBuilder result = new StringBuilder(dest);
    result.replace(dstart, dend, source.subSequence(start, end).toString());
    if (!result.toString()
        .matches("-?1?([0-9]{0,2})?([.,][0-9]{0,9})?")) {
      if (source.length() == 0)
        return dest.subSequence(dstart, dend);
      return "";
    }
    return null;
  }

  private View rootView;

  /**
   * Geocoding runs on a worker thread and the fields are filled back on the handler's thread. The
   * zone lookup then feeds addressListener so that the dialog text is refreshed.
   */
  private void onGeocodeClicked(EditText addressEditText, EditText latitudeEditText, EditText longitudeEditText, View v)   {
    String address = addressEditText.getText().toString();
    new Thread(() -> {
      Location location = onGeocodeFetched(address);
      if (location != null)
        handler.post(() -> {
          latitudeEditText.setText(PhotoUtils.formatLocale(Locale.getDefault(), "%.6f", location.getLatitude()));
          longitudeEditText.setText(PhotoUtils.formatLocale(Locale.getDefault(), "%.6f", location.getLongitude()));
          fetchTimeZone(location, addressListener);
        });
    }).start();
  }

  /**
   * Altitude is reset to 0. An empty ZoneId makes setCoordinates fall back to the device zone and
   * then look the zone up from the web in refreshFields.
   */
  private void onPositiveClicked(EditText latitudeEditText, EditText longitudeEditText, DialogInterface dialog, int which) {
    double latitude = parseClamped(latitudeEditText.getText().toString(), -90, 90);
    double longitude = parseClamped(longitudeEditText.getText().toString(), -180, 180);
    setCoordinates(latitude, longitude, 0, ZoneId, 1);
    if (doneListener != null)
      doneListener.onDone(activity);
  }

  /**
   * The dialog closes without changing anything.
   */
  private static void onNegativeClicked(DialogInterface dialog, int which) {
  }

  /**
   * This returns to following the device and applies the last fix, if any, at once, but only if it differs
   * from the current location by at least distance.
   */
  private void onNeutralClicked(DialogInterface dialog, int which) {
    locationMode = 0;
    updateModeIcon(locationMode);
    if (hasLocalFix)
      updateLastLocation(lastLocalLocation);
    if (doneListener != null)
      doneListener.onDone(activity);
  }

  /**
   * Indexed by locationMode: 0 follows the device, 1 is manual.
   */
  private final int[] iconIds = new int[] { ResourceIds.iconLocationAuto, ResourceIds.iconLocationManual };
  /**
   * Stores a non-empty zone, then starts an address refresh unless one is already running; a
   * running thread is neither NEW nor TERMINATED, so the request is dropped.
   */
  private final ZoneFoundListener timeZoneListener = new ZoneFoundListener() {
    @Override
    public void onZoneFound(Location location, String timeZoneId) {
      if (!timeZoneId.isEmpty()) {
        timeZone = TimeZone.getTimeZone(timeZoneId);
        CoordinateDisplay.this.timeZoneId = timeZoneId;
      }
      if (addressThread.getState() == Thread.State.TERMINATED) {
        addressThread = new Thread() {
          public void run() {
            CoordinateDisplay.this.refreshAddress();
        }};
      }
      if (addressThread.getState() == Thread.State.NEW)
        // this will call run()
        addressThread.start();
    }
  };

  /**
   * Must run on a thread with a Looper: Objects.requireNonNull throws otherwise, and handler and
   * the location callbacks are bound to it.
   */
  public CoordinateDisplay(Activity activity, double distance) {

    this.activity = activity;
    this.distance = distance;
    // CoordinateFormat selects the branch in formatCoordinates; a missing value gives 0.
    SharedPreferences preferences = this.activity.getSharedPreferences(MainActivity.class.getName(), Context.MODE_PRIVATE);
    coordFormat = preferences.getInt("CoordinateFormat", 0);
    hemispheres = this.activity.getString(ResourceIds5.hemisphereLetters);
    this.lastLocalLocation = new Location("LastLocalLocation");
    this.lastLocation = new Location("LastLocation");
    // Volley cache limited to 5 * 1024 bytes in the app cache directory.
    DiskBasedCache cache = new DiskBasedCache(activity.getCacheDir(), 5 * 1024);
    BasicNetwork network = new BasicNetwork(new HurlStack());
    this.queue = new RequestQueue(cache, network);
    placeholder = this.activity.getString(ResourceIds5.addressUnavailable);
    // Created before location updates are requested, because the permission fallback below already
    // reaches timeZoneListener through setLocationMode and refreshFields.
    this.addressThread = new Thread() {
      public void run() {
        CoordinateDisplay.this.refreshAddress();
      }
    };
    LocationRequest locationRequest = buildLocationRequest();
    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
    builder.addLocationRequest(locationRequest);
    LocationSettingsRequest mLocationSettingsRequest = builder.build();
    LocationServices.getSettingsClient(activity).checkLocationSettings(mLocationSettingsRequest);
    locationClient = LocationServices.getFusedLocationProviderClient(activity);
    locationCallback = new LocationCallback() {
      @Override
      public void onLocationResult(LocationResult locationResult) {
        Location lastLocation = locationResult.getLastLocation();
        onLocationUpdated(lastLocation);
      }
    };
    try {
      locationClient.requestLocationUpdates(locationRequest, locationCallback, Objects.requireNonNull(Looper.myLooper()));
    }
    catch (SecurityException exception) {
      PermissionHelper.showToast(activity, ResourceIds5.locationPermissionError);
      setLocationMode(1);
    }


  }

  public final int coordFormat;

  /**
   * Formats 1 and 2 use decimal degrees, 3 and 4 degrees-minutes-seconds; 2 and 4 add hemisphere
   * letters, and any other value prints bare numbers. The HTML form goes through formatStops, the
   * plain form through locale formatting, and the two lines are joined by <br> or a newline.
   */
  private String formatCoordinates(double latitude, double longitude, boolean isHtml) {
    String latitudeStr, longitudeStr;

    switch (coordFormat) {
      case 1:
        latitudeStr = formatDegrees(latitude, true, null, isHtml);
        longitudeStr = formatDegrees(longitude, false, null, isHtml);
        break;
      case 2:
        latitudeStr = formatDegrees(latitude, true, hemispheres, isHtml);
        longitudeStr = formatDegrees(longitude, false, hemispheres, isHtml);
      break;
      case 3:
        latitudeStr = formatDegreesMinutesSeconds(latitude, true, null, isHtml);
        longitudeStr = formatDegreesMinutesSeconds(longitude, false, null, isHtml);
        break;
      case 4:
        latitudeStr = formatDegreesMinutesSeconds(latitude, true, hemispheres, isHtml);
        longitudeStr = formatDegreesMinutesSeconds(longitude, false, hemispheres, isHtml);
        break;
      default:
        if (isHtml) {
          latitudeStr = PhotoUtils.formatStops(latitude, 6);
          longitudeStr = PhotoUtils.formatStops(longitude, 6);
        }
        else {
          latitudeStr = PhotoUtils.formatLocale(Locale.getDefault(), "%.6f", latitude);
          longitudeStr = PhotoUtils.formatLocale(Locale.getDefault(), "%.6f", longitude);
        }
    }
    return PhotoUtils.formatLocale(Locale.getDefault(), "%s %s%s%s %s", this.activity.getString(ResourceIds5.latitudeLabel), latitudeStr,
        isHtml ? "<br>" : "\n",  this.activity.getString(ResourceIds5.longitudeLabel), longitudeStr);
  }

  public int getIconId() {
    return iconIds[locationMode];
  }

  /**
   * Called on the background address thread; only the view update is posted back to the handler.
   */
  private void refreshAddress() {
    String addressNew = getAddress(lastLocation, timeZone);
    if (addressNew != null) {
      this.address = addressNew;
      this.placeholder = addressNew.replace("<br>", "\n");
      // Update the view on the thread that created the handler
      handler.postDelayed(updateViewTask, 0);
    }
  }

  /**
   * Asks for updates about every 10 seconds, no faster than every 2 seconds, and only after a move
   * of 10 metres.
   */
  private LocationRequest buildLocationRequest() {
    LocationRequest request = LocationRequest.create();
    request.setPriority(100);
    request.setInterval(10000);
    request.setFastestInterval(2000);
    request.setSmallestDisplacement(10);
    return request;
  }

  /**
   * Callers must invoke this when the activity stops, or the constructor's callback keeps
   * receiving fixes.
   */
  public void stopLocationUpdates() {
    if (locationClient != null)
      locationClient.removeLocationUpdates(locationCallback);
  }

  /**
   * Clears the cached zone so that refreshFields resolves it again for the new mode.
   */
  public void setLocationMode(int locationMode) {
    this.timeZoneId = "";
    this.locationMode = locationMode;
    updateModeIcon(locationMode);
    refreshFields();
  }

  /**
   * An empty zone id uses the device default for display, and refreshFields then looks the zone up
   * from the web in manual mode.
   */
  public void setCoordinates(double latitude, double longitude, double altitude, String timeZoneId, int locationMode) {
    if (lastLocation != null) {
      lastLocation.setLatitude(latitude);
      lastLocation.setLongitude(longitude);
      lastLocation.setAltitude(altitude);
    }
    this.timeZoneId = timeZoneId;
    this.timeZone = TimeZone.getTimeZone(timeZoneId.isEmpty() ? TimeZone.getDefault().getID() : timeZoneId);
    this.locationMode = locationMode;
    updateModeIcon(locationMode);
    refreshFields();
  }

  public void setDoneListener(DoneListener doneListener) {
    this.doneListener = doneListener;
  }

  public void setZoneListener(ZoneResolvedListener zoneListener) {
    this.zoneResolvedListener = zoneListener;
  }

  /**
   * Each call inflates a new dialog and makes it the target of addressListener. The header shows
   * the current coordinates, altitude and address, and the fields start with six-decimal values
   * that the filters must accept.
   */
  public void showEditDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);

@SuppressLint("InflateParams")
    View view = activity.getLayoutInflater().inflate(ResourceIds3.dialogCoordinates, null);
    rootView = view;
    // Cleared so that a zone found in an earlier dialog is not applied by this one's OK button.
    ZoneId = "";
    builder.setView(view);
    EditText addressEditText = view.findViewById(ResourceIds2.editAddress);
    TextView tvLatLon = view.findViewById(ResourceIds2.textDialogCoordinates);
    String coordinates = String.format("%s<br>%s<br>%s", coordinateHtml, altitudeString, address);
    ViewHelper.setHtmlText(tvLatLon, coordinates);
    InputFilter filter = new InputFilter() {
      @Override
      public CharSequence filter(CharSequence source, int start, int end,
                                 Spanned dest, int dstart, int dend) {
        return CoordinateDisplay.filterLatitude(source, start, end, dest, dstart, dend);
      }
    };
    // Set Latitude editText filter not to allow invalid input
    EditText latitudeEditText = view.findViewById(ResourceIds2.editLatitude);
    latitudeEditText.setFilters(new InputFilter[]{ filter});
    latitudeEditText.setText(PhotoUtils.formatLocale(Locale.getDefault(), "%.6f", latitude));
    filter = new InputFilter() {
      @Override
      public CharSequence filter(CharSequence source, int start, int end,
                                 Spanned dest, int dstart, int dend) {
        return CoordinateDisplay.filterLongitude(source, start, end, dest, dstart, dend);
      }
    };
    // Set Longitude editText filter not to allow invalid input
    EditText longitudeEditText = view.findViewById(ResourceIds2.editLongitude);
    longitudeEditText.setFilters(new InputFilter[]{ filter });
    longitudeEditText.setText(PhotoUtils.formatLocale(Locale.getDefault(), "%.6f", longitude));
    ImageView geocodeImageView = view.findViewById(ResourceIds2.imageGeocode);
    geocodeImageView.setOnClickListener(v -> onGeocodeClicked(addressEditText, latitudeEditText, longitudeEditText, v));
    builder.setPositiveButton(activity.getString(ResourceIds5.buttonOk),
        (dialog, which) -> onPositiveClicked(latitudeEditText, longitudeEditText, dialog, which));
    builder.setNegativeButton(activity.getString(ResourceIds5.buttonCancel),
        (dialog, which) -> onNegativeClicked(dialog, which));
    builder.setNeutralButton(activity.getString(ResourceIds5.buttonCurrentLocation),
        (dialog, which) -> onNeutralClicked(dialog, which));
    AlertDialog alert = builder.create();
    alert.show();
  }

  /**
   * Reuses the last cached device fix; a null fix is ignored, and a failed task shows the
   * exception message in a toast.
   */
  @SuppressLint("MissingPermission")
  public void requestCurrentLocation() {
    try {
      locationClient.getLastLocation()
        .addOnSuccessListener(activity, location -> {
          if (location != null) {
            onLocationUpdated(location);
          }}).addOnFailureListener(this::showError);
    }
    catch (SecurityException exception) {
      PermissionHelper.showToast(activity, ResourceIds5.locationPermissionError);
      // Without permission the display switches to manual mode, as the constructor does.
      setLocationMode(1);
  }}

}

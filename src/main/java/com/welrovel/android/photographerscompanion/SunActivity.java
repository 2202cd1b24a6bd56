package com.welrovel.android.photographerscompanion;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import app.ui.ExternalLinks;
import ui.LayoutIds;
import app.ui.LocaleManager;
import app.ui.ResourceIds2;
import ui.MenuIds;
import app.ui.PermissionHelper;
import app.ui.ScreenMetrics;
import ui.StringIds;
import app.ui.SunCalendarFragment;
import app.ui.ViewHelper;
import ui.ViewIds;

/** Activity that shows information about the sun.
 *
 */
public class SunActivity extends AppCompatActivity implements View.OnClickListener {

  // App data
  private final ScreenMetrics appState = new ScreenMetrics(this);
  private ExposureTable sunInfo;
  private CoordinateDisplay sunLocator;

  // User interface objects
  private ViewHelper uiHelper;
  private boolean immersiveMode = false, shareLocation;
  private SunPageAdapter pagerAdapter;

  /**
   * The Fragment Adapter of the Activity.
   */
  private class SunPageAdapter extends FragmentStateAdapter {

    private final FragmentManager fragmentManager;
    private int currentPage = 0;
    private final String[] pageTitles;

    /**
     * Primary constructor of the FragmentStateAdapter.
     */
    private SunPageAdapter(FragmentActivity fragmentActivity) {
      super(fragmentActivity);
      fragmentManager = fragmentActivity.getSupportFragmentManager();
      // split takes a regular expression, so the bar must be escaped; an unescaped "|" would split
      // between every character. The resource must hold at least four titles, one per page,
      // because getPageTitle and setTabTitle index it by position.
      pageTitles = getString(StringIds.sun_tab_titles).split("\\|");
    }

    @Override
    public int getItemCount() {
      return 4;
    }

    @Override
    public Fragment createFragment(int position) {
      switch (position) {
        case 0:
          return new ExposureFragment(appState.scale, appState.screenWidth, sunLocator);
        case 1:
          return new SunCompassFragment(appState.scale, appState.screenWidth, sunLocator);
        case 2:
          return new SunCalendarFragment(appState.scale, sunLocator);
        case 3:
          return new SunDataFragment(appState.scale, sunLocator);
        default:
          // Never reached while getItemCount returns 4; it repeats the data page so every position
          // still yields a fragment.
          return new SunDataFragment(appState.scale, sunLocator);
      }
    }

    /**
     * Returns the title of the active Fragment.
     * @return the title of the displayed page.
     */
    public String getPageTitle() {
      return pageTitles[currentPage];
    }

    /**
     * Gets the Fragment at the specified page.
     * @param page the page where to search for the Fragment
     * @return the Fragment found, or null in case of error
     */
    public Fragment getFragmentAt(int page) {
      // FragmentStateAdapter tags each fragment it adds as "f" plus its item id, and the item id
      // equals the position because getItemId is not overridden. Locale.ROOT keeps the digits
      // ASCII so the tag still matches under any locale. A page that has not been created yet, or
      // has been dropped by the adapter, gives null.
      return fragmentManager.findFragmentByTag(String.format(Locale.ROOT, "f%d", page));
    }

    /**
     * Returns the information associated with the current page.
     * @return the text describing the active Fragment
     * @see SunCalendarFragment#buildSummary
     * @see ExposureFragment#describeExposure
     * @see SunDataFragment#describeSun
     * @see SunCompassFragment#buildShareText
     */
    public String getCurrentPageInfo() {
      // Stays empty when the fragment is not created or is not of the type expected for the page,
      // so the share text then gets nothing appended.
      String fragmentInfo = "";
      if (currentPage < getItemCount()) {
        Fragment fragment = getFragmentAt(currentPage);
        if (getFragmentAt(currentPage) != null) {
          try {
            switch (currentPage) {
              case 0:
                fragmentInfo = ((ExposureFragment) fragment).describeExposure();
                break;
              case 1:
                fragmentInfo = ((SunCompassFragment) fragment).buildShareText();
                break;
              case 2:
                fragmentInfo = ((SunCalendarFragment) fragment).buildSummary();
                break;
              case 3:
                fragmentInfo = ((SunDataFragment) fragment).describeSun();
                break;
            }
          }
          catch (ClassCastException ignored) {
          }
        }
      }
      return fragmentInfo;
    }

    /**
     * Sets the currently visible page.
     * @param page the new page selected
     */
    public void setCurrentPage(int page) {
      if (page < getItemCount()) {
        // Each page is refreshed as it becomes visible, so it recalculates for the location
        // current at that moment. A page whose fragment is not created yet is skipped and only its
        // index is recorded.
        Fragment fragment = getFragmentAt(page);
        if (fragment != null) {
          switch (page) {
            case 0:
              try {
                ((ExposureFragment) fragment).refreshLocation();
              }
              catch (ClassCastException ignored) {
              }
              break;
            case 1:
              try {
                ((SunCompassFragment) fragment).onLocationUpdated();
              }
              catch (ClassCastException ignored) {
              }
              break;
            case 2:
              try {
                ((SunCalendarFragment) fragment).updateLocation();
              }
              catch (ClassCastException ignored) {
              }
              break;
            case 3:
              try {
                ((SunDataFragment) fragment).refreshData();
              }
              catch (ClassCastException ignored) {
              }
              break;
          }
        }
      }
      // The page is stored even when no fragment exists for it yet, so later refreshes and the
      // share title still follow the page the user selected.
      currentPage = page;
    }
  }

  // Used to enable-disable the turn off screen
  private boolean disableTurnOffScreen = false, activityDestroyed = false;

  // Handler instance to hide the user interface
  private final Handler handler = new Handler();
  private final Runnable hideSystemUiTask = () -> hideSystemUi();

  // Called when the location provider has finished its task
  private final CoordinateDisplay.DoneListener permissionCallback = new CoordinateDisplay.DoneListener() {
    /**
     * Called when the activity has completed its task.
     * @param activity the completed activity
     */
    @Override
    public void onDone(Activity activity) {
      // If the device location is used
      if (sunLocator.locationMode == 0) {
        // Request GPS permissions again
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        // Request code 2 is the one onRequestPermissionsResult treats as the location request, so
        // the answer starts updates or switches the source to 1.
        PermissionHelper.requestPermissions(activity, permissions,
            StringIds.location_permission_rationale, (byte) 2);

      }
      // Refresh the sun data for the selected location
      refreshSunData();
      // Wait half a second and hide the user interface
      handler.postDelayed(hideSystemUiTask, 500);
    }
  };

  // When the location is updated
  private final CoordinateDisplay.ZoneResolvedListener locationCallback =
      (location, zoneId) -> SunActivity.this.onSunLocationChanged(location, zoneId);

  /**
   * Refreshes the current sun data for the new location.
   */
  private void refreshSunData() {
    // Location callbacks can still arrive after onDestroy has started, so the flag keeps them from
    // touching views that are being released.
    if (!activityDestroyed) {
      // Updates the position information
      updateLocationLabel();
      // Re-selecting the same page reuses the per-page refresh in setCurrentPage for the page
      // currently shown.
      pagerAdapter.setCurrentPage(pagerAdapter.currentPage);
    }
  }

  /**
   * Overrides the base method that changes the application context.
   */
  @Override
  protected void attachBaseContext(Context context) {
    // The context is wrapped before super so every resource lookup in this activity uses the
    // locale chosen by LocaleManager.
    super.attachBaseContext( LocaleManager.wrapContext(context));
  }

  /**
   * Overrides the base method to keep the current context.
   */
  @Override public void applyOverrideConfiguration(Configuration overrideConfiguration) {
    // The patch is only applied for APIs 25 and lower
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1)
    {
      final Resources res = getResources();
      res.updateConfiguration(overrideConfiguration, res.getDisplayMetrics());
    }
    super.applyOverrideConfiguration(overrideConfiguration);
  }

  /**
   * Hides the system UI during the execution of the app.
   */
  private void hideSystemUi() {
    if (immersiveMode) {
      // Hide the navigation bar and other system ui
      ViewHelper.setImmersiveMode(getWindow().getDecorView());
    }
  }

  /**
   * Updates the location label with the new position.
   */
  private void onSunLocationChanged(Location location, TimeZone timeZone) {
    refreshSunData();
  }

  /**
   * Configures each single TabLayout.Tab within a TabLayout.
   * @param tab      the tab to process
   * @param position the position of the tab to process
   */
  private void setTabTitle(TabLayout.Tab tab, int position) {
    // The titles are split again for every tab, from the same resource and separator as
    // pageTitles, so both stay in the same order.
    tab.setText(getString(StringIds.sun_tab_titles).split("\\|")[position]);
  }

  /**
   * Saves the application state.
   */
  @Override
  public void onStop() {
    // Save the activity state into shared preferences
    savePreferences();
    // Call base onStop
    super.onStop();
  }

  /**
   * Override the default method to run the specific onDestroy actions.
   */
  @Override
  public void onDestroy() {
    // Sets the activity is about to exit
    activityDestroyed = true;
    // Releases the location sensors
    sunLocator.stopLocationUpdates();
    // Call default onDestroy
    super.onDestroy();
    // Signal the user we terminate the activity
    Logger.log("-> Exit Sun");
    if (disableTurnOffScreen) {
      // The keep-screen-on flag is only removed if loadPreferences added it.
      getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    // Finally, remove all the callbacks
    ViewHelper.releaseView(findViewById(ViewIds.layout_sun));
  }

  /**
   * Load the data saved of the activity.
   */
  private void loadPreferences() {
    // Retrieve saved preferences
    SharedPreferences prefs = getSharedPreferences(MainActivity.class.getName(), Context.MODE_PRIVATE);
    // Set the display mode
    immersiveMode = prefs.getBoolean("ImmersiveMode", false);
    // Set the location sharing mode
    shareLocation = prefs.getBoolean("ShareLocation", false);
    // Retrieve the screen state
    disableTurnOffScreen = prefs.getBoolean("DisableTurnOffScreen", false);
    if (disableTurnOffScreen) {
      getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    // Retrieve the position data
    prefs = getSharedPreferences(SunActivity.class.getName(), Context.MODE_PRIVATE);
    // When nothing has been saved, the fixed coordinates below are used and the source defaults to
    // 0 (device). The time zone ID is passed on exactly as stored.
    sunLocator.setCoordinates(
        prefs.getFloat("Latitude", (float) 48.856613),
        prefs.getFloat("Longitude", (float) 2.352222),
        prefs.getFloat("Altitude", (float) 46.0),
        prefs.getString("TimeZoneID", ""),
        prefs.getBoolean("LocalLocation", true) ? 0 : 1);
    // Constructs the sun information table
    sunInfo = new ExposureTable(this);
  }

  /**
   * Saves the location chosen as the new default latitude and longitude values for the system.
   */
  private void savePreferences() {
    // Stores the state to retrieve it later
    final SharedPreferences.Editor editor =
        getSharedPreferences(SunActivity.class.getName(), Context.MODE_PRIVATE)
            .edit();
    // Set the map position
    editor.putFloat("Latitude", (float) sunLocator.latitude);
    editor.putFloat("Longitude", (float) sunLocator.longitude);
    editor.putFloat("Altitude", (float) sunLocator.altitude);
    // Set the time zone
    editor.putString("TimeZoneID", sunLocator.timeZone.getID());
    // Set the information source
    editor.putBoolean("LocalLocation", sunLocator.locationMode == 0);
    // Saves the editor data
    editor.apply();
  }

  /**
   * Sets up the views.
   */
  private void setupViews() {
    // Update application scale
    appState.loadMetrics();
    // Sets the visible interface
    setContentView(LayoutIds.content_sun);
    // Sets the view helper class
    uiHelper = new ViewHelper(this, this, appState.scale);
    uiHelper.setupToolbar(ViewIds.toolbar_sun, StringIds.sun_title);
    // Retrieves the view pager
    final ViewPager2 mPager = findViewById(ViewIds.viewPager);
    // Creates the fragment adapter for the view pager
    pagerAdapter = new SunPageAdapter(this);
    mPager.setAdapter(pagerAdapter);
    mPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
      @Override
      public void onPageScrollStateChanged(int state) {
        // Nothing to do
      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Nothing to do
      }

      @Override
      public void onPageSelected(int position) {
        // Set the current adapter page
        pagerAdapter.setCurrentPage(position);
      }
    });
    // Retrieves the tabLayout
    final TabLayout tabLayout = findViewById(ViewIds.tabs_sun);
    // Attaches the TabLayout to the ViewPager using the TabLayoutMediator
    final com.google.android.material.tabs.TabLayoutMediator
        tabLayoutMediator = new com.google.android.material.tabs.TabLayoutMediator(tabLayout, mPager,
        (tab, position) -> SunActivity.this.setTabTitle(tab, position));
    tabLayoutMediator.attach();
    // Sets the location source icon
    uiHelper.setImageResWithListeners(ResourceIds2.imageLocationMode, sunLocator.getIconId(), true, false);
    // Set the chosen aperture value
    uiHelper.setText(ViewIds.text_sun_aperture, String.format("%s %s%s",
        sunInfo.camera.cameraEntry.getCompanyName(), sunInfo.camera.cameraEntry.getModelName(),
        sunInfo.cameraSuffix));
    // Set the chosen shutter speed value
    uiHelper.setText(ViewIds.text_sun_shutter_speed, String.format("%s %s",
        sunInfo.lens.result.getCompanyName(), sunInfo.lens.result.getModelName()));
  }

  /**
   * Updates the location text describing the source of the location, unless has not received the
   * proper permissions in which case it will display an appropriate text.
   */
  private void updateLocationLabel() {
    // Sets the location label value
    if (sunLocator.placeholder.equals(getString(StringIds.unknown_location))) {
      uiHelper.setHtmlTextById(ResourceIds2.textLocation, sunLocator.coordinateHtml);
    }
    else {
      uiHelper.setText(ResourceIds2.textLocation, sunLocator.placeholder);
    }
  }

  /**
   * Initializes the activity and prepares the UI.
   *
   * @param savedInstanceState if the activity is being re-initialized after previously
   *                           being shut down then this Bundle contains the data it most
   *                           recently supplied in onSaveInstanceState(Bundle). Otherwise
   *                           it is null.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Signal the user we're starting the activity
    Logger.log("-> Enter Sun");

    // Builds the class managing the sun position
    sunLocator = new CoordinateDisplay(this, 0.0001);
    // Sets the callback when the permissions are done
    sunLocator.setDoneListener(permissionCallback);
    // Sets the callback when the sun location is theoretically updated
    sunLocator.setZoneListener(locationCallback);

    // Checks whether necessary permissions are granted
    ArrayList<String> permissions = new ArrayList<>();
    permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
    permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
    // Location updates start only when the permission is already held. Otherwise the source
    // becomes 1 until the result arrives in onRequestPermissionsResult with code 2.
    if (PermissionHelper.requestPermissions(this, permissions,
        StringIds.location_permission_rationale, (byte) 2)) {
      // Actually requests location updates
      sunLocator.requestCurrentLocation();
    }
    else {
      sunLocator.setLocationMode(1);
    }
    // Checks whether necessary permissions are granted
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      PermissionHelper.requestPermission(this, Manifest.permission.READ_MEDIA_AUDIO,
          StringIds.storage_permission_rationale, (byte) 4);
    }
    else {
      PermissionHelper.requestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE,
          StringIds.storage_permission_rationale, (byte) 3);
    }

    // Restores the global values
    loadPreferences();

    // Prepares data & variables & binds ui buttons to actions
    setupViews();
  }

  /**
   * Called when the device configuration changes.
   *
   * @param newConfig The new device configuration.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  /**
   * Initialize the contents of the Activity's standard options menu.
   *
   * @param menu The options menu in which you place your items.
   * @return You must return true for the menu to be displayed, false for not.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(MenuIds.menu_main, menu);
    return true;
  }

  /**
   * Handles the menu item clicks.
   *
   * @param item the item selected
   * @return true if the action has been consumed
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle action bar item clicks here. The action bar will
    // automatically handle clicks on the Home/Up button, so long
    // as you specify a parent activity in AndroidManifest.xml.
    final int id = item.getItemId();
    if (id == android.R.id.home) {
      getOnBackPressedDispatcher().onBackPressed();
      return true;
    }
    if (id == ViewIds.action_help) {
      // Opens the help dialog
      new ExternalLinks(this).openHelp("Sun");
      return true;
    }
    if (id == ViewIds.action_share) {
      // Builds the exposure summary
      String text = PhotoUtils.formatLocale(Locale.getDefault(), "[ %s %s (x%.1f) ]",
          sunInfo.camera.cameraEntry.getCompanyName(),
          sunInfo.camera.cameraEntry.getModelName(), sunInfo.getCropFactor());
      // If location sharing is enabled
      if (shareLocation) {
        // With sharing enabled a blank line comes before the location, which is shareText when the
        // zone is unknown and the zone name otherwise. The page info is appended straight after
        // with no separator.
        text = text.concat("\n\n");
        if (sunLocator.placeholder.equals(getString(StringIds.unknown_location))) {
          text = text.concat(sunLocator.coordinateText);
        }
        else {
          text = text.concat(sunLocator.placeholder);
        }
      }
      // Retrieves the information about the current page
      text = text.concat(pagerAdapter.getCurrentPageInfo());
      // Shares the information
      startActivity(ViewHelper.createShareIntent(getString(StringIds.share_with),
          String.format("%s : %s", getString(StringIds.sun_title).replace("/", "-"),
              pagerAdapter.getPageTitle()), text));
      return true;
    }
    // Standard behavior
    return super.onOptionsItemSelected(item);
  }

  /**
   * Function called when data thread is initially started.
   */
  @Override
  public void onStart() {
    super.onStart();
  }

  /**
   * Function called when data thread is resumed.
   */
  @Override
  public void onResume() {
    // Call the inherited function
    super.onResume();
  }

  /**
   * Function that captures the change to immersive mode.
   */
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (hasFocus && immersiveMode) {
      // Hide the navigation bar and other system ui
      ViewHelper.setupImmersive(getWindow().getDecorView());
    }
  }

  /**
   * Override the default method to signal when the data thread is paused.
   */
  @Override
  public void onPause() {
    // Call the inherited method
    super.onPause();
  }

  /**
   * Sets the function called when a view is clicked.
   *
   * @param view View that has been clicked.
   */
  @Override
  public void onClick(View view) {
    if (view.getId() == ResourceIds2.imageLocationMode) {
      // The location source icon is set up with this activity as its click listener, and tapping
      // it switches between sources.
      sunLocator.showEditDialog();
    }
  }

  /**
   * Method that receives information about the permission request procedure.
   *
   * @param requestCode  The request code passed in the originating call.
   * @param permissions  The set of requested permissions, may be zero length.
   * @param grantResults The corresponding grant results for the permissions,
   *                     may be zero length.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                         int[] grantResults) {
    switch (requestCode) {
      case 2:
        if (PermissionHelper.handlePermissionResult(this, permissions, grantResults,
            StringIds.location_permission_rationale, StringIds.location_permission_denied)) {
          sunLocator.requestCurrentLocation();
        }
        else {
          sunLocator.setLocationMode(1);
        }
        break;
      case 3:
      case 4:
        PermissionHelper.handlePermissionResult(this, permissions, grantResults,
            StringIds.storage_permission_rationale, StringIds.storage_permission_denied);
        break;
      default:
        // Codes other than 2, 3 and 4 are left to the base class.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }
}

/*
 * Hosts a five-page ViewPager2 whose tabs take their titles from a pipe-separated string resource,
 * and whose page fragments all get the screen scale and one shared CoordinateDisplay. onCreate
 * builds that tracker, hooks up its listeners, and asks for location and media permissions. It
 * then calls loadPreferences, which sets the stored coordinates and builds the ExposureTable. Only
 * after that does it call setupViews, which reads both. Location callbacks go through updateView,
 * which refreshes the location label and asks the current page to re-check the location. The share
 * menu item joins camera data, the location (if the ShareLocation preference is on) and the
 * current page's own text; onStop writes the coordinates back to preferences.
 */
package com.welrovel.android.photographerscompanion;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import app.ui.ExternalLinks;
import app.ui.MoonTableFragment;
import app.ui.PermissionHelper;
import app.ui.ResourceIds2;
import app.ui.ResourceIds3;
import app.ui.ResourceIds4;
import app.ui.ResourceIds5;
import app.ui.LocaleManager;
import app.ui.ScreenMetrics;
import app.ui.ViewHelper;

//=================================================================================================
public class MoonActivity extends AppCompatActivity implements View.OnClickListener {

  //-----------------------------------------------------------------------------------------------
  private class MoonPagerAdapter extends FragmentStateAdapter {

    //---------------------------------------------------------------------------------------------
    @Override
    public int getItemCount() {
      // Page count. The cases in createFragment, getPageText and selectPage, and the entries of
      // moon_tab_titles, must all cover positions 0 to 4.
      return 5;
    }

    // --------------------------------------------------------------------------------------------
    private MoonPagerAdapter(FragmentActivity fragmentActivity) {
      // FragmentStateAdapter takes the activity so that it can manage the page fragments through
      // that activity's fragment manager and lifecycle.
      super(fragmentActivity);
      // Kept so that getFragment can look up pages the adapter has already added, by their tag.
      fragmentManager = fragmentActivity.getSupportFragmentManager();
    }

    //---------------------------------------------------------------------------------------------
    @Override
    public Fragment createFragment(int pos) {
      // Builds a new fragment for each page. All pages get the same locationTracker, so each reads
      // the same coordinates. The default case serves position 4 and any higher position.
      switch (pos) {
        case 0:
          return new MoonExposureFragment(appState.scale, appState.screenWidth, locationTracker);
        case 1:
          return new SunDialFragment(appState.scale, appState.screenWidth, locationTracker);
        case 2:
          return new MoonTableFragment(appState.scale, locationTracker);
        case 3:
          return new ExposureTableFragment(appState.scale, locationTracker);
        default:
          return new ExposureFragment3(appState.scale, locationTracker);
      }
    }

    //---------------------------------------------------------------------------------------------
    public String getPageTitle() {
      // Follows currentPage, which selectPage updates, so the title belongs to the page selected
      // most recently. It relies on moon_tab_titles having one entry per page.
      return pageTitles[currentPage];
    }

    //---------------------------------------------------------------------------------------------
    public Fragment getFragment(int pos) {
      // FragmentStateAdapter tags each fragment it adds as "f" plus its item id, which is the
      // position here because getItemId is not overridden. Locale.ROOT keeps the digits plain, so
      // position 3 gives "f3". The result is null until that page has been created.
      return fragmentManager.findFragmentByTag(String.format(Locale.ROOT, "f%d", pos));
    }

    //---------------------------------------------------------------------------------------------
    public String getPageText() {
      // The result stays empty when the page is out of range, has not been created yet, or is not
      // of the expected type, so sharing still works without page text.
      String text = "";
      if (currentPage < getItemCount()) {
        final Fragment fragment = getFragment(currentPage);
        if (getFragment(currentPage) != null) {
          try {
            // Each page type has its own text builder; position 0 uses describeState and position
            // 4 uses buildInfoText.
            switch (currentPage) {
              case 0:
                text = ((MoonExposureFragment) fragment).describeState();
                break;
              case 1:
                text = ((SunDialFragment) fragment).buildShareText();
                break;
              case 2:
                text = ((MoonTableFragment) fragment).buildShareText();
                break;
              case 3:
                text = ((ExposureTableFragment) fragment).buildShareText();
                break;
              case 4:
                text = ((ExposureFragment3) fragment).buildInfoText();
                break;
            }
          } catch (ClassCastException e) {
            // Fragment of an unexpected type: share without page text
          }
        }
      }
      return text;
    }

    //---------------------------------------------------------------------------------------------
    public void selectPage(int pos) {
      // Refreshes only a page that exists and is in range. Page 0 is told directly that the
      // location was updated; the other pages are asked to compare against the location they last
      // used.
      if (pos < getItemCount()) {
        final Fragment fragment = getFragment(pos);
        if (fragment != null) {
          switch (pos) {
            case 0:
              try {
                ((MoonExposureFragment) fragment).onLocationUpdated();
              } catch (ClassCastException e) {
                // Fragment of an unexpected type: nothing to refresh
              }
              break;
            case 1:
              try {
                ((SunDialFragment) fragment).checkLocationChanged();
              } catch (ClassCastException e) {
                // Fragment of an unexpected type: nothing to refresh
              }
              break;
            case 2:
              try {
                ((MoonTableFragment) fragment).checkLocationChanged();
              } catch (ClassCastException e) {
                // Fragment of an unexpected type: nothing to refresh
              }
              break;
            case 3:
              try {
                ((ExposureTableFragment) fragment).checkLocationChanged();
              } catch (ClassCastException e) {
                // Fragment of an unexpected type: nothing to refresh
              }
              break;
            case 4:
              try {
                ((ExposureFragment3) fragment).checkLocationChanged();
              } catch (ClassCastException e) {
                // Fragment of an unexpected type: nothing to refresh
              }
              break;
          }
        }
      }
      // Set whatever happened above, so getPageTitle and getPageText follow the page just
      // selected, even when its fragment is not yet built.
      currentPage = pos;
    }

    // Attributes
    // --------------------------------------------------------------------------------------------
    private final FragmentManager fragmentManager;
    /**
     * Starts at 0, matching the first page the pager shows.
     */
    private int currentPage = 0;
    /**
     * split takes a regex, so the pipe is escaped. The titles must appear in the same order as the
     * fragments built in createFragment.
     */
    private final String[] pageTitles = getString(ResourceIds5.moon_tab_titles).split("\\|");
  }

  // Attributes
  // ------------------------------------------------------------------------------------------

  private final ScreenMetrics appState = new ScreenMetrics(this);
  private ViewHelper layoutHelper;
  private MoonPagerAdapter pagerAdapter;
  /**
   * Created in onCreate before loadPreferences and setupViews, both of which use it; every page
   * fragment shares it.
   */
  private CoordinateDisplay locationTracker;
  /**
   * Built in loadPreferences. setupViews and the share action read its camera and lens data, so it
   * must exist before either runs.
   */
  private ExposureTable moonData;
  private boolean immersiveMode = false;
  private boolean disableScreenOff = false;
  /**
   * Set in onDestroy so that location callbacks arriving later do not touch released views.
   */
  private boolean activityDestroyed = false;
  /**
   * Created with the activity, so delayed tasks run on the thread that constructs it.
   */
  private final Handler uiHandler = new Handler();
  private boolean shareLocation;
  /**
   * One Runnable instance, so the same task object is posted each time.
   */
  private final Runnable hideSystemUiTask = this::hideSystemUi;

  //-----------------------------------------------------------------------------------------------
  private void updateView() {
    // Location callbacks can come after onDestroy; this stops them from updating views.
    if (activityDestroyed) return;
    updateLocationLabel();
    // Selects the page that is already current, only to make its fragment re-check the location;
    // the pager position does not change.
    pagerAdapter.selectPage(pagerAdapter.currentPage);
  }

  //---------------------------------------------------------------------------------------------
  private void hideSystemUi() {
    // Applied only when the ImmersiveMode preference is on.
    if (immersiveMode) ViewHelper.setImmersiveMode(getWindow().getDecorView());
  }

  //-----------------------------------------------------------------------------------------------
  private final CoordinateDisplay.DoneListener locationStartListener =
      new CoordinateDisplay.DoneListener() {
        @Override
        public void onDone(Activity activity) {
          // Mode 0 corresponds to LocalLocation being true in the preferences. In that mode the
          // location permissions are asked for again; request code 2 is handled by the case 2
          // branch of onRequestPermissionsResult.
          if (locationTracker.locationMode == 0) {
            final ArrayList<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            PermissionHelper.requestPermissions(
                activity, permissions, ResourceIds5.location_permission_message, (byte) 2);
          }
          // After all, update the view
          updateView();
          // Hides the system bars half a second after the tracker reports done.
          uiHandler.postDelayed(hideSystemUiTask, 500);
        }
      };

  //-----------------------------------------------------------------------------------------------
  private final CoordinateDisplay.ZoneResolvedListener locationUpdateListener =
      this::onLocationChanged;

  //-----------------------------------------------------------------------------------------------
  private void onLocationChanged(Location location, TimeZone timeZone) {
    // The location and time zone arguments are not used; updateView and the pages read the current
    // values from locationTracker.
    updateView();
  }

  //---------------------------------------------------------------------------------------------
  private void setTabTitle(TabLayout.Tab tab, int pos) {
    // Splits the same resource as pageTitles, so tab titles and share titles line up by position.
    tab.setText(getString(ResourceIds5.moon_tab_titles).split("\\|")[pos]);
  }

  //---------------------------------------------------------------------------------------------
  private void loadPreferences() {
    SharedPreferences settings;

    // General settings are read from the preferences file named after MainActivity, while location
    // settings use this class's own file.
    settings = getSharedPreferences(MainActivity.class.getName(), Context.MODE_PRIVATE);
    immersiveMode = settings.getBoolean("ImmersiveMode", false);
    shareLocation = settings.getBoolean("ShareLocation", false);
    disableScreenOff = settings.getBoolean("DisableTurnOffScreen", false);
    // Cleared again in onDestroy when the same preference is set.
    if (disableScreenOff) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    settings = getSharedPreferences(MoonActivity.class.getName(), Context.MODE_PRIVATE);
    // The defaults apply on first run. LocalLocation true maps to mode 0 and false to mode 1,
    // mirroring what savePreferences writes.
    locationTracker.setCoordinates(
        settings.getFloat("Latitude", 48.856613F),
        settings.getFloat("Longitude", 2.352222F),
        settings.getFloat("Altitude", 46.0F),
        settings.getString("TimeZoneID", ""),
        settings.getBoolean("LocalLocation", true) ? 0 : 1);
    // Built after the coordinates are set, and before setupViews reads its camera and lens.
    moonData = new ExposureTable(MoonActivity.this);
  }

  //-----------------------------------------------------------------------------------------------
  private void savePreferences() {
    // Save user preferences. We need an Editor object to make preference changes.
    final SharedPreferences settings = getSharedPreferences(MoonActivity.class.getName(), MODE_PRIVATE);
    final SharedPreferences.Editor editor = settings.edit();
    // The doubles are narrowed to float because preferences store them as floats, so a little
    // precision is lost on each save.
    editor.putFloat("Latitude", (float) locationTracker.latitude);
    editor.putFloat("Longitude", (float) locationTracker.longitude);
    editor.putFloat("Altitude", (float) locationTracker.altitude);
    editor.putString("TimeZoneID", locationTracker.timeZone.getID());
    // Only mode 0 is stored as true; any other mode reloads as mode 1.
    editor.putBoolean("LocalLocation", locationTracker.locationMode == 0);
    // apply writes the changes in the background without blocking onStop.
    editor.apply();
  }

  //-----------------------------------------------------------------------------------------------
  private void setupViews() {
    // Refresh screen sizes
    appState.loadMetrics();

    // Views looked up below are found in this layout.
    setContentView(ResourceIds3.resourceId2131427430);
    layoutHelper = new ViewHelper(this, this, appState.scale);
    layoutHelper.setupToolbar(ResourceIds2.toolbar_moon, ResourceIds5.moon_title);

    // The page change callback keeps the adapter's currentPage in step with swipes and tab taps,
    // and refreshes the page that becomes visible.
    final ViewPager2 pager = findViewById(ResourceIds2.viewPager);
    pagerAdapter = new MoonPagerAdapter(this);
    pager.setAdapter(pagerAdapter);
    pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

      @Override
      public void onPageSelected(int pos) {
        pagerAdapter.selectPage(pos);
      }

      // Scroll progress and scroll state are not used.
      @Override
      public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageScrollStateChanged(int pos) {
      }
    });

    final TabLayout tabLayout = findViewById(ResourceIds2.tabLayout_moon);
    // Links the tabs to the pager; each tab's title comes from setTabTitle at its position.
    new TabLayoutMediator(
        tabLayout, pager, (tab, pos) -> setTabTitle(tab, pos))
        .attach();

    // Setup icon listeners
    layoutHelper.setImageResWithListeners(
        ResourceIds2.imageLocationMode, locationTracker.getIconId(), true, false);
    // The camera suffix follows the model name directly, with no space between them.
    layoutHelper.setText(
        ResourceIds2.textView_camera,
        String.format(
            "%s %s%s",
            moonData.camera.cameraEntry.getCompanyName(), moonData.camera.cameraEntry.getModelName(), moonData.cameraSuffix));
    layoutHelper.setText(
        ResourceIds2.textView_lens,
        String.format(
            "%s %s", moonData.lens.result.getCompanyName(),
            moonData.lens.result.getModelName()));
  }

  //-----------------------------------------------------------------------------------------------
  private void updateLocationLabel() {
    // When the tracker's placeholder equals the location_placeholder string, the coordinates are
    // shown as HTML; otherwise the placeholder text itself is shown. The share action applies the
    // same test.
    if (locationTracker.placeholder.equals(getString(ResourceIds5.location_placeholder)))
      layoutHelper.setHtmlTextById(ResourceIds2.textLocation, locationTracker.coordinateHtml);
    else layoutHelper.setText(ResourceIds2.textLocation, locationTracker.placeholder);
  }

  @Override
  public void applyOverrideConfiguration(Configuration overrideConfiguration) {
    // Up to API 25 the configuration is applied to the resources directly
    if (Build.VERSION.SDK_INT <= 25) {
      final Resources resources = getResources();
      resources.updateConfiguration(overrideConfiguration, resources.getDisplayMetrics());
    }
    super.applyOverrideConfiguration(overrideConfiguration);
  }

  //---------------------------------------------------------------------------------------------
  @Override
  protected void attachBaseContext(Context base) {
    // The base context is wrapped by LocaleManager before it is attached, so resources load with
    // the locale it sets.
    super.attachBaseContext(LocaleManager.wrapContext(base));
  }

  //-----------------------------------------------------------------------------------------------
  @Override
  public void onClick(View view) {
    final int viewId = view.getId();

    // Only the location icon is handled. Each tap opens the location dialog.
    if (viewId == ResourceIds2.imageLocationMode) locationTracker.showEditDialog();
  }

  //---------------------------------------------------------------------------------------------
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  //-----------------------------------------------------------------------------------------------
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Logger.log("-> Enter Moon");

    // The tracker must exist before loadPreferences and setupViews use it.
    locationTracker = new CoordinateDisplay(this, 0.0001);
    // Listeners are set before any location request, so the first callbacks reach them.
    locationTracker.setDoneListener(locationStartListener);
    locationTracker.setZoneListener(locationUpdateListener);
    final ArrayList<String> permissions = new ArrayList<>();
    permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
    permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
    // When requestPermissions returns true, a location fix is requested at once. Otherwise the
    // tracker is set to mode 1 until the permission result arrives in onRequestPermissionsResult.
    if (PermissionHelper.requestPermissions(this, permissions, ResourceIds5.location_permission_message, (byte) 2)) {
      locationTracker.requestCurrentLocation();
    } else {
      locationTracker.setLocationMode(1);
    }

    // API 33 and later ask for READ_MEDIA_AUDIO with code 4; earlier versions ask for
    // READ_EXTERNAL_STORAGE with code 3. Both codes are handled together in
    // onRequestPermissionsResult.
    if (android.os.Build.VERSION.SDK_INT >= 33) {
      PermissionHelper.requestPermission(
          this,
          Manifest.permission.READ_MEDIA_AUDIO,
          ResourceIds5.media_permission_message,
          (byte) 4);
    } else {
      PermissionHelper.requestPermission(
          this,
          Manifest.permission.READ_EXTERNAL_STORAGE,
          ResourceIds5.media_permission_message,
          (byte) 3);
    }

    // Must come before setupViews, which reads moonData and the tracker's icon.
    loadPreferences();
    setupViews();
  }

  //-----------------------------------------------------------------------------------------------
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    final MenuInflater inflater = getMenuInflater();
    // The menu holds the help and share actions handled in onOptionsItemSelected.
    inflater.inflate(ResourceIds4.firstResId, menu);
    return true;
  }

  //-----------------------------------------------------------------------------------------------
  @Override
  public void onDestroy() {
    // Set before location updates stop, so any callback that arrives during teardown skips
    // updateView.
    activityDestroyed = true;
    locationTracker.stopLocationUpdates();
    super.onDestroy();

    Logger.log("-> Exit Moon");
    if (disableScreenOff) getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    // Releases the views of the root layout after the activity is destroyed.
    ViewHelper.releaseView(findViewById(ResourceIds2.layout_moon));
  }

  //---------------------------------------------------------------------------------------------
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    final int itemId = item.getItemId();

    if (itemId == android.R.id.home) {
      // The toolbar's up arrow acts like the back button.
      getOnBackPressedDispatcher().onBackPressed();
      return true;
    } else if (itemId == ResourceIds2.actionHelp) {
      new ExternalLinks(this).openHelp("Moon");
      return true;
    } else if (itemId == ResourceIds2.actionShare) {
      // The share text starts with the camera and its crop factor, rounded to one decimal; a crop
      // factor of 1.53 gives "(x1.5)". It is formatted with the default locale.
      String text =
          PhotoUtils.formatLocale(
              Locale.getDefault(),
              "[ %s %s (x%.1f) ]",
              moonData.camera.cameraEntry.getCompanyName(), moonData.camera.cameraEntry.getModelName(), moonData.getCropFactor());
      // The location is added after a blank line, and only when the ShareLocation preference is
      // on.
      if (shareLocation) {
        text += "\n\n";
        if (locationTracker.placeholder.equals(getString(ResourceIds5.location_placeholder)))
          text += locationTracker.coordinateText;
        else text += locationTracker.placeholder;
      }
      // Page text is appended with no separator, and is empty when the page cannot supply any.
      text += pagerAdapter.getPageText();
      // The subject joins the screen title and the current page's title, e.g. "title : page".
      final Intent intent =
          ViewHelper.createShareIntent(
              getString(ResourceIds5.share_title),
              String.format("%s : %s", getString(ResourceIds5.moon_title), pagerAdapter.getPageTitle()),
              text);
      startActivity(intent);
      return true;
    } else return super.onOptionsItemSelected(item);
  }

  //-----------------------------------------------------------------------------------------------
  @Override
  public void onPause() {
    // Nothing extra is done on pause; preferences are saved in onStop.
    super.onPause();
  }

  //---------------------------------------------------------------------------------------------
  @Override
  public void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {

    // These codes match the bytes passed to the permission requests: 3 and 4 for media, 2 for
    // location.
    switch (requestCode) {
      case 3:
      case 4:
        PermissionHelper.handlePermissionResult(
            this, permissions, grantResults, ResourceIds5.media_permission_message, ResourceIds5.media_permission_denied);
        break;
      case 2:
        if (PermissionHelper.handlePermissionResult(
            this, permissions, grantResults, ResourceIds5.location_permission_message, ResourceIds5.location_permission_denied)) {
          // Granted location permission starts a location fix; a refusal switches the tracker to
          // mode 1.
          locationTracker.requestCurrentLocation();
        } else {
          locationTracker.setLocationMode(1);
        }
        break;
      default:
        // Codes this activity did not issue go to the default handling.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  //-----------------------------------------------------------------------------------------------
  @Override
  public void onResume() {
    // Resume needs no extra work; updates arrive through the tracker's listeners.
    super.onResume();
  }

  //-----------------------------------------------------------------------------------------------
  @Override
  public void onStart() {
    // Start needs no extra work beyond the default.
    super.onStart();
  }

  //-----------------------------------------------------------------------------------------------
  @Override
  public void onStop() {
    // Coordinates are saved before super.onStop, each time the activity stops, not only on
    // destroy.
    savePreferences();
    super.onStop();
  }

  //---------------------------------------------------------------------------------------------
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Immersive mode is set up again each time the window regains focus, since dialogs or focus
    // loss can bring the system bars back.
    if (hasFocus && immersiveMode) ViewHelper.setupImmersive(getWindow().getDecorView());
  }
}

/*
 * Runs a four-tab screen whose pages are fragments in a ViewPager2, all sharing one
 * CoordinateDisplay that supplies the location. onCreate builds the locator and its listeners,
 * asks for location and media permissions, then calls loadPreferences (restores coordinates and
 * builds the ExposureTable) before setupViews (builds the pager, tabs and header text from that
 * table). When the locator reports completion or a resolved time zone, refreshPage tells the
 * visible fragment through the adapter's setPage to refresh if its location changed. The adapter's
 * pageIndex picks what the share menu sends, and onStop writes the location back to preferences.
 */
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
import android.view.WindowManager;

import androidx.annotation.NonNull;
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

import app.ui.CalendarFragment;
import app.ui.ExternalLinks;
import ui.LayoutIds;
import app.ui.LocaleManager;
import ui.MenuIds;
import app.ui.PermissionHelper;
import app.ui.ResourceIds2;
import app.ui.ScreenMetrics;
import ui.StringIds;
import app.ui.ViewHelper;
import ui.ViewIds;

/**
 * Serves as its own click listener; onClick reacts only to the location mode image and opens the
 * locator's edit dialog.
 */
public class StarsActivity extends AppCompatActivity implements View.OnClickListener
  {
    /**
     * Created with no looper argument while the activity is constructed, so posted tasks run on
     * the thread that built the activity; used only for the delayed immersive reapply.
     */
    private final Handler handler = new Handler();
    /**
     * Built during construction, but its scale and screenWidth are only valid after loadMetrics
     * runs in setupViews; the helper and every fragment read them from then on.
     */
    private final ScreenMetrics themer = new ScreenMetrics(this);
    private boolean immersiveMode;
    /**
     * Set first in onDestroy so location callbacks that arrive late do nothing in refreshPage.
     */
    private boolean destroyed;
    private boolean keepScreenOn;
    private boolean shareLocation;
    /**
     * Built in loadPreferences; setupViews and the share action read camera and lens entries from
     * it, so loadPreferences must run before either.
     */
    private ExposureTable info;
    /**
     * Created in onCreate and handed to every page fragment, so all pages read the same
     * coordinates and mode.
     */
    private CoordinateDisplay locator;
    private ViewHelper uiHelper;
    /**
     * Assigned in setupViews; refreshPage and the share action use it to reach the current
     * fragment.
     */
    private StarsPagerAdapter pagerAdapter;
    /**
     * Method reference, so handler can post it and reapply immersive mode after layout has
     * settled.
     */
    private final Runnable refreshTask = this::applyImmersiveMode;
    /**
     * Fires when the locator finishes. In mode 0 (device location) it asks for location permission
     * again with request code 2, which onRequestPermissionsResult handles. It then refreshes the
     * visible page and reapplies immersive mode 500 ms later.
     */
    private final CoordinateDisplay.DoneListener locationListener = new CoordinateDisplay.DoneListener()
      {
        @Override
        public void onDone(@NonNull Activity activity)
          {
            if (locator.locationMode == 0)
              {
                ArrayList<String> permissions = new ArrayList<>();
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                PermissionHelper.requestPermissions(activity, permissions, StringIds.locationPermissionRationale, (byte) 2);
              }
            StarsActivity.this.refreshPage();
            handler.postDelayed(refreshTask, 500);
          }
      };
    /**
     * The location and time zone arguments are ignored; any resolved zone just triggers a full
     * page refresh.
     */
    private final CoordinateDisplay.ZoneResolvedListener locationCallback = StarsActivity.this::onLocationChanged;

    // Update all page's content
    private void refreshPage()
      {
        // Do nothing if destroyed
        if (destroyed)
          return;

        // Update location label
        updateLocationLabel();

        // Refresh the currently visible page
        pagerAdapter.setPage(pagerAdapter.getPageIndex());
      }

    // Reapply immersive mode if active
    private void applyImmersiveMode()
      {
        // Does nothing unless the ImmersiveMode preference was on when loadPreferences ran.
        if (immersiveMode)
          {
            ViewHelper.setImmersiveMode(getWindow().getDecorView());
          }
      }

    // Refresh the page
    private void onLocationChanged(Location location, TimeZone zone)
      {
        refreshPage();
      }

    // Update tab title
    private void setTabTitle(TabLayout.Tab tab, int position)
      {
        // split takes a regex, so the pipe is escaped; for a resource "A|B|C|D", position 2 gives
        // "C". The resource needs at least as many pieces as getItemCount pages.
        tab.setText(getString(StringIds.starsTabTitles).split("\\|")[position]);
      }

    // Load user preferences
    private void loadPreferences()
      {
        // Option preferences
        SharedPreferences prefs = this.getSharedPreferences(MainActivity.class.getName(), Context.MODE_PRIVATE);
        // These option flags come from the MainActivity preference file, so they follow the
        // settings kept on the main screen.
        this.immersiveMode = prefs.getBoolean("ImmersiveMode", false);
        this.shareLocation = prefs.getBoolean("ShareLocation", false);

        // Keep on
        this.keepScreenOn = prefs.getBoolean("DisableTurnOffScreen", false);
        // The flag is cleared again in onDestroy only when this field is true, so the add and the
        // clear stay paired.
        if (this.keepScreenOn)
          this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Location preferences
        prefs = this.getSharedPreferences(StarsActivity.class.getName(), Context.MODE_PRIVATE);
        // Location comes from this activity's own preference file, with the defaults used on first
        // run. LocalLocation true maps to mode 0 and false to mode 1, the reverse of what
        // savePreferences writes.
        this.locator.setCoordinates(prefs.getFloat("Latitude", 48.856613F), prefs.getFloat("Longitude", 2.352222F), prefs.getFloat("Altitude", 46.0F),
                prefs.getString("TimeZoneID", ""), prefs.getBoolean("LocalLocation", true) ? 0 : 1);

        // Exposure data
        this.info = new ExposureTable(this);
      }

    // Save user preferences
    private void savePreferences()
      {
        // Location settings
        SharedPreferences.Editor editor = this.getSharedPreferences(StarsActivity.class.getName(), Context.MODE_PRIVATE).edit();
        // Coordinates are cast to float, so reloaded values carry only float precision.
        editor.putFloat("Latitude", (float) this.locator.latitude);
        editor.putFloat("Longitude", (float) this.locator.longitude);
        editor.putFloat("Altitude", (float) this.locator.altitude);
        editor.putString("TimeZoneID", this.locator.timeZone.getID());
        // Only mode 0 is stored as true; any other mode is saved as false and reloads as mode 1.
        editor.putBoolean("LocalLocation", this.locator.locationMode == 0);
        // apply writes in the background, so onStop does not block on disk.
        editor.apply();

      }

    // Init and set all the views with the data
    private void setupViews()
      {
        // Load screen metrics
        themer.loadMetrics();

        // Set content view
        setContentView(LayoutIds.activityStars);

        // Create helper
        this.uiHelper = new ViewHelper(this, this, themer.scale);

        // Setup action bar
        uiHelper.setupToolbar(ViewIds.toolbar, StringIds.starsTitle);

        // Tab pager
        ViewPager2 tabPager = findViewById(ViewIds.viewPager);
        // Assigning the field inline makes pagerAdapter non-null before the page callback below
        // can fire.
        tabPager.setAdapter(pagerAdapter = new StarsPagerAdapter(this));
        tabPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback()
          {
            @Override
            public void onPageScrollStateChanged(int state)
              {
              }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
              {
              }

            @Override
            public void onPageSelected(int position)
              {
                // Keeps pageIndex in step with the selected tab and lets the newly shown fragment
                // refresh if the location changed while it was hidden.
                pagerAdapter.setPage(position);
              }
          });

        // Setup tabs and bind to pager
        TabLayout tabLayout = findViewById(ViewIds.starsTabLayout);
        // The mediator names each tab through setTabTitle; attach needs the pager's adapter
        // already set, which is why this follows setAdapter.
        TabLayoutMediator tabMediator = new TabLayoutMediator(tabLayout, tabPager, this::setTabTitle);
        tabMediator.attach();

        // Location button
        uiHelper.setImageResWithListeners(ResourceIds2.imageLocationMode, this.locator.getIconId(), true, false);

        // Set header field data
        uiHelper.setText(ViewIds.cameraText, String.format("%s %s%s", this.info.camera.cameraEntry.getCompanyName(), this.info.camera.cameraEntry.getModelName(), this.info.cameraSuffix));
        // Header fields read from info, which loadPreferences must already have built.
        uiHelper.setText(ViewIds.lensText, String.format("%s %s", this.info.lens.result.getCompanyName(), this.info.lens.result.getModelName()));
      }

    // Update the location label
    private void updateLocationLabel()
      {
        // When the locator still holds the default place name, the coordinates are shown as HTML;
        // otherwise the place name itself is shown.
        if (this.locator.placeholder.equals(this.getString(StringIds.defaultLocationName)))
          uiHelper.setHtmlTextById(ResourceIds2.textLocation, this.locator.coordinateHtml);
        else
          uiHelper.setText(ResourceIds2.textLocation, this.locator.placeholder);
      }

    /**
     * On API 25 and below the override is also pushed into the activity's Resources so lookups
     * made through them see the same configuration.
     */
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration)
      {
        // On API 25 and below the override is written into the resources themselves. Super then
        // gets the one passed in.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1)
          {
            Resources res = getResources();
            res.updateConfiguration(overrideConfiguration, res.getDisplayMetrics());
          }
        super.applyOverrideConfiguration(overrideConfiguration);
      }

    @Override
    protected void attachBaseContext(Context newBase)
      {
        // The base context is wrapped before super so every resource lookup in this activity uses
        // the locale LocaleManager picks.
        super.attachBaseContext(LocaleManager.wrapContext(newBase));
      }

    @Override
    public void onClick(View v)
      {
        // Location
        if (v.getId() == ResourceIds2.imageLocationMode)
          this.locator.showEditDialog();
      }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig)
      {
        super.onConfigurationChanged(newConfig);
      }

    @Override
    public void onCreate(Bundle savedInstanceState)
      {
        super.onCreate(savedInstanceState);
        // Paired with the exit log in onDestroy.
        Logger.log("-> Enter Stars");

        // Instantiate the location class
        this.locator = new CoordinateDisplay(this, 0.0001);

        // Assign event handlers for when the localization is complete
        this.locator.setDoneListener(locationListener);

        // Assign event callback for when the time zone is retrieved
        this.locator.setZoneListener(locationCallback);

        // Check permission for locator usage
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        // The helper returns true here when permission is already held; otherwise it starts a
        // request with code 2, whose result arrives in onRequestPermissionsResult.
        if (PermissionHelper.requestPermissions(this, permissions, StringIds.locationPermissionRationale, (byte) 2))
          {
            // Already authorized: Start refresh of location
            this.locator.requestCurrentLocation();
          }
        else
          {
            // Not authorized: change the location mode
            this.locator.setLocationMode(1);
          }

        // Check media reading permission (and request if absent)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
          PermissionHelper.requestPermission(this, Manifest.permission.READ_MEDIA_AUDIO, StringIds.mediaPermissionRationale, (byte) 4);
        else
          PermissionHelper.requestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, StringIds.mediaPermissionRationale, (byte) 3);

        // Load option preferences and setups the views
        loadPreferences();
        // Must follow loadPreferences, since it reads info and the locator's icon id.
        setupViews();
      }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
      {
        // Inflate the menu: this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuIds.helpShare, menu);
        // Returning true shows the inflated help and share items.
        return true;
      }

    @Override
    public void onDestroy()
      {
        // Set before location updates stop, so any callback still queued returns early from
        // refreshPage.
        this.destroyed = true;
        this.locator.stopLocationUpdates();
        super.onDestroy();
        Logger.log("-> Exit Stars");
        // Removes the keep-screen-on flag only if loadPreferences added it.
        if (this.keepScreenOn)
          this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Release views
        ViewHelper.releaseView(this.findViewById(ViewIds.starsLayout));
      }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item)
      {
        int id = item.getItemId();

        // Home
        if (id == android.R.id.home)
          {
            // The toolbar's home arrow behaves like the back button.
            getOnBackPressedDispatcher().onBackPressed();
            return true;
          }

        // Help
        if (id == ViewIds.actionHelp)
          {
            // The help topic name passed to ExternalLinks is fixed for this screen.
            new ExternalLinks(this).openHelp("Stars");
            return true;
          }

        // Share the summary
        if (id == ViewIds.actionShare)
          {
            // Header
            String reportText = PhotoUtils.formatLocale(Locale.getDefault(), "[ %s %s (x%.1f) ]", this.info.camera.cameraEntry.getCompanyName(),
                    this.info.camera.cameraEntry.getModelName(), this.info.getCropFactor());

            // Add location name or coordinates if required
            if (this.shareLocation)
              {
                // Location is added only when the ShareLocation preference is on, using the same
                // name or coordinates choice as updateLocationLabel but with the plain-text
                // coordinates.
                reportText += "\n\n";
                if (this.locator.placeholder.equals(this.getString(StringIds.defaultLocationName)))
                  reportText += this.locator.coordinateText;
                else
                  reportText += this.locator.placeholder;
              }

            // Add page-specific information
            reportText += this.pagerAdapter.getShareText();

            // Build the subject
            String subject = String.format("%s : %s", this.getString(StringIds.starsTitle), this.pagerAdapter.getPageTitle());

            // Open a chooser intent
            this.startActivity(ViewHelper.createShareIntent(this.getString(StringIds.shareChooserTitle), subject, reportText));
            return true;
          }

        return super.onOptionsItemSelected(item);
      }

    @Override
    public void onPause()
      {
        super.onPause();
      }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults)
      {
        // Request codes match the byte codes given to PermissionHelper in onCreate and in the
        // location listener.
        switch (requestCode)
          {
            // Location
            case 2:
              {
                // On grant, location lookup starts; on refusal the locator falls back to mode 1,
                // as in onCreate.
                if (PermissionHelper.handlePermissionResult(this, permissions, grantResults, StringIds.locationPermissionRationale, StringIds.locationPermissionDenied))
                  this.locator.requestCurrentLocation();
                else
                  this.locator.setLocationMode(1);
                break;
              }

            // Media
            case 3:
            // Codes 3 and 4 are the two media permission requests for older and newer APIs; no
            // further action follows the result.
            case 4:
              {
                PermissionHelper.handlePermissionResult(this, permissions, grantResults, StringIds.mediaPermissionRationale, StringIds.mediaPermissionDenied);
                break;
              }

            default:
              {
                // Unknown codes go to the superclass so fragment requests still get their results.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
              }
          }
      }

    @Override
    public void onResume()
      {
        super.onResume();
      }

    @Override
    public void onStart()
      {
        super.onStart();
      }

    @Override
    public void onStop()
      {
        // Saves before super so the locator's current coordinates and mode are written each time
        // the screen stops.
        this.savePreferences();
        super.onStop();
      }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
      {
        super.onWindowFocusChanged(hasFocus);
        // Immersive setup is redone on every focus gain, since dialogs or the system can bring the
        // bars back.
        if (hasFocus && this.immersiveMode)
          ViewHelper.setupImmersive(this.getWindow().getDecorView());
      }

    // Adapter class to create and bind the pages to the ViewPager
    private class StarsPagerAdapter extends FragmentStateAdapter
      {
        /**
         * Used to look up fragments the adapter has already created, by the tag ViewPager2 gives
         * them.
         */
        private final FragmentManager fragmentManager;
        /**
         * Titles are split once here, in the same order as the pages built by createFragment.
         */
        private final String[] pageTitles;
        /**
         * Last position passed to setPage; chooses the share text and share subject.
         */
        private int pageIndex;

        // Constructor
        private StarsPagerAdapter(@NonNull FragmentActivity activity)
          {
            super(activity);
            pageIndex = 0;
            fragmentManager = activity.getSupportFragmentManager();
            pageTitles = getString(StringIds.starsTabTitles).split("\\|");
          }

        // Create a new fragment for the specified position
        @NonNull
        @Override
        public Fragment createFragment(int position)
          {
            // Positions map 0 to exposure, 1 to trail, 2 to sun compass, and 3 or anything else to
            // calendar; getShareText and setPage use the same mapping.
            switch (position)
              {
                case 0:
                  {
                    // Each fragment gets the display scale and the shared locator, so all pages
                    // see the same location.
                    return new ExposureCalculatorFragment(themer.scale, locator);
                  }

                case 2:
                  {
                    return new SunCompassFragment2(themer.scale, themer.screenWidth, locator);
                  }

                case 1:
                  {
                    return new TrailFragment(themer.scale, locator);
                  }

                case 3:
                  default:
                    {
                      return new CalendarFragment(themer.scale, locator);
                    }
              }
          }

        // Get the page title of the current page
        public String getPageTitle()
          {
            // pageIndex never exceeds getItemCount minus one in practice, because it only comes
            // from pager positions.
            return this.pageTitles[this.pageIndex];
          }

        // Get a fragment of the list from its position
        public Fragment getFragmentAt(int position)
          {
            // FragmentStateAdapter tags each fragment "f" plus its item id, which by default is
            // the position, so page 2 is "f2"; Locale.ROOT keeps the digits ASCII. Returns null
            // for a page not yet created.
            return this.fragmentManager.findFragmentByTag(String.format(Locale.ROOT, "f%d", position));
          }

        // Get the sharing text at the current position
        public String getShareText()
          {
            // Extract text according to position
            String reportText = "";
            // Guards against an index past the last page; the result is then empty.
            if (this.pageIndex < this.getItemCount())
              {
                Fragment currentFragment = getFragmentAt(this.pageIndex);
                // A page never created has no fragment, so its text stays empty.
                if (getFragmentAt(this.pageIndex) != null)
                  {
                    try
                      {
                        // Each page type builds its own share text through its own method name.
                        switch (this.pageIndex)
                          {
                            case 0:
                              {
                                reportText += ((ExposureCalculatorFragment) currentFragment).getShareText();
                                break;
                              }

                            case 2:
                              {
                                reportText += ((SunCompassFragment2) currentFragment).buildSummary();
                                break;
                              }

                            case 1:
                              {
                                reportText += ((TrailFragment) currentFragment).buildShareText();
                                break;
                              }

                            case 3:
                              {
                                reportText += ((CalendarFragment) currentFragment).buildReport();
                                break;
                              }

                            default:
                              {
                              }
                          }
                      }
                    catch (ClassCastException e)
                      {

                      }
                  }
              }

            // Empty when the page is missing or of an unexpected type; the caller still adds the
            // header.
            return reportText;
          }

        // Set the current page and update its data
        public void setPage(int position)
          {
            // Positions past the page count refresh nothing but are still stored below.
            if (position < this.getItemCount())
              {
                Fragment targetFragment = this.getFragmentAt(position);
                // A fragment not yet created needs no refresh; it will read the locator when
                // built.
                if (targetFragment != null)
                  // Refresh the page if its location has changed
                  switch (position)
                    {
                      case 0:
                        {
                          try
                            {
                              ((ExposureCalculatorFragment) targetFragment).onLocationChanged();
                            }
                          catch (ClassCastException e)
                            {

                            }
                          break;
                        }

                      case 2:
                        {
                          try
                            {
                              ((SunCompassFragment2) targetFragment).updateLocationIfChanged();
                            }
                          catch (ClassCastException e)
                            {

                            }
                          break;
                        }

                      case 1:
                        {
                          try
                            {
                              ((TrailFragment) targetFragment).refreshIfLocationChanged();
                            }
                          catch (ClassCastException e)
                            {

                            }
                          break;
                        }

                      case 3:
                        {
                          try
                            {
                              ((CalendarFragment) targetFragment).refreshIfLocationChanged();
                            }
                          catch (ClassCastException e)
                            {

                            }
                          break;
                        }

                      default:
                    }

              }
            // Updated even when no fragment was refreshed, so the share title follows the selected
            // tab.
            this.pageIndex = position;
          }

        // The number of pages that can be scrolled to
        @Override
        public int getItemCount()
          {
            // Fixed at four, matching createFragment's cases and the tab title count.
            return 4;
          }

        // Get the current page
        public int getPageIndex()
          {
            return this.pageIndex;
          }
      }
  }

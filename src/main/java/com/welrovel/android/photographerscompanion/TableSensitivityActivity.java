package com.welrovel.android.photographerscompanion;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.ui.adapter.InfoModel;
import app.ui.adapter.ItemSelectableAdapter;
import app.exposure.AngleValues;
import ui.LayoutIds;
import app.ui.LocaleManager;
import app.ui.ScreenMetrics;
import ui.StringIds;
import app.ui.ViewHelper;
import ui.ViewIds;

/**
 * Activity handling the sensitivity table.
 */
public class TableSensitivityActivity extends AppCompatActivity
    implements View.OnClickListener, ItemSelectableAdapter.ItemClickListener {

  // App data
  private final ScreenMetrics appState = new ScreenMetrics(this);
  private boolean immersiveMode = false;
  /**
   * isoValues, degreeValues and exposureValues are parallel tables of 52 entries: index i of each
   * array forms one row. The loop is bounded by isoValues.length, so the other two must be at
   * least as long.
   */
  private final int[] isoValues =
      {6, 8, 10, 12, 16, 20, 25, 32, 40, 50, 64, 80, 100, 125, 160, 200, 250, 320, 400, 500, 640,
          800, 1000, 1250, 1600, 2000, 2500, 3200, 4000, 5000, 6400, 8000, 10200, 12800,
          16150, 20350, 25600, 32300, 40700, 51200, 64000, 80000, 102400, 128000, 144000,
          204800, 256000, 288000, 409600, 512000, 576000, 819200};
  /**
   * Runs from 9 to 60 in steps of one, one value per ISO row.
   */
  private final int[] degreeValues =
      {9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31,
          32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50,
          51, 52, 53, 54, 55, 56, 57, 58, 59, 60};
  /**
   * Each entry is close to 0.9 times the ISO at the same index, for example 100 gives 90 and 3200
   * gives 2880.
   */
  private final int[] exposureValues =
      {5, 7, 9, 11, 14, 18, 22, 28, 36, 45, 57, 72, 90, 112, 144, 180, 225, 288, 360, 450, 576,
          720, 900, 1125, 1440, 1800, 2250, 2880, 3600, 4500, 5760, 7200, 9180, 11520,
          14535, 18315, 23040, 29070, 36630, 46080, 57600, 72000, 92160, 115200, 129600,
          184320, 230400, 259200, 368640, 460800, 518400, 737280};
  private InfoModel sensitivityAdapter;

  // Used to enable-disable the turn off screen
  private boolean disableTurnOffScreen = false, activityDestroyed = false;

  /**
   * Overrides the base method that changes the application context.
   */
  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(LocaleManager.wrapContext(base));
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
   * Override the default method to run the specific onDestroy actions.
   */
  @Override
  public void onDestroy() {
    // Sets the activity is about to exit
    activityDestroyed = true;
    // Call default onDestroy
    super.onDestroy();
    // Remove the mode keeping the screen on
    if (disableTurnOffScreen) {
      getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    // Finally, remove all the callbacks
    ViewHelper.releaseView(findViewById(ViewIds.layout_table_sensitivity));
  }

  /**
   * Sets the function called when a view is clicked.
   *
   * @param view View that has been clicked.
   */
  @Override
  public void onClick(View view) {
    // Nothing to specify here...
  }

  /**
   * Takes care of the actions after clicking on a single item in the list.
   * @param view     the view on which the onClick event took place
   * @param position the position of the view in the Adapter
   * @return true in case the actions must stop to be run
   */
  @Override
  public boolean onItemClick(View view, int position) {
    // If at least one item is selected
    if (sensitivityAdapter.getSelectedCount() != 0) {
      sensitivityAdapter.toggleSelection(position);
      return true;
    }
    return false;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  /**
   * Resumes the activity.
   */
  @Override
  public void onResume() {
    // Call default onResume
    super.onResume();
  }

  /**
   * Pauses the activity.
   */
  @Override
  public void onPause() {
    // Call default onPause
    super.onPause();
  }

  /**
   * Stops the activity.
   */
  @Override
  public void onStop() {
    // Call base onStop
    super.onStop();
  }

  /**
   * Start the activity.
   */
  @Override
  public void onStart() {
    // Preferences are reloaded and the list rebuilt on every start, so a change to immersive or
    // screen-on settings applies when returning here.
    super.onStart();
    // Retrieve saved data
    loadPreferences();
    // Set up the views
    setupView();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      getOnBackPressedDispatcher().onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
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
   * Load the data saved of the activity.
   */
  private void loadPreferences() {
    // Retrieve saved preferences
    final SharedPreferences prefs = getSharedPreferences(MainActivity.class.getName(),
        Context.MODE_PRIVATE);
    // Set the display mode
    immersiveMode = prefs.getBoolean("ImmersiveMode", false);
    // Retrieve the screen state
    disableTurnOffScreen = prefs.getBoolean("DisableTurnOffScreen", false);
    // The flag is added or cleared at each start to follow the current setting.
    if (disableTurnOffScreen) {
      getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    } else {
      getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
  }

  /**
   * Sets up the views and fills the list with the data
   */
  private void setupView() {
    // Update application scale
    appState.loadMetrics();
    // Sets the visible interface
    setContentView(LayoutIds.sensitivity_table);
    // Sets the view helper class
    final ViewHelper uiHelper = new ViewHelper(this, this, appState.scale);
    uiHelper.setupToolbar(ViewIds.toolbar_table_sensitivity, StringIds.table_sensitivity_title);
    // Ensure we can use the activity
    if (activityDestroyed) return;
    // Find the list view
    final RecyclerView lv = findViewById(ViewIds.recycler_sensitivity);
    if (lv != null) {
      lv.setLayoutManager(new LinearLayoutManager(this));
      lv.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

      // Create a new list of table rows
      final List<AngleValues> list = new ArrayList<>();

      // Construct the iso array
      for (int i = 0; i < isoValues.length; i++) {
        list.add(new AngleValues(isoValues[i], degreeValues[i], exposureValues[i]));
      }

      // Populate the list
      sensitivityAdapter = new InfoModel(list, this);
      lv.setAdapter(sensitivityAdapter);
      lv.setHasFixedSize(true);
    }
  }
}

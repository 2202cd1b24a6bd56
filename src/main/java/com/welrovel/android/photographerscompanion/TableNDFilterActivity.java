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

import app.ui.adapter.DetailModel;
import app.ui.adapter.ItemSelectableAdapter;
import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelScrollListener;
import app.exposure.ExposureValues;
import ui.LayoutIds;
import app.ui.LocaleManager;
import app.ui.ScreenMetrics;
import ui.StringIds;
import app.ui.ViewHelper;
import ui.ViewIds;
import wheel.StringWheelAdapter;

/**
 * Activity handling the ND filter table.
 */
public class TableNDFilterActivity extends AppCompatActivity implements View.OnClickListener,
    ItemSelectableAdapter.ItemClickListener {

  // App data
  private final ScreenMetrics appState = new ScreenMetrics(this);
  private boolean immersiveMode = false;
  private DetailModel filterAdapter;
  private ExposureTable ndFilterTable;
  private final int[] selectedIndexes = new int[2];

  // Used to enable-disable the turn off screen
  private boolean disableTurnOffScreen = false, activityDestroyed = false,
      ignoreWheelChanges = false;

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
    ViewHelper.releaseView(findViewById(ViewIds.layout_table_nd_filter));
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
    if (filterAdapter.getSelectedCount() != 0) {
      filterAdapter.toggleSelection(position);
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
    // Save the shutter speeds
    saveSelections();
    // Call base onStop
    super.onStop();
  }

  /**
   * Start the activity.
   */
  @Override
  public void onStart() {
    // Selections are reloaded and the whole layout is rebuilt on every start, so they match what
    // onStop saved last.
    super.onStart();
    // Retrieve saved data
    loadSelections();
    // Set up the wheels
    setupWheels();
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
  private void loadSelections() {
    // Retrieve saved preferences
    final SharedPreferences prefs = getSharedPreferences(MainActivity.class.getName(),
        Context.MODE_PRIVATE);
    // Set the display mode
    immersiveMode = prefs.getBoolean("ImmersiveMode", false);
    // Retrieve the screen state
    disableTurnOffScreen = prefs.getBoolean("DisableTurnOffScreen", false);
    // The flag is added at each start but removed only in onDestroy.
    if (disableTurnOffScreen) {
      getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    // Retrieve the saved data
    final SharedPreferences prefs2 = getSharedPreferences(TableNDFilterActivity.class.getName(),
        Context.MODE_PRIVATE);
    // Set the saved selections
    selectedIndexes[0] = prefs2.getInt("ShutterSpeed1Item", 0);
    // Without saved data the two wheels start on different entries, 0 and 1.
    selectedIndexes[1] = prefs2.getInt("ShutterSpeed2Item", 1);
    // Constructs the table information
    ndFilterTable = new ExposureTable(this);
    // Sets the initial values
    selectedIndexes[0] = Math.min(selectedIndexes[0], ndFilterTable.speedLabels.length - 1);
    selectedIndexes[1] = Math.min(selectedIndexes[1], ndFilterTable.speedLabels.length - 1);
  }

  /**
   * Save the data of the activity.
   */
  private void saveSelections() {
    final SharedPreferences.Editor editor =
        getSharedPreferences(TableNDFilterActivity.class.getName(), Context.MODE_PRIVATE)
            .edit();
    // Set the selected values
    editor.putInt("ShutterSpeed1Item", selectedIndexes[0]);
    editor.putInt("ShutterSpeed2Item", selectedIndexes[1]);
    editor.apply();
  }

  /**
   * Fill the wheels with data
   */
  private void setupWheels() {
    // Update application scale
    appState.loadMetrics();
    // Set the content view
    setContentView(LayoutIds.wheels_nd);
    // Sets the view helper class
    final ViewHelper uiHelper = new ViewHelper(this, this, appState.scale);
    uiHelper.setupToolbar(ViewIds.toolbar_table_nd_filter, StringIds.table_nd_filter_title);
    // Setup the wheel
    AbstractWheel tempWheel =
        uiHelper.setupSlider(ViewIds.wheel_nd_shutter_speed1, LayoutIds.quanta_slider,
            selectedIndexes[0], new StringWheelAdapter(this, ndFilterTable.speedLabels));
    tempWheel.addChangingListener(
        (wheel, oldIndex, newIndex) -> onFirstWheelChanged(wheel, oldIndex, newIndex));
    tempWheel.addScrollingListener(new OnWheelScrollListener() {
      /**
       * Stores the final wheel position and refreshes the list.
       *
       * @param wheel wheel that has initiated the event
       */
      @Override
      public void onScrollingFinished(AbstractWheel wheel) {
        // At the end of a scroll the final position is read from the wheel itself and the table is
        // rebuilt once, not at every step.
        ignoreWheelChanges = false;
        selectedIndexes[0] = wheel.getCurrentItem();
        populateList();
      }

      /**
       * Ignores the wheel changes while it moves.
       *
       * @param wheel wheel that has initiated the event
       */
      @Override
      public void onScrollingStarted(AbstractWheel wheel) {
        // Set while either wheel is scrolling, so the change listeners skip intermediate
        // positions. A single flag covers both wheels.
        ignoreWheelChanges = true;
      }
    });

    // Setup the wheel
    tempWheel =
        uiHelper.setupSlider(ViewIds.wheel_nd_shutter_speed2, LayoutIds.quanta_slider,
            selectedIndexes[1], new StringWheelAdapter(this, ndFilterTable.speedLabels));
    tempWheel.addChangingListener(
        (wheel, oldIndex, newIndex) -> onSecondWheelChanged(wheel, oldIndex, newIndex));
    tempWheel.addScrollingListener(new OnWheelScrollListener() {
      /**
       * Stores the final wheel position and refreshes the list.
       *
       * @param wheel wheel that has initiated the event
       */
      @Override
      public void onScrollingFinished(AbstractWheel wheel) {
        ignoreWheelChanges = false;
        selectedIndexes[1] = wheel.getCurrentItem();
        populateList();
      }

      /**
       * Ignores the wheel changes while it moves.
       *
       * @param wheel wheel that has initiated the event
       */
      @Override
      public void onScrollingStarted(AbstractWheel wheel) {
        ignoreWheelChanges = true;
      }
    });
    // Populates the related list
    populateList();
  }

  // When the first wheel has been changed
  private void onFirstWheelChanged(AbstractWheel wheel, int oldIndex, int newIndex) {
    // Records changes made without a scroll, for example programmatic moves; changes during a
    // scroll wait for the scroll-end callback.
    if (!ignoreWheelChanges) {
      selectedIndexes[0] = newIndex;
    }
  }

  // When the second wheel has been changed
  private void onSecondWheelChanged(AbstractWheel wheel, int oldIndex, int newIndex) {
    if (!ignoreWheelChanges) {
      selectedIndexes[1] = newIndex;
    }
  }

  /**
   * Fill the lists with the data
   */
  private void populateList() {
    // Ensure we can use the activity
    if (activityDestroyed) return;

    // Retrieve the list view from the current layout
    final RecyclerView lv = findViewById(ViewIds.recycler_nd_filter);
    if (lv != null) {
      lv.setLayoutManager(new LinearLayoutManager(this));
      if (lv.getItemDecorationCount() == 0) {
        lv.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
      }

      // Retrieve the values
      final double tShutterSpeed1 = ndFilterTable.speedValues[selectedIndexes[0]];
      final double tShutterSpeed2 = ndFilterTable.speedValues[selectedIndexes[1]];

      // Create a new list of table rows
      final List<ExposureValues> list = new ArrayList<>();

      // Construct the rows of the table
      for (int i = 0; i < 16; i++) {
        // Add the new value
        list.add(new ExposureValues(i, 0, tShutterSpeed1, tShutterSpeed2));
        list.add(new ExposureValues(i, 1, tShutterSpeed1,
            tShutterSpeed2));
        list.add(new ExposureValues(i, 2, tShutterSpeed1, tShutterSpeed2));
        list.add(new ExposureValues(i, 3, tShutterSpeed1,
            tShutterSpeed2));
        list.add(new ExposureValues(i, 4, tShutterSpeed1, tShutterSpeed2));
        list.add(new ExposureValues(i, 5,
            tShutterSpeed1, tShutterSpeed2));
      }

      // Add the new list
      filterAdapter = new DetailModel(list, this);
      lv.setAdapter(filterAdapter);
      lv.setHasFixedSize(true);
    }
  }
}

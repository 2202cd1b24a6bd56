/*
 * Plans a time lapse from three linked quantities: event duration, shooting interval and clip
 * length. It also uses a frame rate and a per-image size picked on two wheels, and derives
 * whichever quantity dataMode marks from the other two. Tapping a third of the summary chart picks
 * that mode and opens a dialog whose OK button writes the fields back and calls updateEstimates,
 * which redraws the chart bitmap and all the texts. onStart loads settings before setupUi rebuilds
 * the layout, and onStop saves them. A countdown runs by posting tickRunnable on handler once per
 * second; recordingState is 0 for stopped, 1 for recording and 2 for paused.
 */
package com.welrovel.android.photographerscompanion;

import static android.os.Build.VERSION.SDK_INT;
import static com.welrovel.android.photographerscompanion.PhotoUtils.formatHms;
import static com.welrovel.android.photographerscompanion.PhotoUtils.formatLocale;
import static com.welrovel.android.photographerscompanion.PhotoUtils.parseDoubleOr;
import static com.welrovel.android.photographerscompanion.PhotoUtils.parseIntOr;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import wheel.StringWheelAdapter;
import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelScrollListener;
import app.ui.CountdownAlarm;
import ui.DrawableIds;
import app.ui.ExternalLinks;
import ui.LayoutIds;
import app.ui.LocaleManager;
import ui.MenuIds;
import app.ui.PermissionHelper;
import app.ui.ScreenMetrics;
import ui.StringIds;
import app.ui.ViewHelper;
import ui.ViewIds;

public class TimeLapseActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {
  /**
   * Wheel labels for the frame rate wheel; index i here matches fpsValues[i], and
   * selectedIndices[0] indexes both arrays.
   */
  private final String[] fpsLabels = {"24 fps", "25 fps", "30 fps", "48 fps", "50 fps", "60 fps", "100 fps", "120 fps",
      "240 fps"};
  private final int[] fpsValues = {24, 25, 30, 48, 50, 60, 100, 120, 240};
  /**
   * Megabyte counts behind the image size wheel labels; countLabels is filled from these in
   * onCreate.
   */
  private final int[] countValues = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 12, 14, 16, 18, 20, 22, 24, 26, 28, 30, 32, 34, 36
      , 38, 40};
  private final String[] countLabels = new String[countValues.length];
  /**
   * Each entry is 1024 times the countValues entry at the same index (for example 12288 = 12 *
   * 1024), so the "N MB" label shown on the wheel matches the value used in the storage maths,
   * which divides by 1024 to get megabytes.
   */
  private final int[] imageSizeValues = {1024, 2048, 3072, 4096, 5120, 6144, 7168, 8192, 9216, 10240, 12288, 14336, 16384, 18432, 20480, 22528, 24576, 26624, 28672, 30720, 32768, 34816, 36864, 38912, 40960};
  /**
   * Indexed by shootingIntervalSound, so 0 shows the sound-off icon and 1 the sound-on icon.
   */
  private final int[] buttonIcons = {DrawableIds.soundOffIcon, DrawableIds.soundOnIcon};
  private final Handler handler = new Handler();
  private final Runnable tickRunnable = new Runnable() {
    @Override
    public void run() {
      // Counts one second down first, so the tick that reaches zero resets instead of drawing
      // progress.
      TimeLapseActivity.this.remainingSeconds--;
      if (TimeLapseActivity.this.remainingSeconds > 0) {
        // With sound on, the alarm plays on every one-second tick, not only when a frame is due.
        if (TimeLapseActivity.this.shootingIntervalSound == 1)
          TimeLapseActivity.this.soundPlayer.playAlarm(500, Settings.System.DEFAULT_NOTIFICATION_URI);

        // Seconds elapsed so far; the interval division below is in double because
        // shootingInterval is a double.
        final var secondsOnTimeLapse = TimeLapseActivity.this.eventDuration - TimeLapseActivity.this.remainingSeconds;
        final var frameRate = TimeLapseActivity.this.fpsValues[TimeLapseActivity.this.selectedIndices[0]];
        final var imageSize = TimeLapseActivity.this.imageSizeValues[TimeLapseActivity.this.selectedIndices[1]];
        final var totalFrames = (int) Math.round(TimeLapseActivity.this.eventDuration / TimeLapseActivity.this.shootingInterval);
        // Frames shot so far. For example, with 600 s, a 2.5 s interval and 10 s elapsed, this
        // gives floor(4.0) = 4 of round(240) = 240 frames, and the text reads "4 (2%)" since
        // round(400 / 240) = 2.
        final var framesDuration = (int) Math.floor(secondsOnTimeLapse / TimeLapseActivity.this.shootingInterval);

        // Clip length produced so far: at 24 fps, 4 frames give 4 / 24 ≈ 0.17 s.
        TimeLapseActivity.this.uiHelper.setText(ViewIds.clipProgressText, formatDuration(framesDuration / (double) frameRate));
        TimeLapseActivity.this.uiHelper.setText(ViewIds.framesProgressText, formatLocale(Locale.getDefault(),
                "%d (%d%%)", framesDuration, Math.round(framesDuration * 100. / totalFrames)));

        // Kilobyte-scaled image size times frames, divided by 1024 to pass megabytes to
        // formatDataSize.
        TimeLapseActivity.this.uiHelper.setText(ViewIds.storageProgressText, formatDataSize(imageSize * (double) framesDuration / 1024));

        TimeLapseActivity.this.uiHelper.setText(ViewIds.remainingTimeText, formatHms(TimeLapseActivity.this.remainingSeconds / 3600.));
        // Reposts itself, so the countdown continues until it reaches zero, onPause or a
        // pause/stop removes the callback.
        TimeLapseActivity.this.handler.postDelayed(this, 1000);
      } else
        resetTimer();
    }
  };
  /**
   * Index 0 is the frame rate wheel item and index 1 the image size wheel item; both are persisted
   * in savePreferences.
   */
  private final int[] selectedIndices = new int[2];
  /**
   * Index 0 holds the chart frame overlay and index 1 the highlight; they are decoded in onCreate
   * and recycled in onDestroy.
   */
  private final Bitmap[] bitmaps = new Bitmap[2];
  private final ScreenMetrics helper = new ScreenMetrics(this);
  /**
   * Row chosen by dataMode, columns for the event, interval and clip rows in the dialog: the
   * derived quantity's row is hidden, so mode 0 hides the event duration.
   */
  private final int[][] visibilityTable = {{View.GONE, View.VISIBLE, View.VISIBLE}, {View.VISIBLE, View.GONE,
      View.VISIBLE}, {View.VISIBLE, View.VISIBLE, View.GONE}};
  private ViewHelper uiHelper;
  /**
   * 0 derives the event duration, 1 the shooting interval and any other value the clip length.
   */
  private int dataMode;
  private boolean immersiveMode = false;
  private boolean disableScreenOff = false;
  /**
   * Set for the whole drag on either wheel so changing events don't write intermediate indices;
   * onScrollingFinished commits the final one.
   */
  private boolean suppressSpinnerUpdates = false;
  /**
   * Checked by updateEstimates so a late dialog callback doesn't draw with bitmaps recycled in
   * onDestroy.
   */
  private boolean destroyed = false;
  private int remainingSeconds = 0;
  private int eventDuration;
  private double shootingInterval;
  private int shootingIntervalSound;
  private int clipLength;
  private CountdownAlarm soundPlayer;
  private byte recordingState = 0; // Stopped

  /**
   * Input filter that builds the text as it would be after the edit and tests it against up to two
   * seconds digits (00 to 59) with an optional single decimal after a dot or comma. Returning null
   * accepts the edit. A rejected insertion returns "" and drops it; a rejected deletion (empty
   * source) returns the replaced span and undoes it. Thus "59.5" and "2,5" pass, while "60" and
   * "5.25" are refused.
   */
  private static CharSequence filterDecimalInput(final CharSequence source, final int start, final int end,
                                                 final Spanned dest, final int destStart, final int destEnd) {
    final var builder = new StringBuilder(dest);

    builder.replace(destStart, destEnd, source.subSequence(start, end).toString());

    if (!builder.toString().matches("([0-5]?[0-9])?([.,][0-9]?)?"))
      return source.length() == 0 ? dest.subSequence(destStart, destEnd) : "";

    return null;
  }

  private static void ignoreDialogClick(final DialogInterface dialog,
                                        final int whichButton) {
    // Do nothing
  }

  @Override
  public void applyOverrideConfiguration(final Configuration overrideConfiguration) {
    // Only up to API 25 is the override pushed into the resources directly. The superclass then
    // receives the argument.
    if (SDK_INT <= Build.VERSION_CODES.N_MR1) {
      final Resources res = getResources();
      res.updateConfiguration(overrideConfiguration, res.getDisplayMetrics());
    }
    // The superclass still gets the configuration on every level, so both paths apply it.
    super.applyOverrideConfiguration(overrideConfiguration);
  }

  @Override
  protected void attachBaseContext(final Context newBase) {
    // attachBaseContext runs before onCreate, so every later getString and resource lookup goes
    // through the wrapped context.
    super.attachBaseContext(LocaleManager.wrapContext(newBase));
  }

  @Override
  public void onClick(final View v) {
    final var id = v.getId();

    if (id == ViewIds.soundButton) {
      // Toggles between 0 and 1, the only indices buttonIcons has.
      this.shootingIntervalSound = (this.shootingIntervalSound + 1) % 2;

      this.uiHelper.setImageResource(ViewIds.soundButton, this.buttonIcons[this.shootingIntervalSound]);
    } else if (id == ViewIds.startPauseButton) {
      // A countdown with time left is either running or paused; otherwise the event duration is
      // loaded as a fresh countdown.
      if (this.remainingSeconds > 0) {
        if (this.recordingState == 1) {
          this.handler.removeCallbacks(tickRunnable);
          // Removing the callback freezes remainingSeconds; pressing again skips the reload below
          // and resumes from the same value.
          this.recordingState = 2; // Pause
          this.uiHelper.setImageResource(ViewIds.startPauseButton, DrawableIds.startIcon);
          // When the global setting keeps the screen on, the flag stays set while paused.
          if (!this.disableScreenOff)
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

          return;
        }
      } else
        this.remainingSeconds = this.eventDuration;

      this.uiHelper.setImageResource(ViewIds.startPauseButton, DrawableIds.pauseIcon);
      this.recordingState = 1; // Recording
      // The first tick comes after one second, and its decrement makes the first shown remaining
      // time eventDuration - 1.
      this.handler.postDelayed(this.tickRunnable, 1000);
      if (!this.disableScreenOff)
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    } else if (id == ViewIds.stopButton)
      this.resetTimer();
  }

  @Override
  @SuppressLint("InlinedApi")
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Ask for the audio read permission
    if (SDK_INT >= Build.VERSION_CODES.TIRAMISU)
      PermissionHelper.requestPermission(this, Manifest.permission.READ_MEDIA_AUDIO, StringIds.permissionRationale, (byte) 4);
    else {
      // Request codes 4 and 3 are the ones onRequestPermissionsResult checks.
      @SuppressWarnings("deprecation") final var externalStoragePermission = Manifest.permission.READ_EXTERNAL_STORAGE;
      PermissionHelper.requestPermission(this, externalStoragePermission, StringIds.permissionRationale, (byte) 3);
    }

    final BitmapFactory.Options options = new BitmapFactory.Options();
    final Resources resources = this.getResources();

    // Decoding unscaled keeps the pixel sizes that createSummaryDrawable's fixed 800x200 and
    // 267-wide rectangles rely on.
    options.inScaled = false;
    this.bitmaps[0] = BitmapFactory.decodeResource(resources, DrawableIds.chartFrame, options);
    this.bitmaps[1] = BitmapFactory.decodeResource(resources, DrawableIds.chartHighlight, options);

    final var unit = this.getString(StringIds.megabyteUnit);

    // Builds labels such as "12 <megabyte unit>" in the default locale for the image size wheel.
    for (int i = 0; i < this.countValues.length; i++)
      this.countLabels[i] = formatLocale(Locale.getDefault(), "%d %s", this.countValues[i], unit);
  }

  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present
    this.getMenuInflater().inflate(MenuIds.optionsMenu, menu);

    // handled
    return true;
  }

  @Override
  public void onDestroy() {
    // Set before the teardown below so any later updateEstimates call returns before touching
    // recycled bitmaps.
    this.destroyed = true;

    super.onDestroy();

    // Only clears the flag when the setting had added it; the recording path clears its own flag
    // in pause and reset.
    if (this.disableScreenOff)
      this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    // Clean up the layout views
    ViewHelper.releaseView(this.findViewById(ViewIds.rootLayout));

    // Release the bitmaps
    for (int i = 0; i < this.bitmaps.length; i++)
      if (this.bitmaps[i] != null) {
        // Nulling after recycle makes a second pass skip the slot.
        this.bitmaps[i].recycle();
        this.bitmaps[i] = null;
      }
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    // Handle item selection

    final var id = item.getItemId();

    if (id == android.R.id.home) {
      // handled
      this.getOnBackPressedDispatcher().onBackPressed();

      return true;
    }

    if (id == ViewIds.helpMenuItem) {
      // handled
      new ExternalLinks(this).openHelp("TimeLapse");

      return true;
    }

    if (id == ViewIds.shareMenuItem) {
      // The share text counts frames from clip length times frame rate, not from event duration
      // over interval as the countdown does.
      final var frameRate = this.fpsValues[this.selectedIndices[0]];
      final var totalFrames = this.clipLength * frameRate;
      // The long cast keeps the product from overflowing int: for 10 s at 24 fps with index 0,
      // 1024 * 240 / 1024 = 240 MB.
      final var totalImageSpace = this.imageSizeValues[this.selectedIndices[1]] * (long) totalFrames / 1024;
      // The first two lines use String.format without an explicit locale, while the others go
      // through formatLocale with the default locale.
      final var body = String.format("%s %s\n", this.getString(StringIds.eventDurationLabel),
              formatDuration(this.eventDuration))
              .concat(String.format("%s %s\n", this.getString(StringIds.shootingIntervalLabel), formatDuration(this.shootingInterval)))
              .concat(formatLocale(Locale.getDefault(), "%s %s (%d %s)\n", this.getString(StringIds.clipLengthLabel),
                      formatDuration(this.clipLength), frameRate, this.getString(StringIds.fpsUnit)))
              .concat(formatLocale(Locale.getDefault(), "%s %d (%d %s)\n", this.getString(StringIds.photoCountLabel),
                      totalFrames, totalImageSpace, this.getString(StringIds.megabyteUnit)));

      // handled
      this.startActivity(ViewHelper.createShareIntent(this.getString(StringIds.shareChooserTitle), this.getString(StringIds.timeLapseTitle), body));

      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    // recordingState is left as it is, so onResume can tell that the countdown was running and
    // restart it; time spent paused is not counted down.
    this.handler.removeCallbacks(this.tickRunnable);

    super.onPause();
  }

  @Override
  public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions,
                                         @NonNull final int[] grantResults) {
    // Codes 3 and 4 are the storage and audio requests from onCreate; other codes go to the
    // superclass.
    if (requestCode == 3 || requestCode == 4) {
      boolean granted = PermissionHelper.handlePermissionResult(this, permissions, grantResults, StringIds.permissionRationale,
              StringIds.permissionDenied);

      // Initialize sound player only if permission granted
      if (granted && this.soundPlayer == null)
        this.soundPlayer = new CountdownAlarm(this);
    } else
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  public void onResume() {
    super.onResume();

    // Ticks stopped in onPause start again if the countdown was still recording.
    if (this.recordingState == 1) {
      this.uiHelper.setImageResource(ViewIds.startPauseButton, DrawableIds.pauseIcon);
      // Removing first keeps a single pending tick if one was already queued.
      this.handler.removeCallbacks(this.tickRunnable);
      this.handler.postDelayed(this.tickRunnable, 1000);
    }
  }

  @Override
  public void onStart() {
    // loadPreferences must come first because setupUi positions the wheels and the sound icon from
    // the loaded indices and calls updateEstimates with the loaded values.
    super.onStart();

    // Load and set the activity settings
    this.loadPreferences();

    // Set up the user interface
    this.setupUi();
  }

  @Override
  public void onStop() {
    // Save the activity settings
    this.savePreferences();

    super.onStop();
  }

  @Override
  public boolean onTouch(final View v, final MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      // Sends the click to the chart's click listener, which is this activity; onClick matches
      // none of its ids, so nothing else happens.
      v.performClick();

      if (v.getId() == ViewIds.chartImage) {
        // Splits the chart width into thirds: on a 900 px view, x = 500 gives floor(1500 / 900) =
        // 1, so the interval becomes the derived quantity.
        this.dataMode = (int) Math.floor(event.getX() * 3f / v.getWidth());

        // The dialog is shown asynchronously; the estimate below uses the new mode with the old
        // values, and readDurationFields recomputes after OK.
        this.showDurationDialog(this.dataMode);

        // Update the estimates
        this.updateEstimates();
      }
    }
    // Consumes every event so the view doesn't also run its own touch handling.
    return true;
  }

  @Override
  public void onWindowFocusChanged(final boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);

    // Immersive layout is applied again each time the window regains focus.
    if (hasFocus && this.immersiveMode) {
      // Apply the immersive mode
      ViewHelper.setupImmersive(this.getWindow().getDecorView());
    }
  }

  /**
   * This method updates the time lapse estimates
   */
  private void updateEstimates() {
    // Stops drawing after onDestroy, when bitmaps have been recycled and set to null.
    if (this.destroyed) return;

    // Frame rate and image size are read from the wheel indices, which is why the wheel listeners
    // update selectedIndices before calling this.
    final var frameRate = this.fpsValues[this.selectedIndices[0]];
    final var imageResolution = this.imageSizeValues[this.selectedIndices[1]];
    int totalFrames;

    // Compute the value that is not set by the user
    switch (this.dataMode) {
      case 0:
        // Derives the event from the clip: 10 s * 24 fps = 240 frames, and 240 * 2.5 s rounds to
        // 600 s.
        this.eventDuration = (int) Math.round((totalFrames = this.clipLength * frameRate)
                * this.shootingInterval);

        break;

      case 1:
        // Derives the interval: 600 s over 10 * 24 = 240 frames gives 2.5 s; the 1. forces double
        // division.
        this.shootingInterval = this.eventDuration * 1.
                / (totalFrames = this.clipLength * frameRate);

        break;

      default:
        // Derives the clip: round(600 / 2.5) = 240 frames, and 240 / 24 = 10 s. The integer
        // division drops the part, so 250 frames also give 10 s.
        this.clipLength = (totalFrames = (int) Math.round(this.eventDuration
                / this.shootingInterval)) / frameRate;

        break;
    }

    // Compute the images space
    final var imageSpace = imageResolution * (double) totalFrames / 1024.;

    // Show the summary chart
    this.uiHelper.setImageDrawable(ViewIds.chartImage, this.createSummaryDrawable(this.dataMode,
            this.eventDuration, totalFrames, this.shootingInterval, frameRate, this.clipLength));

    // Show the event duration
    this.uiHelper.setText(ViewIds.eventDurationText, this.formatDuration(this.eventDuration));

    // Show the shooting interval
    this.uiHelper.setText(ViewIds.shootingIntervalText, this.formatDuration(this.shootingInterval));

    // Show the time lapse duration
    this.uiHelper.setText(ViewIds.clipLengthText, this.formatDuration(this.clipLength));

    // Show the total images
    this.uiHelper.setText(ViewIds.totalFramesText, formatLocale(Locale.getDefault(), "%d",
            totalFrames));

    // Show the disk space
    this.uiHelper.setText(ViewIds.totalStorageText, this.formatDataSize(imageSpace));

    // Show the remaining time
    this.uiHelper.setText(ViewIds.remainingTimeText, formatHms(this.eventDuration / 3600.));
  }

  /**
   * This method creates the activity summary drawable
   *
   * @param item     Selected item
   * @param event    Event duration
   * @param image    Image count
   * @param shooting Shooting interval
   * @param frame    Frame rate
   * @param clip     Clip duration
   *
   * @return Activity summary drawable
   */
  private Drawable createSummaryDrawable(final int item, final double event, final int image, final double shooting, final int frame, final double clip) {
    // Only resources is used below, to wrap the bitmap; the chart is drawn on a new 800x200 bitmap
    // built on each call.
    final BitmapFactory.Options options = new BitmapFactory.Options();
    final Resources resources = this.getResources();

    options.inScaled = false;

    final Bitmap bitmap = Bitmap.createBitmap(800, 200, Bitmap.Config.ARGB_8888);
    final Canvas canvas = new Canvas(bitmap);

    // Fill the background with a translucent black
    ViewHelper.drawFilledRect(canvas, 0, 0, 799, 199, Color.BLACK, 192);

    // Copies the highlight's left 267x200 area into the column for item, so x offsets 0, 267 and
    // 534 match the three touch thirds in onTouch.
    canvas.drawBitmap(this.bitmaps[1], new Rect(0, 0, 267, 200), new Rect(267 * item, 0, 267 * item + 267, 200),
            null);
    // The frame overlay is drawn after the highlight so its lines sit on top of it.
    canvas.drawBitmap(this.bitmaps[0], new Rect(0, 0, 800, 200), new Rect(0, 0, 800, 200), null);

    // Show the shooting event duration
    ViewHelper.drawCenteredText(canvas, this.formatDuration(event), new Rect(0, 160, 266, 200), 32,
            Color.LTGRAY, Paint.Align.CENTER, Typeface.DEFAULT, false);

    // Show the total images to shoot
    ViewHelper.drawCenteredText(canvas, formatLocale(Locale.getDefault(), "%d", image),
            new Rect(398, 0, 482, 50), 32, Color.LTGRAY, Paint.Align.CENTER,
            Typeface.DEFAULT, false);

    // Show the shooting interval
    ViewHelper.drawCenteredText(canvas, this.formatDuration(shooting), new Rect(308, 160, 452, 200), 32,
            Color.LTGRAY, Paint.Align.CENTER, Typeface.DEFAULT, false);

    // Show the configured frame rate
    ViewHelper.drawCenteredText(canvas, formatLocale(Locale.getDefault(), "%d %s", frame,
            this.getString(StringIds.fpsUnit)),
            new Rect(611, 57, 724, 110), 32, Color.LTGRAY, Paint.Align.CENTER, Typeface.DEFAULT, false);

    // Show the resulting clip duration
    ViewHelper.drawCenteredText(canvas, this.formatDuration(clip), new Rect(534, 160, 800, 200), 32,
            Color.LTGRAY, Paint.Align.CENTER, Typeface.DEFAULT, false);

    return new BitmapDrawable(resources, bitmap);
  }

  /**
   * This method formats the data size value specified to a readable form
   *
   * @param size Data size
   *
   * @return Text presentation of the data size
   */
  private String formatDataSize(double size) {
    // The input is in megabytes; each step over 1024 divides once more and moves up one unit.
    var suffix = this.getString(StringIds.megabyteUnit);

    // Strictly greater: exactly 1024 stays "1024.00 <MB unit>", while 1536 becomes "1.50 <GB
    // unit>".
    if (size > 1024) {
      size /= 1024;
      suffix = this.getString(StringIds.gigabyteUnit);

      if (size > 1024) {
        size /= 1024;
        suffix = this.getString(StringIds.terabyteUnit);
      }
    }
    return String.format(Locale.getDefault(), "%.2f %s", size, suffix);
  }

  /**
   * This method formats the duration value specified to a readable form
   *
   * @param duration Duration value
   *
   * @return Text presentation of the duration
   */
  private String formatDuration(double duration) {
    // Treats short durations as sub-second: round(1 / d) > 1 holds when d is about two thirds of a
    // second or less, so 0.5 s shows as "0.5" with the second unit. Zero is guarded so it doesn't
    // divide by zero.
    var frequency = duration == 0 ? 0 : (int) Math.round(1 / duration);

    if (frequency > 1)
      return formatLocale(Locale.getDefault(), "%.1f %s", duration,
              this.getString(StringIds.secondUnit));

    var seconds = Math.round(duration);

    // Below a minute, fractional values keep one decimal (2.5 gives "2.5") and whole ones print as
    // integers (10 gives "10").
    if (seconds < 60)
      if (duration % 1 > 0)
        return formatLocale(Locale.getDefault(), "%.1f %s", duration,
                this.getString(StringIds.secondUnit));
      else
        return formatLocale(Locale.getDefault(), "%d %s", (int) duration,
                this.getString(StringIds.secondUnit));

    var minutes = seconds / 60;
    // Trailing seconds come from the rounded total, so a fractional duration shows ".0": 90.4
    // gives 1 minute and " 30.0" seconds.
    var trailing = duration % 1 > 0 ? formatLocale(Locale.getDefault(), " %.1f %s", (double) (seconds % 60),
            this.getString(StringIds.secondUnit))
            : formatLocale(Locale.getDefault(), " %d %s", (int) (seconds % 60),
            this.getString(StringIds.secondUnit));

    if (minutes < 60)
      return formatLocale(Locale.getDefault(), "%d %s%s", minutes,
              this.getString(StringIds.minuteUnit), trailing);

    var hours = minutes / 60;

    minutes %= 60;

    if (hours < 24)
      return formatLocale(Locale.getDefault(), "%d %s %d %s%s", hours,
              this.getString(StringIds.hourUnit), minutes, this.getString(StringIds.minuteUnit), trailing);

    // From a day up the seconds are dropped: 90061 s gives 1 day, 1 hour, 1 minute.
    final var day = hours / 24;

    hours %= 24;

    return formatLocale(Locale.getDefault(), "%d %s %d %s %d %s", day,
            this.getString(StringIds.dayUnit), hours, this.getString(StringIds.hourUnit), minutes,
            this.getString(StringIds.minuteUnit));
  }

  /**
   * This method shows the duration dialog
   *
   * @param mode Dialog mode index or data index
   */
  public void showDurationDialog(final int mode) {
    final var dialogBuilder = new AlertDialog.Builder(this);
    // Inflated without a parent because the dialog builder supplies the container.
    var dialogLayout = this.getLayoutInflater().inflate(LayoutIds.durationDialog, null);

    // Setup the dialog
    dialogBuilder.setView(dialogLayout);

    // Setup the dialog controls
    final var daysEditText = (EditText) dialogLayout.findViewById(ViewIds.eventDaysEdit);

    // The event is shown as days, hours and minutes only; 600 s fills 0, 0 and 10, and leftover
    // seconds are lost after OK.
    daysEditText.setText(formatLocale(Locale.getDefault(), "%d", this.eventDuration / 86400));

    final var hoursEditText = (EditText) dialogLayout.findViewById(ViewIds.eventHoursEdit);

    hoursEditText.setText(formatLocale(Locale.getDefault(), "%d", (this.eventDuration / 3600) % 24));

    final var minutesEditText = (EditText) dialogLayout.findViewById(ViewIds.eventMinutesEdit);

    minutesEditText.setText(formatLocale(Locale.getDefault(), "%d", (this.eventDuration / 60) % 60));

    final InputFilter decimalFilter = (source, start, end, dest, destStart, destEnd) -> filterDecimalInput(source, start, end, dest, destStart, destEnd);

    final var shootingHoursEditText = (EditText) dialogLayout.findViewById(ViewIds.intervalHoursEdit);

    // The interval is split into whole hours, whole minutes and seconds with one decimal: 2.5 s
    // fills 0, 0 and "2.5".
    shootingHoursEditText.setText(formatLocale(Locale.getDefault(), "%d", (int) (this.shootingInterval / 3600.)));

    final var shootingMinutesEditText = (EditText) dialogLayout.findViewById(ViewIds.intervalMinutesEdit);

    shootingMinutesEditText.setText(formatLocale(Locale.getDefault(), "%d", ((int) (this.shootingInterval / 60)) % 60));

    final var shootingSecondsEditText = (EditText) dialogLayout.findViewById(ViewIds.intervalSecondsEdit);

    // Set the decimal filter
    shootingSecondsEditText.setFilters(new InputFilter[]{decimalFilter});
    // The filter is installed before the text is set, so the prefilled seconds value also has to
    // pass filterDecimalInput.
    shootingSecondsEditText.setText(formatLocale(Locale.getDefault(), "%.1f", this.shootingInterval % 60.));

    final var clipHoursEditText = (EditText) dialogLayout.findViewById(ViewIds.clipHoursEdit);

    // The clip length is in whole seconds, split as 10 s gives 0 h, 0 min, 10 s.
    clipHoursEditText.setText(formatLocale(Locale.getDefault(), "%d", this.clipLength / 3600));

    final var clipMinutesEditText = (EditText) dialogLayout.findViewById(ViewIds.clipMinutesEdit);

    clipMinutesEditText.setText(formatLocale(Locale.getDefault(), "%d", (this.clipLength / 60) % 60));

    final var clipSecondsEditText = (EditText) dialogLayout.findViewById(ViewIds.clipSecondsEdit);

    clipSecondsEditText.setText(formatLocale(Locale.getDefault(), "%d", this.clipLength % 60));

    // Each row and its label share one visibility value, so the derived quantity disappears as a
    // pair.
    dialogLayout.findViewById(ViewIds.eventDurationRow).setVisibility(this.visibilityTable[mode][0]);
    dialogLayout.findViewById(ViewIds.eventDurationLabel).setVisibility(this.visibilityTable[mode][0]);
    dialogLayout.findViewById(ViewIds.shootingIntervalRow).setVisibility(this.visibilityTable[mode][1]);
    dialogLayout.findViewById(ViewIds.shootingIntervalLabel).setVisibility(this.visibilityTable[mode][1]);
    dialogLayout.findViewById(ViewIds.clipLengthRow).setVisibility(this.visibilityTable[mode][2]);
    dialogLayout.findViewById(ViewIds.clipLengthLabel).setVisibility(this.visibilityTable[mode][2]);

    // Add the positive button to the dialog
    dialogBuilder.setPositiveButton(this.getString(StringIds.okButton),
            (dialog, whichButton) -> this.readDurationFields(daysEditText, hoursEditText, minutesEditText,
                    shootingHoursEditText, shootingMinutesEditText, shootingSecondsEditText, clipHoursEditText, clipMinutesEditText, clipSecondsEditText, dialog, whichButton));

    // Add the negative button to the dialog
    dialogBuilder.setNegativeButton(this.getString(StringIds.cancelButton), (dialog, whichButton) -> ignoreDialogClick(dialog, whichButton));

    // Create and show the dialog
    dialogBuilder.show();
  }

  /**
   * This method reads the data in the dialog and updates the time lapse parameters
   *
   * @param daysEditText    Days edit text control
   * @param hoursEditText   Hours edit text control
   * @param minutesEditText Minutes edit text control
   */
  private void readDurationFields(final EditText daysEditText, final EditText hoursEditText,
                                  final EditText minutesEditText, final EditText shootingHoursEditText, final EditText shootingMinutesEditText, final EditText shootingSecondsEditText,
                                  final EditText clipHoursEditText, final EditText clipMinutesEditText, final EditText clipSecondsEditText, final DialogInterface dialog, final int whichButton) {
    // Evaluate the duration
    var duration = parseIntOr(daysEditText.getText().toString(), 0) * 86400;

    // Every field is read even when its row is hidden; the hidden quantity is then overwritten by
    // updateEstimates according to dataMode.
    duration += parseIntOr(hoursEditText.getText().toString(), 0) * 3600;

    // Store the value inserted by the user
    this.eventDuration = duration + Math.max(parseIntOr(minutesEditText.getText().toString(), 0), 1) * 60;

    // Evaluate the duration
    var intervalDuration = parseIntOr(shootingHoursEditText.getText().toString(), 0) * 3600;

    intervalDuration += parseIntOr(shootingMinutesEditText.getText().toString(), 0) * 60;

    // The seconds part is at least 1, so the interval is never under one second: 0.5 becomes 1,
    // and "0 h 1 min 0 s" becomes 61 s.
    this.shootingInterval = intervalDuration
            + Math.max(parseDoubleOr(shootingSecondsEditText.getText().toString(), 0.), 1);

    var clipDuration = parseIntOr(clipHoursEditText.getText().toString(), 0) * 3600;

    clipDuration += parseIntOr(clipMinutesEditText.getText().toString(), 0) * 60;
    // Same floor on the seconds part, keeping clipLength at least 1 so the mode-1 interval
    // division has a nonzero divisor.
    this.clipLength = clipDuration + Math.max(parseIntOr(clipSecondsEditText.getText().toString(), 0), 1);

    // Update the estimates
    this.updateEstimates();
  }

  /**
   * This method resets the working timer
   */
  private void resetTimer() {
    // Reset the time lapse
    this.handler.removeCallbacks(this.tickRunnable);
    // Zeroing remainingSeconds makes the next start reload eventDuration in onClick.
    this.recordingState = 0; // Stopped
    this.remainingSeconds = 0;

    // Restore console buttons and time
    this.uiHelper.setImageResource(ViewIds.startPauseButton, DrawableIds.startIcon);
    this.uiHelper.setText(ViewIds.clipProgressText, "");
    this.uiHelper.setText(ViewIds.framesProgressText, "");
    this.uiHelper.setText(ViewIds.storageProgressText, "");
    // Shows the full event duration in hours for formatHms, ready for the next run.
    this.uiHelper.setText(ViewIds.remainingTimeText, formatHms(this.eventDuration / 3600.));

    if (!this.disableScreenOff)
      this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  /**
   * This method loads the activity settings
   */
  private void loadPreferences() {
    // Load the global settings
    final var sharedPreferences = this.getSharedPreferences(MainActivity.class.getName(), MODE_PRIVATE);

    // Global settings are read from the preferences file named after MainActivity.
    this.immersiveMode = sharedPreferences.getBoolean("ImmersiveMode", false);

    // The assignment both stores the setting and tests it; the flag is only added here, not
    // removed when the setting is off.
    if (this.disableScreenOff = sharedPreferences.getBoolean("DisableTurnOffScreen", false))
      this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    // Load the activity specific settings
    final var settings = this.getSharedPreferences(TimeLapseActivity.class.getName(), MODE_PRIVATE);

    this.selectedIndices[0] = settings.getInt("FramePerSecondItem", 0);
    this.selectedIndices[1] = settings.getInt("ImageSizeItem", 0);

    // Defaults give a 600 s event, a 2.5 s interval and a 10 s clip, which match at the default 24
    // fps (240 frames), with the interval derived.
    this.dataMode = settings.getInt("FoundDataItem", 1);
    this.eventDuration = settings.getInt("EventDurationValue", 600);
    // Read back as float, matching the float written in savePreferences, so precision past float
    // is lost across a stop and start.
    this.shootingInterval = settings.getFloat("ShootingIntervalValue", 2.5f);
    this.shootingIntervalSound = settings.getInt("ShootingIntervalSound", 1);
    this.clipLength = settings.getInt("ClipLengthValue", 10);
  }

  /**
   * This method saves the activity settings
   */
  private void savePreferences() {
    // Store the activity data
    final var prefEditor = this.getSharedPreferences(TimeLapseActivity.class.getName(), MODE_PRIVATE).edit();

    prefEditor.putInt("FramePerSecondItem", this.selectedIndices[0]);
    prefEditor.putInt("ImageSizeItem", this.selectedIndices[1]);
    prefEditor.putInt("FoundDataItem", this.dataMode);
    prefEditor.putInt("EventDurationValue", this.eventDuration);
    // Narrowed to float because that is the type loadPreferences reads back.
    prefEditor.putFloat("ShootingIntervalValue", (float) this.shootingInterval);
    prefEditor.putInt("ShootingIntervalSound", this.shootingIntervalSound);
    prefEditor.putInt("ClipLengthValue", this.clipLength);

    // Save the activity data
    prefEditor.apply();
  }

  /**
   * This method setup the activity user interface and layout
   */
  @SuppressLint("ClickableViewAccessibility")
  private void setupUi() {
    // Load related screen metrics
    this.helper.loadMetrics();

    // Associate the layout with the activity
    this.setContentView(LayoutIds.activityTimeLapse);

    // Initialize the user interface helper
    this.uiHelper = new ViewHelper(this, this, this.helper.scale);
    // Created here on every start regardless of the permission result, replacing any player made
    // in onRequestPermissionsResult.
    this.soundPlayer = new CountdownAlarm(this);

    // Set up the tool bar
    this.uiHelper.setupToolbar(ViewIds.toolbar, StringIds.timeLapseTitle);

    // Initialize the activity layout
    final AbstractWheel frameRateWheel = this.uiHelper.setupSlider(ViewIds.frameRateWheel, LayoutIds.wheelItem, this.selectedIndices[0],
            new StringWheelAdapter(this, this.fpsLabels));

    // Changing events only store the index when no drag is active; they don't recompute estimates.
    frameRateWheel.addChangingListener((wheel, oldValue, newValue) -> this.onFpsScrolled(wheel, oldValue, newValue));
    // onScrollingFinished clears the flag, stores the wheel's current item and recomputes.
    // onScrollingStarted sets the flag.
    frameRateWheel.addScrollingListener(new OnWheelScrollListener() {
              @Override
              public void onScrollingFinished(final AbstractWheel wheel) {
                TimeLapseActivity.this.suppressSpinnerUpdates = false;

                // Update the selected item
                TimeLapseActivity.this.selectedIndices[0] = wheel.getCurrentItem();

                TimeLapseActivity.this.updateEstimates();
              }

              @Override
              public void onScrollingStarted(final AbstractWheel wheel) {
                TimeLapseActivity.this.suppressSpinnerUpdates = true;
              }
            });

    // The wheel shows countLabels, and its index picks the matching imageSizeValues entry.
    final AbstractWheel imageSizeWheel = this.uiHelper.setupSlider(ViewIds.imageSizeWheel, LayoutIds.wheelItem, this.selectedIndices[1],
            new StringWheelAdapter(this, this.countLabels));

    // Both wheels share suppressSpinnerUpdates, so a drag on one also blocks changing updates from
    // the other.
    imageSizeWheel.addChangingListener((wheel, oldValue, newValue) -> this.onSizeScrolled(wheel, oldValue, newValue));
    imageSizeWheel.addScrollingListener(new OnWheelScrollListener() {
              @Override
              public void onScrollingFinished(final AbstractWheel wheel) {
                TimeLapseActivity.this.suppressSpinnerUpdates = false;

                // Update the selected item
                TimeLapseActivity.this.selectedIndices[1] = wheel.getCurrentItem();

                TimeLapseActivity.this.updateEstimates();
              }

              @Override
              public void onScrollingStarted(final AbstractWheel wheel) {
                // Discard intermediate notifications
                TimeLapseActivity.this.suppressSpinnerUpdates = true;
              }
            });

    this.uiHelper.setImageResWithListeners(ViewIds.soundButton, this.buttonIcons[this.shootingIntervalSound], true,
            false);

    // The chart gets a click listener so performClick in onTouch has a handler to call.
    final var chartInput = (ImageView) this.findViewById(ViewIds.chartImage);

    chartInput.setOnClickListener(this);
    chartInput.setOnTouchListener(this);

    // Initialize Start/Pause button
    this.uiHelper.setClickListenerEnabled(ViewIds.startPauseButton, true);

    // Initialize Stop button
    this.uiHelper.setClickListenerEnabled(ViewIds.stopButton, true);

    // Update summary data parameters
    this.updateEstimates();
  }

  /**
   * Stores the image size index without recomputing; estimates refresh when scrolling finishes.
   */
  private void onSizeScrolled(AbstractWheel wheel, int oldValue, int newValue) {
    if (!TimeLapseActivity.this.suppressSpinnerUpdates)
      TimeLapseActivity.this.selectedIndices[1] = newValue;
  }

  /**
   * Stores the frame rate index without recomputing; the scrolling listener calls updateEstimates
   * when the drag ends.
   */
  private void onFpsScrolled(AbstractWheel wheel, int oldValue, int newValue) {
    if (!TimeLapseActivity.this.suppressSpinnerUpdates)
      TimeLapseActivity.this.selectedIndices[0] = newValue;
  }
}

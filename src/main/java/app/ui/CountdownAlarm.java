/*
 * Drives an on-screen countdown that can run, pause and resume. It shows the time left as HH:MM:SS
 * text plus a ring icon, and sounds a ringtone or vibrates when the count reaches zero. Callers
 * pass the configured duration to update, which looks the three views up by id on every call and
 * shows or hides the frame. For a running or paused timer, update flips the state and lets
 * restartIfActive set it back. toggleView starts a countdown from remainingMillis, or stops it and
 * resets to latestMillis, and each CountDownTimer tick writes remainingMillis and redraws.
 */
package app.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrovel.android.photographerscompanion.Logger;
import com.welrovel.android.photographerscompanion.MainActivity;
import com.welrovel.android.photographerscompanion.PhotoUtils;

import java.util.Locale;

public class CountdownAlarm {
	/**
	 * Values of state; update flips between the two non-inactive values with state % 2 + 1, so
	 * ACTIVE and PAUSED must stay 1 and 2.
	 */
	private static final int STATE_INACTIVE = 0;
	private static final int STATE_ACTIVE = 1;
	private static final int STATE_PAUSED = 2;
	/**
	 * The test is a strict greater-than, so exactly 2000 ms counts as below the limit and hides
	 * the frame.
	 */
	private static final int ALARM_SHOW_LIMIT = 2000;									//Alarm view is shown only above this remaining time (ms)

	/**
	 * Built on the constructing thread, whose looper later runs the delayed ringtone stop.
	 */
	private final Handler handler = new Handler();
	/**
	 * Kept as one instance so that removeCallbacks in stopRingtone cancels the exact task that
	 * playAlarm posted.
	 */
	private final Runnable stopRingtoneTask = this::stopRingtone;
	private CountDownTimer countdownTimer;

	private Ringtone ringtone;
	private Uri alarmUri;
	private Activity activity;
	/**
	 * Read once from preferences; when true the keep-screen-on window flag is never added or
	 * cleared.
	 */
	private final boolean screenOffDisabled;
	private ImageView frameView;
	private ImageView iconView;
	private TextView timeView;
	private int frameViewId;
	private int iconViewId;
	private int textViewId;
	/**
	 * Whether the frame's show animation has run since the last rebind, so update does not replay
	 * it on every call above the limit.
	 */
	private boolean shown;
	private byte state = STATE_INACTIVE;
	/**
	 * The millis last passed to update once its views were found; this is the full duration that
	 * the countdown resets to.
	 */
	private long latestMillis = 0;
	/**
	 * Time left in the countdown: set on each tick while running, kept while paused, and reset to
	 * latestMillis when stopped or finished.
	 */
	private long remainingMillis = 0;

	//****************************************************************
	public CountdownAlarm(Activity activity) {
		// Leaves the view ids at -1 and loads no alarm URI, so playAlarm vibrates instead of
		// ringing until rebind runs.
		this.activity = activity;
		this.frameViewId = -1;
		this.iconViewId = -1;
		this.textViewId = -1;
		this.frameView = null;
		this.iconView = null;
		this.timeView = null;
		this.shown = false;
		screenOffDisabled = activity.getSharedPreferences(MainActivity.class.getName(), Context.MODE_PRIVATE)
				.getBoolean("DisableTurnOffScreen", false);
	}

	//****************************************************************
	public CountdownAlarm(Activity activity, int frameViewId, int iconViewId, int textViewId) {
		// Assigned here because a final field can only be set in a constructor; reset then binds
		// the ids and loads the alarm URI.
		screenOffDisabled = activity.getSharedPreferences(MainActivity.class.getName(), Context.MODE_PRIVATE)
				.getBoolean("DisableTurnOffScreen", false);
		reset(activity, frameViewId, iconViewId, textViewId);
	}

	//****************************************************************
	public void reset(Activity activity, int frameViewId, int iconViewId, int textViewId) {
		// Stops sound and cancels the timer, but leaves state and remainingMillis untouched and
		// does not clear the keep-screen-on flag.
		stopRingtone();
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		rebind(activity, frameViewId, iconViewId, textViewId);
	}

	//****************************************************************
	private void startCountdown(long millisInFuture) {
		// Cancelling first keeps two timers from ticking at once.
		if (this.countdownTimer != null) {
			this.countdownTimer.cancel();
		}
		// Ticks once a second; each tick stores the time left and redraws both the text and the
		// ring.
		this.countdownTimer = new CountDownTimer(millisInFuture, 1000) {
			public void onTick(long millisUntilFinished) {
				remainingMillis = millisUntilFinished;
				showTime(millisUntilFinished);
			}

			public void onFinish() {
				// Resets remainingMillis to the full duration and sets INACTIVE before the alarm
				// sounds, so the next toggleView runs the same countdown again.
				saveRemaining();
				showTime(0);
				// With 3000 ms the ringtone is stopped after three seconds, and vibrate picks its
				// five-pulse pattern because the timing is not 1000.
				playAlarm(3000, alarmUri);
				if (iconView != null) {
					iconView.setVisibility(View.INVISIBLE);
				}
				animateSlide(timeView, true);
			}
		}.start();
		this.state = STATE_ACTIVE;
		if (!screenOffDisabled) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	//****************************************************************
	private void pauseTimer() {
		cancelTimer();
		// remainingMillis keeps its last tick value, which restartIfActive later resumes from.
		this.state = STATE_PAUSED;
	}

	//****************************************************************
	private void cancelTimer() {
		// Leaves state as it is; each caller sets it.
		if (this.countdownTimer != null) {
			this.countdownTimer.cancel();
		}
		if (!screenOffDisabled) {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	//****************************************************************
	private void stopRingtone() {
		// Removing the pending stop first keeps an older delayed stop from cutting off a ringtone
		// that was started later.
		handler.removeCallbacks(stopRingtoneTask);
		if (ringtone != null) {
			if (ringtone.isPlaying()) {
				ringtone.stop();
			}
		}
	}

	//****************************************************************
	private void saveRemaining() {
		cancelTimer();
		// Discards elapsed progress: a 60000 ms countdown stopped at 42000 ms reads 60000 again.
		this.remainingMillis = this.latestMillis;
		this.state = STATE_INACTIVE;
	}

	//****************************************************************
	private void vibrate(int timing) {
		long[] pattern;

		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			// Timing 1000 gives two 400 ms pulses with a 200 ms gap; any other timing gives five
			// pulses, 2800 ms in total.
			if (timing == 1000) {
				pattern = new long[]{0, 400, 200, 400};
			} else {
				pattern = new long[]{0, 400, 200, 400, 200, 400, 200, 400, 200, 400};
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// Repeat index -1 plays the pattern once.
				vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1));
			} else {
				vibrator.vibrate(pattern, -1);
			}
		}
	}

	//****************************************************************
	private void showTime(long ms) {
		// Rounds up so zero only shows at the end: 3661500 ms becomes 3662 s, shown as 01:01:02.
		// Hours are not wrapped, so 100 hours shows as 100.
		long remainingSeconds = (long) Math.ceil(ms / 1000.0);
		long hours = remainingSeconds / 3600;
		long minutes = (remainingSeconds / 60) % 60;
		long seconds = remainingSeconds % 60;

		if (this.timeView != null) {
			String remainingTime = PhotoUtils.formatLocale(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
			this.timeView.setText(remainingTime);
		}
		if (this.iconView != null) {
			this.iconView.setImageDrawable(drawProgress(hours, minutes, seconds));
		}
	}

	//****************************************************************
	private Drawable drawProgress(long hours, long minutes, long seconds) {
		// Draws on a 200 x 200 px bitmap: first a full grey track, then the hour, minute and
		// second arcs, each starting at the top (270 degrees) and sweeping clockwise.
		final float max = 200;
		long angle;

		RectF rect = new RectF(10, 10, max - 10, max - 10);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		Resources rc = activity.getResources();
		Bitmap bitmap = Bitmap.createBitmap((int) max, (int) max, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		angle = 360;
		paint.setStrokeWidth(21);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(rect, 0, angle, false, paint);

		// One full turn stands for 24 hours, capped at 360 degrees, so 6 h gives 90 degrees.
		angle = Math.min(hours * 360 / 24, 360);
		paint.setStrokeWidth(21);
		paint.setColor(Color.rgb(63, 168, 93));
		canvas.drawArc(rect, 270, angle, false, paint);

		// Integer math at 6 degrees per unit, the same for minutes and seconds: 30 min gives 180
		// degrees and 15 s gives 90.
		angle = Math.min(minutes * 360 / 60, 360);
		paint.setStrokeWidth(14);
		paint.setColor(Color.rgb(162, 203, 46));
		rect.left = 18;
		rect.top = 18;
		rect.right = max - 10;
		rect.bottom = max - 10;
		canvas.drawArc(rect, 270, angle, false, paint);

		angle = Math.min(seconds * 360 / 60, 360);
		paint.setStrokeWidth(6);
		paint.setColor(Color.rgb(255, 235, 1));
		rect.left = 14;
		rect.top = 14;
		rect.right = max - 6;
		rect.bottom = max - 6;
		canvas.drawArc(rect, 270, angle, false, paint);

		return new BitmapDrawable(rc, bitmap);
	}

	//****************************************************************
	private boolean findViews() {
		// Looked up on every call, so after rebind the views of the newly bound activity are used.
		this.frameView = activity.findViewById(frameViewId);
		this.iconView = activity.findViewById(iconViewId);
		this.timeView = activity.findViewById(textViewId);

		// True only when all three views exist; otherwise update returns without doing anything.
		return ((this.frameView != null) && (this.iconView != null) && (this.timeView != null));
	}

	//****************************************************************
	public void rebind(Activity activity, int frameViewId, int iconViewId, int textViewId) {
		this.activity = activity;
		this.frameViewId = frameViewId;
		this.iconViewId = iconViewId;
		this.textViewId = textViewId;
		// Cleared so that the next update above the limit replays the frame's show animation.
		this.shown = false;
		// Re-reads the chosen alarm from the current preferences.
		loadAlarmUri();
	}

	//****************************************************************
	private void playAnimation(View view, int animationId) {
		Animation anim = AnimationUtils.loadAnimation(activity.getApplicationContext(), animationId);
		if (view != null) {
			// clearAnimation cancels any running animation before the view is made visible and the
			// new one starts.
			view.clearAnimation();
			view.setVisibility(View.VISIBLE);
			view.startAnimation(anim);
		}
	}

	//****************************************************************
	private void animateSlide(View view, boolean hide) {
		if (view != null) {
			// Slides the view by its own width, so a view that is not yet laid out has width 0 and
			// does not move. Hiding only translates the view off to the right and leaves it
			// VISIBLE.
			float px = view.getWidth();
			ObjectAnimator animation;
			if (hide) {
				animation = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0f, px);
			} else {
				view.setVisibility(View.VISIBLE);
				animation = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, px, 0f);
			}
			animation.setDuration(500);
			animation.start();
		}
	}

	//****************************************************************
	public void toggleView() {
		// From INACTIVE, the countdown runs from remainingMillis; from ACTIVE or PAUSED, it stops
		// and resets to the full duration.
		if (this.state == STATE_INACTIVE) {
			if (this.iconView != null) {
				this.iconView.setVisibility(View.VISIBLE);
			}
			animateSlide(timeView, false);
			startCountdown(this.remainingMillis);
		} else {
			saveRemaining();
			if (this.iconView != null) {
				this.iconView.setVisibility(View.INVISIBLE);
			}
			animateSlide(timeView, true);
		}
	}

	//****************************************************************
	public void setState(byte state) {
		// Stores the byte unchecked; the flip formula in update expects 0, 1 or 2.
		this.state = state;
	}

	//****************************************************************
	public byte getState() {
		return this.state;
	}

	//****************************************************************
	public long getRemainingMillis() {
		return this.remainingMillis;
	}

	//****************************************************************
	public void resumeTimer() {
		// Acts only on a running timer, and restarts it from latestMillis (the full duration)
		// rather than from the time left.
		if (this.state == STATE_ACTIVE) {
			this.remainingMillis = this.latestMillis;
			cancelTimer();
			startCountdown(this.latestMillis);
		}
	}

	//****************************************************************
	public void release() {
		stopRingtone();
		cancelTimer();
		this.state = STATE_INACTIVE;
	}

	//****************************************************************
	public void restore(byte savedState, long millis, long savedRemainingMillis) {
		// A zero saved remainder comes back INACTIVE at the full duration.
		if (savedRemainingMillis == 0) {
			this.state = STATE_INACTIVE;
			this.remainingMillis = millis;
		} else {
			this.state = savedState;
			// An inactive save ignores the saved remainder. update then flips the state and
			// restartIfActive flips it back: a saved ACTIVE with 42000 ms becomes PAUSED, then
			// starts ticking from 42000, while a saved PAUSED becomes ACTIVE and is then paused
			// again.
			this.remainingMillis = (savedState == STATE_INACTIVE) ? millis : savedRemainingMillis;
		}
		update(millis);
	}

	//****************************************************************
	public void restartIfActive() {
		// Toggles a non-inactive timer: PAUSED resumes from remainingMillis, and ACTIVE is
		// cancelled and marked PAUSED.
		if (this.state != STATE_INACTIVE) {
			if (this.state == STATE_PAUSED) {
				startCountdown(this.remainingMillis);
			} else {
				pauseTimer();
			}
		}
	}

	//****************************************************************
	public void update(long millis) {
		if (!findViews()) {
			return;
		}
		// Set only once the views exist, so a call with missing views leaves latestMillis
		// unchanged.
		this.latestMillis = millis;
		if (this.state == STATE_INACTIVE) {
			this.remainingMillis = millis;
			// For example, 5000 ms shows the frame once per rebind, and 1500 ms hides it.
			if (millis > ALARM_SHOW_LIMIT) {
				if (!shown) {
					this.shown = true;
					playAnimation(frameView, ThemeAttrs.lightThemeAttr);
				}
			} else {
				this.frameView.clearAnimation();
				if (shown) {
					this.shown = false;
					this.timeView.setVisibility(View.INVISIBLE);
					playAnimation(frameView, ThemeAttrs.darkThemeAttr);
				} else {
					this.frameView.setVisibility(View.INVISIBLE);
				}
			}
		} else {
			this.shown = true;
			this.frameView.setVisibility(View.VISIBLE);
			this.iconView.setVisibility(View.VISIBLE);
			this.timeView.setVisibility(View.VISIBLE);
			showTime(this.remainingMillis);
			// Maps 1 to 2 and 2 to 1 so that restartIfActive, which toggles, lands back on the
			// state held before this call.
			this.state = (byte) (this.state % 2 + 1);
			restartIfActive();
		}
	}

	//****************************************************************
	public void loadAlarmUri() {
		// The stored index is 1-based with a default of 1; a stored 0 or less leaves alarmUri
		// null, so playAlarm vibrates instead.
		int alarmIndex = activity.getSharedPreferences(MainActivity.class.getName(), Context.MODE_PRIVATE)
				.getInt("AlarmIndex", 1) - 1;

		this.alarmUri = null;

		//no alarm sound on Samsung devices with Android 11
		if ((Build.MANUFACTURER.equalsIgnoreCase("SAMSUNG")) && (Build.VERSION.SDK_INT == 30)) {
			return;
		}

		if (alarmIndex >= 0) {
			RingtoneManager ringtoneManager = new RingtoneManager(activity);
			// The bitmask lists both ringtone and alarm sounds in one cursor.
			ringtoneManager.setType(RingtoneManager.TYPE_RINGTONE | RingtoneManager.TYPE_ALARM);
			Cursor cursor = ringtoneManager.getCursor();

			try {
				if (cursor.getCount() > 0) {
					// Clamps to the last entry: a stored 10 with four sounds available picks the
					// fourth.
					cursor.moveToPosition(Math.min(alarmIndex, cursor.getCount() - 1));
					this.alarmUri = ringtoneManager.getRingtoneUri(cursor.getPosition());
				}
			} catch (Exception e) {
				Toast.makeText(activity.getApplicationContext(), activity.getString(StringIds.alarmProblem, "initAlarmUri()"),
						Toast.LENGTH_SHORT).show();
				Logger.log(String.format(Locale.getDefault(), "   Error get ringtone uri [%d] : %s", cursor.getPosition(), e.getLocalizedMessage()));
			}
		}
	}

	//****************************************************************
	public void playAlarm(int timing, Uri uri) {
		// A null URI vibrates; silent ringer mode does nothing; vibrate mode vibrates; any other
		// mode plays the ringtone and stops it after timing ms.
		if (uri != null) {
			AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
			if (audioManager != null) {
				if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
					if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
						vibrate(timing);
					} else {
						try {
							// Stops any earlier ringtone, and its pending stop, before the field
							// is replaced.
							stopRingtone();
							this.ringtone = RingtoneManager.getRingtone(activity.getApplicationContext(), uri);
						} catch (Exception e) {
							Toast.makeText(activity.getApplicationContext(), activity.getString(StringIds.alarmProblem, "playAlarm()"),
									Toast.LENGTH_SHORT).show();
							Logger.log(String.format(Locale.getDefault(), "   Error get ringtone [%s] : %s", uri, e.getLocalizedMessage()));
							this.ringtone = null;
						}
						if (ringtone != null) {
							ringtone.play();
							handler.postDelayed(stopRingtoneTask, timing);
						}
					}
				}
			}
		} else {
			vibrate(timing);
		}
	}
}

/*
 * Collects UI helpers for an activity. Static methods draw arcs, dots, rectangles, lines and text
 * on a Canvas with a freshly built Paint per call, build share intents, rotate bitmap regions,
 * format shutter times and keep a root view in immersive full-screen mode. Instance methods look
 * views up by id in the activity passed to the constructor. They set or read text, images, tints,
 * checkboxes, switches and wheel sliders, and attach the click and long-click listeners also given
 * at construction. Requested image sizes are scaled by the stored factor. Most setters skip ids
 * that match no view, while the checkbox, switch and edit-text getters expect the view to exist.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import antistatic.spinnerwheel.AbstractWheel;

import com.google.android.material.switchmaterial.SwitchMaterial;

import com.welrovel.android.photographerscompanion.PhotoUtils;

import wheel.StringWheelAdapter;

import java.util.Locale;

public class ViewHelper {
    /**
     * Set once by init from either constructor. Every instance lookup searches this activity, so
     * its content view has to be set before these helpers can find anything.
     */
    private Activity activity;
    /**
     * Multiplier applied to the max width and height given to setImageViewState before they become
     * layout pixels.
     */
    private float scale;
    /**
     * Attached by the set methods only when their flag asks for them. A null long-click listener,
     * as the three-argument constructor leaves it, makes long-click requests do nothing.
     */
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;

    public ViewHelper(final Activity pActivity, final View.OnClickListener pClickListener, final float pScale) {
        init(pActivity, pClickListener, null, pScale);
    }

    public ViewHelper(final Activity pActivity, final View.OnClickListener pClickListener,
                      final View.OnLongClickListener pLongClickListener, final float pScale) {
        init(pActivity, pClickListener, pLongClickListener, pScale);
    }

    /**
     * Strokes only the arc outline on the circle of pRadius around the centre. Angles are in
     * degrees from the positive x axis, running clockwise as on Canvas, and false keeps the ends
     * from joining the centre.
     */
    public static void drawArcSegment(final Canvas pCanvas, final int pCenterX, final int pCenterY, final float pRadius,
                                      final int pStartAngle, final int pSweepAngle, final float pLineWidth, final int pColor) {
        final RectF oval = new RectF(pCenterX - pRadius, pCenterY - pRadius, pCenterX + pRadius, pCenterY + pRadius);
        pCanvas.drawArc(oval, pStartAngle, pSweepAngle, false, createStrokePaint(pLineWidth, pColor));
    }

    public static void drawCenteredText(final Canvas pCanvas, final String pText, final Rect pRect, final float pFontSize,
                                        final int pColor, final Paint.Align pAlign, final Typeface pTypeface, final boolean pUseOutline) {
        final Paint paint = new Paint();

        // Create text paint object
        paint.setAntiAlias(true);
        paint.setTextSize(pFontSize);
        paint.setTypeface(pTypeface);
        paint.setTextAlign(pAlign);

        // Horizontal position
        float x = pRect.centerX();

        // With LEFT alignment Canvas treats x as the text's left edge, so moving left by half the
        // width centres it. RIGHT treats x as the right edge, so the text moves right, and CENTER
        // needs no shift. Every alignment therefore ends up centred on the rectangle.
        if (pAlign == Paint.Align.LEFT) {
            x = x - (paint.measureText(pText) / 2);
        } else if (pAlign == Paint.Align.RIGHT) {
            x = x + (paint.measureText(pText) / 2);
        }

        final Paint.FontMetrics tmp = paint.getFontMetrics();
        // ascent is negative above the baseline and descent positive below it. Half their size
        // difference lowers the baseline so the glyphs sit centred vertically: ascent -30 and
        // descent 8 give yAdj 22 and y = centerY + 11.
        final float yAdj = Math.abs(tmp.ascent) - Math.abs(tmp.descent);
        final float y = pRect.centerY() + yAdj / 2;

        // The light grey one-pixel stroke is drawn first, so the fill of the same text lands on
        // top and the outline shows only as a rim.
        if (pUseOutline) {
            paint.setColor(Color.LTGRAY);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);
            pCanvas.drawText(pText, x, y, paint);
        }

        paint.setColor(pColor);
        paint.setStyle(Paint.Style.FILL);
        pCanvas.drawText(pText, x, y, paint);
    }

    public static void drawDot(final Canvas pCanvas, final int pCx, final int pCy, final float pRadius,
                               final int pColor, final int pAlpha) {
        // Paint comes from createFillPaint, so pAlpha overrides the alpha in pColor.
        pCanvas.drawCircle(pCx, pCy, pRadius, createFillPaint(pColor, pAlpha));
    }

    public static void drawFilledRect(final Canvas pCanvas, final int pLeftX, final int pTopY, final int pRightX,
                                      final int pBottomY, final int pColor, final int pAlpha) {
        pCanvas.drawRect(pLeftX, pTopY, pRightX, pBottomY, createFillPaint(pColor, pAlpha));
    }

    public static void drawStrokeLine(final Canvas pCanvas, final int pStartX, final int pStartY, final int pStopX,
                                      final int pStopY, final float pLineWidth, final int pColor) {
        pCanvas.drawLine(pStartX, pStartY, pStopX, pStopY, createStrokePaint(pLineWidth, pColor));
    }

    public static void drawTextOnCanvas(final Canvas pCanvas, final String pText, final int pX, final int pY,
                                        final float pFontSize, final int pColor, final Typeface pTypeface) {
        final Paint paint = new Paint();

        paint.setAntiAlias(true);
        paint.setColor(pColor);
        paint.setTypeface(pTypeface);
        paint.setTextSize(pFontSize);

        pCanvas.drawText(pText, pX, pY, paint);
    }

    /**
     * Clears the background drawable's callback so it no longer refers back to the view, and
     * empties plain view groups. AdapterView is skipped because its removeAllViews throws
     * UnsupportedOperationException. System.gc is only a request to the runtime.
     */
    public static void releaseView(final View pView) {
        if (pView == null) {
            return;
        }

        if (pView.getBackground() != null) {
            pView.getBackground().setCallback(null);
        }

        if ((pView instanceof ViewGroup) && !(pView instanceof AdapterView)) {
            ((ViewGroup) pView).removeAllViews();
        }

        System.gc();
    }

    /**
     * Wraps a plain-text ACTION_SEND intent in a chooser titled pCaption; the caller starts the
     * returned intent.
     */
    public static Intent createShareIntent(final String pCaption, final String pSubject, final String pMessage) {
        final Intent intent = new Intent(android.content.Intent.ACTION_SEND);

        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, pSubject);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, pMessage);

        return Intent.createChooser(intent, pCaption);
    }

    /**
     * Copies the region that starts at pSourceLeft, pSourceTop into a new ARGB_8888 bitmap of the
     * same size, rotated by pAngle degrees about the bitmap's centre. The output keeps the
     * region's size, so any rotated part outside it is cut off: at 90 degrees a 200 by 100 region
     * keeps only its middle 100 columns.
     */
    public static Bitmap rotateBitmap(final Bitmap pBitmap, final int pSourceLeft, final int pSourceTop,
                                      final int pSourceWidth, final int pSourceHeight, final float pAngle) {
        final Canvas canvas;
        final Bitmap rotated = Bitmap.createBitmap(pSourceWidth, pSourceHeight, Bitmap.Config.ARGB_8888);
        final Rect src = new Rect(pSourceLeft, pSourceTop, pSourceLeft + pSourceWidth, pSourceTop + pSourceHeight);
        final Rect dst = new Rect(0, 0, pSourceWidth, pSourceHeight);

        canvas = new Canvas(rotated);
        canvas.save();
        canvas.rotate(pAngle, pSourceWidth / 2f, pSourceHeight / 2f);
        canvas.drawBitmap(pBitmap, src, dst, null);
        canvas.restore();

        return rotated;
    }

    /**
     * A null view is ignored. From API 24 a mode flag is required, and FROM_HTML_MODE_LEGACY keeps
     * the older parsing, which the one-argument call provides on earlier versions.
     */
    public static void setHtmlText(final TextView pTextView, final String pText) {
        if (pTextView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                pTextView.setText(Html.fromHtml(pText, Html.FROM_HTML_MODE_LEGACY));
            } else {
                pTextView.setText(Html.fromHtml(pText));
            }
        }
    }

    /**
     * Exceptions are swallowed, so a failure leaves the current system UI state in place.
     */
    public static void setImmersiveMode(final View pRootView) {
        try {
            pRootView.setSystemUiVisibility(systemUiFlags());
        } catch (Exception ignored) {
        }
    }

    /**
     * Removes the visibility listener set by setupImmersive and sets the flags to 0, which brings
     * the status and navigation bars back. Exceptions are swallowed.
     */
    public static void clearSystemUiListener(final View pRootView) {
        final View.OnSystemUiVisibilityChangeListener listener = null;

        try {
            pRootView.setOnSystemUiVisibilityChangeListener(listener);
            pRootView.setSystemUiVisibility(0);
        } catch (Exception ignored) {
        }
    }

    /**
     * Applies the immersive flags now and re-applies them whenever the bars come back or the root
     * view gains focus. The focus listener replaces any focus listener the root view already had.
     * A null view does nothing.
     */
    public static void setupImmersive(final View pRootView) {
        if (pRootView != null) {
            // Keep immersive mode
            pRootView.setSystemUiVisibility(systemUiFlags());

            pRootView.setOnSystemUiVisibilityChangeListener(visibility -> onSystemUiChanged(pRootView, visibility));

            // Also re-apply when the view gains focus
            pRootView.setOnFocusChangeListener((v, hasFocus) -> onFocusChanged(pRootView, v, hasFocus));
        }
    }

    /**
     * Expects pKey to name a CheckBox in the activity: a missing view throws NullPointerException
     * here, unlike the setters, which skip it.
     */
    public boolean isCheckBoxChecked(final int pKey) {
        final boolean result;

        final CheckBox checkBox = activity.findViewById(pKey);

        result = checkBox.isChecked();

        return result;
    }

    /**
     * Same precondition as isCheckBoxChecked, for a SwitchMaterial.
     */
    public boolean isSwitchChecked(final int pKey) {
        final boolean result;

        final SwitchMaterial switchMaterial = activity.findViewById(pKey);

        result = switchMaterial.isChecked();

        return result;
    }

    /**
     * The five wrappers all feed setImageViewState. They differ in whether the drawable loads
     * through getDrawable (true first argument) or ContextCompat, and in which size, image and
     * listener arguments they pass as non-zero or true.
     */
    public void setImageWithListeners(final int pKey, final int pMaxWidth, final int pMaxHeight, final int pResId,
                                      final boolean pOnClickListener, final boolean pOnLongClickListener) {
        setImageViewState(false, pKey, pMaxWidth, pMaxHeight, pResId, pOnClickListener, pOnLongClickListener);
    }

    public void setImageWithClick(final int pKey, final int pMaxWidth, final int pMaxHeight,
                                  final boolean pOnClickListener) {
        setImageViewState(false, pKey, pMaxWidth, pMaxHeight, 0, pOnClickListener, false);
    }

    public void setClickableById(final int pKey, final boolean pOnClickListener) {
        setImageViewState(false, pKey, 0, 0, 0, pOnClickListener, false);
    }

    public void setImageFromResource(final int pKey, final int pMaxWidth, final int pMaxHeight, final int pResId,
                                     final boolean pOnClickListener) {
        setImageViewState(true, pKey, pMaxWidth, pMaxHeight, pResId, pOnClickListener, false);
    }

    public void setImageResWithListeners(final int pKey, final int pResId, final boolean pOnClickListener,
                                         final boolean pOnLongClickListener) {
        setImageViewState(true, pKey, 0, 0, pResId, pOnClickListener, pOnLongClickListener);
    }

    /**
     * A max size of 0 leaves that layout dimension unchanged; otherwise it is scaled, so 48 with
     * scale 2.5 gives 120 pixels. A resource id of 0 keeps the current image. Listeners are only
     * attached, never removed, and only when the flag is true and the matching listener exists. A
     * missing view makes the whole call do nothing.
     */
    private void setImageViewState(final boolean pIsResId, final int pKey, final int pMaxWidth, final int pMaxHeight,
                                   final int pResId, final boolean pOnClickListener, final boolean pOnLongClickListener) {
        final ImageView imageViewActual;
        final ViewGroup.LayoutParams layoutParams;
        final int maxWidth = Math.round(pMaxWidth * scale);
        final int maxHeight = Math.round(pMaxHeight * scale);

        imageViewActual = activity.findViewById(pKey);

        // Rescale to max image size (when needed)
        if (imageViewActual != null) {
            layoutParams = imageViewActual.getLayoutParams();

            if (pMaxWidth > 0) {
                layoutParams.width = maxWidth;
            }

            if (pMaxHeight > 0) {
                layoutParams.height = maxHeight;
            }

            if (pResId != 0) {
                // Load through the vector-compatible helper when asked
                if (pIsResId) {
                    imageViewActual.setImageDrawable(getDrawable(pResId));
                } else {
                    imageViewActual.setImageDrawable(ContextCompat.getDrawable(activity, pResId));
                }
            }

            if (pOnClickListener && (clickListener != null)) {
                imageViewActual.setOnClickListener(clickListener);
            }

            if (pOnLongClickListener && (longClickListener != null)) {
                imageViewActual.setOnLongClickListener(longClickListener);
            }
        }
    }

    public void setCheckedState(final int pKey, final boolean pIsChecked) {
        final CheckBox checkBox;

        checkBox = activity.findViewById(pKey);

        if (checkBox != null) {
            checkBox.setChecked(pIsChecked);
        }
    }

    /**
     * The view has to show a drawable already, since the filter is set on that drawable directly.
     * It stays until clearImageTint.
     */
    public void setImageTint(final int pKey, final int pColor, final PorterDuff.Mode pMode) {
        final ImageView imageView;

        imageView = activity.findViewById(pKey);

        if (imageView != null) {
            imageView.getDrawable().setColorFilter(pColor, pMode);
        }
    }

    public void setEditText(final int pKey, final String pContent) {
        final EditText editView;

        editView = activity.findViewById(pKey);

        if (editView != null) {
            editView.setText(pContent);
        }
    }

    /**
     * Does nothing when either the view or the drawable is null, so a null from getDrawable in
     * setImageResource leaves the old image in place.
     */
    public void setImageDrawable(final int pKey, final Drawable pDrawable) {
        final ImageView view;

        view = activity.findViewById(pKey);

        if ((view != null) && (pDrawable != null)) {
            view.setImageDrawable(pDrawable);
        }
    }

    public void setSwitchChecked(final int pKey, final boolean pIsChecked) {
        final SwitchMaterial switchMaterial;

        switchMaterial = activity.findViewById(pKey);

        if (switchMaterial != null) {
            switchMaterial.setChecked(pIsChecked);
        }
    }

    public void setText(final int pKey, final String pContent) {
        final TextView textView;

        textView = activity.findViewById(pKey);

        if (textView != null) {
            textView.setText(pContent);
        }
    }

    public void setTextAndColor(final int pKey, final String pContent, final int pColor) {
        final TextView textView;

        textView = activity.findViewById(pKey);

        if (textView != null) {
            textView.setTextColor(pColor);
            textView.setText(pContent);
        }
    }

    public void setTextColor(final int pKey, final int pColor) {
        final TextView textView;

        textView = activity.findViewById(pKey);

        if (textView != null) {
            textView.setTextColor(pColor);
        }
    }

    public void setHtmlTextById(final int pKey, final String pText) {
        final TextView textView;

        textView = activity.findViewById(pKey);

        if (textView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                textView.setText(Html.fromHtml(pText, Html.FROM_HTML_MODE_LEGACY));
            } else {
                textView.setText(Html.fromHtml(pText));
            }
        }
    }

    public void setImageResource(final int pKey, final int pResId) {
        final Drawable drawable = getDrawable(pResId);

        setImageDrawable(pKey, drawable);
    }

    public void setBackgroundResource(final int pKey, final int pResId) {
        final View view;

        view = activity.findViewById(pKey);

        if (view != null) {
            view.setBackgroundResource(pResId);
        }
    }

    public void setBackgroundColor(final int pKey, final int pColor) {
        final View view;

        view = activity.findViewById(pKey);

        if (view != null) {
            view.setBackgroundColor(pColor);
        }
    }

    /**
     * Passing false detaches nothing; it only skips attaching the click listener.
     */
    public void setClickListenerEnabled(final int pKey, final boolean pEnabled) {
        setListenersEnabled(pKey, pEnabled, false);
    }

    public void setListenersEnabled(final int pKey, final boolean pClick, final boolean pLongClick) {
        final View view;

        view = activity.findViewById(pKey);

        if (view != null) {
            if (pClick && (clickListener != null)) {
                view.setOnClickListener(clickListener);
            }

            if (pLongClick && (longClickListener != null)) {
                view.setOnLongClickListener(longClickListener);
            }
        }
    }

    public void setVisibilityById(final int pKey, final int pVisibility) {
        final View view;

        view = activity.findViewById(pKey);

        if (view != null) {
            view.setVisibility(pVisibility);
        }
    }

    /**
     * Clamps pValue to the wheel's item range: with 12 items, 15 becomes 11 and -3 becomes 0. An
     * empty wheel gets item 0.
     */
    public void setSliderValue(final int pKey, final int pValue) {
        final AbstractWheel wheelView;
        final int boundedValue;

        wheelView = activity.findViewById(pKey);

        if (wheelView != null) {
            boundedValue = Math.max(0, Math.min(pValue, wheelView.getItemsCount() - 1));
            wheelView.setCurrentItem(boundedValue);
        }
    }

    /**
     * The adapter gets its label and item layout even when pKey matches no wheel.
     */
    public void setSliderAdapter(final int pKey, final int pLabelResId, final StringWheelAdapter pAdapter) {
        final AbstractWheel wheelView;

        pAdapter.setTextResource(pLabelResId);
        pAdapter.setItemResource(LayoutIds.wheel_item);
        wheelView = activity.findViewById(pKey);

        if (wheelView != null) {
            wheelView.setViewAdapter(pAdapter);
        }
    }

    public void clearImageTint(final int pKey) {
        final ImageView view;

        view = activity.findViewById(pKey);

        if (view != null) {
            view.getDrawable().clearColorFilter();
        }
    }

    public void setShutterText(final int pKey, final double pShutterSec) {
        final String formattedValue = formatShutterSpeed(pShutterSec);
        final TextView editView;

        editView = activity.findViewById(pKey);

        if (editView != null) {
            editView.setText(formattedValue);
        }
    }

    /**
     * Like the checked getters, this needs the EditText to exist.
     */
    public String getEditText(final int pKey) {
        final String result;
        final EditText editView;

        editView = activity.findViewById(pKey);

        result = editView.getText().toString();

        return result;
    }

    /**
     * Returns an empty string when no view matches.
     */
    public String getTextValue(final int pKey) {
        String result;
        final TextView textView;

        result = "";
        textView = activity.findViewById(pKey);

        if (textView != null) {
            result = textView.getText().toString();
        }

        return result;
    }

    /**
     * Below API 23 the resource goes through VectorDrawableCompat, which parses it as a vector
     * drawable. From 23 on, ResourcesCompat loads it with the activity's theme.
     */
    public Drawable getDrawable(final int pResId) {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) ?
                VectorDrawableCompat.create(activity.getResources(), pResId, activity.getTheme()) :
                ResourcesCompat.getDrawable(activity.getResources(), pResId, activity.getTheme());
    }

    /**
     * Combines the adapter setup of setSliderAdapter with the bounded position of setSliderValue.
     * It returns the wheel, or null when pKey matches nothing.
     */
    public AbstractWheel setupSlider(final int pKey, final int pLabelResId, final int pPosition,
                                 final StringWheelAdapter pAdapter) {
        final AbstractWheel wheelView;
        final int boundedValue;

        pAdapter.setTextResource(pLabelResId);
        pAdapter.setItemResource(LayoutIds.wheel_item);
        wheelView = activity.findViewById(pKey);

        if (wheelView != null) {
            wheelView.setViewAdapter(pAdapter);

            // Always apply the bounded value
            boundedValue = Math.max(0, Math.min(pPosition, wheelView.getItemsCount() - 1));
            wheelView.setCurrentItem(boundedValue);
        }

        return wheelView;
    }

    /**
     * Casts the activity to AppCompatActivity, so a plain Activity throws ClassCastException. The
     * up button is always shown, and a title id of 0 hides the title instead of setting one.
     */
    public void setupToolbar(final int pToolbarId, final int pTitleResId) {
        final Toolbar toolbar;
        final ActionBar actionBar;

        toolbar = activity.findViewById(pToolbarId);
        ((AppCompatActivity) activity).setSupportActionBar(toolbar);

        // Support ActionBar
        actionBar = ((AppCompatActivity) activity).getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);

            if (pTitleResId == 0) {
                actionBar.setDisplayShowTitleEnabled(false);
            } else {
                actionBar.setTitle(activity.getString(pTitleResId));
            }
        }
    }

    private void init(final Activity pActivity, final View.OnClickListener pClickListener,
                      final View.OnLongClickListener pLongClickListener, final float pScale) {
        activity = pActivity;
        clickListener = pClickListener;
        longClickListener = pLongClickListener;
        scale = pScale;
    }

    /**
     * Lays content out behind the status and navigation bars and hides both. IMMERSIVE_STICKY lets
     * a swipe reveal them only briefly.
     */
    private static int systemUiFlags() {
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

    private static void onFocusChanged(final View pRootView, final View pField, final boolean pHasFocus) {
        if (pHasFocus) {
            // Keep immersive mode
            setImmersiveMode(pRootView);
        }
    }

    /**
     * The FULLSCREEN bit clears when the status bar becomes visible, and only then are the flags
     * applied again.
     */
    private static void onSystemUiChanged(final View pRootView, final int pVisibility) {
        if ((pVisibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            // Keep immersive mode
            setImmersiveMode(pRootView);
        }
    }

    /**
     * pAlpha is set after the colour, so it replaces the colour's own alpha; 0 is transparent and
     * 255 opaque.
     */
    private static Paint createFillPaint(final int pColor, final int pAlpha) {
        final Paint paint = new Paint();

        paint.setAntiAlias(true);
        paint.setColor(pColor);
        paint.setAlpha(pAlpha);
        paint.setStyle(Paint.Style.FILL);

        return paint;
    }

    /**
     * Round joins soften the corners where stroked segments meet.
     */
    private static Paint createStrokePaint(final float pLineWidth, final int pColor) {
        final Paint paint = new Paint();

        paint.setAntiAlias(true);
        paint.setStrokeWidth(pLineWidth);
        paint.setColor(pColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);

        return paint;
    }

    /**
     * Picks a form by magnitude. 0.004 gives 1/250 = 250, printed as "1/250 s", and 0.8 gives a
     * reciprocal of 1.25 that rounds to 1, so it prints "1 s". 75 prints "1 min 15 s". 3725 gives
     * 62 minutes, so hours 1, minutes 62 % 60 = 2 and seconds 3725 % 60 = 5, printed as "1 h 2 min
     * 5 s".
     */
    private static String formatShutterSpeed(final double pShutterSec) {
        String result = "";
        long longValue;
        final long maxSecondsInAMinute = 60;
        final long secondsInAMinute = 60;
        final long minutesInAnHour = 60;

        // CHECK If it's a fraction of seconds
        longValue = (int) Math.round(1 / pShutterSec); // Round the fraction
        if (longValue > 1) {
            result = PhotoUtils.formatLocale(Locale.getDefault(), "1/%d s", longValue);
        } else {
            // Round the seconds
            longValue = Math.round(pShutterSec);
            if (longValue < maxSecondsInAMinute) {
                result = PhotoUtils.formatLocale(Locale.getDefault(), "%d s", longValue);
            } else {
                // At least one minute (multiple minutes)
                longValue = longValue / secondsInAMinute; // Minutes
                if (longValue < minutesInAnHour) {
                    result = PhotoUtils.formatLocale(Locale.getDefault(), "%d min %d s", longValue,
                            Math.round(pShutterSec) % secondsInAMinute);
                } else {
                    // At least one hour (multiple hours)
                    longValue = longValue / minutesInAnHour; // Hours
                    result = PhotoUtils.formatLocale(Locale.getDefault(), "%d h %d min %d s", longValue,
                            (Math.round(pShutterSec) / secondsInAMinute) % minutesInAnHour,
                            Math.round(pShutterSec) % secondsInAMinute);
                }
            }
        }

        return result;
    }

    /**
     * With true, references are followed to the final value; data holds the colour when that final
     * value is a colour.
     */
    public static int resolveThemeColor(final Context pContext, final int pAttr) {
        final TypedValue typedValue = new TypedValue();

        pContext.getTheme().resolveAttribute(pAttr, typedValue, true);

        return typedValue.data;
    }

    /**
     * Together with offsetY this gives a point at pAngle degrees on a circle of pRadius. A centre
     * of 100, 100 with radius 50 and 60 degrees gives 125, 143. Because screen y grows downward,
     * growing angles move clockwise.
     */
    public static int offsetX(final int pX, final int pRadius, final double pAngle) {
        return pX + (int) Math.round(pRadius * Math.cos(pAngle * (Math.PI / 180.0)));
    }

    public static int offsetY(final int pY, final int pRadius, final double pAngle) {
        return pY + (int) Math.round(pRadius * Math.sin(pAngle * (Math.PI / 180.0)));
    }
}

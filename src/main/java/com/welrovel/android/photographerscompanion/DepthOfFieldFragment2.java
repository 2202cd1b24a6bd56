package com.welrovel.android.photographerscompanion;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Locale;

import app.ui.DrawableIds;
import app.ui.LayoutIds;
import app.ui.StringIds;
import app.ui.ViewHelper;
import app.ui.ViewIds;

public class DepthOfFieldFragment2 extends Fragment implements View.OnClickListener
{
    // The table holding the camera characteristics
    private ExposureTable         cameraModel;
    // The focusDistanceHelper helper instance
    private UnitConverter    focusDistanceHelper;
    // The screen density
    private float                 scale;
    private Activity              activity;
    // The helper used to update the views
    private ViewHelper            displayHelper;
    // The focal length from the parent activity
    private int                   focalLength;
    // The aperture from the parent activity
    private double                aperture;
    // The distance unit chosen by the user
    private int                   distanceUnit;
    // The focus distance chosen by the user
    private int                   focusDistanceIndex;
    private String                distanceUnitLabel;
    // The desired depth of field editor value
    private double                dofAperture;
    // The desired hyper-focal distance editor value
    private double                hyperfocalAperture;
    // Is the fragment in "paused" status
    private boolean               paused   = true;
    // The bitmaps used for the images
    private final Bitmap[]        scaleBitmaps = new Bitmap[2];

    /**
     * Recalculate and update the display when the fragment is active
     */
    private void recalculate()
    {
        // Both guards are needed: activity stays null until onViewCreated, and paused starts true,
        // so calls to updateSettings before then only store their values.
        if ( paused == false && activity != null )
            updateDisplay( focalLength, aperture, focusDistanceIndex );
    }

    /**
     * Update the display using the data in the calculator tab
     *
     * @param focalLength
     *             The focal length
     * @param aperture
     *             The aperture
     * @param focusDistanceIndex
     *             The focus distance index
     */
    private void updateDisplay( double focalLength, double aperture, int focusDistanceIndex )
    {
        // Get the CoC (calculated or selected)
        double distance, hyperFocalDistance, minFocusDistance, maxFocusDistance, CoC;
        // Later formulas scale meters by 1000 so they can be combined with focalLength, e.g. 0.5 m
        // becomes 500 against a 50 focal length.
        distance = focusDistanceHelper.toMeters( focusDistanceIndex );
        // Use the selected circle of confusion if there is one, else derive it
        if ( cameraModel.camera.selectedStep != 0. )
            CoC = cameraModel.camera.selectedStep * 1000.;
        else
            CoC = 1.34 * aperture * aperture + 1000. * cameraModel.camera.aspectRatio;
        // The hyper-focal distance
        hyperFocalDistance = focalLength * focalLength / (aperture * CoC);
        // The effective F/number
        double _fNumber = Math.sqrt( cameraModel.camera.diagonal / 2.0 * aperture );
        // The threshold grows with the focal length, e.g. 50 gives 0.2 m. Below it the limits sit
        // symmetrically around the focus distance.
        if ( distance < focalLength * 0.004 )
        {
            // Math.abs keeps the factor positive when distance * 1000 is below focalLength, e.g.
            // 50 and 0.1 m give 50 / 50 = 1.
            double focusFactor = Math.abs( focalLength / (distance * 1000. - focalLength) );
            minFocusDistance = distance - aperture * CoC * (focusFactor + 1) / (focusFactor * focusFactor * 1000000.0);
            maxFocusDistance = distance + aperture * CoC * (focusFactor + 1) / (focusFactor * focusFactor * 1000000.0);
        }
        else
        {
            minFocusDistance = (hyperFocalDistance * 1000.0 * distance) / (hyperFocalDistance * 1000.0 + (distance * 1000.0 - focalLength));
            maxFocusDistance = (hyperFocalDistance * 1000.0 * distance) / (hyperFocalDistance * 1000.0 - (distance * 1000.0 - focalLength));
        }
        boolean infiniteArea, superHyperFocal;
        // The 500 bound and these flags are checked in meters, before the conversion to display
        // units below.
        infiniteArea = maxFocusDistance < 0.0 || maxFocusDistance > 500.0;
        superHyperFocal = maxFocusDistance <= minFocusDistance;
        double depth     = maxFocusDistance - minFocusDistance;
        // Negative offsets are clamped so no negative front or rear depth is shown.
        double frontDist = Math.max( distance - minFocusDistance, 0. );
        double rearDist  = Math.max( maxFocusDistance - distance, 0. );
        // Convert the distances to the desired units
        hyperFocalDistance = focusDistanceHelper.fromMeters( hyperFocalDistance );
        // Only the display copies are converted. The infinity and ordering flags were already
        // computed from meter values.
        minFocusDistance = focusDistanceHelper.fromMeters( minFocusDistance );
        maxFocusDistance = focusDistanceHelper.fromMeters( maxFocusDistance );
        depth     = focusDistanceHelper.fromMeters( depth );
        frontDist = focusDistanceHelper.fromMeters( frontDist );
        rearDist  = focusDistanceHelper.fromMeters( rearDist );
        // Update the depth of field scale
        displayHelper.setImageDrawable( ViewIds.dof_scale_image, createApertureBar( focusDistanceIndex, minFocusDistance, maxFocusDistance ) );
        // Depth in front of the subject
        String sValue;
        // The percentage is shown only when the depth is finite and ordered, e.g. 0.4 front of 1.0
        // total gives 40%.
        if ( frontDist != 0.0 && infiniteArea == false && superHyperFocal == false )
            sValue = PhotoUtils.formatLocale( Locale.getDefault(),
                    "%.2f %s (%d%%)", frontDist, distanceUnitLabel, Math.round( (frontDist * 100.0 / depth) ) );
        else
            sValue = PhotoUtils.formatLocale( Locale.getDefault(), "%.2f %s", frontDist, distanceUnitLabel );
        displayHelper.setText( ViewIds.near_depth_text, sValue );
        // Depth behind the subject
        if ( infiniteArea )
            sValue = getResources().getString( StringIds.infinity );
        else if ( rearDist != 0.0 && superHyperFocal == false )
            sValue = PhotoUtils.formatLocale( Locale.getDefault(),
                    "%.2f %s (%d%%)", rearDist, distanceUnitLabel, Math.round( (rearDist * 100.0 / depth) ) );
        else
            sValue = PhotoUtils.formatLocale( Locale.getDefault(), "%.2f %s", rearDist, distanceUnitLabel );
        displayHelper.setText( ViewIds.far_depth_text, sValue );
        // Near limit
        sValue = PhotoUtils.formatLocale( Locale.getDefault(), "%.2f %s", minFocusDistance, distanceUnitLabel );
        displayHelper.setText( ViewIds.near_limit_text, sValue );
        // Depth of field
        if ( infiniteArea )
            sValue = getResources().getString( StringIds.infinity );
        else
            sValue = PhotoUtils.formatLocale( Locale.getDefault(), "%.2f %s", depth, distanceUnitLabel );
        displayHelper.setText( ViewIds.depth_of_field_text, sValue );
        // Far limit
        if ( infiniteArea )
            sValue = getResources().getString( StringIds.infinity );
        else
            sValue = PhotoUtils.formatLocale( Locale.getDefault(), "%.2f %s", maxFocusDistance, distanceUnitLabel );
        displayHelper.setText( ViewIds.far_limit_text, sValue );
        // Hyperfocal distance
        displayHelper.setHtmlTextById( ViewIds.hyperfocal_label, PhotoUtils.formatLocale( Locale.getDefault(),
                getString( StringIds.NEARFAR ), getString( StringIds.Distance ), CoC ) );
        displayHelper.setText( ViewIds.hyperfocal_text, PhotoUtils.formatLocale( Locale.getDefault(),
                "%.2f %s", hyperFocalDistance, distanceUnitLabel ) );
        displayHelper.setText( ViewIds.effective_aperture_text, PhotoUtils.formatLocale( Locale.getDefault(),
                "f/%.1f", _fNumber ) );
        // The depth passed here is already in display units, matching the unit label those helpers
        // write.
        updateDofAperture( depth, aperture );
        // The focal length is passed into the parameter named focusDistance.
        updateHyperfocalAperture( focalLength, CoC );
    }

    /**
     * Update the f/number and equivalent for the aperture to get the specified depth of field. The display is
     * updated accordingly
     *
     * @param depth
     *             The current depth of field
     * @param aperture
     *             The aperture the distance has been calculated for (needed to calculate the F/number for the
     *             desired depth of field)
     */
    private void updateDofAperture( double depth, double aperture )
    {
        // The F/number the user is requesting
        String     fn;
        String     fne;
        // Text that does not parse falls back to 2.0. The value is kept in the field so
        // savePreferences can store it.
        dofAperture = PhotoUtils.parseDoubleOr( displayHelper.getEditText( ViewIds.dof_edit ), 2.0 );
        // Calculate the resulting F/number
        if ( depth > 0.0 )
            fn = String.valueOf( (dofAperture * aperture) / depth );
        else
            fn = "0";
        // A depth of zero or less yields "0", which falls below 1.0 and is shown as the empty-set
        // sign.
        double calcFN = Double.parseDouble( fn );
        fn = PhotoUtils.formatLocale( Locale.getDefault(), "f/%.1f", calcFN );
        // Get the corresponding equivalent
        double equivalent = Math.sqrt( cameraModel.camera.diagonal / 2.0 * calcFN );
        // Results under f/1 show the empty-set sign in both labels instead of a number.
        if ( calcFN >= 1.0 )
            fne = PhotoUtils.formatLocale( Locale.getDefault(), "f/%.1f", equivalent );
        else
        {
            fn = "\u2205";
            fne = "\u2205";
        }
        // Update the label
        String dof = String.format( "%s \u279c", distanceUnitLabel );
        displayHelper.setText( ViewIds.dof_unit_label, dof );
        displayHelper.setText( ViewIds.dof_aperture_text, fn );
        displayHelper.setText( ViewIds.dof_equivalent_aperture_text, fne );
    }

    /**
     * Represents graphically the depth of field on the distance scale
     *
     * @param filmSize
     *             The focus distance used as reference of the scale
     * @param userIN
     *             The near focus distance
     * @param userOUT
     *             The far focus distance
     * @return The created Drawable instance
     */
    private Drawable createApertureBar( int filmSize, double userIN, double userOUT )
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Handle the rendering using a canvas to draw the scale parts and the separator lines
        Resources resources = getResources();
        options.inScaled = false;
        // The base bitmap is copied as a mutable bitmap because a Canvas needs one, and so the
        // shared bitmap is never drawn over.
        Bitmap resultBitmap = scaleBitmaps[0].copy( Bitmap.Config.ARGB_8888, true );
        Canvas canvas = new Canvas( resultBitmap );
        // All coordinates here are raw pixels of the decoded scale image. This relies on the
        // bitmaps being decoded with inScaled false in onAttach.
        final int LINE_X = 330;
        int       x;
        // The red line for the focus distance
        ViewHelper.drawStrokeLine( canvas, LINE_X, 0, LINE_X, 199, 3.0f, Color.RED );
        // Ok, the near end
        x = (int) Math.max( 0, Math.round( 309 * userIN / filmSize ) );
        Rect src = new Rect( 0, 0, x, 200 );
        Rect dst = new Rect( 21, 0, x + 21, 200 );
        canvas.drawBitmap( scaleBitmaps[1], src, dst, null );
        // The separator for the near end
        x += 18;
        ViewHelper.drawStrokeLine( canvas, x, 0, x, 199, 3.0f, Color.rgb( 0x33, 0xFF, 0x99 ) );
        // Far end
        x = (int) Math.min( 779, Math.round( 309 * userOUT / filmSize ) );
        src = new Rect( 0, 0, x, 200 );
        // The first x overlay columns are stretched or squeezed to fill from x + 21 to the right
        // edge.
        dst = new Rect( x + 21, 0, 800, 200 );
        canvas.drawBitmap( scaleBitmaps[1], src, dst, null );
        // The separator for the far end
        x += 24;
        ViewHelper.drawStrokeLine( canvas, x, 0, x, 199, 3.0f, Color.rgb( 0x00, 0xFF, 0x66 ) );
        return new BitmapDrawable( resources, resultBitmap );
    }

    /**
     * Update the f/number and equivalent for the aperture to get the specified hyper-focal distance. The display is
     * updated accordingly
     * @param focusDistance The focal length
     * @param CoC           The circle of confusion
     */
    private void updateHyperfocalAperture( double focusDistance, double CoC )
    {
        // The F/number the user is requesting
        String     fn;
        String     fne;
        double     distance;
        // The editor holds a distance in display units; unparseable text falls back to 2.0.
        hyperfocalAperture = PhotoUtils.parseDoubleOr( displayHelper.getEditText( ViewIds.hyperfocal_edit ), 2.0 );
        // The hyper-focal distance
        distance = focusDistanceHelper.toMeters( hyperfocalAperture );
        // Calculate the resulting F/number
        double    __fNumber = (focusDistance * focusDistance) / (CoC * distance);
        fn = String.valueOf( __fNumber );
        double calcFN = Double.parseDouble( fn );
        fn = PhotoUtils.formatLocale( Locale.getDefault(), "f/%.1f", calcFN );
        // Get the corresponding equivalent
        double equivalent = Math.sqrt( cameraModel.camera.diagonal / 2.0 * calcFN );
        if ( calcFN >= 1.0 )
            fne = PhotoUtils.formatLocale( Locale.getDefault(), "f/%.1f", equivalent );
        else
        {
            fn  = "\u2205";
            fne = "\u2205";
        }
        // Update the label
        String dof = String.format( "%s \u279c", distanceUnitLabel );
        displayHelper.setText( ViewIds.hyperfocal_unit_label, dof );
        displayHelper.setText( ViewIds.hyperfocal_aperture_text, fn );
        displayHelper.setText( ViewIds.hyperfocal_equivalent_aperture_text, fne );
    }

    /**
     * Initiate loading settings from SharedPreferences
     */
    private void loadPreferences()
    {
        String                 PREFS_NAME  = DepthOfFieldActivity.class.getName();
        // The file name is DepthOfFieldActivity's class name, so these keys share that activity's
        // preference file.
        SharedPreferences      preferences = activity.getSharedPreferences( PREFS_NAME, Context.MODE_PRIVATE );
        // The editor values
        dofAperture = preferences.getFloat( "DofAperture", 2.0f );
        hyperfocalAperture = preferences.getFloat( "HyperfocalAperture", 48.0f );
        // The focus distance, the selected distance unit and a default table are read only when
        // updateSettings has not supplied them.
        if ( cameraModel == null )
        {
            focusDistanceIndex = PhotoUtils.indexToIso( Math.min( preferences.getInt( "FocusDistanceIndex", 1 ), 61 ) );
            distanceUnit = preferences.getInt( "FocusDistanceUnitItem", 1 );
            // Initialize a basic default table
            cameraModel = new ExposureTable( activity );
            cameraModel.setFocalRange( 3.0, 600.0 );
        }
    }

    /**
     * Initiate saving settings to SharedPreferences
     */
    private void savePreferences()
    {
        String                 PREFS_NAME  = DepthOfFieldActivity.class.getName();
        SharedPreferences      preferences = activity.getSharedPreferences( PREFS_NAME, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor      = preferences.edit();
        // The editor values
        editor.putFloat( "DofAperture", (float) dofAperture );
        editor.putFloat( "HyperfocalAperture", (float) hyperfocalAperture );
        editor.apply();
    }

    /**
     * Initialize all the activity views
     */
    private void setupViews()
    {
        // The helpers below need the activity, so nothing is set up before onViewCreated.
        if ( activity == null )
            return;
        // Create a focusDistanceHelper instance to get the subject distance correct
        focusDistanceHelper = new UnitConverter( activity );
        focusDistanceHelper.selectDistanceGroup( 0 );
        // Set original units
        focusDistanceHelper.setDistanceUnit( distanceUnit );
        // The label is cached here and refreshed by updateSettings when the unit changes.
        distanceUnitLabel = focusDistanceHelper.getDistanceUnit();
        // Initialize the views
        displayHelper = new ViewHelper( activity, this, scale );
        displayHelper.setClickListenerEnabled( ViewIds.dof_scale_image, false );
        // The editors accept at most 5 digits and 4 decimals
        InputFilter filter = ( source, start, end, dest, dstart, dend ) ->
        {
            // Consider the String after the input is accepted as filtered...
            StringBuilder _content = new StringBuilder( dest );
            // The candidate text is tested as it would look after the edit, not the inserted part
            // alone.
            _content.replace( dstart, dend, source.subSequence( start, end ).toString() );
            if ( !_content.toString().matches( "[0-9]{0,5}([.,][0-9]{0,4})?" ) )
            {
                // An empty source is a deletion; returning the replaced span keeps those
                // characters, so a deletion that would leave invalid text is refused.
                if ( source.length() == 0 )
                    return dest.subSequence( dstart, dend ); // Keep old
                return ""; // Eliminate
            }
            // ...otherwise allow it
            return null;
        };
        EditText editText = activity.findViewById( ViewIds.dof_edit );
        editText.setFilters( new InputFilter[]{ filter } );
        // Install the completion handler
        TextView.OnEditorActionListener listener1 = ( v, actionId, event ) ->
        {
            if ( actionId == EditorInfo.IME_ACTION_DONE )
                recalculate();
            // Returning false leaves the IME action to the default handling after the
            // recalculation.
            return false;
        };
        editText.setOnEditorActionListener( listener1 );
        editText.setText( PhotoUtils.formatLocale( Locale.getDefault(), "%.2f", dofAperture ) );
        // The hyper-focal distance editor
        editText = activity.findViewById( ViewIds.hyperfocal_edit );
        // The filter holds no state, so one instance serves both editors.
        editText.setFilters( new InputFilter[]{ filter } );
        // Install the completion handler
        TextView.OnEditorActionListener listener2 = ( v, actionId, event ) ->
        {
            if ( actionId == EditorInfo.IME_ACTION_DONE )
                recalculate();
            return false;
        };
        editText.setOnEditorActionListener( listener2 );
        editText.setText( PhotoUtils.formatLocale( Locale.getDefault(), "%.2f", hyperfocalAperture ) );
        // Now do the actual update work
        recalculate();
    }

    @Override
    public void onAttach( Context context )
    {
        super.onAttach( context );

        BitmapFactory.Options options = new BitmapFactory.Options();
        Resources resources = getResources();
        options.inScaled = false;

        // inScaled false keeps the bitmaps at their resource pixel size, which the fixed
        // coordinates in createApertureBar depend on.
        scaleBitmaps[0] = BitmapFactory.decodeResource( resources, DrawableIds.dof_scale, options );
        scaleBitmaps[1] = BitmapFactory.decodeResource( resources, DrawableIds.dof_scale_overlay, options );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        return inflater.inflate( LayoutIds.depth_of_field_page, container, false );
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState )
    {
        super.onViewCreated( view, savedInstanceState );
        // From here on recalculate may run.
        activity = getActivity();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // paused is cleared before setupViews so its trailing recalculate is not skipped.
        // Preferences load first because setupViews uses the unit and the editor values.
        paused = false;
        loadPreferences();
        setupViews();
    }

    @Override
    public void onResume()
    {
        // Allowed to recalculate now
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause()
    {
        // Disallow recalculation
        paused = true;
        super.onPause();
    }

    @Override
    public void onStop()
    {
        savePreferences();
        super.onStop();
    }

    @Override
    public void onConfigurationChanged( Configuration newConfig )
    {
        super.onConfigurationChanged( newConfig );
        // Recreate view
        ViewGroup view = (ViewGroup) getView();
        // The old children are replaced by a freshly inflated layout. setupViews then rebinds the
        // helpers, filters and listeners to the new views.
        if ( view != null )
        {
            view.removeAllViewsInLayout();
            View view1 = onCreateView( activity.getLayoutInflater(), view, null );
            view.addView( view1 );
            setupViews();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The bound matches the array size. The null check lets this run more than once without
        // recycling twice.
        for ( int i = 0; i < 2; ++i )
            if ( scaleBitmaps[i] != null )
            {
                scaleBitmaps[i].recycle();
                scaleBitmaps[i] = null;
            }
    }

    @Override
    public void onClick( View v )
    {
    }

    /**
     * Builds a long String containing the results
     */
    public String getResultsText()
    {
        TextView            textView;
        StringBuilder       summary = new StringBuilder();
        // Depth of field
        textView = activity.findViewById( ViewIds.depth_of_field_text );
        summary.append( String.format( "%s %s\n", activity.getString( StringIds.DEPTH_OF_FIELD ), textView.getText() ) );
        // Depth in front of the subject
        textView = activity.findViewById( ViewIds.near_depth_text );
        summary.append( String.format( "%s %s\n", activity.getString( StringIds.FAR_FOCUS ), textView.getText() ) );
        // Depth behind the subject
        textView = activity.findViewById( ViewIds.far_depth_text );
        summary.append( String.format( "%s %s\n", activity.getString( StringIds.NEAR_FOCUS ), textView.getText() ) );
        // Near limit
        textView = activity.findViewById( ViewIds.near_limit_text );
        summary.append( String.format( "%s %s\n", activity.getString( StringIds.SUBJECT ), textView.getText() ) );
        // Far limit
        textView = activity.findViewById( ViewIds.far_limit_text );
        summary.append( String.format( "%s %s\n", activity.getString( StringIds.EFF_AP ), textView.getText() ) );
        // Hyperfocal distance
        textView = activity.findViewById( ViewIds.hyperfocal_label );
        summary.append( String.format( "%s ", textView.getText() ) );
        textView = activity.findViewById( ViewIds.hyperfocal_text );
        summary.append( String.format( "%s\n", textView.getText() ) );
        return summary.toString();
    }

    /**
     * Sets the screen's density for the views to be correctly initialized
     *
     * @param scale
     *             The scale value
     */
    public void setScale( float scale )
    {
        this.scale = scale;
    }

    /**
     * Update the parameters the Fragment relies onto
     *
     * @param focalLength
     *             The focal length set in the camera details screen
     * @param aperture
     *             The aperture for the calculation of the hyper-focal distance
     * @param focusDistanceIndex
     *             The lens focus distance
     * @param conversionFactor
     *             The distance unit item
     * @param cameraModel
     *             The table that describes the available measurements
     */
    public void updateSettings( int focalLength, double aperture, int focusDistanceIndex, int conversionFactor, ExposureTable cameraModel )
    {
        // The parameters
        this.focalLength = focalLength;
        this.aperture = aperture;
        this.focusDistanceIndex = focusDistanceIndex;
        // The unit item is stored even before the helper exists, so setupViews applies it later.
        this.distanceUnit = conversionFactor;
        this.cameraModel = cameraModel;
        // Update the measurement unit in use
        if ( focusDistanceHelper != null )
        {
            focusDistanceHelper.setDistanceUnit( conversionFactor );
            distanceUnitLabel = focusDistanceHelper.getDistanceUnit();
        }
        // Recalculate
        recalculate();
    }
}

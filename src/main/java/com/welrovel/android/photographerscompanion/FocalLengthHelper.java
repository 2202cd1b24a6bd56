package com.welrovel.android.photographerscompanion;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.Html;
import android.widget.TextView;

import java.util.Locale;

import app.ui.StringIds;

/**
 * Responsible for handling the crop factor
 */
public class FocalLengthHelper
{
    /** The aperture including the teleconverter factor */
    public double  effectiveValue;
    /** The focal length for the current lens */
    public int     cropFocalLength;
    /** The equivalent focal length */
    public int     lensFocalLength;
    /** The equivalent f/number for that aperture */
    public double  fNumber;
    /** What value should be displayed for each field */
    private final int mode;
    /** The teleconverter factor */
    private final float teleconverterFactor;
    /** The Activity */
    private final Activity activity;

    /**
     * Main constructor
     *
     * @param activity
     *             The Activity
     * @param mode
     *             1 if the given focal length is the lens focal length and the equivalent one is derived from it,
     *             any other value if the given focal length is the equivalent one
     */
    FocalLengthHelper( Activity activity, int mode )
    {
        this.activity = activity;
        // Teleconverter used?
        String PREFS_NAME    = CameraPropertiesActivity.class.getName();
        SharedPreferences preferences = activity.getSharedPreferences( PREFS_NAME, Context.MODE_PRIVATE );
        // The factor is read once at construction, and is 1 when no teleconverter is enabled.
        // Later preference changes need a new instance.
        if ( preferences.getBoolean( "Teleconverter", false ) )
            teleconverterFactor = preferences.getFloat( "TeleconverterValue", 1.f );
        else
            teleconverterFactor = 1.f;
        this.mode = mode;
    }

    /**
     * Set some html text on a label
     *
     * @param id
     *             The resource identifier for the TextView instance
     * @param text
     *             The html text to set
     */
    private void setHtmlText( int id, String text )
    {
        // An id of 0 means "do not draw", so the label is skipped.
        if ( id != 0 )
        {
            TextView label = activity.findViewById( id );
            if ( label != null )
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N )
                    label.setText( Html.fromHtml( text, Html.FROM_HTML_MODE_LEGACY ) );
                else
                    //noinspection deprecation
                    label.setText( Html.fromHtml( text ) );
        }
    }

    /**
     * Set some plain text on a label
     *
     * @param id
     *             The resource identifier for the TextView instance
     * @param text
     *             The text to set
     */
    private void setText( int id, String text )
    {
        if ( id != 0 )
        {
            TextView label = activity.findViewById( id );
            if ( label != null )
                label.setText( text );
        }
    }

    /**
     * Associate the F/number to the aperture taking into consideration the Crop factor. Also the effective aperture
     * is calculated and stored
     *
     * @param aperture
     *             The current camera aperture value
     * @param cropFactor
     *             The camera sensor used crop factor
     * @param labelId
     *             The identifier of the label to set with the f/number (or nothing if you want to avoid drawing it)
     * @param secondaryLabelId
     *             The identifier of the label to set with the f/number equivalent (or nothing if you want to
     *             avoid drawing it)
     */
    public void updateFNumber( double aperture, double cropFactor, int labelId, int secondaryLabelId )
    {
        double scaledAperture = aperture * teleconverterFactor;
        // The effective value includes only the teleconverter, while fNumber also applies the crop
        // factor, e.g. 2.8 * 1.4 = 3.92 and then * 1.5 = 5.88.
        effectiveValue = scaledAperture;
        fNumber = scaledAperture * cropFactor;
        // Use "f/%.1f" from Crop factor and aperture
        setText( labelId, activity.getString( StringIds.APERTURE ) );
        setText( secondaryLabelId, PhotoUtils.formatLocale( Locale.getDefault(), "f/%.1f", fNumber ) );
    }

    /**
     * Associate the focal length to the lens and current sensor size taking into consideration the Crop factor.
     *
     * @param focalLength
     *             The current camera lens focal length
     * @param cropFactor
     *             The camera sensor used crop factor
     * @param labelId
     *             The identifier of the label to set with the focal length (or nothing if you want to avoid
     *             drawing it)
     * @param secondaryLabelId
     *             The identifier of the label to set with the focal length equivalent (or nothing if you want to
     *             avoid drawing it)
     */
    public void updateFocalLength( double focalLength, double cropFactor, int labelId, int secondaryLabelId )
    {
        String text;
        int    equivalentFL;

        // In mode 1 the scaled input is kept as the crop focal length and divided by the crop
        // factor, e.g. 50 / 1.5 gives 33. Otherwise it is multiplied, e.g. 50 * 1.5 gives 75. Each
        // step is rounded to an int.
        if ( mode == 1 )
        {
            // Calculate the FocalLength from Crop factor and focal length
            cropFocalLength = (int) Math.round( focalLength * teleconverterFactor );
            equivalentFL = (int) Math.round( cropFocalLength / cropFactor );
            lensFocalLength = equivalentFL;
            text = activity.getString( StringIds.FOCAL_LENGTH );
        }
        else
        {
            // Calculate the FocalLength from Crop factor and focal length
            lensFocalLength = (int) Math.round( focalLength * teleconverterFactor );
            equivalentFL    = (int) Math.round( lensFocalLength * cropFactor );
            cropFocalLength = equivalentFL;
            text   = activity.getString( StringIds.EQUIVALENT );
        }
        // Focal length
        setText( labelId, text );
        // Focal length equivalent
        text = PhotoUtils.formatLocale( Locale.getDefault(), "%d mm", equivalentFL );
        setText( secondaryLabelId, text );
    }

    /**
     * Update a label text
     *
     * @param labelId
     *             The identifier of the label to update (or nothing if you want to avoid drawing it)
     */
    public void setEquivalentNote( int labelId )
    {
        boolean crop = mode == 1;
        String  text;
        // The "≈35 mm" subscript is appended only in mode 1.
        String  unit = crop ? "<sub><small><small> \u224835 mm</small></small></sub>" : "";
        text = String.format( "%s%s", activity.getString( StringIds.APS_C ), unit );
        setHtmlText( labelId, text );
    }
}

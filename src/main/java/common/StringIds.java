/*
 * String resource ids under this package's names. The fields are static but not final, so they
 * take R's values when the class initializes and any code can reassign them.
 */
package common;

import com.welrovel.android.photographerscompanion.R;

/**
 * String resource ids, read from the generated R.
 */
public abstract class StringIds {
    public static int aboutMessage = R.string.aboutMessage;
    public static int aboutTitle = R.string.aboutTitle;
    public static int appName = R.string.appName;
    public static int okButtonText = R.string.okButtonText;
    public static int upToDateMessage = R.string.upToDateMessage;
    public static int upToDateTitle = R.string.upToDateTitle;
    /**
     * Eight numbered secondaryTitle ids, 1 to 8, each read from its own string resource of the
     * same name.
     */
    public static int secondaryTitle1 = R.string.secondaryTitle1;
    public static int secondaryTitle2 = R.string.secondaryTitle2;
    public static int secondaryTitle3 = R.string.secondaryTitle3;
    public static int secondaryTitle4 = R.string.secondaryTitle4;
    public static int secondaryTitle5 = R.string.secondaryTitle5;
    public static int secondaryTitle6 = R.string.secondaryTitle6;
    public static int secondaryTitle7 = R.string.secondaryTitle7;
    public static int secondaryTitle8 = R.string.secondaryTitle8;
    /**
     * Fifteen numbered tileTitle ids, 1 to 15, each mapped one to one onto a string resource of
     * the same name.
     */
    public static int tileTitle1 = R.string.tileTitle1;
    public static int tileTitle2 = R.string.tileTitle2;
    public static int tileTitle3 = R.string.tileTitle3;
    public static int tileTitle4 = R.string.tileTitle4;
    public static int tileTitle5 = R.string.tileTitle5;
    public static int tileTitle6 = R.string.tileTitle6;
    public static int tileTitle7 = R.string.tileTitle7;
    public static int tileTitle8 = R.string.tileTitle8;
    public static int tileTitle9 = R.string.tileTitle9;
    public static int tileTitle10 = R.string.tileTitle10;
    public static int tileTitle11 = R.string.tileTitle11;
    public static int tileTitle12 = R.string.tileTitle12;
    public static int tileTitle13 = R.string.tileTitle13;
    public static int tileTitle14 = R.string.tileTitle14;
    public static int tileTitle15 = R.string.tileTitle15;
    /**
     * From here on the field names copy the resource names exactly, mixing underscore and camel
     * case, so a renamed resource needs its field updated by hand.
     */
    public static int seconds_unit = R.string.seconds_unit;
    public static int sky_chart_label = R.string.sky_chart_label;
    public static int illumination = R.string.illumination;
    public static int moon_shutter_speed = R.string.moon_shutter_speed;
    public static int aperture = R.string.aperture;
    public static int distance = R.string.distance;
    public static int flashPower = R.string.flashPower;
    public static int flashTitle = R.string.flashTitle;
    public static int guideNumber = R.string.guideNumber;
    /**
     * shareTitle is the last of the string ids in this table.
     */
    public static int shareTitle = R.string.shareTitle;
}

/*
 * Holds integer ids in public static fields: a run of numbered fields set to fixed literals, then
 * named fields copied from the generated R.drawable and R.color classes when this class
 * initializes. Nothing here reads or checks the ids; resolving one is left to whoever uses the
 * field. No field is final, so any code can reassign one and every read returns the current value.
 * For the same reason none of them is a compile-time constant, so they cannot be inlined or used
 * as case labels in a switch.
 */
package app.ui;

import com.welrovel.android.photographerscompanion.R;

/**
 * Class that implements the resources ids.
 */
public abstract class ResourceIds {

    /**
     * The numbered fields are literals, not R references, so regenerating R does not change them.
     * Their numbering does not follow their values. From here to resourceId52, odd-numbered fields
     * climb through one range of values and even-numbered fields climb through a higher range,
     * interleaved one by one. Across all the numbered fields the value ranges of these runs never
     * overlap, and no two fields share a value.
     */
    public static int resourceId01 = 2131165415;
    public static int resourceId02 = 2131165570;
    public static int resourceId03 = 2131165416;
    public static int resourceId04 = 2131165571;
    public static int resourceId05 = 2131165417;
    public static int resourceId06 = 2131165572;
    public static int resourceId07 = 2131165418;
    public static int resourceId08 = 2131165573;
    public static int resourceId09 = 2131165419;
    public static int resourceId10 = 2131165574;
    public static int resourceId11 = 2131165420;
    public static int resourceId12 = 2131165575;
    public static int resourceId13 = 2131165423;
    public static int resourceId14 = 2131165576;
    public static int resourceId15 = 2131165424;
    public static int resourceId16 = 2131165577;
    public static int resourceId17 = 2131165425;
    public static int resourceId18 = 2131165578;
    public static int resourceId19 = 2131165426;
    public static int resourceId20 = 2131165581;
    public static int resourceId21 = 2131165427;
    public static int resourceId22 = 2131165583;
    public static int resourceId23 = 2131165428;
    public static int resourceId24 = 2131165586;
    public static int resourceId25 = 2131165429;
    public static int resourceId26 = 2131165588;
    public static int resourceId27 = 2131165430;
    public static int resourceId28 = 2131165589;
    public static int resourceId29 = 2131165431;
    public static int resourceId30 = 2131165590;
    public static int resourceId31 = 2131165432;
    public static int resourceId32 = 2131165591;
    public static int resourceId33 = 2131165433;
    public static int resourceId34 = 2131165592;
    public static int resourceId35 = 2131165434;
    public static int resourceId36 = 2131165593;
    public static int resourceId37 = 2131165435;
    public static int resourceId38 = 2131165594;
    public static int resourceId39 = 2131165436;
    public static int resourceId40 = 2131165595;
    public static int resourceId41 = 2131165438;
    public static int resourceId42 = 2131165596;
    public static int resourceId43 = 2131165439;
    public static int resourceId44 = 2131165597;
    public static int resourceId45 = 2131165453;
    public static int resourceId46 = 2131165598;
    public static int resourceId47 = 2131165464;
    public static int resourceId48 = 2131165599;
    public static int resourceId49 = 2131165466;
    public static int resourceId50 = 2131165600;
    public static int resourceId51 = 2131165469;
    public static int resourceId52 = 2131165601;
    /**
     * From resourceId53 to resourceId70 the interleave becomes three-way, adding a third, lower
     * run of values beside the two others. Each run still rises with the field number.
     */
    public static int resourceId53 = 2131165312;
    public static int resourceId54 = 2131165472;
    public static int resourceId55 = 2131165602;
    public static int resourceId56 = 2131165314;
    public static int resourceId57 = 2131165474;
    public static int resourceId58 = 2131165603;
    public static int resourceId59 = 2131165323;
    public static int resourceId60 = 2131165476;
    public static int resourceId61 = 2131165604;
    public static int resourceId62 = 2131165324;
    public static int resourceId63 = 2131165477;
    public static int resourceId64 = 2131165605;
    public static int resourceId65 = 2131165325;
    public static int resourceId66 = 2131165481;
    public static int resourceId67 = 2131165606;
    public static int resourceId68 = 2131165328;
    public static int resourceId69 = 2131165485;
    public static int resourceId70 = 2131165607;
    /**
     * From resourceId71 to the end the interleave is back to two runs, with the odd fields in a
     * lower range and the even fields in a higher one. Both ranges sit between the ranges used
     * earlier, so adding a value here means checking every run for clashes.
     */
    public static int resourceId71 = 2131165351;
    public static int resourceId72 = 2131165486;
    public static int resourceId73 = 2131165352;
    public static int resourceId74 = 2131165489;
    public static int resourceId75 = 2131165353;
    public static int resourceId76 = 2131165490;
    public static int resourceId77 = 2131165355;
    public static int resourceId78 = 2131165491;
    public static int resourceId79 = 2131165357;
    public static int resourceId80 = 2131165492;
    public static int resourceId81 = 2131165358;
    public static int resourceId82 = 2131165493;
    public static int resourceId83 = 2131165359;
    public static int resourceId84 = 2131165494;
    public static int resourceId85 = 2131165366;
    public static int resourceId86 = 2131165495;
    public static int resourceId87 = 2131165367;
    public static int resourceId88 = 2131165496;
    public static int resourceId89 = 2131165368;
    public static int resourceId90 = 2131165549;
    public static int resourceId91 = 2131165369;
    public static int resourceId92 = 2131165550;
    public static int resourceId93 = 2131165371;
    public static int resourceId94 = 2131165555;
    public static int resourceId95 = 2131165372;
    public static int resourceId96 = 2131165556;
    public static int resourceId97 = 2131165373;
    public static int resourceId98 = 2131165557;
    public static int resourceId99 = 2131165378;
    public static int resourceId100 = 2131165564;
    public static int resourceId101 = 2131165380;
    public static int resourceId102 = 2131165565;
    public static int resourceId103 = 2131165386;
    public static int resourceId104 = 2131165566;
    public static int resourceId105 = 2131165393;
    public static int resourceId106 = 2131165567;
    public static int resourceId107 = 2131165413;
    public static int resourceId108 = 2131165568;
    public static int resourceId109 = 2131165414;
    public static int resourceId110 = 2131165569;
    /**
     * From here each field reads its value from R, so it follows the generated table and compiles
     * only while a resource of that name exists. A new entry therefore needs its resource added
     * first. All of these read R.drawable except the six color fields further down.
     */
    public static int calendar_collapse = R.drawable.calendar_collapse;
    public static int calendar_expand = R.drawable.calendar_expand;
    public static int exposure_mode = R.drawable.exposure_mode;
    public static int ic_compass_dynamic = R.drawable.ic_compass_dynamic;
    public static int ic_compass_static = R.drawable.ic_compass_static;
    public static int ic_dropdown = R.drawable.ic_dropdown;
    public static int ic_dropup = R.drawable.ic_dropup;
    public static int ic_moonrise = R.drawable.ic_moonrise;
    public static int ic_moonset = R.drawable.ic_moonset;
    public static int ic_no_record = R.drawable.ic_no_record;
    public static int ic_record = R.drawable.ic_record;
    public static int moon_phases = R.drawable.moon_phases;
    public static int moon_scale_background = R.drawable.moon_scale_background;
    public static int time_now_off = R.drawable.time_now_off;
    public static int time_now_on = R.drawable.time_now_on;
    public static int weather_clear = R.drawable.weather_clear;
    public static int weather_cloudy = R.drawable.weather_cloudy;
    public static int weather_hazy = R.drawable.weather_hazy;

    /**
     * Numbered from 1 with no gaps: fifteen tile icons, followed by eight top button icons.
     * Because they are separate fields and not an array, a caller cannot index them by number and
     * has to name each one.
     */
    public static int tileIcon1 = R.drawable.tile_icon1;
    public static int tileIcon2 = R.drawable.tile_icon2;
    public static int tileIcon3 = R.drawable.tile_icon3;
    public static int tileIcon4 = R.drawable.tile_icon4;
    public static int tileIcon5 = R.drawable.tile_icon5;
    public static int tileIcon6 = R.drawable.tile_icon6;
    public static int tileIcon7 = R.drawable.tile_icon7;
    public static int tileIcon8 = R.drawable.tile_icon8;
    public static int tileIcon9 = R.drawable.tile_icon9;
    public static int tileIcon10 = R.drawable.tile_icon10;
    public static int tileIcon11 = R.drawable.tile_icon11;
    public static int tileIcon12 = R.drawable.tile_icon12;
    public static int tileIcon13 = R.drawable.tile_icon13;
    public static int tileIcon14 = R.drawable.tile_icon14;
    public static int tileIcon15 = R.drawable.tile_icon15;
    public static int topButtonIcon1 = R.drawable.top_button_icon1;
    public static int topButtonIcon2 = R.drawable.top_button_icon2;
    public static int topButtonIcon3 = R.drawable.top_button_icon3;
    public static int topButtonIcon4 = R.drawable.top_button_icon4;
    public static int topButtonIcon5 = R.drawable.top_button_icon5;
    public static int topButtonIcon6 = R.drawable.top_button_icon6;
    public static int topButtonIcon7 = R.drawable.top_button_icon7;
    public static int topButtonIcon8 = R.drawable.top_button_icon8;
    public static int logoBackground = R.drawable.logo_background;
    public static int logoOverlay = R.drawable.logo_overlay;
    public static int iconLocationAuto = R.drawable.icon_location_auto;
    public static int iconLocationManual = R.drawable.icon_location_manual;
    /**
     * These six read R.color, so they hold color ids even though they sit among drawable ids;
     * resolve them with a color lookup such as getColor.
     */
    public static int blueHour = R.color.blueHour;
    public static int daylight = R.color.daylight;
    public static int goldenHour = R.color.goldenHour;
    public static int night = R.color.night;
    public static int solarNoon = R.color.solarNoon;
    public static int twilight = R.color.twilight;
    public static int diagram_background = R.drawable.diagram_background;
    public static int diagram_overlay = R.drawable.diagram_overlay;
    public static int ic_diopters = R.drawable.ic_diopters;
}

/*
 * Holds public static int fields for resource ids. One block holds values equal to the numbers
 * their names end with, and another holds layout ids taken from the R class. The class is abstract
 * and has only static members, so code reads the fields through the class name, not an instance.
 * Every field is assigned once when the class is initialised, and none is final, so an assignment
 * anywhere else changes the value that every reader sees.
 */
package app.ui;

import com.welrovel.android.photographerscompanion.R;

public abstract class ResourceIds3 {
    /**
     * Each value is an int literal equal to the digits in its field's name, so these fields do not
     * read R and keep exactly the value written here.
     */
    public static int resourceId2131427401 = 2131427401;
    public static int resourceId2131427402 = 2131427402;
    public static int resourceId2131427403 = 2131427403;
    public static int resourceId2131427404 = 2131427404;
    public static int resourceId2131427410 = 2131427410;
    public static int resourceId2131427411 = 2131427411;
    public static int resourceId2131427412 = 2131427412;
    public static int resourceId2131427413 = 2131427413;
    public static int resourceId2131427414 = 2131427414;
    public static int resourceId2131427429 = 2131427429;
    public static int resourceId2131427430 = 2131427430;
    public static int resourceId2131427431 = 2131427431;
    public static int resourceId2131427432 = 2131427432;
    public static int resourceId2131427433 = 2131427433;
    public static int resourceId2131427434 = 2131427434;
    public static int resourceId2131427435 = 2131427435;
    public static int resourceId2131427436 = 2131427436;
    public static int resourceId2131427437 = 2131427437;
    public static int resourceId2131427438 = 2131427438;
    public static int resourceId2131427439 = 2131427439;
    public static int resourceId2131427473 = 2131427473;
    public static int resourceId2131427489 = 2131427489;
    public static int resourceId2131427490 = 2131427490;
    public static int resourceId2131427495 = 2131427495;
    public static int resourceId2131427496 = 2131427496;
    public static int resourceId2131427497 = 2131427497;
    /**
     * From here the fields alternate between two number ranges instead of ascending; the order has
     * no effect, since each field is read by name.
     */
    public static int resourceId2131427357 = 2131427357;
    public static int resourceId2131427498 = 2131427498;
    public static int resourceId2131427358 = 2131427358;
    public static int resourceId2131427499 = 2131427499;
    public static int resourceId2131427359 = 2131427359;
    public static int resourceId2131427500 = 2131427500;
    public static int resourceId2131427360 = 2131427360;
    public static int resourceId2131427501 = 2131427501;
    public static int resourceId2131427361 = 2131427361;
    public static int resourceId2131427508 = 2131427508;
    public static int resourceId2131427362 = 2131427362;
    public static int resourceId2131427509 = 2131427509;
    public static int resourceId2131427363 = 2131427363;
    public static int resourceId2131427510 = 2131427510;
    public static int resourceId2131427364 = 2131427364;
    public static int resourceId2131427511 = 2131427511;
    public static int resourceId2131427365 = 2131427365;
    public static int resourceId2131427512 = 2131427512;
    public static int resourceId2131427366 = 2131427366;
    public static int resourceId2131427513 = 2131427513;
    public static int resourceId2131427367 = 2131427367;
    public static int resourceId2131427514 = 2131427514;
    public static int resourceId2131427368 = 2131427368;
    public static int resourceId2131427515 = 2131427515;
    public static int resourceId2131427369 = 2131427369;
    public static int resourceId2131427516 = 2131427516;
    public static int resourceId2131427370 = 2131427370;
    public static int resourceId2131427518 = 2131427518;
    public static int resourceId2131427371 = 2131427371;
    public static int resourceId2131427519 = 2131427519;
    public static int resourceId2131427372 = 2131427372;
    public static int resourceId2131427520 = 2131427520;
    public static int resourceId2131427373 = 2131427373;
    public static int resourceId2131427521 = 2131427521;
    public static int resourceId2131427375 = 2131427375;
    public static int resourceId2131427522 = 2131427522;
    public static int resourceId2131427376 = 2131427376;
    public static int resourceId2131427523 = 2131427523;
    public static int resourceId2131427377 = 2131427377;
    public static int resourceId2131427525 = 2131427525;
    public static int resourceId2131427393 = 2131427393;
    public static int resourceId2131427526 = 2131427526;
    public static int resourceId2131427394 = 2131427394;
    public static int resourceId2131427527 = 2131427527;
    public static int resourceId2131427395 = 2131427395;
    public static int resourceId2131427528 = 2131427528;
    public static int resourceId2131427396 = 2131427396;
    public static int resourceId2131427529 = 2131427529;
    public static int resourceId2131427397 = 2131427397;
    public static int resourceId2131427530 = 2131427530;
    public static int resourceId2131427398 = 2131427398;
    public static int resourceId2131427531 = 2131427531;
    /**
     * These read R.layout when this class is initialised, so they hold whatever ids the R class
     * carries at that point.
     */
    public static int moon_compass_fragment = R.layout.moon_compass_fragment;
    public static int moon_period_view = R.layout.moon_period_view;
    public static int sun_event_view = R.layout.sun_event_view;
    /**
     * The fields from here on rename their layout in camel case, while the three above keep the
     * layout's underscore name.
     */
    public static int dialogCoordinates = R.layout.dialog_coordinates;
    public static int activityLightning = R.layout.activity_lightning;
    public static int activityMacro = R.layout.activity_macro;
    public static int cameraPropertiesLayout = R.layout.camera_properties_layout;
    public static int cameraRowLayout = R.layout.camera_row_layout;
    public static int searchDialogLayout = R.layout.search_dialog_layout;
}

/*
 * Holds the IDs of 'layout' resources as mutable static ints, three Upper and twenty-six Lower.
 * Each series rises strictly in letter order, and no value repeats.
 */
package app.res;

/**
 *   ID list for the resources of the type 'layout'
 */

public abstract class LayoutIds {

    /**
     * layoutUpperA, 2131427458, is one above layoutLowerZ, so every Lower value sorts before every
     * Upper value.
     */
    public static int layoutUpperA = 2131427458;
    public static int layoutUpperB = 2131427461;
    public static int layoutUpperC = 2131427462;
    /**
     * layoutLowerA to layoutLowerD are consecutive, 2131427380 to 2131427383, and E to L are
     * consecutive as well.
     */
    public static int layoutLowerA = 2131427380;
    public static int layoutLowerB = 2131427381;
    public static int layoutLowerC = 2131427382;
    public static int layoutLowerD = 2131427383;
    public static int layoutLowerE = 2131427385;
    public static int layoutLowerF = 2131427386;
    public static int layoutLowerG = 2131427387;
    public static int layoutLowerH = 2131427388;
    public static int layoutLowerI = 2131427389;
    public static int layoutLowerJ = 2131427390;
    public static int layoutLowerK = 2131427391;
    public static int layoutLowerL = 2131427392;
    /**
     * layoutLowerM starts a new cluster 28 above layoutLowerL, while every other gap in the file
     * is at most 20.
     */
    public static int layoutLowerM = 2131427420;
    public static int layoutLowerN = 2131427421;
    public static int layoutLowerO = 2131427422;
    public static int layoutLowerP = 2131427424;
    public static int layoutLowerQ = 2131427425;
    public static int layoutLowerR = 2131427426;
    public static int layoutLowerS = 2131427446;
    public static int layoutLowerT = 2131427447;
    public static int layoutLowerU = 2131427448;
    public static int layoutLowerV = 2131427450;
    public static int layoutLowerW = 2131427452;
    public static int layoutLowerX = 2131427455;
    public static int layoutLowerY = 2131427456;
    public static int layoutLowerZ = 2131427457;

}

/*
 * Holds one int ID per 'drawable' resource in mutable public static fields: an Upper series from A
 * to R and a Lower series from A to Z, read by field name only. As initialized, all values are
 * distinct and each series rises strictly in letter order.
 */
package app.res;

/**
 *   ID list for the resources of the type 'drawable'
 */

public abstract class DrawableIds {

    /**
     * drawableUpperA, 2131231423, is exactly one above drawableLowerZ. Sorting all fields by value
     * therefore gives every Lower field from A to Z, followed by every Upper field from A to R.
     */
    public static int drawableUpperA = 2131231423;
    public static int drawableUpperB = 2131231426;
    public static int drawableUpperC = 2131231433;
    public static int drawableUpperD = 2131231435;
    public static int drawableUpperE = 2131231439;
    public static int drawableUpperF = 2131231555;
    public static int drawableUpperG = 2131231565;
    public static int drawableUpperH = 2131231566;
    public static int drawableUpperI = 2131232082;
    public static int drawableUpperJ = 2131232083;
    public static int drawableUpperK = 2131232085;
    public static int drawableUpperL = 2131232086;
    public static int drawableUpperM = 2131232087;
    public static int drawableUpperN = 2131232088;
    public static int drawableUpperO = 2131232089;
    public static int drawableUpperP = 2131232090;
    public static int drawableUpperQ = 2131232122;
    public static int drawableUpperR = 2131232130;
    public static int drawableLowerA = 2131230840;
    public static int drawableLowerB = 2131230857;
    public static int drawableLowerC = 2131230859;
    public static int drawableLowerD = 2131230868;
    public static int drawableLowerE = 2131230912;
    public static int drawableLowerF = 2131230913;
    public static int drawableLowerG = 2131231020;
    public static int drawableLowerH = 2131231285;
    public static int drawableLowerI = 2131231362;
    public static int drawableLowerJ = 2131231363;
    public static int drawableLowerK = 2131231364;
    public static int drawableLowerL = 2131231367;
    public static int drawableLowerM = 2131231369;
    public static int drawableLowerN = 2131231370;
    public static int drawableLowerO = 2131231372;
    public static int drawableLowerP = 2131231379;
    public static int drawableLowerQ = 2131231406;
    public static int drawableLowerR = 2131231408;
    public static int drawableLowerS = 2131231409;
    public static int drawableLowerT = 2131231410;
    public static int drawableLowerU = 2131231411;
    public static int drawableLowerV = 2131231418;
    public static int drawableLowerW = 2131231419;
    public static int drawableLowerX = 2131231420;
    public static int drawableLowerY = 2131231421;
    public static int drawableLowerZ = 2131231422;

}

/*
 * Holds the IDs of 'style' resources as mutable static ints, three Upper and twenty-six Lower.
 * Each series rises strictly in letter order, and the values are distinct.
 */
package app.res;

/**
 *   ID list for the resources of the type 'style'
 */

public abstract class StyleIds {

    /**
     * styleUpperA, 2131887196, is 22 above styleLowerZ, so every Lower ID sorts before every Upper
     * ID.
     */
    public static int styleUpperA = 2131887196;
    public static int styleUpperB = 2131887204;
    public static int styleUpperC = 2131887208;
    public static int styleLowerA = 2131886442;
    public static int styleLowerB = 2131886489;
    public static int styleLowerC = 2131886543;
    public static int styleLowerD = 2131886553;
    public static int styleLowerE = 2131886590;
    /**
     * styleLowerF is 254 above styleLowerE, the widest step in the file, while G through N
     * together span only 10.
     */
    public static int styleLowerF = 2131886844;
    public static int styleLowerG = 2131886909;
    public static int styleLowerH = 2131886911;
    public static int styleLowerI = 2131886912;
    public static int styleLowerJ = 2131886914;
    public static int styleLowerK = 2131886915;
    public static int styleLowerL = 2131886917;
    public static int styleLowerM = 2131886918;
    public static int styleLowerN = 2131886919;
    public static int styleLowerO = 2131887055;
    public static int styleLowerP = 2131887095;
    public static int styleLowerQ = 2131887096;
    public static int styleLowerR = 2131887104;
    public static int styleLowerS = 2131887118;
    public static int styleLowerT = 2131887128;
    public static int styleLowerU = 2131887129;
    public static int styleLowerV = 2131887130;
    public static int styleLowerW = 2131887132;
    public static int styleLowerX = 2131887136;
    public static int styleLowerY = 2131887137;
    public static int styleLowerZ = 2131887174;

}

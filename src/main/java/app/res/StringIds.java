/*
 * Holds the IDs of 'string' resources as mutable static ints, five Upper and twenty-six Lower.
 * Each series rises strictly in letter order, and all values are distinct.
 */
package app.res;

/**
 *   ID list for the resources of the type 'string'
 */

public abstract class StringIds {

    /**
     * stringUpperA, 2131820907, is one above stringLowerZ, so every Lower ID sorts before every
     * Upper ID. Upper A to C are consecutive, then D jumps 27 and E a further 36.
     */
    public static int stringUpperA = 2131820907;
    public static int stringUpperB = 2131820908;
    public static int stringUpperC = 2131820909;
    public static int stringUpperD = 2131820936;
    public static int stringUpperE = 2131820972;
    public static int stringLowerA = 2131820604;
    public static int stringLowerB = 2131820625;
    public static int stringLowerC = 2131820626;
    public static int stringLowerD = 2131820627;
    public static int stringLowerE = 2131820629;
    public static int stringLowerF = 2131820677;
    public static int stringLowerG = 2131820679;
    public static int stringLowerH = 2131820721;
    public static int stringLowerI = 2131820745;
    public static int stringLowerJ = 2131820776;
    public static int stringLowerK = 2131820777;
    public static int stringLowerL = 2131820778;
    /**
     * stringLowerM is 80 above stringLowerL, the widest step in the Lower series, while N through
     * S are six consecutive values.
     */
    public static int stringLowerM = 2131820858;
    public static int stringLowerN = 2131820867;
    public static int stringLowerO = 2131820868;
    public static int stringLowerP = 2131820869;
    public static int stringLowerQ = 2131820870;
    public static int stringLowerR = 2131820871;
    public static int stringLowerS = 2131820872;
    public static int stringLowerT = 2131820883;
    public static int stringLowerU = 2131820884;
    public static int stringLowerV = 2131820889;
    public static int stringLowerW = 2131820890;
    public static int stringLowerX = 2131820898;
    public static int stringLowerY = 2131820905;
    public static int stringLowerZ = 2131820906;

}

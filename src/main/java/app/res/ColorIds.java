/*
 * Holds one int ID per 'color' resource in mutable public static fields, split by name into Upper,
 * Lower and Alt series. The class is abstract and has no methods, so it is only read by field
 * name. As initialized, all values are distinct and the series occupy separate ranges: Lower runs
 * up to 2131100246, Upper from 2131100254 to 2131100361, and Alt from 2131100383.
 */
package app.res;

/**
 *   ID list for the resources of the type 'color'
 */

public abstract class ColorIds {

    /**
     * colorUpperA through colorUpperJ are ten consecutive values, 2131100254 to 2131100263. After
     * that the steps widen, for example 27 from L to M.
     */
    public static int colorUpperA = 2131100254;
    public static int colorUpperB = 2131100255;
    public static int colorUpperC = 2131100256;
    public static int colorUpperD = 2131100257;
    public static int colorUpperE = 2131100258;
    public static int colorUpperF = 2131100259;
    public static int colorUpperG = 2131100260;
    public static int colorUpperH = 2131100261;
    public static int colorUpperI = 2131100262;
    public static int colorUpperJ = 2131100263;
    public static int colorUpperK = 2131100267;
    public static int colorUpperL = 2131100268;
    public static int colorUpperM = 2131100295;
    public static int colorUpperN = 2131100296;
    public static int colorUpperO = 2131100298;
    public static int colorUpperP = 2131100336;
    public static int colorUpperQ = 2131100337;
    public static int colorUpperR = 2131100339;
    public static int colorUpperS = 2131100343;
    public static int colorUpperT = 2131100344;
    public static int colorUpperU = 2131100345;
    public static int colorUpperV = 2131100357;
    public static int colorUpperW = 2131100358;
    public static int colorUpperX = 2131100359;
    public static int colorUpperY = 2131100360;
    public static int colorUpperZ = 2131100361;
    /**
     * Lower and Alt fields are declared in pairs, but their values are unrelated: colorLowerA is
     * 2131099764 while colorAlt0 is 2131100383. Alt ends at 16, so Lower R to Z have no partner.
     */
    public static int colorLowerA = 2131099764;
    public static int colorAlt0 = 2131100383;

    public static int colorLowerB = 2131099779;
    public static int colorAlt1 = 2131100385;

    public static int colorLowerC = 2131099789;
    public static int colorAlt2 = 2131100414;

    public static int colorLowerD = 2131099795;
    public static int colorAlt3 = 2131100448;

    public static int colorLowerE = 2131099804;
    public static int colorAlt4 = 2131100450;

    public static int colorLowerF = 2131099805;
    public static int colorAlt5 = 2131100454;

    public static int colorLowerG = 2131099808;
    public static int colorAlt6 = 2131100455;

    public static int colorLowerH = 2131099810;
    public static int colorAlt7 = 2131100456;

    public static int colorLowerI = 2131099811;
    public static int colorAlt8 = 2131100457;

    public static int colorLowerJ = 2131099867;
    public static int colorAlt9 = 2131100458;

    public static int colorLowerK = 2131099868;
    public static int colorAlt10 = 2131100460;

    public static int colorLowerL = 2131099871;
    public static int colorAlt11 = 2131100466;

    public static int colorLowerM = 2131099872;
    public static int colorAlt12 = 2131100473;

    public static int colorLowerN = 2131099873;
    public static int colorAlt13 = 2131100474;

    public static int colorLowerO = 2131099876;
    public static int colorAlt14 = 2131100475;

    public static int colorLowerP = 2131099880;
    public static int colorAlt15 = 2131100476;

    public static int colorLowerQ = 2131099882;
    public static int colorAlt16 = 2131100481;

    public static int colorLowerR = 2131099932;

    public static int colorLowerS = 2131099934;

    public static int colorLowerT = 2131099936;

    public static int colorLowerU = 2131099937;

    /**
     * colorLowerV, 2131100030, sits 93 above colorLowerU and 208 below colorLowerW, which is the
     * widest step in the Lower series.
     */
    public static int colorLowerV = 2131100030;

    public static int colorLowerW = 2131100238;

    public static int colorLowerX = 2131100239;

    public static int colorLowerY = 2131100240;

    /**
     * colorLowerZ, the highest Lower value at 2131100246, is 8 below colorUpperA, which keeps the
     * two ranges apart.
     */
    public static int colorLowerZ = 2131100246;

}

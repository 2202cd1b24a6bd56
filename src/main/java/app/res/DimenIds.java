/*
 * Holds ten 'dimen' resource IDs as mutable static ints that increase strictly from dimenLowerA to
 * dimenLowerJ.
 */
package app.res;

/**
 *   ID list for the resources of the type 'dimen'
 */

public abstract class DimenIds {

    public static int dimenLowerA = 2131165363;

    /**
     * The first step is 92, and D, E and F then follow consecutively.
     */
    public static int dimenLowerB = 2131165455;

    public static int dimenLowerC = 2131165457;

    public static int dimenLowerD = 2131165498;

    public static int dimenLowerE = 2131165499;

    public static int dimenLowerF = 2131165500;

    public static int dimenLowerG = 2131165509;

    public static int dimenLowerH = 2131165510;

    public static int dimenLowerI = 2131165512;

    public static int dimenLowerJ = 2131165534;

}

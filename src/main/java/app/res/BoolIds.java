/*
 * Holds the IDs of eleven 'bool' resources as mutable static ints that rise strictly from
 * boolLowerA to boolLowerK.
 */
package app.res;

/**
 *   ID list for the resources of the type 'bool'
 */

public abstract class BoolIds {

    public static int boolLowerA = 2131034237;

    /**
     * boolLowerB sits 598 above boolLowerA, and B through F are consecutive.
     */
    public static int boolLowerB = 2131034835;

    public static int boolLowerC = 2131034836;

    public static int boolLowerD = 2131034837;

    public static int boolLowerE = 2131034838;

    public static int boolLowerF = 2131034839;

    public static int boolLowerG = 2131034844;

    public static int boolLowerH = 2131034871;

    public static int boolLowerI = 2131034898;

    public static int boolLowerJ = 2131034899;

    public static int boolLowerK = 2131034902;

}

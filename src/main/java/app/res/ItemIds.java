package app.res;

/**
 *   ID list for the resources of the type 'id'
 */

public abstract class ItemIds {

    /**
     * 2131296258 is 0x7F090002, type 0x09 for id and entry 2.
     */
    public static int itemLowerA = 2131296258;

    public static int itemLowerB = 2131296308;

}

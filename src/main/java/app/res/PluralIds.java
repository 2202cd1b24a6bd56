package app.res;

/**
 *   ID list for the resources of the type 'plurals'
 */

public abstract class PluralIds {

    /**
     * 2131689472 is exactly 0x7F100000, type 0x10 and entry 0.
     */
    public static int pluralLowerA = 2131689472;

}

/*
 * Holds one static integer resource identifier, which any code can reassign since it is not final.
 */
package app.ui;

@SuppressWarnings("unused")
public abstract class DefaultResIds {

    public static int defaultResId = 2131623936;
}

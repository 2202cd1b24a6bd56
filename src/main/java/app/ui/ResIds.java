/*
 * Holds two static integer resource identifiers, which any code can reassign since neither is
 * final.
 */
package app.ui;

@SuppressWarnings("unused")
public abstract class ResIds {
    public static int drawableResId64x64 = 2131755008;
    public static int secondaryResId = 2131755009;
}

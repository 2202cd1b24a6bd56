/*
 * Holds integer ids in public static fields for other code to read: a group of numbered slot
 * fields set to fixed literals, then a group copied from the generated R.attr class when this
 * class is initialized. No field is final, so any code can reassign one and every later read sees
 * the new value. For the same reason these fields are not compile-time constants and cannot serve
 * as case labels in a switch.
 */
package app.ui;

import com.welrovel.android.photographerscompanion.R;

/**
 * Class that implements the attribute ids.
 */
public abstract class AttrIds {

    /**
     * The slot values are written as literals rather than taken from R, so regenerating R leaves
     * them exactly as they stand here.
     */
    public static int attrSlot01 = 2130903129;
    public static int attrSlot02 = 2130903130;
    public static int attrSlot03 = 2130903139;
    public static int attrSlot04 = 2130903287;
    public static int attrSlot05 = 2130903288;
    public static int attrSlot06 = 2130903289;
    public static int attrSlot07 = 2130903579;
    public static int attrSlot08 = 2130903671;
    public static int attrSlot09 = 2130903979;
    public static int attrSlot10 = 2130903981;
    public static int attrSlot11 = 2130903982;
    public static int attrSlot12 = 2130904246;

    /**
     * From here each field copies the R.attr entry of the same name once, at class initialization,
     * and so tracks the generated table on each rebuild.
     */
    public static int colorSelected = R.attr.colorSelected;
    public static int colorUnselected = R.attr.colorUnselected;
    public static int highlightColor = R.attr.highlightColor;
    public static int iconColor = R.attr.iconColor;
    public static int colorHighlight = R.attr.colorHighlight;
    public static int colorText = R.attr.colorText;
    public static int normalTextColor = R.attr.normalTextColor;
    public static int rowColorEven = R.attr.rowColorEven;
    public static int rowColorOdd = R.attr.rowColorOdd;
    public static int selectedTextColor = R.attr.selectedTextColor;
    public static int activeTextColor = R.attr.activeTextColor;
    public static int inactiveTextColor = R.attr.inactiveTextColor;
    public static int attrIdExposureOutOfRange = R.attr.attrIdExposureOutOfRange;
    public static int attrIdHighlight = R.attr.attrIdHighlight;
    public static int attrIdHighlight2 = R.attr.attrIdHighlight2;
    public static int attrIdLabelBright = R.attr.attrIdLabelBright;
    public static int attrIdLabelDim = R.attr.attrIdLabelDim;
    public static int attrIdLabelDisabled = R.attr.attrIdLabelDisabled;
    public static int attrIdValue = R.attr.attrIdValue;
}

package app.ui;

/**
 * Class that implements the attribute ids.
 */
public abstract class AttrIds {

    /**
     * Not final, so any code can reassign a slot. Values have gaps between slots, so one slot
     * cannot be computed from another.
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

}

package app.exposure;

import java.util.Comparator;

/**
 * Class that adds a string `name` to FlaggedItem
 */
public class NamedItem extends FlaggedItem {
    /**
     * Sorting uses String.compareTo, so it is case-sensitive and throws if either name is null.
     */
    public static Comparator<NamedItem> byName =
            (NamedItem o1, NamedItem o2) -> o1.name.compareTo(o2.name);
    private final String name;

    /**
     * @param flagged Initial `flagged` state of this item
     * @param name    A name of this item
     */
    public NamedItem(boolean flagged, String name) {
        super(flagged);
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

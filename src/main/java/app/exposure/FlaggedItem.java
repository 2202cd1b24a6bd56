package app.exposure;

/**
 * Abtract class for any object that can be `flagged` (selected), `selectable` and `visible`
 */
abstract public class FlaggedItem {
    /**
     * visible and selectable start true and have no setters. Only subclasses can change them.
     */
    protected boolean visible = true;
    protected boolean selectable = true;
    private boolean flagged;

    /**
     * @param flagged Shows the initial `flagged` state of this object.
     */
    public FlaggedItem(boolean flagged) {
        this.flagged = flagged;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public boolean isFlagged() {
        return flagged;
    }

    /**
     * flagged is the only state that outside code can change after construction.
     */
    public void setFlagged(boolean flag) {
        flagged = flag;
    }
}

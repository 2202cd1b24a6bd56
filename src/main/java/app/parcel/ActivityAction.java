package app.parcel;

/** An action run once against a host, such as ActivityLaunchAction. */
public abstract class ActivityAction {
    public abstract void perform();
}

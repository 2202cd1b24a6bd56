package app.parcel;

import android.content.Intent;

import hosts.ActivityHost;

final class ActivityLaunchAction extends ActivityAction {
    final Intent intent;
    final ActivityHost host;

    ActivityLaunchAction(Intent intent, ActivityHost host, int requestCode) {
        this.intent = intent;
        this.host = host;
    }

    @Override
    public final void perform() {
        Intent launchIntent = this.intent;
        // A null intent makes perform do nothing.
        if (launchIntent != null) {
            this.host.startActivityForResult(launchIntent, 2);
        }
    }
}

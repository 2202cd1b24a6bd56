/*
 * Deferred action that, when performed, asks the host fragment to start an activity for a result
 * with the stored intent and request code.
 */
package app.parcel;

import android.content.Intent;

import com.google.android.gms.common.api.internal.LifecycleFragment;

final class ActivityLaunchAction extends ActivityAction {
    final Intent intent;
    final LifecycleFragment host;
    final int requestCode;

    ActivityLaunchAction(Intent intent, LifecycleFragment host, int requestCode) {
        this.intent = intent;
        this.host = host;
        this.requestCode = requestCode;
    }

    @Override
    public final void perform() {
        Intent launchIntent = this.intent;
        // A null intent makes perform a no-op.
        if (launchIntent != null) {
            this.host.startActivityForResult(launchIntent, this.requestCode);
        }
    }
}

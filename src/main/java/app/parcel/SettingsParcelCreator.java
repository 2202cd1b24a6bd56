/*
 * Rebuilds a ConnectionTelemetryConfiguration from a safe parcel. It walks the tagged fields up to
 * the object's recorded end and passes the collected values to the constructor.
 */
package app.parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.ConnectionTelemetryConfiguration;
import com.google.android.gms.common.internal.RootTelemetryConfiguration;

public final class SettingsParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel p) {
        // end is the data position just past this object, taken from its header, and the loop must
        // not read beyond it.
        int end = SafeParcelReader.validateObjectHeader(p);
        RootTelemetryConfiguration rootTelemetryConfiguration = null;
        int[] methodInvocationMethodKeyAllowlist = null;
        int[] methodInvocationMethodKeyDisallowlist = null;
        boolean methodInvocationTelemetryEnabled = false;
        boolean methodTimingTelemetryEnabled = false;
        int maxMethodInvocationsLogged = 0;
        // Fields may arrive in any order and unknown ids are skipped. Absent fields keep their
        // defaults: null arrays, false flags and a maxMethodInvocationsLogged of 0.
        while (p.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(p);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    // The nested root configuration is decoded through its own CREATOR.
                    rootTelemetryConfiguration = (RootTelemetryConfiguration) SafeParcelReader.createParcelable(p, header, RootTelemetryConfiguration.CREATOR);
                    break;
                case 2:
                    methodInvocationTelemetryEnabled = SafeParcelReader.readBoolean(p, header);
                    break;
                case 3:
                    methodTimingTelemetryEnabled = SafeParcelReader.readBoolean(p, header);
                    break;
                case 4:
                    methodInvocationMethodKeyAllowlist = SafeParcelReader.createIntArray(p, header);
                    break;
                case 5:
                    // maxMethodInvocationsLogged is read as a plain int, with no range check here.
                    maxMethodInvocationsLogged = SafeParcelReader.readInt(p, header);
                    break;
                case 6:
                    methodInvocationMethodKeyDisallowlist = SafeParcelReader.createIntArray(p, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(p, header);
            }
        }
        // Fails the read if the position is not exactly end, which catches a recorded length that
        // does not match the fields consumed.
        SafeParcelReader.ensureAtEnd(p, end);
        // The constructor order differs from the local declarations: the two flags come before the
        // allowlist, and the count sits between the two lists.
        return new ConnectionTelemetryConfiguration(rootTelemetryConfiguration, methodInvocationTelemetryEnabled,
                methodTimingTelemetryEnabled, methodInvocationMethodKeyAllowlist, maxMethodInvocationsLogged,
                methodInvocationMethodKeyDisallowlist);
    }

    @Override
    public final Object[] newArray(int n) {
        // Returns an array of nulls for the framework to fill; the raw Creator interface types it
        // as Object[].
        return new ConnectionTelemetryConfiguration[n];
    }
}

package app.parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.ConnectionTelemetryConfiguration;
import com.google.android.gms.common.internal.RootTelemetryConfiguration;

public final class SettingsParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel p) {
        // The returned value is the end position of this object. The loop below reads fields until
        // it reaches it.
        int size = SafeParcelReader.validateObjectHeader(p);
        RootTelemetryConfiguration rd = null;
        int[] values1 = null;
        int[] values2 = null;
        boolean ascendingStops = false;
        boolean normalLandscape = false;
        int start = 0;
        // Fields may arrive in any order and unknown ids are skipped. Absent fields keep their
        // defaults: null arrays, false flags and a start of 0.
        while (p.dataPosition() < size) {
            int h = SafeParcelReader.readHeader(p);
            switch (SafeParcelReader.getFieldId(h)) {
                case 1:
                    rd = (RootTelemetryConfiguration) SafeParcelReader.createParcelable(p, h, RootTelemetryConfiguration.CREATOR);
                    break;
                case 2:
                    ascendingStops = SafeParcelReader.readBoolean(p, h);
                    break;
                case 3:
                    normalLandscape = SafeParcelReader.readBoolean(p, h);
                    break;
                case 4:
                    values1 = SafeParcelReader.createIntArray(p, h);
                    break;
                case 5:
                    start = SafeParcelReader.readInt(p, h);
                    break;
                case 6:
                    values2 = SafeParcelReader.createIntArray(p, h);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(p, h);
            }
        }
        // Checks that reading stopped exactly at the object's end position.
        SafeParcelReader.ensureAtEnd(p, size);
        return new ConnectionTelemetryConfiguration(rd, ascendingStops, normalLandscape, values1, start, values2);
    }

    @Override
    public final Object[] newArray(int n) {
        return new ConnectionTelemetryConfiguration[n];
    }
}

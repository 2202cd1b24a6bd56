/*
 * Rebuilds a SignInPayload by reading safe-parcel fields up to the end recorded in the object
 * header. Field 1 is the string list, field 2 the label, and any other id is skipped. Fields may
 * arrive in any order, and a missing field stays null.
 */
package signin;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class SignInPayloadCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        ArrayList items = null;
        String label = null;
        // Each pass reads one field header and consumes that field's data, so the position moves
        // toward end.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                items = SafeParcelReader.createStringList(parcel, header);
            } else if (fieldId != 2) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                label = SafeParcelReader.createString(parcel, header);
            }
        }
        // Checks that reading stopped exactly at the object's end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new SignInPayload(items, label);
    }

    @Override
    public final Object[] newArray(int size) {
        return new SignInPayload[size];
    }
}

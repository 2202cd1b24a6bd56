/*
 * Parcelable that holds a list of strings and a label. writeToParcel writes them as safe-parcel
 * fields 1 and 2, and SignInPayloadCreator reads them back by those ids.
 */
package signin;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import api.Outcome;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class SignInPayload extends AbstractSafeParcelable implements Outcome {
    public static final Parcelable.Creator<SignInPayload> CREATOR = new SignInPayloadCreator();
    /**
     * A raw List, written with writeStringList, so its elements are expected to be strings.
     */
    private final List items;
    private final String label;

    public SignInPayload(List statuses, String associatedAppName) {
        this.items = statuses;
        this.label = associatedAppName;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeStringList(parcel, 1, this.items, false);
        SafeParcelWriter.writeString(parcel, 2, this.label, false);
        // Closes the header opened at start, which lets the reader find where this object ends.
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}

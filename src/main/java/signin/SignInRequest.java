/*
 * Parcelable request that carries a version int as field 1 and a zat value as field 2.
 * SignInRequestCreator reads it back, and SignInServiceProxy.signIn writes it into its outgoing
 * parcel.
 */
package signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.zat;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class SignInRequest extends AbstractSafeParcelable {
    public static final Parcelable.Creator<SignInRequest> CREATOR = new SignInRequestCreator();
    final int version;
    final zat options;

    /**
     * Package-private, so outside this package instances come from the creator.
     */
    SignInRequest(int version, zat options) {
        this.version = version;
        this.options = options;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, this.version);
        // The caller's flags are passed on to the nested parcelable.
        SafeParcelWriter.writeParcelable(parcel, 2, this.options, flags, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}

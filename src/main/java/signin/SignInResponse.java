/*
 * Parcelable result of a sign-in call, holding a result code (field 1), a ConnectionResult (field
 * 2) and a zav value (field 3). SignInCallbacksStub decodes it for transaction code 8 through
 * CREATOR and passes it to onSignInComplete. There, the getters expose fields 2 and 3, and
 * resultCode is readable within the package.
 */
package signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.zav;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class SignInResponse extends AbstractSafeParcelable {
    public static final Parcelable.Creator<SignInResponse> CREATOR = new SignInResponseCreator();
    final int resultCode;
    private final ConnectionResult connectionResult;
    private final zav account;

    /**
     * Package-private, so outside this package instances come from SignInResponseCreator.
     */
    SignInResponse(int resultCode, ConnectionResult connectionResult, zav account) {
        this.resultCode = resultCode;
        this.connectionResult = connectionResult;
        this.account = account;
    }

    public final ConnectionResult getConnectionResult() {
        return this.connectionResult;
    }

    public final zav getAccount() {
        return this.account;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, this.resultCode);
        SafeParcelWriter.writeParcelable(parcel, 2, this.connectionResult, flags, false);
        // Field ids must match the ones SignInResponseCreator switches on: 1 code, 2 connection
        // result, 3 account.
        SafeParcelWriter.writeParcelable(parcel, 3, this.account, flags, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}

package signin;

import android.os.Parcel;
import android.os.Parcelable;

import account.AccountRequest;
import parcel.ParcelWriter;
import parcel.ParcelableBase;

/**
 * Request sent by SignInServiceProxy.signIn: field 1 is the version, field 2 the account options.
 * SignInRequestCreator must use the same ids.
 */
public final class SignInRequest extends ParcelableBase {
    public static final Parcelable.Creator<SignInRequest> CREATOR = new SignInRequestCreator();
    final int version;
    final AccountRequest options;

    SignInRequest(int version, AccountRequest options) {
        this.version = version;
        this.options = options;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginObject(parcel);
        ParcelWriter.writeInt(parcel, 1, this.version);
        ParcelWriter.writeParcelable(parcel, 2, this.options, flags, false);
        ParcelWriter.finishObject(parcel, start);
    }
}

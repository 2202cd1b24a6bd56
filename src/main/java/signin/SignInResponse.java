package signin;

import android.os.Parcel;
import android.os.Parcelable;

import account.AccountResponse;
import connection.ConnectionState;
import parcel.ParcelWriter;
import parcel.ParcelableBase;

/**
 * Parcel form received through callback transaction 8: field 1 is the result code, 2 the
 * connection state, 3 the account. An object whose field is missing on read stays null.
 */
public final class SignInResponse extends ParcelableBase {
    public static final Parcelable.Creator<SignInResponse> CREATOR = new SignInResponseCreator();
    final int resultCode;
    private final ConnectionState connectionResult;
    private final AccountResponse account;

    SignInResponse(int resultCode, ConnectionState connectionResult, AccountResponse account) {
        this.resultCode = resultCode;
        this.connectionResult = connectionResult;
        this.account = account;
    }

    public final ConnectionState getConnectionResult() {
        return this.connectionResult;
    }

    public final AccountResponse getAccount() {
        return this.account;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginObject(parcel);
        ParcelWriter.writeInt(parcel, 1, this.resultCode);
        ParcelWriter.writeParcelable(parcel, 2, this.connectionResult, flags, false);
        ParcelWriter.writeParcelable(parcel, 3, this.account, flags, false);
        ParcelWriter.finishObject(parcel, start);
    }
}

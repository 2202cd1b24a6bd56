package signin;

import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import connection.ConnectionState;
import ipc.BinderStub;
import ipc.ParcelHelper;

/**
 * Binder receiver for the ISignInCallbacks descriptor. The string must match the one the sending
 * side uses, or no call is matched.
 */
public abstract class SignInCallbacksStub extends BinderStub implements SignInCallbacks {
    public SignInCallbacksStub() {
        super("com.google.android.gms.signin.internal.ISignInCallbacks");
    }

    // Every known transaction is read off the parcel; only code 8 is passed on.
    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        switch (code) {
            case 3:
                // The two objects must be read in the order the caller wrote them, connection
                // state first; swapping them misreads the stream.
                ConnectionState connectionResult = (ConnectionState) ParcelHelper.readParcelable(data, ConnectionState.CREATOR);
                SignInResult signInResult = (SignInResult) ParcelHelper.readParcelable(data, SignInResult.CREATOR);
                // In every case this check comes after the last read and before the reply is
                // written.
                ParcelHelper.checkFullyRead(data);
                break;
            case 4:
                Status status1 = (Status) ParcelHelper.readParcelable(data, Status.CREATOR);
                ParcelHelper.checkFullyRead(data);
                break;
            case 6:
                Status status2 = (Status) ParcelHelper.readParcelable(data, Status.CREATOR);
                ParcelHelper.checkFullyRead(data);
                break;
            case 7:
                Status status3 = (Status) ParcelHelper.readParcelable(data, Status.CREATOR);
                GoogleSignInAccount account = (GoogleSignInAccount) ParcelHelper.readParcelable(data, GoogleSignInAccount.CREATOR);
                ParcelHelper.checkFullyRead(data);
                break;
            case 8:
                SignInResponse signInResponse = (SignInResponse) ParcelHelper.readParcelable(data, SignInResponse.CREATOR);
                ParcelHelper.checkFullyRead(data);
                onSignInComplete(signInResponse);
                break;
            case 9:
                SignInPayload payload = (SignInPayload) ParcelHelper.readParcelable(data, SignInPayload.CREATOR);
                ParcelHelper.checkFullyRead(data);
                break;
            // Unknown codes return false without touching the reply.
            default:
                return false;
        }
        // Reached only for codes 3, 4, 6, 7, 8 and 9. The reply carries no data, only the
        // no-exception marker.
        reply.writeNoException();
        return true;
    }
}

/*
 * Receives binder transactions under the callbacks descriptor given in the constructor and turns
 * code 8 into a call to onSignInComplete, which subclasses implement. zaa switches on the
 * transaction code. An unlisted code returns false without touching the reply; every listed code
 * ends with a no-exception reply and returns true.
 */
package signin;

import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.internal.base.zab;
import com.google.android.gms.internal.base.zac;

public abstract class SignInCallbacksStub extends zab implements SignInCallbacks {
    public SignInCallbacksStub() {
        super("com.google.android.gms.signin.internal.ISignInCallbacks");
    }

    // Every known transaction is read off the parcel; only code 8 is passed on.
    @Override
    protected final boolean zaa(int code, Parcel data, Parcel reply, int flags) {
        switch (code) {
            case 3:
                ConnectionResult connectionResult = (ConnectionResult) zac.zaa(data, ConnectionResult.CREATOR);
                SignInResult signInResult = (SignInResult) zac.zaa(data, SignInResult.CREATOR);
                zac.zab(data);
                break;
            case 4:
                Status status1 = (Status) zac.zaa(data, Status.CREATOR);
                zac.zab(data);
                break;
            case 6:
                Status status2 = (Status) zac.zaa(data, Status.CREATOR);
                zac.zab(data);
                break;
            case 7:
                Status status3 = (Status) zac.zaa(data, Status.CREATOR);
                GoogleSignInAccount account = (GoogleSignInAccount) zac.zaa(data, GoogleSignInAccount.CREATOR);
                zac.zab(data);
                break;
            case 8:
                // Built with SignInResponse.CREATOR, so the data must follow the field layout that
                // SignInResponseCreator reads.
                SignInResponse signInResponse = (SignInResponse) zac.zaa(data, SignInResponse.CREATOR);
                zac.zab(data);
                onSignInComplete(signInResponse);
                break;
            case 9:
                SignInPayload payload = (SignInPayload) zac.zaa(data, SignInPayload.CREATOR);
                zac.zab(data);
                break;
            default:
                // An unlisted code, such as 5, leaves the reply empty.
                return false;
        }
        // Reached by every listed code, whether or not its values are passed on.
        reply.writeNoException();
        return true;
    }
}

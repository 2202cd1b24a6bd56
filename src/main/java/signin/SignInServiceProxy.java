/*
 * Client-side proxy for the sign-in service binder, under the descriptor given in the constructor.
 * signIn writes the request and then the callback into the parcel returned by zaa(), and passes it
 * to zac with code 12.
 */
package signin;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.base.zaa;
import com.google.android.gms.internal.base.zac;

public final class SignInServiceProxy extends zaa {
    SignInServiceProxy(IBinder remote) {
        super(remote, "com.google.android.gms.signin.internal.ISignInService");
    }

    public final void signIn(SignInRequest request, SignInCallbacks callback) throws RemoteException {
        Parcel parcel = zaa();
        // The request goes in before the callback, and the receiving side must read them in that
        // same order.
        zac.zad(parcel, request);
        zac.zae(parcel, callback);
        zac(12, parcel);
    }
}

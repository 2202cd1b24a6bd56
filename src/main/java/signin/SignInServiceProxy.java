package signin;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import ipc.BaseProxy;
import ipc.ParcelHelper;

public final class SignInServiceProxy extends BaseProxy {
    SignInServiceProxy(IBinder remote) {
        super(remote, "com.google.android.gms.signin.internal.ISignInService");
    }

    /**
     * Writes the request, then the callback binder, in that order. Sends them as transaction 12 on
     * ISignInService.
     */
    public final void signIn(SignInRequest request, SignInCallbacks callback) throws RemoteException {
        Parcel parcel = obtainData();
        ParcelHelper.writeParcelable(parcel, request);
        ParcelHelper.writeInterface(parcel, callback);
        transact(12, parcel);
    }
}

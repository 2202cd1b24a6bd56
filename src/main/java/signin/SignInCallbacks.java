/*
 * Callback interface through which SignInCallbacksStub hands over a decoded SignInResponse.
 */
package signin;

import android.os.IInterface;

public interface SignInCallbacks extends IInterface {
    void onSignInComplete(SignInResponse signInResponse);
}

/*
 * Parcelable that holds a result code (field 1), a request code (field 2) and an Intent (field 3).
 * SignInResultCreator reads it back, and SignInCallbacksStub decodes it for transaction code 3.
 */
package signin;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import api.Outcome;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class SignInResult extends AbstractSafeParcelable implements Outcome {
    public static final Parcelable.Creator<SignInResult> CREATOR = new SignInResultCreator();
    final int resultCode;
    /**
     * Not final, though the shown code sets it only in the constructor.
     */
    private int requestCode;
    private Intent data;

    SignInResult(int resultCode, int requestCode, Intent data) {
        this.resultCode = resultCode;
        this.requestCode = requestCode;
        this.data = data;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, this.resultCode);
        SafeParcelWriter.writeInt(parcel, 2, this.requestCode);
        // Written last as field 3; the creator reads it with Intent.CREATOR.
        SafeParcelWriter.writeParcelable(parcel, 3, this.data, flags, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}

package signin;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import api.Outcome;
import parcel.ParcelWriter;
import parcel.ParcelableBase;

/**
 * Parcel form of a sign-in activity result: field 1 is the result code, 2 the request code, 3 the
 * returned intent. SignInResultCreator must read the same ids.
 */
public final class SignInResult extends ParcelableBase implements Outcome {
    public static final Parcelable.Creator<SignInResult> CREATOR = new SignInResultCreator();
    final int resultCode;
    private int requestCode;
    private Intent data;

    SignInResult(int resultCode, int requestCode, Intent data) {
        this.resultCode = resultCode;
        this.requestCode = requestCode;
        this.data = data;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginObject(parcel);
        ParcelWriter.writeInt(parcel, 1, this.resultCode);
        ParcelWriter.writeInt(parcel, 2, this.requestCode);
        ParcelWriter.writeParcelable(parcel, 3, this.data, flags, false);
        ParcelWriter.finishObject(parcel, start);
    }
}

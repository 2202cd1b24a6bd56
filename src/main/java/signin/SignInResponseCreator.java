package signin;

import android.os.Parcel;
import android.os.Parcelable;

import account.AccountResponse;
import connection.ConnectionState;
import parcel.ParcelReader;

/**
 * Reads the ids written by SignInResponse in any order. Ids other than 1, 2 and 3 are skipped, so
 * added fields do not break reading.
 */
public final class SignInResponseCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readHeaderEnd(parcel);
        // Missing fields leave the result code 0 and both objects null, so getConnectionResult and
        // getAccount can return null.
        int resultCode = 0;
        ConnectionState connectionResult = null;
        AccountResponse account = null;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            int fieldId = ParcelReader.getFieldId(header);
            if (fieldId != 1) {
                if (fieldId != 2) {
                    if (fieldId != 3) {
                        ParcelReader.skipField(parcel, header);
                    } else {
                        account = (AccountResponse) ParcelReader.createParcelable(parcel, header, AccountResponse.CREATOR);
                    }
                } else {
                    connectionResult = (ConnectionState) ParcelReader.createParcelable(parcel, header, ConnectionState.CREATOR);
                }
            } else {
                resultCode = ParcelReader.readInt(parcel, header);
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new SignInResponse(resultCode, connectionResult, account);
    }

    @Override
    public final Object[] newArray(int size) {
        return new SignInResponse[size];
    }
}

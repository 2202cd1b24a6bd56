package app.parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;

import com.google.android.gms.common.Feature;

public final class AccountRequestParcelCreator implements Parcelable.Creator {
  /**
   * The field ids here must match the cases in createFromParcel. Id 9 is not used on either side.
   */
  static void writeToParcel(ConnectionOptions cd, Parcel p, int flags) {
    // k marks the object header so that endObject can record the object's length.
    int k = SafeParcelWriter.beginObjectHeader(p);
    SafeParcelWriter.writeInt(p, 1, cd.version);
    SafeParcelWriter.writeInt(p, 2, cd.serviceId);
    SafeParcelWriter.writeInt(p, 3, cd.clientVersion);
    SafeParcelWriter.writeString(p, 4, cd.packageName, false);
    SafeParcelWriter.writeIBinder(p, 5, cd.binder, false);
    SafeParcelWriter.writeTypedArray(p, 6, cd.scopes, flags, false);
    SafeParcelWriter.writeBundle(p, 7, cd.args, false);
    SafeParcelWriter.writeParcelable(p, 8, cd.account, flags, false);
    SafeParcelWriter.writeTypedArray(p, 10, cd.defaultFeatures, flags, false);
    SafeParcelWriter.writeTypedArray(p, 11, cd.apiFeatures, flags, false);
    SafeParcelWriter.writeBoolean(p, 12, cd.unbindClientOnExit);
    SafeParcelWriter.writeInt(p, 13, cd.sessionId);
    SafeParcelWriter.writeBoolean(p, 14, cd.useAndroidSpecificCommit);
    SafeParcelWriter.writeString(p, 15, cd.getEndParameters(), false);
    SafeParcelWriter.finishObjectHeader(p, k);
  }

  @Override
  public final Object[] newArray(int size) {
    return new ConnectionOptions[size];
  }

  @Override
  public final Object createFromParcel(Parcel p) {
    int end = SafeParcelReader.validateObjectHeader(p);
    int i = 0;
    int j = 0;
    int k = 0;
    String s = null;
    IBinder b = null;
    // These defaults apply when a field is absent: DEFAULT_SCOPES and a new empty Bundle.
    Scope[] scopes = ConnectionOptions.DEFAULT_SCOPES;
    Bundle args = new Bundle();
    Feature[] vds1 = ConnectionOptions.DEFAULT_FEATURES;
    // If neither feature field is sent, vds1 and vds2 refer to the same DEFAULT_FEATURES array.
    Feature[] vds2 = vds1;
    Account account = null;
    boolean useAndroidSpecificCommit = false;
    int sessionId = 0;
    String endParameters = null;
    boolean unbindClientOnExit = false;

    // Unknown field ids are skipped, so fields added by a writer do not break this reader.
    while (p.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(p);
      switch (SafeParcelReader.getFieldId(header)) {
        case 1:
          i = SafeParcelReader.readInt(p, header);
          break;
        case 2:
          j = SafeParcelReader.readInt(p, header);
          break;
        case 3:
          k = SafeParcelReader.readInt(p, header);
          break;
        case 4:
          s = SafeParcelReader.createString(p, header);
          break;
        case 5:
          b = SafeParcelReader.readIBinder(p, header);
          break;
        case 6:
          scopes = (Scope[]) SafeParcelReader.createTypedArray(p, header, Scope.CREATOR);
          break;
        case 7:
          args = SafeParcelReader.createBundle(p, header);
          break;
        case 8:
          account = (Account) SafeParcelReader.createParcelable(p, header, Account.CREATOR);
          break;
        case 10:
          vds1 = (Feature[]) SafeParcelReader.createTypedArray(p, header, Feature.CREATOR);
          break;
        case 11:
          vds2 = (Feature[]) SafeParcelReader.createTypedArray(p, header, Feature.CREATOR);
          break;
        case 12:
          unbindClientOnExit = SafeParcelReader.readBoolean(p, header);
          break;
        case 13:
          sessionId = SafeParcelReader.readInt(p, header);
          break;
        case 14:
          useAndroidSpecificCommit = SafeParcelReader.readBoolean(p, header);
          break;
        case 15:
          endParameters = SafeParcelReader.createString(p, header);
          break;
        default:
          SafeParcelReader.skipUnknownField(p, header);
      }
    }

    SafeParcelReader.ensureAtEnd(p, end);
    // The argument order must follow the constructor. i, j and k come from fields 1 to 3, which
    // are version, serviceId and clientVersion.
    return new ConnectionOptions(i, j, k, s, b, scopes, args, account, vds1, vds2, unbindClientOnExit, sessionId, useAndroidSpecificCommit, endParameters);
  }
}

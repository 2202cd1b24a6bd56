package app.parcel;

import parcelio.ParcelReader;
import parcelio.ParcelWriter;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;

import features.FeatureInfo;

public final class AccountRequestParcelCreator implements Parcelable.Creator {
  /**
   * The field ids here must match the cases in createFromParcel. Id 9 is not used on either side.
   */
  static void writeToParcel(ConnectionOptions cd, Parcel p, int flags) {
    // k marks the object header so that endObject can record the object's length.
    int k = ParcelWriter.beginObject(p);
    ParcelWriter.writeInt(p, 1, cd.version);
    ParcelWriter.writeInt(p, 2, cd.serviceId);
    ParcelWriter.writeInt(p, 3, cd.clientVersion);
    ParcelWriter.writeString(p, 4, cd.packageName, false);
    ParcelWriter.writeBinder(p, 5, cd.binder, false);
    ParcelWriter.writeTypedArray(p, 6, cd.scopes, flags, false);
    ParcelWriter.writeBundle(p, 7, cd.args, false);
    ParcelWriter.writeParcelable(p, 8, cd.account, flags, false);
    ParcelWriter.writeTypedArray(p, 10, cd.defaultFeatures, flags, false);
    ParcelWriter.writeTypedArray(p, 11, cd.apiFeatures, flags, false);
    ParcelWriter.writeBoolean(p, 12, cd.unbindClientOnExit);
    ParcelWriter.writeInt(p, 13, cd.sessionId);
    ParcelWriter.writeBoolean(p, 14, cd.useAndroidSpecificCommit);
    ParcelWriter.writeString(p, 15, cd.getEndParameters(), false);
    ParcelWriter.endObject(p, k);
  }

  @Override
  public final Object[] newArray(int size) {
    return new ConnectionOptions[size];
  }

  @Override
  public final Object createFromParcel(Parcel p) {
    int end = ParcelReader.readObjectHeader(p);
    int i = 0;
    int j = 0;
    int k = 0;
    String s = null;
    IBinder b = null;
    // These defaults apply when a field is absent: DEFAULT_SCOPES and a new empty Bundle.
    Scope[] scopes = ConnectionOptions.DEFAULT_SCOPES;
    Bundle args = new Bundle();
    FeatureInfo[] vds1 = ConnectionOptions.DEFAULT_FEATURES;
    // If neither feature field is sent, vds1 and vds2 refer to the same DEFAULT_FEATURES array.
    FeatureInfo[] vds2 = vds1;
    Account account = null;
    boolean useAndroidSpecificCommit = false;
    int sessionId = 0;
    String endParameters = null;
    boolean unbindClientOnExit = false;

    // Unknown field ids are skipped, so fields added by a writer do not break this reader.
    while (p.dataPosition() < end) {
      int header = ParcelReader.readFieldHeader(p);
      switch (ParcelReader.getFieldId(header)) {
        case 1:
          i = ParcelReader.readInt(p, header);
          break;
        case 2:
          j = ParcelReader.readInt(p, header);
          break;
        case 3:
          k = ParcelReader.readInt(p, header);
          break;
        case 4:
          s = ParcelReader.readString(p, header);
          break;
        case 5:
          b = ParcelReader.readBinder(p, header);
          break;
        case 6:
          scopes = (Scope[]) ParcelReader.readTypedArray(p, header, Scope.CREATOR);
          break;
        case 7:
          args = ParcelReader.readBundle(p, header);
          break;
        case 8:
          account = (Account) ParcelReader.readParcelable(p, header, Account.CREATOR);
          break;
        case 10:
          vds1 = (FeatureInfo[]) ParcelReader.readTypedArray(p, header, FeatureInfo.CREATOR);
          break;
        case 11:
          vds2 = (FeatureInfo[]) ParcelReader.readTypedArray(p, header, FeatureInfo.CREATOR);
          break;
        case 12:
          unbindClientOnExit = ParcelReader.readBoolean(p, header);
          break;
        case 13:
          sessionId = ParcelReader.readInt(p, header);
          break;
        case 14:
          useAndroidSpecificCommit = ParcelReader.readBoolean(p, header);
          break;
        case 15:
          endParameters = ParcelReader.readString(p, header);
          break;
        default:
          ParcelReader.skipField(p, header);
      }
    }

    ParcelReader.ensureAtEnd(p, end);
    // The argument order must follow the constructor. i, j and k come from fields 1 to 3, which
    // are version, serviceId and clientVersion.
    return new ConnectionOptions(i, j, k, s, b, scopes, args, account, vds1, vds2, unbindClientOnExit, sessionId, useAndroidSpecificCommit, endParameters);
  }
}

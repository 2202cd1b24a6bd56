/*
 * Serializes and rebuilds ConnectionOptions in the safe-parcel format, where each value is written
 * with a numeric field id inside a length-prefixed object header. writeToParcel emits fields 1 to
 * 15 in order, skipping 9. createFromParcel reads back whatever ids arrive, in any order, and
 * fills absent ones with defaults. The two methods must agree on each id and its type, or values
 * land in the wrong field.
 */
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
  static void writeToParcel(ConnectionOptions options, Parcel p, int flags) {
    // headerStart marks the object header so that endObject can record the object's length.
    int headerStart = SafeParcelWriter.beginObjectHeader(p);
    // The second argument is the field id, and each one must match a case label in
    // createFromParcel.
    SafeParcelWriter.writeInt(p, 1, options.version);
    SafeParcelWriter.writeInt(p, 2, options.serviceId);
    SafeParcelWriter.writeInt(p, 3, options.clientVersion);
    SafeParcelWriter.writeString(p, 4, options.packageName, false);
    SafeParcelWriter.writeIBinder(p, 5, options.binder, false);
    SafeParcelWriter.writeTypedArray(p, 6, options.scopes, flags, false);
    SafeParcelWriter.writeBundle(p, 7, options.args, false);
    SafeParcelWriter.writeParcelable(p, 8, options.account, flags, false);
    SafeParcelWriter.writeTypedArray(p, 10, options.defaultFeatures, flags, false);
    SafeParcelWriter.writeTypedArray(p, 11, options.apiFeatures, flags, false);
    SafeParcelWriter.writeBoolean(p, 12, options.unbindClientOnExit);
    SafeParcelWriter.writeInt(p, 13, options.sessionId);
    SafeParcelWriter.writeBoolean(p, 14, options.useAndroidSpecificCommit);
    // Field 15 is taken from getEndParameters() and not written from a field directly.
    SafeParcelWriter.writeString(p, 15, options.getEndParameters(), false);
    SafeParcelWriter.finishObjectHeader(p, headerStart);
  }

  @Override
  public final Object[] newArray(int size) {
    // The raw Creator interface types this as Object[], but the elements are ConnectionOptions.
    return new ConnectionOptions[size];
  }

  @Override
  public final Object createFromParcel(Parcel p) {
    // validateObjectHeader reads the header and returns the data position where this object ends,
    // which bounds the loop below.
    int end = SafeParcelReader.validateObjectHeader(p);
    int version = 0;
    int serviceId = 0;
    int clientVersion = 0;
    String packageName = null;
    IBinder binder = null;
    // Absent scopes fall back to DEFAULT_SCOPES and an absent bundle to a new empty Bundle, so
    // missing fields do not leave these null.
    Scope[] scopes = ConnectionOptions.DEFAULT_SCOPES;
    Bundle args = new Bundle();
    Feature[] defaultFeatures = ConnectionOptions.DEFAULT_FEATURES;
    // If neither feature field is sent, both refer to the same DEFAULT_FEATURES array.
    Feature[] apiFeatures = defaultFeatures;
    Account account = null;
    boolean useAndroidSpecificCommit = false;
    int sessionId = 0;
    String endParameters = null;
    boolean unbindClientOnExit = false;

    while (p.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(p);
      switch (SafeParcelReader.getFieldId(header)) {
        case 1:
          version = SafeParcelReader.readInt(p, header);
          break;
        case 2:
          serviceId = SafeParcelReader.readInt(p, header);
          break;
        case 3:
          clientVersion = SafeParcelReader.readInt(p, header);
          break;
        case 4:
          packageName = SafeParcelReader.createString(p, header);
          break;
        case 5:
          binder = SafeParcelReader.readIBinder(p, header);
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
          defaultFeatures = (Feature[]) SafeParcelReader.createTypedArray(p, header, Feature.CREATOR);
          break;
        case 11:
          apiFeatures = (Feature[]) SafeParcelReader.createTypedArray(p, header, Feature.CREATOR);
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
          // Unknown ids, including 9, are skipped by their encoded length, which lets the loop
          // continue past fields it does not know.
          SafeParcelReader.skipUnknownField(p, header);
      }
    }

    // Checks that the loop stopped exactly at end; otherwise the library reports a parse error.
    SafeParcelReader.ensureAtEnd(p, end);
    // The argument order must follow the constructor.
    return new ConnectionOptions(version, serviceId, clientVersion, packageName, binder, scopes, args, account, defaultFeatures, apiFeatures, unbindClientOnExit, sessionId, useAndroidSpecificCommit, endParameters);
  }
}

/*
 * Holds the settings of one service connection in final fields, filled once by the package-private
 * constructor, so an instance never changes its references after it is built. Code in the same
 * package reads the fields directly; only endParameters is private and read through its getter.
 */
package app.parcel;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Scope;

/** Options of a service connection, in the field order AccountRequestParcelCreator reads and writes. */
public final class ConnectionOptions {
    /**
     * Shared zero-length arrays: with no elements they cannot be altered, so one instance can
     * serve wherever no scopes or features are given.
     */
    static final Scope[] DEFAULT_SCOPES = new Scope[0];
    static final Feature[] DEFAULT_FEATURES = new Feature[0];
    final int version;
    final int serviceId;
    final int clientVersion;
    final String packageName;
    final IBinder binder;
    final Scope[] scopes;
    final Bundle args;
    final Account account;
    final Feature[] defaultFeatures;
    final Feature[] apiFeatures;
    final boolean unbindClientOnExit;
    final int sessionId;
    final boolean useAndroidSpecificCommit;
    private final String endParameters;

    /**
     * Stores every argument as given, arrays and the Bundle included, so later changes the caller
     * makes to those objects show through this instance.
     */
    ConnectionOptions(int version, int serviceId, int clientVersion, String packageName, IBinder binder, Scope[] scopes, Bundle args, Account account,
            Feature[] defaultFeatures, Feature[] apiFeatures, boolean unbindClientOnExit, int sessionId, boolean useAndroidSpecificCommit, String endParameters) {
        this.version = version;
        this.serviceId = serviceId;
        this.clientVersion = clientVersion;
        this.packageName = packageName;
        this.binder = binder;
        this.scopes = scopes;
        this.args = args;
        this.account = account;
        this.defaultFeatures = defaultFeatures;
        this.apiFeatures = apiFeatures;
        this.unbindClientOnExit = unbindClientOnExit;
        this.sessionId = sessionId;
        this.useAndroidSpecificCommit = useAndroidSpecificCommit;
        this.endParameters = endParameters;
    }

    public String getEndParameters() {
        return this.endParameters;
    }
}

/*
 * Wraps a Status in an exception, choosing ResolvableApiException when the status carries a
 * resolution and a plain ApiException otherwise.
 */
package app.parcel;

import com.google.android.gms.common.api.Status;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;

public abstract class StatusResultFactory {
    public static ApiException fromStatus(Status status) {
        return (ApiException) (status.hasResolution() ? new ResolvableApiException(status) : new ApiException(status));
    }
}

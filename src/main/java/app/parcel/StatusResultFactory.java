package app.parcel;

import com.google.android.gms.common.api.Status;

import results.ApiResult;
import results.SuccessResult;

public abstract class StatusResultFactory {
    public static ApiResult fromStatus(Status status) {
        // A null status throws NullPointerException before either result is built.
        return (ApiResult) (status.f() ? new SuccessResult(status) : new ApiResult(status));
    }
}

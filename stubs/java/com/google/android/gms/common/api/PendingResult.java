// Stands in for Google Play services (common: the pending result of an API call).
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

/**
 * The result is known when the call is made; callbacks get it on the main looper, as Play services
 * delivers them.
 */
public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await(long time, TimeUnit unit) {
        return result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }

    public void setResultCallback(ResultCallback<? super R> callback, long maxTime, TimeUnit unit) {
        setResultCallback(callback);
    }
}

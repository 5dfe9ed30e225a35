// Stands in for Google Play services (common: a pending result that may already be done).
package com.google.android.gms.common.api;

public class OptionalPendingResult<R extends Result> extends PendingResult<R> {
    private final R result;

    public OptionalPendingResult(R result) {
        super(result);
        this.result = result;
    }

    public boolean isDone() {
        return true;
    }

    public R get() {
        return result;
    }
}

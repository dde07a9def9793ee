/*
 * Stand-in for Google Play services' PendingResult: the stand-in data layer answers at once, so
 * await() hands back the result it was made with.
 */
package com.google.android.gms.common.api;

public class PendingResult<R> {

    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public R await() {
        return mResult;
    }
}

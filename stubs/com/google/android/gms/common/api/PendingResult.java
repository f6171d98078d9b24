package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google Play services (see README): the result reaches its callback later, through
 * the main looper, as the real service's results do.
 */
public class PendingResult<R extends Result> {
    private final R result_;

    public PendingResult(R result) {
        result_ = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onResult(result_);
            }
        });
    }
}

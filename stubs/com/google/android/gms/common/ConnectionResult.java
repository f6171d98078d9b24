package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

/**
 * Stand-in for Google Play services (see README): a failed connection. Sign-in required has the
 * account screen as its resolution; the player's pick there is not rebuilt.
 */
public class ConnectionResult {
    public final static int SIGN_IN_REQUIRED = 4;

    private final int error_code_;

    public ConnectionResult(int error_code) {
        error_code_ = error_code;
    }

    public int getErrorCode() {
        return error_code_;
    }

    public boolean hasResolution() {
        return error_code_ == SIGN_IN_REQUIRED;
    }

    public void startResolutionForResult(Activity activity, int request_code)
            throws IntentSender.SendIntentException {
        activity.startActivityForResult(
                new Intent("com.google.android.gms.common.account.CHOOSE_ACCOUNT"), request_code);
    }
}

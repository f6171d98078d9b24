package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for Google Play services' client (see README). There is one local player, signed in
 * to Play Games on the device or not; connecting reports through the main looper.
 */
public class GoogleApiClient {
    /** Whether the local player is signed in on the device, as a pick on the account screen does. */
    public static boolean signed_in_on_device_ = false;

    public interface ConnectionCallbacks {
        void onConnected(Bundle connection_hint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final ConnectionCallbacks callbacks_;
        private final OnConnectionFailedListener failed_listener_;

        public Builder(Context context, ConnectionCallbacks callbacks,
                       OnConnectionFailedListener failed_listener) {
            callbacks_ = callbacks;
            failed_listener_ = failed_listener;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(callbacks_, failed_listener_);
        }
    }

    private final ConnectionCallbacks callbacks_;
    private final OnConnectionFailedListener failed_listener_;
    private boolean connected_ = false;
    private boolean connecting_ = false;

    private GoogleApiClient(ConnectionCallbacks callbacks,
                            OnConnectionFailedListener failed_listener) {
        callbacks_ = callbacks;
        failed_listener_ = failed_listener;
    }

    /** This does nothing while connected or connecting. */
    public void connect() {
        if (connected_ || connecting_) {
            return;
        }
        connecting_ = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (!connecting_) {
                    return;
                }
                connecting_ = false;
                connected_ = signed_in_on_device_;
                if (connected_) {
                    callbacks_.onConnected(null);
                } else {
                    failed_listener_.onConnectionFailed(
                            new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
                }
            }
        });
    }

    public void disconnect() {
        connected_ = false;
        connecting_ = false;
    }

    public boolean isConnected() {
        return connected_;
    }
}

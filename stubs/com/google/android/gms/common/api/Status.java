package com.google.android.gms.common.api;

/** Stand-in for Google Play services (see README): a call's outcome; codes up to 0 succeed. */
public final class Status {
    private final int status_code_;

    public Status(int status_code) {
        status_code_ = status_code;
    }

    public int getStatusCode() {
        return status_code_;
    }

    public boolean isSuccess() {
        return status_code_ <= 0;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + status_code_ + "}";
    }
}

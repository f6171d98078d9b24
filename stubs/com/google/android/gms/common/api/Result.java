package com.google.android.gms.common.api;

/** Stand-in for Google Play services (see README): what a call gives back. */
public interface Result {
    Status getStatus();
}

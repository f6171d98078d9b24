package com.google.android.gms.common.api;

/** Stand-in for Google Play services (see README): an OAuth scope that a client asks for. */
public final class Scope {
    private final String scope_uri_;

    public Scope(String scope_uri) {
        scope_uri_ = scope_uri;
    }
}

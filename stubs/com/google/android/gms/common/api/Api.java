package com.google.android.gms.common.api;

/** Stand-in for Google Play services (see README): an API that a client is built for. */
public final class Api {
}

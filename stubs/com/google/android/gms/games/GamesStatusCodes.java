package com.google.android.gms.games;

/** Stand-in for Google Play Games services (see README): the status codes that its results use. */
public final class GamesStatusCodes {
    public final static int STATUS_SNAPSHOT_NOT_FOUND = 4000;
    public final static int STATUS_SNAPSHOT_CONFLICT = 4004;
}

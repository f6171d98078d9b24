package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

/** Stand-in for Google Play Games services (see README): the device's one local player. */
public class Players {
    public final Player local_player_ = new Player("g00000000000000000001", "Local Player");

    public String getCurrentPlayerId(GoogleApiClient client) {
        return local_player_.getPlayerId();
    }
}

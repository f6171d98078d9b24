package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.snapshot.Snapshots;

/**
 * Stand-in for Google Play Games services, a sign-in service and game server that is not rebuilt
 * here (see README): each entry point keeps its state in memory for the process.
 */
public final class Games {
    public static final Api API = new Api();
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    public static final Players Players = new Players();
    public static final Achievements Achievements = new Achievements();
    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final Snapshots Snapshots = new Snapshots();

    /** Signs the local player out of Play Games on the device. */
    public static void signOut(GoogleApiClient client) {
        GoogleApiClient.signed_in_on_device_ = false;
    }
}

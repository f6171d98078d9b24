package com.google.android.gms.games.leaderboard;

/** Stand-in for Google Play Games services (see README): a leaderboard's time span and collection. */
public interface LeaderboardVariant {
    int TIME_SPAN_ALL_TIME = 2;
    int COLLECTION_SOCIAL = 1;
}

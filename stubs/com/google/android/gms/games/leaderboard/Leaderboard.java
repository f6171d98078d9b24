package com.google.android.gms.games.leaderboard;

/** Stand-in for Google Play Games services (see README): a leaderboard. */
public class Leaderboard {
    private final String leaderboard_id_;

    public Leaderboard(String leaderboard_id) {
        leaderboard_id_ = leaderboard_id;
    }

    public String getLeaderboardId() {
        return leaderboard_id_;
    }
}

package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

/** Stand-in for Google Play Games services (see README): a player's score on a leaderboard. */
public class LeaderboardScore {
    private final Player score_holder_;
    private final long raw_score_;

    public LeaderboardScore(Player score_holder, long raw_score) {
        score_holder_ = score_holder;
        raw_score_ = raw_score;
    }

    public Player getScoreHolder() {
        return score_holder_;
    }

    public long getRawScore() {
        return raw_score_;
    }
}

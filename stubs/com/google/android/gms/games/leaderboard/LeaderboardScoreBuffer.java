package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

/** Stand-in for Google Play Games services (see README): loaded scores. */
public final class LeaderboardScoreBuffer extends AbstractDataBuffer<LeaderboardScore> {
    public LeaderboardScoreBuffer(List<LeaderboardScore> scores) {
        super(scores);
    }
}

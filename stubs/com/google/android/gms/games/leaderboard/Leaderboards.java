/*
 * Unlike the real service, scores stay in the public best_scores_ map, the client goes unused, and
 * loadTopScores ignores span, collection and force_reload and returns an already finished success
 * result.
 */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play Games services (see README): each player's best score, by leaderboard
 * id. It keeps all-time scores only, and every player counts as one of the local player's circle.
 */
public class Leaderboards {
    public interface LoadScoresResult extends Result {
        Leaderboard getLeaderboard();

        LeaderboardScoreBuffer getScores();
    }

    public final Map<String, Map<Player, Long>> best_scores_ =
            new HashMap<String, Map<Player, Long>>();

    /** Keeps the player's best score on the leaderboard; other players' come through here too. */
    public void postScore(String leaderboard_id, Player player, long score) {
        if (!best_scores_.containsKey(leaderboard_id)) {
            best_scores_.put(leaderboard_id, new HashMap<Player, Long>());
        }
        Map<Player, Long> best = best_scores_.get(leaderboard_id);
        // A higher score always replaces the kept one and loadTopScores puts the highest first,
        // whereas the real service follows each leaderboard's own order, which may rank lower
        // scores better.
        if (!best.containsKey(player) || best.get(player) < score) {
            best.put(player, score);
        }
    }

    public void submitScore(GoogleApiClient client, String leaderboard_id, long score) {
        postScore(leaderboard_id, Games.Players.local_player_, score);
    }

    /** The highest scores first, at most max_results of them. */
    public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient client,
                                                         final String leaderboard_id, int span,
                                                         int leaderboard_collection,
                                                         int max_results, boolean force_reload) {
        final List<LeaderboardScore> top = new ArrayList<LeaderboardScore>();
        if (best_scores_.containsKey(leaderboard_id)) {
            for (Map.Entry<Player, Long> e : best_scores_.get(leaderboard_id).entrySet()) {
                top.add(new LeaderboardScore(e.getKey(), e.getValue()));
            }
        }
        Collections.sort(top, new Comparator<LeaderboardScore>() {
            public int compare(LeaderboardScore a, LeaderboardScore b) {
                return Long.compare(b.getRawScore(), a.getRawScore());
            }
        });
        return new PendingResult<LoadScoresResult>(new LoadScoresResult() {
            public Status getStatus() {
                return new Status(0);
            }

            public Leaderboard getLeaderboard() {
                return new Leaderboard(leaderboard_id);
            }

            public LeaderboardScoreBuffer getScores() {
                return new LeaderboardScoreBuffer(
                        top.subList(0, Math.min(max_results, top.size())));
            }
        });
    }

    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboard_id) {
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
                .putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboard_id);
    }

    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
    }
}

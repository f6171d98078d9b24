/*
 * Keeps achievements in memory; load returns frozen copies, so later changes never show in an
 * earlier load.
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play Games services (see README): the achievements defined for the game, as
 * the Play Console would give them, by id, with the local player's state.
 */
public class Achievements {
    public interface LoadAchievementsResult extends Result {
        AchievementBuffer getAchievements();
    }

    public final Map<String, Achievement> achievements_ = new LinkedHashMap<String, Achievement>();

    /**
     * force_reload and client are ignored in this stub; Play Games can bypass its cache on a
     * forced reload.
     */
    public PendingResult<LoadAchievementsResult> load(GoogleApiClient client,
                                                      boolean force_reload) {
        final List<Achievement> loaded = new ArrayList<Achievement>();
        for (Achievement a : achievements_.values()) {
            loaded.add(a.freeze());
        }
        return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult() {
            public Status getStatus() {
                return new Status(0);
            }

            public AchievementBuffer getAchievements() {
                return new AchievementBuffer(loaded);
            }
        });
    }

    public void unlock(GoogleApiClient client, String id) {
        Achievement a = achievements_.get(id);
        if (a != null) {
            a.state_ = Achievement.STATE_UNLOCKED;
        }
    }

    /** Steps never go down; an incremental achievement unlocks at its total. */
    public void setSteps(GoogleApiClient client, String id, int num_steps) {
        Achievement a = achievements_.get(id);
        if (a != null && num_steps > a.current_steps_) {
            a.current_steps_ = Math.min(num_steps, a.getTotalSteps());
            if (a.current_steps_ == a.getTotalSteps()) {
                a.state_ = Achievement.STATE_UNLOCKED;
            }
        }
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
    }
}

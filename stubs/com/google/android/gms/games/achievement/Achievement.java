/*
 * A plain mutable class here, unlike Play Games, where Achievement is an interface; Achievements
 * changes its package-private steps and state directly.
 */
package com.google.android.gms.games.achievement;

/** Stand-in for Google Play Games services (see README): an achievement and the player's state. */
public class Achievement {
    public final static int TYPE_STANDARD = 0;
    public final static int TYPE_INCREMENTAL = 1;
    public final static int STATE_UNLOCKED = 0;
    public final static int STATE_REVEALED = 1;

    private final String achievement_id_;
    private final int type_;
    private final int total_steps_;
    int current_steps_ = 0;
    int state_ = STATE_REVEALED;

    public Achievement(String achievement_id, int type, int total_steps) {
        achievement_id_ = achievement_id;
        type_ = type;
        total_steps_ = total_steps;
    }

    public String getAchievementId() {
        return achievement_id_;
    }

    public int getType() {
        return type_;
    }

    public int getTotalSteps() {
        return total_steps_;
    }

    public int getCurrentSteps() {
        return current_steps_;
    }

    public int getState() {
        return state_;
    }

    /** A copy that stays usable once its buffer is released. */
    public Achievement freeze() {
        Achievement copy = new Achievement(achievement_id_, type_, total_steps_);
        copy.current_steps_ = current_steps_;
        copy.state_ = state_;
        return copy;
    }
}

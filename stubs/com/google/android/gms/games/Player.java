package com.google.android.gms.games;

/** Stand-in for Google Play Games services (see README): a player. */
public class Player {
    private final String player_id_;
    private final String display_name_;

    public Player(String player_id, String display_name) {
        player_id_ = player_id;
        display_name_ = display_name;
    }

    public String getPlayerId() {
        return player_id_;
    }

    public String getDisplayName() {
        return display_name_;
    }
}

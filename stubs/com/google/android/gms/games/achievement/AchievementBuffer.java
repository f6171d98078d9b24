package com.google.android.gms.games.achievement;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

/** Stand-in for Google Play Games services (see README): loaded achievements. */
public final class AchievementBuffer extends AbstractDataBuffer<Achievement> {
    public AchievementBuffer(List<Achievement> achievements) {
        super(achievements);
    }
}

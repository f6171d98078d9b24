/*
 * Connects the native game code (Native) to the Google Play Games services API: sign-in through
 * GameHelper, achievements, leaderboards and saved-game snapshots. onCreate must run first,
 * because it creates game_helper_ and fills the lookup maps that the other methods read. Each
 * request goes out as a PendingResult, and its callback hands the follow-up work to
 * JLamb.addMainThreadTask, so fields such as achievement_info_ and current_snapshot_counter_ are
 * written from those tasks. The show methods queue their screen in post_signin_screen_ when the
 * player is signed out, and onSignInSucceeded opens it. A save keeps its pending data in fields
 * until the opened snapshot is committed or discarded.
 */
package com.fenvolia.lamb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.fenvolia.lamb.gpgs.GameHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Passed to GameHelper.setup in onCreate as its listener, so onSignInSucceeded and onSignInFailed
 * are called here.
 */
public class JGames implements GameHelper.GameHelperListener {
    /**
     * Integer slots that native code uses to name leaderboards; onCreate binds each slot to a
     * service leaderboard ID through addLeaderboard.
     */
    public final static int kLeaderboard_BestHeight = 0;
    public final static int kLeaderboard_TotalHeight = 1;

    /**
     * The snapshot picker's request code, kept apart from GameHelper.RC_RESOLVE and from the 0
     * used by the other screens.
     */
    public final static int kSnapshotIntentId = 9003;
    /**
     * Delay in milliseconds that onStart waits before it calls GameHelper.onStart.
     */
    public final static int kStartDelay = 500;

    /**
     * Null until onCreate runs; onStop is the only method that checks for null before using it.
     */
    private GameHelper game_helper_;
    /**
     * Screen to open after a sign-in that a show method started. Only the most recent request is
     * kept; it is cleared after it runs or when sign-in fails.
     */
    private Runnable post_signin_screen_ = null;
    /**
     * Reverse of id_to_leaderboard_, used by scores_listener_ to turn a returned leaderboard ID
     * back into its integer slot.
     */
    private Map<String, Integer> leaderboard_to_id_ =
            new HashMap<String, Integer>();
    private Map<Integer, String> id_to_leaderboard_ =
            new HashMap<Integer, String>();
    /**
     * Maps the game's achievement key to the service achievement ID; onCreate fills it.
     */
    private Map<String, String> achievements_ = new HashMap<String, String>();
    /**
     * Keyed by service ID, not by game key. It stays null until the first successful fetch, and
     * setAchievementProgress does nothing while it is null.
     */
    private Map<String, Achievement> achievement_info_ = null;

    /**
     * Receives the result of fetchAchievements. On success the main-thread task builds a new map
     * and replaces the old one, so a refetch never mixes old and new entries.
     */
    ResultCallback<Achievements.LoadAchievementsResult>
            fetch_achievement_result_ =
            new ResultCallback<Achievements.LoadAchievementsResult>() {
                public void onResult(
                        final Achievements.LoadAchievementsResult result) {
                    if (!result.getStatus().isSuccess()) {
                        Native.log("Failed to fetch achievements");
                        Native.log("  status = " + result.getStatus());
                    } else {
                        final AchievementBuffer achievements =
                                result.getAchievements();
                        JLamb.addMainThreadTask(new Runnable() {
                            public void run() {
                                achievement_info_ =
                                        new HashMap<String, Achievement>();
                                for (Achievement a : achievements) {
                                    // freeze() makes a copy that does not depend on the buffer.
                                    // Without it the entries would become unusable after release()
                                    // frees the buffer below.
                                    achievement_info_.put(a.getAchievementId(),
                                            a.freeze());
                                }
                                achievements.release();
                            }
                        });
                    }
                }
            };

    /**
     * Receives the result of fetchFriendScores and passes each row to Native, followed by an end
     * marker. Failed loads are dropped without a log line or an end marker.
     */
    ResultCallback<Leaderboards.LoadScoresResult>
            scores_listener_ =
            new ResultCallback<Leaderboards.LoadScoresResult>() {
                @Override
                public void onResult(
                        final Leaderboards.LoadScoresResult result) {
                    final Status status = result.getStatus();
                    if (status.isSuccess()) {
                        final Leaderboard leaderboard = result.getLeaderboard();
                        final LeaderboardScoreBuffer scores =
                                result.getScores();

                        // Looked up on the callback thread, before the task is queued, so the task
                        // captures a plain int slot.
                        final int lbid =
                                    leaderboard_to_id_.get(
                                            leaderboard.getLeaderboardId());
                        // The signed-in player's ID, read so the loop below can skip the player's
                        // own row.
                        final String current_id =
                                Games.Players.getCurrentPlayerId(
                                    game_helper_.getApiClient());

                        JLamb.addMainThreadTask(new Runnable() {
                            public void run() {
                                int num_scores = scores.getCount();
                                for (int i = 0; i < num_scores; i++) {
                                    LeaderboardScore ls = scores.get(i);
                                    Player p = ls.getScoreHolder();
                                    // Of the at most 10 rows requested, the player's own row is
                                    // skipped, so native code receives only other players.
                                    if (p.getPlayerId().equals(current_id))
                                        continue;
                                    String id = p.getPlayerId();
                                    String name = p.getDisplayName();
                                    // getRawScore returns a long; the cast keeps only the low 32
                                    // bits.
                                    int score = (int)ls.getRawScore();
                                    Native.addFriendScore(lbid, id, name, score);
                                }
                                // Releasing after the loop is required, because every
                                // LeaderboardScore and Player read above is backed by the buffer.
                                scores.release();
                                // Marks the end of the score list
                                Native.addFriendScore(-1, "", "", -1);
                            }
                        });
                    }
                }
            };


    private Activity activity_;
    /**
     * The pending save that saveSnapshot records and commitSnapshot writes. A newer saveSnapshot
     * call overwrites these fields before an earlier open completes.
     */
    private String current_snapshot_token_ = null;
    private byte[] current_snapshot_data_ = null;
    private float current_snapshot_playtime_ = 0;
    private int current_snapshot_progress_ = 0;
    /**
     * Number of conflict retries asked of native code since the last successful open; capped at 5
     * and reset to 0 when an open succeeds.
     */
    private int num_retries_ = 0;

    /**
     * Raised by one for each saveSnapshot call. Each open callback compares it with the value it
     * captured, to tell whether a newer save was started meanwhile.
     */
    private int current_snapshot_counter_ = 0;
    /**
     * Last frame from takeSnapshot, used as the cover image of every later commit until it is
     * replaced.
     */
    private Bitmap snapshot_screenshot_ = null;

    public JGames(Activity _activity) {
        activity_ = _activity;
    }

    /**
     * Writes the pending bytes into the opened snapshot, copies its existing metadata and then
     * replaces the description, play time and cover image. Progress 42 gives the description
     * "Unlock progress: 42%". The play time is cast from float to long milliseconds, so 1234.9
     * becomes 1234. Does nothing when the player is signed out.
     */
    private void commitSnapshot(Snapshot snapshot) {
        if (game_helper_.isSignedIn()) {
            Native.log("Commiting snapshot");
            snapshot.writeBytes(current_snapshot_data_);
            SnapshotMetadataChange.Builder smcb =
                    new SnapshotMetadataChange.Builder();
            smcb.fromMetadata(snapshot.getMetadata());
            smcb.setDescription("Unlock progress: " +
                current_snapshot_progress_ + "%");
            smcb.setPlayedTimeMillis((long)current_snapshot_playtime_);
            if (snapshot_screenshot_ != null) {
                smcb.setCoverImage(snapshot_screenshot_);
            } else {
                Native.log("  No Screenshot!");
            }
            SnapshotMetadataChange snapshot_metadata_change =
                    smcb.build();
            Games.Snapshots.commitAndClose(game_helper_.getApiClient(),
                    snapshot,
                    snapshot_metadata_change);
        }
    }

    /**
     * A second call with the same key replaces the earlier service ID.
     */
    public void addAchievement(String id, String value) {
        achievements_.put(id, value);
    }

    /**
     * Fills both directions. Binding a slot again replaces its ID in id_to_leaderboard_, but the
     * old ID stays in leaderboard_to_id_.
     */
    public void addLeaderboard(int id, String value) {
        leaderboard_to_id_.put(value, id);
        id_to_leaderboard_.put(id, value);
    }

    /**
     * Called from onSignInSucceeded. The false argument means the service may answer from its
     * cache instead of forcing a reload. The result arrives at fetch_achievement_result_.
     */
    public void fetchAchievements() {
        if (game_helper_.isSignedIn()) {
            PendingResult<Achievements.LoadAchievementsResult> ar =
                    Games.Achievements.load(game_helper_.getApiClient(), false);
            ar.setResultCallback(fetch_achievement_result_);
        }
    }

    /**
     * Asks for the top 10 all-time scores among the player's social circle, allowing cached data.
     * The rows reach native code through scores_listener_.
     */
    public void fetchFriendScores(int leaderboard) {
        if (game_helper_.isSignedIn()) {
            final String leaderboard_id = leaderboardID(leaderboard);
            PendingResult<Leaderboards.LoadScoresResult> scores =
                    Games.Leaderboards.loadTopScores(
                            game_helper_.getApiClient(),
                            leaderboard_id,
                            LeaderboardVariant.TIME_SPAN_ALL_TIME,
                            LeaderboardVariant.COLLECTION_SOCIAL,
                            10, false);
            scores.setResultCallback(scores_listener_);
        }
    }

    public boolean handleActivityResult(int request_code, int response_code,
                                        Intent intent) {
        Native.log("activity result: " + request_code);
        boolean handled = true;
        // Results for the snapshot picker and for GameHelper.RC_RESOLVE count as handled, even when
        // the picker was cancelled. Every other code, including the 0 used by the show methods,
        // returns false.
        if (request_code == kSnapshotIntentId) {
            // A snapshot is opened only when the picker returned RESULT_OK together with the
            // metadata extra; a cancel or a new-save choice just falls through as handled.
            if (intent != null && intent.getExtras() != null) {
                if (response_code == Activity.RESULT_OK && intent.hasExtra(
                        "com.google.android.gms.games.SNAPSHOT_METADATA")) {
                    Bundle extras = intent.getExtras();
                    SnapshotMetadata metadata = (SnapshotMetadata)
                            extras.getParcelable(
                                    "com.google.android.gms.games.SNAPSHOT_METADATA");
                    // The unique name identifies the snapshot; saveSnapshot passes its token as
                    // the same name.
                    final String sid = metadata.getUniqueName();
                    JLamb.addMainThreadTask(new Runnable() {
                        public void run() {
                            // Opened with createIfNotFound false so that only an existing snapshot
                            // is loaded; the bytes go to native code in open_snapshot_callback_.
                            PendingResult<Snapshots.OpenSnapshotResult> osresult =
                                Games.Snapshots.open(game_helper_.getApiClient(),
                                    sid, false);
                            osresult.setResultCallback(open_snapshot_callback_);
                        }
                    });
                }
            }
        } else if (request_code == GameHelper.RC_RESOLVE) {
            // Sign-in resolution result
            try {
                // Lets GameHelper finish the sign-in resolution. Any exception is printed and
                // swallowed, and the result still counts as handled.
                game_helper_.onActivityResult(request_code, response_code,
                        intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            handled = false;
        }
        return handled;
    }

    public boolean isSignedIn() {
        return game_helper_.isSignedIn();
    }

    /**
     * Returns null for a slot that was never registered.
     */
    public String leaderboardID(int id) {
        return id_to_leaderboard_.get(id);
    }

    /**
     * A random UUID with its four hyphens removed, which leaves 32 hexadecimal characters out of
     * the 36.
     */
    public String newSnapshotID() {
        String uuid = UUID.randomUUID().toString();
        uuid = uuid.replace("-","");
        return uuid;
    }

    /**
     * The leaderboards and achievements are registered before GameHelper is created, so the maps
     * are full before any sign-in callback can read them.
     */
    public void onCreate(Bundle savedInstanceState) {
        addLeaderboard(kLeaderboard_BestHeight, "CgkI5uyH9PQIEAIQAQ");
        addLeaderboard(kLeaderboard_TotalHeight, "CgkI5uyH9PQIEAIQAg");

        //achievements

        addAchievement("com.fenvolia.nuts.total_height_100m", "CgkI5uyH9PQIEAIQAw");
        addAchievement("com.fenvolia.nuts.total_height_1km", "CgkI5uyH9PQIEAIQBA");
        addAchievement("com.fenvolia.nuts.total_height_10km", "CgkI5uyH9PQIEAIQBQ");
        addAchievement("com.fenvolia.nuts.total_height_100km", "CgkI5uyH9PQIEAIQBg");
        addAchievement("com.fenvolia.nuts.total_height_1000km", "CgkI5uyH9PQIEAIQBw");

        addAchievement("com.fenvolia.nuts.height_250m", "CgkI5uyH9PQIEAIQCA");
        addAchievement("com.fenvolia.nuts.height_500m", "CgkI5uyH9PQIEAIQCQ");
        addAchievement("com.fenvolia.nuts.height_1000m", "CgkI5uyH9PQIEAIQCg");
        addAchievement("com.fenvolia.nuts.height_2000m", "CgkI5uyH9PQIEAIQCw");
        addAchievement("com.fenvolia.nuts.height_3000m", "CgkI5uyH9PQIEAIQDA");
        addAchievement("com.fenvolia.nuts.height_5000m", "CgkI5uyH9PQIEAIQDQ");

        addAchievement("com.fenvolia.nuts.branches_25", "CgkI5uyH9PQIEAIQDg");
        addAchievement("com.fenvolia.nuts.branches_50", "CgkI5uyH9PQIEAIQDw");
        addAchievement("com.fenvolia.nuts.branches_100", "CgkI5uyH9PQIEAIQEA");
        addAchievement("com.fenvolia.nuts.branches_250", "CgkI5uyH9PQIEAIQEQ");
        addAchievement("com.fenvolia.nuts.branches_500", "CgkI5uyH9PQIEAIQEg");
        addAchievement("com.fenvolia.nuts.branches_1000", "CgkI5uyH9PQIEAIQEw");

        addAchievement("com.fenvolia.nuts.quest", "CgkI5uyH9PQIEAIQFA");

        addAchievement("com.fenvolia.nuts.CollectCoins0", "CgkI5uyH9PQIEAIQFQ");
        addAchievement("com.fenvolia.nuts.CollectCoins1", "CgkI5uyH9PQIEAIQFg");
        addAchievement("com.fenvolia.nuts.CollectCoins2", "CgkI5uyH9PQIEAIQFw");
        addAchievement("com.fenvolia.nuts.CollectCoins3", "CgkI5uyH9PQIEAIQGA");
        addAchievement("com.fenvolia.nuts.CollectCoins4", "CgkI5uyH9PQIEAIQGQ");
        addAchievement("com.fenvolia.nuts.CollectCoins5", "CgkI5uyH9PQIEAIQGg");
        addAchievement("com.fenvolia.nuts.CollectCoins6", "CgkI5uyH9PQIEAIQGw");

        addAchievement("com.fenvolia.nuts.CollectFireballs0", "CgkI5uyH9PQIEAIQHA");
        addAchievement("com.fenvolia.nuts.CollectFireballs1", "CgkI5uyH9PQIEAIQHQ");
        addAchievement("com.fenvolia.nuts.CollectFireballs2", "CgkI5uyH9PQIEAIQHg");
        addAchievement("com.fenvolia.nuts.CollectFireballs3", "CgkI5uyH9PQIEAIQHw");

        addAchievement("com.fenvolia.nuts.Quest0", "CgkI5uyH9PQIEAIQIA");
        addAchievement("com.fenvolia.nuts.Quest1", "CgkI5uyH9PQIEAIQIQ");
        addAchievement("com.fenvolia.nuts.Quest2", "CgkI5uyH9PQIEAIQIg");

        addAchievement("com.fenvolia.nuts.NoCoins0", "CgkI5uyH9PQIEAIQIw");
        addAchievement("com.fenvolia.nuts.NoCoins1", "CgkI5uyH9PQIEAIQJA");
        addAchievement("com.fenvolia.nuts.NoCoins2", "CgkI5uyH9PQIEAIQJQ");
        addAchievement("com.fenvolia.nuts.NoCoins3", "CgkI5uyH9PQIEAIQJg");
        addAchievement("com.fenvolia.nuts.NoCoins4", "CgkI5uyH9PQIEAIQJw");

        addAchievement("com.fenvolia.nuts.NoBranch0", "CgkI5uyH9PQIEAIQKA");
        addAchievement("com.fenvolia.nuts.NoBranch1", "CgkI5uyH9PQIEAIQKQ");
        addAchievement("com.fenvolia.nuts.NoBranch2", "CgkI5uyH9PQIEAIQKg");
        addAchievement("com.fenvolia.nuts.NoBranch3", "CgkI5uyH9PQIEAIQKw");
        addAchievement("com.fenvolia.nuts.NoBranch4", "CgkI5uyH9PQIEAIQLA");
        addAchievement("com.fenvolia.nuts.NoBranch5", "CgkI5uyH9PQIEAIQLQ");

        addAchievement("com.fenvolia.nuts.Quest3", "CgkI5uyH9PQIEAIQLg");

        // Requests both the games and the snapshot clients. Calling setup(this) makes this object
        // the listener that receives the sign-in outcome.
        Native.log("Starting GPGS...");
        game_helper_ = new GameHelper(activity_,
                GameHelper.CLIENT_GAMES | GameHelper.CLIENT_SNAPSHOT);
        game_helper_.enableDebugLog(true);
        game_helper_.setup(this);
    }

    @Override
    public void onSignInFailed() {
        Native.log("GPGS signin failed");
        post_signin_screen_ = null;
        JLamb.addMainThreadTask(new Runnable() {
            public void run() {
                Native.onGPGSSignIn(false);
            }
        });
    }

    @Override
    public void onSignInSucceeded() {
        Native.log("GPGS signin succeeded");
        JLamb.addMainThreadTask(new Runnable() {
            public void run() {
                fetchAchievements();
                Native.onGPGSSignIn(true);
                if (post_signin_screen_ != null) {
                    post_signin_screen_.run();
                    post_signin_screen_ = null;
                }
            }
        });
    }

    public void onStart() {
        // Each call starts a new Timer. After kStartDelay ms (500) the Timer thread hands
        // GameHelper.onStart back to the UI thread, and then ends.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                activity_.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        game_helper_.onStart(activity_);
                    }
                });
                timer.cancel();
            }
        }, kStartDelay);
    }

    public void onStop() {
        // Guards against onStop arriving before onCreate has created the helper.
        if (game_helper_ != null) {
            game_helper_.onStop();
        }
    }

    /**
     * Dropped without notice when the player is signed out.
     */
    public void reportScore(int leaderboard, int points) {
        if (game_helper_.isSignedIn()) {
            final String leaderboard_id = leaderboardID(leaderboard);
            Games.Leaderboards.submitScore(game_helper_.getApiClient(),
                    leaderboard_id, points);
        }
    }

    /**
     * The data are kept in fields rather than in the callback, so the commit writes whatever the
     * latest call stored. The open uses createIfNotFound true, so a new token creates a new
     * snapshot. For example, save A sets the counter to 1 and save B sets it to 2 before A's open
     * returns; A's task sees 2 != 1 and discards, while B's task commits B's data.
     */
    public void saveSnapshot(String token, byte[] data, float playtime, int progress) {
        if (game_helper_.isSignedIn()) {
            Native.log("Saving snapshot " + token);

            current_snapshot_data_ = data;
            current_snapshot_playtime_ = playtime;
            current_snapshot_progress_ = progress;
            current_snapshot_token_ = token;
            current_snapshot_counter_ += 1;
            final int counter = current_snapshot_counter_;

            ResultCallback<Snapshots.OpenSnapshotResult> callback =
                    new ResultCallback<Snapshots.OpenSnapshotResult>() {
                @Override
                public void onResult(final Snapshots.OpenSnapshotResult result) {
                    if (!result.getStatus().isSuccess()) {
                        Native.log("Failed to open snapshot, not saving");
                        Native.log("  status = " + result.getStatus());
                        // On a conflict, native code is asked to make a new token, at most 5 times
                        // until an open succeeds again; after that, conflicts are only logged.
                        if (result.getStatus().getStatusCode()
                                == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
                            JLamb.addMainThreadTask(new Runnable() {
                                public void run() {
                                    if (num_retries_ < 5) {
                                        Native.log("  Generating new Snapshot token and trying again");
                                        Native.forceNewSnapshotToken();
                                        num_retries_++;
                                    }
                                }
                            });
                        }
                    } else {
                        final Snapshot snapshot = result.getSnapshot();
                        final SnapshotMetadata metadata = snapshot.getMetadata();
                        JLamb.addMainThreadTask(new Runnable() {
                            @Override
                            public void run() {
                                // A successful open resets the conflict retry count.
                                num_retries_ = 0;
                                String metadata_uid = metadata.getUniqueName();
                                // A newer saveSnapshot call since this one means this opened
                                // snapshot is closed without writing, leaving the commit to the
                                // newer call's callback.
                                if (current_snapshot_counter_ != counter) {
                                    Native.log("Another save queued while trying to commit snapshot, skipping.\n");
                                    Games.Snapshots.discardAndClose(game_helper_.getApiClient(),
                                            snapshot);
                                } else if (metadata_uid.equals(current_snapshot_token_)) {
                                    commitSnapshot(snapshot);
                                }
                            }
                        });
                    }
                }
            };
            PendingResult<Snapshots.OpenSnapshotResult> osresult =
                    Games.Snapshots.open(game_helper_.getApiClient(),token,true);
            osresult.setResultCallback(callback);
        }
    }

    /**
     * progress is a fraction where 1.0 means complete; at 1.0 or above the achievement is
     * unlocked. Below that, the steps are total_steps * progress truncated, and they are sent only
     * when they would rise. With 50 total steps and progress 0.33 this gives 16; if 16 steps are
     * already recorded, nothing is sent. The method does nothing, even at 1.0, until
     * achievement_info_ has loaded.
     */
    public void setAchievementProgress(String achievement, float progress) {
        if (game_helper_.isSignedIn() && achievement_info_ != null) {
            if (progress >= 1.0f) {
                unlockAchievement(achievement);
            } else {
                String id = achievements_.get(achievement);
                if (id != null) {
                    Achievement a = achievement_info_.get(id);
                    if (a != null) {
                        int total_steps = a.getTotalSteps();
                        int current_steps = a.getCurrentSteps();
                        int new_steps = (int)(total_steps * progress);
                        if (new_steps > current_steps) {
                            Games.Achievements.setSteps(
                                    game_helper_.getApiClient(), id, new_steps);
                        }
                    }
                }
            }
        }
    }

    /**
     * Opened with request code 0, so handleActivityResult returns false for its result. When the
     * player is signed out, the screen is queued and a user sign-in is started on the UI thread.
     */
    public void showAchievements() {
        final Runnable show_screen = new Runnable() {
            public void run() {
                activity_.startActivityForResult(Games.Achievements.getAchievementsIntent(game_helper_.getApiClient()),0);
            }
        };
        if (!game_helper_.isSignedIn()) {
            Native.log("GPGS: Auto-signing in user");
            post_signin_screen_ = show_screen;
            activity_.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    game_helper_.beginUserInitiatedSignIn();
                }
            });
        } else {
            show_screen.run();
        }
    }

    /**
     * The leaderboard's ID is looked up when the screen opens, which may be after sign-in. The
     * sign-in handling matches showAchievements.
     */
    public void showLeaderboard(final int lbid) {
        final Runnable show_screen = new Runnable() {
            public void run() {
                String id = leaderboardID(lbid);
                activity_.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(game_helper_.getApiClient(),id),0);
            }
        };
        if (!game_helper_.isSignedIn()) {
            Native.log("GPGS: Auto-signing in user");
            post_signin_screen_ = show_screen;
            activity_.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    game_helper_.beginUserInitiatedSignIn();
                }
            });
        } else {
            show_screen.run();
        }
    }

    /**
     * Opens the screen that lists all leaderboards, with the same sign-in handling and request
     * code 0 as showAchievements.
     */
    public void showLeaderboards() {
        final Runnable show_screen = new Runnable() {
            public void run() {
                activity_.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(game_helper_.getApiClient()),0);
            }
        };
        if (!game_helper_.isSignedIn()) {
            Native.log("GPGS: Auto-signing in user");
            post_signin_screen_ = show_screen;
            activity_.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    game_helper_.beginUserInitiatedSignIn();
                }
            });
        } else {
            show_screen.run();
        }
    }

    /**
     * Opens the saved-game picker with the add and delete buttons enabled. The result comes back
     * under kSnapshotIntentId, and handleActivityResult loads the chosen snapshot.
     */
    public void showSnapshotIntent() {
        final Runnable show_screen = new Runnable() {
            public void run() {
                // Passed as the display limit; the Snapshots API treats -1 as no limit.
                final int MaxSnapshots = -1;
                Intent i = Games.Snapshots.getSelectSnapshotIntent(
                        game_helper_.getApiClient(), "Nuts! Saved Games", true,
                        true, MaxSnapshots);
                activity_.startActivityForResult(i, kSnapshotIntentId);
            }
        };
        if (!game_helper_.isSignedIn()) {
            Native.log("GPGS: Auto-signing in user");
            post_signin_screen_ = show_screen;
            activity_.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    game_helper_.beginUserInitiatedSignIn();
                }
            });
        } else {
            show_screen.run();
        }
    }

    /**
     * Does not queue a screen, so success only fetches achievements and notifies native code.
     */
    public void signIn() {
        Native.log("[GPGS] Triggering manual signin");
        if (!isSignedIn()) {
            game_helper_.beginUserInitiatedSignIn();
        }
    }

    public void signOut() {
        Native.log("[GPGS] Triggering manual signout");
        if (isSignedIn()) {
            game_helper_.signOut();
        }
    }

    /**
     * data holds width * height packed ARGB pixels, row by row; 320 by 240 needs 76800 ints. The
     * bitmap is kept for the next commit rather than written now.
     */
    public void takeSnapshot(int[] data, int width, int height) {
        snapshot_screenshot_ = Bitmap.createBitmap(
                data,width,height,Bitmap.Config.ARGB_8888);
    }

    /**
     * When the fetched info is missing, this falls back to unlock. An incremental achievement is
     * completed by setting its steps to the total.
     */
    public void unlockAchievement(String achievement) {
        if (game_helper_.isSignedIn()) {
            String id = achievements_.get(achievement);
            Achievement a = achievement_info_ != null ? achievement_info_.get(id) : null;
            if (a == null) {
                Games.Achievements.unlock(game_helper_.getApiClient(), id);
            } else {
                if (a.getType() == Achievement.TYPE_INCREMENTAL) {
                    int total_steps = a.getTotalSteps();
                    Games.Achievements.setSteps(game_helper_.getApiClient(),
                            id, total_steps);
                } else {
                    Games.Achievements.unlock(game_helper_.getApiClient(), id);
                }
            }
        }
    }

    /**
     * Load path for a snapshot picked in the picker: the full contents go to native code, then the
     * snapshot is discarded and closed, since nothing in it was changed.
     */
    ResultCallback<Snapshots.OpenSnapshotResult> open_snapshot_callback_ =
            new ResultCallback<Snapshots.OpenSnapshotResult>() {
        public void onResult(final Snapshots.OpenSnapshotResult result) {
            if (!result.getStatus().isSuccess()) {
                Native.log("Failed to open snapshot for loading");
                Native.log("  status = " + result.getStatus());
            } else {
                final Snapshot snapshot = result.getSnapshot();
                JLamb.addMainThreadTask(new Runnable() {
                    @Override
                    public void run() {
                        Native.loadSnapshot(snapshot.readFully());
                        Games.Snapshots.discardAndClose(game_helper_.getApiClient(), snapshot);
                    }
                });
            }
        }
    };
}

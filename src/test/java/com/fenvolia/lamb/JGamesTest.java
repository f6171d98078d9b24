/*
 * Drives JLamb's JGames through the stub Play Games services and reads back the calls it made to
 * Native. Each test builds a fresh activity after setUp clears the stubs' static state. Results
 * the stubs post to the main looper only arrive when a helper runs idle(). signIn and
 * answerAccountScreen act for the player at the account screen, and define registers achievements
 * for the stub to serve.
 */
package com.fenvolia.lamb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.fenvolia.lamb.gpgs.GameHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What JGames does, driven as the native game would, from JLamb built by Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class JGamesTest {
    /**
     * The leaderboard id that JGames.kLeaderboard_BestHeight is expected to map to, checked in
     * intents and posted scores.
     */
    private static final String kBestHeight = "CgkI5uyH9PQIEAIQAQ";
    private static final String kMetadataExtra = "com.google.android.gms.games.SNAPSHOT_METADATA";

    private ActivityController<JLamb> controller_;
    private JLamb activity_;
    private JGames games_;

    /**
     * The stub services keep their state in static fields for the whole process, so each test
     * starts by emptying them and the received calls.
     */
    @Before
    public void setUp() {
        Native.received_.clear();
        GoogleApiClient.signed_in_on_device_ = false;
        Games.Achievements.achievements_.clear();
        Games.Leaderboards.best_scores_.clear();
        Games.Snapshots.stored_.clear();
        Games.Snapshots.changed_elsewhere_.clear();
        controller_ = Robolectric.buildActivity(JLamb.class).create();
        activity_ = controller_.get();
        games_ = activity_.games_;
    }

    /**
     * Runs every task queued on the main looper, which is where the stubs deliver connection
     * results and PendingResult callbacks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Keeps the calls whose text starts with the given prefix, in the order Native received them.
     */
    private static List<String> received(String call) {
        List<String> calls = new ArrayList<String>();
        for (String c : Native.received_) {
            if (c.startsWith(call)) {
                calls.add(c);
            }
        }
        return calls;
    }

    /**
     * Each call takes the next started activity off Robolectric's list, so null means no screen
     * was opened since the last call.
     */
    private IntentForResult nextScreen() {
        return shadowOf(activity_).getNextStartedActivityForResult();
    }

    /** The player answers the account screen; a pick there signs them in on the device. */
    private void answerAccountScreen(int result) {
        // Runs the posted connect, whose failure opens the account screen that is read next.
        idle();
        IntentForResult screen = nextScreen();
        assertEquals(GameHelper.RC_RESOLVE, screen.requestCode);
        // Set before the result arrives, because GameHelper answers OK with another connect, which
        // succeeds only if the player is signed in on the device.
        GoogleApiClient.signed_in_on_device_ = result == Activity.RESULT_OK;
        shadowOf(activity_).receiveResult(screen.intent, result, null);
        idle();
    }

    private void signIn() {
        games_.signIn();
        answerAccountScreen(Activity.RESULT_OK);
    }

    /**
     * Registers the achievement with the stub and returns the live object, whose steps and state
     * the stub's unlock and setSteps change.
     */
    private Achievement define(String id, int type, int total_steps) {
        Achievement a = new Achievement(id, type, total_steps);
        Games.Achievements.achievements_.put(id, a);
        return a;
    }

    /**
     * Polls every 50 ms for up to 5000 ms, about 100 rounds, running the looper each time so the
     * delayed connect can report.
     */
    private void start() throws InterruptedException {
        controller_.start();
        // GameHelper.onStart comes kStartDelay ms later, from JGames's Timer thread.
        for (int waited = 0; received("onGPGSSignIn").isEmpty() && waited < 5000; waited += 50) {
            Thread.sleep(50);
            idle();
        }
    }

    @Test
    public void startSignsInAPlayerAlreadySignedInOnTheDevice() throws Exception {
        GoogleApiClient.signed_in_on_device_ = true;
        Achievement height = define("CgkI5uyH9PQIEAIQAw", Achievement.TYPE_INCREMENTAL, 100);
        start();
        assertEquals("log: Starting GPGS...", Native.received_.get(0));
        assertEquals(Arrays.asList("onGPGSSignIn(true)"), received("onGPGSSignIn"));
        // Progress needs the fetched achievements.
        games_.setAchievementProgress("com.fenvolia.nuts.total_height_100m", 0.5f);
        // Half of 100 steps gives 50.
        assertEquals(50, height.getCurrentSteps());
        // Stopping the activity disconnects the client.
        controller_.stop();
        assertFalse(games_.isSignedIn());
    }

    @Test
    public void startWithAPlayerNeverSignedInFailsWithoutAScreen() throws Exception {
        start();
        assertEquals(Arrays.asList("onGPGSSignIn(false)"), received("onGPGSSignIn"));
        // A start-time connect is not user initiated, so its failure opens no account screen.
        assertNull(nextScreen());
    }

    @Test
    public void playerSignsInThroughTheAccountScreenAndOut() {
        signIn();
        assertTrue(games_.isSignedIn());
        assertEquals(Arrays.asList("onGPGSSignIn(true)"), received("onGPGSSignIn"));
        // Already connected, so the stub's connect does nothing and no second screen opens.
        games_.signIn();
        idle();
        assertNull(nextScreen());
        games_.signOut();
        assertFalse(games_.isSignedIn());
        // signOut also signs the player out on the device through Games.signOut.
        assertFalse(GoogleApiClient.signed_in_on_device_);
    }

    @Test
    public void cancelledAccountScreenFailsTheSignIn() {
        games_.signIn();
        answerAccountScreen(Activity.RESULT_CANCELED);
        assertFalse(games_.isSignedIn());
        assertEquals(Arrays.asList("onGPGSSignIn(false)"), received("onGPGSSignIn"));
    }

    @Test
    public void achievementsUnlockAndProgress() {
        Achievement branches = define("CgkI5uyH9PQIEAIQDg", Achievement.TYPE_STANDARD, 0);
        Achievement height = define("CgkI5uyH9PQIEAIQAw", Achievement.TYPE_INCREMENTAL, 10);
        Achievement coins = define("CgkI5uyH9PQIEAIQFQ", Achievement.TYPE_INCREMENTAL, 10);
        signIn();
        games_.setAchievementProgress("com.fenvolia.nuts.total_height_100m", 0.37f);
        // 0.37 of 10 steps is 3.7, which becomes 3.
        assertEquals(3, height.getCurrentSteps());
        games_.unlockAchievement("com.fenvolia.nuts.branches_25");
        assertEquals(Achievement.STATE_UNLOCKED, branches.getState());
        // A fraction of 1 reaches all 10 steps, which unlocks the incremental achievement.
        games_.setAchievementProgress("com.fenvolia.nuts.CollectCoins0", 1f);
        assertEquals(10, coins.getCurrentSteps());
        assertEquals(Achievement.STATE_UNLOCKED, coins.getState());
    }

    @Test
    public void beforeAFetchProgressWaitsAndUnlockIsPlain() {
        Achievement height = define("CgkI5uyH9PQIEAIQAw", Achievement.TYPE_INCREMENTAL, 10);
        GoogleApiClient.signed_in_on_device_ = true;
        games_.signIn();
        // The connection, then the sign-in task that asks for the fetch; its result is not in.
        shadowOf(Looper.getMainLooper()).runOneTask();
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(games_.isSignedIn());
        games_.setAchievementProgress("com.fenvolia.nuts.total_height_100m", 0.5f);
        // Progress sent before the fetch result is in has not changed the steps: still 0.
        assertEquals(0, height.getCurrentSteps());
        // Unlocking an incremental achievement works without the fetch and leaves its steps at 0.
        games_.unlockAchievement("com.fenvolia.nuts.total_height_100m");
        assertEquals(Achievement.STATE_UNLOCKED, height.getState());
        assertEquals(0, height.getCurrentSteps());
    }

    @Test
    public void screenAskedBeforeSignInOpensOnceSignedIn() {
        // Two screens are asked for before sign-in; only the later leaderboard screen opens, with
        // request code 0, and the achievements screen never does.
        games_.showAchievements();
        games_.showLeaderboard(JGames.kLeaderboard_BestHeight);
        answerAccountScreen(Activity.RESULT_OK);
        IntentForResult screen = nextScreen();
        assertEquals(0, screen.requestCode);
        assertEquals(kBestHeight,
                screen.intent.getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));
        assertNull(nextScreen());
    }

    @Test
    public void failedSignInDropsTheScreen() {
        // The screen asked for here is dropped by the cancelled sign-in, so the later sign-in
        // opens nothing.
        games_.showLeaderboards();
        answerAccountScreen(Activity.RESULT_CANCELED);
        signIn();
        assertNull(nextScreen());
    }

    @Test
    public void scoresReachTheLeaderboardAndOtherPlayersComeBack() {
        // Eleven other players score 0 through 10 on the best-height board before the player posts
        // 500.
        for (int i = 0; i < 11; i++) {
            Games.Leaderboards.postScore(kBestHeight, new Player("p" + i, "Player " + i), i);
        }
        signIn();
        games_.reportScore(JGames.kLeaderboard_BestHeight, 500);
        assertEquals(Long.valueOf(500), Games.Leaderboards.best_scores_.get(kBestHeight)
                .get(Games.Players.local_player_));
        games_.fetchFriendScores(JGames.kLeaderboard_BestHeight);
        idle();
        // The top 10 hold the player's own score, which is skipped, and nine others.
        List<String> scores = received("addFriendScore");
        // Nine others on leaderboard 0, p10 down to p2, plus the (-1, , , -1) end mark make 10
        // calls.
        assertEquals(10, scores.size());
        assertEquals("addFriendScore(0, p10, Player 10, 10)", scores.get(0));
        assertEquals("addFriendScore(0, p2, Player 2, 2)", scores.get(8));
        assertEquals("addFriendScore(-1, , , -1)", scores.get(9));
    }

    @Test
    public void saveCommitsTheBytesWithTheirMetadata() {
        signIn();
        // A 3 by 2 cover image as six pixels; the cover's width is checked below.
        games_.takeSnapshot(new int[6], 3, 2);
        String token = games_.newSnapshotID();
        games_.saveSnapshot(token, new byte[] {1, 2, 3}, 1234.9f, 42);
        idle();
        Snapshot saved = Games.Snapshots.stored_.get(token);
        assertArrayEquals(new byte[] {1, 2, 3}, saved.readFully());
        // The description carries the progress as a percent, and a played time of 1234.9 is cut to
        // 1234.
        assertEquals("Unlock progress: 42%", saved.getMetadata().getDescription());
        assertEquals(1234, saved.getMetadata().getPlayedTime());
        assertEquals(3, saved.getMetadata().getCoverImage().getWidth());
    }

    @Test
    public void conflictsAskForANewTokenAtMostFiveTimesInARow() {
        signIn();
        // Rounds 0 to 5 are six conflicts in a row, of which only the first five ask for a new
        // token. The fresh save in round 6 resets the count, so its conflict asks once more: 5 + 1
        // = 6.
        for (int i = 0; i < 7; i++) {
            if (i == 6) {
                // A save that opens starts the count again.
                games_.saveSnapshot("fresh", new byte[] {1}, 0, 0);
                idle();
            }
            Games.Snapshots.changed_elsewhere_.add("taken" + i);
            games_.saveSnapshot("taken" + i, new byte[] {1}, 0, 0);
            idle();
        }
        assertEquals(6, received("forceNewSnapshotToken").size());
    }

    @Test
    public void anOlderSaveOvertakenByANewerOneIsSkipped() {
        signIn();
        // The second save arrives before the first is committed, so only the newer bytes {2} are
        // written.
        games_.saveSnapshot("slot", new byte[] {1}, 0, 10);
        games_.saveSnapshot("slot", new byte[] {2}, 0, 20);
        idle();
        assertEquals(1, received("log: Another save queued").size());
        assertEquals(1, received("log: Commiting snapshot").size());
        assertArrayEquals(new byte[] {2}, Games.Snapshots.stored_.get("slot").readFully());
    }

    @Test
    public void pickedSaveLoadsIntoTheGame() {
        signIn();
        games_.saveSnapshot("slot", new byte[] {7, 8}, 0, 0);
        idle();
        games_.showSnapshotIntent();
        IntentForResult picker = nextScreen();
        assertEquals(JGames.kSnapshotIntentId, picker.requestCode);
        assertEquals("Nuts! Saved Games",
                picker.intent.getStringExtra("com.google.android.gms.games.TITLE"));
        // The picker's answer names the chosen save by its metadata under kMetadataExtra.
        Intent pick = new Intent().putExtra(kMetadataExtra,
                Games.Snapshots.stored_.get("slot").getMetadata());
        shadowOf(activity_).receiveResult(picker.intent, Activity.RESULT_OK, pick);
        idle();
        assertEquals(Arrays.asList("loadSnapshot([7, 8])"), received("loadSnapshot"));
    }

    @Test
    public void cancelledPickOrNewSaveLoadsNothingButOnlyKnownCodesAreHandled() {
        signIn();
        Games.Snapshots.stored_.put("slot",
                new Snapshot(new SnapshotMetadata("slot", "", 0, null), new byte[] {7}));
        Intent pick = new Intent().putExtra(kMetadataExtra,
                Games.Snapshots.stored_.get("slot").getMetadata());
        // A cancelled pick loads nothing even when a save is named.
        assertTrue(games_.handleActivityResult(JGames.kSnapshotIntentId,
                Activity.RESULT_CANCELED, pick));
        // The picker's add button answers OK with no save in it.
        assertTrue(games_.handleActivityResult(JGames.kSnapshotIntentId, Activity.RESULT_OK,
                new Intent().putExtra("com.google.android.gms.games.SNAPSHOT_NEW", true)));
        // Codes JGames owns return true even when nothing is loaded; code 0 is not one of them and
        // returns false.
        assertFalse(games_.handleActivityResult(0, Activity.RESULT_OK, null));
        idle();
        assertTrue(received("loadSnapshot").isEmpty());
    }
}

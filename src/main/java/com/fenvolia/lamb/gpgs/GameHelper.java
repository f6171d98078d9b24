/*
 * Wraps one GoogleApiClient for Play Games sign-in and reports each outcome to a
 * GameHelperListener. setup builds the client and must run before onStart,
 * beginUserInitiatedSignIn, signOut or onActivityResult, which all use it. A connect attempt ends
 * in onConnected, which reports success, or in onConnectionFailed. onConnectionFailed opens the
 * resolution screen only when user_initiated_ is set, and otherwise reports failure. The screen's
 * answer comes back through onActivityResult under RC_RESOLVE, where OK starts another connect.
 */
package com.fenvolia.lamb.gpgs;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;

/**
 * This signs the player in to Google Play Games for JGames: silently on start, and through the
 * account screen only when the player asks for it.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Bit flags for requested_clients; combine them with |, e.g. CLIENT_GAMES | CLIENT_SNAPSHOT =
     * 9 asks for both APIs.
     */
    public final static int CLIENT_GAMES = 1;
    public final static int CLIENT_SNAPSHOT = 8;
    /** The account screen's request code, handed back through JGames.handleActivityResult. */
    public final static int RC_RESOLVE = 9001;

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    private Activity activity_;
    private final int requested_clients_;
    private boolean debug_log_ = false;
    private GameHelperListener listener_ = null;
    private GoogleApiClient api_client_ = null;
    /**
     * Set only by beginUserInitiatedSignIn and cleared before a resolution screen opens, so at
     * most one screen opens per request.
     */
    private boolean user_initiated_ = false;

    public GameHelper(Activity activity, int requested_clients) {
        activity_ = activity;
        requested_clients_ = requested_clients;
    }

    public void enableDebugLog(boolean enabled) {
        debug_log_ = enabled;
    }

    private void debugLog(String message) {
        if (debug_log_) {
            Log.d("GameHelper", message);
        }
    }

    public void setup(GameHelperListener listener) {
        listener_ = listener;
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity_, this, this);
        if ((requested_clients_ & CLIENT_GAMES) != 0) {
            builder.addApi(Games.API).addScope(Games.SCOPE_GAMES);
        }
        // Saved games are kept in the app's Drive folder.
        if ((requested_clients_ & CLIENT_SNAPSHOT) != 0) {
            builder.addApi(Drive.API).addScope(Drive.SCOPE_APPFOLDER);
        }
        api_client_ = builder.build();
    }

    public GoogleApiClient getApiClient() {
        return api_client_;
    }

    public boolean isSignedIn() {
        return api_client_ != null && api_client_.isConnected();
    }

    /**
     * The activity is replaced here because the resolution screen is started from activity_;
     * clearing the flag keeps a start-time failure silent.
     */
    public void onStart(Activity activity) {
        activity_ = activity;
        debugLog("onStart: connecting silently");
        user_initiated_ = false;
        api_client_.connect();
    }

    public void onStop() {
        debugLog("onStop: disconnecting");
        api_client_.disconnect();
    }

    public void beginUserInitiatedSignIn() {
        debugLog("beginUserInitiatedSignIn");
        user_initiated_ = true;
        api_client_.connect();
    }

    public void signOut() {
        debugLog("signOut");
        Games.signOut(api_client_);
        api_client_.disconnect();
    }

    /**
     * Other request codes are ignored here. After OK the flag is already clear, so if this connect
     * fails too, the listener hears onSignInFailed instead of seeing a second screen.
     */
    public void onActivityResult(int request_code, int response_code, Intent intent) {
        if (request_code == RC_RESOLVE) {
            debugLog("account screen result: " + response_code);
            if (response_code == Activity.RESULT_OK) {
                api_client_.connect();
            } else {
                listener_.onSignInFailed();
            }
        }
    }

    @Override
    public void onConnected(Bundle connection_hint) {
        debugLog("onConnected");
        listener_.onSignInSucceeded();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // A suspended connection is reconnected at once; the result comes again through
        // onConnected or onConnectionFailed.
        debugLog("onConnectionSuspended: " + cause);
        api_client_.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        debugLog("onConnectionFailed: " + result.getErrorCode());
        // Only a sign-in that the player asked for shows the account screen, once a request.
        if (user_initiated_ && result.hasResolution()) {
            user_initiated_ = false;
            try {
                result.startResolutionForResult(activity_, RC_RESOLVE);
            } catch (IntentSender.SendIntentException e) {
                // If the screen can't start, connect again; with the flag cleared, a further
                // failure goes to onSignInFailed.
                api_client_.connect();
            }
        } else {
            listener_.onSignInFailed();
        }
    }
}

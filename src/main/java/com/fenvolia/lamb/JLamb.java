package com.fenvolia.lamb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * The game's activity. The game itself runs in the native engine; this creates JGames and hands
 * it the activity's lifecycle and results.
 */
public class JLamb extends Activity {
    JGames games_;

    /** Runs the task on the game's main thread: the app's main looper. */
    public static void addMainThreadTask(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        games_ = new JGames(this);
        games_.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        games_.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        games_.onStop();
    }

    @Override
    protected void onActivityResult(int request_code, int response_code, Intent intent) {
        if (!games_.handleActivityResult(request_code, response_code, intent)) {
            super.onActivityResult(request_code, response_code, intent);
        }
    }
}

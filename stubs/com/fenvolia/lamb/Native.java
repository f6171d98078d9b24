package com.fenvolia.lamb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the JNI face of the game's native C++ engine, which is not rebuilt here (see
 * README). It prints each call that reaches the engine and keeps them in order, friend scores up
 * to their (-1, "", "", -1) end mark included, for the tests and the start to read.
 */
public class Native {
    public static final List<String> received_ = new ArrayList<String>();

    private static void receive(String call) {
        System.out.println(call);
        received_.add(call);
    }

    public static void log(String message) {
        receive("log: " + message);
    }

    public static void addFriendScore(int leaderboard, String id, String name, int score) {
        receive("addFriendScore(" + leaderboard + ", " + id + ", " + name + ", " + score + ")");
    }

    public static void onGPGSSignIn(boolean signed_in) {
        receive("onGPGSSignIn(" + signed_in + ")");
    }

    public static void forceNewSnapshotToken() {
        receive("forceNewSnapshotToken()");
    }

    public static void loadSnapshot(byte[] data) {
        receive("loadSnapshot(" + Arrays.toString(data) + ")");
    }
}

package com.game.usdk.model;

/**
 * Stand-in for the GameUSDK aggregator's logged-in user, handed to the game on login.
 */
public class GameUser {
    private final String uid;

    public GameUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}

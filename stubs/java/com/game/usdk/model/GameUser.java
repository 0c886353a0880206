package com.game.usdk.model;

/**
 * Stand-in for the GameUSDK aggregator's logged-in user, handed to the game on login.
 */
public class GameUser {
    private final String uid;
    private final String token;

    public GameUser(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}

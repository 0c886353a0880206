package com.game.usdk.listener;

/**
 * Stand-in for the GameUSDK aggregator's logout callback, implemented by the game.
 */
public interface GameULogoutListener {

    void logoutSuccess();

    void logoutFail(int code, String msg);
}

package com.game.usdk.listener;

/**
 * Stand-in for the GameUSDK aggregator's init callback, implemented by the game.
 */
public interface GameUInitListener {

    void initSuccess();

    void initFail(int code, String msg);
}

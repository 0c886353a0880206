package com.game.usdk.listener;

/**
 * Stand-in for the GameUSDK aggregator's pay callback, implemented by the game.
 */
public interface GameUPayListener {

    void paySuccess();

    void payFail(int code, String msg);
}

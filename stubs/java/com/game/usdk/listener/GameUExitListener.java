package com.game.usdk.listener;

/**
 * Stand-in for the GameUSDK aggregator's exit callback: the player confirmed leaving the game.
 */
public interface GameUExitListener {

    void exitSuccess();
}

package com.game.usdk.listener;

/**
 * Stand-in for the GameUSDK aggregator's switch-account callback: the player logged out inside the
 * channel's own screens, so the game returns to its login state. Set before init.
 */
public interface GameUSwitchAccountListener {

    void logoutSuccess();
}

package com.game.usdk.model;

/**
 * Stand-in for the GameUSDK aggregator's order, filled by the game for pay.
 */
public class GameUOrder {
    private String serverName;

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}

package com.game.usdk.listener;

import com.game.usdk.model.GameUser;

/**
 * Stand-in for the GameUSDK aggregator's login callback, implemented by the game.
 */
public interface GameULoginListener {

    void loginSuccess(GameUser user);

    void loginFail(int code, String msg);
}

package com.game.example;

import com.telrotia.hssdk.SdkTestBase;
import com.telrotia.hssdk.Screens;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Role report, logout and exit from the example game (mvn -B test -Dtest=GameFlowRun): the game
 * enters with its role, logs out, logs in again and asks to exit.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameFlowRun extends SdkTestBase {

    @Test
    public void reportLogoutExit() {
        server.settings.realNameRequired = false; // keeps the real-name dialog out of these screens
        String uid = loginAsGuest();
        game.report(1003, 1);
        waitUntil("enter-game report", () -> !server.store.roles(Integer.parseInt(uid)).isEmpty());
        game.logout();
        idle();
        game.login();
        waitUntil("login dialog", () -> fragment("login") != null && fragment("login").isVisible());
        Screens.png("flow-01-login-after-logout");
        game.exit();
        idle();
        Screens.png("flow-02-exit-dialog");
        System.out.println(game.log);
    }
}

package com.game.example;

import android.view.View;

import com.telrotia.hssdk.SdkTestBase;
import com.telrotia.hssdk.Screens;
import com.telrotia.hssdk.util.ResourceUtil;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs the example game under Robolectric against the backend stand-in and writes what it shows
 * to target/screens (README: mvn -B test -Dtest=ExampleRun). Each method is one scenario.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleRun extends SdkTestBase {

    @Test
    public void guestLogin() {
        startGame();
        Screens.png("01-game");
        game.login();
        waitUntil("login dialog", () -> fragment("login") != null && fragment("login").getView() != null);
        Screens.png("02-login-dialog");
        View any = fragment("login").getView().findViewById(ResourceUtil.getId(game, "any_login"));
        any.performClick();
        waitUntil("login success", () -> game.log.toString().contains("login success"));
        idle();
        Screens.png("03-after-guest-login");
        System.out.println(game.log);
    }
}

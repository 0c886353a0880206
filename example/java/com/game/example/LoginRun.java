package com.game.example;

import android.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.telrotia.hssdk.SdkTestBase;
import com.telrotia.hssdk.Screens;
import com.telrotia.hssdk.util.ResourceUtil;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Guest login, the next start and the bind-phone reminder, run from the example game against the
 * backend stand-in (mvn -B test -Dtest=LoginRun); screens go to target/screens/login-*.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginRun extends SdkTestBase {

    @Test
    public void guestLoginNextStartAndBindPhone() {
        server.settings.realNameRequired = false;
        server.settings.bindPhoneAfterSeconds = 0;
        loginAsGuest();
        waitUntil("bind-phone reminder", () -> fragment("1") != null && fragment("1").getView() != null);
        ((DialogFragment) fragment("1")).dismiss();
        idle();
        Screens.png("login-01-float-button");

        nextStart();
        game.login();
        waitUntil("login success", () -> game.user != null);
        waitUntil("bind-phone reminder", () -> fragment("1") != null && fragment("1").getView() != null);
        View dia = fragment("1").getView();
        ((EditText) dia.findViewById(ResourceUtil.getId(game, "phone"))).setText("13800138000");
        Screens.png("login-02-bind-phone");
        dia.findViewById(ResourceUtil.getId(game, "getCode")).performClick();
        waitUntil("captcha", () -> fragment("codeImg") != null && fragment("codeImg").getView() != null
                && ((ImageView) fragment("codeImg").getView().findViewById(ResourceUtil.getId(game, "img"))).getDrawable() != null);
        Screens.png("login-03-captcha");
        View img = fragment("codeImg").getView();
        ((EditText) img.findViewById(ResourceUtil.getId(game, "code"))).setText(server.store.lastCaptcha());
        img.findViewById(ResourceUtil.getId(game, "ok")).performClick();
        waitUntil("sms code", () -> server.store.lastCode("13800138000") != null);
        ((EditText) dia.findViewById(ResourceUtil.getId(game, "code"))).setText(server.store.lastCode("13800138000"));
        idle();
        Screens.png("login-04-code-sent");
        dia.findViewById(ResourceUtil.getId(game, "bind")).performClick();
        waitUntil("bound", () -> fragment("1") == null);
        System.out.println(game.log);
    }
}

package com.game.example;

import android.Manifest;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrotia.hssdk.SdkTestBase;
import com.telrotia.hssdk.Screens;
import com.telrotia.hssdk.util.ResourceUtil;
import com.telrotia.hssdk.view.PhoneRegisterFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * Phone logins from the example game (mvn -B test -Dtest=PhoneLoginRun): the phone form with a
 * printed SMS code, the new-account card, the agreement page and the older register form.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneLoginRun extends SdkTestBase {

    private static final String PHONE = "13912345678";

    private View find(View root, String id) {
        return root.findViewById(ResourceUtil.getId(game, id));
    }

    @Test
    public void phoneForm() {
        server.settings.realNameRequired = false;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        startGame();
        game.login();
        waitUntil("login dialog", () -> fragment("login") != null && fragment("login").getView() != null);
        find(fragment("login").getView(), "phone").performClick();
        waitUntil("phone form", () -> fragment("phoneLogin") != null && fragment("phoneLogin").getView() != null);
        View form = fragment("phoneLogin").getView();
        ((TextView) find(form, "phone_num")).setText(PHONE);
        find(form, "getCode").performClick();
        waitUntil("code sent", () -> server.store.lastCode(PHONE) != null);
        ((TextView) find(form, "input_code")).setText(server.store.lastCode(PHONE));
        idle();
        Screens.png("phone-01-phone-form");
        find(form, "browser_protocol").performClick();
        idle();
        Screens.png("phone-02-agreement");
        ((android.app.DialogFragment) fragment("")).dismiss();
        find(form, "account_but").performClick();
        idle();
        Screens.png("phone-03-account-tab");
        find(form, "phone_but").performClick();
        ((CheckBox) find(form, "check_box")).setChecked(true);
        find(form, "login").performClick();
        waitUntil("new-account card", () -> game.user != null && fragment("saveFra") != null && fragment("saveFra").getView() != null);
        idle();
        Screens.png("phone-04-save-card");
        System.out.println(game.log);
    }

    @Test
    public void olderRegisterForm() {
        server.settings.realNameRequired = false;
        startGame();
        game.login();
        waitUntil("login dialog", () -> fragment("login") != null);
        new PhoneRegisterFragment().show(game.getFragmentManager(), "reg");
        idle();
        View form = fragment("reg").getView();
        ((TextView) find(form, "username")).setText(PHONE);
        ((TextView) find(form, "password")).setText("secret1");
        find(form, "sen_yanzhen").performClick();
        waitUntil("captcha", () -> fragment("codeImg") != null
                && ((ImageView) find(fragment("codeImg").getView(), "img")).getDrawable() != null);
        idle();
        Screens.png("phone-05-captcha");
        View captcha = fragment("codeImg").getView();
        ((TextView) find(captcha, "code")).setText(server.store.lastCaptcha());
        find(captcha, "ok").performClick();
        waitUntil("code sent", () -> server.store.lastCode(PHONE) != null);
        ((TextView) find(form, "yanzhengma")).setText(server.store.lastCode(PHONE));
        idle();
        Screens.png("phone-06-older-register-form");
        find(form, "to_login").performClick();
        idle();
        Screens.png("phone-07-older-login-mode");
    }
}

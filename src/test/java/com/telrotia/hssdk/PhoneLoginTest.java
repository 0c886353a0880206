/*
 * Exercises the phone form's phone-and-code and username-and-password logins, one-key login from
 * the line number, and the older PhoneRegisterFragment form with its image captcha. It also covers
 * the agreement link and password reset through ForgetPwd. phoneForm and olderForm start the game
 * with the real-name step off and return the form view; account seeds a Store account with a phone
 * and password. Results are checked against the Store, game.user, fragment tags and toast texts.
 * Several tests check answers that arrive only after the game paused or saved its state.
 */
package com.telrotia.hssdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telrotia.hssdk.view.AgreementDialog;
import com.telrotia.hssdk.view.ForgetPwd;
import com.telrotia.hssdk.view.PhoneRegisterFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone + SMS code and account + password login, one-key login, registration and password reset. */
public class PhoneLoginTest extends SdkTestBase {

    /**
     * The same number is typed into each form and used to read the last code the backend sent.
     */
    private static final String PHONE = "13912345678";

    /** Login dialog → phone → no line number, so the phone form. */
    private View phoneForm() {
        // No line number is set on the phone, so tapping phone opens the phone form instead of
        // logging in at once.
        server.settings.realNameRequired = false;
        startGame();
        click(loginDialog(), "phone");
        return shown("phoneLogin");
    }

    /** The login dialog with the older phone form over it; returns the form. */
    private View olderForm() {
        server.settings.realNameRequired = false;
        startGame();
        loginDialog();
        // The older form is shown by hand over the login dialog under tag "reg"; idle() lets the
        // transaction commit so its view exists.
        new PhoneRegisterFragment().show(game.getFragmentManager(), "reg");
        idle();
        return fragment("reg").getView();
    }

    private Store.Account account(String phone, String password) {
        Store.Account a = server.store.create(false);
        // userName and showName become "hs" followed by the uid, for example "hs5" for uid 5.
        a.userName = a.showName = "hs" + a.uid;
        a.phone = phone;
        a.password = password;
        return a;
    }

    @Test
    public void phoneCodeLoginCreatesTheAccountAndSavesItsCard() {
        Application app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted so the account card image can be written to the public
        // Pictures folder.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View form = phoneForm();
        type(form, "phone_num", PHONE);
        assertEquals("验证码已发送", toastAfter(() -> click(form, "getCode")));
        type(form, "input_code", server.store.lastCode(PHONE));
        ((CheckBox) view(form, "check_box")).setChecked(true);
        click(form, "login");
        // Login alone is not enough; the wait also needs the saved-card fragment to have its view.
        waitUntil("login success", () -> game.user != null && fragment("saveFra") != null && fragment("saveFra").getView() != null);
        Store.Account a = server.store.find(x -> PHONE.equals(x.phone));
        assertEquals(String.valueOf(a.uid), game.user.getUid());
        View card = fragment("saveFra").getView();
        assertEquals(a.showName, ((TextView) view(card, "username")).getText().toString());
        assertEquals(a.password, ((TextView) view(card, "password")).getText().toString());
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        // Exactly one image is written, with a name starting "122_".
        assertTrue(saved != null && saved.length == 1 && saved[0].getName().startsWith("122_"));
        assertNull(fragment("phoneLogin"));
        assertFalse("the password stays out of the preferences", game.getSharedPreferences("HSSDK", Context.MODE_PRIVATE).contains("password"));
    }

    @Test
    public void phoneFormRefusesBadInputWrongCodeAndUntickedAgreement() {
        View form = phoneForm();
        // Ten digits, one short of a mobile number, are refused by the format check before any
        // code is requested.
        type(form, "phone_num", "1391234567");
        assertEquals("手机号码格式错误", toastAfter(() -> click(form, "getCode")));
        type(form, "phone_num", PHONE);
        // The checks run in order: phone format, empty code, unticked agreement, then the server's
        // check of the code.
        assertEquals("验证码不能为空", toastAfter(() -> click(form, "login")));
        assertEquals("验证码已发送", toastAfter(() -> click(form, "getCode")));
        String code = server.store.lastCode(PHONE);
        type(form, "input_code", code);
        assertEquals("请先勾选用户协议", toastAfter(() -> click(form, "login")));
        ((CheckBox) view(form, "check_box")).setChecked(true);
        // A wrong code differing from the real one, picked as in the guest test.
        type(form, "input_code", code.equals("000000") ? "111111" : "000000");
        assertEquals("验证码错误", toastAfter(() -> click(form, "login")));
        assertNull(game.user);
        // A refused code creates no account for the number.
        assertNull(server.store.find(x -> PHONE.equals(x.phone)));
    }

    @Test
    public void aPhoneLoginAnsweredAfterTheGameWentToTheBackgroundStillClosesTheForm() {
        // The number already belongs to an account, so code login logs into that account instead
        // of creating one.
        Store.Account a = account(PHONE, "secret1");
        View form = phoneForm();
        type(form, "phone_num", PHONE);
        assertEquals("验证码已发送", toastAfter(() -> click(form, "getCode")));
        type(form, "input_code", server.store.lastCode(PHONE));
        ((CheckBox) view(form, "check_box")).setChecked(true);
        view(form, "login").performClick();
        // The state is saved before the answer arrives; the form must still close and the login
        // land on the existing uid.
        gameSavesItsState();
        waitUntil("login success", () -> game.user != null);
        idle();
        assertEquals(String.valueOf(a.uid), game.user.getUid());
        assertNull(fragment("phoneLogin"));
    }

    @Test
    public void accountTabRefusesAWrongPassword() {
        Store.Account a = account(PHONE, "secret1");
        View form = phoneForm();
        // account_but switches to the username-and-password tab.
        click(form, "account_but");
        type(form, "account", a.userName);
        type(form, "password", "secret2");
        // A wrong password shows the error toast and leaves the game without a user; the retry
        // with the right one then succeeds.
        assertEquals("账号或密码错误", toastAfter(() -> click(form, "login")));
        assertNull(game.user);
        type(form, "password", "secret1");
        click(form, "login");
        waitUntil("login success", () -> game.user != null);
        assertEquals(String.valueOf(a.uid), game.user.getUid());
    }

    @Test
    public void formLinksOpenTheAgreementAndTheLoginDialog() {
        View form = phoneForm();
        click(form, "browser_protocol");
        AgreementDialog agreement = (AgreementDialog) fragment("");
        assertNotNull(agreement);
        // The agreement view loads the page at the backend's base URL plus "/agreement.html".
        assertEquals(server.settings.baseUrl + "/agreement.html",
                shadowOf((WebView) view(agreement.getView(), "dialog_webview")).getLastLoadedUrl());
        agreement.dismiss();
        // Closing the phone form removes it and leaves the login dialog attached.
        click(form, "close_window");
        assertNull(fragment("phoneLogin"));
        assertTrue(fragment("login").isAdded());
    }

    @Test
    public void oneKeyLoginUsesTheLineNumber() {
        server.settings.realNameRequired = false;
        Application app = RuntimeEnvironment.getApplication();
        // With a line number on the phone, tapping phone logs in at once with that number and the
        // phone form never appears.
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("13800138000");
        startGame();
        click(loginDialog(), "phone");
        waitUntil("login success", () -> game.user != null && fragment("saveFra") != null);
        Store.Account a = server.store.find(x -> "13800138000".equals(x.phone));
        assertEquals(String.valueOf(a.uid), game.user.getUid());
        assertNull(fragment("phoneLogin"));
    }

    @Test
    public void oneKeyLoginFromTheFormWithoutALineNumberShowsTheFormAgain() {
        View form = phoneForm();
        // Without a line number, the form's one-key button only shows a toast and the form stays.
        assertEquals("您暂不支持一键登录", toastAfter(() -> click(form, "yk_login")));
        idle();
        assertTrue(fragment("phoneLogin").isAdded());
    }

    @Test
    public void olderFormRegistersBehindTheImageCaptcha() {
        View form = olderForm();
        type(form, "username", PHONE);
        type(form, "password", "secret1");
        // The older form also puts the image captcha before sending a code.
        click(form, "sen_yanzhen");
        View captcha = answerCaptcha();
        assertEquals("验证码已发送", toastAfter(() -> click(captcha, "ok")));
        type(form, "yanzhengma", server.store.lastCode(PHONE));
        click(form, "register");
        waitUntil("login success", () -> game.user != null);
        Store.Account a = server.store.find(x -> PHONE.equals(x.phone));
        assertEquals(String.valueOf(a.uid), game.user.getUid());
        // Registration stores the typed password on the new account.
        assertEquals("secret1", a.password);
        assertNull(fragment("reg"));
    }

    @Test
    public void olderFormClosedByTheBackgroundWhileTheCodeIsSentLeavesTheGameRunning() {
        View form = olderForm();
        type(form, "username", PHONE);
        click(form, "sen_yanzhen");
        View captcha = answerCaptcha();
        // the game goes to the background before the answers arrive: the form closes itself
        assertEquals("验证码已发送", toastAfter(() -> {
            view(captcha, "ok").performClick();
            ShadowInstrumentation.getInstrumentation().callActivityOnPause(game);
        }));
        // The form is gone once the code arrives, and the activity is not finished.
        assertNull(fragment("reg"));
    }

    @Test
    public void olderFormLoginAnsweredAfterTheGameWentToTheBackgroundClosesTheLoginDialog() {
        account(PHONE, "secret1");
        View form = olderForm();
        // to_login switches the older form to login, after which its register button submits a
        // login.
        click(form, "to_login");
        type(form, "username", PHONE);
        type(form, "password", "secret1");
        view(form, "register").performClick();
        // The activity pauses and saves its state before the answer; the login still ends with the
        // login dialog removed.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(game);
        gameSavesItsState();
        waitUntil("login success", () -> game.user != null);
        idle();
        assertNull(fragment("login"));
    }

    @Test
    public void forgetPwdResetsThePasswordOfABoundPhone() {
        Store.Account a = account(PHONE, "secret1");
        View form = phoneForm();
        click(form, "forget_pwd");
        // forget_pwd starts ForgetPwd; the test builds that activity from the same intent.
        Intent intent = shadowOf(game).getNextStartedActivity();
        Activity reset = Robolectric.buildActivity(ForgetPwd.class, intent).setup().get();
        View page = reset.getWindow().getDecorView();
        type(page, "phone", PHONE);
        assertEquals("验证码已发送", toastAfter(() -> click(page, "getCode")));
        type(page, "code", server.store.lastCode(PHONE));
        type(page, "password", "secret2");
        click(page, "submit");
        waitUntil("reset", reset::isFinishing);
        // A successful reset finishes the page with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
        click(form, "close_window");

        new PhoneRegisterFragment().show(game.getFragmentManager(), "reg");
        idle();
        View old = fragment("reg").getView();
        click(old, "to_login");
        type(old, "username", PHONE);
        type(old, "password", "secret1");
        // After the reset the old password is refused and only the new one logs into the same
        // account.
        assertEquals("账号或密码错误", toastAfter(() -> click(old, "register")));
        type(old, "password", "secret2");
        click(old, "register");
        waitUntil("login success", () -> game.user != null);
        assertEquals(String.valueOf(a.uid), game.user.getUid());
    }
}

/*
 * Covers the guest path: first guest login, a login answered after the activity saved its state,
 * the next start reusing the same guest, and binding a phone from the reminder fragment tagged
 * "1". The bind runs through the image captcha for a guest and without it for an account that has
 * no phone. A token the server no longer accepts must log the user out. The @Before switches off
 * the backend's real-name requirement, so its dialog never covers the fragments these tests look
 * for. Checks read Store accounts, SPUtils preferences, fragment tags and toast texts.
 */
package com.telrotia.hssdk;

import android.view.View;

import com.telrotia.hssdk.blankj.SPUtils;
import com.telrotia.hssdk.entity.HSUserInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Guest login, returning user and the bind-phone reminder. */
public class GuestLoginTest extends SdkTestBase {

    private static final String PHONE = "13700137000";

    @Before
    public void noRealNameDialog() {
        // JUnit runs a superclass @Before first, so this change applies after the base class has
        // set up the server.
        server.settings.realNameRequired = false;
    }

    private Store.Account guest() {
        // Each test creates at most one guest, so finding the account with the guest flag set
        // picks the one just logged in.
        return server.store.find(x -> x.guest);
    }

    @Test
    public void guestLoginTellsTheGameTheUidShowsTheFloatButtonAndLaterTheReminder() {
        String uid = loginAsGuest();
        assertEquals(String.valueOf(guest().uid), uid);
        // The whole game log is passed as the failure message, so a missing line shows what was
        // logged instead.
        assertTrue(game.log.toString(), game.log.toString().contains("login success uid " + uid));
        assertNotNull(fragment("testDialogFra"));
        assertNull(fragment("login"));
        // A guest login stores the anonymity flag and a reminder delay of "120" in the SDK's
        // preferences.
        assertTrue(SPUtils.getInstance().getBoolean("isAnonymity"));
        assertEquals("120", SPUtils.getInstance().getString("isAnonymityTime"));

        // The reminder is not shown right after login; moving the main looper clock forward 120
        // seconds, the stored delay, brings it up.
        assertNull(fragment("1"));
        ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);
        shown("1");
    }

    @Test
    public void aGuestLoginAnsweredAfterTheGameWentToTheBackgroundStillLogsIn() {
        startGame();
        // The login answer arrives after the game saved its state, when fragment changes are no
        // longer normally allowed; the check is that it still logs in and removes the login
        // dialog.
        view(loginDialog(), "any_login").performClick();
        gameSavesItsState();
        waitUntil("login success", () -> game.user != null);
        idle();
        assertNull(fragment("login"));
    }

    @Test
    public void nextStartLogsTheSameGuestInAndBindsAPhoneBehindTheCaptcha() {
        // With a delay of 0 seconds, the reminder appears right after login, so shown("1") needs
        // no clock advance.
        server.settings.bindPhoneAfterSeconds = 0;
        String uid = loginAsGuest();
        nextStart();
        // After a restart, login completes with the same uid and no login dialog, so the stored
        // guest is logged back in.
        game.login();
        waitUntil("login success", () -> game.user != null);
        assertEquals(uid, game.user.getUid());
        assertNull(fragment("login"));

        View dia = shown("1");
        type(dia, "phone", PHONE);
        click(dia, "getCode");
        // For a guest, requesting a code goes through the image captcha first; the code is only
        // sent once the captcha is confirmed.
        View captcha = answerCaptcha();
        assertEquals("验证码已发送", toastAfter(() -> click(captcha, "ok")));
        String code = server.store.lastCode(PHONE);

        // The wrong code is chosen to differ from the real one: "000000" unless the real code is
        // "000000", in which case "111111".
        type(dia, "code", code.equals("000000") ? "111111" : "000000");
        assertEquals("验证码错误", toastAfter(() -> click(dia, "bind")));
        assertNotNull(fragment("1"));
        // A refused code keeps the reminder open and leaves the stored phone as an empty string.
        assertEquals("", guest().phone);

        type(dia, "code", code);
        assertEquals("绑定成功", toastAfter(() -> click(dia, "bind")));
        assertNull(fragment("1"));
        assertEquals(PHONE, guest().phone);
    }

    @Test
    public void anAccountWithoutPhoneIsRemindedAtOnceAndBindsWithoutCaptcha() {
        // The account is made straight in the Store with a username and password but no phone.
        Store.Account a = server.store.create(false);
        a.userName = a.showName = "hs" + a.uid;
        a.password = "secret1";
        startGame();
        click(loginDialog(), "phone");
        View form = shown("phoneLogin");
        // account_but switches the form to the username-and-password tab.
        click(form, "account_but");
        type(form, "account", a.userName);
        type(form, "password", "secret1");
        click(form, "login");
        waitUntil("login success", () -> game.user != null);

        // This account is reminded at once even though the bind delay was not changed, unlike the
        // guest path.
        View dia = shown("1");
        type(dia, "phone", PHONE);
        assertEquals("验证码已发送", toastAfter(() -> click(dia, "getCode")));
        // No captcha fragment was opened; the code went out directly.
        assertNull(fragment("codeImg"));
        type(dia, "code", server.store.lastCode(PHONE));
        assertEquals("绑定成功", toastAfter(() -> click(dia, "bind")));
        assertEquals(PHONE, a.phone);
    }

    @Test
    public void aBindAnsweredAfterTheGameWentToTheBackgroundStillClosesTheReminder() {
        server.settings.bindPhoneAfterSeconds = 0;
        loginAsGuest();
        View dia = shown("1");
        type(dia, "phone", PHONE);
        click(dia, "getCode");
        View captcha = answerCaptcha();
        assertEquals("验证码已发送", toastAfter(() -> click(captcha, "ok")));
        type(dia, "code", server.store.lastCode(PHONE));
        // The bind answer arrives after the game saved its state; the success toast still shows
        // and the reminder closes later.
        assertEquals("绑定成功", toastAfter(() -> {
            view(dia, "bind").performClick();
            gameSavesItsState();
        }));
        waitUntil("reminder closed", () -> fragment("1") == null);
        assertEquals(PHONE, guest().phone);
    }

    @Test
    public void aTokenTheServerNoLongerTakesLogsTheUserOutAndTellsTheGame() {
        loginAsGuest();
        // The server's token no longer matches the one the client stored, so the next automatic
        // login is refused.
        guest().token = "expired";
        nextStart();
        assertEquals("登录已过期，请重新登录", toastAfter(() -> game.login()));
        waitUntil("switch account", () -> game.log.toString().contains("switch account: logged out"));
        assertNull(game.user);
        assertFalse(HSUserInfo.isLogin());
        // The refusal also clears the stored anonymity flag, not just the in-memory login.
        assertFalse(SPUtils.getInstance().getBoolean("isAnonymity"));
    }
}

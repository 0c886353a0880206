/*
 * Tests WeChat and QQ login, with the test playing the other app. For WeChat it builds
 * HSWXEntryActivity from the Intent the SDK starts for the package's .wxapi.WXEntryActivity. For
 * QQ it answers the SDK's request for a result through the game's Activity result. wechatLogin()
 * and qqLogin() each wait for game.user and return the uid. qqInstalled() registers a QQ login
 * Activity so the SDK finds one to start.
 */
package com.telrotia.hssdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WeChat login, QQ login; the test plays the WeChat / QQ app. */
public class ThirdLoginTest extends SdkTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Logs in with WeChat from the login dialog, WeChat answering with an auth code; returns the uid. */
    private String wechatLogin() {
        click(loginDialog(), "wx");
        Intent toEntry = shadowOf(app).getNextStartedActivity();
        // The SDK addresses the package's .wxapi.WXEntryActivity, and the test builds
        // HSWXEntryActivity with that Intent in its place.
        assertEquals(app.getPackageName() + ".wxapi.WXEntryActivity", toEntry.getComponent().getClassName());
        Activity entry = Robolectric.buildActivity(HSWXEntryActivity.class, toEntry).setup().get();
        waitUntil("login success", () -> game.user != null);
        idle();
        // The entry Activity finishes itself once login completes.
        assertTrue(entry.isFinishing());
        return game.user.getUid();
    }

    private void qqInstalled() {
        ResolveInfo qq = new ResolveInfo();
        qq.activityInfo = new ActivityInfo();
        qq.activityInfo.packageName = "com.tencent.mobileqq";
        qq.activityInfo.name = "com.tencent.mobileqq.LoginActivity";
        // Makes the QQ login action resolvable in QQ's package. Without this, tapping qq starts
        // nothing.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.tencent.mobileqq.LOGIN").setPackage("com.tencent.mobileqq"), qq);
    }

    /** Opens the login dialog, taps QQ and returns the login screen QQ was asked to show. */
    private Intent askQQ() {
        click(loginDialog(), "qq");
        ShadowActivity.IntentForResult toQQ = shadowOf(game).getNextStartedActivityForResult();
        assertEquals("com.tencent.mobileqq.LOGIN", toQQ.intent.getAction());
        // The request code must be Tencent.REQUEST_LOGIN so the result finds its way back to the
        // QQ login.
        assertEquals(Tencent.REQUEST_LOGIN, toQQ.requestCode);
        return toQQ.intent;
    }

    /** Logs in with QQ, QQ answering with a token and openid; returns the uid. */
    private String qqLogin() {
        // The token is new on each call while the openid stays fixed. A repeat login returns the
        // same uid, so the account follows the openid.
        shadowOf(game).receiveResult(askQQ(), Activity.RESULT_OK, new Intent()
                .putExtra("access_token", "qq-token-" + System.nanoTime()).putExtra("openid", "QQOPENID0001"));
        waitUntil("login success", () -> game.user != null);
        idle();
        return game.user.getUid();
    }

    @Test
    public void wechatLoginTellsTheGameAndKeepsTheUid() {
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        // Adding a package named com.tencent.mm is what makes WeChat count as installed.
        shadowOf(app.getPackageManager()).installPackage(wx);
        startGame();
        String uid = wechatLogin();
        assertNull(fragment("login"));
        assertEquals("微信玩家", server.store.account(Integer.parseInt(uid)).showName);

        game.logout();
        idle();
        // After logout, a second WeChat login must give back the same account.
        assertEquals(uid, wechatLogin());
    }

    @Test
    public void withoutWechatOrQQOnlyTheToastAnswers() {
        startGame();
        View dialog = loginDialog();
        // Clears earlier starts so the null check below sees only what these taps started.
        shadowOf(app).clearNextStartedActivities();
        click(dialog, "wx");
        assertEquals("您的设备未安装微信客户端", ShadowToast.getTextOfLatestToast());
        click(dialog, "qq");
        // With QQ not registered, tapping qq starts nothing and the dialog stays visible.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(fragment("login").isVisible());
    }

    @Test
    public void qqLoginComesBackThroughTheGamesActivityResult() {
        qqInstalled();
        startGame();
        String uid = qqLogin();
        assertEquals("QQ玩家", server.store.account(Integer.parseInt(uid)).showName);

        game.logout();
        idle();
        assertEquals(uid, qqLogin());
    }

    @Test
    public void cancelledQQLoginLeavesTheDialogOpen() {
        qqInstalled();
        startGame();
        // A cancelled result with no data must leave the user unset and the dialog open.
        shadowOf(game).receiveResult(askQQ(), Activity.RESULT_CANCELED, null);
        idle();
        assertNull(game.user);
        assertTrue(fragment("login").isVisible());
    }

    @Test
    public void qqLoginAnsweredAfterTheGameWentToTheBackgroundStillClosesTheDialog() {
        qqInstalled();
        startGame();
        shadowOf(game).receiveResult(askQQ(), Activity.RESULT_OK, new Intent()
                .putExtra("access_token", "qq-token-" + System.nanoTime()).putExtra("openid", "QQOPENID0001"));
        // The state is saved after QQ's result but before the backend answers. That answer must
        // still remove the login fragment.
        gameSavesItsState();
        waitUntil("login success", () -> game.user != null);
        idle();
        assertNull(fragment("login"));
    }
}

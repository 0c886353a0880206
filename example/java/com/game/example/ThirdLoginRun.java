package com.game.example;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import com.telrotia.hssdk.HSWXEntryActivity;
import com.telrotia.hssdk.SdkTestBase;
import com.telrotia.hssdk.Screens;
import com.telrotia.hssdk.util.ResourceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * WeChat and QQ login from the example game (mvn -B test -Dtest=ThirdLoginRun); the run plays the
 * WeChat / QQ app: the package is installed, WeChat opens the entry activity, QQ answers the result.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThirdLoginRun extends SdkTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    private void tap(String id) {
        game.login();
        waitUntil("login dialog", () -> fragment("login") != null && fragment("login").getView() != null);
        fragment("login").getView().findViewById(ResourceUtil.getId(game, id)).performClick();
    }

    @Test
    public void wechatLogin() {
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wx);
        startGame();
        tap("wx");
        ActivityController<HSWXEntryActivity> entry =
                Robolectric.buildActivity(HSWXEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        waitUntil("login success", () -> game.user != null);
        // the entry activity has finished; the system takes its window away
        entry.pause().stop().destroy();
        idle();
        Screens.png("third-01-after-wechat-login");
        System.out.println(game.log);
    }

    @Test
    public void qqLogin() {
        ResolveInfo qq = new ResolveInfo();
        qq.activityInfo = new ActivityInfo();
        qq.activityInfo.packageName = "com.tencent.mobileqq";
        qq.activityInfo.name = "com.tencent.mobileqq.LoginActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.tencent.mobileqq.LOGIN").setPackage("com.tencent.mobileqq"), qq);
        startGame();
        tap("qq");
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("access_token", "qq-run-token").putExtra("openid", "QQOPENID0001"));
        waitUntil("login success", () -> game.user != null);
        idle();
        Screens.png("third-02-after-qq-login");
        System.out.println(game.log);
    }
}

/*
 * Checks the device activation report and the ad attribution calls set off by logins and Alipay
 * payments. It reads them from the events lists of GDTAction, GismSDK, QiLinTrans and AppLog,
 * cleared before each test, and from the server's tracks and stored activation reports. switchOn
 * writes meta-data and runs HSSDK.init again, so only the integrations given keys hear anything.
 * payAndReturnFromAlipay drives the cashier and PayActivity up to the return from the Alipay app
 * and waits for the order state queries. enterGame waits for the enter-game answer and then lets
 * the queries of kept orders run.
 */
package com.telrotia.hssdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.webkit.WebView;

import com.bytedance.applog.AppLog;
import com.gism.sdk.GismSDK;
import com.iqiyi.qilin.trans.QiLinTrans;
import com.qq.gdt.action.GDTAction;
import com.telrotia.hssdk.blankj.PermissionUtils;
import com.telrotia.hssdk.blankj.SPUtils;
import com.telrotia.hssdk.notproguard.HSSDK;
import com.telrotia.hssdk.util.ResourceUtil;
import com.telrotia.hssdk.view.PayActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Device activation report and ad attribution. */
public class AttributionTest extends SdkTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void clearEvents() {
        // The events lists are static, so without clearing them one test would see another's
        // calls.
        GDTAction.events.clear();
        GismSDK.events.clear();
        QiLinTrans.events.clear();
        AppLog.events.clear();
    }

    @Test
    public void activationReportGoesOutWhetherThePhonePermissionIsDeniedOrGranted() {
        startGame();
        game.login();
        // Logging in first asks for the phone state permission through PermissionUtils' activity.
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionUtils.PermissionActivity.class.getName(), ask.getComponent().getClassName());
        Activity asking = Robolectric.buildActivity(PermissionUtils.PermissionActivity.class, ask).setup().get();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(asking).getLastRequestedPermission().requestedPermissions[0]);
        // Request code 1 with a denial is handed straight to the asking activity, as the system
        // would do after its dialog.
        asking.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        // Reports are looked up by this key; the first one arrives before any login, so it has no
        // uid.
        waitUntil("activation", () -> server.store.activation("5f3a9c21b7e04d18") != null);
        Map<String, String> report = server.store.activation("5f3a9c21b7e04d18");
        // The four fields are joined with spaces so that one assert compares them all.
        assertEquals("3001 2001 35 ", report.get("mid") + " " + report.get("gid") + " " + report.get("os_version") + " " + report.get("OAID"));
        // UA is sent Base64-encoded, and its decoded JSON must carry a MODEL entry.
        assertTrue(new String(Base64.decode(report.get("UA"), Base64.DEFAULT)).contains("\"MODEL\""));
        // Both keys read back as empty rather than as the "unset" default, so the SDK wrote them
        // even without the permission.
        assertEquals("", SPUtils.getInstance().getString("oaid", "unset"));
        assertEquals("", SPUtils.getInstance().getString("imeis_f", "unset"));
        assertNull(report.get("uid"));

        // granted: the report after the guest login goes out without asking
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app).clearNextStartedActivities();
        click(shown("login"), "any_login");
        // The same key's report is later sent again carrying the guest's uid 10001.
        waitUntil("logged-in report", () -> "10001".equals(server.store.activation("5f3a9c21b7e04d18").get("uid")));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void guestRegistrationAndLoginReachTheEnabledIntegrations() {
        // The keys come in name and value pairs, one pair per integration setting.
        switchOn("gdtid", "gdt42", "gismappid", "gism9", "gismappname", "示例", "aqyappid", "aqy777",
                "jjtt_appid", "tt5", "jjtt_appid_reg", "true");
        String uid = loginAsGuest();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The server records the JRTT registration with the guest uid and a trailing 0.
        waitUntil("JRTT registration", () -> server.store.tracks.contains("toutiao reg " + uid + " 0"));
        assertTrue(GDTAction.events.toString(), GDTAction.events.contains("onRegister anyReg true"));
        assertTrue(GismSDK.events.toString(), GismSDK.events.contains("onLaunchApp"));
        assertTrue(GismSDK.events.toString(), GismSDK.events.contains("onEvent register success=true type=any"));
        // isACT is true after this first registration, and the wait below sees it turn false after
        // the second login.
        assertTrue(SPUtils.getInstance().getBoolean("isACT"));
        assertTrue(QiLinTrans.events.toString(), QiLinTrans.events.contains("uploadTrans register {\"login_type\":\"any\"}"));
        assertTrue(AppLog.events.toString(), AppLog.events.contains("onEventRegister anyReg true"));

        loginAgain();
        waitUntil("GDT login", () -> GDTAction.events.contains("onLogin any true"));
        assertTrue(QiLinTrans.events.toString(), QiLinTrans.events.contains("uploadTrans login {\"login_type\":\"any\"}"));
        waitUntil("Gism counted the device before", () -> !SPUtils.getInstance().getBoolean("isACT"));
        // Only the registration is tracked on the server; the logins add no track.
        assertEquals(1, server.store.tracks.size());
    }

    @Test
    public void aPaidOrderIsReportedOnceToTheEnabledIntegrations() throws InterruptedException {
        server.settings.realNameRequired = false;
        switchOn("gdtid", "gdt42", "gismappid", "gism9", "gismappname", "示例", "aqyappid", "aqy777");
        loginAsGuest();
        loginAgain(); // a returning player: Gism asks whether to count the purchase (youkuSdkOrder)
        Store.Order order = payAndReturnFromAlipay(true);
        waitUntil("purchase report", () -> server.store.tracks.contains("sdkCallback " + order.oid));
        // GDT gets the value in fen, so 6 yuan is sent as 600, while QiLinTrans and Gism get 6 and
        // 6.0.
        assertTrue(GDTAction.events.toString(), GDTAction.events.contains("logAction PURCHASE {\"value\":600,\"currency\":\"CNY\",\"success\":true,\"orderNum\":\"" + order.oid + "\"}"));
        assertTrue(QiLinTrans.events.toString(), QiLinTrans.events.contains("uploadTrans purchase {\"money\":\"6\"}"));
        waitUntil("Gism purchase", () -> GismSDK.events.contains("onEvent pay success=true amount=6.0"));
        // A single track, the sdkCallback, shows the purchase was reported once.
        assertEquals(1, server.store.tracks.size());
    }

    @Test
    public void jrttKeepsAnOrderUntilItIsReportedAndReportsItOnce() throws InterruptedException {
        server.settings.realNameRequired = false;
        switchOn("jjtt_appid", "tt5");
        loginAsGuest();
        Store.Order kept = payAndReturnFromAlipay(false);
        // The unpaid order is kept in TT_TEMP until a later check finds it paid.
        assertTrue(SPUtils.getInstance().getString(Constant.TT_TEMP).contains(kept.oid));
        Store.Order paid = payAndReturnFromAlipay(true);
        waitUntil("JRTT pay report", () -> server.store.tracks.contains("toutiao pay " + paid.oid));
        assertTrue(AppLog.events.toString(), AppLog.events.contains("onEventPurchase money yuanbao " + paid.oid + " 1 AliPay ¥ true 6"));

        // the kept order is paid later and reported when the role enters the game, once
        kept.paid = true;
        enterGame(1);
        waitUntil("JRTT report of the kept order", () -> server.store.tracks.contains("toutiao reload_upload_pay " + kept.oid));
        // Once reported, the order leaves TT_TEMP, which is then an empty JSON object.
        waitUntil("nothing kept", () -> "{}".equals(SPUtils.getInstance().getString(Constant.TT_TEMP)));
        // A second enter-game with nothing kept must add no track: two in all, the pay report and
        // the one late report.
        enterGame(1);
        settle(2000);
        assertEquals(2, server.store.tracks.size());
    }

    @Test
    public void jrttKeepsAnOrderForThePlayerWhoPaidIt() throws InterruptedException {
        server.settings.realNameRequired = false;
        switchOn("jjtt_appid", "tt5");
        String payer = loginAsGuest();
        Store.Order kept = payAndReturnFromAlipay("6.5", false);
        kept.paid = true;

        // another player on this device enters the game: the payer's order is not theirs
        game.logout();
        // Installing a package named com.tencent.mm lets the wx login start.
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wx);
        shadowOf(app).clearNextStartedActivities();
        click(loginDialog(), "wx");
        // The activity started by the wx tap is built as HSWXEntryActivity to finish the WeChat
        // login.
        Robolectric.buildActivity(HSWXEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        waitUntil("WeChat login", () -> game.user != null && !payer.equals(game.user.getUid()));
        enterGame(1);
        settle(1000);
        // The count is still the two queries from the payment, so the other player's entry into
        // the game did not ask about the payer's order.
        assertEquals(2, kept.stateQueries);

        game.logout();
        click(loginDialog(), "any_login");
        waitUntil("payer's login", () -> game.user != null && payer.equals(game.user.getUid()));
        enterGame(1);
        // Back as the payer, entering the game reports the kept order.
        waitUntil("JRTT report of the kept order", () -> server.store.tracks.contains("toutiao reload_upload_pay " + kept.oid));
        // The 6.5 order reaches AppLog with 6, the whole part of the amount.
        assertTrue(AppLog.events.toString(), AppLog.events.contains("onEventPurchase money yuanbao " + kept.oid + " 1 AliPay ¥ true 6"));
    }

    @Test
    public void keptOrdersAreAskedWithoutHoldingTheScreen() throws InterruptedException {
        server.settings.realNameRequired = false;
        switchOn("jjtt_appid", "tt5");
        loginAsGuest();
        payAndReturnFromAlipay(false);
        game.report(1003, 1);
        long sent = System.currentTimeMillis();
        waitUntil("enter-game answer", () -> HSSDK.isIntoGame);
        long held = System.currentTimeMillis() - sent;
        // The enter-game answer must come within a second even though an order is kept, whose
        // queries run a second apart.
        assertTrue(held + " ms", held < 1000);
    }

    @Test
    public void onAndroid9ADeniedPhonePermissionStillSendsTheActivationReport() {
        startGame();
        game.login();
        Activity asking = Robolectric.buildActivity(PermissionUtils.PermissionActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        int sdk = Build.VERSION.SDK_INT;
        shadowOf(phone).setReadPhoneStatePermission(false); // the system keeps the IMEI from the app
        // SDK_INT is set to Android 9 only around the permission result and put back in finally,
        // so later tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            asking.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            shadowOf(phone).setReadPhoneStatePermission(true);
        }
        waitUntil("activation", () -> server.store.activation("5f3a9c21b7e04d18") != null);
        // The activation report still arrives, with an empty first field.
        assertEquals("", server.store.activation("5f3a9c21b7e04d18").get("first"));
    }

    @Test
    public void aSwitchedOffIntegrationHearsNothing() {
        switchOn("aqyappid", "aqy777");
        loginAsGuest();
        assertTrue(QiLinTrans.events.toString(), QiLinTrans.events.contains("uploadTrans register {\"login_type\":\"any\"}"));
        // With no keys, the other three integrations and the server tracks get nothing.
        assertTrue(GDTAction.events.toString(), GDTAction.events.isEmpty());
        assertTrue(GismSDK.events.toString(), GismSDK.events.isEmpty());
        assertTrue(AppLog.events.toString(), AppLog.events.isEmpty());
        assertTrue(server.store.tracks.isEmpty());
    }

    @Test
    public void jrttReportsAPaidOrderOfAFractionalAmount() throws InterruptedException {
        server.settings.realNameRequired = false;
        switchOn("jjtt_appid", "tt5");
        loginAsGuest();
        Store.Order paid = payAndReturnFromAlipay("6.5", true);
        waitUntil("JRTT pay report", () -> server.store.tracks.contains("toutiao pay " + paid.oid));
        // As with the kept order, the 6.5 yuan payment is reported to AppLog as 6.
        assertTrue(AppLog.events.toString(), AppLog.events.contains("onEventPurchase money yuanbao " + paid.oid + " 1 AliPay ¥ true 6"));
    }

    @Test
    public void aNewDayCountsThePurchaseReportsFromOneAgain() throws InterruptedException {
        // the device's clock, which DateUtils reads, shows the time the SDK writes
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        server.settings.realNameRequired = false;
        switchOn("gdtid", "gdt42");
        String uid = loginAsGuest();
        // yesterday's three reports, the most a day takes
        SPUtils.getInstance().put(uid + "_IS_UP_NEW", "3_" + (System.currentTimeMillis() - 24 * 3600 * 1000L));
        // The stored count is 3 with yesterday's time, that is "3_" plus now minus 86 400 000 ms;
        // each of the two purchases must still be reported, so the count starts again for the new
        // day.
        for (int i = 0; i < 2; i++) {
            Store.Order order = payAndReturnFromAlipay(true);
            waitUntil("purchase report", () -> server.store.tracks.contains("sdkCallback " + order.oid));
        }
    }

    /** Sets the app's meta-data (name, value, …), grants the phone state and runs the SDK's start again. */
    private void switchOn(String... meta) {
        // The package's own meta-data bundle is changed in place, so HSSDK.init reads the new
        // keys.
        Bundle data = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        // Values are read in pairs, so an odd count fails on the missing value.
        for (int i = 0; i < meta.length; i += 2) data.putString(meta[i], meta[i + 1]);
        data.putString("server_url", server.settings.baseUrl);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Init runs again so the integrations are set up from the new meta-data.
        HSSDK.init(app, "1001");
    }

    /** The guest logs out and in again. */
    private void loginAgain() {
        game.logout();
        click(loginDialog(), "any_login");
        // Two "login success" entries in the log, found at different positions by indexOf and
        // lastIndexOf, mean the second login has finished.
        waitUntil("login success", () -> game.log.indexOf("login success") != game.log.lastIndexOf("login success"));
    }

    /**
     * The role enters the game and its answer is awaited (it sets isIntoGame again); the orders kept
     * are asked a second apart, so the looper's clock goes on that long.
     */
    private void enterGame(int keptOrders) {
        // The flag is cleared first so the wait below sees this report's answer, not an earlier
        // one.
        HSSDK.isIntoGame = false;
        game.report(1003, 1);
        waitUntil("enter-game answer", () -> HSSDK.isIntoGame);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(keptOrders));
    }

    private Store.Order payAndReturnFromAlipay(boolean paid) throws InterruptedException {
        return payAndReturnFromAlipay("6", paid);
    }

    /**
     * Pays the amount with Alipay, comes back from the Alipay app and waits until PayActivity has asked the
     * order's state (twice when unpaid); paid: the stand-in's order is paid before it is asked.
     */
    private Store.Order payAndReturnFromAlipay(String amount, boolean paid) throws InterruptedException {
        game.pay(amount);
        // Tapping tv_pay in the cashier opens PayActivity.
        cashier().findViewById(ResourceUtil.getId(game, "tv_pay")).performClick();
        PayActivity page = payPage();
        // A resolve entry for the alipays scheme makes the Alipay app appear installed, so
        // PayActivity can start it.
        Intent alipay = new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.eg.android.AlipayGphone";
        info.activityInfo.name = "AlipayWap";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(alipay, info);
        WebView web = page.findViewById(ResourceUtil.getId(game, "web_view"));
        // Loading the alipays URL through the web view client is what makes PayActivity start the
        // Alipay activity for a result.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "alipays://platformapi/startapp?saId=10000007");
        Intent started = shadowOf(page).getNextStartedActivityForResult().intent;
        // The latest stored order is the one this payment created.
        Store.Order order = server.store.orders().get(server.store.orders().size() - 1);
        order.paid = paid;
        // The OK result plays the return from the Alipay app.
        shadowOf(page).receiveResult(started, Activity.RESULT_OK, null);
        Thread.sleep(10000); // PayActivity waits 10 s before it asks the order's state
        waitUntil("order state", () -> order.stateQueries == (paid ? 1 : 2));
        idle();
        return order;
    }
}

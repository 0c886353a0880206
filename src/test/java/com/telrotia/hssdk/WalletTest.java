/*
 * Tests the wallet and the pages around it against the test server. openWallet logs in as a guest
 * and gives the server-side account an Alipay binding and a 50 yuan balance before opening the
 * wallet. Because account is that server record, tests change the server directly (as fail does)
 * and then reload the screen. The withdraw and confirm helpers drive the amount field and its
 * confirmation dialog. Other tests cover the CDK dialog, CopyDialog, and the hsWanAndroid
 * JavaScript bridge, called by reflection, which must only serve pages from the SDK server.
 */
package com.telrotia.hssdk;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrotia.hssdk.entity.HSUserInfo;
import com.telrotia.hssdk.util.ResourceUtil;
import com.telrotia.hssdk.view.BagActivity;
import com.telrotia.hssdk.view.BindAliPayAct;
import com.telrotia.hssdk.view.CopyDialog;
import com.telrotia.hssdk.view.HSWebActivity;
import com.telrotia.hssdk.view.MyDialogWebViewAct;
import com.telrotia.hssdk.view.WalletAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.Map;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Wallet, withdrawals, CDKs, bag and the hsWanAndroid bridge. */
public class WalletTest extends SdkTestBase {

    /**
     * The logged-in guest's record in the server store, set by openWallet or directly by the
     * bridge test; fail and the assertions read and change it.
     */
    private Store.Account account;

    /** Guest login with 50 yuan in the wallet and an Alipay account; the wallet opened from the user centre. */
    private WalletAct openWallet() {
        server.settings.realNameRequired = false;
        account = server.store.account(Integer.parseInt(loginAsGuest()));
        account.alipayAccount = "wanjia@example.com";
        account.alipayName = "张三";
        account.alipayIdCard = "110101199001011234";
        account.wallet.money = new BigDecimal("50");
        WalletAct wallet = openFromUserCentre("wallet", WalletAct.class);
        // The balance is shown with two decimals and a yuan sign, so 50 appears as "50.00元".
        waitUntil("balance", () -> text(wallet, "total_money").equals("50.00元"));
        return wallet;
    }

    private static String text(Activity act, String id) {
        return ((TextView) view(act.getWindow().getDecorView(), id)).getText().toString();
    }

    /** Confirms the MessageDialogFragment the wallet shows. */
    private static void confirm(Activity act) {
        // Idling first lets the dialog's view exist; every attached fragment with a confirm button
        // is then clicked, and if none is found nothing happens.
        idle();
        for (Fragment f : act.getFragmentManager().getFragments()) {
            if (f.getView() != null && view(f.getView(), "conform") != null) {
                click(f.getView(), "conform");
            }
        }
    }

    private static void withdraw(WalletAct wallet, String money) {
        // An empty amount is typed and submitted as is, so the refusal toasts can be tested
        // through the same path.
        type(wallet.getWindow().getDecorView(), "money", money);
        click(wallet.getWindow().getDecorView(), "withdraw");
        confirm(wallet);
    }

    /** The platform's review fails the account's record at index (oldest first). */
    private void fail(int index, String remark) {
        // Indexes the server's records oldest first; status 5 with the failure label and remark is
        // what the wallet is expected to show as a failed withdrawal.
        account.wallet.records.get(index).status = 5;
        account.wallet.records.get(index).opera_name = "提现失败";
        account.wallet.records.get(index).remark = remark;
    }

    /** The row of the record list at position. */
    private static View row(WalletAct wallet, int position) {
        // getChildAt returns null until that row is laid out, which the waits use as a "row
        // present" test.
        return ((ListView) view(wallet.getWindow().getDecorView(), "list")).getChildAt(position);
    }

    @Test
    public void withdrawalIsCancelledAndAFailedOneTurnedIntoCoins() {
        WalletAct wallet = openWallet();
        withdraw(wallet, "10");
        // 50 − 10 = 40, so the balance label should read 40.00元.
        waitUntil("balance after withdrawal", () -> text(wallet, "total_money").equals("40.00元"));
        withdraw(wallet, "20.3");
        waitUntil("two records", () -> row(wallet, 1) != null);
        // The list shows the newest record first, so row 0 is the 20.30 withdrawal while
        // records.get(0) is the older 10.
        assertEquals("审核中", ((TextView) view(row(wallet, 0), "status")).getText().toString());

        // the review fails the first withdrawal
        fail(0, "支付宝账号与姓名不一致");
        // The wallet does not see server-side changes until it reloads its withdrawal list.
        wallet.loadWithdrawals();
        // After the reload, the failed 10 yuan record sits in row 1 and shows its error view.
        waitUntil("failed record", () -> view(row(wallet, 1), "error").getVisibility() == View.VISIBLE);

        // cancel 20.30 → 30 coins (30.45 rounded), then the failed 10 → 15 coins
        assertEquals("兑换成功", toastAfter(() -> {
            click(row(wallet, 0), "dhptb");
            confirm(wallet);
        }));
        // At 1.5 coins per yuan, 20.30 gives 30.45, stored as 30 coins.
        assertEquals(30, account.coins);
        assertEquals("兑换成功", toastAfter(() -> {
            click(row(wallet, 1), "dhptb");
            confirm(wallet);
        }));
        // The failed 10 yuan adds 10 × 1.5 = 15 coins, for 45 in total.
        assertEquals(45, account.coins);
        assertEquals(4, account.wallet.records.get(0).status);
        assertEquals(4, account.wallet.records.get(1).status);
        // Coins are paid instead of refunding the wallet, so the balance stays at 50 − 10 − 20.30
        // = 19.70; compareTo is used because BigDecimal.equals also compares scale.
        assertEquals(0, new BigDecimal("19.70").compareTo(account.wallet.money));
    }

    @Test
    public void refusedWithdrawalsChangeNothing() {
        WalletAct wallet = openWallet();
        // An empty amount is refused at once, so the latest toast is read directly.
        withdraw(wallet, "");
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        // 60 exceeds the 50 yuan balance.
        assertEquals("余额不足", toastAfter(() -> withdraw(wallet, "60")));
        // Clearing the server-side Alipay account makes even a valid amount of 5 be refused.
        account.alipayAccount = "";
        assertEquals("请先绑定支付宝", toastAfter(() -> withdraw(wallet, "5")));
        // None of the three refusals may create a record or move any money.
        assertTrue(account.wallet.records.isEmpty());
        assertEquals(0, new BigDecimal("50").compareTo(account.wallet.money));
    }

    @Test
    public void failedWithdrawalGoesBackToReviewWithNewAlipayDetails() {
        WalletAct wallet = openWallet();
        // A phone is set on the account so the Alipay form can send its verification code.
        account.phone = "13800138000";
        withdraw(wallet, "10");
        waitUntil("record", () -> row(wallet, 0) != null);
        fail(0, "支付宝账号不存在");
        wallet.loadWithdrawals();
        // A failed record shows the "xgxx" button, which opens the Alipay edit form.
        waitUntil("failed record", () -> view(row(wallet, 0), "xgxx").isShown());

        click(row(wallet, 0), "xgxx");
        Intent edit = shadowOf(wallet).getNextStartedActivity();
        BindAliPayAct alipay = Robolectric.buildActivity(BindAliPayAct.class, edit).setup().get();
        // The edit form is prefilled with the current Alipay account before it is changed.
        waitUntil("details", () -> text(alipay, "payname").equals("wanjia@example.com"));
        View page = alipay.getWindow().getDecorView();
        type(page, "payname", "zhangsan@example.com");
        assertEquals("验证码已发送至138****8000", toastAfter(() -> click(page, "getCode")));
        type(page, "code", server.store.lastCode("13800138000"));
        click(page, "bind");
        waitUntil("saved", alipay::isFinishing);
        // Handing RESULT_OK back makes the wallet reload, and the record then shows the new
        // account.
        shadowOf(wallet).receiveResult(edit, Activity.RESULT_OK, null);
        waitUntil("back in review", () -> ((TextView) view(row(wallet, 0), "alinum")).getText().toString().equals("支付宝账号: zhangsan@example.com"));
        // Saving new details puts the failed record back to status 0, the value this test expects
        // for a record under review again.
        assertEquals(0, account.wallet.records.get(0).status);
    }

    @Test
    public void cdkIsClaimedOnceAndItsCodeCopied() {
        WalletAct wallet = openWallet();
        // The wallet shows the number of unclaimed CDKs in its button label; the server seeds two.
        waitUntil("cdks", () -> text(wallet, "cdk").equals("领取CDK(2)"));
        click(wallet.getWindow().getDecorView(), "cdk");
        idle();
        View dialog = wallet.getFragmentManager().findFragmentByTag("cdk").getView();
        click(dialog, "choose_cdk");
        // Claiming with nothing selected is refused with a toast.
        assertEquals("请先选择要兑换的CDK", ShadowToast.getTextOfLatestToast());
        ListView list = (ListView) view(dialog, "cdk_list_view");
        // Selecting row 1 picks the CDK whose code is stored under key "102" in the account's map.
        list.performItemClick(list.getChildAt(1), 1, 1);
        click(dialog, "choose_cdk");
        // A successful claim lowers the count from 2 to 1.
        waitUntil("claimed", () -> text(wallet, "cdk").equals("领取CDK(1)"));
        String code = account.wallet.cdks.get("102");
        ClipboardManager clipboard = (ClipboardManager) wallet.getSystemService(Context.CLIPBOARD_SERVICE);
        // The claimed code is copied to the clipboard as it is, with no added text.
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("CDK码已复制，领取成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copyDialogShowsTheGiftCodeAndCopiesItAlone() {
        startGame();
        CopyDialog copy = new CopyDialog();
        Bundle args = new Bundle();
        args.putString("text", "GIFT-8866");
        args.putString("remark", "新手礼包");
        copy.setArguments(args);
        copy.show(game.getFragmentManager(), "copy");
        idle();
        // The dialog shows the code with a "礼包码：" prefix, but only the bare code is copied.
        assertEquals("礼包码：GIFT-8866", ((TextView) view(copy.getView(), "mark")).getText().toString());
        click(copy.getView(), "copy");
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT-8866", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void pageBridgeOpensTheBagWithBothTabsAndTheWallet() throws Exception {
        server.settings.realNameRequired = false;
        account = server.store.account(Integer.parseInt(loginAsGuest()));
        account.wallet.tickets.add(Collections.singletonMap("name", "周年庆抽奖券"));
        account.wallet.goods.add(Collections.singletonMap("name", "金币礼包"));

        // a user-centre icon's page asks for the wallet
        click(fragment("testDialogFra").getView(), "drag");
        GridView icons = (GridView) view(shown(""), "icon_list");
        waitUntil("icons", () -> icons.getChildCount() > 0);
        // The first icon opens its page in a MyDialogWebViewAct fragment, which the loop below
        // looks for.
        icons.performItemClick(icons.getChildAt(0), 0, 0);
        idle();
        for (Fragment f : game.getFragmentManager().getFragments()) {
            if (!(f instanceof MyDialogWebViewAct)) continue;
            // its pay link: a picture missing on the pay page fails nothing
            WebView web = (WebView) view(f.getView(), "dialog_webview");
            // Following the pay link makes the fragment open its separate payWebView, which is
            // then read by reflection.
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.settings.baseUrl + "/?ct=alipay&ac=pay&oid=1");
            WebView pay = ReflectionHelpers.getField(f, "payWebView");
            // Toasts are cleared so that any toast found next can only come from the HTTP error.
            ShadowToast.reset();
            // A 404 for a picture (not the main frame) on the pay page must not produce a toast.
            shadowOf(pay).getWebViewClient().onReceivedHttpError(pay, new Picture(),
                    new WebResourceResponse("image/png", "utf-8", 404, "Not Found", null, null));
            idle();
            assertNull(ShadowToast.getTextOfLatestToast());
            bridge(web, "goWallet");
        }
        // The centre page's goWallet starts WalletAct from the game activity.
        assertEquals(WalletAct.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

        // an activity page opens the bag and the wallet
        HSWebActivity.start(game, "活动", server.settings.baseUrl + "/page/icon/gift");
        // HSWebActivity.start only records the intent, so the activity is built from it.
        HSWebActivity web = Robolectric.buildActivity(HSWebActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        WebView page = web.findViewById(ResourceUtil.getId(web, "web_view"));
        bridge(page, "goToBag");
        BagActivity bag = Robolectric.buildActivity(BagActivity.class, shadowOf(web).getNextStartedActivity()).setup().get();
        ListView list = bag.findViewById(ResourceUtil.getId(bag, "bagListView"));
        // The bag opens on the goods tab; btn2 switches the same list to the tickets.
        waitUntil("goods", () -> list.getChildCount() == 1 && "金币礼包".equals(itemName(list)));
        click(bag.getWindow().getDecorView(), "btn2");
        assertEquals("周年庆抽奖券", itemName(list));
        // The activity page's bridge method is spelled gotowallet, and getMethod matches names
        // exactly.
        bridge(page, "gotowallet");
        assertEquals(WalletAct.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anActivityPageGivesTheLoginAndTheBridgeToTheSdkServerOnly() throws Exception {
        loginAsGuest();
        String gift = server.settings.baseUrl + "/page/icon/gift";
        HSWebActivity.start(game, "活动", gift);
        HSWebActivity web = Robolectric.buildActivity(HSWebActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        WebView page = web.findViewById(ResourceUtil.getId(web, "web_view"));
        // A page on the SDK server gets the current user's token as a cookie.
        assertTrue(CookieManager.getInstance().getCookie(gift).contains("token=" + HSUserInfo.getCurrentUser().getToken()));
        // The page's WebView must never load http content inside an https page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());

        // the page follows a link to another site
        String other = "https://partner.example/news";
        // The page navigates to another site, as the WebView client would see it.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, other);
        shadowOf(page).getWebViewClient().onPageStarted(page, other, null);
        // The other site must get no cookie.
        assertNull(CookieManager.getInstance().getCookie(other));
        // Cleared so the null check below only sees activities the bridge call starts.
        shadowOf(web).clearNextStartedActivities();
        bridge(page, "gotowallet");
        // Once the page has left the SDK server, the bridge must start nothing.
        assertNull(shadowOf(web).getNextStartedActivity());
    }

    /** A picture the pay page asks for. */
    private static class Picture implements WebResourceRequest {
        public Uri getUrl() { return Uri.parse(server.settings.baseUrl + "/img/missing.png"); }
        public boolean isForMainFrame() { return false; }
        public boolean isRedirect() { return false; }
        public boolean hasGesture() { return false; }
        public String getMethod() { return "GET"; }
        public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
    }

    /**
     * Name shown in the first row of the bag list; both tabs hold one item.
     */
    private static String itemName(ListView list) {
        return ((TextView) view(list.getChildAt(0), "name")).getText().toString();
    }

    /** Calls the page bridge the WebView holds, as a page's script would. */
    private static void bridge(View webView, String method) throws Exception {
        // getMethod finds only public methods, and a missing name throws NoSuchMethodException,
        // which fails the test; the idle afterwards lets any activity start the call posts take
        // place.
        Object js = shadowOf((WebView) webView).getJavascriptInterface("hsWanAndroid");
        Method m = js.getClass().getMethod(method);
        m.setAccessible(true);
        m.invoke(js);
        idle();
    }
}

/*
 * Tests the pay path that starts at game.pay("6"). The cashier dialog lists the pay methods and
 * the coin balance and takes an optional coupon (voucher or stamp). The choice creates an order in
 * the backend Store, then opens PayActivity's web page or pays from platform coins. Other tests
 * check that paying needs a login and real-name verification, and that a minor gets a notice with
 * no order created. The private helpers resolve view ids by name through ResourceUtil and tap list
 * rows with idle() on both sides, because rows are laid out and clicks handled on the main looper.
 */
package com.telrotia.hssdk;

import android.app.Dialog;
import android.app.Fragment;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telrotia.hssdk.util.ResourceUtil;
import com.telrotia.hssdk.view.PayActivity;
import com.telrotia.hssdk.view.RealMessageFragment;
import com.telrotia.hssdk.view.RealNameDiaFra;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pay: real-name check, cashier dialog, web pay and coin pay. */
public class PayTest extends SdkTestBase {

    @Test
    public void gamePaysThroughTheCashierAndAlipayOpensItsOrderPage() {
        server.settings.realNameRequired = false;
        // The guest account gets 100 coins, so the coin row's balance can be checked.
        server.store.account(Integer.parseInt(loginAsGuest())).coins = 100;
        game.pay("6");
        Dialog cashier = cashier();
        ListView methods = cashier.findViewById(id("list_view"));
        // Rows are expected in this order: Alipay, WeChat Pay, platform coins.
        assertEquals("支付宝 微信支付 平台币", name(methods, 0) + " " + name(methods, 1) + " " + name(methods, 2));
        assertEquals(View.VISIBLE, methods.getChildAt(0).findViewById(id("tv_recommend")).getVisibility());
        assertEquals("余额:100", ((TextView) methods.getChildAt(2).findViewById(id("tv_total"))).getText().toString());
        // No row was tapped; the order below records AliPay, so the row carrying the recommend
        // mark counts as the chosen method.
        cashier.findViewById(id("tv_pay")).performClick();

        PayActivity page = payPage();
        Store.Order order = server.store.orders().get(0);
        // The fields are joined as payType, money, serverId, sign and ticketId; the trailing space
        // means the order carries an empty ticket id.
        assertEquals("AliPay 6 1 cp-sign ", order.payType + " " + order.money + " " + order.serverId + " " + order.sign + " " + order.ticketId);
        WebView web = page.findViewById(id("web_view"));
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(page.getIntent().getStringExtra("url"), url);
        // The loaded page URL has the order id followed by the URL-encoded text
        // ","total_amount":"6", where %22 is a quote, %2C a comma and %3A a colon.
        assertTrue(url, url.contains(order.oid + "%22%2C%22total_amount%22%3A%226%22"));
        // this device has no Alipay app
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "alipays://platformapi/startapp?saId=10000007");
        assertEquals("您未安装支付宝", ShadowToast.getTextOfLatestToast());
        // Without the app, the page shows a toast and finishes instead of staying on a link it
        // cannot open.
        assertTrue(page.isFinishing());
    }

    @Test
    public void wechatOpensTheWechatAppAndCoinsPayUntilTheyAreShort() throws InterruptedException {
        server.settings.realNameRequired = false;
        Store.Account account = server.store.account(Integer.parseInt(loginAsGuest()));
        // 10 coins pays for one order of 6 and leaves 4, which is short for a second order.
        account.coins = 10;
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Registering the package name with the shadow package manager makes the WeChat app count
        // as installed.
        shadowOf(game.getPackageManager()).installPackage(wechat);
        game.pay("6");
        choose(cashier(), "list_view", 1);
        PayActivity page = payPage();
        Store.Order order = server.store.orders().get(0);
        assertEquals("wxPay", order.payType);
        assertEquals(order.oid, page.getIntent().getStringExtra("oid"));
        WebView web = page.findViewById(id("web_view"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid%3D" + order.oid);
        assertEquals("weixin", shadowOf(page).getNextStartedActivityForResult().intent.getData().getScheme());

        // First pass: 10 coins pay 6, leaving 4 with a success toast. Second pass: 4 is below 6,
        // so the insufficient-balance toast shows and the balance stays 4, which is why both
        // passes expect 4.
        for (String toast : new String[]{"支付成功", "平台币余额不足"}) {
            Thread.sleep(600); // the double-tap guard
            game.pay("6");
            choose(cashier(), "list_view", 2);
            waitUntil(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(4, account.coins);
        }
    }

    @Test
    public void payNeedsALogin() {
        startGame();
        game.pay("6");
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payNeedsAChoiceAndSendsAVoucherOrAStampAsTicketId() throws InterruptedException {
        server.settings.realNameRequired = false;
        // With no recommended method, nothing is preselected, so paying at once is refused and the
        // cashier stays open.
        server.settings.recommendedPay = 0;
        Store.Account account = server.store.account(Integer.parseInt(loginAsGuest()));
        // The voucher has id 7 and the stamp id 9; the ids are what the order must carry as
        // ticketId.
        account.vouchers.put(7, "6元代金券");
        account.stamps.put(9, "满6减1元");
        game.pay("6");
        Dialog cashier = cashier();
        cashier.findViewById(id("tv_pay")).performClick();
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        assertTrue(cashier.isShowing());
        // choosing a method lists the coupons; the voucher stands alone
        choose(cashier, "list_view", 0, false);
        // Row 0 of the coupon list is the voucher; tapping it and paying sends one AliPay order.
        choose(cashier, "list_view_more", 0);
        waitUntil("voucher order", () -> server.store.orders().size() == 1);
        assertEquals("AliPay 7", server.store.orders().get(0).payType + " " + server.store.orders().get(0).ticketId);

        // Waits out the double-tap guard again before the second payment.
        Thread.sleep(600);
        game.pay("6");
        cashier = cashier();
        choose(cashier, "list_view", 1, false);
        // Row 1 of the coupon list is the stamp, paid with WeChat, so the order carries 9.
        choose(cashier, "list_view_more", 1);
        waitUntil("stamp order", () -> server.store.orders().size() == 2);
        assertEquals("wxPay 9", server.store.orders().get(1).payType + " " + server.store.orders().get(1).ticketId);
    }

    @Test
    public void theStampSentIsTheOneShownChecked() throws InterruptedException {
        server.settings.realNameRequired = false;
        Store.Account account = server.store.account(Integer.parseInt(loginAsGuest()));
        account.stamps.put(9, "满6减1元");
        account.stamps.put(10, "满6减2元");
        game.pay("6");
        Dialog cashier = cashier();
        choose(cashier, "list_view_more", 0, false);
        // Ticking the second stamp after the first leaves only the second checked, and its id 10
        // is sent.
        choose(cashier, "list_view_more", 1);
        waitUntil("second stamp's order", () -> server.store.orders().size() == 1);
        assertEquals("10", server.store.orders().get(0).ticketId);

        // another method clears the stamp's tick, and with it the stamp
        Thread.sleep(600);
        game.pay("6");
        cashier = cashier();
        choose(cashier, "list_view_more", 0, false);
        // Choosing WeChat after ticking a stamp sends an order whose ticket id is empty, shown by
        // the trailing space below.
        choose(cashier, "list_view", 1);
        waitUntil("order without a stamp", () -> server.store.orders().size() == 2);
        assertEquals("wxPay ", server.store.orders().get(1).payType + " " + server.store.orders().get(1).ticketId);
    }

    @Test
    public void payRefusedUntilRealNameThenRefusedToAMinor() {
        // Real-name stays required here, so login opens the real-name prompt, which the test
        // cancels.
        loginAsGuest();
        waitUntil("real-name prompt", () -> RealNameDiaFra.getInstance() != null && RealNameDiaFra.getInstance().getView() != null);
        RealNameDiaFra.getInstance().getView().findViewById(id("cancel")).performClick();
        idle();
        // Paying without real-name opens the real-name form again instead of the cashier.
        game.pay("6");
        waitUntil("real-name form", () -> RealNameDiaFra.getInstance() != null && RealNameDiaFra.getInstance().getView() != null);
        View form = RealNameDiaFra.getInstance().getView();
        ((EditText) form.findViewById(id("name"))).setText("张小明");
        // BASIC_ISO_DATE gives yyyyMMdd, so a birth date exactly 10 years back makes the holder
        // ten years old.
        String born = LocalDate.now().minusYears(10).format(DateTimeFormatter.BASIC_ISO_DATE);
        ((EditText) form.findViewById(id("cardnum"))).setText("110101" + born + "1234");
        form.findViewById(id("check_box")).performClick();
        form.findViewById(id("conform")).performClick();
        waitUntil("minor notice", () -> notice() != null);
        // The notice shows the server's minor pay text, and no order is created.
        assertEquals(server.settings.minorPayTip,
                ((TextView) notice().getView().findViewById(id("message"))).getText().toString());
        assertTrue(server.store.orders().isEmpty());
    }

    private int id(String name) {
        // Views are looked up by resource name through ResourceUtil, using the game activity as
        // context.
        return ResourceUtil.getId(game, name);
    }

    private String name(ListView list, int row) {
        // getChildAt indexes laid-out child views, so row equals the adapter position only while
        // the list starts at its first item.
        return ((TextView) list.getChildAt(row).findViewById(id("tv_name"))).getText().toString();
    }

    /** Taps a row of one of the cashier's lists, then (when pay) the pay button. */
    private void choose(Dialog cashier, String list, int row, boolean pay) {
        // Idling first lets the list lay out its rows; idling after the tap lets the click update
        // the selection before pay is pressed.
        idle();
        ((ListView) cashier.findViewById(id(list))).getChildAt(row).performClick();
        idle();
        if (pay) cashier.findViewById(id("tv_pay")).performClick();
    }

    private void choose(Dialog cashier, String list, int row) {
        choose(cashier, list, row, true);
    }

    /** The notice RealMessageFragment shows, or null. */
    private RealMessageFragment notice() {
        // Returns the first RealMessageFragment that has a view; one without a view is treated as
        // not shown.
        for (Fragment f : game.getFragmentManager().getFragments()) {
            if (f instanceof RealMessageFragment && f.getView() != null) return (RealMessageFragment) f;
        }
        return null;
    }
}

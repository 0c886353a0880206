package com.game.example;

import android.app.Fragment;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrotia.hssdk.SdkTestBase;
import com.telrotia.hssdk.Screens;
import com.telrotia.hssdk.util.ResourceUtil;
import com.telrotia.hssdk.view.BagActivity;
import com.telrotia.hssdk.view.HSWebActivity;
import com.telrotia.hssdk.view.WalletAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import backend.Store;

import static org.robolectric.Shadows.shadowOf;

/**
 * J18: the wallet with its records, the CDK dialog and the bag, from the user centre after a guest
 * login (mvn -B test -Dtest=WalletRun); screens go to target/screens/wallet-*.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class WalletRun extends SdkTestBase {

    @Test
    public void walletCdkAndBag() throws Exception {
        server.settings.realNameRequired = false;
        Store.Account a = server.store.account(Integer.parseInt(loginAsGuest()));
        a.alipayAccount = "wanjia@example.com";
        a.alipayName = "张三";
        a.wallet.money = new BigDecimal("88.50");
        WalletAct wallet = openFromUserCentre("wallet", WalletAct.class);
        TextView money = wallet.findViewById(ResourceUtil.getId(wallet, "money"));
        for (String m : new String[]{"10", "20.5"}) {
            money.setText(m);
            wallet.findViewById(ResourceUtil.getId(wallet, "withdraw")).performClick();
            idle();
            Screens.png("wallet-01-confirm");
            for (Fragment f : wallet.getFragmentManager().getFragments()) {
                if (f.getView() != null && f.getView().findViewById(ResourceUtil.getId(wallet, "conform")) != null) {
                    f.getView().findViewById(ResourceUtil.getId(wallet, "conform")).performClick();
                }
            }
            waitUntil("withdrawn", () -> money.getText().length() == 0);
        }
        a.wallet.records.get(0).status = 5;
        a.wallet.records.get(0).opera_name = "提现失败";
        a.wallet.records.get(0).remark = "支付宝账号与姓名不一致";
        wallet.initData2();
        ListView list = wallet.findViewById(ResourceUtil.getId(wallet, "list"));
        waitUntil("failed record", () -> list.getChildCount() == 2 && ((TextView) list.getChildAt(1)
                .findViewById(ResourceUtil.getId(wallet, "status"))).getText().toString().equals("提现失败"));
        Screens.png("wallet-02-records");

        wallet.findViewById(ResourceUtil.getId(wallet, "cdk")).performClick();
        waitUntil("cdk dialog", () -> wallet.getFragmentManager().findFragmentByTag("cdk") != null
                && wallet.getFragmentManager().findFragmentByTag("cdk").getView() != null);
        Screens.png("wallet-03-cdk");
        wallet.finish();

        Map<String, String> ticket = new LinkedHashMap<>();
        ticket.put("name", "周年庆抽奖券");
        ticket.put("time", "有效期至 2025-12-31");
        a.wallet.tickets.add(ticket);
        Map<String, String> goods = new LinkedHashMap<>();
        goods.put("name", "金币礼包");
        goods.put("score", "500");
        goods.put("time", "2025-01-02 10:00:00");
        a.wallet.goods.add(goods);
        // an activity page's script calls hsWanAndroid.goToBag()
        HSWebActivity.start(game, "活动", server.settings.baseUrl + "/page/icon/gift");
        HSWebActivity web = Robolectric.buildActivity(HSWebActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        Object js = shadowOf((WebView) web.findViewById(ResourceUtil.getId(web, "web_view"))).getJavascriptInterface("hsWanAndroid");
        Method goToBag = js.getClass().getMethod("goToBag");
        goToBag.setAccessible(true);
        goToBag.invoke(js);
        BagActivity bag = Robolectric.buildActivity(BagActivity.class, shadowOf(web).getNextStartedActivity()).setup().get();
        waitUntil("bag", () -> bag.findViewById(ResourceUtil.getId(bag, "bagListView")) != null
                && ((ListView) bag.findViewById(ResourceUtil.getId(bag, "bagListView"))).getChildCount() == 1);
        Screens.png("wallet-04-bag-goods");
        bag.findViewById(ResourceUtil.getId(bag, "btn2")).performClick();
        idle();
        Screens.png("wallet-05-bag-tickets");
    }
}

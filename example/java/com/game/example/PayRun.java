package com.game.example;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.telrotia.hssdk.SdkTestBase;
import com.telrotia.hssdk.Screens;
import com.telrotia.hssdk.util.ResourceUtil;
import com.telrotia.hssdk.view.PayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

import static org.robolectric.Shadows.shadowOf;

/**
 * Pay from the example game against the backend stand-in: the cashier dialog with a coin balance,
 * a voucher and a stamp, then the Alipay order page (mvn -B test -Dtest=PayRun).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayRun extends SdkTestBase {

    @Test
    public void cashierAndAlipayPage() {
        server.settings.realNameRequired = false;
        Store.Account account = server.store.account(Integer.parseInt(loginAsGuest()));
        account.coins = 100;
        account.vouchers.put(7, "6元代金券");
        account.stamps.put(9, "满6减1元");
        game.pay("6");
        waitUntil("cashier", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getId(game, "tv_pay")) != null);
        Dialog cashier = ShadowDialog.getLatestDialog();
        idle();
        Screens.png("pay-01-cashier");
        cashier.findViewById(ResourceUtil.getId(game, "tv_pay")).performClick();
        Application app = RuntimeEnvironment.getApplication();
        waitUntil("pay page", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(PayActivity.class, intent).setup();
        idle();
        Screens.png("pay-02-pay-activity");
        System.out.println(intent.getStringExtra("url"));
    }
}

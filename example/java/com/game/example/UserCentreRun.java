package com.game.example;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrotia.hssdk.SdkTestBase;
import com.telrotia.hssdk.Screens;
import com.telrotia.hssdk.util.ResourceUtil;
import com.telrotia.hssdk.view.GameDialogFragment;
import com.telrotia.hssdk.view.MyDialogWebViewAct;
import com.telrotia.hssdk.view.TestDialogFra;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * J17: the float button, the user centre and each screen it opens, with a phone, a real name and
 * an Alipay account bound (README: mvn -B test -Dtest=UserCentreRun).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserCentreRun extends SdkTestBase {
    private static final String PHONE = "13800138000";

    @Test
    public void userCentre() {
        server.settings.realNameRequired = false;
        loginAsGuest();
        View drag = fragment("testDialogFra").getView().findViewById(id("drag"));
        // a drag moves the button to the nearer side and opens nothing
        touch(drag, MotionEvent.ACTION_DOWN, 10);
        touch(drag, MotionEvent.ACTION_MOVE, -190);
        touch(drag, MotionEvent.ACTION_UP, -190);
        idle();
        Screens.png("usercentre-00-float-button");
        touch(drag, MotionEvent.ACTION_DOWN, 10);
        touch(drag, MotionEvent.ACTION_UP, 10);
        waitUntil("user centre icons", () -> centre() != null && icon(0) != null && icon(0).getDrawable() != null);
        Screens.png("usercentre-01-centre");

        ((GridView) centre().findViewById(id("icon_list"))).performItemClick(null, 0, 0);
        idle();
        Screens.png("usercentre-02-icon-page");
        for (Fragment f : game.getFragmentManager().getFragments()) {
            if (f instanceof MyDialogWebViewAct) ((MyDialogWebViewAct) f).dismiss();
        }
        idle();

        centre().findViewById(id("account_info")).performClick();
        ActivityController<?> info = open(shadowOf(game).getNextStartedActivity());
        waitUntil("member info", () -> info.get().findViewById(id("bind_phone_status")).getVisibility() == View.INVISIBLE);
        Screens.png("usercentre-03-account");

        info.get().findViewById(id("phone")).performClick();
        Intent request = shadowOf(info.get()).getNextStartedActivity();
        ActivityController<?> phone = open(request);
        text(phone, "phone", PHONE);
        phone.get().findViewById(id("getCode")).performClick();
        waitUntil("code", () -> server.store.lastCode(PHONE) != null);
        text(phone, "code", server.store.lastCode(PHONE));
        Screens.png("usercentre-04-bind-phone");
        phone.get().findViewById(id("submit")).performClick();
        back(info, request, phone, "bind_phone_status");

        info.get().findViewById(id("real_notify")).performClick();
        request = shadowOf(info.get()).getNextStartedActivity();
        ActivityController<?> real = open(request);
        text(real, "name", "张三");
        text(real, "idcard", "110101199003071234");
        Screens.png("usercentre-05-bind-real-name");
        real.get().findViewById(id("submit")).performClick();
        back(info, request, real, "bind_real_status");
        info.get().findViewById(id("real_notify")).performClick();
        ActivityController<?> shown = open(shadowOf(info.get()).getNextStartedActivity());
        waitUntil("real name shown", () -> ((TextView) shown.get().findViewById(id("name"))).length() > 0);
        Screens.png("usercentre-06-real-name");
        shown.pause().stop().destroy();

        info.get().findViewById(id("alipay")).performClick();
        request = shadowOf(info.get()).getNextStartedActivity();
        ActivityController<?> ali = open(request);
        waitUntil("alipay form", () -> "绑定支付宝".contentEquals(((TextView) ali.get().findViewById(id("title"))).getText()));
        text(ali, "payname", "player@example.com");
        text(ali, "name", "张三");
        text(ali, "cardnum", "110101199003071234");
        ali.get().findViewById(id("getCode")).performClick();
        waitUntil("alipay code", () -> server.store.lastCode(PHONE) != null);
        text(ali, "code", server.store.lastCode(PHONE));
        Screens.png("usercentre-07-bind-alipay");
        ali.get().findViewById(id("bind")).performClick();
        back(info, request, ali, "bind_alipay_status");
        Screens.png("usercentre-08-account-bound");
        info.get().findViewById(id("alipay")).performClick();
        ActivityController<?> aliShown = open(shadowOf(info.get()).getNextStartedActivity());
        waitUntil("alipay shown", () -> "我的支付宝".contentEquals(((TextView) aliShown.get().findViewById(id("title"))).getText()));
        Screens.png("usercentre-09-my-alipay");
        aliShown.pause().stop().destroy();
        info.pause().stop().destroy();

        centre().findViewById(id("notice")).performClick();
        ActivityController<?> notices = open(shadowOf(game).getNextStartedActivity());
        ListView list = notices.get().findViewById(id("publicListView"));
        waitUntil("notices", () -> list.getChildCount() > 0);
        Screens.png("usercentre-10-notices");
        list.getChildAt(0).findViewById(id("parent")).performClick();
        ActivityController<?> web = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        System.out.println("notice page " + shadowOf((android.webkit.WebView) web.get().findViewById(id("web_view"))).getLastLoadedUrl());
        Screens.png("usercentre-11-notice-page");
        web.pause().stop().destroy();
        notices.pause().stop().destroy();

        centre().findViewById(id("wallet")).performClick();
        ActivityController<?> wallet = open(shadowOf(game).getNextStartedActivity());
        Screens.png("usercentre-12-wallet");
        wallet.pause().stop().destroy();
        centre().findViewById(id("kefu")).performClick();
        ActivityController<?> service = open(shadowOf(game).getNextStartedActivity());
        Screens.png("usercentre-13-service");
        service.pause().stop().destroy();

        centre().findViewById(id("red_packet")).performClick();
        idle();
        Screens.png("usercentre-14-red-packet");
        ((android.app.DialogFragment) fragment("redPacket")).dismiss();
        idle();
        centre().findViewById(id("exit")).performClick();
        idle();
        Screens.png("usercentre-15-exit");
        TestDialogFra.testX = TestDialogFra.testY = 0;
    }

    private int id(String name) {
        return ResourceUtil.getId(game, name);
    }

    private View centre() {
        for (Fragment f : game.getFragmentManager().getFragments()) {
            if (f instanceof GameDialogFragment && f.getView() != null) return f.getView();
        }
        return null;
    }

    private ImageView icon(int i) {
        View item = ((GridView) centre().findViewById(id("icon_list"))).getChildAt(i);
        return item == null ? null : (ImageView) item.findViewById(id("icon"));
    }

    private ActivityController<?> open(Intent intent) {
        try {
            ActivityController<?> c = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            idle();
            return c;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void text(ActivityController<?> c, String view, String text) {
        ((EditText) c.get().findViewById(id(view))).setText(text);
    }

    /** The child finishes RESULT_OK, the account screen hears it and shows the badge. */
    private void back(ActivityController<?> info, Intent request, ActivityController<?> child, String badge) {
        waitUntil("child done", () -> child.get().isFinishing());
        shadowOf(info.get()).receiveResult(request, shadowOf(child.get()).getResultCode(), null);
        child.pause().stop().destroy();
        waitUntil(badge, () -> info.get().findViewById(id(badge)).getVisibility() == View.VISIBLE);
    }

    private static void touch(View v, int action, float x) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 10, 0));
    }
}

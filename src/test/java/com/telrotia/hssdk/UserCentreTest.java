/*
 * Tests the floating button and the user centre it opens after a guest login. touch sends
 * synthetic motion events to the button's drag view, and tapFloat logs in when no game is running
 * yet, then taps. Robolectric only records started activities, so entry and open build the
 * recorded activity from its component class name. cameBack delivers a child screen's RESULT_OK to
 * the account screen by hand. An After hook resets the float button's static position so that one
 * test's drag does not carry into the next.
 */
package com.telrotia.hssdk;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrotia.hssdk.entity.HSUserInfo;
import com.telrotia.hssdk.view.ActRealNameAct;
import com.telrotia.hssdk.view.BindPhoneAct;
import com.telrotia.hssdk.view.ForgetPwd;
import com.telrotia.hssdk.view.GameDialogFragment;
import com.telrotia.hssdk.view.HSFrameAct;
import com.telrotia.hssdk.view.HSWebActivity;
import com.telrotia.hssdk.view.MessageDialogFragment;
import com.telrotia.hssdk.view.MyDialogWebViewAct;
import com.telrotia.hssdk.view.TestDialogFra;
import com.telrotia.hssdk.view.WalletAct;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Float button → user centre: icons, account info and bindings, notices, the other entries. */
public class UserCentreTest extends SdkTestBase {

    /**
     * Phone number bound in the account-info test; the Alipay form later masks it as 138****8000.
     */
    private static final String PHONE = "13800138000";

    @After
    public void putTheFloatBack() {
        // testX and testY are static, so a drag in one test would otherwise move the button for
        // every later test.
        TestDialogFra.testX = TestDialogFra.testY = 0;
    }

    /**
     * MotionEvent.obtain(downTime, eventTime, action, x, y, metaState) with y fixed at 10; the
     * idle afterwards lets any handler work posted by the touch run before the next event.
     */
    private static void touch(View v, int action, float x) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 10, 0));
        idle();
    }

    /** The shown user centre's view, or null. */
    private View centre() {
        // Returns the first GameDialogFragment whose view exists, so a fragment that is attached
        // but has no view yet still counts as not shown.
        for (Fragment f : game.getFragmentManager().getFragments()) {
            if (f instanceof GameDialogFragment && f.getView() != null) return f.getView();
        }
        return null;
    }

    /** Guest login, then a tap on the float button. */
    private View tapFloat() {
        // A null game means nothing has started yet; the real-name requirement is switched off
        // before the guest login, and later calls reuse the session.
        if (game == null) {
            server.settings.realNameRequired = false;
            loginAsGuest();
        }
        View drag = view(fragment("testDialogFra").getView(), "drag");
        // Down then up at the same x counts as a tap; the first test shows that a move between
        // them turns it into a drag.
        touch(drag, MotionEvent.ACTION_DOWN, 10);
        touch(drag, MotionEvent.ACTION_UP, 10);
        waitUntil("user centre", () -> centre() != null);
        return centre();
    }

    /**
     * setup() runs the activity through create, start and resume; asSubclass fails fast if the
     * named component is not an Activity.
     */
    private static Activity open(Intent intent) throws ClassNotFoundException {
        Activity a = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        idle();
        return a;
    }

    private static View page(Activity a) {
        return a.getWindow().getDecorView();
    }

    private Activity entry(String name) throws ClassNotFoundException {
        click(tapFloat(), name);
        // The user centre starts its screens from the game activity, so the game's shadow holds
        // the intent.
        return open(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void aTapOpensTheUserCentreADragMovesTheButton() {
        server.settings.realNameRequired = false;
        String uid = loginAsGuest();
        View drag = view(fragment("testDialogFra").getView(), "drag");
        touch(drag, MotionEvent.ACTION_DOWN, 10);
        // Moving from x=10 to x=-190 drags the button 200 px left, so the up event must not open
        // the centre and testX ends below zero.
        touch(drag, MotionEvent.ACTION_MOVE, -190);
        touch(drag, MotionEvent.ACTION_UP, -190);
        assertNull(centre());
        assertTrue(TestDialogFra.testX < 0);

        View centre = tapFloat();
        assertEquals("UID：" + uid, ((TextView) view(centre, "uid")).getText().toString());
        GridView icons = (GridView) view(centre, "icon_list");
        // The icon grid fills asynchronously, so the test waits until it has one child per icon
        // the server lists.
        waitUntil("icons", () -> icons.getChildCount() == server.settings.icons.size());
        // Position 1 opens the second icon, whose page opens in a MyDialogWebViewAct fragment that
        // has an empty tag.
        icons.performItemClick(null, 1, 1);
        idle();
        String url = (String) server.settings.icons.get(1).get("url");
        MyDialogWebViewAct page = (MyDialogWebViewAct) fragment("");
        assertEquals(url, shadowOf((WebView) view(page.getView(), "dialog_webview")).getLastLoadedUrl());
        String token = server.store.account(Integer.parseInt(uid)).token;
        // The page URL must carry the server-side account's token as a cookie so the page sees the
        // same login.
        assertTrue(CookieManager.getInstance().getCookie(url).contains("token=" + token));
    }

    @Test
    public void accountInfoBindsAPhoneARealNameAndAnAlipayAccount() throws ClassNotFoundException {
        Activity info = entry("account_info");
        View v = page(info);
        Store.Account account = server.store.account(Integer.parseInt(game.user.getUid()));
        assertEquals(account.userName, ((TextView) view(v, "account_name")).getText().toString());
        // The member info has loaded once the phone badge turns INVISIBLE, meaning no phone is
        // bound yet.
        waitUntil("member info", () -> view(v, "bind_phone_status").getVisibility() == View.INVISIBLE);

        // Without a bound phone, reset password only toasts and sends the player to BindPhoneAct.
        assertEquals("需要绑定手机才能修改密码", toastAfter(() -> click(v, "reset_pwd")));
        assertEquals(BindPhoneAct.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());

        click(v, "phone");
        Intent request = shadowOf(info).getNextStartedActivity();
        Activity phone = open(request);
        type(page(phone), "phone", PHONE);
        assertEquals("验证码已发送", toastAfter(() -> click(page(phone), "getCode")));
        // Picks a code sure to differ from the real one: 111111 when the last code sent was
        // 000000, otherwise 000000.
        type(page(phone), "code", server.store.lastCode(PHONE).equals("000000") ? "111111" : "000000");
        assertEquals("验证码错误", toastAfter(() -> click(page(phone), "submit")));
        // A wrong code must leave the bind screen open.
        assertFalse(phone.isFinishing());
        type(page(phone), "code", server.store.lastCode(PHONE));
        click(page(phone), "submit");
        cameBack(info, request, phone, "bind_phone_status");
        assertEquals(PHONE, account.phone);
        // Once the phone is bound, the same button opens ForgetPwd instead.
        click(v, "reset_pwd");
        assertEquals(ForgetPwd.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());

        click(v, "real_notify");
        request = shadowOf(info).getNextStartedActivity();
        Activity real = open(request);
        type(page(real), "name", "张三");
        type(page(real), "idcard", "110101199003071234");
        click(page(real), "submit");
        cameBack(info, request, real, "bind_real_status");
        // With the real name saved, a second tap shows the stored identity in ActRealNameAct, with
        // the name masked, for example 张三 → 张*.
        click(v, "real_notify");
        Activity act = open(shadowOf(info).getNextStartedActivity());
        assertTrue(act instanceof ActRealNameAct);
        TextView name = (TextView) view(page(act), "name");
        waitUntil("real name shown", () -> name.length() > 0);
        assertEquals("张*", name.getText().toString());

        click(v, "alipay");
        request = shadowOf(info).getNextStartedActivity();
        Activity ali = open(request);
        waitUntil("alipay form", () -> "绑定支付宝".equals(((TextView) view(page(ali), "title")).getText().toString()));
        type(page(ali), "payname", "player@example.com");
        type(page(ali), "name", "张三");
        type(page(ali), "cardnum", "110101199003071234");
        // The code goes to the phone bound earlier in this test, so the phone step must come
        // before the Alipay step.
        assertEquals("验证码已发送至138****8000", toastAfter(() -> click(page(ali), "getCode")));
        type(page(ali), "code", server.store.lastCode(PHONE));
        click(page(ali), "bind");
        cameBack(info, request, ali, "bind_alipay_status");
        assertEquals("player@example.com", account.alipayAccount);
        // Once bound, the same entry shows the account with the title "我的支付宝" instead of the bind
        // form.
        click(v, "alipay");
        Activity bound = open(shadowOf(info).getNextStartedActivity());
        waitUntil("bound alipay shown", () -> "我的支付宝".equals(((TextView) view(page(bound), "title")).getText().toString()));

        click(v, "logout");
        // Assumes the logout confirmation is the only fragment on the account screen.
        MessageDialogFragment ask = (MessageDialogFragment) info.getFragmentManager().getFragments().get(0);
        view(ask.getView(), "conform").performClick();
        // Logout finishes after a delay, so the looper is advanced half a second before the log is
        // polled.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        waitUntil("logged out", () -> game.log.toString().contains("switch account: logged out"));
        assertTrue(info.isFinishing());
        assertFalse(HSUserInfo.isLogin());
    }

    /** The child screen finishes RESULT_OK; the account screen hears it and shows the badge. */
    private void cameBack(Activity info, Intent request, Activity child, String badge) {
        // Robolectric does not pass a finished activity's result to its caller, so the result is
        // checked on the child and then handed to the account screen with receiveResult.
        waitUntil("child screen done", child::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(child).getResultCode());
        shadowOf(info).receiveResult(request, Activity.RESULT_OK, null);
        waitUntil(badge, () -> view(page(info), badge).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aNoticeOpensItsPage() throws ClassNotFoundException {
        // entry("notice") taps the centre's notice item and builds the notice screen from the
        // recorded intent.
        ListView list = (ListView) view(page(entry("notice")), "publicListView");
        // Rows appear asynchronously; the wait ends when there is one row per notice the server
        // lists.
        waitUntil("notices", () -> list.getChildCount() == server.settings.notices.size());
        // The second row must show the second notice's title, "维护公告" (maintenance notice).
        assertEquals("维护公告", ((TextView) view(list.getChildAt(1), "ti_name")).getText().toString());
        view(list.getChildAt(1), "parent").performClick();
        // The notice page is started from the application context, so the application's shadow
        // holds the intent.
        Activity web = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(web instanceof HSWebActivity);
        assertEquals(server.settings.notices.get(1).get("url"),
                shadowOf((WebView) view(page(web), "web_view")).getLastLoadedUrl());
    }

    @Test
    public void theOtherEntriesOpenTheirScreensAndLogOut() throws ClassNotFoundException {
        // Each entry call taps the float again; the login happens only on the first, because game
        // is set by then.
        assertTrue(entry("wallet") instanceof WalletAct);
        assertTrue(entry("kefu") instanceof HSFrameAct);
        click(tapFloat(), "red_packet");
        // Red packets open as a DialogFragment tagged "redPacket" rather than a new activity.
        assertTrue(((DialogFragment) fragment("redPacket")).getDialog().isShowing());

        // Logging out from the centre itself needs no confirmation click, unlike the account
        // screen.
        click(tapFloat(), "logout");
        waitUntil("logged out", () -> game.log.toString().contains("switch account: logged out"));
        assertFalse(HSUserInfo.isLogin());
    }
}

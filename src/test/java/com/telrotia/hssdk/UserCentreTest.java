package com.telrotia.hssdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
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
import com.telrotia.hssdk.util.ResourceUtil;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J17 float button → user centre: icons, account info and bindings, notices, the other entries. */
public class UserCentreTest extends SdkTestBase {

    private static final String PHONE = "13800138000";

    @After
    public void putTheFloatBack() {
        TestDialogFra.testX = TestDialogFra.testY = 0;
    }

    private int id(String name) {
        return ResourceUtil.getId(game, name);
    }

    private static void touch(View v, int action, float x) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 10, 0));
        idle();
    }

    /** The shown user centre's view, or null. */
    private View centre() {
        for (Fragment f : game.getFragmentManager().getFragments()) {
            if (f instanceof GameDialogFragment && f.getView() != null) return f.getView();
        }
        return null;
    }

    /** Guest login, then a tap on the float button. */
    private View tapFloat() {
        if (game == null) {
            server.settings.realNameRequired = false;
            loginAsGuest();
        }
        View drag = fragment("testDialogFra").getView().findViewById(id("drag"));
        touch(drag, MotionEvent.ACTION_DOWN, 10);
        touch(drag, MotionEvent.ACTION_UP, 10);
        waitUntil("user centre", () -> centre() != null);
        return centre();
    }

    private ActivityController<? extends Activity> open(Intent intent) throws ClassNotFoundException {
        ActivityController<? extends Activity> c = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        idle();
        return c;
    }

    private Activity entry(String name) throws ClassNotFoundException {
        tapFloat().findViewById(id(name)).performClick();
        return open(shadowOf(game).getNextStartedActivity()).get();
    }

    private String toastAfter(View button) {
        ShadowToast.reset();
        button.performClick();
        waitUntil("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private void type(Activity a, String view, String text) {
        ((TextView) a.findViewById(id(view))).setText(text);
    }

    @Test
    public void aTapOpensTheUserCentreADragMovesTheButton() {
        server.settings.realNameRequired = false;
        String uid = loginAsGuest();
        View drag = fragment("testDialogFra").getView().findViewById(id("drag"));
        touch(drag, MotionEvent.ACTION_DOWN, 10);
        touch(drag, MotionEvent.ACTION_MOVE, -190);
        touch(drag, MotionEvent.ACTION_UP, -190);
        assertNull(centre());
        assertTrue(TestDialogFra.testX < 0);

        View centre = tapFloat();
        assertEquals("UID：" + uid, ((TextView) centre.findViewById(id("uid"))).getText().toString());
        GridView icons = centre.findViewById(id("icon_list"));
        waitUntil("icons", () -> icons.getChildCount() == server.settings.icons.size());
        icons.performItemClick(null, 1, 1);
        idle();
        String url = (String) server.settings.icons.get(1).get("url");
        MyDialogWebViewAct page = (MyDialogWebViewAct) fragment("");
        assertEquals(url, shadowOf((WebView) page.getView().findViewById(id("dialog_webview"))).getLastLoadedUrl());
        String token = server.store.account(Integer.parseInt(uid)).token;
        assertTrue(CookieManager.getInstance().getCookie(url).contains("token=" + token));
    }

    @Test
    public void accountInfoBindsAPhoneARealNameAndAnAlipayAccount() throws ClassNotFoundException {
        Activity info = entry("account_info");
        Store.Account account = server.store.account(Integer.parseInt(game.user.getUid()));
        assertEquals(account.userName, ((TextView) info.findViewById(id("account_name"))).getText().toString());
        waitUntil("member info", () -> info.findViewById(id("bind_phone_status")).getVisibility() == View.INVISIBLE);

        assertEquals("需要绑定手机才能修改密码", toastAfter(info.findViewById(id("reset_pwd"))));
        assertEquals(BindPhoneAct.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());

        info.findViewById(id("phone")).performClick();
        Intent request = shadowOf(info).getNextStartedActivity();
        Activity phone = open(request).get();
        type(phone, "phone", PHONE);
        assertEquals("验证码已发送", toastAfter(phone.findViewById(id("getCode"))));
        type(phone, "code", server.store.lastCode(PHONE).equals("000000") ? "111111" : "000000");
        assertEquals("验证码错误", toastAfter(phone.findViewById(id("submit"))));
        assertFalse(phone.isFinishing());
        type(phone, "code", server.store.lastCode(PHONE));
        phone.findViewById(id("submit")).performClick();
        cameBack(info, request, phone, "bind_phone_status");
        assertEquals(PHONE, account.phone);
        info.findViewById(id("reset_pwd")).performClick();
        assertEquals(ForgetPwd.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());

        info.findViewById(id("real_notify")).performClick();
        request = shadowOf(info).getNextStartedActivity();
        Activity real = open(request).get();
        type(real, "name", "张三");
        type(real, "idcard", "110101199003071234");
        real.findViewById(id("submit")).performClick();
        cameBack(info, request, real, "bind_real_status");
        info.findViewById(id("real_notify")).performClick();
        Activity shown = open(shadowOf(info).getNextStartedActivity()).get();
        assertTrue(shown instanceof ActRealNameAct);
        TextView name = shown.findViewById(id("name"));
        waitUntil("real name shown", () -> name.length() > 0);
        assertEquals("张*", name.getText().toString());

        info.findViewById(id("alipay")).performClick();
        request = shadowOf(info).getNextStartedActivity();
        Activity ali = open(request).get();
        waitUntil("alipay form", () -> "绑定支付宝".equals(((TextView) ali.findViewById(id("title"))).getText().toString()));
        type(ali, "payname", "player@example.com");
        type(ali, "name", "张三");
        type(ali, "cardnum", "110101199003071234");
        ali.findViewById(id("getCode")).performClick();
        waitUntil("alipay code", () -> server.store.lastCode(PHONE) != null);
        type(ali, "code", server.store.lastCode(PHONE));
        ali.findViewById(id("bind")).performClick();
        cameBack(info, request, ali, "bind_alipay_status");
        assertEquals("player@example.com", account.alipayAccount);

        info.findViewById(id("logout")).performClick();
        idle();
        MessageDialogFragment ask = (MessageDialogFragment) info.getFragmentManager().getFragments().get(0);
        ask.getView().findViewById(id("conform")).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        waitUntil("logged out", () -> game.log.toString().contains("switch account: logged out"));
        assertTrue(info.isFinishing());
        assertFalse(HSUserInfo.isLogin());
    }

    /** The child screen finishes RESULT_OK; the account screen hears it and shows the badge. */
    private void cameBack(Activity info, Intent request, Activity child, String badge) {
        waitUntil("child screen done", child::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(child).getResultCode());
        shadowOf(info).receiveResult(request, Activity.RESULT_OK, null);
        waitUntil(badge, () -> info.findViewById(id(badge)).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aNoticeOpensItsPage() throws ClassNotFoundException {
        ListView list = entry("notice").findViewById(id("publicListView"));
        waitUntil("notices", () -> list.getChildCount() == server.settings.notices.size());
        assertEquals("维护公告", ((TextView) list.getChildAt(1).findViewById(id("ti_name"))).getText().toString());
        list.getChildAt(1).findViewById(id("parent")).performClick();
        Activity web = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).get();
        assertTrue(web instanceof HSWebActivity);
        assertEquals(server.settings.notices.get(1).get("url"),
                shadowOf((WebView) web.findViewById(id("web_view"))).getLastLoadedUrl());
    }

    @Test
    public void theOtherEntriesOpenTheirScreensLogOutAndExit() throws ClassNotFoundException {
        assertTrue(entry("wallet") instanceof WalletAct);
        assertTrue(entry("kefu") instanceof HSFrameAct);
        tapFloat().findViewById(id("red_packet")).performClick();
        idle();
        assertTrue(((DialogFragment) fragment("redPacket")).getDialog().isShowing());

        tapFloat().findViewById(id("logout")).performClick();
        waitUntil("logged out", () -> game.log.toString().contains("switch account: logged out"));
        assertFalse(HSUserInfo.isLogin());

        game.exit();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tapFloat().findViewById(id("exit")).performClick();
        idle();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(game.log.toString(), game.log.toString().endsWith("exit\n"));
    }
}

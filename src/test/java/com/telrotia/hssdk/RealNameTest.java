package com.telrotia.hssdk;

import android.app.DialogFragment;
import android.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telrotia.hssdk.util.ResourceUtil;
import com.telrotia.hssdk.view.RealMessageFragment;
import com.telrotia.hssdk.view.RealNameDiaFra;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J16 real-name verification and anti-addiction notices. */
public class RealNameTest extends SdkTestBase {

    private static final String ADULT_ID = "110101199003071234";
    private static final String MINOR_ID = "11010120150307123X";

    /** Guest login, then the real-name dialog. */
    private View dialog() {
        server.settings.noRealNamePlaySeconds = 60;
        server.settings.minorPlaySeconds = 60;
        loginAsGuest();
        waitUntil("real-name dialog", () -> RealNameDiaFra.getInstance() != null && RealNameDiaFra.getInstance().getView() != null);
        return RealNameDiaFra.getInstance().getView();
    }

    private View view(View root, String id) {
        return root.findViewById(ResourceUtil.getId(game, id));
    }

    private String submit(View dialog, String name, String id) {
        ((TextView) view(dialog, "name")).setText(name);
        ((TextView) view(dialog, "cardnum")).setText(id);
        ((CheckBox) view(dialog, "check_box")).setChecked(true);
        ShadowToast.reset();
        view(dialog, "conform").performClick();
        waitUntil("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Lets the pending answers arrive, then the play time run on. */
    private void playFor(int seconds) throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            idle();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper(seconds * 1000L, TimeUnit.MILLISECONDS);
    }

    private RealMessageFragment notice() {
        for (Fragment f : game.getFragmentManager().getFragments()) {
            if (f instanceof RealMessageFragment) return (RealMessageFragment) f;
        }
        return null;
    }

    @Test
    public void guestGivesAnAdultIdAndIsNotAskedAgain() throws InterruptedException {
        View dialog = dialog();
        assertEquals(server.settings.realNameTip, ((TextView) view(dialog, "content")).getText().toString());
        assertEquals(View.VISIBLE, view(dialog, "cancel_p").getVisibility());

        assertEquals("请输入正确的身份证号", submit(dialog, "张三", "11010119900307"));
        assertTrue(RealNameDiaFra.getInstance().isAdded());

        assertEquals("实名认证成功", submit(dialog, "张三", ADULT_ID));
        waitUntil("dialog closed", () -> RealNameDiaFra.getInstance() == null);
        assertEquals(ADULT_ID, server.store.account(Integer.parseInt(game.user.getUid())).idCard);

        game.login();
        waitUntil("stored session", () -> game.log.toString().split("login success").length > 2);
        playFor(61);
        assertNull(RealNameDiaFra.getInstance());
        assertNull(notice());
    }

    @Test
    public void playTimeRunsOutWithoutARealNameOrForAMinor() throws InterruptedException {
        server.settings.realNameForce = true;
        View dialog = dialog();
        assertEquals(View.GONE, view(dialog, "cancel_p").getVisibility());
        server.settings.realNameForce = false;
        RealNameDiaFra.getInstance().dismiss();

        playFor(61);
        waitUntil("no real name", () -> RealNameDiaFra.getInstance() != null && RealNameDiaFra.getInstance().getView() != null);
        dialog = RealNameDiaFra.getInstance().getView();
        assertEquals(server.settings.noRealNameTip, ((TextView) view(dialog, "content")).getText().toString());
        assertEquals(View.GONE, view(dialog, "cancel_p").getVisibility());

        submit(dialog, "李小明", MINOR_ID);
        waitUntil("dialog closed", () -> RealNameDiaFra.getInstance() == null);
        playFor(30);
        assertNull(notice());
        playFor(31);
        // its confirm quits the app (System.exit): only looked at
        DialogFragment notice = notice();
        assertEquals(server.settings.minorTip, ((TextView) view(notice.getView(), "message")).getText().toString());
        assertEquals(View.GONE, view(notice.getView(), "cencel_p").getVisibility());
        assertFalse(notice.isCancelable());
    }

    @Test
    public void logoutStopsTheNotices() throws InterruptedException {
        dialog();
        RealNameDiaFra.getInstance().dismiss();
        game.logout();
        idle();
        playFor(61);
        assertNull(RealNameDiaFra.getInstance());
    }
}

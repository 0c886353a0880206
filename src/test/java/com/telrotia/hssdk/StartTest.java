/*
 * Tests startup: what the Application and HSSDK.init read from meta-data, the channel SDK's init
 * rule, and which login buttons the backend turns on.
 */
package com.telrotia.hssdk;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.view.View;

import com.game.usdk.GameUSDK;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.platform.Wan452Application;
import com.qq.gdt.action.GDTAction;
import com.telrotia.hssdk.blankj.SPUtils;
import com.telrotia.hssdk.notproguard.HSSDK;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, channel init, login dialog. */
public class StartTest extends SdkTestBase {

    @Test
    public void applicationStartReadsMetaDataAndIntegrationFlags() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof Wan452Application);
        // The app runs as the channel's Wan452Application, whose static lifecycle callback is set
        // by the time a test starts.
        assertNotNull(Wan452Application.hsLifeSycleCallBack);
        assertEquals("1001", HSSDK.getAppid());
        assertEquals("2001", HSSDK.getGame_id());
        assertEquals("3001", HSSDK.getMid());
        assertEquals("wxexample", Constant.APP_ID);
        assertEquals("1", Constant.GDTID);
        // With the starting meta-data, isGDT is false.
        assertFalse(SPUtils.getInstance().getBoolean("isGDT"));

        ApplicationInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        info.metaData.putString("gdtid", "gdt42");
        info.metaData.putString("aqyappid", "aqy777");
        // Adding keys to the mutable package info and running init again makes init read them.
        // isGDT becomes true, GDTAction records an event with the id, and AQYAPPID keeps only the
        // digits: "aqy777" becomes "777".
        HSSDK.init(app, "1001");
        assertTrue(SPUtils.getInstance().getBoolean("isGDT"));
        assertTrue(String.valueOf(GDTAction.events), GDTAction.events.toString().contains("gdt42"));
        assertEquals("777", Constant.AQYAPPID);
        assertTrue(SPUtils.getInstance().getBoolean("isAQY"));
    }

    @Test
    public void channelInitNeedsTheSwitchAccountListener() {
        startGame();
        assertTrue(game.log.toString(), game.log.toString().contains("init success"));

        final String[] failure = new String[1];
        // With no switch-account listener set, init must call initFail with code -1. It does so
        // before init returns, since failure is checked right after.
        GameUSDK.getInstance().setSwitchAccountListener(null);
        GameUSDK.getInstance().init(game, new GameUInitListener() {
            @Override
            public void initSuccess() {
                failure[0] = "success";
            }

            @Override
            public void initFail(int code, String msg) {
                failure[0] = code + " " + msg;
            }
        });
        assertTrue(failure[0], failure[0].startsWith("-1 "));
    }

    @Test
    public void loginShowsOnlyTheButtonsTheBackendTurnsOn() {
        // A value of 0 for a button's key hides that button, and the others stay visible.
        server.settings.loginButtons.put("qq", 0);
        startGame();
        View dialog = loginDialog();
        assertEquals(View.GONE, view(dialog, "qq").getVisibility());
        assertEquals(View.VISIBLE, view(dialog, "wx").getVisibility());
        assertEquals(View.VISIBLE, view(dialog, "any_login").getVisibility());
        // The button settings are also cached under "loginBut".
        assertFalse(SPUtils.getInstance().getString("loginBut").isEmpty());
    }
}

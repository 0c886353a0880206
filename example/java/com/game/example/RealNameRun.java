package com.game.example;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.telrotia.hssdk.SdkTestBase;
import com.telrotia.hssdk.Screens;
import com.telrotia.hssdk.util.ResourceUtil;
import com.telrotia.hssdk.view.RealNameDiaFra;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * J16: the real-name dialog after a guest login, its notice, and the anti-addiction notices when
 * the play time runs out (README: mvn -B test -Dtest=RealNameRun).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RealNameRun extends SdkTestBase {

    @Test
    public void realNameAndNotices() throws InterruptedException {
        server.settings.noRealNamePlaySeconds = 60;
        server.settings.minorPlaySeconds = 60;
        server.settings.bindPhoneAfterSeconds = 3600;
        loginAsGuest();
        waitUntil("real-name dialog", () -> dialog() != null);
        Screens.png("realname-01-dialog");
        click("subTip");
        Screens.png("realname-02-should-know");
        for (android.app.Fragment f : game.getFragmentManager().getFragments()) {
            if (f instanceof com.telrotia.hssdk.view.RealNameShouldKnownDia) ((android.app.DialogFragment) f).dismiss();
        }
        click("cancel");

        playFor(61);
        waitUntil("no real name notice", () -> dialog() != null);
        Screens.png("realname-03-time-up-without-real-name");

        ((EditText) dialog().findViewById(ResourceUtil.getId(game, "name"))).setText("李小明");
        ((EditText) dialog().findViewById(ResourceUtil.getId(game, "cardnum"))).setText("11010120150307123X");
        ((CheckBox) dialog().findViewById(ResourceUtil.getId(game, "check_box"))).setChecked(true);
        click("conform");
        waitUntil("submitted", () -> RealNameDiaFra.getInstance() == null);
        playFor(61);
        Screens.png("realname-04-minor-time-up");
        System.out.println(game.getFragmentManager().getFragments());
    }

    private View dialog() {
        return RealNameDiaFra.getInstance() == null ? null : RealNameDiaFra.getInstance().getView();
    }

    private void click(String id) {
        dialog().findViewById(ResourceUtil.getId(game, id)).performClick();
        idle();
    }

    private void playFor(int seconds) throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            idle();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper(seconds * 1000L, TimeUnit.MILLISECONDS);
    }
}

package com.game.example;

import android.app.Fragment;
import android.os.SystemClock;
import android.widget.ImageView;

import com.telrotia.hssdk.SdkTestBase;
import com.telrotia.hssdk.Screens;
import com.telrotia.hssdk.notproguard.HSSDK;
import com.telrotia.hssdk.util.ResourceUtil;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * J20: the activity floats after entering the game (mvn -B test -Dtest=ActivityRun), the page
 * a tap opens, the page a level-up forces open, the picture pop-up, and a float closed by its countdown.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityRun extends SdkTestBase {

    @Test
    public void activityFloats() {
        server.settings.activity("7", "act7", 20, 20, 15);
        Map<String, Object> big = server.settings.activity("8", "act8", 3600, 70, 80);
        big.put("width", "120.00");
        big.put("height", "150.00");
        big.put("enforce_open_level", 5);
        Map<String, Object> pic = server.settings.activity("9", "act9", 90, 45, 50);
        pic.put("activity_type", 2);
        pic.put("alert_time", 1);
        pic.put("is_show_countdown", 0);
        pic.put("url", server.settings.baseUrl + "/img/promo.png");
        server.settings.realNameRequired = false;
        loginAsGuest();
        // from here a frame (and the countdowns' 1 ms ticks) runs only when the clock is advanced
        ShadowChoreographer.setPaused(true);
        long start = SystemClock.uptimeMillis();
        game.report(1003, 1);
        String page7 = server.settings.baseUrl + "/page/activity/7";
        for (String tag : new String[]{page7, server.settings.baseUrl + "/page/activity/8", server.settings.baseUrl + "/img/promo.png"}) {
            waitFrames("float " + tag, () -> fragment(tag) != null && fragment(tag).getView() != null
                    && ((ImageView) fragment(tag).getView().findViewById(ResourceUtil.getId(game, "drag_more"))).getDrawable() != null);
        }
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        Screens.png("activity-01-floats");

        fragment(page7).getView().findViewById(ResourceUtil.getId(game, "drag_more")).performClick();
        waitFrames("page dialog", () -> find("MyDialogWebViewMore") != null && find("MyDialogWebViewMore").getView() != null);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        Screens.png("activity-02-page");
        find("MyDialogWebViewMore").getView().findViewById(ResourceUtil.getId(game, "close_web")).performClick();
        waitFrames("page closed", () -> find("MyDialogWebViewMore") == null);

        game.report(1004, 10);
        waitFrames("forced page", () -> find("MyDialogWebViewMore") != null && find("MyDialogWebViewMore").getView() != null);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        Screens.png("activity-03-forced-page");
        find("MyDialogWebViewMore").getView().findViewById(ResourceUtil.getId(game, "close_web")).performClick();
        waitFrames("forced page closed", () -> find("MyDialogWebViewMore") == null);

        waitFrames("picture", () -> find("PictureDiaFra") != null && find("PictureDiaFra").getView() != null
                && ((ImageView) find("PictureDiaFra").getView().findViewById(ResourceUtil.getId(game, "img"))).getDrawable() != null);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        Screens.png("activity-04-picture");
        find("PictureDiaFra").getView().findViewById(ResourceUtil.getId(game, "img")).performClick();
        waitFrames("picture closed", () -> find("PictureDiaFra") == null);

        ShadowLooper.idleMainLooper(start + 20100 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
        Screens.png("activity-05-first-float-ended");
        System.out.println(game.log);
    }

    /** On a landscape phone, as the timed page's sizes (3/4 of the screen less/plus fixed pixels) expect. */
    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xhdpi")
    public void promoAndTimedFloats() {
        Map<String, String> icon = new HashMap<>();
        icon.put("icon", server.settings.baseUrl + "/img/gift.png");
        icon.put("image", server.settings.baseUrl + "/img/promo.png");
        server.settings.newRegIcon = icon;
        Map<String, Object> timed = new HashMap<>();
        timed.put("iconImg", server.settings.baseUrl + "/img/timed.png");
        timed.put("url", server.settings.page("/page/timed", "限时活动", "限时活动进行中。"));
        timed.put("shutDownTime", 300);
        server.settings.timeFloat = timed;
        server.settings.realNameRequired = false;
        loginAsGuest();
        ShadowChoreographer.setPaused(true);
        HSSDK.getActivityFloat();
        HSSDK.getTimeFloat();
        waitFrames("floats", () -> drawn(find("ActivityFloat"), "drag") && drawn(find("TimeDialogFra"), "drag"));
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        Screens.png("activity-06-promo-and-timed-floats");
        find("ActivityFloat").getView().findViewById(ResourceUtil.getId(game, "drag")).performClick();
        waitFrames("picture", () -> drawn(find("PictureDiaFra"), "img"));
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        Screens.png("activity-07-promo-picture");
        find("PictureDiaFra").getView().findViewById(ResourceUtil.getId(game, "img")).performClick();
        waitFrames("picture closed", () -> find("PictureDiaFra") == null);
        find("TimeDialogFra").getView().findViewById(ResourceUtil.getId(game, "drag")).performClick();
        waitFrames("page", () -> find("MyDialogWebView") != null && find("MyDialogWebView").getView() != null);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        Screens.png("activity-08-timed-page");
    }

    private boolean drawn(Fragment f, String image) {
        return f != null && f.getView() != null
                && ((ImageView) f.getView().findViewById(ResourceUtil.getId(game, image))).getDrawable() != null;
    }

    /** waitUntil, advancing the paused clock by a frame each round. */
    private static void waitFrames(String what, BooleanSupplier condition) {
        waitUntil(what, () -> {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    private Fragment find(String simpleName) {
        for (Fragment f : game.getFragmentManager().getFragments()) {
            if (f.getClass().getSimpleName().equals(simpleName)) return f;
        }
        return null;
    }
}

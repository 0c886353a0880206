/*
 * Drives GameActivity through the SDK's activity floats, picture pop-ups and web page dialogs
 * under Robolectric, with the server settings giving each activity its countdown seconds, its
 * vertical and horizontal screen percentages and any extra fields. enterGame logs in, pauses the
 * Choreographer and reports role level 1 entering the game. After that, waitFrames moves the main
 * looper 16 ms per check, so frames and countdown ticks run only as the test advances time. Floats
 * are found by their activity page URL, and the page dialog and pop-ups by class simple name.
 * account() reads what the server stored for the logged-in uid.
 */
package com.telrotia.hssdk;

import android.app.DialogFragment;
import android.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.game.example.GameActivity;
import com.telrotia.hssdk.blankj.ScreenUtils;
import com.telrotia.hssdk.notproguard.HSSDK;
import com.telrotia.hssdk.notproguard.HSUtil;
import com.telrotia.hssdk.view.ActivityFloat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Activity floats and pop-ups. */
public class ActivityFloatTest extends SdkTestBase {

    @Test
    public void enteringTheGameShowsTheFloatsWhereTheSettingsSayAndATapOpensThePage() {
        // The arguments after the name are the countdown seconds, then the vertical and the
        // horizontal position in percent of the screen, as the asserts on float 8 show.
        server.settings.activity("7", "act7", 600, 20, 15);
        Map<String, Object> big = server.settings.activity("8", "act8", 600, 70, 80);
        // Sizes come as decimal strings; 120.50 is expected as 120 dp, so the fraction is dropped.
        big.put("width", "120.50");
        big.put("height", "150.00");
        big.put("is_show_countdown", 0);
        Map<String, String> prize = new HashMap<>();
        prize.put("icon", server.settings.baseUrl + "/img/prize.png");
        prize.put("image", server.settings.baseUrl + "/img/promo.png");
        server.settings.newRegPrize = prize;
        enterGame("7", "8");
        // One second on the paused clock takes float 7's 600 s countdown to 599, shown as 0:09:59;
        // the pattern accepts 0:09:50 to 0:09:59.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);

        WindowManager.LayoutParams lp = floatOf("8").getDialog().getWindow().getAttributes();
        assertEquals(HSUtil.dp2px(game, 120), lp.width);
        assertEquals(HSUtil.dp2px(game, 150), lp.height);
        int w = ScreenUtils.getScreenWidth(), h = ScreenUtils.getScreenHeight();
        // Positions are offsets from the screen centre: on a 1000 px wide screen, 80 % gives 800 −
        // 500 = 300.
        assertEquals(w * 80 / 100 - w / 2, lp.x);
        assertEquals(h * 70 / 100 - h / 2, lp.y);
        assertTrue(text(floatOf("7"), "time"), text(floatOf("7"), "time").matches("0:09:5\\d"));
        assertEquals(View.GONE, view(floatOf("8"), "time").getVisibility());
        // The newRegPrize icon set above is what brings up the ActivityFloat instance.
        waitFrames("prize float", () -> ActivityFloat.getInstance() != null);

        view(floatOf("7"), "drag_more").performClick();
        waitFrames("page", () -> page() != null && page().getView() != null);
        WebView web = (WebView) view(page(), "dialog_webview");
        assertEquals(server.settings.baseUrl + "/page/activity/7", shadowOf(web).getLastLoadedUrl());
        // The page dialog takes 80 % of the screen width.
        assertEquals(w * 80 / 100, page().getDialog().getWindow().getAttributes().width);
        view(page(), "close_web").performClick();
        // Closing the page sends the activity report, so the wait covers both the dismissal and
        // the server receiving the report.
        waitFrames("page closed and reported", () -> page() == null && !account().activityReports.isEmpty());
        assertEquals("7", account().activityReports.get(0).get("activity_id"));
        assertEquals("1", account().activityReports.get(0).get("roleLevel"));
        assertEquals("a tap, not forced", "1", account().activityReports.get(0).get("open_type"));
        assertTrue(Long.parseLong(account().activityReports.get(0).get("open_time")) < 60);
    }

    @Test
    public void aLevelUpForcesThePageOnceAndThePicturePopsUpAfterItsDelay() {
        // Level 5 is the forced-open threshold for activity 8; the 1004 reports below carry the
        // new role level.
        server.settings.activity("8", "act8", 600, 70, 80).put("enforce_open_level", 5);
        Map<String, Object> pic = server.settings.activity("9", "act9", 600, 45, 50);
        pic.put("activity_type", 2);
        // Activity_type 2 makes the activity a picture, and alert_time 1 delays it by at least the
        // one second asserted below.
        pic.put("alert_time", 1);
        pic.put("url", server.settings.baseUrl + "/img/promo.png");
        enterGame("8");

        long reported = System.currentTimeMillis();
        game.report(1004, 3);
        waitFrames("picture", () -> find("PictureDiaFra") != null);
        // Wall-clock time is compared because waitFrames keeps advancing the looper until the
        // delay has run.
        assertTrue(System.currentTimeMillis() - reported >= 1000);
        assertNull("level 3 is below the forced level", page());
        // Showing the picture sets the account's alerted flag on the server.
        waitFrames("alert status", () -> account().alerted);
        view(find("PictureDiaFra"), "img").performClick();
        waitFrames("picture closed", () -> find("PictureDiaFra") == null);

        game.report(1004, 10);
        // Level 10 reaches the threshold of 5, so the page opens without a tap.
        waitFrames("forced page", () -> page() != null && page().getView() != null);
        assertEquals(server.settings.baseUrl + "/page/activity/8", shadowOf((WebView) view(page(), "dialog_webview")).getLastLoadedUrl());
        view(page(), "close_web").performClick();
        waitFrames("page closed", () -> page() == null);
        game.report(1004, 12);
        waitFrames("level 12 reported", () -> "12".equals(server.store.roles(account().uid).get(0).level));
        // Once level 12 has reached the server, 300 ms more of frames give a second forced opening
        // the chance to show before the assert.
        long settled = System.currentTimeMillis() + 300;
        waitFrames("settled", () -> System.currentTimeMillis() > settled);
        assertNull("forced once only", page());
    }

    @Test
    public void eachCountdownClosesItsOwnFloat() {
        server.settings.activity("7", "act7", 2, 20, 15);
        server.settings.activity("8", "act8", 5, 70, 80);
        enterGame("7", "8");
        // Two seconds end float 7's countdown, while float 8 still has 3 s left.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        waitFrames("float 7 closed", () -> floatOf("7") == null);
        assertNotNull(floatOf("8"));
        // Three more seconds make five, the end of float 8's countdown.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        waitFrames("float 8 closed", () -> floatOf("8") == null);
    }

    @Test
    public void thePromoFloatShowsItsPictureAndTheTimedFloatOpensItsPage() {
        offerThePromoPicture();
        Map<String, Object> timed = new HashMap<>();
        timed.put("iconImg", server.settings.baseUrl + "/img/timed.png");
        timed.put("url", server.settings.page("/page/timed", "限时活动", "限时活动进行中。"));
        timed.put("shutDownTime", 300);
        server.settings.timeFloat = timed;
        loginAsGuest();
        ShadowChoreographer.setPaused(true);
        // Both floats are requested directly through HSSDK instead of by entering the game.
        HSSDK.getActivityFloat();
        HSSDK.getTimeFloat();
        waitFrames("floats", () -> find("ActivityFloat") != null && find("ActivityFloat").getView() != null
                && find("TimeDialogFra") != null && find("TimeDialogFra").getView() != null);

        view(find("ActivityFloat"), "drag").performClick();
        waitFrames("picture", () -> find("PictureDiaFra") != null && find("PictureDiaFra").getView() != null);
        view(find("PictureDiaFra"), "img").performClick();
        waitFrames("picture closed", () -> find("PictureDiaFra") == null);
        view(find("TimeDialogFra"), "drag").performClick();
        waitFrames("page", () -> find("MyDialogWebView") != null && find("MyDialogWebView").getView() != null);
        // The timed float opens its page in MyDialogWebView, not in the MyDialogWebViewMore used
        // by activity floats, and loads the url from timeFloat.
        assertEquals(timed.get("url"), shadowOf((WebView) view(find("MyDialogWebView"), "dialog_webview")).getLastLoadedUrl());
    }

    @Test
    public void anOpenPageIsShownAgainWhenTheGameIsRestored() {
        server.settings.activity("7", "act7", 600, 20, 15);
        enterGame("7");
        view(floatOf("7"), "drag_more").performClick();
        waitFrames("page", () -> page() != null && page().getView() != null);

        // A new GameActivity is built from the bundle the old one saved, as when the system
        // restores the game.
        game = Robolectric.buildActivity(GameActivity.class).setup(gameSavesItsState()).get();
        waitFrames("page again", () -> page() != null && page().getView() != null);
        assertEquals(server.settings.baseUrl + "/page/activity/7", shadowOf((WebView) view(page(), "dialog_webview")).getLastLoadedUrl());
    }

    @Test
    public void thePictureClosesAfterItsShrinkWhenTheGameHasSavedItsState() {
        offerThePromoPicture();
        loginAsGuest();
        ShadowChoreographer.setPaused(true);
        HSSDK.getActivityFloat();
        waitFrames("float", () -> find("ActivityFloat") != null && find("ActivityFloat").getView() != null);
        view(find("ActivityFloat"), "drag").performClick();
        waitFrames("picture", () -> find("PictureDiaFra") != null && find("PictureDiaFra").getView() != null);
        // a tap shrinks the picture away; meanwhile the game goes to the background
        view(find("PictureDiaFra"), "img").performClick();
        // Saving the state right after the tap checks that the pop-up still goes away when its
        // removal comes after the game has saved its state.
        gameSavesItsState();
        waitFrames("picture closed", () -> find("PictureDiaFra") == null);
    }

    @Test
    public void aCountdownStopsWhenItsGameIsDestroyed() {
        server.settings.activity("7", "act7", 2, 20, 15);
        enterGame("7");
        // The time view is held from before the destroy so that it can still be read after the
        // countdown would have ended.
        TextView time = (TextView) view(floatOf("7"), "time");
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(game);
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        // Three seconds pass the 2 s countdown, yet the view stays visible, so the ended countdown
        // did nothing to the destroyed game's float.
        assertEquals(View.VISIBLE, time.getVisibility());
    }

    /** Logs in as a guest and enters the game; from then on a frame (and a countdown's 1 ms tick) runs only when the clock moves. */
    private void enterGame(String... ids) {
        loginAsGuest();
        ShadowChoreographer.setPaused(true);
        // 1003 with level 1 is the enter-game report, and its answer brings up the floats of the
        // listed ids.
        game.report(1003, 1);
        for (String id : ids) {
            waitFrames("float " + id, () -> floatOf(id) != null && floatOf(id).getView() != null);
        }
    }

    /** waitUntil, moving the paused clock by a frame each round. */
    private static void waitFrames(String what, BooleanSupplier condition) {
        waitUntil(what, () -> {
            // 16 ms is about one 60 Hz frame; the clock moves before each check, so even a
            // condition that is already true costs one frame.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    private DialogFragment floatOf(String id) {
        // Activity floats are found through the fragment helper by their page URL, such as
        // ".../page/activity/7".
        return (DialogFragment) fragment(server.settings.baseUrl + "/page/activity/" + id);
    }

    private DialogFragment page() {
        return (DialogFragment) find("MyDialogWebViewMore");
    }

    private Fragment find(String simpleName) {
        for (Fragment f : game.getFragmentManager().getFragments()) {
            // Returns the first fragment in the game's fragment manager with that simple class
            // name, or null when none is attached.
            if (f.getClass().getSimpleName().equals(simpleName)) return f;
        }
        return null;
    }

    private View view(Fragment f, String id) {
        return view(f.getView(), id);
    }

    private String text(Fragment f, String id) {
        return ((TextView) view(f, id)).getText().toString();
    }

    private Store.Account account() {
        // This needs a logged-in game.user; the uid string is parsed as the account number.
        return server.store.account(Integer.parseInt(game.user.getUid()));
    }

    /** The promo float's icon and the picture that it opens. */
    private void offerThePromoPicture() {
        Map<String, String> icon = new HashMap<>();
        icon.put("icon", server.settings.baseUrl + "/img/gift.png");
        icon.put("image", server.settings.baseUrl + "/img/promo.png");
        server.settings.newRegIcon = icon;
    }
}

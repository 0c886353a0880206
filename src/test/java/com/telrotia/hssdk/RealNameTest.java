/*
 * Tests real-name verification and the timed anti-addiction notices against the test backend,
 * starting from a guest login made through SdkTestBase. dialog() sets both play limits to 60
 * seconds, then waits until the real-name dialog has a view and RealNameUtil's notice Runnable is
 * pending on HandleUtil's handler. submit() fills in the form, confirms it and returns the toast
 * that follows. queued() reads that notice by reflection, and playFor() moves the paused main
 * looper's clock forward so the delayed notice can run without any real waiting.
 */
package com.telrotia.hssdk;

import android.app.DialogFragment;
import android.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telrotia.hssdk.util.HandleUtil;
import com.telrotia.hssdk.util.RealNameUtil;
import com.telrotia.hssdk.view.RealMessageFragment;
import com.telrotia.hssdk.view.RealNameDiaFra;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Real-name verification and anti-addiction notices. */
public class RealNameTest extends SdkTestBase {

    /**
     * The tests rely on the backend treating ADULT_ID as needing no further prompts. They rely on
     * MINOR_ID bringing the minor notice once minorPlaySeconds have passed.
     */
    private static final String ADULT_ID = "110101199003071234";
    private static final String MINOR_ID = "11010120150307123X";

    /** Guest login, then the real-name dialog, once the backend's answers have also queued the notice. */
    private View dialog() {
        // With both limits at 60 seconds, advancing the looper by 61 seconds passes either one.
        server.settings.noRealNamePlaySeconds = 60;
        server.settings.minorPlaySeconds = 60;
        loginAsGuest();
        // The instance alone is not enough, because views are looked up inside it. Requiring a
        // queued notice lets later steps start with a pending one.
        waitUntil("real-name dialog and notice", () -> RealNameDiaFra.getInstance() != null
                && RealNameDiaFra.getInstance().getView() != null && queued() != null);
        return RealNameDiaFra.getInstance().getView();
    }

    private String submit(View dialog, String name, String id) {
        type(dialog, "name", name);
        type(dialog, "cardnum", id);
        ((CheckBox) view(dialog, "check_box")).setChecked(true);
        // The checkbox is ticked before confirm. toastAfter returns the first toast after the
        // click, whether it is a local validation message or the backend's answer.
        return toastAfter(() -> view(dialog, "conform").performClick());
    }

    /** The anti-addiction notice RealNameUtil has queued and not yet shown, or null. */
    private static Runnable queued() {
        try {
            Field notice = RealNameUtil.class.getDeclaredField("notice");
            notice.setAccessible(true);
            Runnable r = (Runnable) notice.get(null);
            // A Runnable that the handler no longer holds, because it has already run or was
            // removed, counts as null here.
            return r != null && HandleUtil.getHandler().hasCallbacks(r) ? r : null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until the backend's answers have queued the notice, then lets the play time run on. */
    private static void playFor(int seconds) {
        waitUntil("notice queued", () -> queued() != null);
        // A timed idleMainLooper advances the paused clock and runs every delayed message due
        // within that span. This includes the notice once its delay has passed.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    private RealMessageFragment notice() {
        // Returns the first attached RealMessageFragment, or null when there is none.
        for (Fragment f : game.getFragmentManager().getFragments()) {
            if (f instanceof RealMessageFragment) return (RealMessageFragment) f;
        }
        return null;
    }

    @Test
    public void guestGivesAnAdultIdAndIsNotAskedAgain() {
        View dialog = dialog();
        assertEquals(server.settings.realNameTip, ((TextView) view(dialog, "content")).getText().toString());
        assertEquals(View.VISIBLE, view(dialog, "cancel_p").getVisibility());

        // A number of the wrong length is refused with a toast, and the dialog stays added.
        assertEquals("请输入正确的身份证号", submit(dialog, "张三", "11010119900307"));
        assertTrue(RealNameDiaFra.getInstance().isAdded());

        assertEquals("实名认证成功", submit(dialog, "张三", ADULT_ID));
        // Success must both close the dialog and remove the pending notice.
        waitUntil("dialog closed and notice dropped", () -> RealNameDiaFra.getInstance() == null && queued() == null);
        assertEquals(ADULT_ID, server.store.account(Integer.parseInt(game.user.getUid())).idCard);

        game.login();
        // split gives more than two pieces only when "login success" has been logged at least
        // twice, that is, once for each login.
        waitUntil("stored session", () -> game.log.toString().split("login success").length > 2);
        settle(300);
        // settle lets late answers queue anything first. The 61 seconds then pass both 60-second
        // limits, so no dialog and no notice may appear.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertNull(RealNameDiaFra.getInstance());
        assertNull(notice());
    }

    @Test
    public void anIdSentJustBeforeTheGameGoesToTheBackgroundStillClosesTheDialog() {
        View dialog = dialog();
        type(dialog, "name", "张三");
        type(dialog, "cardnum", ADULT_ID);
        ((CheckBox) view(dialog, "check_box")).setChecked(true);
        // The state is saved while the confirm's request is still in flight. The answer must still
        // close the dialog.
        assertEquals("实名认证成功", toastAfter(() -> {
            view(dialog, "conform").performClick();
            gameSavesItsState();
        }));
        waitUntil("dialog closed", () -> RealNameDiaFra.getInstance() == null);
    }

    @Test
    public void playTimeRunsOutWithoutARealNameOrForAMinor() {
        server.settings.realNameForce = true;
        View dialog = dialog();
        // In forced mode the cancel row is hidden. Force is turned off before the dismiss, so the
        // dialog that follows comes from the play-time limit.
        assertEquals(View.GONE, view(dialog, "cancel_p").getVisibility());
        server.settings.realNameForce = false;
        RealNameDiaFra.getInstance().dismiss();

        playFor(61);
        waitUntil("no real name", () -> RealNameDiaFra.getInstance() != null && RealNameDiaFra.getInstance().getView() != null);
        dialog = RealNameDiaFra.getInstance().getView();
        assertEquals(server.settings.noRealNameTip, ((TextView) view(dialog, "content")).getText().toString());
        assertEquals(View.GONE, view(dialog, "cancel_p").getVisibility());

        // Once the minor's ID is accepted, the minor limit counts: after 30 seconds there is no
        // notice, and at 30 + 31 = 61 the 60-second limit has passed.
        submit(dialog, "李小明", MINOR_ID);
        waitUntil("dialog closed", () -> RealNameDiaFra.getInstance() == null);
        playFor(30);
        assertNull(notice());
        playFor(31);
        // its confirm quits the app (System.exit): only looked at
        DialogFragment notice = notice();
        assertEquals(server.settings.minorTip, ((TextView) view(notice.getView(), "message")).getText().toString());
        assertEquals(View.GONE, view(notice.getView(), "cencel_p").getVisibility());
        // The notice is not cancelable and has no cancel row.
        assertFalse(notice.isCancelable());
    }

    @Test
    public void logoutStopsTheNotices() {
        dialog();
        RealNameDiaFra.getInstance().dismiss();
        game.logout();
        idle();
        // Logout must take the pending notice off the handler. Then 61 seconds bring back no
        // dialog.
        assertNull(queued());
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertNull(RealNameDiaFra.getInstance());
    }
}

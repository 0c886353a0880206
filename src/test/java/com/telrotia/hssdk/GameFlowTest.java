/*
 * Drives the SDK's in-game flows through the example GameActivity against the backend's Store. It
 * covers role reports with types 1003, 1004 and 1005, logout and the last-role report it sends,
 * the exit confirmation opened from the game and from the SDK's dialog fragment, and what activity
 * pause and resume trigger. Assertions read the stored roles, the HSSDK static flags and the
 * game's own log text. They also read the lines Robolectric's ShadowLog captured under the
 * HttpUtil tags. Every test logs in as a guest first except the lifecycle test, which re-runs
 * HSSDK.init and builds its own activity.
 */
package com.telrotia.hssdk;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.DialogInterface;

import com.game.example.GameActivity;
import com.game.usdk.platform.Wan452Application;
import com.game.usdk.platform.Wan452PlatformSDK;
import com.qq.gdt.action.GDTAction;
import com.telrotia.hssdk.entity.HSUserInfo;
import com.telrotia.hssdk.notproguard.HSSDK;
import com.telrotia.hssdk.view.GameDialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Role report, logout, exit dialog, lifecycle forwarding. */
public class GameFlowTest extends SdkTestBase {

    /** The one role the backend keeps for the account, or null. */
    private static Store.Role role(String uid) {
        // The uid is parsed as a decimal int, so a non-numeric uid throws NumberFormatException.
        // Only the first role is returned, so later assertions only hold while the account keeps a
        // single role.
        List<Store.Role> roles = server.store.roles(Integer.parseInt(uid));
        return roles.isEmpty() ? null : roles.get(0);
    }

    /** True once the tag logged a line with text: HttpUtil logs "| url" and "|name:value" as it sends, HttpUtil-- each answer. */
    private static boolean logged(String tag, String text) {
        // ShadowLog keys its lines by exact tag, so "HttpUtil" (requests) and "HttpUtil--"
        // (answers) are searched separately; the match is a plain substring of the message.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    @Test
    public void enteringTheGameReportsTheSignedRole() {
        String uid = loginAsGuest();
        // Type 1003 enters the game; the expected level "1" below shows the second argument being
        // stored as the role level.
        game.report(1003, 1);
        // The report is answered asynchronously, so the test waits for the SDK's enter-game flag
        // before reading the backend.
        waitUntil("enter-game report", () -> HSSDK.isIntoGame);
        Store.Role role = role(uid);
        // Joining serverId, roleId, roleName and level into one string lets a failure show all
        // four fields at once.
        assertEquals("1/r1/勇者/1", role.serverId + "/" + role.roleId + "/" + role.roleName + "/" + role.level);
        // Entering the game also triggers the new-registration prize tips request and the activity
        // list request, both visible only in the request log.
        assertTrue(logged("HttpUtil", "/mobile/appGame/getNewRegActPrizeTips"));
        assertTrue(logged("HttpUtil", "ct=IosGame&ac=activityList"));

        // The wait only ends if the first stored role is updated to level 10; a second role
        // appended instead would leave role(uid) at level 1.
        game.report(1004, 10);
        waitUntil("level-up report", () -> "10".equals(role(uid).level));
    }

    @Test
    public void aWrongSignIsRefused() {
        String uid = loginAsGuest();
        // The server now checks signs with a different key than the one in force at login, so the
        // client's signed report no longer matches.
        server.settings.loginKey = "another-key";
        game.report(1003, 1); // its refusal has no client effect; HttpUtil logs the answer
        waitUntil("refusal", () -> logged("HttpUtil--", "签名错误"));
        // Draining the looper after the refusal lets any late callback run before asserting that
        // nothing was stored and the flag stayed false.
        idle();
        assertNull(role(uid));
        assertFalse(HSSDK.isIntoGame);
    }

    @Test
    public void logoutTellsTheGameAndReportsTheLastRole() {
        String uid = loginAsGuest();
        game.report(1003, 1);
        waitUntil("enter-game report", () -> HSSDK.isIntoGame);
        game.report(1005, 99); // not a type the channel reports: neither sent nor kept as the last role
        // No request carried roleLevel 99, which confirms that type 1005 was not sent.
        assertFalse(logged("HttpUtil", "|roleLevel:99"));

        // Logging out must clear both the game's user and HSUserInfo's login state and send one
        // report for the last kept role.
        game.logout();
        idle();
        assertTrue(game.log.toString().contains("switch account: logged out"));
        assertNull(game.user);
        assertFalse(HSUserInfo.isLogin());
        // upType "3" marks the logout report, and level "1" shows that the kept role is still the
        // one from the 1003 report, not 1005's level 99.
        waitUntil("logout report", () -> "3".equals(role(uid).upType));
        assertEquals("1", role(uid).level);

        // After logout, login opens the login dialog again instead of reusing the old session.
        game.login();
        waitUntil("login dialog again", () -> fragment("login") != null && fragment("login").isVisible());
    }

    @Test
    public void logoutWithoutARoleSendsNoReport() throws Exception {
        // mGameData is a static field, so roles reported by earlier tests in the same JVM would
        // survive; set(null, null) works only because the field is static.
        Field last = Wan452PlatformSDK.class.getDeclaredField("mGameData");
        last.setAccessible(true);
        last.set(null, null); // a fresh game process: no role reported yet
        loginAsGuest();
        game.logout();
        idle();
        assertTrue(game.log.toString().contains("switch account: logged out"));
        // Without a kept role, logout still calls back to the game but no role-report request
        // appears in the log.
        assertFalse(logged("HttpUtil", "/mobile/role/reportUserRoleInfo"));
    }

    @Test
    public void exitAsksFirstAndTheSdkExitButtonAsksTheSame() {
        loginAsGuest();
        game.exit();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Back does not close the exit dialog; only its buttons do.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 取消
        idle();
        assertFalse(dialog.isShowing());
        // Choosing the cancel button closes the dialog and leaves the activity running.
        assertFalse(game.isFinishing());

        HSSDK.showGameDialog();
        idle();
        Fragment centre = null;
        // The SDK's dialog fragment is found by type rather than tag; if several are attached, the
        // last one in the list wins.
        for (Fragment f : game.getFragmentManager().getFragments()) {
            if (f instanceof GameDialogFragment) centre = f;
        }
        click(centre.getView(), "exit");
        AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The SDK's exit button must open a fresh confirmation, not re-show the one already
        // dismissed.
        assertTrue(again != dialog && again.isShowing());
        assertEquals("退出", again.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Confirming exit writes "exit" as the game log's final line and finishes the activity.
        assertTrue(game.log.toString().endsWith("exit\n"));
        assertTrue(game.isFinishing());
    }

    @Test
    public void lifecycleRecordsTheActivityThenShowsTheFloatButtonAndRefetchesActivities() {
        Application app = RuntimeEnvironment.getApplication();
        // Puts a "gdtid" meta-data value on the app's package info before HSSDK.init runs, so the
        // init sees it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("gdtid", "gdt42");
        // Re-initialises the SDK with app id "1001", hands its lifecycle callbacks to
        // Wan452Application and points the SDK at the test backend.
        Wan452Application.hsLifeSycleCallBack = HSSDK.init(app, "1001");
        Constant.SERVER_URL = server.settings.baseUrl;
        // Earlier tests may have recorded GDTAction events, so the list is cleared and the count
        // below covers only this activity.
        GDTAction.events.clear();

        // setup() takes the activity through create, start and resume.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        game = controller.get();
        idle();
        assertSame(game, HSSDK.getGameActivity());
        assertNull(fragment("testDialogFra"));
        // The first resume records the activity but shows no float button, and START_APP has been
        // logged exactly twice by now.
        assertEquals(2, GDTAction.events.stream().filter("logAction START_APP"::equals).count());

        // A later resume shows the float button; with the enter-game flag still false, it sends no
        // activity list request.
        controller.pause().resume();
        idle();
        assertNotNull(fragment("testDialogFra"));
        assertFalse(logged("HttpUtil", "ct=IosGame&ac=activityList"));

        // With the flag set, the next resume also refetches the activity list.
        HSSDK.isIntoGame = true;
        controller.pause().resume();
        idle();
        assertTrue(logged("HttpUtil", "ct=IosGame&ac=activityList"));
    }
}

/*
 * Exercises the SDK's version update against the test server: each test sets the version the
 * server reports, starts the game and advances the main looper 30 seconds so the delayed check
 * runs. The update dialog is found among the game's fragments by class simple name, and its views
 * are read by resource id name. The first two tests cover the dialog's cancel, download and
 * install buttons and when the dialog appears at all. The last test shows the UpdateDialog prompt
 * directly and runs the VersionControl service itself, since Robolectric only records started
 * services.
 */
package com.telrotia.hssdk;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telrotia.hssdk.blankj.SPUtils;
import com.telrotia.hssdk.notproguard.HSSDK;
import com.telrotia.hssdk.util.InstallUtil;
import com.telrotia.hssdk.util.VersionControl;
import com.telrotia.hssdk.view.UpdateDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Version update: check, download, install. */
public class UpdateTest extends SdkTestBase {

    /**
     * MIME type that every installer intent must carry, checked on both install paths.
     */
    private static final String APK = "application/vnd.android.package-archive";

    @Test
    public void aNewerVersionShowsTheDialogThirtySecondsAfterTheStartDownloadsAndInstalls() {
        server.settings.version = "2";
        startGame();
        // The check runs only after a 30-second delay, so advancing the shadow looper by exactly
        // that much triggers it without real waiting.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        waitUntil("update dialog", () -> dialog() != null && dialog().getView() != null);
        // 0 marks an optional update; the forced case in the second test stores 1.
        assertEquals(0, SPUtils.getInstance().getInt(Constant.isUpdate));
        // The stored download path is built from the server base URL plus the package name for
        // version 2.
        assertEquals(server.settings.baseUrl + "/pkg/game-2.apk", SPUtils.getInstance().getString(Constant.APPDOWNLOADPATH));
        assertEquals(server.settings.versionSummary, text("show_message"));
        assertEquals("取消", text("show_cancel"));

        view("show_update").performClick();
        // The update button's label turns to "安装" (install) once the download completes, so the
        // test polls that text instead of sleeping.
        waitUntil("downloaded", () -> "安装".equals(text("show_update")));
        assertEquals("下载：100%", text("download_rate_text"));
        File apk = new File(InstallUtil.getMyCacheDir(), "game-2.apk");
        // The server serves a 300 KiB package; comparing the length checks that the whole file was
        // written to the cache directory.
        assertEquals(300 * 1024, apk.length());
        // A second click on the same button, now labelled install, starts the installer instead of
        // downloading again.
        view("show_update").performClick();
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals(APK, install.getType());

        // After cancel, a fresh HSSDK.getVersion() must show the dialog again, this time already
        // offering install because the first download left the file on disk.
        view("show_cancel").performClick();
        waitUntil("dismissed", () -> dialog() == null);
        HSSDK.getVersion();
        waitUntil("dialog again", () -> dialog() != null && dialog().getView() != null);
        assertEquals("a package on disk is ready to install", "安装", text("show_update"));
    }

    @Test
    public void anEqualOrNonNumericVersionShowsNothingAndAForcedOneOffersOnlyToQuit() {
        startGame();
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        // The absence checks come after a settle so they do not pass just because the check has
        // not answered yet.
        settle(300);
        assertNull("version 1 is the manifest's", dialog());
        // "2a" differs from the manifest's version but is not numeric, so no dialog appears.
        server.settings.version = "2a";
        HSSDK.getVersion();
        settle(300);
        assertNull(dialog());

        server.settings.version = "3";
        server.settings.versionForced = true;
        HSSDK.getVersion();
        waitUntil("update dialog", () -> dialog() != null && dialog().getView() != null);
        // A forced update stores 1 and turns the cancel button into "退出" (quit).
        assertEquals(1, SPUtils.getInstance().getInt(Constant.isUpdate));
        assertEquals("退出", text("show_cancel"));
    }

    @Test
    public void theOlderPromptDownloadsInTheServiceAndInstalls() {
        startGame();
        String url = server.settings.baseUrl + "/pkg/game-4.apk";
        // The prompt is built by hand with its "url" and "str" arguments, the same keys the dialog
        // reads.
        UpdateDialog prompt = new UpdateDialog();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("str", "发现新版本，是否更新？");
        prompt.setArguments(args);
        prompt.show(game.getFragmentManager(), "update");
        idle();
        assertEquals("取消", ((TextView) view(prompt.getView(), "cancel")).getText().toString());

        // "conform" is the confirm button's id as it stands in the layout.
        click(prompt.getView(), "conform");
        Intent start = shadowOf(game).getNextStartedService();
        assertEquals(url, start.getStringExtra("url"));
        // Robolectric records the service start without running it, so the test builds
        // VersionControl from the captured intent and delivers the start command itself.
        Robolectric.buildService(VersionControl.class, start).create().startCommand(0, 1);
        // A one-element array lets the lambda keep the intent it polled, because a lambda cannot
        // assign a local variable.
        Intent[] install = new Intent[1];
        // The service starts the installer from the application context, not from the game
        // activity, so the application's shadow is polled.
        waitUntil("installer", () -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Uri.fromFile(new File(InstallUtil.getMyCacheDir(), "game-4.apk")), install[0].getData());
        assertEquals(APK, install[0].getType());
    }

    /**
     * Returns null when no fragment with that simple name is attached, which the waits use to
     * detect dismissal.
     */
    private Fragment dialog() {
        for (Fragment f : game.getFragmentManager().getFragments()) {
            if (f.getClass().getSimpleName().equals("ShowDialogUpdate")) return f;
        }
        return null;
    }

    /**
     * Only valid while the update dialog is shown; with no dialog, dialog() is null and this
     * throws.
     */
    private View view(String id) {
        return view(dialog().getView(), id);
    }

    private String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }
}

package com.game.example;

import android.app.Fragment;
import android.widget.TextView;

import com.telrotia.hssdk.SdkTestBase;
import com.telrotia.hssdk.Screens;
import com.telrotia.hssdk.util.ResourceUtil;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * J21: with a newer version on the backend, the update dialog 30 s after the start, while it
 * downloads, and once the package is ready to install (mvn -B test -Dtest=UpdateRun).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdateRun extends SdkTestBase {

    @Test
    public void versionUpdate() {
        server.settings.version = "2";
        startGame();
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        waitUntil("update dialog", () -> dialog() != null && dialog().getView() != null);
        idle();
        Screens.png("update-01-dialog");
        TextView update = dialog().getView().findViewById(ResourceUtil.getId(game, "show_update"));
        update.performClick();
        TextView rate = dialog().getView().findViewById(ResourceUtil.getId(game, "download_rate_text"));
        waitUntil("progress", () -> rate.getText().toString().matches("下载：[1-9]\\d*%"));
        Screens.png("update-02-downloading");
        waitUntil("downloaded", () -> "安装".contentEquals(update.getText()));
        Screens.png("update-03-install");
        System.out.println(game.log);
    }

    private Fragment dialog() {
        for (Fragment f : game.getFragmentManager().getFragments()) {
            if (f.getClass().getSimpleName().equals("ShowDialogUpdate")) return f;
        }
        return null;
    }
}

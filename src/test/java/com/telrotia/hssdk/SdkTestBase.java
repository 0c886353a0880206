package com.telrotia.hssdk;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.os.Looper;
import android.provider.Settings;

import com.game.example.GameActivity;
import com.telrotia.hssdk.notproguard.HSSDK;
import com.telrotia.hssdk.util.ResourceUtil;
import com.telrotia.hssdk.view.ActivityFloat;
import com.telrotia.hssdk.view.LoginDialogFra;
import com.telrotia.hssdk.view.TimeDialogFra;
import com.telrotia.hssdk.view.TimeDialogFraRepNew;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in once, points the SDK at it, and drives the example game. The SDK keeps
 * its state in static fields, so the screens and flags left by the previous test are cleared first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    /** A fresh backend stand-in for each test. */
    protected static BackendServer server;
    protected GameActivity game;

    @Before
    public void pointAtBackend() throws Exception {
        server = BackendServer.start(0);
        Constant.SERVER_URL = server.settings.baseUrl;
        // a real device has an Android ID; Robolectric's has none
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f3a9c21b7e04d18");
        forgetScreens();
        HSSDK.isIntoGame = false;
        HSSDK.isForce = false;
        HSSDK.isForceLX = false;
        // the pay double-tap guard of the previous test
        Field lastClick = HSSDK.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** The example game, created and resumed; its aggregator init has run. */
    protected GameActivity startGame() {
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        idle();
        return game;
    }

    /** Starts the game and logs in as a guest from the login dialog; returns the game's uid. */
    protected String loginAsGuest() {
        startGame();
        game.login();
        waitUntil("login dialog", () -> fragment("login") != null && fragment("login").getView() != null);
        fragment("login").getView().findViewById(ResourceUtil.getId(game, "any_login")).performClick();
        waitUntil("login success", () -> game.user != null);
        idle();
        return game.user.getUid();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (network answers arrive on it). */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    protected Fragment fragment(String tag) {
        return game.getFragmentManager().findFragmentByTag(tag);
    }

    /** After login: float button → user centre → its entry (a view id name); builds the Activity it starts. */
    protected <T extends Activity> T openFromUserCentre(String entry, Class<T> type) {
        fragment("testDialogFra").getView().findViewById(ResourceUtil.getId(game, "drag")).performClick();
        waitUntil("user centre", () -> fragment("") != null && fragment("").getView() != null);
        fragment("").getView().findViewById(ResourceUtil.getId(game, entry)).performClick();
        T act = Robolectric.buildActivity(type, shadowOf(game).getNextStartedActivity()).setup().get();
        idle();
        return act;
    }

    /** The next app start: the Application's HSSDK.init runs again and a new game Activity starts. */
    protected GameActivity nextStart() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("server_url", server.settings.baseUrl);
        HSSDK.init(app, "1001");
        game.finish();
        forgetScreens();
        return startGame();
    }

    /** Drops the screens (fragments, dialogs, Activity) the SDK keeps in static fields, as a new process has none. */
    private static void forgetScreens() {
        for (Class<?> c : new Class<?>[]{HSSDK.class, LoginDialogFra.class, ActivityFloat.class, TimeDialogFra.class, TimeDialogFraRepNew.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
                f.setAccessible(true);
                try {
                    Object v = f.get(null);
                    if (v instanceof Fragment || v instanceof Dialog || v instanceof Activity) f.set(null, null);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}

package com.telrotia.hssdk;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.example.GameActivity;
import com.telrotia.hssdk.notproguard.HSSDK;
import com.telrotia.hssdk.util.ResourceUtil;
import com.telrotia.hssdk.view.ActivityFloat;
import com.telrotia.hssdk.view.LoginDialogFra;
import com.telrotia.hssdk.view.PayActivity;
import com.telrotia.hssdk.view.TimeDialogFra;
import com.telrotia.hssdk.view.TimeDialogFraRepNew;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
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
        click(loginDialog(), "any_login");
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

    /** Waits until the fragment with that tag shows its view; returns the view. */
    protected View shown(String tag) {
        waitUntil("fragment '" + tag + "'", () -> fragment(tag) != null && fragment(tag).getView() != null);
        return fragment(tag).getView();
    }

    /** The game saves its state, as on its way to the background; returns that state. */
    protected Bundle gameSavesItsState() {
        Bundle state = new Bundle();
        ShadowInstrumentation.getInstrumentation().callActivityOnSaveInstanceState(game, state);
        return state;
    }

    /** Waits for the picture captcha and types its answer; returns its view. */
    protected View answerCaptcha() {
        View captcha = shown("codeImg");
        waitUntil("captcha picture", () -> ((ImageView) view(captcha, "img")).getDrawable() != null);
        type(captcha, "code", server.store.lastCaptcha());
        return captcha;
    }

    /** The game's login, then the SDK's login dialog; returns its view. */
    protected View loginDialog() {
        game.login();
        return shown("login");
    }

    /** The view with that id name under root. */
    protected static View view(View root, String id) {
        return root.findViewById(ResourceUtil.getId(root.getContext(), id));
    }

    protected static void click(View root, String id) {
        view(root, id).performClick();
        idle();
    }

    protected static void type(View root, String id, String text) {
        ((TextView) view(root, id)).setText(text);
    }

    /** Runs the action and waits for the toast it brings (a backend answer's, too); returns its text. */
    protected static String toastAfter(Runnable action) {
        ShadowToast.reset();
        action.run();
        waitUntil("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the main looper for a while of real time: answers that must change nothing have had their chance. */
    protected static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitUntil("settled", () -> System.currentTimeMillis() > end);
    }

    /** After login: float button → user centre → its entry (a view id name); builds the Activity it starts. */
    protected <T extends Activity> T openFromUserCentre(String entry, Class<T> type) {
        click(fragment("testDialogFra").getView(), "drag");
        click(shown(""), entry);
        T act = Robolectric.buildActivity(type, shadowOf(game).getNextStartedActivity()).setup().get();
        idle();
        return act;
    }

    /** The cashier dialog that the game's pay shows, once it shows. */
    protected Dialog cashier() {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Dialog[] found = new Dialog[1];
        waitUntil("cashier", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(ResourceUtil.getId(game, "tv_pay")) != null) found[0] = d;
            }
            return found[0] != null;
        });
        idle();
        return found[0];
    }

    /** PayActivity, started by the wap pay's answer. */
    protected static PayActivity payPage() {
        Application app = RuntimeEnvironment.getApplication();
        waitUntil("pay page", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PayActivity.class, intent).setup().get();
    }

    /** The next app start: the Application's HSSDK.init runs again and a new game Activity starts. */
    protected GameActivity nextStart() {
        Application app = RuntimeEnvironment.getApplication();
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

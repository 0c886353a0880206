package com.game.usdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.game.usdk.listener.GameUExitListener;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.listener.GameULogoutListener;
import com.game.usdk.listener.GameUPayListener;
import com.game.usdk.listener.GameUSwitchAccountListener;
import com.game.usdk.model.GameUGameData;
import com.game.usdk.model.GameUOrder;
import com.game.usdk.model.GameUParams;
import com.game.usdk.model.GameUser;
import com.game.usdk.platform.Platform;
import com.game.usdk.platform.Wan452PlatformSDK;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the GameUSDK aggregator framework (the host program a game calls). It reads the
 * channel parameters from the app's meta-data, creates the channel adapter and passes the game's
 * calls and its Activity lifecycle to it. Call init from the game Activity's onCreate, after
 * setSwitchAccountListener, and everything else after init.
 */
public class GameUSDK {
    /** The meta-data keys the channel reads. */
    private static final String[] PARAM_KEYS = {"APPID", "LOGIN_KEY", "island"};
    private static final GameUSDK INSTANCE = new GameUSDK();

    private GameUSwitchAccountListener switchAccountListener;
    private GameUParams params;
    private Platform platform;
    private GameUser gameUser;

    private GameUSDK() {
    }

    public static GameUSDK getInstance() {
        return INSTANCE;
    }

    public void setSwitchAccountListener(GameUSwitchAccountListener listener) {
        switchAccountListener = listener;
    }

    public GameUSwitchAccountListener getSwitchAccountListener() {
        return switchAccountListener;
    }

    /** The channel parameters, or null when the meta-data has none of them. */
    public GameUParams getParams() {
        return params;
    }

    /** The user of the last successful login, or null before it. */
    public GameUser getGameUser() {
        return gameUser;
    }

    public void init(Activity activity, GameUInitListener listener) {
        params = readParams(activity);
        platform = new Wan452PlatformSDK(activity.getApplicationContext());
        // init runs in the game Activity's onCreate; the stand-in keeps no saved state to pass on.
        platform.onCreate(activity, null);
        platform.init(activity, listener);
    }

    public void login(Activity activity, final GameULoginListener listener) {
        platform.login(activity, new GameULoginListener() {
            @Override
            public void loginSuccess(GameUser user) {
                gameUser = user;
                listener.loginSuccess(user);
            }

            @Override
            public void loginFail(int code, String msg) {
                listener.loginFail(code, msg);
            }
        });
    }

    public void pay(Activity activity, GameUOrder order, String extData, GameUPayListener listener) {
        platform.pay(activity, order, "", extData, listener);
    }

    public void logout(Activity activity, GameULogoutListener listener) {
        platform.logout(activity, listener);
    }

    public void reportData(GameUGameData gameData) {
        platform.reportData(gameData);
    }

    public void exit(Activity activity, GameUExitListener listener) {
        platform.exit(activity, listener);
    }

    public void onStart() {
        platform.onStart();
    }

    public void onResume() {
        platform.onResume();
    }

    public void onPause() {
        platform.onPause();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        platform.onActivityResult(requestCode, resultCode, data);
    }

    private static GameUParams readParams(Context context) {
        Bundle metaData;
        try {
            metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        if (metaData == null) {
            return null;
        }
        Map<String, Object> values = new HashMap<>();
        for (String key : PARAM_KEYS) {
            if (metaData.containsKey(key)) {
                values.put(key, metaData.get(key));
            }
        }
        return values.isEmpty() ? null : new GameUParams(values);
    }
}

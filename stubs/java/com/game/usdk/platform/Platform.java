package com.game.usdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.game.usdk.listener.GameUExitListener;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.listener.GameULogoutListener;
import com.game.usdk.listener.GameUPayListener;
import com.game.usdk.listener.GameUSwitchAccountListener;
import com.game.usdk.model.GameUGameData;
import com.game.usdk.model.GameUOrder;
import com.game.usdk.model.GameUPlatformUser;
import com.game.usdk.model.GameUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the GameUSDK aggregator's channel base class. GameUSDK passes the game's calls to
 * the public methods; a channel adapter implements the protected hooks and overrides what it
 * needs. Token verification, which the real framework does on its server, hands the channel user
 * straight to loginSuccess here.
 */
public abstract class Platform {
    /** The application context until onCreate, then the game Activity. */
    protected Context platformContext;
    protected GameUSwitchAccountListener switchAccountListener;
    /** Extra data the adapter attaches to its payments. */
    protected String payExtData;

    public Platform(Context context) {
        platformContext = context;
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        platformContext = activity;
    }

    public final void init(Context context, GameUInitListener listener) {
        initPlatform(context, listener);
    }

    public final void login(Context context, GameULoginListener listener) {
        loginPlatform(context, listener);
    }

    public final void pay(Context context, GameUOrder order, String unknownParams, String extData, GameUPayListener listener) {
        payPlatform(context, order, unknownParams, extData, listener);
    }

    protected abstract void initPlatform(Context context, GameUInitListener listener);

    protected abstract void loginPlatform(Context context, GameULoginListener listener);

    protected abstract void payPlatform(Context context, GameUOrder order, String unknownParams, String extData, GameUPayListener listener);

    /** Passes the channel user on as respData {"puid","ptoken","pdata"}. */
    protected void loginVerifyToken(Context context, GameUPlatformUser user, GameULoginListener listener) {
        JSONObject respData = new JSONObject();
        try {
            respData.put("puid", user.getPuid());
            respData.put("ptoken", user.getPtoken());
            respData.put("pdata", user.getPdata());
        } catch (JSONException e) {
            listener.loginFail(-1, e.getMessage());
            return;
        }
        loginSuccess(respData.toString(), listener);
    }

    /** Tells the game about the verified user, whose uid is the channel's puid. */
    protected void loginSuccess(String respData, GameULoginListener listener) {
        try {
            JSONObject json = new JSONObject(respData);
            listener.loginSuccess(new GameUser(json.getString("puid")));
        } catch (JSONException e) {
            listener.loginFail(-1, "登录校验失败");
        }
    }

    /**
     * The exit button inside the channel's screens asks the same as the game's exit call; before the
     * game has given an exit listener, leaving finishes the game Activity.
     */
    protected void showExitDialog(final Context context, GameUExitListener listener) {
        exit(context, listener != null ? listener : new GameUExitListener() {
            @Override
            public void exitSuccess() {
                ((Activity) context).finish();
            }
        });
    }

    public void logout(Context context, GameULogoutListener listener) {
    }

    public void reportData(GameUGameData gameData) {
    }

    public void exit(Context context, GameUExitListener listener) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onRestart() {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}

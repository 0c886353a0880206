/*
 * Connects the game's common SDK layer (the Platform base class) to the HSSDK channel SDK.
 * initPlatform reads the login key and registers the SDK's exit and logout button callbacks.
 * loginPlatform starts the HSSDK login, and its result is sent to the base class's
 * loginVerifyToken; loginSuccess then adds the float button and builds payExtData. payPlatform
 * reads order fields from extData and starts HSSDK.pay on the UI thread, while reportData turns
 * role events into signed reports. All listeners, the last game data, the platform uid and the
 * login key are static fields shared by these steps, so initPlatform and then login are expected
 * to run before reports or payments.
 */
package com.game.usdk.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.Button;
import android.widget.TextView;

import com.game.usdk.GameUSDK;
import com.game.usdk.listener.GameUExitListener;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.listener.GameULogoutListener;
import com.game.usdk.listener.GameUPayListener;
import com.game.usdk.model.GameUGameData;
import com.game.usdk.model.GameUOrder;
import com.game.usdk.model.GameUParams;
import com.game.usdk.model.GameUPlatformUser;
import com.game.usdk.xutils.tools.log.LoggerU;
import com.telrotia.hssdk.notproguard.HSLifeSycleCallBack;
import com.telrotia.hssdk.notproguard.HSLoginCallBack;
import com.telrotia.hssdk.notproguard.HSLoginInfo;
import com.telrotia.hssdk.notproguard.HSSDK;
import com.telrotia.hssdk.notproguard.HSSDKCallBack;
import com.telrotia.hssdk.notproguard.HSUtil;
import com.telrotia.hssdk.notproguard.OnTencentResult;

import org.json.JSONException;
import org.json.JSONObject;

public class Wan452PlatformSDK extends Platform {
    private static final String TAG = "[wan452]";
    private static Context exitContext;
    private static GameULoginListener loginListener;
    private static GameULogoutListener logoutListener;
    private static GameUPayListener payListener;
    private static GameUInitListener initListener;
    private static GameUExitListener exitListener;
    /**
     * Last game data that reportData accepted; the logout button callback reuses it to send a type
     * "3" report.
     */
    private static GameUGameData mGameData;

    /**
     * Handle returned by HSSDK.login; onActivityResult passes results to it, and it stays null
     * until a login has started.
     */
    private static OnTencentResult onTencentResult;

    /**
     * Platform uid from the last HSSDK login; loginSuccess copies it into payExtData.
     */
    private static String puid;
    /**
     * Read from LOGIN_KEY in initPlatform and appended last to the report signature string; it
     * stays null if init never reached that line.
     */
    private static String loginKey;

    /**
     * Lifecycle callback held by Wan452Application; it may be null, so every caller checks it
     * before use.
     */
    private static HSLifeSycleCallBack hsLifeSycleCallBack() {
        return Wan452Application.hsLifeSycleCallBack;
    }

    public Wan452PlatformSDK(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        writeLog(" onCreate");
        super.onCreate(activity, savedInstanceState);
    }

    private void writeLog(String message) {
        LoggerU.i(TAG + " log: " + message);
    }

    @Override
    protected void initPlatform(Context context, final GameUInitListener listener) {
        writeLog("[PlatformSDK] init");
        initListener = listener;

        // 获取SDK配置的参数
        GameUParams params = GameUSDK.getInstance().getParams();
        // Without parameters init fails.
        if ( params == null ) {
            Log.e("GameUSDK", "未配置appid/appkey，请检查");
            listener.initFail(-1, "未配置appid/appkey，请检查");
            return;
        }
        params.getInt("island");
        params.getString("APPID");
        loginKey = params.getString("LOGIN_KEY");
        // The switch-account listener must be set before init, because the logout button callback
        // calls its logoutSuccess directly.
        switchAccountListener = GameUSDK.getInstance().getSwitchAccountListener();
        if (switchAccountListener == null) {
            Log.e("GameUSDK", "[init] failed,请在init接口前设置切换账号回调，参考： GameUSDK.getInstance().setSwitchAccountListener()");
            listener.initFail(-1, "请在init接口前设置切换帐号回调，详见文档");
            return;
        }

        // On the exit button, shows the exit dialog with whatever exitListener is stored. On the
        // logout button, notifies the switch-account listener and reports type "3" with the last
        // accepted game data; reportUserInfo skips this report if no data has been accepted yet.
        HSSDK.setCallBack(new HSSDKCallBack() {
            @Override
            public void onExitBtnClick() {
                showExitDialog(platformContext, exitListener);
            }

            @Override
            public void onLogOutBtnClick() {
                switchAccountListener.logoutSuccess();
                reportUserInfo(mGameData, "3");
            }
        });
        // Success is reported as soon as the callback is registered, without any reply from HSSDK.
        initListener.initSuccess();
    }

    @Override
    protected void loginPlatform(Context context, final GameULoginListener listener) {
        // Later dialogs, the float button and lifecycle forwarding all use platformContext cast to
        // Activity, so the login context must be an Activity.
        this.platformContext = context;
        loginListener = listener;

        writeLog("start login");

        onTencentResult = HSSDK.login((Activity) context, new HSLoginCallBack() {
            @Override
            public void onSuccess(HSLoginInfo loginInfo) {
                writeLog("uid:" + loginInfo.getUid()
                        + "u_token:" + loginInfo.getU_token()
                        + "time:" + loginInfo.getTime()
                        + "sign:" + loginInfo.getSign());
                // The uid and time are turned into strings by concatenating them with "".
                sendLoginSuccessReq(loginInfo.getUid() + "", loginInfo.getU_token(), loginInfo.getSign(), loginInfo.getTime() + "");
            }
        });
    }

    /**
     * Does nothing if no login listener is stored. The sign and time go into pdata, for example
     * sign "ab" and time "100" give {"sign":"ab","time":"100"}, and the token and uid go into the
     * user that loginVerifyToken receives.
     */
    private void sendLoginSuccessReq(final String uid, final String loginToken, final String sign, final String time) {
        if (loginListener != null) {
            puid = uid;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("sign", "" + sign);
                jsonObject.put("time", "" + time);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            GameUPlatformUser tempUser = new GameUPlatformUser(platformContext);
            tempUser.setPtoken(loginToken);
            tempUser.setPuid(uid);
            tempUser.setPdata(jsonObject.toString());
            loginVerifyToken(platformContext, tempUser, loginListener);
        }
    }

    @Override
    protected void loginSuccess(String respData, GameULoginListener listener) {
        super.loginSuccess(respData, listener);

        // The float button is added only after the base class has handled the successful login.
        HSSDK.addDragFloatButton((Activity) this.platformContext);

        try {
            writeLog("respData:" + respData);
            try {
                JSONObject payExtJson = new JSONObject();
                // If puid is null, org.json's put removes the key, so payExtData becomes "{}".
                payExtJson.put("userId", puid);

                payExtData = payExtJson.toString();
                writeLog("set payExtData:" + payExtData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void payPlatform(final Context context, final GameUOrder order, String unknownParams, String extData, final GameUPayListener payListener) {

        // The listener is stored before the context check, so a null context returns without
        // calling any listener method.
        Wan452PlatformSDK.payListener = payListener;

        if (context == null) {
            return;
        }

        writeLog("PlatformSDK 开始支付");
        String amount = "";
        String serverId = "";
        String orderName = "";
        String strExt = "";
        String signKey = "";
        int mUid = 0;

        try {
            // extData must be JSON with a "paydata" object. Missing keys give "" for strings and 0
            // for uid. Bad JSON or a missing "paydata" object throws inside this try, so no
            // payment starts and the listener is told the pay failed.
            JSONObject extDataJson = new JSONObject(extData);
            JSONObject payDataJson = extDataJson.optJSONObject("paydata");
            amount = payDataJson.optString("amount");
            serverId = order.getServerName();
            serverId = payDataJson.optString("serverId");
            orderName = payDataJson.optString("order_name");
            strExt = payDataJson.optString("extinfo");
            signKey = payDataJson.optString("sign");
            mUid = payDataJson.optInt("uid");
            writeLog("GoodsInfo:" + payDataJson.toString());
            // Copies are final so the anonymous Runnable can capture them.
            final String finalAmount = amount;
            final String finalServerId = serverId;
            final String finalOrderName = orderName;
            final String finalStrExt = strExt;
            final String finalSignKey = signKey;
            final int finalMUid = mUid;
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Arguments go in the order uid, serverId, amount, sign, extinfo, order_name.
                    HSSDK.pay(context, finalMUid, finalServerId, finalAmount, finalSignKey, finalStrExt, finalOrderName);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            payListener.payFail(-1, "支付参数错误");
        }
    }

    @Override
    public void logout(Context context, GameULogoutListener listener) {
        super.logout(context, listener);

        // The listener is kept statically, and any exception from HSSDK.logout is only printed.
        logoutListener = listener;
        try {
            writeLog("logout");
            HSSDK.logout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportData(final GameUGameData gameUGameData) {
        super.reportData(gameUGameData);

        writeLog("start reportData" + gameUGameData.toString());

        // Only types 1002, 1003 and 1004 go on; other types are logged and dropped, and mGameData
        // keeps its previous value.
        if (gameUGameData.getDataType() != 1003 &&
                gameUGameData.getDataType() != 1002 &&
                gameUGameData.getDataType() != 1004) {
            writeLog("data type :" + gameUGameData.getDataType() + ",ignore!");
            return;
        }

        mGameData = gameUGameData;

        String report_type = "";
        // Maps 1003 to "0" and both 1002 and 1004 to "1". The default branch leaves "", which the
        // filter above makes unreachable.
        switch (gameUGameData.getDataType()) {
            default:
                break;
            case 1003:
                report_type = "0";
                break;
            case 1002:
            case 1004:
                report_type = "1";
                break;
        }

        reportUserInfo(gameUGameData, report_type);
    }

    /**
     * Sends nothing when the data or its zone id is null. A null or empty consume-coin value is
     * sent as "0". The signature is the MD5 of appid, zone, HSSDK uid, role id, level, balance,
     * timestamp, game user uid, role name, type and login key, joined without separators in that
     * order; the same values are then passed to HSSDK.reportUserInfo.
     */
    private void reportUserInfo(final GameUGameData gameUGameData, String type) {

        if (gameUGameData != null && gameUGameData.getZoneId() != null) {
            String balanceGold = gameUGameData.getConsumeCoin();
            if (balanceGold == null || balanceGold.isEmpty()) {
                balanceGold = "0";
            }
            // The time is in seconds, for example 1700000000123 ms gives 1700000000. One value is
            // used for both the signature and the call, so they match.
            Long timestamp = System.currentTimeMillis() / 1000;

            HSLoginInfo.getCurrentLoginInfo();
            StringBuilder sb = new StringBuilder();
            sb.append(HSSDK.getAppid());
            sb.append(gameUGameData.getZoneId());
            // The current HSSDK login info must exist here, so a report only works after an HSSDK
            // login.
            sb.append(HSLoginInfo.getCurrentLoginInfo().getUid());
            sb.append(gameUGameData.getRoleId());
            sb.append(gameUGameData.getRoleLevel());
            sb.append(balanceGold);
            sb.append(timestamp);
            sb.append(GameUSDK.getInstance().getGameUser().getUid());
            sb.append(gameUGameData.getRoleName());
            sb.append(type);
            sb.append(loginKey);
            // The hash is computed by HSUtil.md5 over the concatenated string.
            String sign = HSUtil.md5(sb.toString());
            HSSDK.reportUserInfo(gameUGameData.getZoneId(),
                    HSLoginInfo.getCurrentLoginInfo().getUid() + "",
                    gameUGameData.getRoleId(),
                    gameUGameData.getRoleName(),
                    gameUGameData.getRoleLevel() + "",
                    balanceGold,
                    timestamp + "",
                    GameUSDK.getInstance().getGameUser().getUid() + "",
                    type,
                    sign);
        }
    }

    @Override
    public void exit(Context context, GameUExitListener exitListener) {
        super.exit(context, exitListener);

        Wan452PlatformSDK.exitListener = exitListener;
        Wan452PlatformSDK.exitContext = context;
        writeLog("exit");
        // The dialog views are built on platformContext, the context stored at login, and not on
        // the context passed to this method.
        TextView title = new TextView(platformContext);
        title.setText("温馨提示");
        title.setPadding(10, 35, 10, 10);// 设置偏移
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.DKGRAY);
        title.setTextSize(18);

        TextView msg = new TextView(platformContext);
        msg.setText("确定要退出吗？");
        msg.setPadding(10, 35, 10, 10);// 设置偏移
        msg.setGravity(Gravity.CENTER);
        msg.setTextColor(Color.DKGRAY);
        msg.setTextSize(16);

        final AlertDialog dialog = new AlertDialog.Builder(platformContext,
                AlertDialog.THEME_HOLO_LIGHT)
                .setView(msg)
                .setCustomTitle(title)
                .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                            // Only exitSuccess is reported; the dialog is closed by the default
                            // button behaviour.
                            Wan452PlatformSDK.exitListener.exitSuccess();
                    }
                })
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(false).create();
        dialog.show();
        // Android creates the buttons only when the dialog is shown, so styling has to come after
        // show(). The positive button is "取消" (blue) and the negative one "退出" (red).
        try {

            Button bt = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

            bt.setTextColor(Color.BLUE);

            bt.setTextSize(16);

            Button bt2 = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);

            bt2.setTextColor(Color.RED);

            bt2.setTextSize(16);

        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ((Activity) platformContext).setIntent(intent);
    }

    @Override
    public void onRestart() {
        Log.i("Lifecycle listener-->>", "onRestart");
        super.onRestart();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i("Lifecycle listener-->>", "onStart");

        // Of the lifecycle methods here, only onStart, onResume and onPause are forwarded to the
        // channel callback, and only when it is present.
        if (hsLifeSycleCallBack() != null) {
            hsLifeSycleCallBack().onStart((Activity) platformContext);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("Lifecycle listener-->>", "onResume");

        if (hsLifeSycleCallBack() != null) {
            hsLifeSycleCallBack().onResume((Activity) this.platformContext);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("Lifecycle listener-->>", "onPause");
        if (hsLifeSycleCallBack() != null) {
            hsLifeSycleCallBack().onPause((Activity) this.platformContext);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("Lifecycle listener-->>", "onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("Lifecycle listener-->>", "onDestroy");
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        writeLog("onActivityResult:");

        // Activity results go to the login handle so the channel's login flow can finish; before
        // any login the handle is null and results are ignored.
        if (onTencentResult != null) {
            onTencentResult.result(requestCode, resultCode, data);
        }
    }
}

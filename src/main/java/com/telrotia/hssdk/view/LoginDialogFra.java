/*
 * Shows the SDK's login dialog and runs each login path it offers: WeChat authorization, QQ login,
 * one-tap number login through JVerificationInterface with a fallback to a phone form, and
 * anonymous login keyed to a hashed device identifier. Each path posts to a server endpoint
 * through HttpUtil, whose callbacks save the returned user, report the event to the analytics SDKs
 * enabled in SPUtils flags through uploadData, fetch the server list and pass the login info to
 * HSSDK.hsLoginCallBack. Static fields hold the first shown dialog and the phone form, so the
 * static one-tap flow can dismiss or reopen them. The host activity must forward activity results
 * through result() for QQ login to finish.
 */
package com.telrotia.hssdk.view;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIClickCallback;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.VerifyListener;

import com.bytedance.applog.GameReportHelper;
import com.gism.sdk.GismEventBuilder;
import com.gism.sdk.GismSDK;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrotia.hssdk.Constant;
import com.telrotia.hssdk.blankj.AppUtils;
import com.telrotia.hssdk.blankj.ConvertUtils;
import com.telrotia.hssdk.blankj.DeviceUtils;
import com.telrotia.hssdk.blankj.EncryptUtils;
import com.telrotia.hssdk.blankj.LogUtils;
import com.telrotia.hssdk.blankj.PhoneUtils;
import com.telrotia.hssdk.blankj.SPUtils;
import com.telrotia.hssdk.entity.HSUserInfo;
import com.telrotia.hssdk.entity.LoginIcon;
import com.telrotia.hssdk.entity.QQEntry;
import com.telrotia.hssdk.entity.QQUserInfo;
import com.telrotia.hssdk.entity.UnionId;
import com.telrotia.hssdk.entity.UserData;
import com.telrotia.hssdk.http.HttpCallBack;
import com.telrotia.hssdk.http.HttpUtil;
import com.telrotia.hssdk.notproguard.HSLoginInfo;
import com.telrotia.hssdk.notproguard.HSSDK;
import com.telrotia.hssdk.notproguard.HSUtil;
import com.telrotia.hssdk.notproguard.OnTencentResult;
import com.telrotia.hssdk.util.CommonUtils;
import com.telrotia.hssdk.util.HandleUtil;
import com.telrotia.hssdk.util.ResourceUtil;
import com.iqiyi.qilin.trans.QiLinTrans;
import com.qq.gdt.action.ActionUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog fragment that can't be cancelled by the user; it also receives activity results from the
 * host through the OnTencentResult interface.
 */
public class LoginDialogFra extends MyDiagFragment implements OnTencentResult{

    /**
     * Set only in show() and only while still null, so it keeps the first instance shown; static
     * callbacks dismiss or re-show the dialog through this field.
     */
    public static LoginDialogFra loginDialogFra;
    /**
     * Created lazily by phoneClick and shared with oneLogin and the one-tap page's custom views,
     * so every path opens the same phone form instance.
     */
    private static PhoneRegisterFragmentNew phoneRegisterFragment;
    private static Context mContext;

    /**
     * Receives the QQ login result once result() hands an activity result to
     * Tencent.onActivityResultData; errors and cancellations are ignored and leave the dialog as
     * it is.
     */
    private final IUiListener iUiListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            // The result object's string form is parsed as JSON into the access token and openid;
            // the two requests below run one after the other, each started from the previous one's
            // success callback.
            QQEntry qqEntry = new Gson().fromJson(o.toString(), QQEntry.class);
            //获取qq用户信息
            HttpUtil.url("https://graph.qq.com/user/get_user_info" + "?access_token=" + qqEntry.getAccess_token() + "&oauth_consumer_key=" + Constant.QQ_APP_ID + "&openid=" + qqEntry.getOpenid())
                    .get(new HttpCallBack() {
                        @Override
                        public void onSuccess(String data, String msg) {
                            // Profile data is parsed here, and the openid from the login result is
                            // copied in because the profile response is not used as a source for
                            // it.
                            final QQUserInfo qqUserInfo = new Gson().fromJson(data, QQUserInfo.class);
                            qqUserInfo.setOpenid(qqEntry.getOpenid());
                            //获取unionId
                            HttpUtil.url("https://graph.qq.com/oauth2.0/me?access_token=" + qqEntry.getAccess_token() + "&unionid=" + "1").get(new HttpCallBack() {
                                @Override
                                public void onSuccess(String data, String msg) {
                                    // The unionid reply comes wrapped as callback( ... ); so the
                                    // wrapper is removed before Gson parses the JSON inside.
                                    data = data.replace("callback(","").replace(");","");
                                    UnionId unionId = new Gson().fromJson(data, UnionId.class);
                                    qqUserInfo.setUnionid(unionId.getUnionid());
                                    // The merged profile, openid and unionid go to the server as
                                    // one JSON string with regType "4", which
                                    // thirdPartPlatformLogin maps to the "qq" save key.
                                    thirdPartPlatformLogin(new Gson().toJson(qqUserInfo), "4");
                                }
                            });
                        }
                    });
        }

        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {

        }
    };
    private Tencent mTencent;
    private IWXAPI api;

    /**
     * Must be called by the host activity with its onActivityResult arguments; without it
     * iUiListener never fires and QQ login never completes.
     */
    @Override
    public void result(int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode, resultCode, data, iUiListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Tencent instance is created once per fragment creation and reused by the QQ button
        // to check the session and start login.
        mTencent = Tencent.createInstance(Constant.QQ_APP_ID, getActivity());
        mContext = getActivity();
        setCancelable(false);
    }

    /**
     * fragment 在创建时调用的方法，通常做一些初始化的操作
     *
     * @param inflater           LayoutInflater实例
     * @param container          父布局的容器
     * @param savedInstanceState Bundle实例
     * @return 加载完的布局文件
     */
    @SuppressLint("CutPasteId")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature must run before the dialog's content is added, so the title bar is
        // removed before the layout is inflated and returned.
        if (getDialog() != null && getDialog().getWindow() != null)
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(ResourceUtil.getLayoutId(getActivity().getApplicationContext(), "pop_login"), container, false);//登录页面布局
        //控件初始化
        initView(view);
        // Centres the dialog window and shifts it by 16 dp on the y axis; getDialog() is assumed
        // non-null here, unlike the guarded check above.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.y = HSUtil.dp2px(getActivity(), 16);
        window.setAttributes(layoutParams);
        return view;
    }


    /**
     * 初始化操作
     *
     * @param mView 加载的布局
     */
    private void initView(View mView) {

        // The button visibility config is stored as JSON under "loginBut"; each flag equal to 0
        // hides its button after all four listeners are attached.
        String login_but = SPUtils.getInstance().getString("loginBut");
        final LoginIcon loginIcon = new Gson().fromJson(login_but, new TypeToken<LoginIcon>() {
        }.getType());

        final int  wxId = ResourceUtil.getId(getActivity().getApplicationContext(), "wx");
        mView.findViewById(wxId).setOnClickListener(new View.OnClickListener() {//微信登录
            @Override
            public void onClick(View view) {
                toWechat();
            }
        });

        final int qqId = ResourceUtil.getId(getActivity().getApplicationContext(), "qq");
        mView.findViewById(qqId).setOnClickListener(new View.OnClickListener() {//QQ登录
            @Override
            public void onClick(View view) {
                // Login is started only without a valid session; with a valid one the click does
                // nothing.
                if (!mTencent.isSessionValid()) {
                    mTencent.login(getActivity(), "all", iUiListener);
                }
            }
        });

        final int phoneId = ResourceUtil.getId(getActivity().getApplicationContext(), "phone");
        mView.findViewById(phoneId).setOnClickListener(new View.OnClickListener() {//手机登录
            @Override
            public void onClick(View view) {
                phoneClick();
            }
        });

        final int anyLoginId = ResourceUtil.getId(getActivity().getApplicationContext(), "any_login");
        mView.findViewById(anyLoginId).setOnClickListener(new View.OnClickListener() {//匿名登录
            @Override
            public void onClick(View view) {
                anonymityClick();
            }
        });

        // Hidden buttons keep their listeners but use GONE, so they also take no space in the
        // layout.
        if (loginIcon.getBtns().getWx() == 0)
            mView.findViewById(wxId).setVisibility(View.GONE);
        if (loginIcon.getBtns().getQq() == 0)
            mView.findViewById(qqId).setVisibility(View.GONE);
        if (loginIcon.getBtns().getMobile() == 0)
            mView.findViewById(phoneId).setVisibility(View.GONE);
        if (loginIcon.getBtns().getAny() == 0)
            mView.findViewById(anyLoginId).setVisibility(View.GONE);
    }

    /**
     * 匿名登录点击
     */
    private void anonymityClick() {
        // The account is an MD5 of the first non-empty identifier, in order MAC address, stored
        // oaid, IMEI, Android ID, followed by the game id; if all are empty the account is the
        // empty string.
        String account;
        String mac = DeviceUtils.getMacAddress();
        // Example: with no MAC but a stored oaid, the account is the lowercase 32-character hex
        // MD5 of the oaid followed by the game id.
        if (mac.equals("")) {
            if (SPUtils.getInstance().getString("oaid").equals("")) {
                if (PhoneUtils.getIMEI().equals("")) {
                    if (DeviceUtils.getAndroidID().equals("")) {
                        account = "";
                    } else {
                        account = EncryptUtils.encryptMD5ToString(DeviceUtils.getAndroidID() + HSSDK.getGame_id()).toLowerCase();
                    }
                } else {
                    account = EncryptUtils.encryptMD5ToString(PhoneUtils.getIMEI() + HSSDK.getGame_id()).toLowerCase();
                }
            } else {
                account = EncryptUtils.encryptMD5ToString(SPUtils.getInstance().getString("oaid") + HSSDK.getGame_id()).toLowerCase();
            }
        }else {
            account = EncryptUtils.encryptMD5ToString(DeviceUtils.getMacAddress() + HSSDK.getGame_id()).toLowerCase();
        }

        String password = "";

        // The password is the first 7 characters of the account; an empty account gives an empty
        // password, since the length check fails.
        if (account.length()>7){
            password = account.substring(0,7);
        }

          long ts = System.currentTimeMillis();
        // The signature is a lowercase MD5 over account, mid, password, game id, timestamp and
        // salt in that order, and the same ts is sent as a field, so the server can rebuild the
        // signature from what it receives.
        String digest = EncryptUtils.encryptMD5ToString(account + HSSDK.getMid() + password + HSSDK.getGame_id() + ts + "YOUR_SIGN_SALT").toLowerCase();
        HttpUtil.url("https://www.game-sdk.example/mobile/login/anyLogin")
                .add("device", DeviceUtils.getManufacturer() + " " + DeviceUtils.getModel())
                .add("account", account)
                .add("regType", "0")
                .add("gid", HSSDK.getGame_id())
                .add("mid", HSSDK.getMid())
                .add("member", HSSDK.getMid())
                .add("ts",String.valueOf(ts))
                .add("password",password)
                .add("sign", digest)
                .post(new HttpCallBack() {
                    @Override
                    public void onSuccess(String data, String msg) {
                        // On success the user is flagged as anonymous, saved under "any" and
                        // reported with registration code "0" before the dialog closes.
                        CommonUtils.showToast("登录成功");
                        HSUserInfo hsUserInfo = new Gson().fromJson(data, HSUserInfo.class);
                        // The flag is set before the bind-phone check, and the one-tap and
                        // third-party paths reset it to false.
                        SPUtils.getInstance().put("isAnonymity",true,true);
                        hsUserInfo.save("any");
                        uploadData(hsUserInfo,"any","0");
                        LogUtils.e("---BindPhone" + HSUserInfo.getCurrentUser().getShowName().replaceAll("\\*", ""));
                        HSSDK.getServerList();
                        if (loginDialogFra != null) loginDialogFra.dismissAllowingStateLoss();
                        //绑手机弹窗
                        SPUtils.getInstance().put("isAnonymityTime",hsUserInfo.getTime(),true);
                        // The server's time value is stored and also used as the delay in seconds
                        // before the bind-phone check; it must parse as an int or parseInt throws.
                        checkBindPhones(HSSDK.getGameActivity(), HSSDK.getGameActivity().getFragmentManager(), Integer.parseInt(hsUserInfo.getTime()));

                    }

                    @Override
                    public void onFailed(String type, String msg, String data) {
                        super.onFailed(type, msg, data);
                    }

                    @Override
                    public void getSdkLoginInfo(HSLoginInfo info) {
                        super.getSdkLoginInfo(info);
                        info.save();
                        if (HSSDK.hsLoginCallBack != null) {
                            HSSDK.hsLoginCallBack.onSuccess(info);
                        }
                    }
                });
    }

    /**
     *  用户数据收集
     */
    private static void uploadData(HSUserInfo hsUserInfo,String regType,String reg){
        //广点通
        if (SPUtils.getInstance().getBoolean("isGDT")){
            // A reg value of "1" counts as a registration and anything else as a login; regType
            // gets the "Reg" suffix, so "any" is reported as "anyReg".
            if (hsUserInfo.getReg().equals("1")){
                //注册
                ActionUtils.onRegister(regType + "Reg", true);
            }else {
                ActionUtils.onLogin(regType, true);
            }
        }

        //行者引擎
         if (SPUtils.getInstance().getBoolean("isGism",false)){
             // Gism receives only registrations, never logins.
             if (hsUserInfo.getReg().equals("1")){
                 // The first registration also records an app launch and sets isACT, then delays
                 // the register event by 1000 ms; later registrations send it at once.
                 if (SPUtils.getInstance().getBoolean("isACT",false)){
                     GismSDK.onEvent(GismEventBuilder.onRegisterEvent().isRegisterSuccess(true).registerType(regType).build());
                 }else {
                     GismSDK.onLaunchApp();//在需要统计应用激活数据的地方添加
                     SPUtils.getInstance().put("isACT",true);
                     // The Handler is bound to the calling thread's looper, so uploadData must run
                     // on a thread that has one, such as the main thread.
                     new Handler().postDelayed(new Runnable() {
                         @Override
                         public void run() {
                             GismSDK.onEvent(GismEventBuilder.onRegisterEvent().isRegisterSuccess(true).registerType(regType).build());
                         }
                     },1000);
                 }

             }
         }

         //爱奇艺
         if (SPUtils.getInstance().getBoolean("isAQY",false)){
             // Both branches send a login_type field equal to regType; only the event name
             // differs, "register" or "login".
             if (hsUserInfo.getReg().equals("1")){
                 try {
                     JSONObject jsonObject = new JSONObject();
                     jsonObject.put("login_type",regType);
                     QiLinTrans.uploadTrans("register",jsonObject);
                 } catch (JSONException e) {
                     e.printStackTrace();
                 }
             }else {
                 try {
                     JSONObject jsonObject = new JSONObject();
                     jsonObject.put("login_type",regType);
                     QiLinTrans.uploadTrans("login",jsonObject);
                 } catch (JSONException e) {
                     e.printStackTrace();
                 }
             }
         }

         //今日头条
        if (SPUtils.getInstance().getBoolean("isJRTT",false)){
            // Only registrations are reported, and reg is passed on instead of regType, so the
            // numeric code chooses the event name.
            if (hsUserInfo.getReg().equals("1")){
                touTiaoRegType(reg);
            }
        }
    }

    /**
     * Maps a registration code to a GameReportHelper event name and then notifies the server;
     * nothing happens unless Constant.JRTTAPPIDREG is the string "true".
     */
    public static void touTiaoRegType(String reg_type) {
            int regTypeCode = -1;
            // Compared as a string, so any value other than exactly "true" turns reporting off.
            if (Constant.JRTTAPPIDREG.equals("true")) {
                Log.e("TeaLog", "今日 open jrtt reg");
                // Example: "2" gives code 2 and the event "phoneReg"; an unknown code such as "9"
                // stays -1, sends no event, but still reaches callBackDataTT below.
                switch (reg_type) {
                    case "0":
                        regTypeCode = 0;
                        break;
                    case "1":
                        regTypeCode = 1;
                        break;
                    case "2":
                        regTypeCode = 2;
                        break;
                    case "3":
                        regTypeCode = 3;
                        break;
                    case "4":
                        regTypeCode = 4;
                        break;
                }
                // Codes 0 to 4 match the reg values used in this file: anonymous "0", one-tap "1",
                // WeChat "3", QQ "4".
                switch (regTypeCode) {
                    case 0:
                        // 匿名注册上报
                        GameReportHelper.onEventRegister("anyReg", true);
                        break;
                    case 1:
                        // 一键登录注册上报
                        GameReportHelper.onEventRegister("oneLoginReg", true);
                        break;
                    case 2:
                        // 手机注册上报
                        GameReportHelper.onEventRegister("phoneReg", true);
                        break;
                    case 3:
                        // 微信注册上报
                        GameReportHelper.onEventRegister("wechat", true);
                        break;
                    case 4:
                        // QQ注册上报
                        GameReportHelper.onEventRegister("QQReg", true);
                        break;
                }

                // Runs for every code, including ones that matched no case above.
                callBackDataTT(reg_type);
            } else {
                Log.e("TeaLog", "今日 close jrtt reg");
            }
    }
    /**
     * Posts the current user's uid with type "reg" and the given reg_type; the game id field is
     * filled from getAppid, not getGame_id, and only success is logged.
     */
    private static void callBackDataTT(String reg_type) {
        HttpUtil.url("https://www.game-sdk.example/mobile/toutiao/activate")
                .add("uid", HSUserInfo.getCurrentUser().getUid())
                .add("mid", HSSDK.getMid())
                .add("gid",HSSDK.getAppid())
                .add("type","reg")
                .add("reg_type", reg_type)
                .post(new HttpCallBack() {
                    @Override
                    public void onSuccess(String data, String msg) {
                        LogUtils.d("TeaLog:reg_type success");
                    }
                });
    }

    /**
     * Waits time seconds and then asks the server for member info; if the phone is not bound, a
     * non-cancellable bind dialog is shown.
     */
    public static void checkBindPhones(final Context context, final FragmentManager manager, int time) {

        Handler handler = HandleUtil.getHandler();

        // The delay is time * 1000 in int milliseconds, so a time of 30 waits 30000 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                HttpUtil.url("https://www.game-sdk.example/?ct=azmember&ac=getMemberInfo").post(new HttpCallBack() {
                    @Override
                    public void onSuccess(String data, String msg) {
                        UserData userData = new Gson().fromJson(data, UserData.class);
                        // Any value other than 1, including a missing one, counts as not bound.
                        if (userData.getBindPhone() != 1){
                            BindPhoneDia dia = new BindPhoneDia();
                            dia.setCancelable(false);
                            dia.showAllowingStateLoss(manager, "1");
                        }
                    }
                });
            }
        },time * 1000);
    }


    /**
     * 手机点击
     */
    @SuppressLint("CommitTransaction")
    private void phoneClick() {
        // The "isLogined" flag in this preferences file is set only after a successful one-tap
        // login.
        final SharedPreferences preferences = HSSDK.getContext().getSharedPreferences("HSSDK", Context.MODE_PRIVATE);

        // The instance is reused across clicks, and its arguments are replaced each time with the
        // "手机登录" title.
        if (phoneRegisterFragment == null) {
            phoneRegisterFragment = new PhoneRegisterFragmentNew();
        }

        Bundle bundle = new Bundle();
        bundle.putString("loginText","手机登录");
        phoneRegisterFragment.setArguments(bundle);

        // Before the first one-tap success, a click starts one-tap login with no toast on failure;
        // after it, the phone form opens directly unless it is already added, visible or being
        // removed.
        if (!preferences.getBoolean("isLogined", false)) {

            oneLogin(false);
        } else if (!phoneRegisterFragment.isAdded() && !phoneRegisterFragment.isVisible() && !phoneRegisterFragment.isRemoving()) {
            phoneRegisterFragment.show(HSSDK.getGameActivity().getFragmentManager(), "phoneLogin");
        }
        // The login dialog is dismissed on both branches, before the one-tap result arrives.
        if (loginDialogFra != null)
            loginDialogFra.dismiss();
    }

    /**
     * Starts one-tap number verification and, with the token, logs in on the server; isToast
     * decides whether a failure shows a toast before falling back to the phone form.
     */
    public static void oneLogin(final boolean isToast) {
        final SharedPreferences preferences = HSSDK.getContext().getSharedPreferences("HSSDK", Context.MODE_PRIVATE);

                // The same dialog config is passed for both orientation slots.
                JVerificationInterface.setCustomUIWithConfig(getDialogPortraitConfig(), getDialogPortraitConfig());
                JVerificationInterface.loginAuth(HSSDK.getContext(), true, new VerifyListener() {
                    @Override
                    public void onResult(final int code, final String token, String s1) {
                        // Only code 6000 leads to a server login with the returned token.
                        if (code == 6000) {
                            // exID is a device id built with the current time in milliseconds as
                            // its argument, while unionid uses the device id with no argument.
                            HttpUtil.url("https://www.game-sdk.example/mobile/appGame/oneClickLogin")
                                    .add("loginToken", token)
                                    .add("exID", DeviceUtils.getUniqueDeviceId(String.valueOf(System.currentTimeMillis())))
                                    .add("mid", HSSDK.getMid())
                                    .add("appId", HSSDK.getAppid())
                                    .add("unionid", DeviceUtils.getUniqueDeviceId())
                                    .post(new HttpCallBack() {
                                        @Override
                                        public void onSuccess(String data, String msg) {
                                            HSUserInfo hsUserInfo = new Gson().fromJson(data, HSUserInfo.class);
                                            hsUserInfo.save("oneLogin");

                                            uploadData(hsUserInfo,"oneLogin","1");
                                            HSSDK.getServerList();
                                            preferences.edit().putBoolean("isLogined", true).apply();
                                            // A password is returned only for some accounts; when
                                            // present, the account name and password are shown in
                                            // SaveFra.
                                            if (hsUserInfo.getPassword() != null && !hsUserInfo.getPassword().isEmpty()) {
                                                SaveFra.show(HSSDK.getGameActivity().getFragmentManager(), hsUserInfo.getShowName(), hsUserInfo.getPassword());
                                            }
                                            if (loginDialogFra != null) loginDialogFra.dismiss();
                                            // Clears the anonymous flag set by anonymity login, so
                                            // a later bind-phone check is not tied to this
                                            // account.
                                            SPUtils.getInstance().put("isAnonymity",false,true);
                                        }


                                        // Like the other paths it saves and passes on the login
                                        // info, and also closes the dialog.
                                        @Override
                                        public void getSdkLoginInfo(HSLoginInfo info) {
                                            super.getSdkLoginInfo(info);
                                            info.save();
                                            if (HSSDK.hsLoginCallBack != null) {
                                                HSSDK.hsLoginCallBack.onSuccess(info);
                                            }
                                            if (loginDialogFra != null) loginDialogFra.dismiss();

                                        }

                                        @Override
                                        public void onFailed(String type, String msg, String data) {
                                            super.onFailed(type, msg, data);
                                            if (loginDialogFra != null) loginDialogFra.dismiss();
                                        }
                                    });
                        } else if (code != 6002) {
                            // Code 6002 gets no handling at all; every other failure code falls
                            // back to the phone form and closes the login dialog.
                            if (isToast) {
                                CommonUtils.showToast("您暂不支持一键登录");
                            }
                            // Uses the shared phone form created in phoneClick.
                            if (!phoneRegisterFragment.isAdded() && !phoneRegisterFragment.isVisible() && !phoneRegisterFragment.isRemoving()) {
                                phoneRegisterFragment.show(HSSDK.getGameActivity().getFragmentManager(), "phoneLogin");
                            }
                            if (loginDialogFra != null) loginDialogFra.dismiss();
                        }
                    }
                }, new AuthPageEventListener() {
                    @Override
                    public void onEvent(int cmd, String msg) {

                    }
                });
    }

    /**
     * The game's callback is told before the dialog finishes dismissing, on every dismissal,
     * including after a successful login.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (HSSDK.hsLoginCallBack != null)
            HSSDK.hsLoginCallBack.onDismiss();
        super.onDismiss(dialog);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 第三方平台登录
     */
    public void thirdPartPlatformLogin(String account, final String regType) {
        // Sends the platform's user JSON as the account; regType "3" means WeChat and any other
        // value is handled as QQ.
        HttpUtil.url("https://www.game-sdk.example/mobile/appGame/thirdLogin")
                .add("account", account)
                .add("mid", HSSDK.getMid())
                .add("member", HSSDK.getMid())
                .add("appId", HSSDK.getAppid())
                .add("device", DeviceUtils.getManufacturer() + " " + DeviceUtils.getModel())
                .add("regType", regType)
                .post(new HttpCallBack() {
                    @Override
                    public void onSuccess(String data, String msg) {
                        // Dismissal allows state loss because the callback may arrive after the
                        // host activity saved its state.
                        if (loginDialogFra != null) loginDialogFra.dismissAllowingStateLoss();
                        HSUserInfo hsUserInfo = new Gson().fromJson(data, HSUserInfo.class);
                        // regType picks both the save key, "weixin" or "qq", and the event name,
                        // "weChat" or "QQ", while regType itself goes on as the registration code.
                        hsUserInfo.save("3".equals(regType)?"weixin":"qq");
                        uploadData(hsUserInfo,"3".equals(regType)?"weChat":"QQ",regType);
                        HSSDK.getServerList();
                        SPUtils.getInstance().put("isAnonymity",false,true);
                    }


                    @Override
                    public void getSdkLoginInfo(HSLoginInfo info) {
                        // The dialog is closed before the info is saved and passed on.
                        if (loginDialogFra != null) loginDialogFra.dismissAllowingStateLoss();
                        super.getSdkLoginInfo(info);
                        info.save();
                        if (HSSDK.hsLoginCallBack != null) {
                            HSSDK.hsLoginCallBack.onSuccess(info);
                        }
                    }
                });
    }

    /**
     * A new API object is created and registered on every click; if WeChat is not installed only a
     * toast is shown.
     */
    private void toWechat() {
        api = WXAPIFactory.createWXAPI(getActivity(), Constant.APP_ID, false);
        api.registerApp(Constant.APP_ID);
        if (!api.isWXAppInstalled()) {
            CommonUtils.showToast("您的设备未安装微信客户端");
        } else {
            // Asks for authorization with scope snsapi_userinfo and a fixed state string that goes
            // with the request.
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_login_game";
            api.sendReq(req);
        }
    }

    /**
     * Builds the custom layout of the one-tap authorization page: size from the screen, app icon
     * and name on top, a close button, and a link to the phone form.
     */
    private static JVerifyUIConfig getDialogPortraitConfig() {

        Display mDisplay = HSSDK.getGameActivity().getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        mDisplay.getSize(outSize);
        int newSize;
        // The shorter screen side is used, so width stays the same in both orientations; example:
        // a shorter side of 360 dp gives a dialog 300 dp wide and 300 high.
        if (outSize.x > outSize.y) {
            newSize = HSUtil.px2dp(outSize.y);
        } else {
            newSize = HSUtil.px2dp(outSize.x);

        }

        // 创建自定义授权布局配置
        JVerifyUIConfig.Builder builder = new JVerifyUIConfig.Builder().
                setDialogTheme(newSize - 60, 300, 0, 0, false);

//                Logo
        builder.setLogoHidden(true);
//                号码栏
//                号码栏偏移量以默认布局的左上角为坐标原点
        builder.setNumFieldOffsetY(104);
        // Number colour is set again further down, and the later call is the one that takes
        // effect.
        builder.setNumberColor(Color.BLACK);//设置号码字体颜色;

                // 标语
                // 标语偏移量以默认布局的左上角为坐标原点
        builder.setSloganOffsetY(135);
        builder.setSloganTextColor(-3092263);

                // 登录按钮
                // 登录按钮偏离量以默认布局的左上角为坐标原点
        builder.setLogBtnOffsetY(161);

        builder.setPrivacyOffsetY(15);
        builder.setCheckedImgPath("cb_chosen");
        builder.setUncheckedImgPath("cb_unchosen");

        builder.setNumberColor(-14539992);

        builder.setLogBtnImgPath("shape_btn_normal");

        // The privacy box starts checked and is hidden below, so the user never has to tick it.
        builder.setPrivacyState(true);   //设置选择框默认勾选

        builder.setLogBtnText("一键登录");
        builder.setLogBtnHeight(40);
        builder.setLogBtnWidth(220);
        builder.setAppPrivacyColor(-4473659,-7759617);



        // Only the prefix and suffix texts are set and the two middle texts are empty; the suffix
        // includes the app name.
        builder.setPrivacyText("登录即同意《","","","》并授权"+AppUtils.getAppName()+"获取本机号码");
        builder.setPrivacyCheckboxHidden(true);

        // 隐私条款居中
        builder.setPrivacyTextCenterGravity(true);//设置文本对齐方式;
        builder.setPrivacyTextSize(10);

        // 顶部应用图标和名称
        LinearLayout mLoginView  = new LinearLayout(HSSDK.getGameActivity());

        // The header row sits at the top, centred, with a 20 dp top margin; the icon is 58 dp
        // square and the name has a 14 dp top margin.
        RelativeLayout.LayoutParams mPortraitLayoutParam = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mPortraitLayoutParam.setMargins(0, ConvertUtils.dp2px(20), 0,0);
        mPortraitLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        mPortraitLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        mPortraitLayoutParam.setLayoutDirection(LinearLayout.HORIZONTAL);
        mLoginView.setLayoutParams(mPortraitLayoutParam);

        ImageView iv0 = new ImageView(HSSDK.getGameActivity());
        iv0.setImageDrawable(AppUtils.getAppIcon());

        TextView tv1 = new TextView(HSSDK.getGameActivity());
        tv1.setText(AppUtils.getAppName());
        tv1.setTextSize(19);
        tv1.setTextColor(Color.BLACK);
        tv1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                ConvertUtils.dp2px(58),
                ConvertUtils.dp2px(58));
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams2.setMargins(8,ConvertUtils.dp2px(14),0,0);
        mLoginView.addView(iv0, layoutParams1);
        mLoginView.addView(tv1, layoutParams2);


        // The header is not clickable, so no callback is given.
        builder.addCustomView(mLoginView, false, null);


        //自定义顶部关闭按钮
        ImageView img = new ImageView(HSSDK.getGameActivity());
        // Close icon of 20 dp in the top right corner, with 4 dp margins.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ConvertUtils.dp2px(20),ConvertUtils.dp2px(20));
        params.setMargins(0, ConvertUtils.dp2px(4), ConvertUtils.dp2px(4), 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        img.setLayoutParams(params);
        img.setImageResource(ResourceUtil.getDrawableId(HSSDK.getGameActivity().getApplicationContext(), "close"));


        // Registered as clickable; the click re-shows the first login dialog if it is not already
        // showing and dismisses the phone form when one exists.
        builder.addCustomView(img, true, new JVerifyUIClickCallback() {
            @Override
            public void onClicked(Context context, View view) {
                //按钮要执行的操作方法

                if(!loginDialogFra.isAdded() && !loginDialogFra.isVisible() && !loginDialogFra.isRemoving()){

                    // Depends on loginDialogFra having been set by a previous show(); the tag
                    // "login" is reused.
                    loginDialogFra.show(HSSDK.getGameActivity().getFragmentManager(),"login");
                }
                if (phoneRegisterFragment != null)
                    phoneRegisterFragment.dismiss();

            }
        });

        //自定义控件
        TextView phoneLogin = new TextView(HSSDK.getGameActivity());
        phoneLogin.setText("手机号码登录");
        phoneLogin.setTextColor(Color.BLACK);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        params2.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
        params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
        params2.setMargins(0,0,0,ConvertUtils.dp2px(72));
        phoneLogin.setLayoutParams(params2);

        // The "手机号码登录" text sits centred at the bottom with a 72 dp bottom margin and opens the
        // shared phone form when it is not already showing.
        builder.addCustomView(phoneLogin, true, new JVerifyUIClickCallback() {
            @Override
            public void onClicked(Context context, View view) {
                //按钮要执行的操作方法

                if (!phoneRegisterFragment.isAdded() && !phoneRegisterFragment.isVisible() && !phoneRegisterFragment.isRemoving()) {

                    //注册界面
                    phoneRegisterFragment.show(HSSDK.getGameActivity().getFragmentManager(), "phoneLogin");
                }

            }
        });

        return builder.build();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        // The first shown instance becomes the static reference, and later instances never replace
        // it.
        if (loginDialogFra == null) loginDialogFra = this;
    }
}

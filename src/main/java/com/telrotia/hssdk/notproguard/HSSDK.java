/*
 * Static entry point that a host game calls to start tracking and push libraries, log users in,
 * report role data, take payments and show support forms. init reads manifest meta-data into
 * Constant and static fields, resets the tracker flags kept through SPUtils and returns lifecycle
 * hooks that the host forwards. login records the game Activity that most dialogs need, then
 * either restores a saved session or shows the login dialog. reportUserInfo with upType "0"
 * fetches activity popups into dialogMap and the forced maps, and later reports use those maps to
 * decide what to open. pay runs a real-name check, fetches payment methods and builds the pay
 * dialog, whose checked beans route the order to one of three endpoints.
 */
package com.telrotia.hssdk.notproguard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.FragmentManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.bun.miitmdid.core.JLibrary;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.gism.sdk.GismConfig;
import com.gism.sdk.GismSDK;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrotia.hssdk.Constant;
import com.telrotia.hssdk.blankj.DeviceUtils;
import com.telrotia.hssdk.blankj.LogUtils;
import com.telrotia.hssdk.blankj.SPUtils;
import com.telrotia.hssdk.blankj.Utils;
import com.telrotia.hssdk.entity.AF;
import com.telrotia.hssdk.entity.Alipay;
import com.telrotia.hssdk.entity.Game;
import com.telrotia.hssdk.entity.GameData;
import com.telrotia.hssdk.entity.HSUserInfo;
import com.telrotia.hssdk.entity.LoginIcon;
import com.telrotia.hssdk.entity.OrderInfo;
import com.telrotia.hssdk.entity.Payment;
import com.telrotia.hssdk.entity.Server;
import com.telrotia.hssdk.entity.TTEntry;
import com.telrotia.hssdk.entity.TimeFloat;
import com.telrotia.hssdk.entity.TimeFloatMore;
import com.telrotia.hssdk.entity.UpdateEntry;
import com.telrotia.hssdk.http.HttpCallBack;
import com.telrotia.hssdk.http.HttpUtil;
import com.telrotia.hssdk.util.CommonUtils;
import com.telrotia.hssdk.util.HandleUtil;
import com.telrotia.hssdk.util.MyUtil;
import com.telrotia.hssdk.util.RealNameUtil;
import com.telrotia.hssdk.util.ResourceUtil;
import com.telrotia.hssdk.util.VoidCallBack;
import com.telrotia.hssdk.view.ActivityFloat;
import com.telrotia.hssdk.view.CustomWidthDialog;
import com.telrotia.hssdk.view.FreeText;
import com.telrotia.hssdk.view.GameDialogFragment;
import com.telrotia.hssdk.view.HSFrameAct;
import com.telrotia.hssdk.view.LoginDialogFra;
import com.telrotia.hssdk.view.MyDialogWebView;
import com.telrotia.hssdk.view.MyDialogWebViewMore;
import com.telrotia.hssdk.view.PayActivity;
import com.telrotia.hssdk.view.PictureDiaFra;
import com.telrotia.hssdk.view.ShowDialogUpdate;
import com.telrotia.hssdk.view.TestDialogFra;
import com.telrotia.hssdk.view.TimeDialogFra;
import com.telrotia.hssdk.view.TimeDialogFraRepNew;
import com.iqiyi.qilin.trans.QiLinTrans;
import com.iqiyi.qilin.trans.TransParam;
import com.liulishuo.filedownloader.FileDownloader;
import com.qq.gdt.action.GDTAction;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class HSSDK {

    /**
     * Created on the first showGameDialog call and reused after that, so the same fragment
     * instance is shown each time.
     */
    private static GameDialogFragment gameDialogFragment;

    public static Context getContext() {
        return context;
    }

    public static String getAppid() {
        return appid;
    }

    public static Activity getGameActivity() {
        return activity;
    }

    /**
     * Created lazily by login and handed back as its OnTencentResult result, so the LoginDialogFra
     * type must be assignable to that interface.
     */
    public static LoginDialogFra loginDialogFra;

    /**
     * Shows the single game dialog only when an Activity is known and the fragment is not already
     * visible; showAllowingStateLoss lets the commit go through even after the Activity has saved
     * its state.
     */
    public static void showGameDialog() {
        if (gameDialogFragment == null) {
            gameDialogFragment = new GameDialogFragment();
        }
        if (activity != null && !gameDialogFragment.isVisible()) {
            gameDialogFragment.showAllowingStateLoss(activity.getFragmentManager(), "");
        }
    }

    /**
     * Set by login, the first onResume and addDragFloatButton. Most dialogs are silently skipped
     * while it is null.
     */
    private static Activity activity;
    /**
     * The context passed to init. pay, the wap pay methods and getImagePath use this field rather
     * than their own argument, and init casts it to Application.
     */
    private static Context context;
    private static String appid;
    private static HSSDKCallBack hssdkCallBack;
    private static String game_id;
    /**
     * Read from meta-data on the first launch only, then kept in the "mid" preferences. A later
     * build with a different meta-data value still gets the stored one.
     */
    private static String mid;
    private static String extAdd;
    private static String version;
    private static String packageName;
    private static MyDialogWebView myDialogWebView;
    private static MyDialogWebViewMore myDialogWebViewMore;
    /**
     * Keyed by activity id. getMoreActivityNew adds each popup it shows and skips ids already
     * present. This class never removes entries, so an id is shown at most once per process.
     */
    public static Map<String, TimeFloatMore.ActivityData> dialogMap;//view map
    /**
     * Holds activities whose enforce_open_level or enforce_open_time is above zero. reportUserInfo
     * with upType "1" opens the level-based ones once the role level reaches the threshold.
     */
    public static Map<String, TimeFloatMore.ActivityData> dialogMapForce;//强弹map
    /**
     * Holds activities with activity_type 2 and isAlert 0. reportUserInfo shows each of them after
     * its alert_time in seconds, once per process.
     */
    public static Map<String, TimeFloatMore.ActivityData> dialogMapForceLX;//last exit
    /**
     * The single floating-button fragment shared by onResume and addDragFloatButton. Both check it
     * before showing, so it is never added twice.
     */
    private static TestDialogFra testDialogFra;

    public static void setCallBack(HSSDKCallBack callBack) {
        HSSDK.hssdkCallBack = callBack;
    }

    public static HSSDKCallBack getHssdkCallBack() {
        return hssdkCallBack;
    }

    public static LoginDialogFra getLoginDialogFra() {
        return loginDialogFra;
    }

    /**
     * Turns true after the first successful report with upType "0". From then on, every onResume
     * refetches the activity list.
     */
    public static boolean isIntoGame = false;

    private static boolean isFirst = true;
    public static HSLoginCallBack hsLoginCallBack;

    /**
     * Holds the dialog currently on screen. The cancel listener resets it to null, and the close
     * button checks for null before cancelling.
     */
    private static CustomWidthDialog payDialog;
    /**
     * Filled by getServerList when its response arrives. It stays null until then, and each later
     * response replaces the whole list.
     */
    public static List<Server> servers;
    /**
     * Set when a level-forced popup is opened and never reset in this class. After the first
     * report that opens any popup, later reports skip the level check entirely.
     */
    public static boolean isForce = false;
    /**
     * Set as soon as a delayed last-exit popup thread is started, so later reports start no
     * further threads in this process.
     */
    public static boolean isForceLX = false;

    /**
     * Maps order number to a pending report entry and is persisted as JSON under Constant.TT_TEMP.
     * dealTTReport reloads it, and removeMapOrder prunes it after each order is checked.
     */
    private static Map<String, TTEntry> payMap;

    public static HSLoginCallBack getHsLoginCallBack() {
        return hsLoginCallBack;
    }

    /**
     * Must run before any other call, because it creates the maps and payMap that the other
     * methods dereference. The context is cast to Application here and for GismSDK, so passing an
     * Activity throws ClassCastException. The returned hooks only work if the host forwards its
     * Activity's onResume, onPause and onStart to them.
     */
    public static HSLifeSycleCallBack init(final Context context, String appid) {
        HSSDK.context = context;
        HSSDK.appid = appid;
        payMap = new HashMap<>();
        JPushInterface.setDebugMode(true);
        JPushInterface.init(context);
        // The cast requires the Application object. Any other Context fails at this line before
        // the rest of init runs.
        FileDownloader.setupOnApplicationOnCreate((Application) context);
        dialogMap = new HashMap<>();
        dialogMapForce = new HashMap<>();
        dialogMapForceLX = new HashMap<>();
        // Has to come before the tracker blocks below, because GDTAction, GismSDK and QiLinTrans
        // all receive mid, and mid is only set here.
        initMid(context);
        // getMetaData returns "1" for a missing key. Every tracker check below treats "1" as "not
        // configured", so a manifest without "gdtid" skips the GDTAction setup entirely.
        Constant.APP_ID = getMetaData(context, "wxappid");
        Constant.APP_SECRET = getMetaData(context, "wxsecret");
        Constant.QQ_APP_ID = getMetaData(context, "qqappid");
        Constant.GDTID = getMetaData(context, "gdtid");
        Constant.GDTKEY = getMetaData(context, "gdtkey");
        Constant.PID = getMetaData(context, "person_id");
        Constant.MTID = getMetaData(context, "member_type");
        Constant.MTTID = getMetaData(context, "member_top_type");
        Constant.ICON_VERSION = getMetaData(context, "icon_version");
        Constant.GU_CHANNEL_ID = getMetaData(context, "gu_channel_id");
        Constant.GU_CHANNEL_TYPE = getMetaData(context, "gu_channel_type");
        Constant.GISMAPPID = getMetaData(context, "gismappid");
        Constant.GISMAPPNAME = getMetaData(context, "gismappname");
        Constant.AQYAPPID = getMetaData(context, "aqyappid");
        Constant.JRTTAPPID = getMetaData(context, "jjtt_appid");
        Constant.JRTTAPPIDREG = getMetaData(context, "jjtt_appid_reg");
        Constant.SERVER_URL = getMetaData(context, "server_url");
        // Resets the flags on every launch, and the blocks below set them to true again only for
        // configured trackers. "isJRTT" becomes true only through ifTouTiaoAct, which init calls
        // only for a saved login.
        SPUtils.getInstance().put("isfirst", false);
        SPUtils.getInstance().put("isJRTT", false);
        SPUtils.getInstance().put("isGism", false);
        SPUtils.getInstance().put("isGDT", false);
        // A failure here is only printed, and init carries on with the remaining setup.
        try {
            JLibrary.InitEntry(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any value other than the "1" default counts as configured. The flag stored here is what
        // the lifecycle hooks and login read later to decide whether to call GDTAction.
        if (!Constant.GDTID.equals("1")) {
            SPUtils.getInstance().put("isGDT", true);
            Log.e("gdt_act", "id:" + Constant.GDTID);
            GDTAction.init(context, Constant.GDTID, Constant.GDTKEY, mid);
        } else {
            SPUtils.getInstance().put("isGDT", false);
            Log.e("gdt_act", "gdt false");
        }
        // Same "1" rule. The flag set here also makes login call isUploadAct.
        if (!Constant.GISMAPPID.equals("1")) {
            SPUtils.getInstance().put("isGism", true);
            Log.e("isGISM", "id:" + Constant.GISMAPPID + "  key:" + Constant.GISMAPPNAME);
            GismSDK.debug();//打开debug，正式环境去除
            GismSDK.init(GismConfig.newBuilder((Application) context)
                    .appID(Constant.GISMAPPID)
                    .appName(Constant.GISMAPPNAME)
                    .appChannel(mid)
                    .build());
        } else {
            SPUtils.getInstance().put("isGism", false);
            Log.e("isGISM", "no isGISM");
        }
        if (!Constant.AQYAPPID.equals("1")) {//字符串减去“aqy”
            // Drops the first three characters, so a value "aqy123" becomes "123". A configured
            // value shorter than three characters throws StringIndexOutOfBoundsException.
            Constant.AQYAPPID = Constant.AQYAPPID.substring(3);
            SPUtils.getInstance().put("isAQY", true);
            Log.e("QiLinTransLog", "id: " + Constant.AQYAPPID);
            //QiLinTrans相关
            QiLinTrans.setDebug(TransParam.LogLevel.LOG_DEBUG, false, "");
            QiLinTrans.init(context, Constant.AQYAPPID, "", getMid());
        } else {
            SPUtils.getInstance().put("isAQY", false);
            Log.e("QiLinTransLog", "no aqy");
        }
        // Only a session saved from an earlier run fetches the server list and may start AppLog at
        // init. Without one, "isJRTT" keeps the false written above for this process.
        if (HSUserInfo.isLogin()) {
            getServerList();
            ifTouTiaoAct();
        }
        Utils.init(context);
        // The version check is delayed by 30000 ms, i.e. 30 s. getVersion does nothing unless an
        // Activity has been recorded by then through login, onResume or addDragFloatButton.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getVersion();
            }
        }, 30000);
        // The hooks read the static activity and the SPUtils flags at call time, so they follow
        // whatever login or addDragFloatButton recorded.
        return new HSLifeSycleCallBack() {
            @Override
            public void onResume(Activity act) {
                // While no Activity is recorded, the first resume only stores act. Once one is
                // set, act is ignored and the floating button and activity list use the stored
                // Activity.
                if (activity != null) {
                    if (testDialogFra == null) {
                        testDialogFra = new TestDialogFra();
                    }
                    // All three checks guard against showing a fragment that is already added or
                    // being removed. Showing an added fragment again makes the FragmentManager
                    // throw IllegalStateException.
                    if (!testDialogFra.isAdded() && !testDialogFra.isVisible() && !testDialogFra.isRemoving()) {
                        testDialogFra.show(activity.getFragmentManager(), "testDialogFra");
                    }
                    //获取多条
                    if (isIntoGame) {
                        // Runs on every resume once in game. dialogMap filters out ids already
                        // shown, so only new activities produce popups.
                        getMoreActivityNew();
                    }
                } else {
                    activity = act;
                }
                // START_APP is logged from both onResume and onStart, so a normal start sends it
                // twice.
                if (SPUtils.getInstance().getBoolean("isGDT")) {
                    GDTAction.logAction("START_APP");
                }
                if (SPUtils.getInstance().getBoolean("isJRTT")) {
                    AppLog.onResume(context);
                }
            }

            @Override
            public void onPause(Activity act) {
                if (SPUtils.getInstance().getBoolean("isJRTT")) {
                    AppLog.onPause(context);
                }
            }

            @Override
            public void onStart(Activity act) {
                if (SPUtils.getInstance().getBoolean("isGDT")) {
                    GDTAction.logAction("START_APP");
                }
            }
        };
    }

    /**
     * Starts AppLog only when "jjtt_appid" is configured. The flag it stores controls
     * AppLog.onResume and onPause in the hooks and the order replay in reportUserInfo.
     */
    public static void ifTouTiaoAct() {
        if (!Constant.JRTTAPPID.equals("1")) {
            SPUtils.getInstance().put("isJRTT", true);
            Log.e("TeaLog--", Constant.JRTTAPPID);
            Log.e("TeaLog——ref--", Constant.JRTTAPPIDREG);
            JRTTInit(context);
        } else {
            SPUtils.getInstance().put("isJRTT", false);
            Log.e("TeaLog--", "JRTT--false");
        }
    }

    /**
     * Sends a fixed register event and a purchase event with an amount of 1 through
     * GameReportHelper. It takes no input and does not depend on AppLog having been started.
     */
    public static void toutiaosdktest() {
        //注册
        GameReportHelper.onEventRegister("anyReg", true);
        GameReportHelper.onEventPurchase("money", "yuanbao", "1", 1, "1", "¥", true, 1);
    }

    /**
     * Builds the InitConfig from JRTTAPPID and mid, sends the library's log lines to logcat under
     * "TeaLog", and enables auto start before AppLog.init. The user unique id is the Android ID.
     * The three ids read afterwards are only logged.
     */
    public static void JRTTInit(Context mContext) {
        final InitConfig config = new InitConfig(Constant.JRTTAPPID, getMid());
        config.setUriConfig(0);
        config.setLogger(new ILogger() {
            @Override
            public void log(String msg, Throwable throwable) {
                Log.e("TeaLog", msg);//message log in logcat
            }
        });
        config.setAbEnable(true);
        config.setAutoStart(true);

        config.setEnablePlay(true);
        AppLog.init(mContext, config);
        AppLog.setUserUniqueID(DeviceUtils.getAndroidID());//set uniqueid

        String ssid = AppLog.getSsid();
        //获取server端生成的设备id
        String did = AppLog.getDid();
        //获取server端生成的安装id
        String iid = AppLog.getIid();
        Log.e("TeaLog_id", "ss ID: " + ssid);
        Log.e("TeaLog_id", "server device ID：" + did);
        Log.e("TeaLog_id", "install ID: " + iid);
    }

    public static String getExtAdd() {
        return extAdd;
    }

    public static String getMyPackageName() {
        return packageName;
    }

    public static String getVer() {
        return version;
    }

    /**
     * Loads game_id, extAdd, packageName and version, which later requests and getVersion use. mid
     * is write-once: if meta-data gives "A" on the first launch, "A" is stored; a later build
     * carrying "B" still reads "A" until the app data is cleared. A missing key stores "1", which
     * is non-empty and so also sticks.
     */
    private static void initMid(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("mid", Context.MODE_PRIVATE);
        game_id = getMetaData(context, "game_id");
        extAdd = getMetaData(context, "ext_add");
        packageName = context.getPackageName();
        version = getMetaData(context, "version");
        if (sharedPreferences.getString("mid", "").isEmpty()) {
            mid = getMetaData(context, "mid");
            sharedPreferences.edit().putString("mid", mid).apply();
        } else {
            mid = sharedPreferences.getString("mid", "");
        }
    }

    public static String getGame_id() {
        return game_id;
    }

    public static String getMid() {
        return mid;
    }

    /**
     * Returns the meta-data value's toString, so a numeric entry such as 42 comes back as "42". A
     * missing key, a missing bundle or any exception gives "1", which cannot be told apart from a
     * key actually set to "1".
     */
    private static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().
                    getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData.get(key) != null) {
                return appInfo.metaData.get(key).toString();
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "1";// 默认值
    }

    /**
     * Shows the ActivityFloat only when is_promotion is 1 and both icon and image are non-empty.
     * It needs getGameActivity to be non-null when the response arrives.
     */
    public static void getActivityFloat() {
        //新增登录icon
        HttpUtil.url("https://www.gamesdk.example/mobile/appGame/getNewRegActIconTips")
                .add("appId", appid)
                .post(new HttpCallBack() {
                    @Override
                    public void onSuccess(String result, String msg) {
                        AF af = new Gson().fromJson(result, AF.class);
                        if (af.getIs_promotion() == 1 && af.getData() != null) {
                            if (!af.getData().getIcon().equals("") && !af.getData().getImage().equals(""))
                                ActivityFloat.show(getGameActivity().getFragmentManager(), af.getData().getIcon(), af.getData().getImage());
                        }
                    }
                });
    }

    /**
     * Shows TimeDialogFra with the icon, URL and shut-down time from the response. Failures are
     * ignored, and activity must already be set.
     */
    public static void getTimeFloat() {

        //走马灯icon
        HttpUtil.url("https://www.gamesdk.example/mobile/AppGame/getNowActivityInfo")
                .add("appId", appid)
                .post(new HttpCallBack() {
                    @Override
                    public void onSuccess(String result, String msg) {
                        TimeFloat tf = new Gson().fromJson(result, TimeFloat.class);
                        TimeDialogFra.show(activity.getFragmentManager(), tf.getIconImg(), tf.getUrl(), tf.getShutDownTime());
                    }

                    @Override
                    public void onFailed(String result, String msg, String e) {
                    }
                });
    }

    /**
     * Reuses one MyDialogWebView for every URL and makes it non-cancelable. It is skipped while no
     * Activity is known or while the previous one is still visible.
     */
    public static void showActDialog(String url) {
        if (myDialogWebView == null) {
            myDialogWebView = new MyDialogWebView();
        }
        if (activity != null && !myDialogWebView.isVisible()) {
            myDialogWebView.setCancelable(false);
            myDialogWebView.showAllowingStateLoss(activity.getFragmentManager(), "", url);
        }
    }

    /**
     * Same reuse and skip rules as showActDialog, but it passes the whole activity entry to
     * MyDialogWebViewMore. reportUserInfo uses it for level-forced popups.
     */
    public static void showActDialogMore(TimeFloatMore.ActivityData data) {
        if (myDialogWebViewMore == null) {
            myDialogWebViewMore = new MyDialogWebViewMore();
        }
        if (activity != null && !myDialogWebViewMore.isVisible()) {
            myDialogWebViewMore.setCancelable(false);
            myDialogWebViewMore.showAllowingStateLoss(activity.getFragmentManager(), "", data);
        }
    }

    /**
     * Reads the server id saved by reportUserInfo through UserServerInfo. For each returned
     * activity with a non-zero countdown, a non-empty icon and URL, and an id not yet in
     * dialogMap, it shows a TimeDialogFraRepNew and files the entry into the forced maps.
     */
    public static void getMoreActivityNew() {
        UserServerInfo userServerInfo = UserServerInfo.getCurrentServerInfo();
        String serverid = userServerInfo.getServerId();
        HttpUtil.url("https://www.gamesdk.example/mobile/?ct=IosGame&ac=activityList")
                .add("appId", appid)
                .add("gid", game_id)
                .add("server_id", serverid)
                .add("identity", getMyPackageName())
                .post(new HttpCallBack() {
                    @Override
                    public void onSuccess(String result, String msg) {
                        Log.e("time---", result);
                        TimeFloatMore timeFloatMore = new Gson().fromJson(result, TimeFloatMore.class);
                        if (timeFloatMore.getActivityData().size() > 0) {
                            for (int i = 0; i < timeFloatMore.getActivityData().size(); i++) {
                                final TimeFloatMore.ActivityData activityData = timeFloatMore.getActivityData().get(i);
                                //icon不为空且url不为空
                                if (activityData.getCountdown() != 0 && !activityData.getIcon().equals("") && !activityData.getUrl().equals("") && !dialogMap.containsKey(activityData.getActivity_id())) {
                                    TimeDialogFraRepNew timeDialogFraRepNew = new TimeDialogFraRepNew();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("img", activityData.getIcon());
                                    bundle.putString("url", activityData.getUrl());
                                    bundle.putInt("type", 4);
                                    bundle.putString("activity_id", activityData.getActivity_id());
                                    bundle.putInt("time", activityData.getCountdown());
                                    bundle.putString("width", activityData.getWidth());//活动框框宽度
                                    bundle.putString("height", activityData.getHeight());//活动框框高度
                                    bundle.putInt("is_show_countdown", activityData.getIs_show_countdown());//是否展示倒计时
                                    //截取
                                    int top = Integer.parseInt(activityData.getPosition_top().split("\\.")[0]);
                                    int left = Integer.parseInt(activityData.getPosition_left().split("\\.")[0]);
                                    bundle.putInt("top", top);
                                    bundle.putInt("left", left);
                                    // Recorded before the dialog is shown, so the same id in a
                                    // later response is skipped even if this dialog is closed.
                                    dialogMap.put(activityData.getActivity_id(), activityData);
                                    timeDialogFraRepNew.setArguments(bundle);
                                    // The fragment tag is the activity's URL rather than its id.
                                    timeDialogFraRepNew.show(getGameActivity().getFragmentManager(), activityData.getUrl());
                                    // Level-forced and time-forced activities share one map keyed
                                    // by id, so an activity with both settings is stored only
                                    // once.
                                    if (activityData.getEnforce_open_level() > 0) {//等级强弹
                                        dialogMapForce.put(activityData.getActivity_id(), activityData);//打开
                                    }
                                    if (activityData.getEnforce_open_time() > 0) {//秒数强弹
                                        dialogMapForce.put(activityData.getActivity_id(), activityData);
                                    }
                                    if (activityData.getActivity_type() == 2 && activityData.getIsAlert() == 0) {//最后退出强弹
                                        dialogMapForceLX.put(activityData.getActivity_id(), activityData);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailed(String result, String msg, String e) {
                    }
                });
    }

    /**
     * Clears the CommonUtils data, removes the push alias, calls HandleUtil.unInit, then clears
     * the "HSSDK" preferences with commit. commit writes synchronously and returns success, and
     * the logout callback fires only when it returns true.
     */
    public static void logout() {
        CommonUtils.clearData();
        SharedPreferences sp = getContext().getSharedPreferences("HSSDK", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        JPushInterface.deleteAlias(getContext(),0);
        HandleUtil.unInit();
        if (editor.clear().commit()) {
            if (hssdkCallBack != null) {
                hssdkCallBack.onLogOutBtnClick();
            }
        }
    }

    /**
     * Reports activation with mid and the Android ID. Only status "1" calls GismSDK.onLaunchApp
     * and stores "isACT" true. Statuses "0", "2" and "4" store false, and any other status leaves
     * "isACT" as it was. A missing key raises JSONException, which is only printed.
     */
    private static void isUploadAct() {
        //判断是否激活
        HttpUtil.url("https://www.gamesdk.example/mobile/Tracks/youkuAppActivationOff")
                .add("mid", mid)
                .add("android_id", DeviceUtils.getAndroidID()).post(new HttpCallBack() {
            @Override
            public void onSuccess(String result, String msg) {
                LogUtils.e("youku", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.get("is_activation").toString();//0不用激活,1激活成功,2已激活,4信息错误
                    switch (status) {
                        case "0"://不用激活
                            SPUtils.getInstance().put("isACT", false);
                            Log.d("Splash", "不用激活");
                            break;
                        case "1"://激活成功
                            GismSDK.onLaunchApp();
                            SPUtils.getInstance().put("isACT", true);
                            break;
                        case "2"://已激活
                            SPUtils.getInstance().put("isACT", false);
                            Log.d("Splash", "已激活");
                            break;
                        case "4":
                            Log.d("Splash", "信息错误");
                            SPUtils.getInstance().put("isACT", false);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void getLoginIcon() {
        HttpUtil.url("https://www.gamesdk.example/mobile/activation/getLoginBtn")
                .add("mid", mid)
                .add("gid", getGame_id())
                .post(new HttpCallBack() {
                    @Override
                    public void onSuccess(String result, String msg) {
                        LoginIcon loginIcon = new Gson()
                                .fromJson(result, new TypeToken<LoginIcon>() {
                                }.getType());
                    }
                });
    }

    /**
     * Records act and callBack first, because the login dialog, the later dialogs and
     * hideBottomMenu all rely on the static activity. With a saved session it refreshes the login
     * info, sets the push alias and the GDTAction user id to the uid, and runs a phone-binding
     * check. Without one it shows the login dialog.
     */
    public static OnTencentResult login(final Activity act, HSLoginCallBack callBack) {
        activity = act;
        hsLoginCallBack = callBack;
        PhoneDataUtil.mobileData();//get phone data
        if (SPUtils.getInstance().getBoolean("isGism", false)) {//gism
            isUploadAct();//是否激活
        }
        if (HSUserInfo.isLogin()) {
            RealNameUtil.getIdCardConfigByApp(false);
            final HSLoginInfo hsLoginInfo = HSLoginInfo.getCurrentLoginInfo();
            HSSDK.getLoginInfo(hsLoginInfo);
            JPushInterface.setAlias(context, 0, hsLoginInfo.getUid() + "");
            if (SPUtils.getInstance().getBoolean("isGDT")) {
                GDTAction.setUserUniqueId(hsLoginInfo.getUid() + "");
            }
            if (SPUtils.getInstance().getBoolean("isAnonymity")) {
                // "isAnonymityTime" must hold an integer string, which is passed as a day count to
                // checkBindPhones; anything else makes parseInt throw.
                int againDays = Integer.parseInt(String.valueOf(SPUtils.getInstance().getString("isAnonymityTime")));
                LoginDialogFra.checkBindPhones(getGameActivity(), getGameActivity().getFragmentManager(), againDays);
            } else {
                MyUtil.checkBindPhone();
            }
        } else {
            // The raw login-button response is cached under "loginBut". An empty value means it
            // was never fetched, so the first login waits for the request before showing the
            // dialog, and later logins show it at once.
            final String loginBut = SPUtils.getInstance().getString("loginBut", "");
            if (loginDialogFra == null) {
                loginDialogFra = new LoginDialogFra();
            }
            if (loginBut.equals("")) {
                HttpUtil.url("https://www.gamesdk.example/mobile/activation/getLoginBtn")
                        .add("mid", mid)
                        .add("gid", getGame_id())
                        .post(new HttpCallBack() {
                            @Override
                            public void onSuccess(String result, String msg) {
                                LoginIcon loginIcon = new Gson()
                                        .fromJson(result, new TypeToken<LoginIcon>() {
                                        }.getType());
                                SPUtils.getInstance().put("loginBut", result);
                                // Same already-added guard as the floating button. It stops a
                                // second login call that arrives while the dialog is up from
                                // adding it again.
                                if (!loginDialogFra.isAdded() && !loginDialogFra.isVisible() && !loginDialogFra.isRemoving()) {
                                    loginDialogFra.show(HSSDK.getGameActivity().getFragmentManager(), "login");
                                }
                            }
                        });
            } else {
                if (!loginDialogFra.isAdded() && !loginDialogFra.isVisible() && !loginDialogFra.isRemoving()) {
                    loginDialogFra.show(getGameActivity().getFragmentManager(), "login");
                }
            }
        }
        // Whenever the FULLSCREEN bit is cleared, for example when the user swipes the bars in,
        // the listener hides them again. visibility & SYSTEM_UI_FLAG_FULLSCREEN equals 0 exactly
        // when that bit is off.
        activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    hideBottomMenu(act);
                }
            }
        });
        LogUtils.d("onTencentResult3 == " + loginDialogFra);
        // In the saved-session branch no dialog is created, so this returns null unless an earlier
        // login call already built loginDialogFra.
        return loginDialogFra;
    }

    /**
     * Time of the last accepted pay call, used to drop rapid repeat taps.
     */
    private static long lastClickTime;

    public static void pay(final Context context,
                           final int uid,
                           final String serverId,
                           final String amount,
                           final String sign,
                           final String extinfo,
                           final String order_name) {

        if (!HSUserInfo.isLogin()) {
            CommonUtils.showToast("请先登录");
            return;
        }

        // Taps at 1000 ms and 1400 ms: the second is dropped because 400 < 600. A tap at 1700 ms
        // passes, since the gap is measured from the last accepted call (700 ≥ 600). The login
        // check above returns before this timestamp is updated.
        if (System.currentTimeMillis() - lastClickTime < 600) return;
        lastClickTime = System.currentTimeMillis();
        // activity must already be set by login, onResume or addDragFloatButton, because its
        // FragmentManager is used here.
        RealNameUtil.payRealCheck(activity.getFragmentManager(), amount + "", new VoidCallBack() {
            @Override
            public void excute() {
                // Runs only after the real-name check calls back. The payment list is requested
                // for this amount, so the methods and coupons offered depend on it.
                HttpUtil.url("https://www.gamesdk.example/mobile/appGame/getPaymentList")
                        .add("money", amount + "")
                        .add("appId", getAppid())
                        .post(new HttpCallBack() {
                            @Override
                            public void onSuccess(String result, String msg) {
                                Payment payment = new Gson().fromJson(result, Payment.class);
                                showPayDialog(context, payment, amount, serverId, uid + "", sign, extinfo, order_name);
                            }
                        });
            }
        });
    }


    /**
     * Replaces servers with the parsed list when the response arrives. No request parameters are
     * added.
     */
    public static void getServerList() {
        HttpUtil.url("https://www.gamesdk.example/?ct=azgame&ac=getCustomerService")
                .post(new HttpCallBack() {
                    @Override
                    public void onSuccess(String result, String msg) {
                        servers = new Gson().fromJson(result, new TypeToken<List<Server>>() {
                        }.getType());
                    }
                });
    }

    /**
     * Saves the server and role locally before posting, because getMoreActivityNew reads the
     * server id back through UserServerInfo. After a successful response, upType "0" marks entry
     * into the game and upType "1" checks level-forced popups. The last-exit popups are checked
     * for every upType.
     */
    public static void reportUserInfo(String serverId, String userId, String roleId, String roleName, String roleLevel, String moneyNum,
                                      String updateTime, final String cpId, final String upType, String sign) {
        UserServerInfo info = new UserServerInfo();
        info.setRoleId(roleId);
        info.setRoleLevel(roleLevel);
        info.setRoleName(roleName);
        info.setServerId(serverId);
        info.save();

        HttpUtil.url("https://www.gamesdk.example/mobile/role/reportUserRoleInfo")
                .add("userId", userId)
                .add("appid", getAppid())
                .add("appId", getAppid())
                .add("moneyNum", moneyNum)
                .add("roleId", roleId)
                .add("roleLevel", roleLevel)
                .add("roleName", roleName)
                .add("serverId", serverId)
                .add("sign", sign)
                .add("updateTime", updateTime)
                .add("format", "0")
                .add("cpId", cpId)
                .add("upType", upType)
                .post(new HttpCallBack() {
                    @Override
                    public void onSuccess(String result, String msg) {

                        // The constant-first equals tolerates a null here, but the force check
                        // below calls upType.equals, so upType must not be null.
                        if ("0".equals(upType)) {
                            MyUtil.getNewRegActPrizeList();//新增登录领奖icon
                            getMoreActivityNew();
                            HSSDK.isIntoGame = true;
                            //JRTT上报特殊
                            if (SPUtils.getInstance().getBoolean("isJRTT", false)) {
                                // Replays the purchase reports queued under Constant.TT_TEMP, only
                                // when AppLog was started for this process.
                                dealTTReport();
                            }
                            //请求icon
                            if (!Constant.ICON_VERSION.equals("1")) {
                                // "1" is the missing meta-data default, so icons are requested
                                // only when "icon_version" is configured.
                                GameDialogFragment.getIcon(2);
                            }
                        }
                        //强弹
                        if (upType.equals("1") && dialogMapForce.size() > 0 && !isForce) {//进入游戏强弹（看最低点）
                            for (String key : dialogMapForce.keySet()) {
                                if (dialogMapForce.get(key).getEnforce_open_level() > 0) {
                                    if (Integer.parseInt(roleLevel) >= dialogMapForce.get(key).getEnforce_open_level()) {
                                        long open_startTime = System.currentTimeMillis();
                                        Log.e("open_startTime", "打开时间：" + open_startTime);
                                        SPUtils.getInstance().put(HSLoginInfo.getCurrentLoginInfo().getUid() + "_" + key + "_openTimeMore", open_startTime);
                                        SPUtils.getInstance().put(key + "_openTypeMore", true);

                                        showActDialogMore(dialogMapForce.get(key));
                                        isForce = true;
                                    }
                                }
                            }
                        }
                        // Not tied to upType, so the first report of any kind after the map is
                        // filled starts the delayed popups.
                        if (dialogMapForceLX.size() > 0 && !isForceLX) {//最后退出强弹
                            for (final String str : dialogMapForceLX.keySet()) {//遍历key
                                // alert_time is in seconds: 5 sleeps 5000 ms on a new thread.
                                // isForceLX is set before the thread starts, so a report arriving
                                // during the wait does not start another one. Each qualifying
                                // entry gets its own thread.
                                if (dialogMapForceLX.get(str).getAlert_time() > 0) {
                                    isForceLX = true;
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Thread.sleep(dialogMapForceLX.get(str).getAlert_time() * 1000);
                                                // After the wait, the picture dialog is shown with
                                                // the entry's URL, then setAlertStatus is posted
                                                // without parameters and its reply is only logged.
                                                PictureDiaFra.show(getGameActivity().getFragmentManager(), dialogMapForceLX.get(str).getUrl(), 0);
                                                HttpUtil.url("https://www.gamesdk.example/mobile/r/setAlertStatus")
                                                        .post(new HttpCallBack() {
                                                            @Override
                                                            public void onSuccess(String result, String msg) {
                                                                LogUtils.e(result);
                                                            }
                                                        });
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }).start();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailed(String result, String msg, String e) {
                    }
                });
    }

    /**
     * JRTT上报后上报集合内订单返点金额
     */
    private static void dealTTReport() {
        String temp = SPUtils.getInstance().getString(Constant.TT_TEMP, "{}");
        if (!temp.equals("")) {
            payMap = new Gson().fromJson(temp, new TypeToken<HashMap<String, TTEntry>>() {
            }.getType());
            Iterator<Map.Entry<String, TTEntry>> it = payMap.entrySet().iterator();
            Handler handler = new Handler();
            int delay = 0;
            while (it.hasNext()) {
                final Map.Entry<String, TTEntry> item = it.next();
                // The queries are posted one second apart, so the thread that delivered the
                // reportUserInfo response is not held.
                delay += 1000;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("TT Rep", "上报：" + item.getKey());
                        touTiaoPayNew(item.getValue());
                    }
                }, delay);
            }
        }
        // Writes the map back at once. Each removeMapOrder call writes it again after an order is
        // settled.
        SPUtils.getInstance().put(Constant.TT_TEMP, new Gson().toJson(payMap));
    }

    /**
     * 上报完成后请求后台
     */
    private static void callBackDataTT(String info, TTEntry ttEntry) {
        HttpUtil.url("https://www.gamesdk.example/mobile/toutiao/activate")
                .add("uid", HSUserInfo.getCurrentUser().getUid())
                .add("info", info)
                .add("type", "reload_upload_pay")
                .add("pay_type", ttEntry.getPayType())
                .add("order_id", ttEntry.getOrderNum())
                .post(new HttpCallBack() {
                    @Override
                    public void onSuccess(String result, String msg) {
                        LogUtils.d("checkOrder: success");
                    }
                });
    }

    /**
     * 从集合中移除当前上报订单
     */
    private static void removeMapOrder(String orderNum) {
        Log.e("removeMap", orderNum);
        Log.e("removeMap1", payMap.size() + "");
        if (payMap.size() > 0) {
            if (payMap.containsKey(orderNum)) {
                payMap.remove(orderNum);
            }
        }
        Log.e("removeList2", payMap.size() + "");
        Log.e("remove", orderNum);
        SPUtils.getInstance().put(Constant.TT_TEMP, new Gson().toJson(payMap));//存值
    }

    /**
     * JRTT上报查询
     */
    private static void touTiaoPayNew(final TTEntry ttEntry) {
        HttpUtil.url("https://www.gamesdk.example/mobile/toutiao/checkOrder")
                .add("cid", getMid())
                .add("oid", ttEntry.getOrderNum())
                .post(new HttpCallBack() {
                    @Override
                    public void onSuccess(String result, String msg) {
                        OrderInfo orderInfo = new Gson()
                                .fromJson(result, OrderInfo.class);
                        if ("1".equals(orderInfo.getPay_status())) {
                            PhoneDataUtil.mobileData();//try get phone data
                            Log.e("TeaLog", result);
                            // getMoney is in yuan; the report takes its whole yuan.
                            GameReportHelper.onEventPurchase("money", "yuanbao", ttEntry.getOrderNum(), 1, ttEntry.getPayType(), "¥", true, new BigDecimal(orderInfo.getMoney()).intValue());
                            callBackDataTT(result, ttEntry);//请求后台
                            removeMapOrder(ttEntry.getOrderNum());
                        } else if ("0".equals(orderInfo.getPay_status())) {//未成功支付订单
                            removeMapOrder(ttEntry.getOrderNum());
                        }
                    }

                    @Override
                    public void onFailed(String result, String msg, String e) {
                        Log.e("TeaLog", result + "---" + e + "--" + msg);
                    }
                });
    }

    /**
     * Builds a 360 dp dialog from the "doalog_pay" layout with two lists: payment methods in
     * listView and coupons in listViewMore inside ll_more. All selection state lives in the
     * checked flags of the Payment beans, which the pay button reads when pressed. The uid arrives
     * already converted to a string.
     */
    private static void showPayDialog(final Context context,
                                      final Payment payment,
                                      final String amount,
                                      final String serverId,
                                      final String uid,
                                      final String sign,
                                      final String extinfo,
                                      final String order_name) {
        payDialog = new CustomWidthDialog(context, HSUtil.dp2px(context, 360));
        View view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "doalog_pay"), null);
        TextView priceView = (TextView) view.findViewById(ResourceUtil.getId(context, "tv_price"));
        priceView.setText("¥:" + amount);
        final ListView listView = (ListView) view.findViewById(ResourceUtil.getId(context, "list_view"));
        final ListView listViewMore = (ListView) view.findViewById(ResourceUtil.getId(context, "list_view_more"));
        final LinearLayout ll_more = (LinearLayout) view.findViewById(ResourceUtil.getId(context, "ll_more"));
        ImageView closeView = (ImageView) view.findViewById(ResourceUtil.getId(context, "iv_close"));
        TextView tv_extinfo = (TextView) view.findViewById(ResourceUtil.getId(context, "extinfo"));
        // The coupon area starts visible only when vouchers plus welfare stamps number more than
        // zero.
        if ((payment.getList().getVoucherList().size() + payment.getList().getWelfareStampsList().size()) > 0) {
            ll_more.setVisibility(View.VISIBLE);//优惠卷区域
        } else {
            ll_more.setVisibility(View.GONE);
        }
        // The arrow toggles the coupon list between GONE and VISIBLE without touching any
        // selection.
        view.findViewById(ResourceUtil.getId(context, "iv_arrow")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listViewMore.setVisibility(listViewMore.getVisibility() == View.GONE ?
                        View.VISIBLE : View.GONE);
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payDialog != null) {
                    payDialog.cancel();
                }
            }
        });
        // More than five coupon rows, for example 3 vouchers plus 3 stamps, caps the coupon list
        // at 150 dp so it scrolls.
        if ((payment.getList().getVoucherList().size() + payment.getList().getWelfareStampsList().size()) > 5) {
            listViewMore.getLayoutParams().height = HSUtil.dp2px(context, 150);
        }
        tv_extinfo.setText(order_name);
        listView.setAdapter(new BaseAdapter() {

            // Ensures the recommended method is auto-checked only once per dialog. Without it,
            // every rebind of that row would check it again and override the user's choice.
            boolean isFirstRender = true;

            @Override
            public int getCount() {
                return payment.getList().getPaymentMethodList().size();
            }

            @Override
            public Payment.ListBean.PaymentMethodListBean getItem(int i) {
                return payment.getList().getPaymentMethodList().get(i);
            }

            @Override
            public long getItemId(int i) {
                return 0;
            }

            @Override
            public View getView(final int i, View convertView, ViewGroup viewGroup) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(getContext(), "list_item_payment_dialog"), null);
                }
                final Payment.ListBean.PaymentMethodListBean item = getItem(i);
                ImageView logoView = (ImageView) convertView.findViewById(ResourceUtil.getId(context, "iv_logo"));
                TextView nameView = (TextView) convertView.findViewById(ResourceUtil.getId(context, "tv_name"));
                final CheckBox checkBox = (CheckBox) convertView.findViewById(ResourceUtil.getId(context, "check_box"));
                final FreeText recomendText = (FreeText) convertView.findViewById(ResourceUtil.getId(context, "tv_recommend"));
                FreeText totalText = (FreeText) convertView.findViewById(ResourceUtil.getId(context, "tv_total"));
                // The listener is cleared before setChecked, so binding a recycled row does not
                // fire the previous item's listener and call select for the wrong method.
                checkBox.setOnCheckedChangeListener(null);
                logoView.setTag(ResourceUtil.getId(context, "iv_logo"), item.getLogo());
                Glide.with(context).load(item.getLogo()).into(logoView);
                nameView.setText(item.getName());
                checkBox.setChecked(item.isChecked());
                convertView.findViewById(ResourceUtil.getId(context, "container")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        select(item);
                    }
                });
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                        select(item);
                    }
                });
                // The recommended badge follows rec == 1. If several rows have rec 1, only the
                // first one bound gets the automatic check.
                recomendText.setVisibility(item.getRec() == 1 ? View.VISIBLE : View.GONE);
                if (isFirstRender && item.getRec() == 1) {
                    // The check is posted so that it runs after getView returns. It goes through
                    // the listener set above and so runs select like a user tap.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            checkBox.setChecked(true);
                        }
                    });
                    isFirstRender = false;
                }
                // A non-null total means the method carries a balance, which is shown next to it.
                if (item.getTotal() != null) {
                    totalText.setVisibility(View.VISIBLE);
                    totalText.setText("余额:" + item.getTotal());
                } else {
                    totalText.setVisibility(View.GONE);
                }

                return convertView;
            }

            // Makes the chosen method the only checked one; methods are compared by id. A name
            // containing 平台币 hides the coupons. Any other method rebuilds the coupon adapter,
            // which resets its own selection to none and unchecks the stamps.
            private void select(Payment.ListBean.PaymentMethodListBean item) {
                item.setChecked(true);
                for (Payment.ListBean.PaymentMethodListBean itemPayment : payment.getList().getPaymentMethodList()) {
                    // Methods are matched by id, so any other method with the same id as the
                    // chosen one keeps its current checked state.
                    if (itemPayment.getId() != item.getId()) {
                        itemPayment.setChecked(false);
                    }
                }

                if (item.getName().contains("平台币")) {
                    ll_more.setVisibility(View.GONE);
                } else {
                    Log.e("getPaymentList1:", "getVoucherList" + payment.getList().getVoucherList().size());
                    Log.e("getPaymentList2:", "getWelfareStampsList" + payment.getList().getWelfareStampsList().size());
                    Log.e("getPaymentList3:", "getVoucherList" + (payment.getList().getVoucherList().size() + payment.getList().getWelfareStampsList().size()));
                    Log.e("getPaymentList4:", "getVoucherList" + ((payment.getList().getVoucherList().size() + payment.getList().getWelfareStampsList().size()) > 0));
                    if ((payment.getList().getVoucherList().size() + payment.getList().getWelfareStampsList().size()) > 0) {
                        ll_more.setVisibility(View.VISIBLE);
                        for (Payment.ListBean.WelfareStampsListBean stamp : payment.getList().getWelfareStampsList()) {
                            stamp.setChecked(false);
                        }
                        // Positions below the voucher count are vouchers and the rest are stamps.
                        // With 2 vouchers and 3 stamps, position 3 maps to stamp index 3 - 2 = 1.
                        listViewMore.setAdapter(new BaseAdapter() {

                            // -1 means no coupon is selected. Each new adapter starts at -1, so
                            // every CheckBox here begins unchecked.
                            private int selectPosition = -1;

                            @Override
                            public int getCount() {
                                return payment.getList().getVoucherList().size() + payment.getList().getWelfareStampsList().size();
                            }

                            @Override
                            public Object getItem(int i) {
                                // Rows read the payment lists directly by position, so the item
                                // lookup is never used for binding.
                                return null;
                            }

                            @Override
                            public long getItemId(int i) {
                                return 0;
                            }

                            @Override
                            public View getView(final int position, View convertView, ViewGroup parent) {
                                if (convertView == null) {
                                    convertView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "list_item_payment_dialog"), null);
                                }
                                ImageView logo = (ImageView) convertView.findViewById(ResourceUtil.getId(context, "iv_logo"));
                                TextView tv_name = (TextView) convertView.findViewById(ResourceUtil.getId(context, "tv_name"));
                                CheckBox check_box = (CheckBox) convertView.findViewById(ResourceUtil.getId(context, "check_box"));
                                check_box.setOnCheckedChangeListener(null);
                                // Only the row at selectPosition shows as checked. Clearing the
                                // listener on the line above keeps this binding from triggering a
                                // selection.
                                check_box.setChecked(position == selectPosition);
                                if (position < payment.getList().getVoucherList().size()) {
                                    final Payment.ListBean.VoucherListBean voucherListBean = payment.getList().getVoucherList().get(position);
                                    Glide.with(context).load(voucherListBean.getLogo()).into(logo);
                                    tv_name.setText(voucherListBean.getName());
                                    convertView.findViewById(ResourceUtil.getId(context, "container")).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            selectVocher(voucherListBean, position);
                                        }
                                    });
                                    check_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                                            selectVocher(voucherListBean, position);
                                        }
                                    });

                                } else {
                                    final Payment.ListBean.WelfareStampsListBean welfareStampsListBean = payment.getList().getWelfareStampsList().get(position - payment.getList().getVoucherList().size());
                                    Glide.with(context).load(welfareStampsListBean.getLogo()).into(logo);
                                    tv_name.setText(welfareStampsListBean.getName());
                                    convertView.findViewById(ResourceUtil.getId(context, "container")).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            selectWalfare(welfareStampsListBean, position);
                                        }
                                    });
                                    check_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                                            selectWalfare(welfareStampsListBean, position);
                                        }
                                    });
                                }
                                return convertView;
                            }

                            // When the previous selection was none or a voucher, a method is made
                            // sure to be chosen (the recommended one when none is checked). Then
                            // vouchers are cleared and only this stamp stays checked.
                            private void selectWalfare(Payment.ListBean.WelfareStampsListBean model, int position) {
                                // Example with 2 vouchers: selectPosition -1, 0 or 1 runs the
                                // method check, while 2 or more (a stamp was already selected)
                                // skips it.
                                if (selectPosition < payment.getList().getVoucherList().size()) {
                                    boolean isSelect = false;
                                    for (Payment.ListBean.PaymentMethodListBean payItem : payment.getList().getPaymentMethodList()) {
                                        if (payItem.isChecked()) {
                                            isSelect = true;
                                        }
                                    }
                                    if (!isSelect) {//没有选中支付方式时选中推荐的支付方式
                                        for (Payment.ListBean.PaymentMethodListBean pay :
                                                payment.getList().getPaymentMethodList()) {
                                            // Every method with rec 1 is checked, so more than one
                                            // can end up checked when several are recommended.
                                            if (pay.getRec() == 1) {
                                                pay.setChecked(true);
                                            }
                                        }
                                        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();//通知用listview的值发送变化
                                    }
                                }
                                for (Payment.ListBean.VoucherListBean vocher :
                                        payment.getList().getVoucherList()) {
                                    vocher.setChecked(false);
                                }
                                for (Payment.ListBean.WelfareStampsListBean stamp :
                                        payment.getList().getWelfareStampsList()) {
                                    stamp.setChecked(stamp == model);
                                }
                                // Storing the position drives the checkbox rebinding that
                                // notifyDataSetChanged triggers on the next line.
                                selectPosition = position;
                                notifyDataSetChanged();
                            }

                            // Choosing a voucher unchecks every payment method and every stamp.
                            // The pay button then finds no method and sends the voucher as type 4.
                            private void selectVocher(Payment.ListBean.VoucherListBean model, int position) {
                                selectPosition = position;
                                for (Payment.ListBean.PaymentMethodListBean payItem :
                                        payment.getList().getPaymentMethodList()) {
                                    payItem.setChecked(false);
                                }
                                for (Payment.ListBean.VoucherListBean vocher :
                                        payment.getList().getVoucherList()) {
                                    vocher.setChecked(vocher == model);
                                }
                                for (Payment.ListBean.WelfareStampsListBean welfareStamp :
                                        payment.getList().getWelfareStampsList()) {
                                    welfareStamp.setChecked(false);
                                }
                                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();//通知用listview的值发送变化
                                notifyDataSetChanged();
                            }
                        });
                    }
                }
                // Refreshes the method list so its checkboxes match the flags that select changed.
                notifyDataSetChanged();
            }
        });
        payDialog.setView(view);
        view.findViewById(ResourceUtil.getId(context, "tv_pay")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last checked method's id wins. If no method is checked, the last checked
                // voucher gives type 4 with its id, and with no voucher either the dialog shows a
                // toast and stays open. For methods 2 and 3 the last checked stamp becomes
                // couponId. Example: method 3 with stamp 17 checked posts to alipayWapPay with
                // ticket_id 17.
                int payType = -1;
                int couponId = -1;
                for (Payment.ListBean.PaymentMethodListBean pay : payment.getList().getPaymentMethodList()) {
                    if (pay.isChecked()) {
                        payType = pay.getId();
                    }
                }
                if (payType == -1) {
                    boolean isNotSelectCoupon = true;
                    for (Payment.ListBean.VoucherListBean vucher : payment.getList().getVoucherList()) {
                        if (vucher.isChecked()) {
                            payType = 4;
                            couponId = vucher.getId();
                            isNotSelectCoupon = false;
                        }
                    }
                    if (isNotSelectCoupon) {
                        CommonUtils.showToast("请选择支付方式");
                        return;
                    }
                } else if (payType == 3 || payType == 2) {
                    for (Payment.ListBean.WelfareStampsListBean welfare : payment.getList().getWelfareStampsList()) {
                        if (welfare.isChecked()) {
                            couponId = welfare.getId();
                        }
                    }
                }
                // Types 3 and 4 (a voucher, sent as ticket_id) go to the Alipay wap pay, 2 to the
                // WeChat one and 888 to coin pay. Whatever the type, the dialog is then cancelled.
                if (payType == 3 || payType == 4) {
                    alipayWapPay(uid, serverId, amount + "", sign, couponId, extinfo, order_name);
                }
                if (payType == 2) {
                    wxWapPay(uid, serverId, amount + "", sign, couponId, extinfo, order_name);
                }
                if (payType == 888) {
                    coinPay(uid, serverId, amount + "", sign, extinfo, order_name);
                }
                if (payDialog != null) {
                    payDialog.cancel();
                }
            }
        });
        // On any dismissal, immersive mode is restored on the recorded game Activity, since
        // showing the dialog can bring the system bars back.
        payDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                hideBottomMenu(activity);
            }
        });
        payDialog.setCanceledOnTouchOutside(false);
        payDialog.show();
        // Set after show. Cancelling resets payDialog so that later close or pay taps do nothing
        // on a dead dialog. Touch-outside cancel is off, so the close button, the pay button and
        // back are the ways out.
        payDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                payDialog = null;
            }
        });
    }

    /**
     * ticket_id is sent only when couponId is not -1. On success it opens PayActivity through the
     * static init context. Starting an Activity from a non-Activity context requires
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private static void alipayWapPay(final String uid,
                                     final String serverId,
                                     String amount,
                                     String sign,
                                     int couponId,
                                     String extinfo,
                                     String order_name) {
        HttpUtil httpUtil = HttpUtil.url("https://www.gamesdk.example/mobile/appGame/alipayWapPay");
        if (couponId != -1) {
            httpUtil.add("ticket_id", couponId + "");
        }
        httpUtil.add("uid", uid)
                .add("appId", getAppid())
                .add("serverId", serverId)
                .add("money", amount)
                .add("sign", sign)
                .add("order_name", order_name)
                .add("extinfo", extinfo)
                .post(new HttpCallBack() {
                    @Override
                    public void onSuccess(String result, String msg) {
                        Alipay alipay = new Gson().fromJson(result, Alipay.class);
                        context.startActivity(new Intent(context, PayActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .putExtra("pay_type", "AliPay")
                                .putExtra("url", alipay.getPayUrl()));
                    }
                });
    }


    /**
     * Same request shape as alipayWapPay. It also passes the returned oid to PayActivity along
     * with the "wxPay" type.
     */
    private static void wxWapPay(final String uid,
                                 final String serverId,
                                 String amount,
                                 String sign,
                                 int couponId,
                                 String extinfo,
                                 String order_name) {
        HttpUtil httpUtil = HttpUtil.url("https://www.gamesdk.example/mobile/appGame/wxWapPay");
        if (couponId != -1) {
            httpUtil.add("ticket_id", couponId + "");
        }
        httpUtil.add("uid", uid)
                .add("appId", getAppid())
                .add("serverId", serverId)
                .add("money", amount)
                .add("sign", sign)
                .add("order_name", order_name)
                .add("extinfo", extinfo)
                .post(new HttpCallBack() {
                    @Override
                    public void onSuccess(String result, String msg) {
                        Alipay alipay = new Gson().fromJson(result, Alipay.class);
                        context.startActivity(new Intent(context, PayActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .putExtra("oid", alipay.getOid())
                                .putExtra("pay_type", "wxPay")
                                .putExtra("url", alipay.getPayUrl()));
                    }
                });
    }

    /**
     * Sends no coupon. The server's message is shown as a toast, and no Activity is started.
     */
    private static void coinPay(String uid,
                                String serverId,
                                String amount,
                                String sign,
                                String extinfo,
                                String order_name) {
        HttpUtil.url("https://www.gamesdk.example/mobile/appGame/coinPay")
                .add("uid", uid)
                .add("appId", getAppid())
                .add("serverId", serverId)
                .add("money", amount)
                .add("order_name", order_name)
                .add("extinfo", extinfo)
                .add("sign", sign)
                .post(new HttpCallBack() {
                    @Override
                    public void onSuccess(String result, String msg) {
                        CommonUtils.showToast(msg);
                    }
                });
    }

    /**
     * context must be an Activity, because it is cast to dim the window and to anchor the popup. A
     * logged-in user picks a role from a fetched list, with the first role preselected. A
     * logged-out user types an optional role name instead.
     */
    public static void showLiuYanPopWindow(final Context context) {
        setBackgroundAlpha(context, 0.7f);
        final List<GameData> gameDataList = new ArrayList<>();
        View view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(getContext(), "liuyan"), null);
        final PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        view.findViewById(ResourceUtil.getId(context, "close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        final EditText content = view.findViewById(ResourceUtil.getId(context, "content"));
        final EditText name = view.findViewById(ResourceUtil.getId(context, "name"));
        final EditText phone = view.findViewById(ResourceUtil.getId(context, "phone"));
        final EditText roleName = view.findViewById(ResourceUtil.getId(context, "role_name"));
        TextView tv_game_data_tip = view.findViewById(ResourceUtil.getId(context, "tv_game_data_tip"));
        RelativeLayout rl_game_data = view.findViewById(ResourceUtil.getId(context, "rl_game_data"));
        final TextView gameData = view.findViewById(ResourceUtil.getId(context, "tv_game_data"));
        if (!HSUserInfo.isLogin()) {
            tv_game_data_tip.setText("角色名(选填)");
            rl_game_data.setVisibility(View.GONE);
        } else {
            roleName.setVisibility(View.GONE);
        }
        window.setAnimationStyle(ResourceUtil.getStyleId(getContext(), "anim_simple_popup_window"));
        view.findViewById(ResourceUtil.getId(context, "rl_game_data")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping does nothing until the role list has arrived.
                if (gameDataList.size() > 0) {
                    showPicker(context, gameData, gameDataList);
                }
            }
        });
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(context, 1f);
            }
        });
        //获取区服
        if (HSUserInfo.isLogin()) {
            HttpUtil.url("https://www.gamesdk.example?ct=azmember&ac=getGameAllByUid")
                    .post(new HttpCallBack() {
                        @Override
                        public void onSuccess(String result, String msg) {
                            List<GameData> data = new Gson()
                                    .fromJson(result, new TypeToken<List<GameData>>() {
                                    }.getType());
                            // The first fetched role is preselected and stored as the tag, which
                            // is what the submit handler sends.
                            gameDataList.addAll(data);
                            if (gameDataList.size() > 0) {
                                GameData gameDataEntry = gameDataList.get(0);
                                gameData.setText(gameDataEntry.getGame_name() + "-" + gameDataEntry.getRole_name());
                                gameData.setTag(gameDataEntry);
                                gameData.setSelected(true);
                            }
                        }
                    });
        }

        view.findViewById(ResourceUtil.getId(context, "submit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are checked in order: content, name, phone. The first empty one shows a
                // toast and stops the submit.
                if (content.getText().toString().isEmpty()) {
                    CommonUtils.showToast("请输入留言内容");
                    return;
                }
                if (name.getText().toString().isEmpty()) {
                    CommonUtils.showToast("请输入姓名");
                    return;
                }
                if (phone.getText().toString().isEmpty()) {
                    CommonUtils.showToast("请输入手机号码");
                    return;
                }
                HttpUtil httpUtil = HttpUtil.url("https://www.gamesdk.example/mobile/feedback/add")
                        .add("mobile", phone.getText().toString())
                        .add("nickName", name.getText().toString())
                        .add("title", content.getText().toString());
                // A tag exists only when a role was loaded or picked. Without one, the typed role
                // name is sent on its own, with no game or server.
                if (gameData.getTag() != null) {
                    GameData gameData1 = (GameData) gameData.getTag();
                    httpUtil.add("gameId", gameData1.getId() + "");
                    httpUtil.add("gameName", gameData1.getGame_name() + "");
                    httpUtil.add("serverId", gameData1.getServerid());
                    httpUtil.add("roleName", gameData1.getRole_name());
                } else {
                    httpUtil.add("roleName", roleName.getText().toString());
                }
                httpUtil.post(new HttpCallBack() {
                    @Override
                    public void onSuccess(String result, String msg) {
                        CommonUtils.showToast(msg);
                        window.dismiss();
                    }
                });
            }
        });
        // Anchors the full-screen popup to the Activity's content view, at bottom center.
        window.showAtLocation((View) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * An alpha of exactly 1 clears the dim flag, and any other value, such as 0.7, sets it. The
     * popups dim on open and restore on dismiss.
     */
    private static void setBackgroundAlpha(Context context, float bgAlpha) {
        Activity activity = (Activity) context;
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        if (bgAlpha == 1) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Labels read "game-role" by index. Picking one sets the text and the tag and leaves only the
     * chosen entry marked as selected.
     */
    private static void showPicker(Context context, final TextView textView, final List<GameData> gameDataList) {
        final String[] datas = new String[gameDataList.size()];
        for (int i = 0; i < gameDataList.size(); i++) {
            datas[i] = gameDataList.get(i).getGame_name() + "-" + gameDataList.get(i).getRole_name();
            gameDataList.get(i).isSelect();
        }
        new AlertDialog.Builder(context).setItems(datas, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                textView.setText(datas[which]);
                textView.setTag(gameDataList.get(which));
                for (int i = 0; i < gameDataList.size(); i++) {

                    gameDataList.get(i).setSelect(false);
                }
                gameDataList.get(which).setSelect(true);
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * context must be an Activity. Logged out, the user picks a game from the fetched list and
     * types a role name. Logged in, the user picks from their roles and can attach an uploaded
     * image, whose address imgs holds.
     */
    public static void popRechargePop(final Context context) {
        final List<GameData> gameDataList = new ArrayList<>();
        View view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(getContext(), "rechage_pop"), null);
        final PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        view.findViewById(ResourceUtil.getId(context, "close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(context, 1f);
            }
        });
        setBackgroundAlpha(context, 0.7f);
        final EditText name = view.findViewById(ResourceUtil.getId(context, "name"));
        final EditText phone = view.findViewById(ResourceUtil.getId(context, "phone"));
        final EditText money = view.findViewById(ResourceUtil.getId(context, "money"));
        final TextView tv_time = view.findViewById(ResourceUtil.getId(context, "tv_time"));
        RelativeLayout rl_time = view.findViewById(ResourceUtil.getId(context, "rl_time"));
        final ImageView imgView = view.findViewById(ResourceUtil.getId(context, "img"));
        final StringBuilder imgs = new StringBuilder();
        final EditText roleNameEdit = view.findViewById(ResourceUtil.getId(context, "role_name"));
        final TextView tv_game = view.findViewById(ResourceUtil.getId(context, "tv_game"));
        RelativeLayout rl_game = view.findViewById(ResourceUtil.getId(context, "rl_game"));
        RelativeLayout rl_game_data = view.findViewById(ResourceUtil.getId(context, "rl_game_data"));
        final TextView gameData = view.findViewById(ResourceUtil.getId(context, "tv_game_data"));
        LinearLayout ll_login_form = view.findViewById(ResourceUtil.getId(context, "ll_login_form"));
        LinearLayout ll_nologin_form = view.findViewById(ResourceUtil.getId(context, "ll_nologin_form"));
        final List<Game> gameList = new ArrayList<>();
        getGames(context, gameList, tv_game);
        rl_game.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gameList.size() == 0) {
                    getGames(context, gameList, tv_game);
                } else {
                    showGamePicker(context, tv_game, gameList);
                }
            }
        });
        rl_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(context, tv_time);
            }
        });
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so January 0 is shown as 1; the field defaults to today.
        tv_time.setText(calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日");
        if (HSUserInfo.isLogin()) {
            imgClick(context, imgView, imgs);
            ll_nologin_form.setVisibility(View.GONE);
            window.setAnimationStyle(ResourceUtil.getStyleId(getContext(), "anim_simple_popup_window"));
            rl_game_data.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (gameDataList.size() > 0) {
                        showPicker(context, gameData, gameDataList);
                    }
                }
            });
            HttpUtil.url("https://www.gamesdk.example?ct=azmember&ac=getGameAllByUid")
                    .post(new HttpCallBack() {
                        @Override
                        public void onSuccess(String result, String msg) {
                            List<GameData> data = new Gson()
                                    .fromJson(result, new TypeToken<List<GameData>>() {
                                    }.getType());
                            gameDataList.addAll(data);
                            if (gameDataList.size() > 0) {
                                GameData gameDataEntry = gameDataList.get(0);
                                gameData.setText(gameDataEntry.getGame_name() + "-" + gameDataEntry.getRole_name());
                                gameData.setTag(gameDataEntry);
                                gameData.setSelected(true);
                            }


                        }
                    });
        } else {
            imgView.setVisibility(View.GONE);
            ll_login_form.setVisibility(View.GONE);
            view.findViewById(ResourceUtil.getId(context, "tvp")).setVisibility(View.GONE);
        }
        view.findViewById(ResourceUtil.getId(context, "submit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The logged-out branch sends this game's fields, so the game list must have
                // loaded and set the tag before submit. Logged in, the role tag plays the same
                // part.
                Game selectGame = (Game) tv_game.getTag();
                if (name.getText().toString().isEmpty()) {
                    CommonUtils.showToast("请输入姓名");
                    return;
                }
                if (phone.getText().toString().isEmpty()) {
                    CommonUtils.showToast("请输入手机号码");
                    return;
                }
                if (money.getText().toString().isEmpty()) {
                    CommonUtils.showToast("请输入充值金额");
                    return;
                }
                // A role name is required only when logged out, because logged-in users send the
                // picked role.
                if (!HSUserInfo.isLogin() && roleNameEdit.getText().toString().isEmpty()) {
                    CommonUtils.showToast("请输入角色名");
                    return;
                }
                HttpUtil httpUtil = HttpUtil.url("https://www.gamesdk.example/mobile/feedback/doAddPay")
                        .add("nickName", name.getText().toString())
                        .add("mobile", phone.getText().toString())
                        .add("payTime", tv_time.getText().toString())
                        .add("imgUrls", imgs.toString())
                        .add("money", money.getText().toString());
                if (HSUserInfo.isLogin()) {
                    GameData selectGameData = (GameData) gameData.getTag();
                    httpUtil.add("gameId", selectGameData.getId() + "")
                            .add("gameName", selectGameData.getGame_name())
                            .add("roleName", selectGameData.getRole_name());
                } else {
                    httpUtil.add("gameId", selectGame.getId())
                            .add("gameName", selectGame.getGame_name())
                            .add("roleName", roleNameEdit.getText().toString());
                }
                httpUtil.post(new HttpCallBack() {
                    @Override
                    public void onSuccess(String result, String msg) {
                        CommonUtils.showToast(msg);
                        window.dismiss();
                    }
                });
            }
        });
        // Sets the animation for every state before the popup is shown. In the logged-in case it
        // was also set earlier.
        window.setAnimationStyle(ResourceUtil.getStyleId(context, "anim_simple_popup_window"));
        window.showAtLocation((View) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Appends the fetched games to the shared list and preselects the first by text and tag. The
     * rl_game handlers call it again while the list is still empty.
     */
    private static void getGames(final Context context, final List<Game> gameList, final TextView tv_game) {
        HttpUtil.url("https://www.gamesdk.example/?ct=azservice&ac=getGameAll")
                .post(new HttpCallBack() {
                    @Override
                    public void onSuccess(String result, String msg) {
                        List<Game> gameList1 = new Gson().fromJson(result, new TypeToken<List<Game>>() {
                        }.getType());
                        gameList.addAll(gameList1);
                        if (gameList.size() > 0) {
                            tv_game.setText(gameList.get(0).getGame_name());
                            tv_game.setTag(gameList.get(0));
                        }
                    }
                });
    }

    /**
     * Sets the chosen game's text and tag. It marks the choice as selected without clearing
     * earlier marks.
     */
    private static void showGamePicker(Context context, final TextView textView, final List<Game> gameList) {
        final String[] datas = new String[gameList.size()];
        for (int i = 0; i < gameList.size(); i++) {
            datas[i] = gameList.get(i).getGame_name();
        }
        new AlertDialog.Builder(context).setItems(datas, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                textView.setText(datas[which]);
                textView.setTag(gameList.get(which));
                gameList.get(which).setSelect(true);
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * calendar keeps the current time of day, so a picked date is compared at that same time.
     * Choosing today gives a time equal to now and is accepted; choosing tomorrow is one day later
     * and is rejected with a toast.
     */
    private static void showDatePicker(Context context, final TextView textView) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        final Date now = calendar.getTime();


        new DatePickerDialog(context,
                AlertDialog.THEME_HOLO_LIGHT,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        calendar.set(year, month, dayOfMonth);
                        Date time = calendar.getTime();
                        if (time.getTime() > now.getTime()) {
                            CommonUtils.showToast("不可选择大于今天的日期");
                            return;
                        }
                        textView.setText(year + "年" + (month + 1) + "月" + dayOfMonth + "日");
                    }
                }
                , year, month, day).show();
    }

    /**
     * Allocates a buffer of the file's length and fills it with one read call. The length is cast
     * to int.
     */
    public static byte[] readFileBytes(File file) throws Exception {
        FileInputStream fis = new FileInputStream(file);
        byte[] buffer = new byte[(int) file.length()];
        fis.read(buffer);
        fis.close();
        return buffer;
    }

    /**
     * context must be an HSFrameAct, which receives the picker result. The callback is registered
     * before the picker launches with request code 112, so it is in place when the result arrives.
     */
    private static void imgClick(final Context context, final ImageView imgView, final StringBuilder imgs) {
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HSFrameAct) context).setCallBack(new HSFrameAct.ImgCallBack() {
                    // The image path resolved from the result feeds Luban. After upload, the
                    // returned address replaces imgs, and the compressed file is shown as a
                    // preview.
                    @Override
                    public void success(Intent data) {
                        // Files under 250 KB are not compressed. GIFs and empty paths are filtered
                        // out, and output goes to the public Pictures directory. The result is uploaded
                        // and its address replaces imgs.
                        Luban.with(context)
                                .load(handleImageOnKitKat(context, data))                     //传人要压缩的图片
                                .ignoreBy(250)
                                .setTargetDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath())
                                .filter(new CompressionPredicate() {
                                    // Paths that are empty or end in ".gif", in any case, are not
                                    // compressed.
                                    @Override
                                    public boolean apply(String path) {
                                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                                    }
                                })
                                .setCompressListener(new OnCompressListener() { //设置回调
                                    @Override
                                    public void onStart() {

                                    }
                                    @Override
                                    public void onSuccess(final File file) {
                                        try {
                                            HttpUtil.url(Constant.UPLOADBASE64IMG)
                                                    .add("img", Base64.encodeToString(readFileBytes(file), Base64.NO_WRAP))
                                                    .post(new HttpCallBack() {
                                                        @Override
                                                        public void onSuccess(String result, String msg) {
                                                            imgs.setLength(0);
                                                            imgs.append(result);
                                                            // The preview is decoded from the compressed file
                                                            // only after the upload succeeds, so a failed upload
                                                            // leaves both the image and imgs unchanged.
                                                            imgView.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
                                                        }
                                                    });
                                        } catch (Exception e) {
                                            CommonUtils.showToast("图片读取失败");
                                        }
                                    }
                                    @Override
                                    public void onError(Throwable e) {
                                    }
                                }).launch();    //启动压缩
                    }
                });
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                ((Activity) context).startActivityForResult(intent, 112);
            }
        });
    }

    /**
     * Turns a picked URI into a file path. Media documents with an id such as "image:42" are
     * looked up by _ID=42, download documents by the numeric document id, content URIs by a direct
     * query, and file URIs by their path. Any other URI yields null.
     */
    private static String handleImageOnKitKat(Context context, Intent data) {
        String imagePath = null;
        Uri uri = data.getData();
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // 如果是document类型的 uri, 则通过 document id 处理
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {//Media类型Uri，如：content://media/external/images/media/12
                String id = docId.split(":")[1];//解析出数字格式的 id
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                imagePath = getImagePath(contentUri, null);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {//content类型的Uri
            imagePath = getImagePath(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {//file类型的Uri，直接获取图片对应的路径
            imagePath = uri.getPath();
        }
        return imagePath;
    }

    /**
     * Returns the DATA column of the first row. When the query returns no cursor or no rows, it
     * returns null.
     */
    private static String getImagePath(Uri externalContentUri, String selection) {
        String path = null;
        Cursor cursor = context.getContentResolver().query(externalContentUri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * context must be an Activity. The game list has to have loaded before submit, since the tag's
     * game is dereferenced. Name, phone and role name are checked in that order, and the first
     * empty one stops the submit with a toast.
     */
    public static void popFindAccount(final Context context) {
        View view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "zhanghao_pop"), null);
        final PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        view.findViewById(ResourceUtil.getId(context, "close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(context, 1f);
            }
        });
        setBackgroundAlpha(context, 0.7f);
        final EditText name = view.findViewById(ResourceUtil.getId(context, "name"));
        final EditText phone = view.findViewById(ResourceUtil.getId(context, "phone"));
        final EditText roleNameEdit = view.findViewById(ResourceUtil.getId(context, "role_name"));
        final TextView tv_game = view.findViewById(ResourceUtil.getId(context, "tv_game"));
        RelativeLayout rl_game = view.findViewById(ResourceUtil.getId(context, "rl_game"));
        final List<Game> gameList = new ArrayList<>();
        getGames(context, gameList, tv_game);
        rl_game.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gameList.size() == 0) {
                    getGames(context, gameList, tv_game);
                } else {
                    showGamePicker(context, tv_game, gameList);
                }
            }
        });
        view.findViewById(ResourceUtil.getId(context, "submit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (name.getText().toString().isEmpty()) {
                    CommonUtils.showToast("请输入姓名");
                    return;
                }
                if (phone.getText().toString().isEmpty()) {
                    CommonUtils.showToast("请输入手机号码");
                    return;
                }
                if (roleNameEdit.getText().toString().isEmpty()) {
                    CommonUtils.showToast("请输入服区+角色名");
                    return;
                }
                Game game = (Game) tv_game.getTag();
                HttpUtil.url("https://www.gamesdk.example/mobile/feedback/doAddAccount")
                        .add("nickName", name.getText().toString())
                        .add("mobile", phone.getText().toString())
                        .add("gameId", game.getId())
                        .add("gameName", game.getGame_name())
                        .add("roleName", roleNameEdit.getText().toString())
                        .post(new HttpCallBack() {
                            @Override
                            public void onSuccess(String result, String msg) {
                                CommonUtils.showToast(msg);
                                window.dismiss();
                            }
                        });
            }
        });


        window.setAnimationStyle(ResourceUtil.getStyleId(getContext(), "anim_simple_popup_window"));
        window.showAtLocation((View) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Always overwrites the recorded Activity with act, then shows the floating button once under
     * the usual already-added guard.
     */
    public static void addDragFloatButton(Activity act) {
        activity = act;
        if (testDialogFra == null) {
            testDialogFra = new TestDialogFra();
        }
        if (!testDialogFra.isAdded() && !testDialogFra.isVisible() && !testDialogFra.isRemoving()) {
            testDialogFra.show(act.getFragmentManager(), "testDialogFra");
        }
    }

    /**
     * Posts the saved uid and token. The parsed login info reaches the login callback only when
     * one was registered.
     */
    private static void getLoginInfo(HSLoginInfo hsLoginInfo) {
        HttpUtil.url("https://www.gamesdk.example/mobile/appGame/getGameLoginInfo")
                .add("uid", hsLoginInfo.getUid())
                .add("token", hsLoginInfo.getU_token())
                .add("appId", appid)
                .post(new HttpCallBack() {
                    @Override
                    public void onSuccess(String result, String msg) {
                        if (hsLoginCallBack != null) hsLoginCallBack.onSuccess(new Gson().fromJson(result, HSLoginInfo.class));
                    }
                });
    }

    /**
     * Hides the navigation and status bars in immersive mode. activity must not be null.
     */
    public static void hideBottomMenu(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    /**
     * The "version" meta-data must be an integer string, because it is parsed before the activity
     * check; the missing-key default "1" gives 1. Example: local 5 against server "7" stores the
     * update flag and URL and shows the dialog. A non-numeric server version or an empty reply
     * shows nothing.
     */
    public static void getVersion() {
        Log.e("version:", "version：" + getVer());
        final Integer version = Integer.parseInt(getVer());
        if (activity != null) {
            HttpUtil.url("https://www.gamesdk.example/mobile/appGame/getLatestVersion")
                    .add("mid", mid)
                    .add("appId", appid)
                    .post(new HttpCallBack() {
                        @Override
                        public void onSuccess(String result, String msg) {
                            if ("".equals(result)) return;
                            UpdateEntry entry = new Gson().fromJson(result, UpdateEntry.class);
                            if (GameDialogFragment.isNumeric(entry.getVersion()) && version < Integer.parseInt(entry.getVersion())) {
                                if (entry.getIs_mandatory_update() == 0) {
                                    //不强制更新
                                    SPUtils.getInstance().put(Constant.isUpdate, 0);
                                } else {
                                    //强制更新
                                    SPUtils.getInstance().put(Constant.isUpdate, 1);
                                }
                                SPUtils.getInstance().put(Constant.APPDOWNLOADPATH, entry.getUrl());
                                show(activity.getFragmentManager(), entry.getSummary(), entry.getUrl());
                            }
                        }

                        @Override
                        public void onFailed(String result, String msg, String e) {
                        }
                    });

        }
    }

    /**
     * Shows a non-cancelable update dialog with the given summary, in the Holo dialog theme
     * without an action bar.
     */
    public static void show(FragmentManager fragmentManager, String content, String url) {
        ShowDialogUpdate showDialogUpdate = new ShowDialogUpdate();
        showDialogUpdate.setCancelable(false);
        showDialogUpdate.setMessage("版本更新", content);
        showDialogUpdate.setStyle(android.R.style.Theme_Holo_Dialog_NoActionBar, 0);
        showDialogUpdate.shows(fragmentManager, "");
    }
}

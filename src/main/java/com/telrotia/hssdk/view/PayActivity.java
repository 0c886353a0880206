package com.telrotia.hssdk.view;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bytedance.applog.GameReportHelper;
import com.gism.sdk.GismEventBuilder;
import com.gism.sdk.GismSDK;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrotia.hssdk.Constant;
import com.telrotia.hssdk.blankj.DeviceUtils;
import com.telrotia.hssdk.blankj.LogUtils;
import com.telrotia.hssdk.blankj.SPUtils;
import com.telrotia.hssdk.entity.HSUserInfo;
import com.telrotia.hssdk.entity.OrderInfo;
import com.telrotia.hssdk.entity.TTEntry;
import com.telrotia.hssdk.http.HttpCallBack;
import com.telrotia.hssdk.http.HttpUtil;
import com.telrotia.hssdk.notproguard.HSSDK;
import com.telrotia.hssdk.notproguard.PhoneDataUtil;
import com.telrotia.hssdk.util.CommonUtils;
import com.telrotia.hssdk.util.ResourceUtil;
import com.iqiyi.qilin.trans.QiLinTrans;
import com.qq.gdt.action.GDTAction;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Short-lived activity: it is finished either by a guard in onCreate or by onActivityResult, while
 * the order polling it starts keeps running through HTTP callbacks and handler posts.
 */
public class PayActivity extends Activity {

    /**
     * Holds the 20-second checkOrder2 retries; cleared on a paid status, when the retry limit is
     * hit and in onDestroy.
     */
    private Handler handlerStop;
    /**
     * Holds the 20-second touTiaoPayNew2 retries; cleared on an HTTP failure, when the retry limit
     * is hit and in onDestroy.
     */
    private Handler handlerTTStop;
    /**
     * In-memory copy of the map persisted under Constant.TT_TEMP, keyed by order number;
     * removeMapOrder and saveMapOrder reload it from preferences before each change, so it
     * reflects the last write.
     */
    Map<String, TTEntry> orderMap;
    /**
     * Overwritten in onCreate from the "pay_type" extra, so it is null when the caller omits that
     * extra; it is sent to GameReportHelper and callBackDataTT and stored in each TTEntry.
     */
    private String payType = "unknown";
    /**
     * Order id used by every status query and report; taken from the "oid" extra or cut out of the
     * page URL in onCreate.
     */
    private String orderNum = "";
    /**
     * Last "count_timestamp" string; used as the default for uploadEvery's preference lookup and
     * replaced by saveUpload.
     */
    String isUpTime="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and the WebView are looked up by resource name, so the host app must provide
        // "act_pay" and "web_view".
        setContentView(ResourceUtil.getLayoutId(getApplicationContext(), "act_pay"));
        handlerStop = new Handler();
        handlerTTStop = new Handler();
        orderMap = new HashMap<>();
        WebView webView = (WebView) findViewById(ResourceUtil.getId(getApplicationContext(), "web_view"));
        // Alpha 0 keeps the page invisible; it is only loaded so that it redirects to a payment
        // app scheme.
        webView.setAlpha(0);
        Log.d("PayActivity", "PayActivity");
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        // App cache, database and geolocation storage go to private directories of this app,
        // created by getDir if missing.
        webSettings.setAppCachePath(getDir("appcache", Context.MODE_PRIVATE).getPath());
        webSettings.setDatabasePath(getDir("databases", Context.MODE_PRIVATE).getPath());
        webSettings.setGeolocationDatabasePath(getDir("geolocation", Context.MODE_PRIVATE).getPath());
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // The mixed-content setter exists only from API 21, hence the version check; with it, http
        // resources inside an https page still load.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        payType = getIntent().getStringExtra("pay_type");
        webView.setWebViewClient(new WebViewClient() {
            // Guards against launching the external app twice when the page redirects to a payment
            // scheme more than once.
            private boolean isLoadUrl = false;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.dTag("ssssssssss",url);
                // Only these two scheme prefixes are intercepted; any other URL falls through to
                // the default client, which returns false and lets the WebView load it.
                if (url.startsWith("weixin://wap/pay?") ||
                        url.startsWith("alipays://")) {
                    // When the target app is missing the activity shows a toast and closes, and
                    // returns true so the WebView never tries to load the unknown scheme.
                    if (url.startsWith("weixin://wap/pay?") &&
                        !isWeixinAvilible(PayActivity.this)) {
                        CommonUtils.showToast("您未安装微信");
                        finish();
                        return true;
                    } else if (url.startsWith("alipays://") &&
                        !isAliPayInstalled(PayActivity.this)) {
                        CommonUtils.showToast("您未安装支付宝");
                        finish();
                        return true;
                    }
                    if (!isLoadUrl) {
                        isLoadUrl = true;
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            // onActivityResult does not check this request code, so any result
                            // coming back to this activity starts the order polling.
                            startActivityForResult(intent, 446);
                    }
                    // Returns true on repeat redirects too, so a scheme URL is never loaded in the
                    // WebView even after the app was launched.
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
        });
        Map<String, String> extraHeaders = new HashMap<>();
        // Extra headers passed to loadUrl apply to this first request only, not to the redirects
        // the page makes.
        extraHeaders.put("Referer","https://www.paysdk.example");
        String url = getIntent().getStringExtra("url");
        String scheme = url == null ? null : Uri.parse(url).getScheme();
        // A null URL or any scheme other than http or https closes the activity before anything
        // loads; for example a file: URL is finished here, and orderNum stays empty.
        if (!"https".equalsIgnoreCase(scheme) && !"http".equalsIgnoreCase(scheme)) {
            finish();
            return;
        }
        webView.loadUrl(url, extraHeaders);
        orderNum = getIntent().getStringExtra("oid");
        if (orderNum == null) {
            // Without an "oid" extra the URL must contain both encoded markers. The start index
            // skips the 17 characters of "trade_no%22%3A%22", and the end is the start of
            // "%22%2C%22total_amount", so only the encoded value between them is kept.
            orderNum = url.substring(url.indexOf("trade_no%22%3A%22") + 17, url.indexOf("%22%2C%22total_amount"));
        }
        Log.e("p_num", orderNum);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every pending retry runnable on both handlers so none of them fires after
        // destruction.
        if (handlerStop != null) handlerStop.removeCallbacksAndMessages(null);
        if (handlerTTStop != null) handlerTTStop.removeCallbacksAndMessages(null);
    }
    /**
     * Counts checkOrder2 retries: while it is below 6 a retry runs and then it is incremented.
     * Starting from 1 that gives five retries, after which it is reset to 0.
     */
    private int queryNum = 1;
    /**
     * Counts touTiaoPayNew2 retries: while it is at most 5 a retry runs. Starting from 1 that
     * gives five retries, after which it is reset to 0.
     */
    private int queryNumTT = 1;
    /**
     * true不处理，false处理
     * 当天已上报次数达到3次时返回true
     */
    private boolean uploadEvery(){
        // The value is "count_millis" under the key uid+"_IS_UP_NEW". For example "2_<today's
        // millis>" gives count 2, which is below 3, so the method returns false and reporting goes
        // ahead; "3_<today's millis>" returns true and reporting is skipped.
        String upTime = SPUtils.getInstance().getString(HSUserInfo.getCurrentUser().getUid()+"_IS_UP_NEW",isUpTime);
        Log.e("uploadEvery1",upTime);
        boolean isBoolean = true;
        if ("".equals(upTime)){
            isBoolean = false;
        }else{
            // A non-empty value must contain "_" followed by a number, otherwise the index or the
            // parse throws.
            String[] split =  upTime.split("_");
            long aLong =Long.parseLong(split[1]);
            int i = Integer.parseInt(split[0]);
            boolean today = DateUtils.isToday(aLong);
            if (today==false){
                // A value from an earlier day counts as no reports; clearing the field stops it
                // from serving as the lookup default again.
                isUpTime = "";
                isBoolean = false;
            }else{
                if (i<3){
                    isBoolean = false;
                }
            }
        }
        Log.e("uploadEvery2",""+isBoolean);
        return isBoolean;
    }

    /**
     * 保存 次数_当前的时间戳
     */
    private void saveUpload(){
        isUpTime = SPUtils.getInstance().getString(HSUserInfo.getCurrentUser().getUid()+"_IS_UP_NEW");
        // An empty value or a value from an earlier day restarts the count at 1. Otherwise the
        // count is raised by one and the timestamp refreshed; for example "2_t" from today becomes
        // "3_now", after which uploadEvery returns true for the rest of the day.
        if ("".equals(isUpTime) || !DateUtils.isToday(Long.parseLong(isUpTime.split("_")[1]))){
            isUpTime = "1_"+System.currentTimeMillis();
        }else{
            String[] split =  isUpTime.split("_");
            int i = Integer.parseInt(split[0]);
            int j = i+1;
            Log.e("uploadEvery3","次数："+j);
            isUpTime=j+"_"+System.currentTimeMillis();
        }
        Log.e("uploadEvery4",""+isUpTime);
        SPUtils.getInstance().put(HSUserInfo.getCurrentUser().getUid()+"_IS_UP_NEW",isUpTime);
    }

    /**
     * Runs one status query. It is skipped when today's report limit is reached, and it continues
     * into checkOrder2 only when isGDT is set and the order is not yet paid.
     */
    private void checkOrder() {
        boolean isUp = uploadEvery();
        if (isUp){//符合条件的不上传
            Log.e("uploadEvery5","checkOrder  do_pay");
            return;
        }else{
            Log.e("checkOrder", "no_pay: "+orderNum);
            String aut = "youku";
            // Later flags override earlier ones: isJRTT beats isAQY, and isAQY beats isGDT. For
            // example, with isGDT and isAQY both set the type becomes "youku_aqy"; with none set
            // it stays "youku".
            if (SPUtils.getInstance().getBoolean("isGDT")){
                aut = "youku_uc";
            }
            if (SPUtils.getInstance().getBoolean("isAQY")){
                aut = "youku_aqy";
            }
            if (SPUtils.getInstance().getBoolean("isJRTT")){
                aut = "youku_jrtt";
            }
            HttpUtil.url("https://www.paysdk.example/mobile/Tracks/youkuOrder")
                    .add("cid", HSSDK.getMid())
                    .add("oid",orderNum)
                    .add("type", aut)
                    .post(new HttpCallBack() {
                        @Override
                        public void onSuccess(String response, String data) {
                            // The whole response body is parsed into OrderInfo; a pay_status of
                            // "1" is treated as paid, and any other value as not yet paid.
                            OrderInfo orderInfo = new Gson().fromJson(response, OrderInfo.class);
                            PhoneDataUtil.mobileData();
                            if ("1".equals(orderInfo.getPay_status())) {
                                // Cancels any retry still queued on handlerStop, because the order
                                // is now confirmed.
                                handlerStop.removeCallbacksAndMessages(null);
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    // The money string is converted to cents with BigDecimal:
                                    // "6.00" gives 600, and "0.015" gives 1.5, which intValue
                                    // truncates to 1.
                                    jsonObject.put("value", new BigDecimal(orderInfo.getMoney()).multiply(new BigDecimal(100)).intValue());
                                    jsonObject.put("currency", "CNY");
                                    jsonObject.put("success", true);
                                    jsonObject.put("orderNum", orderNum);
                                    // Each SDK report is gated by its own preference flag, so any
                                    // combination of them can fire for one payment.
                                    if (SPUtils.getInstance().getBoolean("isGDT")) GDTAction.logAction("PURCHASE", jsonObject);
                                    if (SPUtils.getInstance().getBoolean("isGism", false)) {
                                        // With isACT set the pay event goes straight to GismSDK;
                                        // without it, queryIsAct asks the server whether and when
                                        // to report.
                                        if (SPUtils.getInstance().getBoolean("isACT",false)) {
                                            GismSDK.onEvent(GismEventBuilder
                                                    .onPayEvent()
                                                    .isPaySuccess(true)
                                                    .payAmount(new BigDecimal(orderInfo.getMoney()).floatValue())
                                                    .build());
                                        }else {
                                            queryIsAct(orderInfo.getMoney(),orderNum);
                                        }
                                    }
                                    if (SPUtils.getInstance().getBoolean("isAQY", false)) {
                                        try {
                                            JSONObject payObj = new JSONObject();
                                            payObj.put("money", orderInfo.getMoney());
                                            QiLinTrans.uploadTrans("purchase", payObj);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // The server callback and the daily count update happen only
                                    // for a paid order, once the SDK reports have been made.
                                    callBackData(jsonObject.toString());
                                    saveUpload();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else if (orderInfo.getPay_status().equals("0")) {
                                if (SPUtils.getInstance().getBoolean("isGDT")) checkOrder2();
                            } else {
                                if (SPUtils.getInstance().getBoolean("isGDT")) checkOrder2();
                            }
                        }

                        @Override
                        public void onFailed(String response, String data, String msg) {
                            // A failed request ends the chain; nothing is retried here.
                            super.onFailed(response, data, msg);
                        }
                    });
        }
    }

    /**
     * Repeats the checkOrder query with the type limited to "youku" or "youku_uc", reports only to
     * GDTAction on success, and otherwise reschedules itself. The daily limit is checked again on
     * every retry.
     */
    private void checkOrder2() {
        boolean isUp = uploadEvery();
        if (isUp){//符合条件的不上传
            Log.e("checkOrder","checkOrder2   do_pay");
        }else{
            Log.e("checkOrder2", "no_pay: "+orderNum);
            String aut = "youku";
            if (SPUtils.getInstance().getBoolean("isGDT")){
                aut = "youku_uc";
            }
            HttpUtil.url("https://www.paysdk.example/mobile/Tracks/youkuOrder")
                    .add("cid", HSSDK.getMid())
                    .add("oid",orderNum)
                    .add("type", aut)
                    .post(new HttpCallBack() {
                        @Override
                        public void onSuccess(String response, String data) {
                            OrderInfo orderInfo = new Gson().fromJson(response, OrderInfo.class);
                            if ("1".equals(orderInfo.getPay_status())) {
                                handlerStop.removeCallbacksAndMessages(null);
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("value", new BigDecimal(orderInfo.getMoney()).multiply(new BigDecimal(100)).intValue());
                                    jsonObject.put("currency", "CNY");
                                    jsonObject.put("success", true);
                                    jsonObject.put("orderNum", orderNum);
                                    if (SPUtils.getInstance().getBoolean("isGDT")) GDTAction.logAction("PURCHASE", jsonObject);
                                    callBackData(jsonObject.toString());
                                    saveUpload();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else if (orderInfo.getPay_status().equals("0")) {
                                // Each retry waits 20000 ms, so five retries add about 100 seconds
                                // after the first checkOrder2 call.
                                handlerStop.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (queryNum < 6) {
                                            checkOrder2();
                                            queryNum++;
                                        } else {
                                            handlerStop.removeCallbacksAndMessages(null);
                                            // The counter goes back to 0 rather than 1, so a later
                                            // chain in the same activity gets six retries.
                                            queryNum = 0;
                                        }
                                    }
                                }, 20000);
                            } else {
                                handlerStop.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (queryNum < 6) {
                                            checkOrder2();
                                            queryNum++;
                                        } else {
                                            handlerStop.removeCallbacksAndMessages(null);
                                            queryNum = 0;
                                        }
                                    }
                                }, 20000);
                            }
                        }
                        @Override
                        public void onFailed(String response, String data, String msg) {
                            super.onFailed(response, data, msg);
                        }
                    });

        }
    }

    /**
     * Sends the purchase JSON built by the checkOrder methods along with uid, mid and gid; the
     * response is only logged.
     */
    private void callBackData(String str) {
        HttpUtil.url("https://www.paysdk.example/mobile/?ct=tracks&ac=sdkCallback")
                .add("uid", HSUserInfo.getCurrentUser().getUid())
                .add("mid",HSSDK.getMid())
                .add("gid", HSSDK.getAppid())
                .add("info", str)
                .post(new HttpCallBack() {
                    @Override
                    public void onSuccess(String response, String data) {
                        LogUtils.d("checkOrder: success");
                    }
                });
    }
    /**
     * First status query for the isJRTT path. It does not consult the daily limit. A paid order is
     * reported to GameReportHelper and the server, then removed from the persisted map.
     */
    private void touTiaoPayNew() {
        HttpUtil.url("https://www.paysdk.example/mobile/toutiao/checkOrder")
                .add("cid", HSSDK.getMid())
                .add("oid", orderNum)
                .post(new HttpCallBack() {
                    @Override
                    public void onSuccess(String response, String data) {
                        OrderInfo orderInfo = new Gson().fromJson(response, OrderInfo.class);
                        if ("1".equals(orderInfo.getPay_status())) {
                            PhoneDataUtil.mobileData();
                            Log.e("TeaLog", response);
                            // The amount is passed in whole units truncated by intValue, so "6.50"
                            // is sent as 6, unlike the cents used in checkOrder.
                            GameReportHelper.onEventPurchase("money", "yuanbao", orderNum, 1, payType, "¥",
                                    true, new BigDecimal(orderInfo.getMoney()).intValue());
                            callBackDataTT(response);
                            removeMapOrder(orderNum);
                        } else if (orderInfo.getPay_status().equals("0")) {
                            // Any unpaid status goes straight to touTiaoPayNew2 with no delay;
                            // only the later retries wait 20 seconds.
                            touTiaoPayNew2();
                        } else {
                            touTiaoPayNew2();
                        }
                    }

                    @Override
                    public void onFailed(String response, String data, String msg) {
                        Log.e("TeaLog", response+"---"+msg+"--"+data);
                        // On a failed request the pending TT retries are cleared and the chain
                        // stops.
                        handlerTTStop.removeCallbacksAndMessages(null);
                    }
                });
    }
    /**
     * Retry step of the isJRTT path. Each status query either confirms payment or posts another
     * attempt, and the persisted retry count is updated as it goes.
     */
    private void touTiaoPayNew2() {
        Log.e("TeaLog_pay",queryNumTT + "-" + System.currentTimeMillis());
        HttpUtil.url("https://www.paysdk.example/mobile/toutiao/checkOrder")
                .add("cid", HSSDK.getMid())
                .add("oid", orderNum)
                .post(new HttpCallBack() {
                    @Override
                    public void onSuccess(String response, String data) {
                        OrderInfo orderInfo = new Gson().fromJson(response, OrderInfo.class);
                        if ("1".equals(orderInfo.getPay_status())) {
                            Log.e("TeaLog", response);
                            GameReportHelper.onEventPurchase("money", "yuanbao", orderNum, 1, payType, "¥",
                                    true, new BigDecimal(orderInfo.getMoney()).intValue());
                            callBackDataTT(response);
                            removeMapOrder(orderNum);
                        } else if (orderInfo.getPay_status().equals("0")) {
                            handlerTTStop.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // While queryNumTT is at most 5 a new query runs, then the
                                    // counter is raised and stored; for example, after the first
                                    // retry the entry is saved with num 2.
                                    if (queryNumTT <= 5) {
                                        touTiaoPayNew2();
                                        queryNumTT++;
                                        saveMapOrder(orderNum, queryNumTT);
                                    } else {
                                        // At the limit this status-"0" branch leaves the persisted
                                        // entry in place, whereas the other-status branch below
                                        // also removes it.
                                        handlerTTStop.removeCallbacksAndMessages(null);
                                        queryNumTT = 0;
                                    }
                                }
                            }, 20000);
                        } else {
                            handlerTTStop.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (queryNumTT <= 5) {
                                        touTiaoPayNew2();
                                        queryNumTT++;
                                        saveMapOrder(orderNum, queryNumTT);
                                    } else {
                                        handlerTTStop.removeCallbacksAndMessages(null);
                                        queryNumTT = 0;
                                        removeMapOrder(orderNum);
                                    }
                                }
                            }, 20000);
                        }
                    }

                    @Override
                    public void onFailed(String response, String data, String msg) {
                        Log.e("TeaLog", response+"---"+msg+"--"+data);
                        handlerTTStop.removeCallbacksAndMessages(null);
                    }
                });
    }
    /**
     * Forwards the raw status response together with payType and orderNum to the server's activate
     * endpoint; the reply is only logged.
     */
    private void callBackDataTT(String str) {
        HttpUtil.url("https://www.paysdk.example/mobile/toutiao/activate")
                .add("uid", HSUserInfo.getCurrentUser().getUid())
                .add("info", str)
                .add("type", "pay")
                .add("pay_type", payType)
                .add("order_id", orderNum)
                .post(new HttpCallBack() {
                    @Override
                    public void onSuccess(String response, String data) {
                        LogUtils.d("checkOrder: success");
                    }
                });
    }

    /**
     * The parameter shadows the field of the same name. TT_TEMP must already hold a JSON map,
     * which onActivityResult writes under isJRTT before polling starts; the key is removed and the
     * map is written back.
     */
    private void removeMapOrder(String orderNum) {
        Log.e("removeMap",orderNum);
        //已上报或不再查询的订单移出缓存
        orderMap = new Gson().fromJson(SPUtils.getInstance().getString(Constant.TT_TEMP,""),new TypeToken<HashMap<String, TTEntry>>() {}.getType());
        Log.e("removeMap1", orderMap.size() + "");
        orderMap.remove(orderNum);
        SPUtils.getInstance().put(Constant.TT_TEMP,new Gson().toJson(orderMap));
        Log.e("removeList2", orderMap.size()+"");
        Log.e("remove",orderNum);
    }
    /**
     * Only updates an order that is already in the persisted map: num 5 or more removes it, while
     * a lower num replaces the entry with that count and the current payType. An empty map or an
     * absent key is written back unchanged.
     */
    private void saveMapOrder(String orderNum, int num) {
        Log.e("saveMap",orderNum);
        //缓存键值对
        String orderListStr = SPUtils.getInstance().getString(Constant.TT_TEMP,"");
        orderMap = new Gson().fromJson(orderListStr,new TypeToken<HashMap<String, TTEntry>>() {}.getType());
        Log.e("saveMap1", orderMap.size()+"");
        if (orderMap.size() > 0) {
            if (orderMap.containsKey(orderNum)) {
                if (num>=5){
                    orderMap.remove(orderNum);
                }else{
                    TTEntry orderInfo = new TTEntry();
                    orderInfo.setNum(num);
                    orderInfo.setOrderNum(orderNum);
                    orderInfo.setPayType(payType);
                    orderMap.put(orderNum,orderInfo);
                }
            }
        }
        SPUtils.getInstance().put(Constant.TT_TEMP,new Gson().toJson(orderMap));
        Log.e("temp",SPUtils.getInstance().getString(Constant.TT_TEMP,""));
        Log.e("saveMap2", orderMap.size()+"");
    }
    /**
     * 检查是否安装支付宝
     */
    public static boolean isAliPayInstalled(Context context) {
        // Checks whether any installed activity can handle an alipays: URI, which is the scheme
        // the WebView client hands off.
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }
    /**
     * Scans every installed package for the "com.tencent.mm" package name and returns false when
     * the list is null or has no match.
     */
    public static boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pInfo = packageManager.getInstalledPackages(0);
        if (pInfo != null) {
            for (int i = 0; i < pInfo.size(); i++) {
                String pn = pInfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("ssssssssssss", resultCode + "--" + (resultCode == RESULT_OK));
        if (SPUtils.getInstance().getBoolean("isGism", false) || SPUtils.getInstance().getBoolean("isAQY", false) || SPUtils.getInstance().getBoolean("isJRTT", false) || SPUtils.getInstance().getBoolean("isGDT", false)) {
            if (SPUtils.getInstance().getBoolean("isJRTT", false)) {
                Map<String, TTEntry> orderListMap = new HashMap<>();
                String str = SPUtils.getInstance().getString(Constant.TT_TEMP,"");
                LogUtils.e(str);
                // An empty TT_TEMP starts a new map, so Gson never parses an empty string here.
                if (!str.equals("")) {
                    orderListMap = new Gson().fromJson(str,new TypeToken<HashMap<String, TTEntry>>() {}.getType());
                }
                TTEntry orderInfo = new TTEntry();
                orderInfo.setNum(0);
                orderInfo.setOrderNum(orderNum);
                orderInfo.setPayType(payType);
                // The new entry starts at num 0, and any earlier entry for the same order number
                // is replaced.
                orderListMap.put(orderNum,orderInfo);
                SPUtils.getInstance().put(Constant.TT_TEMP,new Gson().toJson(orderListMap));
                LogUtils.e(orderListMap);
            }
            // The 10-second sleep runs on a new thread so the main thread is not blocked before
            // the first status query.
            new Thread(new Runnable() {
                public void run(){
                    try {
                        Thread.sleep(10000);
                        if (SPUtils.getInstance().getBoolean("isJRTT", false)) {
                            touTiaoPayNew();
                        } else {
                            checkOrder();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
        finish();
    }
    /**
     * Asks the server how to report a Gism purchase when isACT is not set. is_pay values "0", "1",
     * "2" and "4" map to cases 0 to 3; any other value leaves -1 and nothing happens.
     */
    private void queryIsAct(String payMoney,String oid) {
        HttpUtil.url(Constant.youkuSdkOrder).add("mid",HSSDK.getMid()).add("oid",oid).add("android_id", DeviceUtils.getAndroidID()).post(new HttpCallBack() {
            @Override
            public void onSuccess(String response, String data) {
                LogUtils.e("上报激活数据");
                try {
                    JSONObject object = new JSONObject(response);
                    String isActivation = object.get("is_activation").toString();
                    String isPay = object.get("is_pay").toString();
                    // The server gives time in seconds; multiplying by 1000 gives the sleep in
                    // milliseconds, so 5 becomes 5000.
                    int time = object.getInt("time") * 1000;
                    int type = -1;
                    switch (isPay) {
                        case "0":
                            type = 0;
                            break;
                        case "1":
                            type = 1;
                            break;
                        case "2":
                            type = 2;
                            break;
                        case "4":
                            type = 3;
                            break;
                    }
                    switch (type) {
                        case 0://不用支付
                            Log.d("MainActivity", "不用支付");
                            break;
                        case 1://1可支付
                            Log.d("MainActivity","1可支付");
                            // When is_activation is "1", GismSDK.onLaunchApp is called first and
                            // the pay event follows after the server's delay; when it is "2", the
                            // pay event is sent at once.
                            if (isActivation.equals("1")) {
                                GismSDK.onLaunchApp();
                                newThread(time,payMoney);
                            }
                            if (isActivation.equals("2")) {
                                GismSDK.onEvent(GismEventBuilder.onPayEvent().isPaySuccess(true).payAmount(new BigDecimal(payMoney).floatValue()).build());
                            }
                            break;
                        case 2://已支付
                            Log.d("MainActivity", "2已支付");
                            // An is_pay of "2" stores isGism as true and sends no pay event.
                            SPUtils.getInstance().put("isGism",true);
                            break;
                        case 3://信息错误
                            Log.d("MainActivity", "信息错误");
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Sleeps for the given number of milliseconds on a new thread, then sends one successful pay
     * event with the amount parsed from payMoey; an interrupt skips the event.
     */
    public void newThread(final int time, final String payMoey) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Thread.sleep(time);
                    LogUtils.e("上报支付数据成功");
                    GismSDK.onEvent(GismEventBuilder.onPayEvent().isPaySuccess(true).payAmount(new BigDecimal(payMoey).floatValue()).build());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}

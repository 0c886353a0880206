/*
 * Shows a timed activity page in a dialog fragment. The ActivityData comes from the fragment
 * arguments, and its URL is loaded into a WebView after the current user's uid and token are set
 * as cookies; onStart sizes the window as a percentage of the screen. Page links that contain
 * either pay query string go to interceptPay. It loads them in a hidden second WebView, sends
 * weixin scheme links to an external activity and hands other links to the PayTask interceptor.
 * When a cancel or success result comes back, the page is reloaded through the handler. Closing by
 * the back key, the close image or the page's finish call plays a shrink animation, posts a
 * monitor report and dismisses after 500 ms.
 */
package com.telrotia.hssdk.view;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.telrotia.hssdk.blankj.ConvertUtils;
import com.telrotia.hssdk.blankj.LogUtils;
import com.telrotia.hssdk.blankj.SPUtils;
import com.telrotia.hssdk.blankj.ScreenUtils;
import com.telrotia.hssdk.blankj.ViewUtils;
import com.telrotia.hssdk.entity.HSUserInfo;
import com.telrotia.hssdk.entity.TimeFloatMore;
import com.telrotia.hssdk.http.HttpCallBack;
import com.telrotia.hssdk.http.HttpUtil;
import com.telrotia.hssdk.notproguard.HSLoginInfo;
import com.telrotia.hssdk.notproguard.HSSDK;
import com.telrotia.hssdk.notproguard.UserServerInfo;
import com.telrotia.hssdk.util.CommonUtils;
import com.telrotia.hssdk.util.ResourceUtil;

/**
 * weburl and diaTimeFloat are filled twice: once in showAllowingStateLoss and again from the
 * argument Bundle in onCreateView, so a fragment recreated by the system rebuilds from the Bundle
 * alone.
 */
public class MyDialogWebViewMore extends MyDiagFragment {
    private String weburl;
  View view;

    WebView dialog_webview;
    ImageView closeView;
    TimeFloatMore.ActivityData diaTimeFloat;
    /**
     * Holds this fragment so that the delayed Runnable in closeUpload can dismiss it.
     */
    MyDialogWebViewMore myDialogWebView;

    /**
     * Hidden WebView created anew for each intercepted pay URL. It is destroyed when the next
     * interception starts, when request 446 returns, on a main-frame HTTP error and in onDestroy.
     */
    WebView payWebView;
    private static long lastClickTime;
    /**
     * Built in onCreateView; the pay callbacks in interceptPay send it messages so that the
     * activity page reloads after a pay result.
     */
    private Handler handler;

    /**
     * The no-title feature is requested before the view is inflated, because a window feature must
     * be requested before content is added. getArguments() must carry the "data" entry that
     * showAllowingStateLoss stores, or the lookup below has nothing to read.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        diaTimeFloat = (TimeFloatMore.ActivityData) getArguments().getSerializable("data");//重建后从参数取回活动
        weburl = diaTimeFloat.getUrl();

        // Each of the four codes reloads weburl, so the activity page shows fresh state after a
        // pay result. Returning false lets Handler's own handleMessage run as well.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 11) {
                    dialog_webview.loadUrl(weburl);
                } else if (msg.what == 22) {
                    dialog_webview.loadUrl(weburl);
                } else if (msg.what == 33) {
                    dialog_webview.loadUrl(weburl);
                } else if (msg.what == 44) {
                    dialog_webview.loadUrl(weburl);
                }
                return false;
            }
        });
        // The back key is consumed so that the dialog closes through closeUpload, with its
        // animation and report, and not through the default cancel.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    closeUpload();
                    return true;
                }
                return false;
            }
        });
        // The layout and view ids are resolved by resource name, so the "my_dialog_activity"
        // layout must contain views named dialog_webview and close_web.
        view = inflater.inflate(ResourceUtil.getLayoutId(getActivity().getApplicationContext(), "my_dialog_activity"), container, false);
        Log.e("ScreenUtils1:", diaTimeFloat.getPosition_left() + "===" + diaTimeFloat.getPosition_top());
        // Plays the opening animation: a scale from 0 to 1 about the view's centre over 500 ms.
        view.startAnimation(animSetting(true));
        myDialogWebView = this;
        dialog_webview = view.findViewById(ResourceUtil.getId(HSSDK.getContext(), "dialog_webview"));
        closeView = view.findViewById(ResourceUtil.getId(HSSDK.getContext(), "close_web"));
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeUpload();
            }
        });


        dialog_webview.setBackgroundColor(Color.TRANSPARENT); // Transparent
        dialog_webview.setHorizontalScrollBarEnabled(false); // Remove horizontal bar
        dialog_webview.setVerticalScrollBarEnabled(false); // Remove vertical bar
        dialog_webview.setScrollContainer(false);

        WebSettings webSettings = dialog_webview.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setAppCacheEnabled(true);

        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);

        webSettings.setAllowContentAccess(true); // 是否可访问Content Provider的资源，默认值 true
        webSettings.setAllowFileAccess(true);    // 是否可访问本地文件，默认值 true

        webSettings.setGeolocationEnabled(true);

        webSettings.setAppCacheMaxSize(Long.MAX_VALUE); // Express the maximum cache capacity
        webSettings.setAppCachePath(HSSDK.getContext().getDir("appcache", Context.MODE_PRIVATE).getPath());
        webSettings.setDatabasePath(HSSDK.getContext().getDir("databases", Context.MODE_PRIVATE).getPath());
        webSettings.setGeolocationDatabasePath(HSSDK.getContext().getDir("geolocation", Context.MODE_PRIVATE).getPath());

        // Exposes JsInterface to page scripts as the global hsWanAndroid object; only its
        // @JavascriptInterface methods can be called from the page.
        dialog_webview.addJavascriptInterface(new JsInterface(), "hsWanAndroid");

        // Plugin
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        dialog_webview.setWebChromeClient(new WebChromeClient() {

        });
        // The cookies are set before loadUrl, so the first request for weburl already carries uid
        // and token.
        synCookies(weburl);
        dialog_webview.loadUrl(weburl);

        dialog_webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.dTag("ssssssssss",url);
                if (url.contains("?ct=alipay&ac=pay") || url.contains("?ct=gamePay&ac=wxWapDoPay")) {
                    interceptPay(url);
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

        });


        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("onActivityResult:", "onActivityResult");
        if (requestCode == 446) {
            if (payWebView != null) {
                payWebView.destroy();
            }
        }
    }

    /**
     * Sizes the window before super.onStart shows it. Width and height are screen pixels times a
     * percentage, using integer division: a 1079 px wide screen with open_width 75 gives 1079 * 75
     * / 100 = 809 px. The dialog is centred.
     */
    public void onStart() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        Window dialogWindow = getDialog().getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Log.e("ScreenUtils:", ScreenUtils.getScreenWidth() + "===" + ScreenUtils.getScreenHeight());
        lp.width = ScreenUtils.getScreenWidth() * diaTimeFloat.getOpen_width() / 100;
        lp.height = ScreenUtils.getScreenHeight() * diaTimeFloat.getOpen_height() / 100;
        Log.e("ScreenUtils:", lp.width + "===" + lp.height);
        Log.e("ScreenUtils:", ConvertUtils.dp2px(lp.width) + "===" + ConvertUtils.dp2px(lp.height));
        Log.e("ScreenUtils:", ConvertUtils.px2dp(lp.width) + "===" + ConvertUtils.px2dp(lp.height));
        lp.gravity = Gravity.CENTER;
        getDialog().getWindow().setAttributes(lp);
        super.onStart();
    }

    /**
     * Stores the data in the arguments so that onCreateView can read it after recreation.
     * commitAllowingStateLoss lets the dialog be added even after the activity has saved its
     * state, at the risk of losing that transaction if the state is restored.
     */
    public void showAllowingStateLoss(FragmentManager manager, String tag, TimeFloatMore.ActivityData data) {
        this.weburl = data.getUrl();
        this.diaTimeFloat = data;
        Bundle args = new Bundle();
        args.putSerializable("data", data);
        setArguments(args);
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }


    /**
     * Sets two cookies for the URL's host, "uid=" and "token=", taken from
     * HSUserInfo.getCurrentUser(), which must not be null. CookieSyncManager is created and synced
     * so the cookies also persist on platform versions that need it.
     */
    public void synCookies(String url) {
        //noinspection deprecation
        CookieSyncManager.createInstance(HSSDK.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        HSUserInfo userInfo = HSUserInfo.getCurrentUser();
        cookieManager.setCookie(url, "uid=" + userInfo.getUid());
        cookieManager.setCookie(url, "token=" + userInfo.getToken());
        CookieSyncManager.getInstance().sync();
    }

    /**
     * If show is true, the view scales from 0 to 1; otherwise it scales from 1 to 0. Both pivot on
     * the centre and last 500 ms. The log line parses position_top, position_left, height and
     * width with Float.parseFloat, so these fields must hold numeric strings; otherwise a
     * NumberFormatException is thrown before any animation is built.
     */
    private ScaleAnimation animSetting(boolean show) {
        ScaleAnimation animation;
        Log.e("ScreenUtils1:", "+++" + Math.round(Float.parseFloat(diaTimeFloat.getPosition_top()) / ((ScreenUtils.getScreenHeight() * (Float.parseFloat(diaTimeFloat.getHeight()) / 100)) - 120) * 100) / 100.0f + "+++" + Math.round(Float.parseFloat(diaTimeFloat.getPosition_left()) / ((ScreenUtils.getScreenWidth() * (Float.parseFloat(diaTimeFloat.getWidth()) / 100)) - 140) * 100) / 100.0f + "+++" + show);
        if (show) {
            animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(500);//动画时长
        } else {
            animation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(500);
        }

        return animation;
    }

    /**
     * Starts the close animation, reports the visit and then dismisses. The report and the
     * dismissal both depend on the stored open time and open type for this user and activity.
     */
    private void closeUpload() {
        view.startAnimation(animSetting(false));
        UserServerInfo currentServerInfo = UserServerInfo.getCurrentServerInfo();
        long currentTimeMillis = System.currentTimeMillis();
        // The open time is stored in milliseconds under the key uid_activityId_openTimeMore.
        // end_time is the elapsed time in whole seconds: 90,400 ms since opening gives 90.
        long all_time = (SPUtils.getInstance().getLong(HSLoginInfo.getCurrentLoginInfo().getUid() + "_" + diaTimeFloat.getActivity_id()+ "_openTimeMore"));
        long end_time = (currentTimeMillis - all_time) / 1000;
        // A visit shorter than one second would report 0, so it is raised to 1.
        if(end_time == 0) {
            end_time = 1;
        }
        // The flag key uses only the activity id, while the count key below also includes the uid.
        // When the flag is true, type_NUM stays 0 and the stored count is not read.
        boolean type = (SPUtils.getInstance().getBoolean(diaTimeFloat.getActivity_id() + "_openTypeMore", false));
        Log.e("open_startTime", "all_time：" + all_time);
        Log.e("open_startTime", "end_time：" + end_time);
        Log.e("open_startTime", "type：" + type);
        int type_NUM =0;
        if(!type) {
            type_NUM = (SPUtils.getInstance().getInt( HSLoginInfo.getCurrentLoginInfo().getUid() + "_" +diaTimeFloat.getActivity_id()+ "_openTypeNumMore"));
        }
        Log.e("open_startTime", "type_NUM：" + type_NUM);

        // The report is posted only when is_monitor_click is 1 and the monitor URL is not empty;
        // that URL must not be null, because equals is called on it. Only a successful reply is
        // logged.
        if (diaTimeFloat.getIs_monitor_click() == 1 && !diaTimeFloat.getMonitor_click_url().equals("")) {
            HttpUtil.url(diaTimeFloat.getMonitor_click_url())
                    .add("activity_id", diaTimeFloat.getActivity_id())
                    .add("open_type", type_NUM)
                    .add("open_time", end_time + "")
                    .add("roleLevel", currentServerInfo.getRoleLevel())
                    .add("roleId", currentServerInfo.getRoleId())
                    .add("roleName", currentServerInfo.getRoleName())
                    .add("serverId", currentServerInfo.getServerId())
                    .post(new HttpCallBack() {

                        @Override
                        public void onSuccess(String data, String msg) {
                            Log.e("diaTimeFloat", data + "--" + msg);
                        }
                    });
        }
        // Dismiss once the close animation has played, on the main thread, and not once the dialog is gone
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The 500 ms wait matches the close animation length in animSetting, so the
                    // dialog disappears after the shrink has finished.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        // isAdded prevents dismissing a fragment that has already been removed,
                        // for example when the back key and the close image both fire.
                        if (isAdded()) myDialogWebView.dismissAllowingStateLoss();
                    }
                });
            }
        }).start();
    }
    @Override
    public void onDestroy() {

        super.onDestroy();
        clearCookies();
        dialog_webview.destroy();
        if (payWebView != null) {
            payWebView.destroy();
        }
    }
    public void dismiss() {
        super.dismiss();
    }
    @SuppressWarnings("deprecation")
    private void clearCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean aBoolean) {
                }
            });
        } else {
            cookieManager.removeAllCookie();
        }
    }

    private void interceptPay(String payUrl) {
        // A loading dialog is shown on the game activity until the pay URL is handed off or fails.
        AlertDialog loadingDialog = new AlertDialog.Builder(HSSDK.getGameActivity(), (ResourceUtil.getStyleId(HSSDK.getContext(), "LoadingDialog")))
                .setView(ResourceUtil.getLayoutId(HSSDK.getGameActivity(), "dialog_loading"))
                .create();
        loadingDialog.show();
        // Only one pay WebView exists at a time; any earlier one is destroyed before it is
        // replaced.
        if (payWebView != null) {
            payWebView.destroy();
        }
        payWebView = new WebView(HSSDK.getContext());
        payWebView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Alpha 0 keeps this WebView invisible; it exists only to follow the pay URL's redirects.
        payWebView.setAlpha(0);
        WebSettings webSettings = payWebView.getSettings();
        webSettings.setAllowFileAccess(true);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setAppCacheEnabled(true);

        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);

        webSettings.setAllowContentAccess(true); // 是否可访问Content Provider的资源，默认值 true
        webSettings.setAllowFileAccess(true);    // 是否可访问本地文件，默认值 true

        webSettings.setGeolocationEnabled(true);

        webSettings.setAppCacheMaxSize(Long.MAX_VALUE); // Express the maximum cache capacity
        webSettings.setAppCachePath(HSSDK.getContext().getDir("appcache", Context.MODE_PRIVATE).getPath());
        webSettings.setDatabasePath(HSSDK.getContext().getDir("databases", Context.MODE_PRIVATE).getPath());
        webSettings.setGeolocationDatabasePath(HSSDK.getContext().getDir("geolocation", Context.MODE_PRIVATE).getPath());

        // Plugin
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        payWebView.setWebViewClient(new WebViewClient() {
            // Becomes true once a weixin URL has been handed off, so later main-frame HTTP errors
            // no longer report a failure.
            private boolean isLoadUrl = false;

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                LogUtils.dTag("ssssssss","onReceivedHttpError:" + request.toString());
                // Only an HTTP error on the main frame before the handoff counts as a failed
                // payment: the loading dialog closes, a failure toast appears and the pay WebView
                // is destroyed.
                if (!isLoadUrl && request.isForMainFrame()) {
                    loadingDialog.cancel();
                    CommonUtils.showToast("支付失败，请重试");
                    payWebView.destroy();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.d("ssssssss",url);
                // A weixin scheme URL opens in an external app through ACTION_VIEW with request
                // code 446, and onActivityResult cleans up when that app returns.
                if (url.startsWith("weixin://wap/pay?")) {
                    isLoadUrl = true;
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivityForResult(intent, 446);
                    loadingDialog.cancel();
                    return true;
                } else {
                    // Any other URL is offered to PayTask.payInterceptorWithUrl. If the
                    // interceptor accepts it, the loading dialog closes and the result arrives
                    // later in onPayResult; if not, the URL loads normally in payWebView.
                    PayTask alipay = new PayTask(HSSDK.getGameActivity());
                    if (alipay.payInterceptorWithUrl(url, true, new H5PayCallback() {
                        @Override
                        public void onPayResult(final H5PayResultModel result) {
                            // 支付结果返回
                            ViewUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Result code 6001 shows the cancel toast and code 9000 the
                                    // success toast, and both reload the activity page through the
                                    // handler. Any other code does nothing here.
                                    if ("6001".equals(result.getResultCode())) {
                                        CommonUtils.showToast("支付取消");
                                        Message message = new Message();
                                        message.what = 11;
                                        message.obj = "支付取消";
                                        handler.sendMessage(message);
                                    } else if ("9000".equals(result.getResultCode())) {
                                        CommonUtils.showToast("支付成功");
                                        Message message = new Message();
                                        message.what = 33;
                                        message.obj = "支付成功";
                                        handler.sendMessage(message);
                                    }
                                }
                            });
                        }
                    })) {
                        loadingDialog.cancel();
                        return true;
                    } else {
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                }
            }
        });
        payWebView.setWebChromeClient(new WebChromeClient());
        payWebView.loadUrl(payUrl);
    }

    /**
     * Methods called from page scripts run on a WebView background thread, not on the main thread,
     * which is why finish switches threads before touching views.
     */
    class JsInterface {

        @JavascriptInterface
        public void finish() {
            Log.e("finish", "startAnimation");
            // js 回调不在主线程，切回主线程播放关闭动画
            ViewUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    closeUpload();
                }
            });
        }

        @JavascriptInterface
        public String appId() {
            return HSSDK.getAppid();
        }

        @JavascriptInterface
        public void goWallet() {
            Log.e("goWallet", "goWallet");
            startActivity(new Intent(HSSDK.getGameActivity(), WalletAct.class));
            finish();
        }

        @JavascriptInterface
        public void updateIcon() {
            Log.e("updateDialog", "updateDialog");
            GameDialogFragment.getIcon(2);
        }

    }
}

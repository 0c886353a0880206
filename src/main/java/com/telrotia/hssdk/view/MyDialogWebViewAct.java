/*
 * Shows a web page in a centred dialog sized from an icon configuration, and intercepts payment
 * pages so they load in a second, hidden WebView. The address and icon come in through
 * showAllowingStateLoss, which stores them as fragment arguments; onCreateView reads them back,
 * sets the user's uid and token cookies, and loads the page. When the page navigates to an Alipay
 * or WeChat payment URL, interceptPay opens that URL off-screen. Alipay results come back through
 * the Handler, which reloads the dialog's page; WeChat hands off to an external app, and
 * onActivityResult cleans up afterwards. Page scripts can close the dialog, read the app id, open
 * the wallet or refresh the icon through the JsInterface bridge.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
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
import com.telrotia.hssdk.blankj.ScreenUtils;
import com.telrotia.hssdk.blankj.ViewUtils;
import com.telrotia.hssdk.entity.GameIcon;
import com.telrotia.hssdk.entity.HSUserInfo;
import com.telrotia.hssdk.notproguard.HSSDK;
import com.telrotia.hssdk.util.CommonUtils;
import com.telrotia.hssdk.util.ResourceUtil;

/**
 * Dialog fragment whose page and size depend on the "weburl" and "icon" arguments, so it must be
 * shown through showAllowingStateLoss or given both arguments beforehand.
 */
public class MyDialogWebViewAct extends MyDiagFragment {

    View view;
    /**
     * Points back to this instance once onCreateView has run; closeUpload dismisses through it, so
     * closing before the view exists would dereference null.
     */
    MyDialogWebViewAct myDialogWebView;

    ImageView closeView;
    WebView dialog_webview;
    private String weburl;
    GameIcon.Icon diaTimeFloat;
    private Handler handler;
    WebView payWebView;
    /**
     * Static, so the 600 ms debounce on outside touches is shared by every instance of this
     * dialog.
     */
    private static long lastClickTime;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Treats a touch as outside when it lies more than the window touch slop beyond the decor
        // view's bounds. For example, with a slop of 16, x = -20 is outside and x = -10 is not.
        getDialog().getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                int slop = ViewConfiguration.get(HSSDK.getContext()).getScaledWindowTouchSlop();

                View decorView = getDialog().getWindow().getDecorView();//获取source的范围
                boolean isOutSide =
                        (x < -slop) || (y < -slop)
                                || (x > (decorView.getWidth() + slop))
                                || (y > (decorView.getHeight() + slop));

                //如果是点击了外部就返回true不让传递给下面的view
                if (isOutSide) {
                    // Debounces closing: a second outside touch within 600 ms of the last accepted
                    // one is still consumed but does not call closeUpload again.
                    if (System.currentTimeMillis() - lastClickTime > 600) {
                        lastClickTime = System.currentTimeMillis();
                        Log.e("onTouch", "onTouch");
                        closeUpload();
                    }

                }
                return isOutSide;
            }
        });
        super.onCreate(savedInstanceState);
        weburl = getArguments().getString("weburl");//重建后从参数取回地址和图标配置
        diaTimeFloat = (GameIcon.Icon) getArguments().getSerializable("icon");
        // Every message code takes the same branch body and reloads weburl in the dialog's
        // WebView. The pay callbacks send 11 on cancel and 33 on success, so the page shows the
        // updated state. Returning false leaves the message unhandled by the callback.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what== 11){
                    dialog_webview.loadUrl(weburl);
                }else if (msg.what== 22) {
                    dialog_webview.loadUrl(weburl);
                }else if (msg.what== 33) {
                    dialog_webview.loadUrl(weburl);
                } else if (msg.what== 44) {
                    dialog_webview.loadUrl(weburl);
                }
                return false;
            }
        });

        // Consumes the back key so it closes through closeUpload; any other key returns false and
        // follows the default handling.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    closeUpload();
                    return true;
                }else {
                    return false;
                }
            }
        });

        view = inflater.inflate(ResourceUtil.getLayoutId(getActivity().getApplicationContext(), "my_dialog_activity"), container, false);
        // Runs the opening animation from animSetting(true): a scale from 0 to 1 about the view's
        // centre.
        view.startAnimation(animSetting(true));

        myDialogWebView = this;
        dialog_webview = (WebView) view.findViewById(ResourceUtil.getId(HSSDK.getContext(), "dialog_webview"));
        closeView = (ImageView) view.findViewById(ResourceUtil.getId(HSSDK.getContext(), "close_web"));

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeUpload();
            }
        });


            dialog_webview.setBackgroundColor(Color.TRANSPARENT);
        dialog_webview.setHorizontalScrollBarEnabled(false);
        dialog_webview.setVerticalScrollBarEnabled(false);
        dialog_webview.setScrollContainer(false);
        WebSettings settings = dialog_webview.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        settings.setGeolocationEnabled(true);
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        settings.setAppCachePath(HSSDK.getContext().getDir("appcache", Context.MODE_PRIVATE).getPath());
        settings.setDatabasePath(HSSDK.getContext().getDir("databases", Context.MODE_PRIVATE).getPath());
        settings.setGeolocationDatabasePath(HSSDK.getContext().getDir("geolocation", Context.MODE_PRIVATE).getPath());
// Exposes JsInterface to page scripts as the global object hsWanAndroid; its @JavascriptInterface
// methods are the only ones callable from the page.
dialog_webview.addJavascriptInterface(new JsInterface(), "hsWanAndroid");
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        dialog_webview.setWebChromeClient(new WebChromeClient() {});
        // Cookies are set before the first load so the initial request already carries uid and
        // token.
        synCookies(weburl);
        dialog_webview.loadUrl(weburl);
        dialog_webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("ssssssssss", url);
                // Payment URLs are matched by substring anywhere in the address. A match never
                // loads in the dialog; it goes to interceptPay, and returning true cancels the
                // navigation here.
                if (url.contains("?ct=alipay&ac=pay")||url.contains("?ct=gamePay&ac=wxWapDoPay")) {
                    interceptPay(url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("onActivityResult:","onActivityResult");
        if (requestCode ==446 ){
            //微信wap支付关闭问题
            if (payWebView!=null){
                payWebView.destroy();

            }
        }
    }

    @Override
    public void onStart() {

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams p = getDialog().getWindow().getAttributes(); // 获取对话框当前的参数值
        Log.e("ScreenUtils:",ScreenUtils.getScreenWidth()+"==="+ScreenUtils.getScreenHeight());
        // Sizes the window as a percentage of the screen, using integer division. For example,
        // 1080 px wide with open_width 85 gives 1080 * 85 / 100 = 918. diaTimeFloat must already
        // be restored from the arguments, which onCreateView does before onStart.
        p.width = ScreenUtils.getScreenWidth() * diaTimeFloat.getOpen_width() /100;// 宽度设置为屏幕的百分比
        p.height = ScreenUtils.getScreenHeight() * diaTimeFloat.getOpen_height() /100;
        p.gravity = Gravity.CENTER;

        getDialog().getWindow().setAttributes(p); // 设置生效

        super.onStart();

    }

    /**
     * Stores the address and icon both in fields and in the argument Bundle, so onCreateView can
     * read them back after the fragment is recreated. Committing with commitAllowingStateLoss lets
     * the dialog be added even after the activity has saved its state, but that transaction can be
     * lost on restore.
     */
    public void showAllowingStateLoss(FragmentManager fragmentManager, String tag, String str,GameIcon.Icon icon) {
        weburl=str;
        diaTimeFloat=icon;
        Bundle args = new Bundle();
        args.putString("weburl", str);
        args.putSerializable("icon", icon);
        setArguments(args);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }


    /**
     * Writes two separate cookies for the url, uid and token, taken from the current HSUserInfo,
     * which must be non-null here. The final sync flushes them for older WebView versions that
     * rely on CookieSyncManager.
     */
    public void synCookies(String url) {
        CookieSyncManager.createInstance(HSSDK.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        HSUserInfo hsUserInfo = HSUserInfo.getCurrentUser();
        cookieManager.setCookie(url, "uid=" + hsUserInfo.getUid());
        cookieManager.setCookie(url, "token=" + hsUserInfo.getToken());
        CookieSyncManager.getInstance().sync();
    }


    /**
     * true builds a zoom-in from 0 to full size, false a zoom-out from full size to 0. Both pivot
     * on the view's centre (0.5, 0.5 relative to self) and last 500 ms.
     */
    private ScaleAnimation animSetting(boolean b){
        ScaleAnimation scaleAnimation ;
        if(b){
            scaleAnimation = new ScaleAnimation(0.0f, 1.0f,
                    0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(500);
        }else{
            scaleAnimation = new ScaleAnimation(1.0f, 0.0f,
                    1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(500);
        }
        return scaleAnimation;
    }
    /**
     * Single close path shared by the outside touch, the back key, the close icon and the page's
     * finish and goWallet calls.
     */
    private void closeUpload(){
        myDialogWebView.dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cookies are cleared before the WebViews are destroyed. removeAllCookies clears every
        // WebView cookie in the app, not only the uid and token set by synCookies.
        clearCookies();
        dialog_webview.destroy();
        if (payWebView != null) {
            payWebView.destroy();
        }
    }

    /**
     * API 21 and above uses the asynchronous removeAllCookies with a callback that ignores the
     * result; older versions call the synchronous removeAllCookie.
     */
    private void clearCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {

                }
            });
        } else {
            cookieManager.removeAllCookie();
        }
    }





    /**
     * Inner class, so each method reaches the enclosing fragment's closeUpload and startActivity.
     * Its methods are called from the WebView's JavaScript bridge thread rather than necessarily
     * the main thread.
     */
    class JsInterface {
        @JavascriptInterface
        public void finish() {
            Log.e("finish", "startAnimation");
            closeUpload();
        }


        @JavascriptInterface
        public String appId(){
            return HSSDK.getAppid();
        }
        @JavascriptInterface
        public void goWallet(){
            Log.e("goWallet", "goWallet");
            Intent intent = new Intent(HSSDK.getGameActivity(),WalletAct.class);
            startActivity(intent);
            closeUpload();
        }
        @JavascriptInterface
        public void updateIcon( ){
            Log.e("updateDialog","updateDialog");
            GameDialogFragment.getIcon(2);
        }
    }

    /**
     * Loads the payment URL in a fresh WebView kept at alpha 0, with a loading dialog shown until
     * the flow hands off or fails.
     */
    private void interceptPay(String url){
        final AlertDialog loadingDialog = new AlertDialog.Builder(HSSDK.getGameActivity(), ResourceUtil.getStyleId(HSSDK.getContext(), "LoadingDialog"))
                .setView(ResourceUtil.getLayoutId(HSSDK.getGameActivity(), "dialog_loading"))
                .create();
        loadingDialog.show();
        // Only one pay WebView lives at a time; a previous one is destroyed before the field is
        // replaced.
        if (payWebView != null) {
            payWebView.destroy();
        }
        payWebView = new WebView(HSSDK.getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        payWebView.setLayoutParams(layoutParams);
        payWebView.setAlpha(0);

        WebSettings settings = payWebView.getSettings();
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        settings.setGeolocationEnabled(true);
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        settings.setAppCachePath(HSSDK.getContext().getDir("appcache", Context.MODE_PRIVATE).getPath());
        settings.setDatabasePath(HSSDK.getContext().getDir("databases", Context.MODE_PRIVATE).getPath());
        settings.setGeolocationDatabasePath(HSSDK.getContext().getDir("geolocation", Context.MODE_PRIVATE).getPath());
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        payWebView.setWebViewClient(new WebViewClient() {
            // Becomes true once the flow has been handed to WeChat, so HTTP errors after that
            // point no longer cancel the payment.
            private boolean isLoadUrl = false;

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                Log.d("ssssssss", "onReceivedHttpError:" + request.toString());
                // Only a main-frame error before the WeChat hand-off counts as failure. It closes
                // the loading dialog, shows a failure toast and destroys the pay WebView; errors
                // on sub-resources such as images or scripts are ignored.
                if (!isLoadUrl && request.isForMainFrame()){
                    loadingDialog.cancel();
                    CommonUtils.showToast("支付失败，请重试");
                    payWebView.destroy();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, final String url) {
                Log.d("ssssssss", url);
                if (url.startsWith("weixin://wap/pay?")) {
                    isLoadUrl = true;
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivityForResult(intent, 446);
                    loadingDialog.cancel();
                    return true;
                }
                // Alipay's PayTask.payInterceptorWithUrl returns true when it takes over the URL
                // itself; its result then arrives later through onPayResult.
                boolean payResult = new PayTask(HSSDK.getGameActivity()).payInterceptorWithUrl(url, true, new H5PayCallback() {
                    @Override
                    public void onPayResult(final H5PayResultModel h5PayResultModel) {
                        // The callback may arrive off the main thread; the toast and the Handler
                        // message are posted to the UI thread.
                        ViewUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Result code 6001 is treated as cancelled and 9000 as success;
                                // both trigger a reload of the dialog page, and any other code
                                // does nothing.
                                if("6001".equals(h5PayResultModel.getResultCode())){
                                    CommonUtils.showToast("支付取消");
                                    Message msg = new Message();
                                    msg.what = 11;
                                    msg.obj = "支付取消";
                                    handler.sendMessage(msg);

                                } else if ("9000".equals(h5PayResultModel.getResultCode())){
                                    CommonUtils.showToast("支付成功");
                                    Message msg = new Message();
                                    msg.what = 33;
                                    msg.obj = "支付成功";
                                    handler.sendMessage(msg);

                                }

                            }
                        });
                    }
                });
                // When Alipay has taken over, the loading dialog closes and the WebView does not
                // load the URL; otherwise the URL continues loading in the hidden WebView.
                if (payResult){
                    loadingDialog.cancel();
                    return true;
                }
                return super.shouldOverrideUrlLoading(webView, url);
            }
        });
        payWebView.setWebChromeClient(new WebChromeClient() {});
        payWebView.loadUrl(url);
    }
}

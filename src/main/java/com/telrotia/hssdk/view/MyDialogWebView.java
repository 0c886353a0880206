/*
 * Shows a web page inside a centered dialog sized from the screen. showAllowingStateLoss stores
 * the url as the "weburl" argument and adds the fragment; onCreateView reads it back, sets up the
 * WebView, writes the current user's uid and token cookies for that url and loads it. Every later
 * link loads in the same WebView. Pages can call finish and appId through the hsWanAndroid bridge;
 * finish clears all cookies and dismisses the dialog, and onDestroy clears the cookies again.
 */
package com.telrotia.hssdk.view;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telrotia.hssdk.blankj.ScreenUtils;
import com.telrotia.hssdk.entity.HSUserInfo;
import com.telrotia.hssdk.notproguard.HSSDK;
import com.telrotia.hssdk.util.ResourceUtil;

public class MyDialogWebView extends MyDiagFragment {
    WebView dialog_webview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // requestFeature must run before the dialog's content view is set, which DialogFragment
        // does after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);//不显示系统标题栏
        super.onCreate(savedInstanceState);
        // getArguments() is null unless the fragment was shown through showAllowingStateLoss or
        // given arguments another way, and this line then throws.
        weburl = getArguments().getString("weburl");//重建后从参数取回地址
        View view = inflater.inflate(ResourceUtil.getLayoutId(getActivity().getApplicationContext(),
                "my_dialog_activity"), container, false);
        dialog_webview = (WebView) view.findViewById(ResourceUtil.getId(HSSDK.getContext(),
                "dialog_webview"));

        dialog_webview.setBackgroundColor(Color.TRANSPARENT);//透明色
        dialog_webview.setHorizontalScrollBarEnabled(false);//隐藏水平滑动条
        dialog_webview.setVerticalScrollBarEnabled(false);//隐藏竖直滑动条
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
        webSettings.setAllowFileAccess(true); // 是否可访问本地文件，默认值 true
        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE); //最大
        webSettings.setAppCachePath(HSSDK.getContext().getDir("appcache",
                Context.MODE_PRIVATE).getPath());//缓存路径
        webSettings.setDatabasePath(HSSDK.getContext().getDir("databases",
                Context.MODE_PRIVATE).getPath());//数据库路径
        webSettings.setGeolocationDatabasePath(HSSDK.getContext().getDir("geolocation",
                Context.MODE_PRIVATE).getPath());
        //注入js与android互相调用
        dialog_webview.addJavascriptInterface(new JsInterface(), "hsWanAndroid");
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}

        dialog_webview.setWebChromeClient(new WebChromeClient() {
        });

        //同步当前用户的 cookie 后加载访问地址
        synCookies(weburl);
        dialog_webview.loadUrl(weburl);

        dialog_webview.setWebViewClient(new WebViewClient() {
            boolean isLoadUrl = false;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading each url here and returning true keeps all navigation inside this
                // WebView.
                isLoadUrl = true;
                //每次新的网页，都会跳转至该方法
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                isLoadUrl = false;
                //页面开始加载时回调
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                //页面加载完成时回调
                super.onPageFinished(view, url);
                if (isLoadUrl) {
                }
            }
        });

        return view;
    }

    /**
     * Writes uid and token as two cookies for whatever url is passed, using the SDK context for
     * CookieSyncManager, whose createInstance must come before getInstance.
     */
    public void synCookies(String url) {
        CookieSyncManager.createInstance(HSSDK.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        HSUserInfo userinfo = HSUserInfo.getCurrentUser();
        cookieManager.setCookie(url, "uid=" + userinfo.getUid());
        cookieManager.setCookie(url, "token=" + userinfo.getToken());
        CookieSyncManager.getInstance().sync();
    }

    class JsInterface {
        //关闭
        @JavascriptInterface
        public void finish() {
            // Cookies are removed before the dialog is dismissed, and removed again in onDestroy.
            clearCookies();
            MyDialogWebView.this.dismiss();
        }

        /**
         * App id.
         *
         * @return the string
         */
        @JavascriptInterface
        public String appId() {
            return HSSDK.getAppid();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears every cookie in the shared CookieManager, not only the ones this dialog wrote.
        clearCookies();
    }

    /**
     * Clear cookies.
     */
    private void clearCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // API 21 and later removes asynchronously with the result ignored; older versions
            // remove synchronously.
            cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                }
            });
        } else {
            cookieManager.removeAllCookie();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        //设置弹窗的宽度和高度
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().
                getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        Log.e("ScreenUtils:", ScreenUtils.getScreenWidth() + "===" + ScreenUtils.getScreenHeight());
        // Sizes come from ScreenUtils in pixels with integer division: a 1080 by 1920 screen gives
        // width 1080*3/4-140 = 670 and height 1920*3/4+120 = 1560.
        params.width = ScreenUtils.getScreenWidth() * 3 / 4 - 140;
        params.height = ScreenUtils.getScreenHeight() * 3 / 4 + 120;
        params.gravity = Gravity.CENTER;
        getDialog().getWindow().setAttributes(params);
    }

    private String weburl;

    /**
     * Must be called before the fragment is added, since setArguments is refused on an active
     * fragment; onCreateView reads the url from the arguments, not the field, so it survives
     * recreation.
     */
    public void showAllowingStateLoss(FragmentManager fm, String tag, String weburl) {
        this.weburl = weburl;
        Bundle args = new Bundle();
        args.putString("weburl", weburl);
        setArguments(args);
        FragmentTransaction fs = fm.beginTransaction();
        fs.add(this, tag);
        // As in MyDiagFragment.show, committing with state loss allowed avoids an exception after
        // onSaveInstanceState, at the cost of the dialog possibly not being restored.
        fs.commitAllowingStateLoss();
    }
}

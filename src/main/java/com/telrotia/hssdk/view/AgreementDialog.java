/*
 * Shows a server web page inside a dialog fragment, sized to 80% of the screen, and lets that page
 * call back into the app. showAllowingStateLoss maps the URL through HttpUtil.toServer, stores it
 * in the fragment arguments and adds the fragment. onCreateView reads the URL back, configures the
 * WebView, writes the current user's uid and token cookies for that URL and then loads it. The
 * page can call the hsWanAndroid bridge to read the app id, open the wallet or refresh an icon.
 * The back key is swallowed, so the close image is the only way to dismiss the dialog. onDestroy
 * wipes every cookie in the shared CookieManager.
 */
package com.telrotia.hssdk.view;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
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
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.telrotia.hssdk.http.HttpUtil;
import com.telrotia.hssdk.blankj.ConvertUtils;
import com.telrotia.hssdk.blankj.LogUtils;
import com.telrotia.hssdk.blankj.ScreenUtils;
import com.telrotia.hssdk.entity.HSUserInfo;
import com.telrotia.hssdk.notproguard.HSSDK;
import com.telrotia.hssdk.util.ResourceUtil;

public class AgreementDialog extends MyDiagFragment {
	ImageView closeView;
	WebView dialog_webview;
	View view;
	WebView payWebView;

	AgreementDialog myDialogWebView;
	private String weburl;
	private Handler handler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		// Requires arguments that hold "weburl", so the fragment must be shown through
		// showAllowingStateLoss or be given equivalent arguments first.
		weburl = getArguments().getString("weburl");//重建后从参数取回地址

		// Messages with what 11, 22, 33 or 44 each reload the current weburl, and any other code
		// is ignored. Returning false lets the Handler's own handleMessage run afterwards.
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message message) {
				if (message.what == 11) {
					dialog_webview.loadUrl(weburl);
				}else if (message.what==22){
					dialog_webview.loadUrl(weburl);
				}else if (message.what==33){
					dialog_webview.loadUrl(weburl);
				}else if (message.what==44){
					dialog_webview.loadUrl(weburl);
				}
				return false;
			}
		});

		// Returning true for KEYCODE_BACK consumes both the down and up events, so the back key
		// cannot close the dialog. Only the close image or a direct dismiss() call can close it.
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
				if (i == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		
			// The layout and view ids are resolved by name at runtime through ResourceUtil rather
			// than through generated R constants.
			view = inflater.inflate(ResourceUtil.getLayoutId(getActivity().getApplicationContext(), "my_dialog_activity"), container, false);
			myDialogWebView = this;
			dialog_webview = (WebView) view.findViewById(ResourceUtil.getId(HSSDK.getContext(), "dialog_webview"));
			closeView = (ImageView) view.findViewById(ResourceUtil.getId(HSSDK.getContext(), "close_web"));
			closeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dismiss();
				}
			});
		WebSettings websettings = dialog_webview.getSettings();
		// SINGLE_COLUMN together with wide viewport and overview mode makes the page zoom out to
		// fit the dialog width.
		websettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		websettings.setLoadWithOverviewMode(true);
		websettings.setSupportZoom(true);   //放缩
		websettings.setBuiltInZoomControls(true);    //显示放缩按钮
		websettings.setUseWideViewPort(true);
		websettings.setSupportMultipleWindows(false);


		websettings.setAppCacheEnabled(true);//是否使用缓存
		websettings.setDomStorageEnabled(true);

		// 安卓webview默认禁止运行js，需要手动开启
		websettings.setJavaScriptEnabled(true);
		websettings.setAllowContentAccess(true);
		websettings.setAllowFileAccess(true);
		// 允许js获取地理位置
		websettings.setGeolocationEnabled(true);

		// The app cache size is unbounded. This cache, the web databases and the geolocation
		// databases all live in app-private directories under the SDK context.
		websettings.setAppCacheMaxSize(Long.MAX_VALUE);
		websettings.setAppCachePath(HSSDK.getContext().getDir("appcache", Context.MODE_PRIVATE).getPath());
		websettings.setDatabasePath(HSSDK.getContext().getDir("databases", Context.MODE_PRIVATE).getPath());
		websettings.setGeolocationDatabasePath(HSSDK.getContext().getDir("geolocation", Context.MODE_PRIVATE).getPath());


		//js注入对象，映射名为 hsWanAndroid
		dialog_webview.addJavascriptInterface(new JsInterface(), "hsWanAndroid");

		websettings.setPluginState(WebSettings.PluginState.ON_DEMAND);


		// 以兼容模式加载混合内容
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			websettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

		dialog_webview.setWebChromeClient(new WebChromeClient() {});
		// Cookies are written before loadUrl so that the first request for the page already
		// carries uid and token.
		synCookies(weburl);
		dialog_webview.loadUrl(weburl);

		dialog_webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView webView, String s) {
				super.onPageFinished(webView, s);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtils.dTag("ssssssssss", url);
				return super.shouldOverrideUrlLoading(view, url);
			}
		});

		return view;
	}

	/**
	 * js
	 */
	class JsInterface {
		/**
		 * 提供给js调用的方法
		 */
		@JavascriptInterface
		public void finish( ) {
			Log.e("finish", "startAnimation");
		}

		@JavascriptInterface
		public String appId( ) {
			// Hands the SDK app id to the page as a string.
			return HSSDK.getAppid();
		}

		@JavascriptInterface
		public void goWallet(){
			Log.e("goWallet", "goWallet");
			// Bridge calls arrive on a WebView background thread. The wallet screen is started
			// with the game activity as the Intent's context.
			startActivity(new Intent(HSSDK.getGameActivity(), WalletAct.class));
		}

		@JavascriptInterface
		public void updateIcon( ) {
			Log.e("updateDialog", "updateDialog");
			GameDialogFragment.getIcon(2);

		}


	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("onActivityResult:", "onActivityResult");
		// Request code 446 releases payWebView when one has been set.
		if (requestCode == 446) {
			if (payWebView != null)
				payWebView.destroy();
		}
	}

	@Override
	public void onStart() {

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		Window win = getDialog().getWindow();
		WindowManager.LayoutParams params = win.getAttributes();
		android.util.Log.e("ScreenUtils:", ScreenUtils.getScreenWidth()+"==="+ScreenUtils.getScreenHeight());
		// Integer math multiplies before dividing. A 1080x1920 screen gives 1080*8/10 = 864 by
		// 1920*8/10 = 1536, centred by the gravity below.
		params.width = ScreenUtils.getScreenWidth()*8/10;
		params.height = ScreenUtils.getScreenHeight()*8/10;
		android.util.Log.e("ScreenUtils:", params.width+"==="+params.height);
		// These conversions are only logged. The window uses the raw pixel values set above.
		android.util.Log.e("ScreenUtils:", ConvertUtils.dp2px(params.width)+"==="+ConvertUtils.dp2px(params.height));
		android.util.Log.e("ScreenUtils:", ConvertUtils.px2dp(params.width)+"==="+ConvertUtils.px2dp(params.height));
		params.gravity = Gravity.CENTER;
		getDialog().getWindow().setAttributes(params);


		// The attributes are applied before super.onStart shows the dialog.
		super.onStart();
	}
	public void showAllowingStateLoss(FragmentManager manager, String tag, String weburl) {
		// server_url（清单 meta-data）设置时，页面也从该地址加载
		this.weburl = HttpUtil.toServer(weburl);
		Bundle args = new Bundle();
		args.putString("weburl", this.weburl);
		// commitAllowingStateLoss lets the fragment be added even after the host has saved its
		// state. In that case the transaction is lost if the state is later restored.
		setArguments(args);
		FragmentTransaction ft = manager.beginTransaction();
		ft.add(this, tag);
		ft.commitAllowingStateLoss();
	}
	/**
	 * Uses the current HSUserInfo user and sets two separate cookies, uid and token, scoped to the
	 * given URL. CookieSyncManager.sync then flushes them.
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


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears every cookie in the process-wide CookieManager, not only uid and token, so other
		// WebViews lose their cookies too.
		clearCookies();
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}


	private void clearCookies() {
		CookieManager cookieManager = CookieManager.getInstance();
		// On API 21 and above the removal is asynchronous and its result is ignored. Older
		// versions use the synchronous removeAllCookie.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
				@Override
				public void onReceiveValue(Boolean arg0) {
				}
			});
		} else {
			cookieManager.removeAllCookie();
		}
	}
}

package com.telrotia.hssdk.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.telrotia.hssdk.blankj.LogUtils;
import com.telrotia.hssdk.entity.HSUserInfo;
import com.telrotia.hssdk.http.HttpUtil;
import com.telrotia.hssdk.notproguard.HSSDK;
import com.telrotia.hssdk.util.CommonUtils;
import com.telrotia.hssdk.util.ResourceUtil;

public class HSWebActivityPay extends Activity {
	private WebView webView;
	private TextView title;
	private Handler handler;
	/** 当前页面的地址，js 桥只应答 SDK 服务器的页面 */
	private volatile String pageUrl;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public static void start(Context context, String title, String url, int type) {
		// "type" travels as an extra alongside title and url; load from the bridge always passes
		// 2.
		Intent intent = new Intent(context, HSWebActivityPay.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra
				("title", title).putExtra("url", url).putExtra("type", type);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(ResourceUtil.getLayoutId(getApplicationContext(), "act_web"));

		findViewById(ResourceUtil.getId(getApplicationContext(), "iv_back")).setOnClickListener(new View
				.OnClickListener() {
			@Override
			public void onClick(View v) {
				HSWebActivityPay.this.finish();
			}
		});

		// A local variable, but captured by the Handler callback and the WebViewClient, which show
		// and dismiss it; it is shown only once a weixin pay url is intercepted.
		ProgressDialog dialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
		dialog.setTitle("支付中...");

		// Built on the UI thread in onCreate, so messages are handled there; returning false lets
		// Handler.handleMessage run as well.
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 11) {
					// Every code reloads the url from the starting intent rather than the current
					// page, so the page is shown again after the payment step.
					webView.loadUrl(getIntent().getStringExtra("url"));
				} else if (msg.what == 22) {
					webView.loadUrl(getIntent().getStringExtra("url"));
					// Only code 22 closes the dialog opened for the weixin flow; codes 11 and 33
					// leave it as it is.
					dialog.dismiss();
				} else if (msg.what == 33) {//支付宝回调
					webView.loadUrl(getIntent().getStringExtra("url"));
				}
				return false;
			}
		});

		title = (TextView) findViewById(ResourceUtil.getId(getApplicationContext(), "title"));
		title.setText(getIntent().getStringExtra("title"));

		webView = (WebView) findViewById(ResourceUtil.getId(getApplicationContext(), "web_view"));
		WebSettings webSettings = webView.getSettings();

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
		webSettings.setAllowFileAccess(true); // 是否可访问本地文件，默认值 true
		webSettings.setGeolocationEnabled(true);
		webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
		webSettings.setAppCachePath(getDir("appcache", Context.MODE_PRIVATE).getPath());
		webSettings.setDatabasePath(getDir("databases", Context.MODE_PRIVATE).getPath());
		webSettings.setGeolocationDatabasePath(getDir("geolocation", Context.MODE_PRIVATE).getPath());
		webView.addJavascriptInterface(new JsInterface(), "hsWanAndroid");
		webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		
		webView.setWebChromeClient(new WebChromeClient() {
		});
		
		
		// pageUrl is set before the first load so early bridge calls have a url to check; the
		// WebViewClient below then updates it on each page start.
		pageUrl = getIntent().getStringExtra("url");
		synCookies(getIntent().getStringExtra("url"));
		webView.loadUrl(getIntent().getStringExtra("url"));
		
		webView.setWebViewClient(new WebViewClient() {
			private boolean isLoadUrl = false;

			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtils.dTag("setWebViewClient1", url);
				// Returning true in this branch keeps the WebView from loading the scheme url
				// itself; when the install check fails the user only sees a toast.
				if(url.startsWith("weixin://wap/pay?")){//微信支付
					if (!PayActivity.isWeixinAvilible(HSWebActivityPay.this)) {
						CommonUtils.showToast("您未安装微信");
						return true;
					}
					dialog.show();
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					// The url is handed to whatever activity handles ACTION_VIEW for it, with
					// request code 446.
					startActivityForResult(intent, 446);
					return true;
				}else if (url.equals("h5.sdk.example://")) {
					Message msg = new Message();
					msg.what = 22;
					msg.obj = "微信完成后刷新";
					handler.sendMessage(msg);
				}
				
				//支付宝拦截
				PayTask task = new PayTask(HSWebActivityPay.this);
				// payInterceptorWithUrl returns true when the Alipay SDK takes over the url, and
				// the WebView then skips it; the result callback may arrive off the UI thread,
				// hence runOnUiThread before the toasts and messages.
				if(task.payInterceptorWithUrl(url, true, new H5PayCallback() {
					@Override
					public void onPayResult(final H5PayResultModel result) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Only result codes "6001" and "9000" are acted on: the first
								// shows the cancel toast and posts 11, the second shows the
								// success toast and posts 33; any other code does nothing.
								if ("6001".equals(result.getResultCode())) {
									CommonUtils.showToast("支付取消");  
									Message msg = new Message();
									msg.what = 11;
									msg.obj = "支付取消";
									handler.sendMessage(msg);
								} else if ("9000".equals(result.getResultCode())) {
									CommonUtils.showToast("支付成功");
									Message msg = new Message();
									msg.what = 33;
									msg.obj = "支付成功";
									handler.sendMessage(msg);
								}
							}
						});
					}
				}))
					return true;
				
				// The base class returns false, letting the WebView load the url normally.
				return super.shouldOverrideUrlLoading(view, url);
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Keeps the bridge check on the page now loading, for example after a reload
				// posted by the handler.
				pageUrl = url;
				Log.e("setWebViewClient2:", "onPageStarted"+url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.e("setWebViewClient3:", "onPageFinished"+url);
			}
		});
	}
	

	/**
	 * Syn cookies.
	 *
	 * @param url the url
	 */
	public void synCookies(String url) {
		// Cookies are written only for urls HttpUtil.isServer accepts; in this class that covers
		// the starting url only, since the WebViewClient does not call this on navigation.
		if (!HttpUtil.isServer(url)) {
			return;
		}
		// createInstance must come before CookieSyncManager.getInstance, which throws otherwise.
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		HSUserInfo userinfo = HSUserInfo.getCurrentUser();
		cookieManager.setCookie(url, "uid=" + userinfo.getUid());
		cookieManager.setCookie(url, "token=" + userinfo.getToken());
		CookieSyncManager.getInstance().sync();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes every cookie in the shared CookieManager, including ones set by other WebViews
		// in the app; destroy comes last.
		clearCookies();
		webView.clearCache(true);
		webView.destroy();
	}

	/**
	 * Clear cookies.
	 */
	private void clearCookies() {
		CookieManager cookieManager = CookieManager.getInstance();
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			// API 21 and later removes asynchronously and ignores the result; older versions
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

	/**
	 * The Class JsInterface.
	 */
	class JsInterface {
		@JavascriptInterface
		public void load(String url) {
			// The target url is not checked, only the calling page; the new screen opens with an
			// empty title and type 2.
			if (!HttpUtil.isServer(pageUrl)) return;
			HSWebActivityPay.start(HSWebActivityPay.this, "", url, 2);
		}


		//关闭
		/**
		 * Finish.
		 */
		@JavascriptInterface
		public void finish() {
			if (!HttpUtil.isServer(pageUrl)) return;
			HSWebActivityPay.this.finish();
		}

		/**
		 * App id.
		 *
		 * @return the string
		 */
		@JavascriptInterface
		public String appId() {
			// When the page is refused, appId returns null, getVersion returns 0 and the void
			// bridge methods do nothing.
			if (!HttpUtil.isServer(pageUrl)) return null;
			return HSSDK.getAppid();
		}

		//获取版本号

		/**
		 * Gets the version.
		 *
		 * @return the version
		 */
		@JavascriptInterface
		public int getVersion() {
			if (!HttpUtil.isServer(pageUrl)) return 0;
			// Integer.parseInt throws NumberFormatException on a non-numeric version string.
			return Integer.parseInt(HSSDK.getVer());
		}

		//设置标题

		/**
		 * Sets the titles.
		 *
		 * @param title the new titles
		 */
		@JavascriptInterface
		public void setTitles(final String title) {
			if (!HttpUtil.isServer(pageUrl)) return;
			// JS 回调不在主线程,需切回主线程更新界面
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					HSWebActivityPay.this.title.setText(title);
				}
			});
		}

		/**
		 * Go to bag.
		 */
		@JavascriptInterface
		public void goToBag() {
			if (!HttpUtil.isServer(pageUrl)) return;
			// Launched from this activity's context, so no new-task flag is needed here or in
			// gotowallet.
			startActivity(new Intent(HSWebActivityPay.this, BagActivity.class));
		}

		/**
		 * Gotowallet.
		 */
		@JavascriptInterface
		public void gotowallet() {
			if (!HttpUtil.isServer(pageUrl)) return;
			startActivity(new Intent(HSWebActivityPay.this, WalletAct.class));
		}
		
	}
}

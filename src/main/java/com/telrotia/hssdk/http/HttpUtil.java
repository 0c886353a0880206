/*
 * Builds and sends SDK requests with OkHttp through a fluent chain. url(...) creates an instance
 * whose host toServer may rewrite, add collects form values, and post, get or getImg sends the
 * request. post fills the form with the stored uid and token plus device, channel and game fields.
 * request enqueues the call, records the server's Date header and, for POSTs, parses a
 * {status,msg,data} envelope, returning each outcome on the UI thread through HttpCallBack. Each
 * instance serves one request: the isGet/isGetImg flags it sets decide how request reads the
 * reply.
 */
package com.telrotia.hssdk.http;

import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.telrotia.hssdk.Constant;
import com.telrotia.hssdk.blankj.AppUtils;
import com.telrotia.hssdk.blankj.DeviceUtils;
import com.telrotia.hssdk.blankj.PhoneUtils;
import com.telrotia.hssdk.blankj.SPUtils;
import com.telrotia.hssdk.blankj.ScreenUtils;
import com.telrotia.hssdk.blankj.ViewUtils;
import com.telrotia.hssdk.entity.HSUserInfo;
import com.telrotia.hssdk.notproguard.HSLoginInfo;
import com.telrotia.hssdk.notproguard.HSSDK;
import com.telrotia.hssdk.util.CommonUtils;
import com.telrotia.hssdk.view.ShowDialogDia;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {
    private static final String TAG = "HttpUtil";

    /**
     * Every instance starts with format=0 and shouyou=1. add overwrites any earlier value for the
     * same key, and because this is a HashMap the order of form fields is not fixed.
     */
    private Map<String, String> map = new HashMap<>();
    private String url, jsonBody;
    /**
     * get and getImg set these before sending. post leaves both false, so its reply goes through
     * the JSON status parsing.
     */
    private boolean isGet = false, isGetImg = false;

    private HttpUtil(String url) {
        this.url = toServer(url);
        map.put("format", "0");
        map.put("shouyou", "1");
    }

    /**
     * server_url（清单 meta-data）设置时，地址换成该服务器，保留路径和参数
     */
    public static String toServer(String url) {
        return Constant.SERVER_URL.startsWith("http") ? url.replaceFirst("^https?://[^/?]+", Constant.SERVER_URL) : url;
    }

    /**
     * 地址是否在 SDK 服务器上（server_url 设置时为该服务器）；登录 cookie 与 js 桥只给这些页面
     */
    public static boolean isServer(String url) {
        // Compares hosts after applying toServer to BASE_URL, so when SERVER_URL is set only its
        // host matches. A null url, or a relative one whose host is null, gives false.
        return url != null && Uri.parse(toServer(Constant.BASE_URL)).getHost().equals(Uri.parse(url).getHost());
    }

    public static HttpUtil url(String url) {
        return new HttpUtil(url);
    }

    public HttpUtil add(String key, String value) {
        // Null becomes "", so no form field is ever built from null.
        map.put(key, value == null ? "" : value);
        return this;
    }

    public HttpUtil add(String key, int value) {
        map.put(key, String.valueOf(value));
        return this;
    }

    public HttpUtil json(String json) {
        this.jsonBody = json;
        return this;
    }

    /**
     * post请求，登录后从SharedPreferences中获取用户信息 uid/token，并且自动加入到请求参数中
     */
    public void post(HttpCallBack callBack) {
        FormBody.Builder fromBody = new FormBody.Builder();
        // The thirdLogin endpoint is left out of this step, so it is sent without the stored uid
        // and token.
        if (HSUserInfo.isLogin() && !url.endsWith("/mobile/appGame/thirdLogin")) {
            SharedPreferences preferences = HSSDK.getContext().getSharedPreferences("HSSDK", Context.MODE_PRIVATE);
            fromBody.add("token", preferences.getString("token", ""));
            // The token also goes into the map so that log() can mask it.
            map.put("token",preferences.getString("token", ""));
            // An empty stored token shows a dialog the user cannot cancel; the request is still
            // built and sent.
            if (preferences.getString("token", "").length() <= 0) {
                ShowDialogDia loginDia = new ShowDialogDia();
                loginDia.setCancelable(false);
                loginDia.setMessage("账号异常", "账号信息异常，请重新登录", 2);
                loginDia.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                loginDia.shows(HSSDK.getGameActivity().getFragmentManager(), "");
            }
            // A uid the caller supplied through add wins over the stored one.
            if (!map.containsKey("uid")) {
                fromBody.add("uid", preferences.getString("uid", ""));
                map.put("uid",preferences.getString("uid",""));
            }
        }

        // These values are written after the caller's add calls, so they replace any value the
        // caller gave for the same keys.
        map.put("package", HSSDK.getMyPackageName());
        map.put("app_name", AppUtils.getAppName());
        map.put("ext_add", HSSDK.getExtAdd());
        map.put("imei", PhoneUtils.getIMEI());
        map.put("oaid", SPUtils.getInstance().getString("oaid"));
        map.put("android_id", DeviceUtils.getAndroidID());
        map.put("mac", DeviceUtils.getMacAddress());
        map.put("pid", Constant.PID);
        map.put("mtid", Constant.MTID);
        map.put("mttid", Constant.MTTID);
        map.put("mid", HSSDK.getMid());
        map.put("appid", HSSDK.getAppid());
        map.put("gameid", HSSDK.getGame_id());
        map.put("gid",HSSDK.getGame_id());
        map.put("gu_channel_type", Constant.GU_CHANNEL_TYPE);
        map.put("gu_channel_id", Constant.GU_CHANNEL_ID);
        // For example, a 1080 by 1920 screen gives "1080*1920".
        map.put("screen", ScreenUtils.getScreenWidth() + "*" + ScreenUtils.getScreenHeight());
        map.put("sdk_game_version",HSSDK.getVer());
        map.put("sdk_version", "3.2.4");
        map.put("device_name", DeviceUtils.getManufacturer());
        map.put("device_type", SPUtils.getInstance().getString("device_type",""));
        map.put("android_version",DeviceUtils.getSDKVersionName());
        map.put("network_type", CommonUtils.getConnectedType());
        // Any null value, for example from an unset device lookup, is sent as an empty field.
        for (String k : map.keySet()) {
            if (map.get(k) == null) {
                fromBody.add(k, "");
            } else {
                fromBody.add(k, map.get(k));
            }
        }
        Request request = new Request.Builder().url(url).post(fromBody.build()).build();
        request(request, callBack);
    }

    /**
     * GET请求，不携带任何参数
     */
    public void get(HttpCallBack callBack) {
        // No map parameters are sent, so any query must already be in the url. The raw body goes
        // to onSuccess without parsing.
        isGet = true;
        Request request = new Request.Builder().url(url).get().build();
        request(request, callBack);
    }

    /**
     * The reply is still handed over as a String through HttpCallBack, the same way get does it.
     */
    public void getImg(HttpCallBack callBack) {
        isGetImg = true;
        Request request = new Request.Builder().url(url).get().build();
        request(request, callBack);
    }

    /**
     * 异步加载图片
     */
    private void getLoadImg(String url, HttpImageCallBack callBack) {
        // BitmapFactory.decodeStream returns null for bytes it cannot decode, and that null is
        // passed on to onSuccess. Transport failures are only logged; the callback is not called.
        OkHttpClient okHttpClient = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(url)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                Log.e("Mainactivity", e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                ViewUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Posted to the UI thread because OkHttp calls onResponse on a background
                        // thread.
                        callBack.onSuccess(bitmap, "");
                    }
                });

            }
        });
    }

    /**
     * 打印一下请求参数和url
     */
    private void log() {
        Log.d(TAG, "---------------------------------------------");
        Log.d(TAG, "| " + url);
        if (map != null) {
            for (String k : map.keySet()) {
                // token不打印明文
                if ("token".equals(k)) {
                    Log.d(TAG, "|" + k + ":***");
                    continue;
                }
                Log.d(TAG, "|" + k + ":" + map.get(k));
            }
        }
        if (jsonBody != null)
            Log.d(TAG, "|" + jsonBody);
    }

    /**
     * 发送请求，status为200时回调onSuccess(data, msg)，否则回调onFailed(status, msg, data)
     */
    private void request(Request request, HttpCallBack callBack) {
        // Logs the url and parameters before the call is queued. A new OkHttpClient is created for
        // each request.
        log();
        OkHttpClient okHttpClient = new OkHttpClient();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ViewUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Transport errors are reported as code "0", so HttpCallBack's default
                        // branch turns them into network toasts.
                        callBack.onFailed("0", e.getMessage(),"");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body, and it can be read only once, so later steps
                // reuse responseStr.
                final String responseStr = response.body().string();
                // Stores the server's Date header as epoch milliseconds in Constant.SERVER_DATE
                // for other code to read.
                Constant.SERVER_DATE = response.headers().getDate("Date").getTime();
                Log.d("HttpUtil--", responseStr);
                // GET and image requests skip the envelope and pass the raw body with an empty
                // msg.
                if (isGet) {
                    ViewUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(responseStr, "");
                        }
                    });
                } else if (isGetImg) {
                    ViewUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(responseStr, "");
                        }
                    });
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(responseStr);
                        // toString() makes a numeric 200 and a string "200" compare the same way.
                        final String code = jsonObject.get("status").toString();
                        final String msg = jsonObject.has("msg") ? jsonObject.getString("msg") : "";
                        // An object or array in data arrives as JSON text, and a JSON null arrives
                        // as "null".
                        final String data = jsonObject.has("data") ? String.valueOf(jsonObject.get("data")) : "";

                        if ("200".equals(code)) {
                            ViewUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callBack.onSuccess(data, msg);
                                }
                            });
                            // Only these login endpoints pass on sdkLoginInfo. Its runnable is
                            // queued after onSuccess, so the game receives the login info after
                            // the success callback.
                            if (url.endsWith("/mobile/appGame/oneClickLogin")
                                    || url.endsWith("/mobile/appGame/thirdLogin")
                                    || url.endsWith("/mobile/appGame/mobileReg")
                                    || url.endsWith("/mobile/appGame/mobileLogin")
                                    || url.endsWith("/mobile/appGame/sdkMobileLogin")
                                    || url.endsWith("/mobile/login/anyLogin")) {
                                if (jsonObject.has("sdkLoginInfo")) {

                                    HSLoginInfo hsLoginInfo = new Gson().fromJson(jsonObject.get("sdkLoginInfo").toString(),
                                            HSLoginInfo.class);
                                    ViewUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            callBack.getSdkLoginInfo(hsLoginInfo);
                                        }
                                    });
                                }
                            }
                        } else {
                            ViewUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callBack.onFailed(code, msg, data);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        // A body that is not valid JSON is reported as code "1", which
                        // HttpCallBack's default branch shows as a toast.
                        ViewUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onFailed("1", "Json解析错误","");
                            }
                        });
                        e.printStackTrace();
                    }
                }
                // Closes the divider that log() opened for this request.
                Log.d(TAG, "---------------------------------------------");
            }
        });
    }
}

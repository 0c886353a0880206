/*
 * Completes a WeChat login. onCreate passes the incoming intent to IWXAPI, which calls back onReq
 * or onResp on this activity. A successful auth response carries a one-time code. getAccessToken
 * trades that code for an access token and openid, then getUserInfo fetches the user's profile and
 * hands the raw JSON to the login dialog with the literal "3". Any other response code, or the end
 * of the chain, finishes the activity.
 */
package com.telrotia.hssdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.telrotia.hssdk.entity.WXData;
import com.telrotia.hssdk.http.HttpCallBack;
import com.telrotia.hssdk.http.HttpUtil;
import com.telrotia.hssdk.notproguard.HSSDK;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class HSWXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The third argument false turns off the SDK's signature check; the app id comes from
        // Constant.APP_ID, which must already be set.
        api = WXAPIFactory.createWXAPI(this, Constant.APP_ID, false);
        // Passing this as the handler makes the SDK dispatch the parsed intent to onReq or onResp.
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // A request only logs and does not finish the activity.
        Log.d("sssssssssss", "onReq");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.d("sssssssssss", "登录回调");
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // 登录回调
                // 请求access token链接
                SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
                // This cast assumes the OK response came from a SendAuth request; any other
                // response type would throw ClassCastException here.
                getAccessToken(authResp.code);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                this.finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED://拒绝授权
                this.finish();
                break;
            default:
                this.finish();
                break;
        }
    }

    // 使用code获取access_token，和获取userInfo等信息
    private void getAccessToken(String code) {
        // The code, app id and secret are joined into the URL without encoding, so they must not
        // contain reserved URL characters.
        HttpUtil.url("https://api.weixin.qq.com/sns/oauth2/access_token" +
                "?appid=" + Constant.APP_ID +
                "&secret=" + Constant.APP_SECRET +
                "&code=" + code +
                "&grant_type=authorization_code").get(new HttpCallBack() {
            @Override
            public void onSuccess(String data, String msg) {
                Gson gson = new Gson();
                WXData wxData = gson.fromJson(data, WXData.class);
                // The token and openid parsed from the first reply are the only inputs to the
                // second request, which keeps the two calls in order.
                getUserInfo(wxData.getAccess_token(), wxData.getOpenid());
            }
        });
    }

    // 获取用户信息，包含：用户微信相关信息
    private void getUserInfo(String token, String openId) {
        HttpUtil.url("https://api.weixin.qq.com/sns/userinfo" +
                "?access_token=" + token +
                "&openid=" + openId).get(new HttpCallBack() {
            @Override
            public void onSuccess(String data, String msg) {

                // If no login dialog exists, the profile is dropped, but the activity still
                // finishes below.
                if (HSSDK.getLoginDialogFra() != null) {
                    HSSDK.getLoginDialogFra().thirdPartPlatformLogin(data, "3");
                }
                HSWXEntryActivity.this.finish();
            }
        });
    }
}

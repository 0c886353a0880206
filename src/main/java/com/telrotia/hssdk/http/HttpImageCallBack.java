/*
 * Bitmap version of HttpCallBack: onSuccess receives a decoded image, and onFailed handles nearly
 * the same status codes. In contrast, its 201 and 203 branches do not call CommonUtils.clearData,
 * the default branch shows the raw message without rewording network errors, and userBanned sets
 * HSSDK.isIntoGame to false instead of clearing data.
 */
package com.telrotia.hssdk.http;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Bitmap;

import cn.jpush.android.api.JPushInterface;

import com.telrotia.hssdk.blankj.LogUtils;
import com.telrotia.hssdk.blankj.SPUtils;
import com.telrotia.hssdk.entity.HSUserInfo;
import com.telrotia.hssdk.notproguard.HSLoginInfo;
import com.telrotia.hssdk.notproguard.HSSDK;
import com.telrotia.hssdk.util.CommonUtils;
import com.telrotia.hssdk.util.HandleUtil;
import com.telrotia.hssdk.view.ActivityFloat;
import com.telrotia.hssdk.view.ShowDialogDia;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpImageCallBack {

    public abstract void onSuccess(Bitmap data, String msg);

    public void onFailed(String errCode, String errMessage ,String data) {
        switch (errCode) {
            case "201":
                // Returns early once the stored uid is gone, so repeated expiry responses give
                // only one toast and one logout.
                if (!HSUserInfo.isLogin()) return;
                CommonUtils.showToast("登录已过期，请重新登录");
                HSSDK.getContext().getSharedPreferences("HSSDK", Context.MODE_PRIVATE).edit().clear().commit();
                HandleUtil.unInit();

                // Resets the anonymity flag so the next HSUserInfo.save runs the bind-phone check.
                SPUtils.getInstance().put("isAnonymity",false,true);
                if (HSSDK.getHssdkCallBack() != null)
                    HSSDK.getHssdkCallBack().onLogOutBtnClick();
                if (ActivityFloat.getInstance() != null)
                    ActivityFloat.getInstance().dismiss();
                JPushInterface.deleteAlias(HSSDK.getContext(), 0);
                break;
            case "203":
                CommonUtils.showToast(errMessage);
                HSSDK.getContext().getSharedPreferences("HSSDK", Context.MODE_PRIVATE).edit().clear().commit();
                HandleUtil.unInit();
                break;
            case "404":
                if (errMessage != null) {
                    if (errMessage.contains("封禁")) {
                        userBanned(errMessage);
                        // The ban payload should be JSON with "uid". Parse errors are printed and
                        // tempUid stays unchanged.
                        if (data != null){
                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                String uid = jsonObject.getString("uid");
                                SPUtils.getInstance().put("tempUid",uid);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }else if (errMessage.contains("非付费")) {
                        // Logged only, with no toast.
                        LogUtils.e(errMessage);
                    }else
                        CommonUtils.showToast(errMessage);
                }
                break;
            default:
                // A null message produces no toast at all.
                if (errMessage != null)
                    CommonUtils.showToast(errMessage);
                break;
        }
    }

    public void userBanned(String err){
        ShowDialogDia loginDia = new ShowDialogDia();
        loginDia.setCancelable(false);
        loginDia.setMessage("账号异常", err, 2);
        loginDia.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        loginDia.shows(HSSDK.getGameActivity().getFragmentManager(), "");
        // Set after the dialog is shown, so the SDK treats the player as out of the game.
        HSSDK.isIntoGame = false;
    }

    /**
     * Empty default; subclasses override it to receive parsed login info.
     */
    public  void getSdkLoginInfo(HSLoginInfo info){

    }
}

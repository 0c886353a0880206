/*
 * Subclasses must implement onSuccess; overriding onDismiss is optional.
 */
package com.telrotia.hssdk.notproguard;

/**
 * 登录结果回调
 */
public abstract class HSLoginCallBack {

    public abstract void onSuccess(HSLoginInfo loginInfo);

    public void onDismiss() {
    }
}

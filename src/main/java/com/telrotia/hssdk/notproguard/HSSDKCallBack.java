/*
 * Implementers must handle both buttons; neither method has a default.
 */
package com.telrotia.hssdk.notproguard;

/**
 * 悬浮窗个人中心里退出、注销按钮的回调
 */
public interface HSSDKCallBack {

    void onExitBtnClick();

    void onLogOutBtnClick();
}

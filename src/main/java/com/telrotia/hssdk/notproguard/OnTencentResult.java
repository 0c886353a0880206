package com.telrotia.hssdk.notproguard;

import android.content.Intent;

/**
 * QQ 登录结果，由游戏的 onActivityResult 转交
 */
public interface OnTencentResult {

    void result(int requestCode, int resultCode, Intent data);
}

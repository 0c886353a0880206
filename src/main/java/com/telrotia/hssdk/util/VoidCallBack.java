/*
 * Callback with no arguments and no result, run through excute().
 */
package com.telrotia.hssdk.util;

/**
 * 无参数回调
 */
public interface VoidCallBack {
    void excute();
}

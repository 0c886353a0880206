/*
 * Carries the access_token and openid from the QQ login, read through getters only.
 */
package com.telrotia.hssdk.entity;

/**
 * Result of the QQ login.
 */
public class QQEntry {
    private String access_token;
    private String openid;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }
}

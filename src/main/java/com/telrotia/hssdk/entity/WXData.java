/*
 * Carries the WeChat access_token and openid from the token exchange, through getters only.
 */
package com.telrotia.hssdk.entity;

/**
 * Answer of WeChat's sns/oauth2/access_token.
 */
public class WXData {
    private String access_token;
    private String openid;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }
}

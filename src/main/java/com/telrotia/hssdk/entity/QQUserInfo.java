package com.telrotia.hssdk.entity;

/**
 * QQ user info, sent as JSON to the backend's third-party login together with the openid and
 * unionid.
 */
public class QQUserInfo {
    private String nickname;
    private String figureurl_qq_2;
    private String openid;
    private String unionid;

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }
}

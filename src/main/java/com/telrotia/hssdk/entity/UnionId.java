package com.telrotia.hssdk.entity;

/**
 * Answer of QQ's oauth2.0/me with unionid=1.
 */
public class UnionId {
    private String unionid;

    public String getUnionid() {
        return unionid;
    }
}

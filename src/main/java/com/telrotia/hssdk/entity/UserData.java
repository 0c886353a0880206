/*
 * Binding and verification flags of the account plus the bound mobile number, exposed through
 * getters only.
 */
package com.telrotia.hssdk.entity;

/**
 * Account bindings; 1 means bound (fcm: real name verified).
 */
public class UserData {
    /**
     * Compare with 1, as MyUtil's bind check does with != 1.
     */
    private int bindPhone;
    private String mobile;
    private int fcm;
    private int bindAlipay;

    public int getBindPhone() {
        return bindPhone;
    }

    public String getMobile() {
        return mobile;
    }

    public int getFcm() {
        return fcm;
    }

    public int getBindAlipay() {
        return bindAlipay;
    }
}

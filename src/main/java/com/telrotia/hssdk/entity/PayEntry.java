package com.telrotia.hssdk.entity;

/**
 * The Alipay account bound for withdrawals.
 */
public class PayEntry {
    private String account;
    private String real_name;
    private String idcard;

    public String getAccount() {
        return account;
    }

    public String getReal_name() {
        return real_name;
    }

    public String getIdcard() {
        return idcard;
    }
}

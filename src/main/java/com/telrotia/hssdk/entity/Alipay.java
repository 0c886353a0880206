package com.telrotia.hssdk.entity;

/**
 * Wap pay order (Alipay or WeChat): the order id and the page that takes the payment.
 */
public class Alipay {
    private String oid;
    private String payUrl;

    public String getOid() {
        return oid;
    }

    public String getPayUrl() {
        return payUrl;
    }
}

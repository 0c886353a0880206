package com.telrotia.hssdk.entity;

/**
 * State of an order: pay_status "1" paid, "0" unpaid; money in yuan.
 */
public class OrderInfo {
    private String pay_status;
    private String money;

    public String getPay_status() {
        return pay_status;
    }

    public String getMoney() {
        return money;
    }
}

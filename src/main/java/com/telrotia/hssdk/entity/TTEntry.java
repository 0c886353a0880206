package com.telrotia.hssdk.entity;

/**
 * An order waiting for its pay report, with the number of queries made so far.
 */
public class TTEntry {
    private String orderNum;
    private String payType;
    private int num;

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setNum(int num) {
        this.num = num;
    }
}

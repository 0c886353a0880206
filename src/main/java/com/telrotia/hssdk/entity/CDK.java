package com.telrotia.hssdk.entity;

/**
 * A claimed CDK card.
 */
public class CDK {
    private String cdkCode;

    public String getCdkCode() {
        return cdkCode;
    }
}

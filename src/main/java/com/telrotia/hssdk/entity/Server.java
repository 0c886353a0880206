package com.telrotia.hssdk.entity;

/**
 * A customer-service contact: a label and its value (a web address, a QQ or phone number ...).
 */
public class Server {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}

package com.telrotia.hssdk.entity;

/**
 * A CDK that can be claimed, as listed in CDKListDialog.
 */
public class CDKEntry {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

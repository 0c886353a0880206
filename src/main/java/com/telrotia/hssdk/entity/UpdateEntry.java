package com.telrotia.hssdk.entity;

/**
 * Latest app version: a version number, 0 for an optional update, the package url and notes.
 */
public class UpdateEntry {
    private String version;
    private int is_mandatory_update;
    private String url;
    private String summary;

    public String getVersion() {
        return version;
    }

    public int getIs_mandatory_update() {
        return is_mandatory_update;
    }

    public String getUrl() {
        return url;
    }

    public String getSummary() {
        return summary;
    }
}

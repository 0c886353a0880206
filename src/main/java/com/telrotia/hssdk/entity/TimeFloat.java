package com.telrotia.hssdk.entity;

/**
 * The timed activity float: icon, page and seconds until it closes.
 */
public class TimeFloat {
    private String iconImg;
    private String url;
    private int shutDownTime;

    public String getIconImg() {
        return iconImg;
    }

    public String getUrl() {
        return url;
    }

    public int getShutDownTime() {
        return shutDownTime;
    }
}

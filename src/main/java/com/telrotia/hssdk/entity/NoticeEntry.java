package com.telrotia.hssdk.entity;

import java.util.List;

/**
 * One page of notices.
 */
public class NoticeEntry {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String title;
        private String releaseTime;
        private String url;

        public String getTitle() {
            return title;
        }

        public String getReleaseTime() {
            return releaseTime;
        }

        public String getUrl() {
            return url;
        }
    }
}

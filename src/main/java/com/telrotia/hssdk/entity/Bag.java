package com.telrotia.hssdk.entity;

import java.util.List;

/**
 * Activity tickets in the user's bag.
 */
public class Bag {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String name;
        private String time;

        public String getName() {
            return name;
        }

        public String getTime() {
            return time;
        }
    }
}

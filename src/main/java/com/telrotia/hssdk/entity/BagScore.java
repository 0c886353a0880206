package com.telrotia.hssdk.entity;

import java.util.List;

/**
 * Goods the user got with points (积分), shown in the bag.
 */
public class BagScore {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String name;
        private String score;
        private String time;

        public String getName() {
            return name;
        }

        public String getScore() {
            return score;
        }

        public String getTime() {
            return time;
        }
    }
}

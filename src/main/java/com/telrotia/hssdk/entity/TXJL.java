/*
 * Wraps one list of withdrawal records; each nested ListBean is a single record, read through
 * getters only, with amount and creation time kept as strings.
 */
package com.telrotia.hssdk.entity;

import java.util.List;

/**
 * Withdrawal records (提现记录).
 */
public class TXJL {
    /**
     * Has no initializer or setter, so it stays null unless filled from outside, for example by
     * reflection-based JSON parsing.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private int id;
        /**
         * 0 and 2 can still be cancelled; 5 and 6 failed, with the reason in remark.
         */
        private int status;
        private String opera_name;
        private String remark;
        private String real_name;
        private String account;
        private String money;
        /**
         * Kept as the raw string; nothing here parses or formats it.
         */
        private String create_time;

        public int getId() {
            return id;
        }

        public int getStatus() {
            return status;
        }

        public String getOpera_name() {
            return opera_name;
        }

        public String getRemark() {
            return remark;
        }

        public String getReal_name() {
            return real_name;
        }

        public String getAccount() {
            return account;
        }

        public String getMoney() {
            return money;
        }

        public String getCreate_time() {
            return create_time;
        }
    }
}

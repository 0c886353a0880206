package com.telrotia.hssdk.entity;

/**
 * Login buttons to show; 0 hides a button.
 */
public class LoginIcon {
    private BtnsBean btns;

    public BtnsBean getBtns() {
        return btns;
    }

    public static class BtnsBean {
        private int wx;
        private int qq;
        private int mobile;
        private int any;

        public int getWx() {
            return wx;
        }

        public int getQq() {
            return qq;
        }

        public int getMobile() {
            return mobile;
        }

        public int getAny() {
            return any;
        }
    }
}

package com.telrotia.hssdk.entity;

import java.io.Serializable;

/**
 * Icons of the user centre.
 */
public class GameIcon {

    /**
     * One icon: its name and picture, and the page it opens.
     */
    public static class Icon implements Serializable {
        private String name;
        private String icon;
        private String url;
        /**
         * Size of the opened page, in percent of the screen.
         */
        private int open_width;
        private int open_height;

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getUrl() {
            return url;
        }

        public int getOpen_width() {
            return open_width;
        }

        public int getOpen_height() {
            return open_height;
        }
    }
}

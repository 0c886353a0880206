package com.telrotia.hssdk.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Activity list of the current server: one floating icon per activity.
 */
public class TimeFloatMore {
    private List<ActivityData> activityData;

    public List<ActivityData> getActivityData() {
        return activityData;
    }

    public static class ActivityData implements Serializable {
        private String activity_id;
        /**
         * 2 for activities whose picture pops up on the last exit (when isAlert is 0).
         */
        private int activity_type;
        private String icon;
        private String url;
        /**
         * Seconds the icon stays; 0 means the activity is not shown.
         */
        private int countdown;
        private int is_show_countdown;
        /**
         * Icon box size and position, as decimal strings.
         */
        private String width;
        private String height;
        private String position_top;
        private String position_left;
        /**
         * Size of the opened page, in percent of the screen.
         */
        private int open_width;
        private int open_height;
        /**
         * Role level or seconds in game that force the page open; 0 means never.
         */
        private int enforce_open_level;
        private int enforce_open_time;
        private int isAlert;
        /**
         * Seconds before the picture pop-up.
         */
        private int alert_time;
        private int is_monitor_click;
        private String monitor_click_url;

        public String getActivity_id() {
            return activity_id;
        }

        public int getActivity_type() {
            return activity_type;
        }

        public String getIcon() {
            return icon;
        }

        public String getUrl() {
            return url;
        }

        public int getCountdown() {
            return countdown;
        }

        public int getIs_show_countdown() {
            return is_show_countdown;
        }

        public String getWidth() {
            return width;
        }

        public String getHeight() {
            return height;
        }

        public String getPosition_top() {
            return position_top;
        }

        public String getPosition_left() {
            return position_left;
        }

        public int getOpen_width() {
            return open_width;
        }

        public int getOpen_height() {
            return open_height;
        }

        public int getEnforce_open_level() {
            return enforce_open_level;
        }

        public int getEnforce_open_time() {
            return enforce_open_time;
        }

        public int getIsAlert() {
            return isAlert;
        }

        public int getAlert_time() {
            return alert_time;
        }

        public int getIs_monitor_click() {
            return is_monitor_click;
        }

        public String getMonitor_click_url() {
            return monitor_click_url;
        }
    }
}

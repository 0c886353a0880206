package com.telrotia.hssdk.entity;

/**
 * New-registration activity float: shown when is_promotion is 1 and data has an icon and an image.
 */
public class AF {
    private int is_promotion;
    private DataBean data;

    public int getIs_promotion() {
        return is_promotion;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String icon;
        private String image;

        public String getIcon() {
            return icon;
        }

        public String getImage() {
            return image;
        }
    }
}

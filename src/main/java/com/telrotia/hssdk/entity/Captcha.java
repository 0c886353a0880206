package com.telrotia.hssdk.entity;

/**
 * Image captcha: the picture (a base64 data url), its key, and the code the user read from it.
 */
public class Captcha {
    private String img;
    private String imgkey;
    private String code;

    public String getImg() {
        return img;
    }

    public String getImgkey() {
        return imgkey;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}

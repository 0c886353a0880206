package com.telrotia.hssdk.entity;

/**
 * Image captcha: the key the server gave the picture and the code the user read from it.
 */
public class Captcha {
    private String imgkey;
    private String code;

    public String getImgkey() {
        return imgkey;
    }

    public void setImgkey(String imgkey) {
        this.imgkey = imgkey;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}

/*
 * Image-captcha dialog. onCreateView wires the image (tap for a new one), OK and close buttons and
 * loads the first image; refresh replaces the stored Captcha on each successful fetch, and check
 * sends its key with the trimmed input. On success the Captcha, now holding the input, goes to the
 * callback and the dialog closes; on failure the field is cleared and a new image loaded.
 */
package com.telrotia.hssdk.view;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.telrotia.hssdk.Constant;
import com.telrotia.hssdk.entity.Captcha;
import com.telrotia.hssdk.http.HttpCallBack;
import com.telrotia.hssdk.http.HttpUtil;
import com.telrotia.hssdk.util.CommonUtils;
import com.telrotia.hssdk.util.ResourceUtil;

/**
 * 图形验证码：显示验证码图片，校验通过后把带用户输入的 Captcha 交给回调并关闭；校验失败提示并换一张。
 */
public class ImgCodeDiaFra extends MyDiagFragment {

    public interface ImgCodeCallBack {
        void sendSuccess(Captcha captcha);
    }

    private ImgCodeCallBack imgCodeCallBack;
    /**
     * Last fetched captcha; null until the first refresh succeeds, and check() needs it for the
     * image key.
     */
    private Captcha captcha;
    private ImageView img;
    private EditText code;

    public void setImgCodeCallBack(ImgCodeCallBack imgCodeCallBack) {
        this.imgCodeCallBack = imgCodeCallBack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getLayoutId(getActivity().getApplicationContext(), "dia_img_code"), container, false);
        img = view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "img"));
        code = view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "code"));
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "ok")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check();
            }
        });
        view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        refresh();
        return view;
    }

    /**
     * 获取新的验证码图片（base64，可带 data:image/...;base64, 前缀）
     */
    private void refresh() {
        HttpUtil.url(Constant.CAPTCHA).post(new HttpCallBack() {
            @Override
            public void onSuccess(String data, String msg) {
                captcha = new Gson().fromJson(data, Captcha.class);
                // Everything after the first comma is kept; with no comma, indexOf gives -1 and
                // the whole string is used.
                String base64 = captcha.getImg().substring(captcha.getImg().indexOf(',') + 1);
                byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
                // decodeByteArray returns null for bytes that are not an image, which leaves the
                // view without a bitmap.
                img.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
            }
        });
    }

    private void check() {
        final String input = code.getText().toString().trim();
        if (input.isEmpty()) {
            CommonUtils.showToast("请输入验证码");
            return;
        }
        // The image has not loaded yet, so another fetch is started and the user has to press OK
        // again.
        if (captcha == null) {
            refresh();
            return;
        }
        HttpUtil.url(Constant.CHECKCODE)
                .add("img_code_key", captcha.getImgkey())
                .add("img_code", input)
                .post(new HttpCallBack() {
                    @Override
                    public void onSuccess(String data, String msg) {
                        // The typed code is stored in the Captcha so the callback receives key and
                        // code together.
                        captcha.setCode(input);
                        if (imgCodeCallBack != null) {
                            imgCodeCallBack.sendSuccess(captcha);
                        }
                        dismiss();
                    }

                    @Override
                    public void onFailed(String errCode, String errMessage, String data) {
                        super.onFailed(errCode, errMessage, data);
                        // After the default failure handling, the input is cleared and a new image
                        // fetched, replacing the stored key once it arrives.
                        code.setText("");
                        refresh();
                    }
                });
    }
}

package com.telrotia.hssdk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Dialog without a title whose window has a fixed width in pixels.
 */
public class CustomWidthDialog extends Dialog {
    private final int width;

    public CustomWidthDialog(Context context, int width) {
        super(context);
        this.width = width;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * 设置内容，窗口宽度为构造时给出的宽度，高度随内容。
     */
    public void setView(View view) {
        setContentView(view);
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}

/*
 * Text view with a setSolid method that replaces its background with a rounded solid colour.
 */
package com.telrotia.hssdk.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose background is a rounded solid colour.
 */
public class FreeText extends TextView {

    public FreeText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置圆角纯色背景（圆角 4dp），0 为透明。
     */
    public void setSolid(int color) {
        GradientDrawable drawable = new GradientDrawable();
        // Corner radius of 4dp converted to pixels, e.g. 12 px at density 3.0.
        drawable.setCornerRadius(4 * getResources().getDisplayMetrics().density);
        drawable.setColor(color);
        setBackground(drawable);
    }
}

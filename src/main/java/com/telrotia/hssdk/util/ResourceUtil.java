/*
 * Resolves resource ids by name and type within the package of the given context. getIdentifier
 * returns 0 when nothing matches, so a misspelled name shows up only later, at inflate or
 * findViewById.
 */
package com.telrotia.hssdk.util;

import android.content.Context;

/**
 * 按名称查找资源id（aapt 打包的编号与提交的 R 不同，所以一律用名称）
 */
public class ResourceUtil {

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getColorId(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}

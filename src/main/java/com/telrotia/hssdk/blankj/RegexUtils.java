package com.telrotia.hssdk.blankj;

import java.util.regex.Pattern;

/**
 * 正则工具
 */
public final class RegexUtils {

    /** 18 位身份证：地区、出生日期、顺序码、校验位（数字或 X）。 */
    private static final Pattern ID_CARD18 = Pattern.compile(
            "^[1-9]\\d{5}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[\\dXx]$");

    public static boolean isIDCard18(CharSequence input) {
        return input != null && ID_CARD18.matcher(input).matches();
    }
}

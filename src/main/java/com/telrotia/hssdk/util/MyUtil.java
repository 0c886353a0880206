/*
 * Game-flow helpers acting on the game Activity held by HSSDK: prompting for phone binding,
 * quitting, and fetching a promotion icon that is shown through ActivityFloat when enabled. Each
 * checks that the game Activity exists before touching it, and exitApplication ends the process
 * either way.
 */
package com.telrotia.hssdk.util;

import com.google.gson.Gson;
import com.telrotia.hssdk.Constant;
import com.telrotia.hssdk.entity.AF;
import com.telrotia.hssdk.http.HttpCallBack;
import com.telrotia.hssdk.http.HttpUtil;
import com.telrotia.hssdk.notproguard.HSSDK;
import com.telrotia.hssdk.view.ActivityFloat;
import com.telrotia.hssdk.view.LoginDialogFra;

public class MyUtil {

    /**
     * 正式账号登录后检查是否绑定手机（getMemberInfo 的 bindPhone != 1 时弹 BindPhoneDia），与游客的提醒相同，只是不延时
     */
    public static void checkBindPhone() {
        if (HSSDK.getGameActivity() != null) {
            LoginDialogFra.checkBindPhones(HSSDK.getGameActivity(), HSSDK.getGameActivity().getFragmentManager(), 0);
        }
    }

    /**
     * 结束游戏 Activity 并退出进程
     */
    public static void exitApplication() {
        if (HSSDK.getGameActivity() != null) {
            HSSDK.getGameActivity().finish();
        }
        // finish only schedules the close; System.exit ends the process right away, so later
        // lifecycle callbacks may not run.
        System.exit(0);
    }

    /**
     * 新增登录领奖 icon，返回与 getNewRegActIconTips 相同：{"is_promotion":1,"data":{"icon":"…","image":"…"}}
     */
    public static void getNewRegActPrizeList() {
        HttpUtil.url(Constant.GETNEWREGACTPRIZETIPS)
                .add("appId", HSSDK.getAppid())
                .post(new HttpCallBack() {
                    @Override
                    public void onSuccess(String data, String msg) {
                        // Gson returns null for empty data, hence the null check below.
                        AF af = new Gson().fromJson(data, AF.class);
                        // Only is_promotion equal to 1 shows anything; a missing data object or no
                        // game Activity also ends here quietly.
                        if (af != null && af.getIs_promotion() == 1 && af.getData() != null && HSSDK.getGameActivity() != null) {
                            String icon = af.getData().getIcon();
                            String image = af.getData().getImage();
                            // Both urls must be non-empty; a promotion missing either one is
                            // skipped.
                            if (icon != null && !icon.isEmpty() && image != null && !image.isEmpty()) {
                                ActivityFloat.show(HSSDK.getGameActivity().getFragmentManager(), icon, image);
                            }
                        }
                    }

                    // Failures are ignored: no icon, no retry and no message.
                    @Override
                    public void onFailed(String errCode, String errMessage, String data) {
                    }
                });
    }
}

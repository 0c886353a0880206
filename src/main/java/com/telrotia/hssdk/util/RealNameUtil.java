/*
 * Drives real-name verification and anti-addiction limits through chained backend calls.
 * getIdCardConfigByApp reads the app config, then the user's status, may show the verification
 * dialog and hands off to scheduleNotice, which fetches the allowed play time and queues one
 * reminder on the shared HandleUtil handler. The queued reminder is kept in a single static field,
 * so each new schedule replaces the last one. payRealCheck gates a payment separately and, after
 * verification, reruns itself. Replies are parsed leniently, with malformed JSON treated as an
 * empty object.
 */
package com.telrotia.hssdk.util;

import android.app.FragmentManager;

import com.telrotia.hssdk.Constant;
import com.telrotia.hssdk.http.HttpCallBack;
import com.telrotia.hssdk.http.HttpUtil;
import com.telrotia.hssdk.notproguard.HSSDK;
import com.telrotia.hssdk.view.RealMessageFragment;
import com.telrotia.hssdk.view.RealNameDiaFra;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证与防沉迷。后台返回的 data 字段：
 * <pre>
 * getIdCardConfigByApp      {"is_open":1,"is_force":1,"tip":"…"}  is_open 1=要求实名；is_force 1=实名框不能取消；tip 实名框文字
 * getUserRealNameAndIdcard  {"realname":"张*","idcard":"1101**","is_adult":0}  idcard 为空=未实名；is_adult 1=成年
 * getNoIdCardAlertTime      {"time":3600,"tip":"…"}  未实名/未成年用户还可游戏的秒数，到时显示 tip
 * judgePayStatus(money)     {"is_pay":1} 可以支付；{"is_pay":0,"is_real":0,"tip":"…"} 不可支付，is_real 0=因为未实名
 * </pre>
 */
public class RealNameUtil {
    private static final String REAL_TIP = "根据国家规定，游戏用户需要进行实名认证";
    /**
     * 已排在 HandleUtil 上的防沉迷提示，重新判断时先取消
     */
    private static Runnable notice;

    /**
     * 读取实名配置和用户实名状态：需要实名而未实名时弹实名框，未实名或未成年时排定防沉迷提示
     *
     * @param afterSubmit 刚提交过实名信息，只刷新防沉迷提示，不再弹实名框
     */
    public static void getIdCardConfigByApp(final boolean afterSubmit) {
        HttpUtil.url(Constant.GETIDCARDCONFIGBYAPP).add("appId", HSSDK.getAppid()).post(new HttpCallBack() {
            @Override
            public void onSuccess(String data, String msg) {
                final JSONObject config = json(data);
                // Cancel any queued reminder before deciding again, so a switched-off config never
                // leaves a stale one behind.
                HandleUtil.getHandler().removeCallbacks(notice);
                // An is_open other than 1, or a missing one, means no dialog and no reminder.
                if (config.optInt("is_open") != 1) return;
                HttpUtil.url(Constant.GETUSERREALNAMEANDIDCARD).post(new HttpCallBack() {
                    @Override
                    public void onSuccess(String data, String msg) {
                        JSONObject user = json(data);
                        // An absent or empty idcard counts as unverified.
                        boolean real = !user.optString("idcard").isEmpty();
                        // afterSubmit suppresses only the dialog; the reminder below is still
                        // refreshed, and a missing game Activity likewise skips only the dialog.
                        if (!real && !afterSubmit && HSSDK.getGameActivity() != null) {
                            // The tip falls back to REAL_TIP when the config carries none.
                            RealNameDiaFra.shows(HSSDK.getGameActivity().getFragmentManager(), config.optString("tip", REAL_TIP),
                                    null, null, config.optInt("is_force") == 1);
                        }
                        // Only verified adults get no reminder; e.g. a verified user with is_adult
                        // 0 still gets one, as does every unverified user.
                        if (!real || user.optInt("is_adult") != 1) {
                            scheduleNotice(real);
                        }
                    }
                });
            }
        });
    }

    /**
     * 到达可游戏时长后：未实名用户必须实名，未成年用户只能退出游戏
     */
    private static void scheduleNotice(final boolean real) {
        HttpUtil.url(Constant.GETNOIDCARDALERTTIME).add("appId", HSSDK.getAppid()).post(new HttpCallBack() {
            @Override
            public void onSuccess(String data, String msg) {
                final JSONObject alert = json(data);
                // Removed again because this reply comes later, and a parallel call may have
                // queued a reminder in the meantime.
                HandleUtil.getHandler().removeCallbacks(notice);
                notice = new Runnable() {
                    @Override
                    public void run() {
                        // Checked when the timer fires rather than when it is queued; if the
                        // Activity is gone, the reminder is dropped.
                        if (HSSDK.getGameActivity() == null) return;
                        FragmentManager fm = HSSDK.getGameActivity().getFragmentManager();
                        try {
                            // real here means verified, so this reminder is for an underage user;
                            // unverified users get the non-cancellable verification dialog
                            // instead.
                            if (real) {
                                RealMessageFragment.show(fm, alert.optString("tip"), true);
                            } else {
                                RealNameDiaFra.shows(fm, alert.optString("tip", REAL_TIP), null, null, true);
                            }
                        } catch (IllegalStateException e) {
                            // 游戏在后台时无法显示，回到前台后再试
                            HandleUtil.getHandler().postDelayed(this, 5000);
                        }
                    }
                };
                // A missing or negative time becomes 0 and fires on the next loop; e.g. time 3600
                // waits 3,600,000 ms, and 1000L keeps the product in long.
                HandleUtil.getHandler().postDelayed(notice, Math.max(alert.optInt("time"), 0) * 1000L);
            }
        });
    }

    /**
     * 支付前检查：允许时执行 callBack；因未实名被拒时弹实名框，实名后重新检查；其他原因显示提示
     */
    public static void payRealCheck(final FragmentManager fm, final String amount, final VoidCallBack callBack) {
        HttpUtil.url(Constant.JUDGEPAYSTATUS).add("appId", HSSDK.getAppid()).add("money", amount).post(new HttpCallBack() {
            @Override
            public void onSuccess(String data, String msg) {
                JSONObject result = json(data);
                // Any value other than 1, including none, counts as refused.
                if (result.optInt("is_pay") == 1) {
                    callBack.excute();
                } else if (result.optInt("is_real", 1) == 0) {
                    RealNameDiaFra.shows(fm, result.optString("tip", REAL_TIP), null, new VoidCallBack() {
                        @Override
                        public void excute() {
                            // After verifying, the whole check runs again with the same amount and
                            // callback, so the server decides anew.
                            payRealCheck(fm, amount, callBack);
                        }
                    }, false);
                } else {
                    // Falls back to the reply's msg when the data carries no tip.
                    RealMessageFragment.show(fm, result.optString("tip", msg), false);
                }
            }
        });
    }

    /**
     * Malformed data yields an empty object, so every opt read here takes its default.
     */
    private static JSONObject json(String data) {
        try {
            return new JSONObject(data);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}

// Stand-in for the ByteDance AppLog SDK (com.bytedance.applog.GameReportHelper): game events, recorded
// in AppLog.events.
package com.bytedance.applog;

/**
 * Each event is only logged and kept as one line by AppLog.record, and nothing is reported.
 */
public class GameReportHelper {

    public static void onEventRegister(String method, boolean isSuccess) {
        AppLog.record("onEventRegister " + method + " " + isSuccess);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean isSuccess, int amount) {
        AppLog.record("onEventPurchase " + type + " " + name + " " + id + " " + num + " " + channel
                + " " + currency + " " + isSuccess + " " + amount);
    }
}

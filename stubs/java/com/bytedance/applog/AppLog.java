// Stand-in for the ByteDance AppLog SDK (com.bytedance.applog.AppLog): no reporting server here, so it
// logs each call (through the InitConfig's logger once set) and keeps it in events. The ids the
// server would hand out stay empty.
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppLog {

    /** The last calls of AppLog and GameReportHelper, one line each: method and arguments. */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private static ILogger logger;

    public static void init(Context context, InitConfig config) {
        logger = config.logger;
        record("init " + config);
    }

    public static void setUserUniqueID(String id) {
        record("setUserUniqueID " + id);
    }

    public static void onResume(Context context) {
        record("onResume");
    }

    public static void onPause(Context context) {
        record("onPause");
    }

    public static String getSsid() {
        return "";
    }

    public static String getDid() {
        return "";
    }

    public static String getIid() {
        return "";
    }

    static void record(String line) {
        if (logger != null) logger.log(line, null);
        else Log.d("AppLog", line);
        events.add(line);
        if (events.size() > 50) events.remove(0);
    }
}

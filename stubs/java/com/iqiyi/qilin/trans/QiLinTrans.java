// Stand-in for the iQiyi QiLin SDK (com.iqiyi.qilin.trans.QiLinTrans): no ad server here, so it logs
// each call and keeps it in events.
package com.iqiyi.qilin.trans;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QiLinTrans {

    /** The last calls, one line each: method and arguments. */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static void setDebug(TransParam.LogLevel level, boolean encrypt, String tag) {
        record("setDebug " + level + " " + encrypt + " " + tag);
    }

    public static void init(Context context, String appId, String appKey, String channel) {
        record("init " + appId + " " + appKey + " " + channel);
    }

    public static void uploadTrans(String event, JSONObject params) {
        record("uploadTrans " + event + " " + params);
    }

    private static void record(String line) {
        Log.d("QiLinTrans", line);
        events.add(line);
        if (events.size() > 50) events.remove(0);
    }
}

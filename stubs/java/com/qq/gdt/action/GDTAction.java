// Stand-in for the Tencent GDT action SDK (com.qq.gdt.action.GDTAction): no ad server here, so it logs
// each call and keeps it in events.
package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GDTAction {

    /** The last calls of GDTAction and ActionUtils, one line each: method and arguments. */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static void init(Context context, String actionSetId, String secretKey, String channel) {
        record("init " + actionSetId + " " + secretKey + " " + channel);
    }

    public static void logAction(String type) {
        record("logAction " + type);
    }

    public static void logAction(String type, JSONObject params) {
        record("logAction " + type + " " + params);
    }

    public static void setUserUniqueId(String id) {
        record("setUserUniqueId " + id);
    }

    static void record(String line) {
        Log.d("GDTAction", line);
        events.add(line);
        if (events.size() > 50) events.remove(0);
    }
}

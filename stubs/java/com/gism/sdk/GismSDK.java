// Stand-in for the Gism SDK (com.gism.sdk.GismSDK): no ad server here, so it logs each call and keeps
// it in events.
package com.gism.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GismSDK {

    /** The last calls, one line each: method and arguments. */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static void debug() {
        record("debug");
    }

    public static void init(GismConfig config) {
        record("init " + config);
    }

    public static void onLaunchApp() {
        record("onLaunchApp");
    }

    public static void onEvent(String event) {
        record("onEvent " + event);
    }

    private static void record(String line) {
        Log.d("GismSDK", line);
        events.add(line);
        if (events.size() > 50) events.remove(0);
    }
}

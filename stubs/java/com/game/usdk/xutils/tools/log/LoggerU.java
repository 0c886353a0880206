package com.game.usdk.xutils.tools.log;

import android.util.Log;

/**
 * Stand-in for the GameUSDK aggregator's logger: writes to Logcat under the tag "GameUSDK".
 */
public class LoggerU {

    public static void i(String msg) {
        Log.i("GameUSDK", msg);
    }
}

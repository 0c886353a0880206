// Stand-in for the JPush SDK (cn.jpush.android.api.JPushInterface): no push service here, it only
// logs its calls in debug mode.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

    private static final String TAG = "JPush";
    private static boolean debug;

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static void init(Context context) {
        if (debug) Log.d(TAG, "init " + context.getPackageName());
    }

    public static void setAlias(Context context, int sequence, String newAlias) {
        if (debug) Log.d(TAG, "setAlias " + sequence + " " + newAlias);
    }

    public static void deleteAlias(Context context, int sequence) {
        if (debug) Log.d(TAG, "deleteAlias " + sequence);
    }
}

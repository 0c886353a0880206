// Stand-in for the JPush SDK (cn.jpush.android.api.JPushInterface): no push service here, it only
// keeps the alias in memory and logs its calls.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

    private static final String TAG = "JPush";
    private static boolean debug;

    /** The alias last set; null after deleteAlias or before any setAlias. */
    public static String alias;

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static void init(Context context) {
        if (debug) Log.d(TAG, "init " + context.getPackageName());
    }

    public static void setAlias(Context context, int sequence, String newAlias) {
        alias = newAlias;
        if (debug) Log.d(TAG, "setAlias " + sequence + " " + newAlias);
    }

    public static void deleteAlias(Context context, int sequence) {
        alias = null;
        if (debug) Log.d(TAG, "deleteAlias " + sequence);
    }
}

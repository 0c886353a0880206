// Stand-in for the JVerification SDK (one-key login, cn.jiguang.verifysdk.api.JVerificationInterface).
// There is no carrier here: the device "has" a number when TelephonyManager.getLine1Number() gives
// one. Then preLogin succeeds and loginAuth answers 6000 with the token "jverify:<number>";
// otherwise they fail and the caller falls back to the phone form. Callbacks run on the main thread,
// after a network round trip.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class JVerificationInterface {

    private static final String OPERATOR = "CM";
    private static final long ROUND_TRIP_MILLIS = 100;

    public static void init(Context context, final RequestCallback<String> callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(8000, "init success");
            }
        });
    }

    public static void preLogin(Context context, int timeout, final PreLoginListener listener) {
        final String line = lineNumber(context);
        post(new Runnable() {
            @Override
            public void run() {
                if (line != null) {
                    listener.onResult(7000, "preLogin success");
                } else {
                    listener.onResult(7001, "no phone number on this device");
                }
            }
        });
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig portrait, JVerifyUIConfig landscape) {
        // No authorization page is shown by the stand-in, so there is nothing to apply.
    }

    public static void loginAuth(Context context, boolean autoFinish, final VerifyListener listener,
                                 AuthPageEventListener eventListener) {
        final String line = lineNumber(context);
        post(new Runnable() {
            @Override
            public void run() {
                if (line != null) {
                    listener.onResult(6000, "jverify:" + line, OPERATOR);
                } else {
                    listener.onResult(6001, "fetch loginToken failed: no phone number", null);
                }
            }
        });
    }

    /** The device's line number, or null when it has none or may not read it. */
    private static String lineNumber(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String line = tm == null ? null : tm.getLine1Number();
            return TextUtils.isEmpty(line) ? null : line;
        } catch (SecurityException e) {
            return null;
        }
    }

    /** Answers on the main thread after the service's network round trip, never in the caller's pass. */
    private static void post(final Runnable runnable) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(ROUND_TRIP_MILLIS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                new Handler(Looper.getMainLooper()).post(runnable);
            }
        }).start();
    }
}

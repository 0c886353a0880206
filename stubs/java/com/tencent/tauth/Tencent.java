// Stand-in for the Tencent QQ SDK (com.tencent.tauth.Tencent). login opens QQ's login screen
// (action com.tencent.mobileqq.LOGIN in package com.tencent.mobileqq) for a result with request code
// REQUEST_LOGIN; onActivityResultData reads QQ's answer from the extras access_token, openid and
// expires_in. Without QQ on the device the listener gets onError.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Tencent {

    public static final int REQUEST_LOGIN = 11101;
    private static final String[] KEYS = {"access_token", "openid", "expires_in"};

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** The stand-in keeps no session, so every login goes to QQ again. */
    public boolean isSessionValid() {
        return false;
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent("com.tencent.mobileqq.LOGIN")
                .setPackage("com.tencent.mobileqq")
                .putExtra("client_id", appId)
                .putExtra("scope", scope);
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            listener.onError(new UiError());
        } else {
            activity.startActivityForResult(intent, REQUEST_LOGIN);
        }
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN) return false;
        if (resultCode != Activity.RESULT_OK || data == null
                || data.getStringExtra(KEYS[0]) == null || data.getStringExtra(KEYS[1]) == null) {
            listener.onCancel();
            return true;
        }
        Map<String, String> values = new HashMap<>();
        for (String key : KEYS) {
            if (data.hasExtra(key)) values.put(key, String.valueOf(data.getExtras().get(key)));
        }
        listener.onComplete(new JSONObject(values));
        return true;
    }
}

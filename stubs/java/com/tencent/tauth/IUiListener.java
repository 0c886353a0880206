// Stand-in for the Tencent QQ SDK (com.tencent.tauth.IUiListener): result of a QQ login.
package com.tencent.tauth;

public interface IUiListener {
    /** response: a JSONObject with access_token, openid and, when QQ gave it, expires_in. */
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}

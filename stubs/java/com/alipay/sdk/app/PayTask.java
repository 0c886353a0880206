// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask). Billing is not possible here: an Alipay
// payment page is taken over, and answered on a worker thread as cancelled by the user ("6001").
// It never answers paid.
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.alipay.sdk.util.H5PayResultModel;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Returns true when url is an Alipay payment page and callback will be answered. */
    public boolean payInterceptorWithUrl(String url, boolean showLoading, final H5PayCallback callback) {
        Uri uri = Uri.parse(url);
        boolean alipay = "alipays".equals(uri.getScheme()) || (uri.getHost() != null && uri.getHost().contains("alipay"));
        if (!alipay) return false;
        Log.d("Alipay", "payment page taken over, answered as cancelled: " + url);
        new Thread() {
            @Override
            public void run() {
                callback.onPayResult(new H5PayResultModel("6001"));
            }
        }.start();
        return true;
    }
}

/*
 * Resets the account password using an SMS code sent to the entered phone. It reuses
 * BindPhoneAct's checkPhone and CodeTimer: sendCode validates the number and, once the server
 * accepts it, starts the 60-second countdown on the code button; submit validates phone, code and
 * password in that order and posts all three, returning RESULT_OK on success.
 */
package com.telrotia.hssdk.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telrotia.hssdk.Constant;
import com.telrotia.hssdk.http.HttpCallBack;
import com.telrotia.hssdk.http.HttpUtil;
import com.telrotia.hssdk.util.CommonUtils;
import com.telrotia.hssdk.util.ResourceUtil;

/**
 * 忘记/修改密码：用绑定手机的短信验证码设置新密码，成功后返回 RESULT_OK。
 */
public class ForgetPwd extends Activity {
    EditText phone, code, password;
    TextView getCode;
    /**
     * Countdown on the code button; cancelled in onDestroy so it stops changing the view after the
     * screen is gone.
     */
    private BindPhoneAct.CodeTimer timeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(getApplicationContext(), "act_forget_pwd"));
        phone = findViewById(ResourceUtil.getId(getApplicationContext(), "phone"));
        code = findViewById(ResourceUtil.getId(getApplicationContext(), "code"));
        password = findViewById(ResourceUtil.getId(getApplicationContext(), "password"));
        getCode = findViewById(ResourceUtil.getId(getApplicationContext(), "getCode"));
        findViewById(ResourceUtil.getId(getApplicationContext(), "close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCode();
            }
        });
        findViewById(ResourceUtil.getId(getApplicationContext(), "submit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
    }

    private void sendCode() {
        // While counting down the button shows the remaining seconds instead of the idle label, so
        // taps do nothing until CodeTimer restores it.
        if (!getCode.getText().toString().equals("获取验证码") || !BindPhoneAct.checkPhone(phone)) {
            return;
        }
        // This endpoint takes the number under the parameter name mobile, unlike the phone
        // parameter in BindPhoneAct.
        HttpUtil.url(Constant.MOBILEEDITPASSWDSENDCODE).add("mobile", phone.getText().toString()).post(new HttpCallBack() {
            @Override
            public void onSuccess(String data, String msg) {
                CommonUtils.showToast(msg);
                timeCount = new BindPhoneAct.CodeTimer(getCode);
                timeCount.start();
            }
        });
    }

    private void submit() {
        if (!BindPhoneAct.checkPhone(phone)) {
            return;
        }
        if (code.getText().toString().isEmpty()) {
            CommonUtils.showToast("请输入验证码");
            return;
        }
        // The password is only required to be non-empty; no length or confirmation check is made
        // here.
        if (password.getText().toString().isEmpty()) {
            CommonUtils.showToast("请输入新密码");
            return;
        }
        // All three fields are sent exactly as typed, without trimming.
        HttpUtil.url(Constant.MOBILEEDITPASSWD).add("mobile", phone.getText().toString()).add("code", code.getText().toString()).add("password", password.getText().toString()).post(new HttpCallBack() {
            @Override
            public void onSuccess(String data, String msg) {
                CommonUtils.showToast("密码修改成功");
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timeCount != null) {
            timeCount.cancel();
        }
    }
}

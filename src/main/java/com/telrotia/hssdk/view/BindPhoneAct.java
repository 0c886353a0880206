/*
 * Binds or replaces the account's phone through an SMS code. onCreate adapts the title and hint
 * for the replace case and wires three buttons; sendCode validates the number, requests a code and
 * starts a CodeTimer on the code button, and bind posts number and code and returns RESULT_OK on
 * success. The button's text doubles as the timer's state: sendCode only proceeds while it shows
 * the idle label that CodeTimer restores when it finishes. checkPhone and CodeTimer are
 * package-level so ForgetPwd reuses them.
 */
package com.telrotia.hssdk.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telrotia.hssdk.Constant;
import com.telrotia.hssdk.http.HttpCallBack;
import com.telrotia.hssdk.http.HttpUtil;
import com.telrotia.hssdk.util.CommonUtils;
import com.telrotia.hssdk.util.ResourceUtil;

/**
 * 绑定手机 / 更换手机（extra "isBindPhone" 为 true 时，extra "phone" 是当前绑定的手机）。
 * 成功后返回 RESULT_OK。
 */
public class BindPhoneAct extends Activity {
    EditText phone, code;
    TextView getCode;
    /**
     * Last started countdown; onDestroy cancels it so ticks stop updating a destroyed screen.
     */
    private CodeTimer timeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(getApplicationContext(), "act_bind_phone"));
        phone = findViewById(ResourceUtil.getId(getApplicationContext(), "phone"));
        code = findViewById(ResourceUtil.getId(getApplicationContext(), "code"));
        getCode = findViewById(ResourceUtil.getId(getApplicationContext(), "getCode"));
        if (getIntent().getBooleanExtra("isBindPhone", false)) {
            ((TextView) findViewById(ResourceUtil.getId(getApplicationContext(), "title"))).setText("更换手机");
            phone.setHint("当前手机" + getIntent().getStringExtra("phone") + "，请输入新手机号");
        }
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
                bind();
            }
        });
    }

    private void sendCode() {
        // 倒计时中按钮文字不是“获取验证码”，点击无效
        if (!getCode.getText().toString().equals("获取验证码") || !checkPhone(phone)) {
            return;
        }
        // The timer starts only after the server accepts the request, so a failed send leaves the
        // button usable for another try.
        HttpUtil.url(Constant.BINDPHONESENDCODE).add("phone", phone.getText().toString()).post(new HttpCallBack() {
            @Override
            public void onSuccess(String data, String msg) {
                CommonUtils.showToast(msg);
                timeCount = new CodeTimer(getCode);
                timeCount.start();
            }
        });
    }

    private void bind() {
        // The phone is checked before the code so an invalid number is reported first; each failed
        // check shows one toast and sends nothing.
        if (!checkPhone(phone)) {
            return;
        }
        if (code.getText().toString().isEmpty()) {
            CommonUtils.showToast("请输入验证码");
            return;
        }
        HttpUtil.url(Constant.BINDPHONE).add("phone", phone.getText().toString()).add("code", code.getText().toString()).post(new HttpCallBack() {
            @Override
            public void onSuccess(String data, String msg) {
                CommonUtils.showToast("绑定成功");
                // RESULT_OK tells the caller the binding changed; closing without success leaves
                // the default cancelled result.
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

    /**
     * 手机号非空且为 11 位，否则提示并返回 false。
     */
    static boolean checkPhone(EditText phone) {
        // Only emptiness and an exact length of 11 characters are checked, so the content is not
        // tested for digits here.
        if (phone.getText().toString().isEmpty()) {
            CommonUtils.showToast("请输入手机号码");
            return false;
        }
        if (phone.getText().toString().length() != 11) {
            CommonUtils.showToast("请输入正确的手机号码");
            return false;
        }
        return true;
    }

    /**
     * 验证码按钮的 60 秒倒计时，结束后恢复“获取验证码”。
     */
    static class CodeTimer extends CountDownTimer {
        private final TextView button;

        CodeTimer(TextView button) {
            // Runs 60 seconds with a tick each second; onTick shows whole seconds left by integer
            // division, e.g. 42700 ms shows 42.
            super(60 * 1000, 1000);
            this.button = button;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            button.setText(millisUntilFinished / 1000 + "秒后重发");
        }

        @Override
        public void onFinish() {
            button.setText("获取验证码");
        }
    }
}

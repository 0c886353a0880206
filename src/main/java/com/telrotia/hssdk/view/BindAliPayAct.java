/*
 * Shows, binds or edits the user's Alipay account, and the intent extra wallet_to_cash_record_id
 * picks the mode. Without the extra, the screen fetches the existing binding and, once it has one,
 * fills the fields and locks them read-only. With the extra, the fields stay editable and every
 * request carries the record id. The flow is: onCreate runs findById and then getAliPayData. The
 * getCode tap runs sendCode, which validates the input, requests a code and starts a 59-second
 * countdown. The bind tap validates again, posts bindAlipay or editBindAlipay, and on success
 * finishes with RESULT_OK.
 */
package com.telrotia.hssdk.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telrotia.hssdk.entity.PayEntry;
import com.telrotia.hssdk.http.HttpCallBack;
import com.telrotia.hssdk.http.HttpUtil;
import com.telrotia.hssdk.util.CommonUtils;
import com.telrotia.hssdk.util.ResourceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BindAliPayAct extends Activity {
    EditText name, cardnum, payname;
    TextView getCode;
    FreeText bind;
    LinearLayout llGetcode;
    TextView tip;
    TextView title;
    EditText code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(getApplicationContext(), "act_bind_alipay"));
        findById();
        getAliPayData();
    }

    private void findById() {
        title = findViewById(ResourceUtil.getId(getApplicationContext(), "title"));
        name = findViewById(ResourceUtil.getId(getApplicationContext(), "name"));
        cardnum = findViewById(ResourceUtil.getId(getApplicationContext(), "cardnum"));
        getCode = findViewById(ResourceUtil.getId(getApplicationContext(), "getCode"));
        llGetcode = findViewById(ResourceUtil.getId(getApplicationContext(), "ll_getcode"));
        tip = findViewById(ResourceUtil.getId(getApplicationContext(), "tip"));
        bind = findViewById(ResourceUtil.getId(getApplicationContext(), "bind"));
        code = findViewById(ResourceUtil.getId(getApplicationContext(), "code"));
        payname = findViewById(ResourceUtil.getId(getApplicationContext(), "payname"));

        findViewById(ResourceUtil.getId(getApplicationContext(), "iv_back")).setOnClickListener(new View.OnClickListener() {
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
        bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bind();
            }
        });
    }

    private void getAliPayData() {
        // account is read right after inflation, before any server value is filled in. look is "1"
        // when a withdrawal record id is present and "0" otherwise.
        HttpUtil.url("https://www.service.example/?ct=azmember&ac=getUserBindAlipayInfo").add("account", payname.getText().toString()).add("look", getIntent().getStringExtra("wallet_to_cash_record_id") == null ? "0" : "1").post(new HttpCallBack() {
            @Override
            public void onSuccess(String json, String desc) {
                PayEntry payEntry = new Gson().fromJson(json, PayEntry.class);
                cardnum.setText(payEntry.getIdcard());
                name.setText(payEntry.getReal_name());
                payname.setText(payEntry.getAccount());
                title.setText("我的支付宝");
                // Places the cursor after the loaded real name.
                name.setSelection(payEntry.getReal_name().length());
                // Plain view mode: an existing binding is shown but cannot be changed, and the
                // bind button, tip and code row are hidden.
                if (getIntent().getStringExtra("wallet_to_cash_record_id") == null) {
                    //不可点  不给修改
                    cardnum.setEnabled(false);
                    name.setEnabled(false);
                    payname.setEnabled(false);
                    bind.setVisibility(View.GONE);
                    tip.setVisibility(View.GONE);
                    llGetcode.setVisibility(View.GONE);

                }

            }

            @Override
            public void onFailed(String error, String message,String jsonobj) {
                // When no binding can be loaded, the screen keeps its editable fields and becomes
                // a "bind Alipay" form.
                title.setText("绑定支付宝");
            }
        });
    }

    private void sendCode() {
        // The label acts as a guard. While the countdown runs, the label reads "NN秒后重发", so taps
        // do nothing until onFinish restores the original text.
        if (getCode.getText().toString().equals("获取验证码")) {
            // Checks account, then name, then ID number. The first empty field shows a toast and
            // stops the send.
            if (payname.getText().toString().isEmpty()) {
                CommonUtils.showToast("请输入您的支付宝号");
                return;
            }

            if (name.getText().toString().isEmpty()) {
                CommonUtils.showToast("请输入姓名");
                return;
            }
            if (cardnum.getText().toString().isEmpty()) {
                CommonUtils.showToast("请输入身份证号");
                return;
            }
            HttpUtil util = HttpUtil.url("https://www.service.example/?ct=azmember&ac=bindAlipaySendCode").add("name", name.getText().toString()).add("idcard", cardnum.getText().toString()).add("account", payname.getText().toString());
            // type "1" plus the record id marks an edit tied to a withdrawal, and type "0" marks a
            // fresh binding.
            if (getIntent().getStringExtra("wallet_to_cash_record_id") != null) {
                util.add("wallet_to_cash_record_id", getIntent().getStringExtra("wallet_to_cash_record_id")).add("type", "1");
            } else {
                util.add("type", "0");
            }
            util.post(new HttpCallBack() {
                @Override
                public void onSuccess(String json, String desc) {
                    CommonUtils.showToast(desc);
                    // Any earlier timer is cancelled first so that two timers never write the
                    // label at the same time.
                    if (timeCount != null) timeCount.cancel();
                    // 59 * 1000 = 59000 ms in total, with a tick every 1000 ms.
                    timeCount = new TimeCount(59 * 1000, 1000); // 构造CountDownTimer对象
                    timeCount.start();
                }
            });
        }
    }

    private void bind() {
        // Checks name, code, account, then ID number, and the first empty field stops the request.
        // Unlike sendCode, this step also requires the code.
        if (name.getText().toString().isEmpty()) {
            CommonUtils.showToast("请输入姓名");
            return;
        }
        if (code.getText().toString().isEmpty()) {
            CommonUtils.showToast("请输入验证码");
            return;
        }
        if (payname.getText().toString().isEmpty()) {
            CommonUtils.showToast("请输入支付宝账号");
            return;
        }
        if (cardnum.getText().toString().isEmpty()) {
            CommonUtils.showToast("请输入身份证号");
            return;
        }
        HttpUtil httpUtil;
        // The edit endpoint carries the record id, and the plain bind endpoint does not.
        if (getIntent().getStringExtra("wallet_to_cash_record_id") != null) {
            httpUtil = HttpUtil.url("https://www.service.example/?ct=azmember&ac=editBindAlipay").add("wallet_to_cash_record_id", getIntent().getStringExtra("wallet_to_cash_record_id")).add("name", name.getText().toString()).add("account", payname.getText().toString()).add("idcard", cardnum.getText().toString()).add("code", code.getText().toString());

        } else {
            httpUtil = HttpUtil.url("https://www.service.example/?ct=azmember&ac=bindAlipay").add("name", name.getText().toString()).add("account", payname.getText().toString()).add("idcard", cardnum.getText().toString()).add("code", code.getText().toString());

        }
        httpUtil.post(new HttpCallBack() {
            @Override
            public void onSuccess(String json, String desc) {
                CommonUtils.showToast("绑定成功");
                // Lets a caller that used startActivityForResult know that the binding succeeded.
                setResult(RESULT_OK);
                finish();
            }
        });


    }

    private TimeCount timeCount;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so that onTick and onFinish do not update the label after the
        // activity is gone.
        if (timeCount != null) {
            timeCount.cancel();
        }
    }

    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {
            // Restoring the exact original label re-opens the guard in sendCode.
            getCode.setText("获取验证码");

        }

        @Override
        public void onTick(long millisUntilFinished) {
            getCode.setText(transferLongToDate(millisUntilFinished) + "秒后重发");

        }

        /**
         * The remaining time stays under 60000 ms, so only the seconds field is needed. For
         * example, 58400 ms formats as "58", giving "58秒后重发".
         */
        private String transferLongToDate(Long millSec) {
            SimpleDateFormat sdf = new SimpleDateFormat("ss");
            Date date = new Date(millSec);
            return sdf.format(date);
        }


    }
}

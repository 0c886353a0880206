/*
 * Submits the user's real name and 18-digit ID number for verification. submit checks the fields
 * in order, stopping at the first problem with a toast, then posts them; on success it shows the
 * server message, reloads the real-name configuration and finishes with RESULT_OK.
 */
package com.telrotia.hssdk.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.telrotia.hssdk.Constant;
import com.telrotia.hssdk.blankj.RegexUtils;
import com.telrotia.hssdk.http.HttpCallBack;
import com.telrotia.hssdk.http.HttpUtil;
import com.telrotia.hssdk.util.CommonUtils;
import com.telrotia.hssdk.util.RealNameUtil;
import com.telrotia.hssdk.util.ResourceUtil;

/**
 * 实名认证：提交姓名和 18 位身份证号（与 RealNameDiaFra 同一接口），成功后返回 RESULT_OK。
 */
public class BindRealNameAct extends Activity {
    EditText name, idcard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(getApplicationContext(), "act_bind_real_name"));
        name = findViewById(ResourceUtil.getId(getApplicationContext(), "name"));
        idcard = findViewById(ResourceUtil.getId(getApplicationContext(), "idcard"));
        findViewById(ResourceUtil.getId(getApplicationContext(), "close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(ResourceUtil.getId(getApplicationContext(), "submit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
    }

    private void submit() {
        // The name is not trimmed, so a name of only spaces passes this check.
        if (name.getText().toString().isEmpty()) {
            CommonUtils.showToast("请输入姓名");
            return;
        }
        if (idcard.getText().toString().isEmpty()) {
            CommonUtils.showToast("请输入身份证号");
            return;
        }
        // The format check runs only after both emptiness checks, so an empty ID number gets its
        // own message rather than the format one.
        if (!RegexUtils.isIDCard18(idcard.getText().toString())) {
            CommonUtils.showToast("请输入正确的身份证号");
            return;
        }
        // isApp and type are sent as fixed values; realname and idNumber carry the two fields as
        // typed.
        HttpUtil.url(Constant.BINDIDCARD)
                .add("isApp", "1")
                .add("type", "0")
                .add("realname", name.getText().toString())
                .add("idNumber", idcard.getText().toString())
                .post(new HttpCallBack() {
                    @Override
                    public void onSuccess(String data, String msg) {
                        CommonUtils.showToast(msg);
                        //获取实名认证配置
                        RealNameUtil.getIdCardConfigByApp(true);
                        // setResult must come before finish() for the caller to receive RESULT_OK.
                        setResult(RESULT_OK);
                        finish();
                    }
                });
    }
}

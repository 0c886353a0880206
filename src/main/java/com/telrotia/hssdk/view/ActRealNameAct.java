/*
 * Shows the signed-in user's real name and ID number in masked form. onCreate wires the close
 * button to finish() and posts the lookup request; its success callback parses the JSON data and
 * fills both text views.
 */
package com.telrotia.hssdk.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telrotia.hssdk.Constant;
import com.telrotia.hssdk.http.HttpCallBack;
import com.telrotia.hssdk.http.HttpUtil;
import com.telrotia.hssdk.util.ResourceUtil;

/**
 * 已实名用户查看实名信息，姓名只显示首字，身份证号只显示前 3 位和后 4 位。
 */
public class ActRealNameAct extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(getApplicationContext(), "act_real_name"));
        final TextView name = findViewById(ResourceUtil.getId(getApplicationContext(), "name"));
        final TextView idcard = findViewById(ResourceUtil.getId(getApplicationContext(), "idcard"));
        findViewById(ResourceUtil.getId(getApplicationContext(), "close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        HttpUtil.url(Constant.GETUSERREALNAMEANDIDCARD).post(new HttpCallBack() {
            @Override
            public void onSuccess(String data, String msg) {
                JsonObject info = JsonParser.parseString(data).getAsJsonObject();
                // Each character that has at least one character before it becomes *, so a
                // three-character name shows its first character and two stars; a one-character
                // name is unchanged.
                name.setText(info.get("realname").getAsString().replaceAll("(?<=.).", "*"));
                // Stars only characters with three before and four after: ABCDEFGHIJ becomes
                // ABC***GHIJ, an 18-character ID gets 11 stars, and values of 7 characters or
                // fewer stay unchanged.
                idcard.setText(info.get("idcard").getAsString().replaceAll("(?<=.{3}).(?=.{4})", "*"));
            }
        });
    }
}

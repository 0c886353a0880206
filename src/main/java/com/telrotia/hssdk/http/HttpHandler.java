/*
 * Moves HTTP results onto the thread of this Handler's Looper by packing two strings into a Pair:
 * what 0 means success, 1 means failure, and 2 carries login-info JSON. The success and failure
 * senders store their callback in one shared field. handleMessage uses whichever callback was
 * stored last, and sendloginInfo relies on a callback set earlier.
 */
package com.telrotia.hssdk.http;

import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import com.google.gson.Gson;
import com.telrotia.hssdk.notproguard.HSLoginInfo;

public class HttpHandler extends Handler {
    private HttpCallBack httpCallBack;
    void sendSuccessMessage( HttpCallBack httpCallBack,String msg,String msgs) {
        this.httpCallBack=httpCallBack;
        Message message=new Message();
        message.what=0;
        message.obj=new Pair<>(msg,msgs);
        sendMessage(message);
    }
    void sendloginInfo(String loginInfo) {
        Message message=new Message();
        message.what=2;
        message.obj=new Pair<>(loginInfo,"");
        sendMessage(message);
    }
    void sendFailedMessage(HttpCallBack httpCallBack,String code,String errMessage) {
        this.httpCallBack=httpCallBack;
        Message message=new Message();
        message.what=1;
        message.obj=new Pair<>(code,errMessage);
        sendMessage(message);
    }
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Pair<String, String> message=(Pair<String, String>) msg.obj;
        switch (msg.what) {
            case 0:
                httpCallBack.onSuccess(message.first,message.second);
                break;
            case 1:
                // Failure messages carry no data, so onFailed gets "" and its 404 ban branch
                // cannot read a uid.
                httpCallBack.onFailed(message.first,message.second,"");
                break;
            case 2:
                // Gson maps the JSON onto HSLoginInfo. Malformed text throws JsonSyntaxException
                // here, on the handler's thread.
                HSLoginInfo hsLoginInfo= new Gson().fromJson(message.first,HSLoginInfo.class);
                httpCallBack.getSdkLoginInfo(hsLoginInfo);
                break;
        }
    }
}

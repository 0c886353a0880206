/*
 * Shows a non-cancelable dialog where a user either registers with a phone number, password and
 * SMS code, or logs in with a phone number and password. It switches between these two modes by
 * rewriting its labels and hiding the code row. Asking for an SMS code first opens an
 * image-captcha dialog. The captcha it returns is kept in captchas and reused at registration, and
 * a successful send starts a 60-second countdown on the send button. Login and registration both
 * post to the server, save the returned user info, fire analytics events chosen by SPUtils flags,
 * request the server list, close this dialog and any open LoginDialogFra, and hand login info to
 * HSSDK.hsLoginCallBack.
 */
package com.telrotia.hssdk.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gism.sdk.GismEventBuilder;
import com.gism.sdk.GismSDK;
import com.google.gson.Gson;
import com.telrotia.hssdk.blankj.SPUtils;
import com.telrotia.hssdk.entity.Captcha;
import com.telrotia.hssdk.entity.HSUserInfo;
import com.telrotia.hssdk.http.HttpCallBack;
import com.telrotia.hssdk.http.HttpUtil;
import com.telrotia.hssdk.notproguard.HSLoginInfo;
import com.telrotia.hssdk.notproguard.HSSDK;
import com.telrotia.hssdk.util.CommonUtils;
import com.telrotia.hssdk.util.ResourceUtil;
import com.iqiyi.qilin.trans.QiLinTrans;
import com.qq.gdt.action.ActionUtils;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneRegisterFragment extends MyDiagFragment {
    EditText password;
    EditText username;
    Button senYanzhen;
    /**
     * Set only by the captcha dialog callback in getCode. register() refuses to proceed while it
     * is null, and sends its key and code again with the registration request.
     */
    Captcha captchas;
    EditText yanzhengma;
    TextView browserProtocol;
    TextView oneLogin;
    TextView toLogin;
    LinearLayout ll_code;
    LinearLayout ll_check;
    Button register;
    TextView tv_name;
    /**
     * Runs 60000 ms in 1000 ms ticks to drive the send button label. clearTimer sets it to null
     * when the fragment is destroyed.
     */
    private MyCountDownTimer myCountDownTimer = new MyCountDownTimer(60000, 1000);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back press and outside touches cannot close the dialog, so it closes only through the
        // cancel view, oneLogin, onPause or a successful request.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature has to be requested before the window content is set, which is why
        // it happens here, before the view is returned.
        getDialog()
                .getWindow()
                .requestFeature(Window.FEATURE_NO_TITLE);
        // The layout and all ids below are resolved by resource name through ResourceUtil, so the
        // resource names in the layout must match these strings exactly.
        View view = LayoutInflater.from(getActivity()).inflate(ResourceUtil.getLayoutId(getActivity().getApplicationContext(), "register_dialog_fragment"), container, false);
        findViewById(view);
        return view;
    }

    /**
     * Looks up every view and attaches all click listeners. It runs inside onCreateView, before
     * onViewCreated uses password and browserProtocol.
     */
    private void findViewById(View view) {
        password = view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "password"));
        username = view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "username"));
        senYanzhen = view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "sen_yanzhen"));
        yanzhengma = view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "yanzhengma"));
        browserProtocol = view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "browser_protocol"));
        oneLogin = view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "oneLogin"));
        toLogin = view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "to_login"));
        ll_code = view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "ll_code"));
        ll_check = view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "ll_check"));
        register = view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "register"));
        tv_name = view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "tv_name"));
        yanzhengma.setHintTextColor(getResources().getColor(ResourceUtil.getColorId(getActivity().getApplicationContext(), "input_grey")));
        yanzhengma.setTextColor(getResources().getColor(ResourceUtil.getColorId(getActivity().getApplicationContext(), "input_text")));

        username.setTextColor(getResources().getColor(ResourceUtil.getColorId(getActivity().getApplicationContext(), "input_text")));
        username.setHintTextColor(getResources().getColor(ResourceUtil.getColorId(getActivity().getApplicationContext(), "input_grey")));


        password.setTextColor(getResources().getColor(ResourceUtil.getColorId(getActivity().getApplicationContext(), "input_text")));
        password.setHintTextColor(getResources().getColor(ResourceUtil.getColorId(getActivity().getApplicationContext(), "input_grey")));
        toLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text of toLogin doubles as the mode flag: while it reads the phone-login
                // label, the dialog is in register mode. A click flips the mode, hiding the code
                // row and relabelling for login, or showing the row again and restoring the
                // register labels.
                if ("手机登录".equals(toLogin.getText().toString())) {
                    ll_code.setVisibility(View.GONE);
                    toLogin.setText("手机注册");
                    register.setText("登录");
                    tv_name.setText("手机登录");
                } else {
                    ll_code.setVisibility(View.VISIBLE);
                    toLogin.setText("手机登录");
                    register.setText("立即注册");
                    tv_name.setText("手机注册");
                }
            }
        });
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uses the same text check as toLogin: the phone-login label means register mode,
                // so register() runs; any other text means login mode, so login() runs.
                if ("手机登录".equals(toLogin.getText().toString())) {
                    register();
                } else {
                    login();
                }
            }
        });
        oneLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this dialog before handing control to LoginDialogFra.oneLogin with true.
                dismiss();
                LoginDialogFra.oneLogin(true);
            }
        });

        view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reopens the main login dialog only when its static instance is absent or not
                // visible, so cancelling does not stack a second copy on top of a visible one.
                if (LoginDialogFra.loginDialogFra == null || !LoginDialogFra.loginDialogFra.isVisible()) {
                    LoginDialogFra loginDialogFra = new LoginDialogFra();
                    loginDialogFra.show(getActivity().getFragmentManager(), "");
                }
                dismiss();
            }
        });
        senYanzhen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String ph = username.getText().toString();
                // Rejects only an empty phone number here. The 11-digit length check happens
                // later, in register().
                if (!ph.equals("")) {
                    getCode(ph);
                } else {
                    CommonUtils.showToast("手机号不能为空");
                }
            }
        });
    }

    private void disableShowInput(EditText editText) {
        try {
            Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
            method.setAccessible(true);
            method.invoke(editText, true);
        } catch (Exception e) {
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Keeps spaces and special characters out of the password field.
        CommonUtils.setEditTextInhibitInputSpace(password);
        CommonUtils.setEditTextInhibitInputSpeChat(password);
        // Underlines the protocol text and smooths its drawing.
        browserProtocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        browserProtocol.getPaint().setAntiAlias(true);
        if (getArguments() != null) {
            getArguments().getBoolean("fromOneLogin", false);
        }
    }

    /**
     * Checks the fields in order, phone then password, and stops with a toast at the first empty
     * one. The SMS code and number length are not checked in login mode.
     */
    private void login() {
        hideKey();
        String uName = username.getText().toString();
        String uPass = password.getText().toString();


        if (uName.isEmpty()) {
            CommonUtils.showToast("请填写手机号码");
            return;
        }
        if (uPass.isEmpty()) {
            CommonUtils.showToast("请填写密码");
            return;
        }
        // The same HSSDK.getMid() value is sent under both the mid and the member keys.
        HttpUtil.url("https://www.sdk-host.example/mobile/appGame/mobileLogin").add("appId", HSSDK.getAppid()).add("account", uName).add("password", uPass).add("mid", HSSDK.getMid()).add("member", HSSDK.getMid()).post(new HttpCallBack() {
            @Override
            public void onSuccess(String data, String msg) {

                Gson gson = new Gson();
                // Parses the response data into HSUserInfo and saves it with an empty tag, whereas
                // register() saves with "other".
                HSUserInfo userInfo = gson.fromJson(data, HSUserInfo.class);
                userInfo.save("");
                HSSDK.getServerList();

                // The analytics flags come from SPUtils. isGDT uses getBoolean's default, while
                // the other flags pass false explicitly.
                if (SPUtils.getInstance().getBoolean("isGDT")) {
                    ActionUtils.onLogin("mobileReg", true);
                }
                if (SPUtils.getInstance().getBoolean("isAQY", false)) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("login_type", "phone");
                        QiLinTrans.uploadTrans("login", jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // On success, closes this dialog and the main login dialog if one exists, so the
                // user returns to the game.
                dismiss();
                if (LoginDialogFra.loginDialogFra != null) {
                    LoginDialogFra.loginDialogFra.dismissAllowingStateLoss();
                }
                // Marks the stored session as not anonymous, passing true as the third argument.
                SPUtils.getInstance().put("isAnonymity", false, true);
            }

            @Override
            public void getSdkLoginInfo(HSLoginInfo loginInfo) {
                super.getSdkLoginInfo(loginInfo);
                loginInfo.save();
                if (HSSDK.hsLoginCallBack != null) {
                    HSSDK.hsLoginCallBack.onSuccess(loginInfo);
                }

            }
        });
    }


    /**
     * Hides the soft keyboard using the window token of the view that currently has focus inside
     * this dialog.
     */
    public void hideKey() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getDialog().getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * The checks run in a fixed order: phone present, captcha obtained, password, code, then phone
     * length of exactly 11. For example, a 10-digit number with every field filled passes the
     * first four checks and is stopped only by the length test.
     */
    private void register() {
        hideKey();
        String uName = username.getText().toString();
        String uPass = password.getText().toString();
        String codeStr = yanzhengma.getText().toString();

        if (uName.isEmpty()) {
            CommonUtils.showToast("请填写手机号码");
            return;
        }

        if (captchas == null) {
            CommonUtils.showToast("请获取验证码");
            return;
        }
        if (uPass.isEmpty()) {
            CommonUtils.showToast("请填写密码");
            return;
        }
        if (codeStr.isEmpty()) {
            CommonUtils.showToast("请填写验证码");
            return;
        }
        if (uName.length() != 11) {
            CommonUtils.showToast("手机号码格式错误");
            return;
        }


        // regType "2" and the androidMini values are fixed request parameters. The image key and
        // code are the ones captured in getCode.
        HttpUtil.url("https://www.sdk-host.example/mobile/appGame/mobileReg").add("account", uName).add("password", uPass).add("appId", HSSDK.getAppid())
                .add("mid", HSSDK.getMid())
                .add("member", HSSDK.getMid())
                .add("regType", "2")
                .add("vcode", codeStr)
                .add("img_key", captchas.getImgkey())
                .add("img_code", captchas.getCode())
                .add("img_code_type", "androidMini")
                .add("mobile_type", "androidMini")
                .add("format", "0")
                .post(new HttpCallBack() {
                    @Override
                    public void onSuccess(String data, String msg) {

                        Gson gson = new Gson();
                        HSUserInfo userInfo = gson.fromJson(data, HSUserInfo.class);
                        userInfo.save("other");
                        if (SPUtils.getInstance().getBoolean("isGDT")) {
                            ActionUtils.onRegister("mobileReg", true);
                        }
                        if (SPUtils.getInstance().getBoolean("isACT", false)) {
                            // The registration event is sent only when the server marks the
                            // account as newly registered with reg "1".
                            if (userInfo.getReg().equals("1")) {
                                GismSDK.onEvent(
                                        GismEventBuilder.onRegisterEvent()
                                                .isRegisterSuccess(true)
                                                .registerType("mobileReg")
                                                .build()
                                );
                            }
                        }
                        if (SPUtils.getInstance().getBoolean("isAQY", false)) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("login_type", "phone");
                                QiLinTrans.uploadTrans("register", jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (SPUtils.getInstance().getBoolean("isJRTT", false)) {
                            // Reports the same registration type value, "2", that the request sent
                            // as regType.
                            LoginDialogFra.touTiaoRegType("2");
                        }
                        HSSDK.getServerList();
                        dismiss();
                        if (LoginDialogFra.loginDialogFra != null) {
                            LoginDialogFra.loginDialogFra.dismissAllowingStateLoss();
                        }
                        SPUtils.getInstance().put("isAnonymity", false, true);
                    }

                    @Override
                    public void getSdkLoginInfo(HSLoginInfo loginInfo) {
                        super.getSdkLoginInfo(loginInfo);
                        loginInfo.save();
                        if (HSSDK.hsLoginCallBack != null) {
                            HSSDK.hsLoginCallBack.onSuccess(loginInfo);
                        }

                    }
                });
    }

    private void getCode(String phone) {
        // Opens a non-cancelable captcha dialog. When the captcha is accepted, the captcha is
        // stored and the SMS request is sent. The countdown starts only when the server reports
        // success, and its message is shown as a toast.
        ImgCodeDiaFra imgCodeDiaFra = new ImgCodeDiaFra();
        imgCodeDiaFra.setCancelable(false);
        imgCodeDiaFra.setStyle(STYLE_NO_TITLE, 0);
        imgCodeDiaFra.setImgCodeCallBack(new ImgCodeDiaFra.ImgCodeCallBack() {
            @Override
            public void sendSuccess(Captcha captcha) {
                // The captcha is stored before the SMS request is sent, so it stays set even if
                // the send fails, and register() accepts it either way.
                captchas = captcha;
                HttpUtil.url("https://www.sdk-host.example/mobile/?ct=sendCode&ac=sendMobileCode")
                        .add("img_code_key", captcha.getImgkey()).add("img_code", captcha.getCode())
                        .add("img_code_type", "androidMini").add("mobile", phone)
                        .add("type", "androidMini").add("format", "0").post(new HttpCallBack() {
                    @Override
                    public void onSuccess(String data, String msg) {
                        CommonUtils.showToast(msg);
                        if (myCountDownTimer != null) myCountDownTimer.start();
                    }
                });
            }
        });
        imgCodeDiaFra.show(getActivity().getFragmentManager(), "codeImg");
    }

    private void clearTimer() { // 用来取消手机验证码计时器
        // Because the field is set to null right after cancelling, a second call does nothing.
        if (myCountDownTimer != null) {
            myCountDownTimer.cancel();
            myCountDownTimer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer on destroy so that ticks stop updating senYanzhen once the fragment is
        // gone.
        clearTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any pause, such as the app going to the background, closes the dialog. The user has to
        // open it again.
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * An inner class so that its callbacks can reach the fragment's senYanzhen button and
     * isAdded().
     */
    private class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates the remaining time, so 4500 ms left shows as 4 seconds.
            // The button is disabled on every tick, which blocks a resend while the countdown
            // runs.
            senYanzhen.setText(millisUntilFinished / 1000 + "秒");
            senYanzhen.setEnabled(false);
        }

        @Override
        public void onFinish() {
            // The finish callback can arrive after the fragment is detached, so the button is
            // reset only while the fragment is still added.
            if (isAdded()) {
                senYanzhen.setText("重新获取");
                senYanzhen.setEnabled(true);
            }
        }
    }
}

/*
 * Shows a login dialog over the game's activity with two modes: account plus password, or phone
 * plus SMS code. Two tab-like buttons set the type field (0 account, 1 phone) and swap which input
 * layout is visible, and the login button routes to accountLogin or phoneLogin by that field.
 * Phone login and the send-code button each first POST to the same activation endpoint, and only
 * when it succeeds do they send the AES-encrypted phone number on. A successful login clears the
 * inputs, saves the parsed HSUserInfo, requests the server list, closes the dialogs and passes the
 * SDK login info to HSSDK.hsLoginCallBack. A static ProgressDialog, built in onCreateView, backs
 * the static showLoading and cancelLoading used around the requests.
 */
package com.telrotia.hssdk.view;

import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.PreLoginListener;
import cn.jiguang.verifysdk.api.RequestCallback;

import com.bytedance.applog.GameReportHelper;
import com.google.gson.Gson;
import com.telrotia.hssdk.Constant;
import com.telrotia.hssdk.blankj.LogUtils;
import com.telrotia.hssdk.blankj.SPUtils;
import com.telrotia.hssdk.entity.Captcha;
import com.telrotia.hssdk.entity.HSUserInfo;
import com.telrotia.hssdk.http.HttpCallBack;
import com.telrotia.hssdk.http.HttpUtil;
import com.telrotia.hssdk.notproguard.HSLoginInfo;
import com.telrotia.hssdk.notproguard.HSSDK;
import com.telrotia.hssdk.util.AESUtil;
import com.telrotia.hssdk.util.CommonUtils;
import com.telrotia.hssdk.util.ResourceUtil;
import com.iqiyi.qilin.trans.QiLinTrans;
import com.qq.gdt.action.ActionUtils;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneRegisterFragmentNew extends MyDiagFragment {

    EditText account;//账号输入框
    EditText password;//密码
    EditText phoneNum;//电话号码
    EditText codeYzm;//验证码
    TextView senYzm;//发送验证码
    LinearLayout accountBut;//账号按钮
    LinearLayout phoneBut;//手机按钮
    View accountLine;//账号下划线
    View phoneLine;//手机下划线
    LinearLayout accountLayout;//账号
    LinearLayout phoneLayout;//手机号
    TextView forgetPwd;//忘记密码
    ImageView closeWindow;//关闭按钮
    Button ykLogin;
    Button login;
    CheckBox checkBox;//协议选择框
    TextView browserProtocol;
    /**
     * Created on the first successful code send and reused after that; onDestroy cancels it and
     * sets it back to null.
     */
    private MyCountDownTimer myCountDownTimer;
    Captcha captchas;
    /**
     * Starts in phone mode; dismiss resets it to 1, so the login button reads phone mode the next
     * time this instance is shown.
     */
    int type = 1;// 0:账号，1：手机号

    /**
     * Self-reference that show fills when it is null; ykLogin and goLogin dismiss through it, and
     * goLogin then nulls it so the next show sets it again.
     */
    public PhoneRegisterFragmentNew phoneRegisterFragment;

    /**
     * Static, so it is shared by all instances and rebuilt on every onCreateView; showLoading and
     * cancelLoading need onCreateView to have run at least once, otherwise they dereference null.
     */
    public static ProgressDialog progressDialog;
    /**
     * Built on the first click on the agreement link and reused for later clicks.
     */
    AgreementDialog agreementDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside touches don't close the dialog; it closes only through
        // closeWindow, a login or the one-tap button.
        setCancelable(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // A transparent window background means only what the inflated layout draws is visible,
        // not the default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void dismiss() {
        // Resets to phone mode before closing; dismissAllowingStateLoss lets this run from network
        // callbacks even after the activity has saved its state, where a plain dismiss would
        // throw.
        type = 1;
        dismissAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        // requestFeature must be called before content is added, and DialogFragment installs the
        // returned view only after onCreateView, so this call cannot move to onStart.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflaters = LayoutInflater.from(getActivity());
        // The layout and, in findViewById, every view id are resolved by resource name at runtime,
        // so these strings must match the names in the layout resources.
        View view = inflaters.inflate(ResourceUtil.getLayoutId(getActivity().getApplicationContext(), "register_dialog_fragment_new"), container, false);
        findViewById(view);
        // The loading dialog is attached to HSSDK.getGameActivity() rather than to getActivity().
        progressDialog = new ProgressDialog(HSSDK.getGameActivity());
        progressDialog.setMessage("加载中.....");
        progressDialog.setCancelable(false);


        //初始化
        JVerificationInterface.init(getActivity(), new RequestCallback<String>() {
            @Override
            public void onResult(int code, String message) {
                // The init result is only logged; nothing here waits for it or reads the code.
                Log.d("onResultssssssssss11", "code = " + code + " msg = " + message);
            }
        });

        // Pre-login starts right after init without waiting for init's callback, with a 5000 ms
        // timeout; its result is only logged.
        JVerificationInterface.preLogin(getActivity(), 5000, new PreLoginListener() {
            @Override
            public void onResult(int code, String message) {
                LogUtils.eTag("onResultssssssssss22", code, message);
            }
        });


        return view;
    }

    private void findViewById(View view) {
        account = view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "account"));
        password = view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "password"));
        phoneNum = view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "phone_num"));
        codeYzm = view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "input_code"));
        senYzm = view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "getCode"));
        accountBut = view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "account_but"));
        phoneBut = view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "phone_but"));
        accountLine = view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "account_line"));
        phoneLine = view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "phone_line"));
        accountLayout = view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "account_layout"));
        phoneLayout = view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "phone_layout"));
        forgetPwd = view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "forget_pwd"));
        closeWindow = view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "close_window"));
        ykLogin = view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "yk_login"));
        login = view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "login"));
        checkBox = view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "check_box"));
        browserProtocol = view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "browser_protocol"));
        //设置文本颜色
        password.setTextColor(getResources().getColor(ResourceUtil.getColorId(getActivity().getApplicationContext(), "input_text")));
        password.setHintTextColor(getResources().getColor(ResourceUtil.getColorId(getActivity().getApplicationContext(), "input_grey")));
        closeWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Closes this dialog first, then reshows the shared login dialog only if it is not
                // added, not visible and not being removed, because showing a fragment that is
                // already added throws.
                PhoneRegisterFragmentNew.this.dismiss();
                if (!LoginDialogFra.loginDialogFra.isAdded()) {
                    if (!LoginDialogFra.loginDialogFra.isVisible() && !LoginDialogFra.loginDialogFra.isRemoving()) {
                        LogUtils.e("LOGIN_BTN----2");
                        LoginDialogFra.loginDialogFra.show(HSSDK.getGameActivity().getFragmentManager(), "login");
                    }
                }

            }
        });
        accountBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Account mode shows the account layout and the forgot-password link and hides the
                // phone layout; the underline marks the active tab.
                type = 0;
                accountLine.setVisibility(View.VISIBLE);
                accountLayout.setVisibility(View.VISIBLE);
                forgetPwd.setVisibility(View.VISIBLE);
                phoneLayout.setVisibility(View.GONE);
                phoneLine.setVisibility(View.INVISIBLE);
            }
        });
        phoneBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = 1;
                accountLine.setVisibility(View.INVISIBLE);
                // INVISIBLE keeps the space of the link and underline so the row doesn't shift,
                // while GONE collapses the whole phone or account layout.
                forgetPwd.setVisibility(View.INVISIBLE);
                accountLayout.setVisibility(View.GONE);
                phoneLine.setVisibility(View.VISIBLE);
                phoneLayout.setVisibility(View.VISIBLE);
            }
        });
        forgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //忘记密码
                Intent intent = new Intent(HSSDK.getGameActivity(), ForgetPwd.class);
                // Started from this fragment with request code 0, so any result is delivered back
                // to this fragment.
                PhoneRegisterFragmentNew.this.startActivityForResult(intent, 0);
            }
        });

        ykLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the one-tap login, then closes this dialog through the self-reference; if
                // show was never called on this instance, the field is null and the dialog stays
                // open.
                LoginDialogFra.oneLogin(true);

                if (PhoneRegisterFragmentNew.this.phoneRegisterFragment != null) {
                    PhoneRegisterFragmentNew.this.phoneRegisterFragment.dismiss();
                }
            }
        });

        browserProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (agreementDialog == null) {
                    agreementDialog = new AgreementDialog();

                }
                // Shows the agreement only while the fragment is attached and the dialog is not
                // already visible, which stops repeated taps from stacking copies.
                if (getActivity() != null && !agreementDialog.isVisible()) {
                    agreementDialog.setCancelable(false);
                    agreementDialog.showAllowingStateLoss(getFragmentManager(), "", "https://www.game-sdk.example/agreement.html");
                }


            }
        });

        this.login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type == 0) {
                    accountLogin();
                } else {
                    phoneLogin();
                }
            }
        });
        this.senYzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneNum.getText().toString();
                // The phone text is not trimmed here, so spaces count toward the length check
                // below.
                if (phone.equals("") && phone.length() <= 0) {
                    CommonUtils.showToast("手机号码不能为空");
                    return;
                }
                // Only the length is checked: a 10-character entry, for example, gets the
                // format-error toast and no request is sent.
                if (phone.length() != 11) {
                    CommonUtils.showToast("手机号码格式错误");
                    return;
                }
                showLoading();

                // This request carries no parameters and its response data is not read; it only
                // gates the code request. On failure the loading dialog is cancelled and no toast
                // is shown.
                HttpUtil.url("https://www.game-sdk.example/mobile/activation/getLoginBtn").
                        post(new HttpCallBack() {
                            @Override
                            public void onSuccess(String data, String msg) {
                                cancelLoading();
                                // The key is built at click time from Constant.SERVER_DATE;
                                // login() builds it the same way before the login request.
                                String aesP = CommonUtils.changeDate(Constant.SERVER_DATE) + "18300000"; //aes密钥：服务器日期 + 18300000
                                Log.d("aesP", phone);
                                String s = AESUtil.encrypt(aesP, phone);
                                // getCode receives the ciphertext, never the raw number.
                                getCode(s);
                            }

                            @Override
                            public void onFailed(String code, String msg, String data) {
                                cancelLoading();
                            }
                        });
            }
        });

    }

    private void accountLogin() {
        // Both fields are trimmed before the empty checks and before being sent.
        String account = this.account.getText().toString().trim();
        String password = this.password.getText().toString().trim();
        if (account.equals("") && account.length() <= 0) {
            CommonUtils.showToast("账号不能为空");
            return;
        }
        if (password.equals("") && password.length() <= 0) {
            CommonUtils.showToast("密码不能为空");
            return;
        }
        // Unlike the phone path, account login is a single request, with no activation request
        // first and no agreement-checkbox check.
        HttpUtil.url("https://www.game-sdk.example/mobile/appGame/mobileLogin")
                .add("appId", HSSDK.getAppid())
                .add("account", account)
                .add("password", password)
                .post(new HttpCallBack() {
                    @Override
                    public void onSuccess(String data, String msg) {
                        // Inputs are cleared before the response is parsed; Gson maps the data
                        // string straight onto HSUserInfo.
                        initViewData();
                        Gson gson = new Gson();
                        HSUserInfo userInfo = gson.fromJson(data, HSUserInfo.class);
                        userInfo.save("");
                        HSSDK.getServerList();
                        // Closes both this dialog and the shared login dialog, since the user is
                        // now logged in.
                        PhoneRegisterFragmentNew.this.dismiss();
                        if (LoginDialogFra.loginDialogFra != null) {
                            LoginDialogFra.loginDialogFra.dismiss();
                        }

                        // Records the isAnonymity flag as false after a successful account login;
                        // goLogin does the same for phone login.
                        SPUtils.getInstance().put("isAnonymity",false,true);
                    }

                    @Override
                    public void getSdkLoginInfo(HSLoginInfo sdkLoginInfo) {
                        // HttpCallBack hook that hands over the SDK login info: it is saved, then
                        // forwarded to the game's callback when one is registered.
                        super.getSdkLoginInfo(sdkLoginInfo);
                        sdkLoginInfo.save();
                        if (HSSDK.hsLoginCallBack != null) {
                            HSSDK.hsLoginCallBack.onSuccess(sdkLoginInfo);
                        }
                    }
                });
    }

    private void phoneLogin() {
        String phone = this.phoneNum.getText().toString().trim();
        String code = this.codeYzm.getText().toString().trim();
        // Both the phone number and the code must be non-empty before the agreement check.
        if (phone.equals("") && phone.length() <= 0) {
            CommonUtils.showToast("手机号不能为空");
            return;
        }
        if (code.equals("") && code.length() <= 0) {
            CommonUtils.showToast("验证码不能为空");
            return;
        }

        // Only the phone path needs the agreement checkbox; when it is unchecked, a toast asks the
        // user to tick it and no request is made.
        if (checkBox.isChecked()) {
            this.login();
        } else {
            CommonUtils.showToast("请先勾选用户协议");
        }


    }

    // 通过反射调用 setShowSoftInputOnFocus(true)
    private void disableShowInput(EditText editText) {
        // Any failure of the reflective lookup or call is silently ignored, so the field keeps its
        // current soft-input behaviour.
        Class<EditText> clazz = EditText.class;
        Method method;
        try {
            method = clazz.getMethod("setShowSoftInputOnFocus", boolean.class);
            method.setAccessible(true);
            method.invoke(editText, true);
        } catch (Exception e) {
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 禁用密码输入框的输入空格和特殊字符
        CommonUtils.setEditTextInhibitInputSpace(password);
        CommonUtils.setEditTextInhibitInputSpeChat(password);
        // 协议文字加下划线
        browserProtocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        browserProtocol.getPaint().setAntiAlias(true);//抗锯齿
    }


    private void login() {
        String phone = phoneNum.getText().toString();
        String code = codeYzm.getText().toString();
        // aes密钥：服务器日期 + 18300000
        String aesP = CommonUtils.changeDate(Constant.SERVER_DATE) + "18300000";
        // The phone is encrypted before the request, and the callback captures the ciphertext for
        // goLogin.
        String s = AESUtil.encrypt(aesP, phone);
        Log.d("aesP", phone + "==" + s);
        showLoading();
        // Same activation endpoint as the send-code button; success chains into goLogin with the
        // ciphertext and code, and failure only cancels the loading dialog.
        HttpUtil.url("https://www.game-sdk.example/mobile/activation/getLoginBtn").
                post(new HttpCallBack() {
                    @Override
                    public void onSuccess(String data, String msg) {
                        cancelLoading();
                        goLogin(s, code);
                    }

                    @Override
                    public void onFailed(String code, String msg, String data) {
                        cancelLoading();

                    }
                });


    }

    private void goLogin(String s, String code) {
        // Shown again because login()'s callback cancelled it just before calling this.
        showLoading();
        // The mobile parameter is the AES ciphertext from login(); vcode is the SMS code as typed.
        HttpUtil.url("https://www.game-sdk.example/mobile/appGame/sdkMobileLogin")
                .add("appId", HSSDK.getAppid())
                .add("mobile", s).add("vcode", code).add("mid", HSSDK.getMid())
                .post(new HttpCallBack() {
                    @Override
                    public void onSuccess(String data, String msg) {
                        cancelLoading();
                        initViewData();
                        Gson gson = new Gson();
                        HSUserInfo userInfo = gson.fromJson(data, HSUserInfo.class);
                        // The user is saved before the server list is requested and before the
                        // registration reports below.
                        userInfo.save("");
                        HSSDK.getServerList();
                        if ("1".equals(userInfo.getReg())) {//注册
                            if (userInfo.getPassword() != null && !userInfo.getPassword().isEmpty()) {

                                // The save-credentials dialog appears only when the server returns
                                // a non-empty password, and it shows the display name with that
                                // password.
                                SaveFra.show(HSSDK.getGameActivity().getFragmentManager(), userInfo.getShowName(), userInfo.getPassword());
                            }

                            // Each analytics report below is gated by its own SPUtils flag, so a
                            // report is sent only when its flag is stored as true.
                            if (SPUtils.getInstance().getBoolean("isGDT")) {
                                ActionUtils.onLogin("mobileReg", true);
                            }

                            //爱奇艺
                            if (SPUtils.getInstance().getBoolean("isAQY", false)) {
                                try {
                                    // JSONObject.put can throw a checked JSONException; catching
                                    // it here lets the rest of the login finish.
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("login_type", "phone");
                                    QiLinTrans.uploadTrans("login", jsonObject);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                            if (SPUtils.getInstance().getBoolean("isJRTT", false)) {
                                GameReportHelper.onEventRegister("mobile", true);
                                // Takes the uid from HSUserInfo.getCurrentUser(), read after the
                                // save above; the response is only logged, and failures are not
                                // handled here.
                                HttpUtil.url("https://www.game-sdk.example/mobile/toutiao/activate")
                                        .add("uid", HSUserInfo.getCurrentUser().getUid())
                                        .add("mid", HSSDK.getMid())
                                        .add("gid", HSSDK.getAppid())
                                        .add("type", "reg")
                                        .add("reg_type", "mobile")
                                        .post(new HttpCallBack() {
                                            @Override
                                            public void onSuccess(String data, String msg) {
                                                LogUtils.d("TeaLog:reg_type success");
                                            }
                                        });
                            }
                        }

                        if (LoginDialogFra.loginDialogFra != null) {
                            LoginDialogFra.loginDialogFra.dismiss();
                        }

                        // Clears the phone and code, then closes this dialog through the
                        // self-reference and nulls it.
                        PhoneRegisterFragmentNew.this.codeYzm.setText("");
                        PhoneRegisterFragmentNew.this.phoneNum.setText("");
                        if (phoneRegisterFragment != null) {
                            phoneRegisterFragment.dismiss();
                            phoneRegisterFragment = null;
                        }

                        SPUtils.getInstance().put("isAnonymity",false,true);
                    }

                    @Override
                    public void onFailed(String code, String msg, String data) {
                        cancelLoading();
                        // Shows the server's failure message; unlike the activation step, a
                        // failure here is visible to the user.
                        CommonUtils.showToast(msg);
                    }

                    @Override
                    public void getSdkLoginInfo(HSLoginInfo sdkLoginInfo) {
                        super.getSdkLoginInfo(sdkLoginInfo);
                        // Repeats the clearing and closing done in onSuccess; if both callbacks
                        // run, the second finds phoneRegisterFragment null and skips the dismiss.
                        cancelLoading();
                        sdkLoginInfo.save();
                        PhoneRegisterFragmentNew.this.codeYzm.setText("");
                        PhoneRegisterFragmentNew.this.phoneNum.setText("");
                        if (phoneRegisterFragment != null) {
                            phoneRegisterFragment.dismiss();
                            phoneRegisterFragment = null;
                        }
                        if (HSSDK.hsLoginCallBack != null) {
                            HSSDK.hsLoginCallBack.onSuccess(sdkLoginInfo);
                        }
                    }
                });
    }


    public void hideKey() {
        // Hides the keyboard with the token of the focused view; this needs a view in the dialog
        // to hold focus, otherwise getCurrentFocus() returns null.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getDialog().getCurrentFocus().getWindowToken(), 0);
    }

    private void getCode(String s) {
        // Sends the encrypted number to the code endpoint; the server's message is toasted on both
        // success and failure.
        HttpUtil.url("https://www.game-sdk.example/mobile/?ct=sendCode&ac=sendSdkLoginCode")
                .add("mobile", s).post(new HttpCallBack() {
            @Override
            public void onSuccess(String data, String msg) {
                Log.e("aesP2", data + "==" + msg);
                CommonUtils.showToast(msg);
                if (myCountDownTimer == null) {
                    // The timer runs for 60 seconds with a tick every second; later successful
                    // sends restart the same instance.
                    myCountDownTimer = new MyCountDownTimer(60 * 1000, 1000);
                }
                myCountDownTimer.start();
                cancelLoading();
            }

            @Override
            public void onFailed(String code, String msg, String data) {
                Log.e("aesP2", data + "==" + msg);
                CommonUtils.showToast(msg);
                cancelLoading();
            }
        });
    }

    private class MyCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    总时长，单位毫秒
         * @param countDownInterval 调用onTick()的间隔，单位毫秒
         */
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }


        @Override
        public void onTick(long millisUntilFinished) {
            // Shows the whole seconds left, e.g. 45300 ms becomes 45 and reads "45秒"; the button
            // stays disabled so no second code can be requested.
            senYzm.setText(millisUntilFinished / 1000 + "秒");
            senYzm.setEnabled(false);
        }

        @Override
        public void onFinish() {
            // Skips the view update when the fragment is no longer attached to an activity.
            if (isAdded()) {
                senYzm.setText("重新获取");
                senYzm.setEnabled(true);
            }
        }
    }

    private void clearTimer() {
        if (myCountDownTimer != null) {
            // Cancelling stops any pending onFinish after destruction, and nulling makes the next
            // successful send build a fresh timer.
            myCountDownTimer.cancel();
            myCountDownTimer = null;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        clearTimer();
        Log.e("onDestroy", "onDismiss");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("onPause", "onDismiss");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Log.e("onDismiss", "onDismiss");

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("onDestroyView", "onDismiss");
    }

    public static void showLoading() {
        // Both helpers check isShowing, so repeated calls to either one are harmless.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public static void cancelLoading() {
        if (progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Records this instance in the self-reference only when it is empty, so the dismiss paths
        // that use it can close the dialog.
        if (phoneRegisterFragment == null) {
            phoneRegisterFragment = this;
        }

        super.show(manager, tag);
    }

    private void initViewData() {
        // Clears all four inputs; both successful login paths call it before parsing the response.
        this.account.setText("");
        this.password.setText("");
        this.codeYzm.setText("");
        this.phoneNum.setText("");
    }
}

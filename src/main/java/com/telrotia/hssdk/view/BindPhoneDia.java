/*
 * Shows a non-cancelable dialog where the user enters a phone number, requests an SMS verification
 * code and then binds the phone to the current account. The stored "isAnonymity" flag picks the
 * path: when it is false, the code is requested and the bind is posted directly; when it is true,
 * an ImgCodeDiaFra image captcha must be passed before the code is sent, and the bind uses other
 * endpoints and parameters. Each successful code request starts a BindPhoneTimeCount that relabels
 * bt_getCode every second. While that countdown runs, getCode ignores clicks, and onDestroy
 * cancels it.
 */
package com.telrotia.hssdk.view;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.telrotia.hssdk.blankj.SPUtils;
import com.telrotia.hssdk.entity.Captcha;
import com.telrotia.hssdk.entity.HSUserInfo;
import com.telrotia.hssdk.http.HttpCallBack;
import com.telrotia.hssdk.http.HttpUtil;
import com.telrotia.hssdk.util.CommonUtils;
import com.telrotia.hssdk.util.ResourceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BindPhoneDia extends MyDiagFragment {
    private EditText et_phone, et_code;
    private Button bt_getCode;
    /**
     * Null until the first successful code request and replaced by a new timer on every later one,
     * which is why onDestroy null-checks it before cancelling.
     */
    private BindPhoneTimeCount bindPhoneTimeCount;
    /**
     * Set only on the anonymous path, from the captcha that ImgCodeDiaFra hands back, and read
     * when building that path's send-code request.
     */
    Captcha captchas;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick/onFinish from writing to bt_getCode after the dialog has been
        // destroyed.
        if (bindPhoneTimeCount != null) {
            bindPhoneTimeCount.cancel();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside taps cannot close the dialog, so the "next" button or a
        // successful bind are the only ways it is dismissed.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(getActivity()).inflate(ResourceUtil.getLayoutId(getActivity().getApplicationContext(), "dia_bind_phone"), container, false);
        et_phone = view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "phone"));
        et_code = view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "code"));
        bt_getCode = view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "getCode"));
        view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "next")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        bt_getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCode();
            }
        });
        view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "bind")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindPhone();
            }
        });

        et_phone.setTextColor(getResources().getColor(ResourceUtil.getColorId(getActivity().getApplicationContext(), "input_text")));
        et_phone.setHintTextColor(getResources().getColor(ResourceUtil.getColorId(getActivity().getApplicationContext(), "input_grey")));
        et_code.setTextColor(getResources().getColor(ResourceUtil.getColorId(getActivity().getApplicationContext(), "input_text")));
        et_code.setHintTextColor(getResources().getColor(ResourceUtil.getColorId(getActivity().getApplicationContext(), "input_grey")));
        return view;
    }

    private void getCode() {
        // The button label acts as the busy flag: it only equals the idle text before any
        // countdown or after onFinish restores it, so clicks during a running countdown do nothing
        // and cannot start a second timer.
        if (bt_getCode.getText().toString().equals("获取验证码")) {
            if (et_phone.getText().toString().isEmpty()) {
                CommonUtils.showToast("请输入手机号码");
                return;
            }
            // Only the character count is checked, so any 11 characters pass; an empty field is
            // caught first so the user gets the more specific message.
            if (et_phone.getText().toString().length() != 11) {
                CommonUtils.showToast("请输入正确的手机号码");
                return;
            }
            // The request goes out directly only when "isAnonymity" is false or missing; otherwise
            // the user must first solve an image captcha.
            if (!SPUtils.getInstance().getBoolean("isAnonymity", false)) {
                HttpUtil.url("https://www.gamesdk.example/?ct=azmember&ac=bindPhoneSendCode").add("phone", et_phone.getText().toString()).post(new HttpCallBack() {
                    @Override
                    public void onSuccess(String data, String msg) {
                        // Starting the timer inside onSuccess means a failed send leaves the
                        // button idle so the user can retry at once; 60000 ms in 1000 ms steps
                        // gives a 60-second lockout.
                        if (bindPhoneTimeCount != null) bindPhoneTimeCount.cancel();
                        bindPhoneTimeCount = new BindPhoneTimeCount(60000, 1000);
                        bindPhoneTimeCount.start();
                        CommonUtils.showToast(msg);
                    }
                });
            } else {
                // The captcha dialog is also non-cancelable, so it stays open until its own flow
                // finishes; the SMS is only sent from its sendSuccess callback.
                ImgCodeDiaFra imgCodeDiaFra = new ImgCodeDiaFra();
                imgCodeDiaFra.setCancelable(false);
                imgCodeDiaFra.setStyle(STYLE_NO_TITLE, 0);
                imgCodeDiaFra.setImgCodeCallBack(new ImgCodeDiaFra.ImgCodeCallBack() {
                    @Override
                    public void sendSuccess(Captcha captcha) {
                        captchas = captcha;
                        // The phone number is read when the captcha succeeds, not when getCode was
                        // clicked, so edits made in the meantime are used.
                        HttpUtil.url("https://www.gamesdk.example/mobile/?ct=sendCode&ac=bindPhoneSendCode").add("img_code_key", captchas.getImgkey()).add("img_code", captchas.getCode()).add("img_code_type", "androidMini").add("mobile", et_phone.getText().toString()).add("type", "bindPhoneAccount").add("format", "0").post(new HttpCallBack() {
                            @Override
                            public void onSuccess(String data, String msg) {
                                if (bindPhoneTimeCount != null) bindPhoneTimeCount.cancel();
                                bindPhoneTimeCount = new BindPhoneTimeCount(60000, 1000);
                                bindPhoneTimeCount.start();
                                CommonUtils.showToast(msg);
                            }
                        });
                    }
                });
                imgCodeDiaFra.show(getFragmentManager(), "codeImg");
            }
        }
    }

    private void bindPhone() {
        if (et_phone.getText().toString().isEmpty()) {
            CommonUtils.showToast("请输入手机号码");
            return;
        }
        // These checks repeat getCode's checks because the user may change the number after the
        // code was sent.
        if (et_phone.getText().toString().length() != 11) {
            CommonUtils.showToast("请输入正确的手机号码");
            return;
        }
        if (et_code.getText().toString().isEmpty()) {
            CommonUtils.showToast("请输入验证码");
            return;
        }
        if (SPUtils.getInstance().getBoolean("isAnonymity", false)) {
            // On the anonymous path the "pwd" value is the current user's show name with every '*'
            // removed; the regex escapes '*' because it is a quantifier otherwise.
            HttpUtil.url("https://www.gamesdk.example/mobile/any/bindPhoneAccount").add("mobile", et_phone.getText().toString()).add("pwd", HSUserInfo.getCurrentUser().getShowName().replaceAll("\\*", "")).add("vcode", et_code.getText().toString()).post(new HttpCallBack() {
                @Override
                public void onSuccess(String data, String msg) {
                    CommonUtils.showToast("绑定成功");
                    dismissAllowingStateLoss();
                }
            });
        } else {
            // The dialog closes only on success; this call only overrides onSuccess, so the dialog
            // stays open on failure and the user can retry.
            HttpUtil.url("https://www.gamesdk.example/?ct=azmember&ac=bindPhone").add("phone", et_phone.getText().toString()).add("code", et_code.getText().toString()).post(new HttpCallBack() {
                @Override
                public void onSuccess(String data, String msg) {
                    CommonUtils.showToast("绑定成功");
                    dismissAllowingStateLoss();
                }
            });
        }

    }

    @Override
    public void showAllowingStateLoss(FragmentManager fragmentManager, String tag) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    class BindPhoneTimeCount extends CountDownTimer {
        public BindPhoneTimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//第一个参数表示总时间，第二个参数表示间隔时间。
        }

        @Override
        public void onFinish() {
            bt_getCode.setText("获取验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick shows the whole seconds left followed by the resend suffix until onFinish
            // puts back the idle label.
            bt_getCode.setText(transferLongToDate(millisUntilFinished) + "秒后重发");
        }

        /**
         * Formats a duration as the seconds field of an epoch-based Date; e.g. 42300 ms becomes
         * "42". This works only because the countdown is shorter than a minute, since "ss" wraps
         * at 60.
         */
        private String transferLongToDate(Long millSec) {
            SimpleDateFormat sdf = new SimpleDateFormat("ss");
            Date date = new Date(millSec);
            return sdf.format(date);
        }
    }
}

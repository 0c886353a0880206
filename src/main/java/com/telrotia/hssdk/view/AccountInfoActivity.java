/*
 * Shows the signed-in user's profile and binding states, and routes to the screens that change
 * them. onCreate binds the views and fills avatar, nickname, uid and account name from the locally
 * cached current user. It then calls getUserData, which fetches member info from the server and
 * toggles three status indicators. The phone, password and real-name rows get click handlers only
 * inside that callback, each branching on the fetched flags. Screens started for a result trigger
 * a refetch when they return RESULT_OK, and logout tears down local session state, then notifies
 * the host through the SDK callback.
 */
package com.telrotia.hssdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.telrotia.hssdk.blankj.SPUtils;
import com.telrotia.hssdk.entity.HSUserInfo;
import com.telrotia.hssdk.entity.UserData;
import com.telrotia.hssdk.http.HttpCallBack;
import com.telrotia.hssdk.http.HttpUtil;
import com.telrotia.hssdk.notproguard.HSSDK;
import com.telrotia.hssdk.util.CommonUtils;
import com.telrotia.hssdk.util.HandleUtil;
import com.telrotia.hssdk.util.ResourceUtil;

public class AccountInfoActivity extends Activity {
    ImageView ivAvatar;
    TextView tvNickname;
    TextView uid;
    TextView accountName;
    TextView bindPhoneStatus;
    TextView bindAlipayStatus;
    TextView bindRealStatus;
    Button logout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( ResourceUtil.getLayoutId(getApplicationContext(), "activity_user"));
        ivAvatar = findViewById(ResourceUtil.getId(getApplicationContext(), "iv_avatar"));
        tvNickname = findViewById(ResourceUtil.getId(getApplicationContext(), "tv_nickname"));
        uid = findViewById(ResourceUtil.getId(getApplicationContext(), "uid"));
        accountName = findViewById(ResourceUtil.getId(getApplicationContext(), "account_name"));
        bindPhoneStatus = this.findViewById(ResourceUtil.getId(getApplicationContext(), "bind_phone_status"));
        bindAlipayStatus = this.findViewById(ResourceUtil.getId(getApplicationContext(), "bind_alipay_status"));
        bindRealStatus = this.findViewById(ResourceUtil.getId(getApplicationContext(), "bind_real_status"));
        logout = findViewById(ResourceUtil.getId(getApplicationContext(), "logout"));
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDialogFragment.show(getFragmentManager(), new MessageDialogFragment.MessageDialogCallBack() {
                    @Override
                    public void onConfirm(MessageDialogFragment messageDialogFragment) {
                        // Teardown order: clear cached data, close this screen, wipe the "HSSDK"
                        // preferences file and reset isAnonymity, close the real-name dialog and
                        // floating button if they exist, then unInit. Each singleton check guards
                        // against a null instance.
                        messageDialogFragment.dismiss();
                        CommonUtils.clearData();
                        finish();
                        HSSDK.getContext().getSharedPreferences("HSSDK", Context.MODE_PRIVATE).edit().clear().apply();
                        SPUtils.getInstance().put("isAnonymity", false);

                        // RealNameDiaFra is dismissed only when visible, while ActivityFloat is
                        // dismissed whenever an instance exists. Its dismiss also clears its
                        // static reference.
                        if (RealNameDiaFra.getInstance() != null && RealNameDiaFra.getInstance().isVisible()) {
                            RealNameDiaFra.getInstance().dismiss();
                        }
                        if (ActivityFloat.getInstance() != null) {
                            ActivityFloat.getInstance().dismiss();
                        }
                        HandleUtil.unInit();
                        // The Handler binds to the current thread's Looper, the main thread here.
                        // The host's onLogOutBtnClick therefore runs there about 500 ms later,
                        // after this activity has finished and the teardown above has run. It is
                        // skipped when no callback is registered.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (HSSDK.getHssdkCallBack() != null) {
                                    HSSDK.getHssdkCallBack().onLogOutBtnClick();
                                }
                            }
                        }, 500L);
                    }
                }, "您确定要登出账号吗?");
            }
        });

        HSUserInfo currentUser = HSUserInfo.getCurrentUser();
        // The avatar is circle-cropped, and the drawable named "xfcs" shows while it loads.
        RequestOptions myOptions = RequestOptions.bitmapTransform(new CircleCrop()).placeholder(ResourceUtil.getDrawableId(getApplicationContext(),"xfcs"));
        Glide.with(this)
                .load(currentUser.getHeadPic())
                .apply(myOptions)
                .into(ivAvatar);
        tvNickname.setText(currentUser.getShowName());
        uid.setText(currentUser.getUid());
        accountName.setText(currentUser.getUserName());
        // The server flags are fetched after the cached fields are shown. Until this first request
        // succeeds, the phone, reset-password and real-name rows have no click handler.
        getUserData();
        findViewById(ResourceUtil.getId(getApplicationContext(), "iv_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(ResourceUtil.getId(getApplicationContext(), "alipay")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This listener is set at once, unlike the rows wired in getUserData. It uses
                // request code 0, so a RESULT_OK return makes onActivityResult refetch.
                startActivityForResult(new Intent(AccountInfoActivity.this, BindAliPayAct.class), 0);
            }
        });
    }

    private void getUserData() {
        HttpUtil.url("https://www.sdk-host.example/?ct=azmember&ac=getMemberInfo")
                .post(new HttpCallBack() {
                    @Override
                    public void onSuccess(String data, String message) {
                        // Gson maps the data string into UserData. Each flag is compared with 1,
                        // and any other value counts as not bound.
                        UserData userData = new Gson().fromJson(data, UserData.class);

                        // INVISIBLE rather than GONE keeps each indicator's layout space, so the
                        // rows don't shift as flags change.
                        bindPhoneStatus.setVisibility(userData.getBindPhone() == 1 ? View.VISIBLE : View.INVISIBLE);
                        bindRealStatus.setVisibility(userData.getFcm() == 1 ? View.VISIBLE : View.INVISIBLE);
                        bindAlipayStatus.setVisibility(userData.getBindAlipay() == 1 ? View.VISIBLE : View.INVISIBLE);
                        // Each refetch registers these handlers again and replaces the old ones,
                        // so they always capture the newest userData.
                        findViewById(ResourceUtil.getId(getApplicationContext(), "phone")).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(AccountInfoActivity.this, BindPhoneAct.class);
                                // The mobile number and isBindPhone are passed only when a phone
                                // is bound; otherwise BindPhoneAct receives neither extra.
                                if (userData.getBindPhone() == 1) {
                                    intent.putExtra("phone", userData.getMobile());
                                    intent.putExtra("isBindPhone", true);
                                }
                                startActivityForResult(intent, 0);
                            }
                        });

                        findViewById(ResourceUtil.getId(getApplicationContext(), "reset_pwd")).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Resetting the password needs a bound phone. Without one, a toast
                                // shows and BindPhoneAct opens instead.
                                if (userData.getBindPhone() == 1) {
                                    startActivityForResult(new Intent(AccountInfoActivity.this, ForgetPwd.class), 0);

                                } else {
                                    CommonUtils.showToast("需要绑定手机才能修改密码");
                                    startActivityForResult(new Intent(AccountInfoActivity.this, BindPhoneAct.class), 0);
                                }
                            }
                        });
                        findViewById(ResourceUtil.getId(getApplicationContext(), "real_notify")).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // When the fcm flag is 1, ActRealNameAct opens through
                                        // startActivity, so no result returns and no refetch
                                        // follows. Otherwise BindRealNameAct is started for a
                                        // result.
                                        if (userData.getFcm() == 1) {
                                            startActivity(new Intent(AccountInfoActivity.this, ActRealNameAct.class));
                                        } else {
                                            startActivityForResult(new Intent(AccountInfoActivity.this, BindRealNameAct.class), 0);
                                        }
                                    }
                                });
                            }
                        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is ignored: every screen started for a result here uses 0. Any
        // RESULT_OK return refetches member info and rewires the row handlers.
        if (resultCode == RESULT_OK) {
            getUserData();
        }
    }
}

/*
 * Shows the player's wallet: balance, withdrawal to Alipay, withdrawal records and claimable CDK
 * cards. On creation it sends three independent requests, and their callbacks fill the balance
 * text, the CDK button label and list, and the records held by the TXJLAdapter. The CDK button
 * opens CDKListDialog with whatever list the last loadCdks answer left. A confirmed withdrawal
 * re-requests the balance and the records, and onActivityResult re-requests the records when
 * request 11 comes back OK.
 */
package com.telrotia.hssdk.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.telrotia.hssdk.Constant;
import com.telrotia.hssdk.entity.CDKEntry;
import com.telrotia.hssdk.entity.TXJL;
import com.telrotia.hssdk.http.HttpCallBack;
import com.telrotia.hssdk.http.HttpUtil;
import com.telrotia.hssdk.util.CommonUtils;
import com.telrotia.hssdk.util.ResourceUtil;
import com.telrotia.hssdk.util.TXJLAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的钱包：余额、提现到支付宝、提现记录（TXJLAdapter）和可领取的 CDK 卡（CDKListDialog）。
 */
public class WalletAct extends Activity {
    private TextView totalMoney;
    private EditText money;
    private Button cdk;
    private TXJLAdapter adapter;
    /** 每次刷新换成新列表，已打开的 CDKListDialog 仍持有旧列表。 */
    private List<CDKEntry> cdkList = new ArrayList<>();
    /**
     * Both are set only by loadCdks and stay null until its answer arrives.
     */
    private String cdkId, cdkTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and every view are looked up by resource name through ResourceUtil, so these
        // strings must match the names in the resource files.
        setContentView(ResourceUtil.getLayoutId(getApplicationContext(), "act_wallet"));
        totalMoney = findViewById(ResourceUtil.getId(getApplicationContext(), "total_money"));
        money = findViewById(ResourceUtil.getId(getApplicationContext(), "money"));
        cdk = findViewById(ResourceUtil.getId(getApplicationContext(), "cdk"));
        // The adapter starts with no rows; loadWithdrawals later swaps in the server's list
        // through setData.
        adapter = new TXJLAdapter(this, new ArrayList<TXJL.ListBean>());
        ((ListView) findViewById(ResourceUtil.getId(getApplicationContext(), "list"))).setAdapter(adapter);
        findViewById(ResourceUtil.getId(getApplicationContext(), "close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(ResourceUtil.getId(getApplicationContext(), "withdraw")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                withdraw();
            }
        });
        cdk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list field starts empty, so a tap before the first loadCdks answer shows the
                // toast and never hands CDKListDialog the still-null id and title.
                if (cdkList.isEmpty()) {
                    CommonUtils.showToast("暂无可领取的CDK");
                } else {
                    new CDKListDialog().showDia(getFragmentManager(), "cdk", WalletAct.this, cdkList, cdkTitle, cdkId);
                }
            }
        });
        // The three requests are not chained, so their answers may arrive in any order; each
        // callback touches only its own views.
        getData();
        loadCdks();
        loadWithdrawals();
    }

    /**
     * 余额。
     */
    public void getData() {
        HttpUtil.url(Constant.GETMONEY).post(new HttpCallBack() {
            @Override
            public void onSuccess(String data, String msg) {
                // The server's money field is shown as sent, with the currency suffix added, so
                // "12.50" becomes "12.50元".
                totalMoney.setText(JsonParser.parseString(data).getAsJsonObject().get("money").getAsString() + "元");
            }
        });
    }

    /**
     * 可领取的 CDK 卡：领取用的 id、弹窗标题和 CDK 列表。
     */
    public void loadCdks() {
        HttpUtil.url(Constant.GETWALLETLIST).post(new HttpCallBack() {
            @Override
            public void onSuccess(String data, String msg) {
                JsonObject wallet = JsonParser.parseString(data).getAsJsonObject();
                cdkId = wallet.get("id").getAsString();
                cdkTitle = wallet.get("title").getAsString();
                cdkList = new Gson().fromJson(wallet.get("list"), new TypeToken<List<CDKEntry>>() {
                }.getType());
                // The label carries the entry count, so three entries give "领取CDK(3)".
                cdk.setText("领取CDK(" + cdkList.size() + ")");
            }
        });
    }

    /**
     * 提现记录。
     */
    public void loadWithdrawals() {
        HttpUtil.url(Constant.GETWALLETDETAILLIST).post(new HttpCallBack() {
            @Override
            public void onSuccess(String data, String msg) {
                // The whole record list is replaced by the answer's list, not appended to.
                adapter.setData(new Gson().fromJson(data, TXJL.class).getList());
            }
        });
    }

    /**
     * BindAliPayAct (request 11 from TXJLAdapter) sent a failed withdrawal to review again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a cancelled result, leaves the records as they are.
        if (requestCode == 11 && resultCode == RESULT_OK) {
            loadWithdrawals();
        }
    }

    private void withdraw() {
        // Only emptiness is checked here; the text is sent as typed, with no parsing as a number.
        final String amount = money.getText().toString();
        if (amount.isEmpty()) {
            CommonUtils.showToast("请输入提现金额");
            return;
        }
        // The final amount captured here is what the confirm callback sends, so edits made while
        // the dialog is open do not change it.
        MessageDialogFragment.show(getFragmentManager(), new MessageDialogFragment.MessageDialogCallBack() {
            @Override
            public void onConfirm(MessageDialogFragment messageDialogFragment) {
                // The dialog is dismissed before the request goes out, so it closes whether or not
                // the withdrawal then succeeds.
                messageDialogFragment.dismiss();
                HttpUtil.url(Constant.WITHDRAW).add("money", amount).post(new HttpCallBack() {
                    @Override
                    public void onSuccess(String data, String msg) {
                        CommonUtils.showToast(msg);
                        money.setText("");
                        // After a success both the balance and the record list are requested again
                        // so that they show the new withdrawal.
                        getData();
                        loadWithdrawals();
                    }
                });
            }
        }, "确定提现 <font color='#FFAC37'>" + amount + "</font> 元到支付宝吗？");
    }
}

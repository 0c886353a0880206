/*
 * Binds a list of withdrawal records to rows of a wallet screen and turns row taps into follow-up
 * actions. getView reuses or inflates a row, resets its widgets, then styles them by the record's
 * integer status. Statuses 0 and 2 show the button strip and relabel the conversion button.
 * Statuses 5 and 6 show the strip plus the record's remark, and 3 and 4 only recolor the status
 * text. The buttons either open the binding screen for a result or, after a confirmation dialog,
 * post a conversion request and ask WalletAct to reload its data.
 */
package com.telrotia.hssdk.util;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrotia.hssdk.entity.TXJL;
import com.telrotia.hssdk.http.HttpCallBack;
import com.telrotia.hssdk.http.HttpUtil;
import com.telrotia.hssdk.view.BindAliPayAct;
import com.telrotia.hssdk.view.FreeText;
import com.telrotia.hssdk.view.MessageDialogFragment;
import com.telrotia.hssdk.view.WalletAct;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

public class TXJLAdapter extends BaseAdapter {
    private WalletAct walletAct;
    /**
     * The list is held by reference. getCount and getView read it directly, and setData swaps it
     * out.
     */
    private List<TXJL.ListBean> data;

    public TXJLAdapter(WalletAct walletAct, List<TXJL.ListBean> data) {
        this.walletAct = walletAct;
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list would throw here, so the constructor and setData need a non-null list. An
        // empty list yields no rows.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Rows are recycled: a new row is inflated only when convertView is null, otherwise an
        // earlier row's views are reused. That is why every widget is reset below before styling.
        if (convertView == null) {
            convertView = LayoutInflater.from(walletAct).inflate(ResourceUtil.getLayoutId(walletAct.getApplicationContext(), "li_szmx"), parent, false);
        }
        LinearLayout lL_btns = convertView.findViewById(ResourceUtil.getId(walletAct.getApplicationContext(), "ll_btns"));
        FreeText xgxx = convertView.findViewById(ResourceUtil.getId(walletAct.getApplicationContext(), "xgxx"));
        FreeText dhptb = convertView.findViewById(ResourceUtil.getId(walletAct.getApplicationContext(), "dhptb"));
        TextView error = convertView.findViewById(ResourceUtil.getId(walletAct.getApplicationContext(), "error"));
        TextView time = convertView.findViewById(ResourceUtil.getId(walletAct.getApplicationContext(), "time"));
        TextView alinum = convertView.findViewById(ResourceUtil.getId(walletAct.getApplicationContext(), "alinum"));
        TextView money = convertView.findViewById(ResourceUtil.getId(walletAct.getApplicationContext(), "money"));
        TextView name = convertView.findViewById(ResourceUtil.getId(walletAct.getApplicationContext(), "name"));
        TextView status = convertView.findViewById(ResourceUtil.getId(walletAct.getApplicationContext(), "status"));

        // Statuses that match no case leave color at 0, which as an ARGB int is fully transparent.
        int color = 0;
        // Resets to the default look: no remark, no button strip, edit button shown, default
        // label. Without this, a reused row would keep the strip or remark left by a record with
        // another status.
        error.setVisibility(View.GONE);
        lL_btns.setVisibility(View.GONE);
        xgxx.setVisibility(View.VISIBLE);
        dhptb.setText("兑换平台币");

        TXJL.ListBean bean = data.get(position);
        // Cases 0/2 and 5/6 share bodies through fall-through. The 5/6 rows keep xgxx visible from
        // the reset, so they show both buttons. The 0/2 rows hide xgxx and relabel dhptb.
        switch (bean.getStatus()) {
            case 0:
            case 2:
                color = Color.parseColor("#FFAC37");
                lL_btns.setVisibility(View.VISIBLE);
                xgxx.setVisibility(View.GONE);
                dhptb.setText("取消");
                break;
            case 3:
                color = Color.parseColor("#88BD5D");
                break;
            case 5:
            case 6:
                color = Color.parseColor("#ED1C24");
                lL_btns.setVisibility(View.VISIBLE);
                error.setText(bean.getRemark());
                error.setVisibility(View.VISIBLE);
                break;
            case 4:
                color = Color.parseColor("#ED1C24");
                break;

        }

        name.setText(bean.getReal_name());
        status.setText(bean.getOpera_name());
        // The server's money string is shown as is with a suffix. The dialogs later parse that
        // same string as a BigDecimal, so it must be a plain decimal number.
        money.setText(bean.getMoney() + "元");
        status.setTextColor(color);
        time.setText(bean.getCreate_time());
        alinum.setText("支付宝账号: " + bean.getAccount());

        // Listeners are set on every bind and replace those from the row's earlier record, so each
        // click acts on the bean captured for the current position.
        xgxx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record id travels as a string extra, and the result returns to WalletAct's
                // onActivityResult with request code 11.
                walletAct.startActivityForResult(new Intent(walletAct, BindAliPayAct.class).putExtra("wallet_to_cash_record_id", "" + bean.getId()), 11);
            }
        });

        dhptb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dispatches on the status at click time: 5 or 6 go to refuseToPTB, and 0 or 2 go
                // to cancelToPTB. The two sets don't overlap, so at most one runs, and any other
                // status does nothing.
                if (bean.getStatus() == 5 || bean.getStatus() == 6) {
                    refuseToPTB("" + bean.getId(), bean.getMoney());
                }
                if (bean.getStatus() == 0 || bean.getStatus() == 2) {
                    cancelToPTB("" + bean.getId(), bean.getMoney());
                }
            }
        });

        return convertView;
    }

    /**
     * Replaces the backing list and redraws through notifyDataSetChanged, which must be called on
     * the main thread.
     */
    public void setData(List<TXJL.ListBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    //取消提现，兑换为平台币
    private void cancelToPTB(String wallet_to_cash_record_id, String money) {
        // The amount shown is money × 1.5, formatted by "##0" with no decimals and DecimalFormat's
        // default HALF_EVEN rounding: "10" gives 15, and "10.5" gives 15.75, shown as 16. new
        // BigDecimal(1.5) is exact because 1.5 is exactly representable as a double. A non-numeric
        // money string throws before the dialog appears.
        String str = "取消提现,将兑换为 <font color='#FFAC37'>" + new DecimalFormat("##0").format(new BigDecimal(money).multiply(new BigDecimal(1.5))) + "</font> 平台币，您确定要取消吗？";
        // Nothing is sent until the user confirms. The dialog is dismissed first, then the record
        // id is posted, and on success both the withdrawals and the wallet data are reloaded so
        // the row's new status shows. Only onSuccess is overridden here.
        MessageDialogFragment.show(walletAct.getFragmentManager(), new MessageDialogFragment.MessageDialogCallBack() {
            @Override
            public void onConfirm(MessageDialogFragment messageDialogFragment) {
                messageDialogFragment.dismiss();
                HttpUtil.url("https://www.sdk-host.example/?ct=azmember&ac=withdrawToCancel")
                        .add("wallet_to_cash_record_id", wallet_to_cash_record_id)
                        .post(new HttpCallBack() {
                            @Override
                            public void onSuccess(String data, String message) {
                                CommonUtils.showToast("兑换成功");
                                walletAct.loadWithdrawals();
                                walletAct.getData();
                            }
                        });
            }
        }, str);
    }

    //提现转平台币
    private void refuseToPTB(String wallet_to_cash_record_id, String money) {
        // Uses the same 1.5 conversion and rounding as cancelToPTB. Only the message, the endpoint
        // and the order of the two reload calls differ.
        String str = "将兑换为 <font color='#FFAC37'>" + new DecimalFormat("##0").format(new BigDecimal(money).multiply(new BigDecimal(1.5))) + "</font> 平台币，您确定要继续吗？";
        MessageDialogFragment.show(walletAct.getFragmentManager(), new MessageDialogFragment.MessageDialogCallBack() {
            @Override
            public void onConfirm(MessageDialogFragment messageDialogFragment) {
                messageDialogFragment.dismiss();
                HttpUtil.url("https://www.sdk-host.example/?ct=azmember&ac=withdrawToCoin")
                        .add("wallet_to_cash_record_id", wallet_to_cash_record_id)
                        .post(new HttpCallBack() {
                            @Override
                            public void onSuccess(String data, String message) {
                                CommonUtils.showToast("兑换成功");
                                walletAct.getData();
                                walletAct.loadWithdrawals();
                            }
                        });
            }
        }, str);
    }

}

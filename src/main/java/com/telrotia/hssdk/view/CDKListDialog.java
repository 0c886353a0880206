/*
 * Shows a list of CDK entries, lets the user pick one and, on confirm, claims it from the server,
 * copies the returned code to the clipboard and asks the owning WalletAct to reload its data.
 * showDia must be the entry point: it stores the list, the WalletAct, the title and the request id
 * that onCreateView and get later read, then adds the fragment with commitAllowingStateLoss. The
 * selected entry lives in chooseCDK between the item click and the confirm click.
 */
package com.telrotia.hssdk.view;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telrotia.hssdk.entity.CDK;
import com.telrotia.hssdk.entity.CDKEntry;
import com.telrotia.hssdk.http.HttpCallBack;
import com.telrotia.hssdk.http.HttpUtil;
import com.telrotia.hssdk.util.CDKAdapter;
import com.telrotia.hssdk.util.CommonUtils;
import com.telrotia.hssdk.util.ResourceUtil;

import java.util.List;

public class CDKListDialog extends MyDiagFragment {
    private TextView cdkTitle;
    private ListView cdkListView;
    private Button chooseCdk;
    private Button chooseCancel;
    private CDKAdapter cdkAdapter;
    /**
     * Shared with the adapter and indexed directly by list position in the item click handler, so
     * it must not change while the dialog is showing.
     */
    private List<CDKEntry> list;
    private WalletAct walletAct;
    /**
     * Holds the last row tapped; null until a tap and reset by cancel, and confirm refuses to
     * proceed while it is null.
     */
    private CDKEntry chooseCDK;
    private String msgTitle;
    /**
     * Not the CDK's own id: it is passed in through showDia and sent with every claim as the "id"
     * parameter.
     */
    private String id;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(ResourceUtil.getLayoutId(getActivity().getApplicationContext(),"cdk_dialog_layout"), container, false);
        cdkTitle =  view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(),"cdk_title"));
        cdkListView =  view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(),"cdk_list_view"));
        chooseCdk =  view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(),"choose_cdk"));
        chooseCancel =  view.findViewById(ResourceUtil.getId(getActivity().getApplication(),"choose_cancel"));
        cdkTitle.setText(msgTitle);
        // walletAct is dereferenced here, so the fragment must be shown through showDia; a plain
        // show would leave it null.
        cdkAdapter = new CDKAdapter(list, walletAct.getApplication());
        cdkAdapter.setData(list);
        cdkListView.setAdapter(cdkAdapter);
        cdkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("----",list.get(position).getName());
                // Tapping another row just replaces the choice; no row highlight is set here.
                chooseCDK= list.get(position);
            }
        });
        chooseCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                chooseCDK=null;
            }
        });
        chooseCdk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chooseCDK==null){
                    CommonUtils.showToast("请先选择要兑换的CDK");
                }else {
                    Log.e("----",chooseCDK.getName());
                    get(chooseCDK);
                }

            }
        });
        return view;
    }
    /**
     * Stores the state this dialog needs before adding it to the manager; because
     * commitAllowingStateLoss is used, this may run after the activity saved its state.
     */
    public void showDia(FragmentManager manager, String tag, WalletAct walletAct, List<CDKEntry> list, String msgTitle, String id){
        this.list =list;
        this.walletAct=walletAct;
        this.msgTitle=msgTitle;
        this.id=id;
        FragmentTransaction mFragTransaction = manager.beginTransaction();
        mFragTransaction.add(this,tag);
        mFragTransaction.commitAllowingStateLoss();
    }
    private void get(CDKEntry entry) {
        // Sends the selected entry's id as "cdk" together with the id given to showDia.
        HttpUtil.url("https://www.gamesdk.example/?ct=azmember&ac=receiveCDKCards").add("cdk", entry.getId()).add("id", id).post(new HttpCallBack() {
            @Override
            public void onSuccess(String data, String msg) {
                CommonUtils.showToast("CDK码已复制，领取成功");
                // The response body is parsed into a CDK and its code is copied to the clipboard,
                // then the wallet refreshes so the claimed card shows its new state.
                CDK cardsBean = new Gson().fromJson(data, CDK.class);
                copy(cardsBean.getCdkCode());
                walletAct.loadCdks();
                dismiss();
            }

            @Override
            public void onFailed(String data, String msg, String action) {
                // On failure the dialog stays open with the selection kept, so the user can retry
                // or pick another entry.
                CommonUtils.showToast(msg);
            }
        });
    }
    private void copy(String str){
        // The clipboard service is taken from walletAct, so this also relies on showDia having
        // been called.
        ClipboardManager cmb = (ClipboardManager) walletAct.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData=ClipData.newPlainText("Label",str);
        cmb.setPrimaryClip(clipData);

    }
}

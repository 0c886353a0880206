/*
 * Customer-service screen listing the contact entries held in HSSDK.servers, with buttons for
 * messages, recharge claims and account recovery. onCreate wires the buttons to one listener and
 * starts a fetch when the SDK has no list; onResume binds an adapter over whatever list is
 * present. Tapping an entry opens web addresses in a browser and copies anything else. A picture
 * result from request 112 is forwarded to the callback set with setCallBack.
 */
package com.telrotia.hssdk.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telrotia.hssdk.entity.Server;
import com.telrotia.hssdk.notproguard.HSSDK;
import com.telrotia.hssdk.util.CommonUtils;
import com.telrotia.hssdk.util.ResourceUtil;

/**
 * 客服中心：客服联系方式列表，以及留言、充值未到账、找回账号入口。
 */
public class HSFrameAct extends Activity {

    /**
     * Receives the picture picked for the recharge claim (request 112).
     */
    public interface ImgCallBack {
        void success(Intent data);
    }

    /**
     * Receiver of picker results; if never set, results for request 112 are dropped.
     */
    private ImgCallBack imgCallBack;
    private ListView kefuList;

    public void setCallBack(ImgCallBack imgCallBack) {
        this.imgCallBack = imgCallBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; requesting a window feature after content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(getApplicationContext(), "act_frame"));
        kefuList = findViewById(ResourceUtil.getId(getApplicationContext(), "kefu_list"));
        kefuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the Server from the adapter, so the clicked row and its value match what
                // is drawn.
                openOrCopy(((Server) parent.getItemAtPosition(position)).getValue());
            }
        });
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == idOf("liuyan")) {
                    HSSDK.showLiuYanPopWindow(HSFrameAct.this);
                } else if (v.getId() == idOf("recharge")) {
                    HSSDK.popRechargePop(HSFrameAct.this);
                } else if (v.getId() == idOf("find_account")) {
                    HSSDK.popFindAccount(HSFrameAct.this);
                } else {
                    // close and any id not matched above finish the screen.
                    finish();
                }
            }
        };
        for (String name : new String[]{"liuyan", "recharge", "find_account", "close"}) {
            findViewById(idOf(name)).setOnClickListener(listener);
        }
        // Only a missing list triggers a fetch; an existing list is shown as is.
        if (HSSDK.servers == null) {
            HSSDK.getServerList();
        }
    }

    /**
     * Shows the list the SDK holds; it is refreshed each time the screen comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // If the fetch started in onCreate has not finished yet, no adapter is set and the list
        // fills on a later onResume.
        if (HSSDK.servers == null) {
            return;
        }
        // Resource 0 is never inflated because getView is overridden and inflates list_item_kefu
        // itself.
        kefuList.setAdapter(new ArrayAdapter<Server>(this, 0, HSSDK.servers) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(ResourceUtil.getLayoutId(getApplicationContext(), "list_item_kefu"), parent, false);
                }
                Server server = getItem(position);
                ((TextView) convertView.findViewById(idOf("name"))).setText(server.getName());
                ((TextView) convertView.findViewById(idOf("value"))).setText(server.getValue());
                return convertView;
            }
        });
    }

    /**
     * 网址用浏览器打开，其他（QQ、电话、微信号等）复制到剪贴板
     */
    private void openOrCopy(String value) {
        if (value.startsWith("http://") || value.startsWith("https://")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(value)));
        } else {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("kefu", value));
            CommonUtils.showToast("已复制：" + value);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three conditions must hold; a cancelled pick or another request code is ignored.
        if (requestCode == 112 && resultCode == RESULT_OK && imgCallBack != null) {
            imgCallBack.success(data);
        }
    }

    private int idOf(String name) {
        return ResourceUtil.getId(getApplicationContext(), name);
    }
}

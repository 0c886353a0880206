/*
 * Offers an app update. The dialog shows a message from its arguments, and confirming starts the
 * VersionControl service with the download url and then closes. Cancelling either exits the app or
 * just closes the dialog, depending on a flag stored in SPUtils.
 */
package com.telrotia.hssdk.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrotia.hssdk.Constant;
import com.telrotia.hssdk.blankj.SPUtils;
import com.telrotia.hssdk.util.CommonUtils;
import com.telrotia.hssdk.util.MyUtil;
import com.telrotia.hssdk.util.ResourceUtil;
import com.telrotia.hssdk.util.VersionControl;

public class UpdateDialog extends MyDiagFragment {
    TextView message;
    FreeText cancelButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = LayoutInflater.from(getActivity()).inflate(ResourceUtil.getLayoutId(getActivity().getApplicationContext(), "dia_update"), container, false);
        message = root.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "message"));
        cancelButton = root.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "cancel"));
        // A stored value of 1 means the update is required: the button reads 退出 (exit) instead of
        // 取消 (cancel), and the app cannot be used without updating.
        if (SPUtils.getInstance().getInt(Constant.isUpdate) == 1) {
            cancelButton.setText("退出");
        } else {
            cancelButton.setText("取消");
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label set above picks the action, so the two strings here and above must
                // stay identical or exit turns into a plain close.
                if (cancelButton.getText().equals("退出")) {
                    MyUtil.exitApplication();
                } else {
                    dismiss();
                }
            }
        });
        root.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "conform")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The url argument goes to the service, which downloads in the background; a toast
                // tells the user and the dialog closes at once.
                getActivity().startService(new Intent(getActivity(), VersionControl.class).putExtra("url", getArguments().getString("url")));
                CommonUtils.showToast("开始后台下载");
                dismiss();
            }
        });
        message.setText(getArguments().getString("str"));
        return root;
    }
}

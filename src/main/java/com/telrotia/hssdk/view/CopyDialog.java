/*
 * Pops up a dialog that shows a gift code and a remark taken from the fragment's arguments and
 * lets the user copy the code to the clipboard. The caller must set arguments with "text" and
 * "remark" before showing it, because onViewCreated and the copy button read them without a null
 * check. Views are looked up in onCreateView and filled in onViewCreated, after the view exists.
 */
package com.telrotia.hssdk.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrotia.hssdk.util.CommonUtils;
import com.telrotia.hssdk.util.ResourceUtil;

public class CopyDialog extends MyDiagFragment {
    TextView mark, lb_remark;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A colour int of 0 is fully transparent, so only the inflated layout's own background is
        // visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Inflating with a null parent means the layout root's own layout parameters are dropped.
        View view=LayoutInflater.from(getActivity()).inflate(ResourceUtil.getLayoutId(getActivity().getApplicationContext(),"dialog_copy"), null);
        mark=view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(),"mark"));
        lb_remark=view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(),"lb_remark"));
        // Captured once here for the click handler, so copying does not need getActivity() at
        // click time.
        Context tempContext = getActivity().getApplicationContext();
        view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(),"copy")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cmb = (ClipboardManager) tempContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the raw "text" argument without the label prefix added in onViewCreated,
                // so the clipboard holds the code alone.
                ClipData clipData=ClipData.newPlainText("text",getArguments().getString("text"));
                cmb.setPrimaryClip(clipData);
                CommonUtils.showToast("复制成功");
            }
        });
        view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(),"cancle")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mark.setText("礼包码："+getArguments().getString("text"));
        lb_remark.setText(getArguments().getString("remark"));
    }

}

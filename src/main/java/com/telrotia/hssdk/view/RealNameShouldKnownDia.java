/*
 * Shows a fixed notice about real-name verification and the play-time and top-up limits for
 * minors, with one button that closes it. The title and body are set in code rather than taken
 * from the layout or the arguments. RealNameDiaFra opens this dialog from its tip link.
 */
package com.telrotia.hssdk.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrotia.hssdk.util.ResourceUtil;

public class RealNameShouldKnownDia extends MyDiagFragment{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View rootView = LayoutInflater.from(getActivity())
                .inflate(ResourceUtil.getLayoutId(getActivity().getApplicationContext(), "real_name_audult_shouldn"), container, false);
        final TextView message = (TextView) rootView.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "message"));
        TextView title = (TextView) rootView.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(),"title"));
        title.setText("实名认证须知");
        // The notice text is fixed here, so changing it means editing this string; its blank lines
        // and breaks come from the embedded newlines.
        message.setText("依国家规定，网络游戏用户需使用有效身份证件进行实名认证，为保证流畅游戏体验，享受健康游戏生活，请您完成实名认证。\n" +
                "\n" +
                "未满18岁的用户都将受到以下游戏体验限制：\n" +
                "每日游戏时长限制≤1.5小时（法定节假日≤3小时）\n" +
                "22:00-08:00不提供游戏服务；8至未满16周岁的未成年用户：\n" +
                "每笔充值≤50元，每月累充≤200元；\n" +
                "16至未满18周岁的未成年用户：\n" +
                "每笔充值≤100元，每月累充≤400元；\n" +
                "提供健康、快乐的游戏体验是gamebox平台服务宗旨，感谢您对平台的支持与理解，谢谢");

        FreeText conform = (FreeText) rootView.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "conform"));
        conform.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return  rootView;
    }

}

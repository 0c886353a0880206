/*
 * Shows a non-cancelable message dialog whose title, message and mode are set through setMessage
 * before it is shown with shows. Its single button always dismisses the dialog and removes the
 * stored "tempUid". In mode 1 the button also clears the "HSSDK" preferences, stores isAnonymity
 * as false, logs out and exits the application.
 */
package com.telrotia.hssdk.view;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrotia.hssdk.blankj.SPUtils;
import com.telrotia.hssdk.notproguard.HSSDK;
import com.telrotia.hssdk.util.MyUtil;
import com.telrotia.hssdk.util.ResourceUtil;

public class ShowDialogDia extends DialogFragment {
    private TextView showTitle;
    private TextView showMessage;
    private TextView showButton;
    private String titleStr;
    private String messageStr;
    private TextView contactServer;
    /**
     * 1 selects the logout-and-exit path on the button, and any other value just closes the
     * dialog. It is read when the view is built and again on each click.
     */
    private int isType;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back-press and outside touches cannot close the dialog, so the button is the only way
        // out.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(ResourceUtil.getLayoutId(getActivity().getApplicationContext(), "dia_show"), container, false);
        showTitle = view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "show_title"));
        showMessage = view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "show_message"));
        showButton = view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "show_logout"));
        contactServer=view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(),"contact_server"));
        contactServer.setVisibility(View.GONE);
        if(isType==1){
            contactServer.setVisibility(View.GONE);
        }
        showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                SPUtils.getInstance().remove("tempUid");
                // The steps run in this order, so the process exits only after the preferences are
                // cleared and logout has been called.
                if(isType==1){
                    HSSDK.getContext().getSharedPreferences("HSSDK", Context.MODE_PRIVATE).edit().clear().apply();
                    SPUtils.getInstance().put("isAnonymity",false,true);
                    HSSDK.logout();
                    MyUtil.exitApplication();
                }
            }
        });

        showTitle.setText(titleStr);
        showMessage.setText(messageStr);
        return view;
    }

    /**
     * Must be called before the view is created, because onCreateView copies the title and message
     * into the views only once.
     */
    public void setMessage(String title, String message, int isT) {
        titleStr = title;
        messageStr = message;
        isType=isT;
    }

    /**
     * Adds the fragment with a commit that tolerates state loss, so showing it after the activity
     * has saved its state does not throw.
     */
    public void shows(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }
}

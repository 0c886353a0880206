/*
 * Collects a name and an 18-digit ID card number in a non-cancelable dialog and posts them to a
 * server endpoint for real-name binding. shows() builds the dialog with its message, a flag that
 * hides the cancel control, and two optional callbacks; onCreateView looks up the views,
 * onViewCreated wires the buttons, and submit() checks the input before sending. A static field
 * holds the instance from onCreate to onDismiss so other code can reach the open dialog through
 * getInstance(). On success it toasts the server's message, dismisses, runs the submit callback,
 * then refreshes the ID card config.
 */
package com.telrotia.hssdk.view;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.telrotia.hssdk.blankj.RegexUtils;
import com.telrotia.hssdk.blankj.StringUtils;
import com.telrotia.hssdk.http.HttpCallBack;
import com.telrotia.hssdk.http.HttpUtil;
import com.telrotia.hssdk.util.CommonUtils;
import com.telrotia.hssdk.util.RealNameUtil;
import com.telrotia.hssdk.util.ResourceUtil;
import com.telrotia.hssdk.util.VoidCallBack;

public class RealNameDiaFra extends DialogFragment {
    private TextView content;
    private FreeText cancel;
    private FreeText conform;
    private EditText name;
    private EditText cardnum;
    private CheckBox check_box;
    private TextView subTip;

    /**
     * Both callbacks live only in this instance's fields, not in the arguments, so an instance the
     * framework recreates has both set to null.
     */
    private VoidCallBack submitCallBack;
    private VoidCallBack cancelCallBack;
    /**
     * One shared slot: a second dialog's onCreate overwrites it, and dismissing either dialog sets
     * it to null.
     */
    private static RealNameDiaFra realNameDiaFra;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        realNameDiaFra = this;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        realNameDiaFra = null;
    }

    /**
     * Returns null when no dialog is between onCreate and onDismiss.
     */
    public static RealNameDiaFra getInstance(){
        return realNameDiaFra;
    }


    public void setSubmitCallBack(VoidCallBack submitCallBack) {
        this.submitCallBack = submitCallBack;
    }

    public void setCancelCallBack(VoidCallBack cancelCallBack) {
        this.cancelCallBack = cancelCallBack;
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public static void shows(FragmentManager fragmentManager, String msg, VoidCallBack cancelBack, VoidCallBack submitBack, boolean cancel){
        RealNameDiaFra messageFragment = new RealNameDiaFra();
        Bundle b = new Bundle();
        b.putString("content",msg);
        b.putBoolean("cancel",cancel);
        messageFragment.setArguments(b);
        messageFragment.setCancelCallBack(cancelBack);
        messageFragment.setSubmitCallBack(submitBack);
        // The dialog is always non-cancelable, whatever the cancel argument says; that argument
        // only controls whether the cancel control is shown.
        messageFragment.setCancelable(false);
        // Uses the override below, so showing after the activity has saved its state does not
        // throw.
        messageFragment.showAllowingStateLoss(fragmentManager,"");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Must run before the dialog's content is set, and onCreateView runs early enough for
        // that.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        final View rootView = inflater.inflate(ResourceUtil.getLayoutId(getActivity().getApplicationContext(), "dialog_new_real_name"), container, false);
        content = (TextView) rootView.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(),"content"));
        subTip = (TextView) rootView.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(),"subTip"));
        cancel = (FreeText) rootView.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(),"cancel"));
        conform = (FreeText) rootView.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(),"conform"));
        name = (EditText) rootView.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(),"name"));
        cardnum = (EditText) rootView.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(),"cardnum"));
        check_box = (CheckBox) rootView.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(),"check_box"));

        name.setTextColor(getResources().getColor(ResourceUtil.getColorId(getActivity().getApplicationContext(),"input_text")));
        name.setHintTextColor(getResources().getColor(ResourceUtil.getColorId(getActivity().getApplicationContext(),"input_grey")));

        cardnum.setTextColor(getResources().getColor(ResourceUtil.getColorId(getActivity().getApplicationContext(),"input_text")));
        cardnum.setHintTextColor(getResources().getColor(ResourceUtil.getColorId(getActivity().getApplicationContext(),"input_grey")));

        // A true cancel argument hides the container; a missing one reads as false and leaves it
        // shown.
        rootView.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(),"cancel_p")).setVisibility(getArguments().getBoolean("cancel",false)?View.GONE:View.VISIBLE);


        return  rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        conform.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
        content.setText(getArguments().getString("content",""));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cancel callback runs before the dialog is dismissed.
                if (cancelCallBack!=null) cancelCallBack.excute();
                dismiss();
            }
        });
        subTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the notice dialog on top through the activity's fragment manager, leaving
                // this one open underneath.
                new RealNameShouldKnownDia().show(getActivity().getFragmentManager(),"");
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure with a toast: empty name, empty number, a
     * number that fails RegexUtils.isIDCard18, then an unchecked agreement box. The request is
     * sent only when all four pass; for example, a filled name with a 15-digit number stops at the
     * third check.
     */
    private void submit(){
        if(StringUtils.isEmpty(name.getText().toString())){
            CommonUtils.showToast("请输入姓名");
            return;
        }
        if(StringUtils.isEmpty(cardnum.getText().toString())){
            CommonUtils.showToast("请输入身份证号");
            return;
        }
        if(!RegexUtils.isIDCard18(cardnum.getText().toString())){
            CommonUtils.showToast("请输入正确的身份证号");
            return;
        }
        if(!check_box.isChecked()){
            CommonUtils.showToast("您未同意《实名认证须知》");
            return;
        }
        // The name and number are sent exactly as they were typed in the fields.
        HttpUtil.url("https://www.sdk-vendor.example/mobile/index/bindIdCard")
                .add("isApp","1")
                .add("type","0")
                .add("realname",name.getText().toString())
                .add("idNumber",cardnum.getText().toString())
                .post(new HttpCallBack() {
                    @Override
                    public void onSuccess(String data, String msg) {
                        CommonUtils.showToast(msg);
                        // Dismisses with state loss allowed, since this callback may arrive after
                        // the activity has saved its state.
                        dismissAllowingStateLoss();
                        if(submitCallBack != null){
                            submitCallBack.excute();
                        }
                        //获取实名认证配置
                        RealNameUtil.getIdCardConfigByApp(true);
                    }
                });
    }

    @Override
    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        // Adds the dialog with a plain transaction instead of the base show();
        // commitAllowingStateLoss avoids the exception that a normal commit would throw after
        // onSaveInstanceState.
        FragmentTransaction ft =manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }
}

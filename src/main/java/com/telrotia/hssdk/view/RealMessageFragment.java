/*
 * Shows a message, parsed as HTML, in a dialog with a transparent background and two buttons: one
 * dismisses the dialog, the other calls MyUtil.exitApplication. show() stores the message and a
 * cancel flag as arguments, and onCreateView reads them back to fill the text and to decide
 * whether the dismiss control's container stays visible.
 */
package com.telrotia.hssdk.view;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telrotia.hssdk.util.MyUtil;
import com.telrotia.hssdk.util.ResourceUtil;

public class RealMessageFragment extends DialogFragment{

    CenterTextView message;

    @Override
    public void onStart() {
        super.onStart();
        // Clears the window background so only the inflated layout's own shape shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * 展现该dialog
     * @param cancel 是否不可取消
     */
    public static void show(FragmentManager fragmentManager,String msg,boolean cancel){
        RealMessageFragment messageFragment = new RealMessageFragment();
        // The flag is inverted: true makes the dialog ignore back presses and outside touches, and
        // onCreateView then also hides the dismiss control's container, leaving only the exit
        // button.
        messageFragment.setCancelable(!cancel);
        Bundle b = new Bundle();
        b.putString("text",msg);
        b.putBoolean("cancel",cancel);
        messageFragment.setArguments(b);
        messageFragment.show(fragmentManager,"");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View rootView = LayoutInflater.from(getActivity())
                .inflate(ResourceUtil.getLayoutId(getActivity().getApplicationContext(), "message_dialog_fra"), container, false);
        message = (CenterTextView) rootView.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "message"));
        View cancel = rootView.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(),"cancel"));
        View conform = rootView.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(),"conform"));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        conform.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirm button never just closes the dialog; it always calls
                // exitApplication.
                MyUtil.exitApplication();
            }
        });
        message.setText(Html.fromHtml(getArguments().getString("text")));

        // A missing flag reads as false, so the dismiss control stays visible.
        if(getArguments().getBoolean("cancel",false)){
            rootView.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "cencel_p")).setVisibility(View.GONE);
        }
        return  rootView;
    }


}

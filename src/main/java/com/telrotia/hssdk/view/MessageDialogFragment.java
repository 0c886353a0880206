package com.telrotia.hssdk.view;

import android.app.FragmentManager;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telrotia.hssdk.util.ResourceUtil;

/**
 * The Class MessageDialogFragment.
 */
public class MessageDialogFragment extends MyDiagFragment {
	
	/** The message. */
	CenterTextView message;
	
	/** The call back. */
	private MessageDialogCallBack callBack;
	
	/**
	 * The Interface MessageDialogCallBack.
	 */
	public interface MessageDialogCallBack{
		
		/**
		 * On confirm.
		 *
		 * @param dia the dia
		 */
		void onConfirm(MessageDialogFragment dia);
	}
	
	
	/**
	 * Show.
	 *
	 * @param fm the fm
	 * @param callBack the call back
	 * @param text the text
	 */
	public static void show(FragmentManager fm,MessageDialogCallBack callBack,String text){
		MessageDialogFragment fra = new MessageDialogFragment();
		fra.setCallBack(callBack);
		
		Bundle arg = new Bundle();
		arg.putString("text", text);
		fra.setArguments(arg);
		fra.show(fm,"");
	}
	
	
	/**
	 * Show no cancel.
	 *
	 * @param fm the fm
	 * @param callBack the call back
	 * @param text the text
	 */
	public static void showNoCancel(FragmentManager fm,MessageDialogCallBack callBack,String text){
		MessageDialogFragment fra = new MessageDialogFragment();
		fra.setCallBack(callBack);
		Bundle arg = new Bundle();
		arg.putString("text", text);
		arg.putBoolean("cancel", true);
		fra.setArguments(arg);
		fra.show(fm,"");
	}
	
	
	/**
	 * Sets the call back.
	 *
	 * @param callBack the new call back
	 */
	public void setCallBack(MessageDialogCallBack callBack) {
		this.callBack = callBack;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = LayoutInflater.from(getActivity()).inflate(ResourceUtil.getLayoutId(getActivity().getApplicationContext(), "message_dialog_fra"), container, false);
		message = (CenterTextView) view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "message"));
		
		view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "cancel")).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "conform")).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(callBack != null){
					callBack.onConfirm(MessageDialogFragment.this);
				}
			}
		});
		message.setText(Html.fromHtml(getArguments().getString("text")));
		if(getArguments().getBoolean("cancel",false)){
			view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "cencel_p")).setVisibility(View.GONE);
		}
		return view;
	}

}

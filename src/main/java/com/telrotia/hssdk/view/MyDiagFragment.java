/*
 * Base DialogFragment that adds itself with commitAllowingStateLoss and, once the dialog starts,
 * makes its window background and the framework title divider transparent.
 */
package com.telrotia.hssdk.view;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.telrotia.hssdk.blankj.LogUtils;

/**
 * The Class MyDiagFragment.
 */
public class MyDiagFragment extends DialogFragment {
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void show(FragmentManager fm, String tag) {
		// Unlike DialogFragment.show, this commits with state loss allowed, so showing after
		// onSaveInstanceState does not throw, but the dialog may be gone after the activity is
		// restored.
		FragmentTransaction fs = fm.beginTransaction();
		fs.add(this, tag);
		fs.commitAllowingStateLoss();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// getDialog returns null when the fragment is used as an embedded view, and the styling is
		// then skipped.
		if(getDialog() != null){
			getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			stransluteDiliver();
		}
	}
	
	/**
	 * Stranslute diliver.
	 */
	private void stransluteDiliver(){
		Context context = getDialog().getContext();
		// The divider id is looked up by name at runtime; if the platform has no such view,
		// nothing is recolored.
		int div = context.getResources().getIdentifier("android:id/titleDivider", null, null);
		View divi = getDialog().findViewById(div);
		if(divi != null){
			LogUtils.d("divider");
			divi.setBackgroundColor(Color.TRANSPARENT);
		}
	}



	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		
	}

}

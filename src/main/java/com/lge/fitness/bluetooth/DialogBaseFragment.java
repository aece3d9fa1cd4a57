/*
 * DialogFragment base that stores a dismiss listener for subclasses. onCreateDialog just returns
 * the framework's dialog.
 */
package com.lge.fitness.bluetooth;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class DialogBaseFragment extends DialogFragment {
	/**
	 * Null until setDialogOnDismissListener is called. Nothing shown here invokes it.
	 */
	protected OnDialogDimissListener mOnDismissListener = null;	
	
	public DialogBaseFragment() {
		
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		
		return dialog;
	}
	
	public void setDialogOnDismissListener(OnDialogDimissListener listener){
		mOnDismissListener = listener;
	}
	public OnDialogDimissListener getDialogOnDismissListener(){
		return mOnDismissListener;
	}
}

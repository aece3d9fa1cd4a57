/*
 * Dialog-fragment base tied to a MinervaActivity host. It registers for service-state and
 * device-connect events in onCreate and unregisters in onDestroy, and it reports an
 * already-connected service at once. Subclasses override the empty callbacks. Ok and cancel clicks
 * notify mOnDismissListener with mDialog and then dismiss.
 */
package com.lge.fitness.minerva;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lge.fitness.bluetooth.DialogBaseFragment;
import com.lge.fitness.minerva.service.MinervaServiceMgr;

public class MinervaDialogFragment extends DialogBaseFragment implements
		MinervaServiceMgr.OnServiceStateListener, MinervaActivity.OnDeviceConnectListener {
	/**
	 * Passed to every dismiss-listener call in place of the DialogInterface argument; nothing here
	 * assigns it.
	 */
	protected Dialog mDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The connected check runs before registration, so a service that connected earlier is
		// still reported. The host must be a MinervaActivity, and getActivity must be non-null
		// here, because of the casts.
		MinervaServiceMgr svr = getMinervaService();
		if(svr != null && svr.isConnected()){
				onServiceConnected();
		}
		MinervaActivity act = getMinervaActivity();
		act.addOnServiceListener(this);
		MinervaActivity current = (MinervaActivity)getActivity();
		current.addOnConnectListener(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// The null check covers a fragment already detached when destroyed.
		MinervaActivity act = getMinervaActivity();
		if (act != null){
			act.removeOnServiceListener(this);
			MinervaActivity current = (MinervaActivity)getActivity();
			current.removeOnConnectListener(this);
		}
		super.onDestroy();
	}
	
	public MinervaActivity getMinervaActivity()
	{
		return ((MinervaActivity) getActivity());
	}

	public MinervaServiceMgr getMinervaService() {
		return getMinervaActivity().getMinervaService();
	}
	
	/**
	 * Casts the given activity instead of getActivity, for callers that hold the activity
	 * themselves.
	 */
	public MinervaActivity getMinervaActivity(Activity activity)
	{
		return ((MinervaActivity) activity);
	}

	public MinervaServiceMgr getMinervaService(Activity activity) {
		return getMinervaActivity(activity).getMinervaService();
	}

	/*
	 * OnServiceStateListener
	 */
	@Override
	public void onServiceConnected() {

	}

	@Override
	public void onServiceDisconnected() {

	}
	/*OnDeviceConnectListener*/
	@Override
	public void onDeviceConnectStatus(boolean band, boolean earphone,boolean heartrate) {
	}
	
	/**
	 * Reports mDialog rather than the DialogInterface passed in.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		if(mOnDismissListener != null)
			mOnDismissListener.onDismiss(mDialog);
		
		super.onDismiss(dialog);
	}
	
    /**
     * The listener is notified before dismiss, so it runs while the dialog is still showing.
     */
    protected void onClickOk(Object cookie) {
		if(mOnDismissListener != null)
			mOnDismissListener.onDismissOk(mDialog, cookie);
		
    	this.dismiss();
    }
    
    protected void onClickCancel()
    {
    	if(mOnDismissListener != null)
    		mOnDismissListener.onDismissCancel(mDialog);
    	
    	this.dismiss();
    }
    
    
}

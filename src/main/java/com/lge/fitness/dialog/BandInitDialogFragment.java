/*
 * Shows a non-cancelable dialog that walks a band through initialization: it checks the band link,
 * asks the Minerva service to clear the band's user profile, and reports success or failure.
 * doInitialize is a state machine driven by mProgress that calls itself until it must wait for the
 * service. The service reply arrives in onRequestHandled, which sets mProgress and re-enters
 * doInitialize. Each step draws its screen through setUiState. The OK button's action depends on
 * the final mProgress value.
 */
package com.lge.fitness.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.ble.bluetooth.BleSdkUtils;
import com.lge.fitness.R;
import com.lge.fitness.login.DummyActivity;
import com.lge.fitness.minerva.MinervaActivity;
import com.lge.fitness.minerva.MinervaDialogFragment;
import com.lge.fitness.minerva.MinervaUtils;
import com.lge.fitness.minerva.service.CallbackParcel;
import com.lge.fitness.minerva.service.OnRequestCallback;
import com.lge.fitness.minerva.service.type.ReqType;

/**
 * The fragment passes itself to the service as the OnRequestCallback, so replies come back to
 * onRequestHandled.
 */
public class BandInitDialogFragment extends MinervaDialogFragment implements OnRequestCallback {
	private TextView mTitle;
	private TextView mMessage;
	private Button mBtnOk;
	private TextView mBandComfirm;
	private TextView mDeleteComplete;
	private ImageView mBandOK;
	private ImageView mDataOK;
	private ImageView mBandFail;
	private ImageView mDataFail;
	private ProgressBar mProBandCheck;
	private ProgressBar mProDelete;
	private RelativeLayout mSuccess;
	private RelativeLayout mFailed;
	
	/**
	 * Step codes for doInitialize, held in mProgress; several steps move straight on to the next
	 * one within the same call chain.
	 */
	public static final int INIT_START = 0;
	public static final int INIT_BAND_CHECK = 1;
	public static final int INIT_BAND_COMFIRM = 2;
	public static final int INIT_BAND_DELETE_CHECK = 3;
	public static final int INIT_BAND_DELETE_COMFIRM = 4;
	public static final int INIT_BAND_DELETE_COMPLETE = 5;
	public static final int INIT_FAIL = 6;
	public static final int INIT_BAND_CHECK_FAIL = 7;
	private int mProgress = 0;

	/**
	 * Screen codes read only by setUiState; they are a separate numbering from the step codes
	 * above.
	 */
	private static final int BAND_INIT = 0;
	private static final int BAND_SUCCESS = 1;
	private static final int BAND_SUCCESS_ING = 2;
	private static final int BAND_DATA_DELETE_COMPLETE = 3;
	private static final int BAND_DATA_DELETEING = 4;
	private static final int BAND_DATA_INITIALIZE_FAIL = 5;
	private static final int BAND_FAIL = 6;
	
	/**
	 * When true, the band connection check is skipped and the flow goes straight to the
	 * profile-clear steps.
	 */
	private boolean mIsWrongID = false;
	
	
	/**
	 * The no-argument constructor below leaves the flag false, so after the system recreates the
	 * fragment the flag comes only from the saved bundle.
	 */
	public BandInitDialogFragment(boolean mIsWrongID) {
		super();
		this.mIsWrongID = mIsWrongID;
	}

	public BandInitDialogFragment() {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This key must match the one read in onCreateDialog, or the flag is lost on recreation.
		outState.putBoolean("is_wrong_id", mIsWrongID);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// The system-created instance reaches this line through the no-argument constructor,
			// so this restore is what brings back the flag.
			mIsWrongID = savedInstanceState.getBoolean("is_wrong_id");
		}
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.dialog_initialize, null);
		
		initView(v);
		initListener();
		
		// Restarting at INIT_START runs the whole flow again each time the dialog is built,
		// including after recreation. initView has already run, so setUiState has its views to
		// work on.
		mProgress = INIT_START;
		doInitialize();
		
		mDialog = new Dialog(getActivity(), R.style.Dialog);
		// Touch and back cancellation are both blocked, so the OK button is the only way out.
		mDialog.setCancelable(false);
		mDialog.setOnKeyListener(mOnKeyListener);
		mDialog.setContentView(v);
		
		return mDialog;

	}

	public void initView(View mContentView) {
		mTitle = (TextView) mContentView.findViewById(R.id.title);
		mMessage = (TextView) mContentView.findViewById(R.id.message);
		mBtnOk = (Button) mContentView.findViewById(R.id.button_ok);
		mBandComfirm= (TextView) mContentView.findViewById(R.id.band_comfirm);
		mDeleteComplete = (TextView) mContentView.findViewById(R.id.data_comfirm);
		mBandOK = (ImageView) mContentView.findViewById(R.id.band_ok);
		mDataOK = (ImageView) mContentView.findViewById(R.id.data_ok);
		mBandFail= (ImageView) mContentView.findViewById(R.id.band_cancel);
		mProBandCheck = (ProgressBar) mContentView.findViewById(R.id.progress_band_check);
		mProDelete = (ProgressBar) mContentView.findViewById(R.id.progress_delete);
		mSuccess = (RelativeLayout) mContentView.findViewById(R.id.complete_check);
		mFailed = (RelativeLayout) mContentView.findViewById(R.id.fail_delete);
		
	}

	private void initListener() {
		mBtnOk.setOnClickListener(mButtonListener);
	}

	/**
	 * The outcome is chosen by mProgress. Only INIT_BAND_DELETE_COMPLETE starts DummyActivity with
	 * extra_go 2002 and finishes the host, which is cast to MinervaActivity. Every other state
	 * just dismisses.
	 */
	private android.view.View.OnClickListener mButtonListener = new View.OnClickListener() {
		public void onClick(View view) {
			
			if (mProgress == INIT_BAND_DELETE_COMPLETE) {
				Intent i = new Intent(getActivity(), DummyActivity.class);
				i.putExtra("extra_go", 2002);
				startActivity(i);
				((MinervaActivity) getActivity()).mServiceKill = true;
				getActivity().finish();
			} else {
				dismiss();				
			}
			
		}
	};

	// Swallows the back key so the dialog cannot be closed while initializing
	private DialogInterface.OnKeyListener mOnKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				return true;
			} else {
				return false;
			}
		}
	};

	/**
	 * Connected-band trace: INIT_START, then BAND_CHECK (spinner), then COMFIRM, then
	 * DELETE_CHECK, where the service request ends the chain. Unconnected band without the
	 * wrong-ID flag: INIT_START, then CHECK_FAIL (BAND_FAIL screen), then INIT_FAIL (error
	 * message).
	 */
	private void doInitialize() {
		switch (mProgress) {
		case INIT_START:
			if (mIsWrongID) {
				mProgress = INIT_BAND_CHECK;				
			} else if (MinervaUtils.isConnect(getActivity(), BleSdkUtils.DEV_DEVICE_BAND)) {
				mProgress = INIT_BAND_CHECK;
			} else {
				mProgress = INIT_BAND_CHECK_FAIL;
			} 
			// Each case that changes mProgress and recurses advances by one step, so the recursion
			// stops at a case that either waits or shows a final screen.
			doInitialize();
			break;

		case INIT_BAND_CHECK:
			mProgress = INIT_BAND_COMFIRM;
					
			setUiState(BAND_SUCCESS_ING);
			doInitialize();
			
			break;
	
		case INIT_BAND_COMFIRM:
			mProgress = INIT_BAND_DELETE_CHECK;
			setUiState(BAND_SUCCESS);
			
			doInitialize();
			break;
			
		case INIT_BAND_DELETE_CHECK:
			setUiState(BAND_DATA_DELETEING);
			// No further progress happens until onRequestHandled sets the result and calls back
			// in.
			getMinervaService().requestDevCommand(this, ReqType.DEV_BAND_CLEAR_USER_PROFILE);
			break;
			
		case INIT_BAND_DELETE_COMPLETE:	
			setUiState(BAND_DATA_DELETE_COMPLETE);
			break;

		case INIT_FAIL:
			setUiState(BAND_DATA_INITIALIZE_FAIL);
			break;
			
		case INIT_BAND_CHECK_FAIL:
			// mProgress moves on before the recursive call, so INIT_FAIL adds the error message on
			// top of the BAND_FAIL layout.
			mProgress = INIT_FAIL;
	
			setUiState(BAND_FAIL);
			doInitialize();
			break;
	
		}
	}

	public void setTitle(int resid) {
		mTitle.setText(resid);
	}

	public void setTitle(CharSequence title) {
		mTitle.setText(title);
	}

	public void setMessage(int resid) {
		mMessage.setText(resid);
	}

	public void setMessage(CharSequence message) {
		mMessage.setText(message);
	}
	
	/**
	 * Sets texts, spinners, check marks and OK-button visibility for one screen code; it does not
	 * touch mProgress.
	 */
	private void setUiState(int state) {
    	switch(state) {
		case BAND_INIT:		
			mBandComfirm.setText(R.string.more_band_initialize_comfirm);
			mDeleteComplete.setText(R.string.more_band_initialize_data_delete);
			mBandOK.setVisibility(View.INVISIBLE);
			mDataOK.setVisibility(View.INVISIBLE);
			mProBandCheck.setVisibility(View.INVISIBLE);
			mProDelete.setVisibility(View.INVISIBLE);
			mBtnOk.setVisibility(View.GONE);
		case BAND_SUCCESS_ING:
			mBandComfirm.setText(R.string.more_band_initialize_comfirm_ing);
			mDeleteComplete.setText(R.string.more_band_initialize_data_delete);
			mProBandCheck.setVisibility(View.VISIBLE);
			mBandOK.setVisibility(View.INVISIBLE);
			mDataOK.setVisibility(View.INVISIBLE);
			mBtnOk.setVisibility(View.GONE);
			break;
		case BAND_SUCCESS:			
			mBandComfirm.setText(R.string.more_band_initialize_comfirm_ing);
			mDeleteComplete.setText(R.string.more_band_initialize_data_delete);
			mBandOK.setVisibility(View.INVISIBLE);
			mDataOK.setVisibility(View.INVISIBLE);
			mBtnOk.setVisibility(View.GONE);
			break;

		case BAND_DATA_DELETE_COMPLETE:
			mBandComfirm.setText(R.string.more_band_initialize_band_complete);
			mDeleteComplete.setText(R.string.more_band_initialize_data_delete_complete);
			mMessage.setText(R.string.more_band_initialize_popup_body);
			mProDelete.setVisibility(View.INVISIBLE);
			mBandOK.setVisibility(View.VISIBLE);
			mDataOK.setVisibility(View.VISIBLE);
			mBtnOk.setVisibility(View.VISIBLE);
			break;
			
		// The band row is shown as done while the data row shows its spinner.
		case BAND_DATA_DELETEING:			
			mBandComfirm.setText(R.string.more_band_initialize_band_complete);
			mDeleteComplete.setText(R.string.more_band_initialize_data_deleting);
			mProBandCheck.setVisibility(View.INVISIBLE);
			mProDelete.setVisibility(View.VISIBLE);
			mBandOK.setVisibility(View.VISIBLE);
			mDataOK.setVisibility(View.INVISIBLE);
			mBtnOk.setVisibility(View.GONE);
			break;
			
		case BAND_DATA_INITIALIZE_FAIL:
			mMessage.setText(R.string.more_band_initialize_err_popup_body);
			mProBandCheck.setVisibility(View.INVISIBLE);
			mProDelete.setVisibility(View.INVISIBLE);
			mBtnOk.setVisibility(View.VISIBLE);
			break;
			
		case BAND_FAIL:
			// Both the success and failure rows are hidden, so only the message and the OK button
			// remain.
			mSuccess.setVisibility(View.GONE);
			mFailed.setVisibility(View.GONE);
			mBtnOk.setVisibility(View.VISIBLE);
			break;
			
		}
    }

	@Override
	public void onRequestHandled(int what, int status, CallbackParcel cbParcel) {
		// Only the profile-clear reply is handled; replies of any other request type are ignored.
		switch(cbParcel.reqType) {
		case ReqType.DEV_BAND_CLEAR_USER_PROFILE:
			// A band that did not clear its profile ends in the error state
			mProgress = cbParcel.success ? INIT_BAND_DELETE_COMPLETE : INIT_FAIL;
			doInitialize();
			break;
		}
		
	}
	
}

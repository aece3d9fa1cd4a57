/*
 * Confirmation dialog for account withdrawal. On OK it checks connectivity, shows a non-cancelable
 * loading dialog, then builds a WITHDRAWAL request bundle on a background thread and hands it to
 * the shared EPMConnector together with mEPMWithdrawListener. The listener closes the loading
 * dialog and shows a toast with the outcome. If the server JSON contains "error" it keeps this
 * dialog open; otherwise it dismisses it. isDoneWithdraw reports whether a success response was
 * seen.
 */
package com.lge.fitness.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.lge.fitness.R;
import com.lge.fitness.server.Command;
import com.lge.fitness.server.EPMConnector;
import com.lge.fitness.server.EPMServerCommand;
import com.lge.fitness.server.ResponseListener;
import com.lge.fitness.server.ResultData;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.util.Util;

public class DialogConfirmationWithdraw extends DialogBase {
	
	private TextView mMessageBox;
	/**
	 * Held as a Context but cast to Activity in the listener, so this dialog must be constructed
	 * with an Activity.
	 */
	private Context mContext;
	private DialogLoading mDialogLoading;
	/**
	 * Becomes true only for a JSON response without "error". A response with no JSON object
	 * dismisses the dialog with this still false.
	 */
	private boolean isWithdrawSuccess = false;
	
	private ResponseListener mEPMWithdrawListener = new ResponseListener() {

		@Override
		public void onResultOK(final ResultData data) {

			((Activity) mContext).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (mDialogLoading != null)
						mDialogLoading.dismiss();
					if (data.getJsonObj() != null) {
						if(data.getJsonObj().has("error")) {
							ToastDialog dialog = new ToastDialog(mContext);
							dialog.setMessage(mContext.getString(R.string.more_withdraw_dialog_failed));
							dialog.show();
							// keep the dialog open so the user can retry
							return;
						}
						else {
							ToastDialog dialog = new ToastDialog(mContext);
							dialog.setMessage(mContext.getString(R.string.more_withdraw_dialog_ok_title));
							dialog.show();
							isWithdrawSuccess = true;
						}
					}
					// Reached both on success and when the response carries no JSON object at all.
					dismiss();
				}
			});
			
		}
		@Override
		public void onResultError(ResultData data) {
			if (mDialogLoading != null)
				mDialogLoading.dismiss();
			ToastDialog dialog = new ToastDialog(mContext);
			dialog.setMessage(mContext.getString(R.string.more_withdraw_dialog_failed));
			dialog.show();
			// Unlike the "error" JSON case, a request failure closes this dialog through the
			// cancel hook instead of leaving it open.
			onClickCancel();
		}
	};

    public DialogConfirmationWithdraw(Context context) {
        super(context);
        mContext = context;
        this.setLayout();
        this.setCanceledOnTouchOutside(false);
    }
    
    public boolean isDoneWithdraw() {
    	return isWithdrawSuccess;
    }
    
    protected void setLayout() {
        this.setContentView(R.layout.dialog_confirmation_withdraw);
        mMessageBox = (TextView) findViewById(R.id.message);
    }

	public void setMessage(CharSequence msg) {
		this.mMessageBox.setText(msg);
	}

	@Override
	protected void onClickOk(Object result) {
		// With no connection nothing is sent, no loading dialog appears and this dialog stays
		// open.
		if (!Util.checkNetworkConnected(mContext)) {
        	ToastDialog dialog = new ToastDialog(mContext);
        	dialog.setMessage(mContext.getString(R.string.more_connecting_no_network));
        	dialog.show();
        	return;
		}

		
		mDialogLoading = new DialogLoading(mContext);
		// Not cancelable, so the user cannot leave the wait; only the listener dismisses it.
		mDialogLoading.setCancelable(false);
		mDialogLoading.show();

		Thread thread = new Thread(){

			@Override
			public void run() {
				Bundle bundle = new Bundle();
				// The stored flag chooses the credential. One branch sends a stored value
				// unchanged and adds a service name; the other sends the SHA-512 hash of a
				// different stored value.
				if(UserSharedPref.getBoolean(mContext, 42)){
					bundle.putString("user_auth2", UserSharedPref.getStringValue(mContext.getApplicationContext(), 12));
					bundle.putString("bk_out_rsn", "006");
					bundle.putString("svc_code", "SVC003");
					bundle.putString("service", "facebook");
				}
				else{
					bundle.putString("user_auth2", EPMConnector.sha512Encode(UserSharedPref.getStringValue(mContext.getApplicationContext(), 38)));
					bundle.putString("bk_out_rsn", "006");
					bundle.putString("svc_code", "SVC003");
				}
				
				EPMConnector conn = EPMConnector.getInstance(mContext.getApplicationContext());
				// The login session is set on the shared connector before the request is queued,
				// so the request uses the currently stored session.
				conn.setLoginSession(UserSharedPref.getStringValue(mContext, 45));
				Command command = new Command(EPMServerCommand.WITHDRAWAL, bundle, mEPMWithdrawListener);
				conn.request(command);
				super.run();
			}
			
		};
		thread.start();
	}

}

/*
 * Confirms that the user wants to withdraw the account. When boolean preference 42 is set, the
 * password field is hidden and no password is asked for. Otherwise the typed password must match
 * the one stored under key 38. If FsDebug.DEV_CONECT_SERVER is enabled, a loading dialog is shown
 * and a background thread sends a WITHDRAWAL command. The response listener closes the loading
 * dialog and, on success, starts DummyActivity with withdrawal extras and finishes the host. If it
 * is disabled, local flags are cleared and the same hand-off happens at once. The host context is
 * cast to Activity and MainMenuActivity, so it must be one.
 */
package com.lge.fitness.main.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.fitness.R;
import com.lge.fitness.dialog.DialogBase;
import com.lge.fitness.dialog.DialogLoading;
import com.lge.fitness.dialog.DialogOk;
import com.lge.fitness.login.DummyActivity;
import com.lge.fitness.main.MainMenuActivity;
import com.lge.fitness.server.Command;
import com.lge.fitness.server.EPMConnector;
import com.lge.fitness.server.EPMServerCommand;
import com.lge.fitness.server.ResponseListener;
import com.lge.fitness.server.ResultData;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.sns.BasicInfo;
import com.lge.fitness.util.FsDebug;
import com.lge.fitness.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogMoreWithdraw extends DialogBase {

	public static final String TAG = "DialMoreProfileAdd";

	private Context mContext = null;
	private ImageView mClose;
	private Button mOkBtn;
	private EditText mPassword;
	private DialogLoading mDialogLoading;

	public DialogMoreWithdraw(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_more_withdraw);
		initView();
	}

	public void initView() {
		mClose = (ImageView) findViewById(R.id.close_button);
		mOkBtn = (Button) findViewById(R.id.dialog_more_withdraw_ok);
		mPassword = (EditText) findViewById(R.id.dialog_more_withdraw_password);

		// On the key-42 path the password row is removed and a different explanatory message is
		// shown.
		if (UserSharedPref.getBoolean(mContext, 42)) {
			findViewById(R.id.password_input_layout).setVisibility(View.GONE);
			((TextView) findViewById(R.id.dialog_withdraw_message_textview)).setText(R.string.more_withdraw_facebook_dialog_sub_title);
		}

		mClose.setOnClickListener(mCloseListener);
		mOkBtn.setOnClickListener(mOkListener);
	}

	private View.OnClickListener mCloseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	private View.OnClickListener mOkListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The || short-circuits, so on the key-42 path checkPasswordOK is never called and no
			// password error dialog can appear.
			if (UserSharedPref.getBoolean(mContext, 42) || checkPasswordOK(mPassword.getText().toString())) {
				if (FsDebug.DEV_CONECT_SERVER.isEnabled()) {
					((Activity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mDialogLoading = new DialogLoading(mContext);
							mDialogLoading.setCancelable(false); 
							mDialogLoading.show();
						}
					});
					
					// The request is built and submitted off the UI thread. The loading dialog
					// cannot be cancelled, so only the response listener closes it.
					Thread thread = new Thread() {
						@Override
						public void run() {
							Bundle bundle = new Bundle();
							if (UserSharedPref.getBoolean(mContext, 42)) {
								// On the key-42 path the Facebook access token is the credential.
								// Otherwise the stored password (key 38) is hashed with
								// EPMConnector.sha512Encode.
								bundle.putString("user_auth2", BasicInfo.sFacebookAccessToken);
								bundle.putString("service", "facebook");
								bundle.putString("svc_code", "SVC003");
							} else {
								bundle.putString("user_auth2", EPMConnector.sha512Encode(UserSharedPref.getStringValue(mContext, 38)));
								bundle.putString("svc_code", "SVC003");
							}
							EPMConnector conn = EPMConnector.getInstance(mContext);
							// The session string stored under key 45 is set on the connector
							// before the command is sent.
							conn.setLoginSession(UserSharedPref.getStringValue(mContext, 45));
							Command cmd = new Command(EPMServerCommand.WITHDRAWAL, bundle, mFitnessRemoveUserListener);
							conn.request(cmd);
							super.run();
						}
					};
					thread.start();
				} else {
					// Without the server, the withdrawal is only local. Flags 41 and 42 are
					// cleared and DummyActivity is started with the same extras as the success
					// path, except withdrawEMP.
					UserSharedPref.setBoolean(mContext, 41, false);
					UserSharedPref.setBoolean(mContext, 42, false);
					Intent intent = new Intent(mContext, DummyActivity.class);
					intent.putExtra("fromWithdraw", true);
					intent.putExtra("extra_go", 2002);
					mContext.startActivity(intent);
					((MainMenuActivity) mContext).mServiceKill = true;
					((Activity) mContext).finish();
				}
			}
		}
	};

	/**
	 * An empty or whitespace-only password shows the "null" message. A password that differs from
	 * key 38 shows the error message. Only an exact match returns true.
	 */
	private boolean checkPasswordOK(String password) {
		boolean bResult = false;
		String strMessage = null;
		if (!isExistenceData(password)) {
			strMessage = mContext.getResources().getString(R.string.password_result_oldpassword_null);
			showOkDialog(mContext, strMessage);
		} else if (!password.equals(UserSharedPref.getStringValue(mContext, 38))) {
			strMessage = mContext.getResources().getString(R.string.password_result_oldpassword_error);
			showOkDialog(mContext, strMessage);
		} else {
			bResult = true;
		}
		return bResult;
	}

	private ResponseListener mFitnessRemoveUserListener = new ResponseListener() {
		
		@Override
		public void onResultOK(ResultData data) {
			if (null != mDialogLoading){
				mDialogLoading.dismiss();
			}
			// A null result or missing JSON only dismisses the loading dialog, so this withdraw
			// dialog stays open and nothing else happens.
			if (data != null && data.getJsonObj() != null) {
				JSONObject jsonObj = data.getJsonObj();
				// Error
				if (jsonObj.has("error")) {
					Util.showErrorDialog(mContext, R.string.select_ok, R.string.more_connecting_server_error);
				} else {
					Intent intent = new Intent(mContext, DummyActivity.class);
					intent.putExtra("fromWithdraw", true);
					intent.putExtra("extra_go", 2002);
					// withdrawEMP is true only when account.empWithdrawal equals "Y". If the
					// account object or field is missing, the JSONException is caught, the extra
					// is left unset, and DummyActivity is still started.
					try {
						if (jsonObj.getJSONObject("account").getString("empWithdrawal").equals("Y")) {
							intent.putExtra("withdrawEMP", true);
						} else {
							intent.putExtra("withdrawEMP", false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mContext.startActivity(intent);
					((MainMenuActivity) mContext).mServiceKill = true;
					((Activity) mContext).finish();
					// The host is finished before this dialog is dismissed. mServiceKill is set
					// first so the host sees it while closing.
					dismiss();
				}
			}
		}
		
		@Override
		public void onResultError(ResultData data) {
			if (null != mDialogLoading){
				mDialogLoading.dismiss();
			}
			// The error dialog is shown on top and this dialog stays open, so the user can retry.
			Util.showErrorDialog(mContext, R.string.select_ok, R.string.more_connecting_server_error);
		}
	};

	/**
	 * Returns false for null, empty or whitespace-only input, and true otherwise.
	 */
	public boolean isExistenceData(String userName) {
		if (userName == null) {
			return false;
		}
		if (userName.trim().length() == 0 || userName.trim().equals("")) {
			return false;
		}
		return true;
	}

	/**
	 * Used for each password validation failure. The message dialog can also be closed by touching
	 * outside it.
	 */
	public static void showOkDialog(Context context, String string) {
		DialogOk dialog = new DialogOk(context);
		dialog.show();
		dialog.setMessage(string);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOkButton();
	}
}

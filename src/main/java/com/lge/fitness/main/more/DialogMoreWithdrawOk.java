/*
 * Shown once a withdrawal has finished. It tells the user the result and, on either the OK or the
 * close button, wipes the stored login data and closes. If the host is LoginActivity, it then
 * opens the country selection popup. clearUserInfo clears either the key-42 login data (with its
 * related keys, all web cookies and the Facebook flag) or flag 41, then blanks keys 38 and 37 and
 * clears the login session. MyClickable is a red, underlined span whose click opens a confirmation
 * dialog; if that dialog reports a completed withdrawal, the same cleanup runs and this dialog
 * closes.
 */
package com.lge.fitness.main.more;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.fitness.R;
import com.lge.fitness.dialog.DialogBase;
import com.lge.fitness.dialog.DialogConfirmationWithdraw;
import com.lge.fitness.login.LoginActivity;
import com.lge.fitness.login.LoginUtil;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.sns.BasicInfo;

public class DialogMoreWithdrawOk extends DialogBase {

	public static final String TAG = "DialMoreProfileAdd";

	private Context mContext = null;
	private Button mOkBtn;
	private ImageView mClose;
	private TextView mWithdrawText;
	private boolean empWithdraw = false;
	private int startIndex;
	private int endIndex;

	public DialogMoreWithdrawOk(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * Call this only after the dialog has been shown, because mWithdrawText is assigned in
	 * initView during onCreate and is null before that.
	 */
	public void setEMPWithdraw(boolean empWithdraw) {
		this.empWithdraw = empWithdraw;
		if (this.empWithdraw) {
			mWithdrawText.setText(mContext.getString(R.string.more_withdraw_emp_dialog_ok_sub_title), TextView.BufferType.SPANNABLE);
		} else {
			mWithdrawText.setText(mContext.getString(R.string.more_withdraw_fitness_dialog_ok_sub_title), TextView.BufferType.SPANNABLE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_more_withdraw_ok);
		initView();
	}

	public void initView() {
		mOkBtn = (Button) findViewById(R.id.login_costom_popup_center_Btn);
		mClose = (ImageView) findViewById(R.id.close_button);
		mWithdrawText = (TextView) findViewById(R.id.id_emp_withdraw_comment);
		// The fitness message is the default; setEMPWithdraw can replace it with the EMP message.
		mWithdrawText.setText(mContext.getString(R.string.more_withdraw_fitness_dialog_ok_sub_title), TextView.BufferType.SPANNABLE);

		// Both buttons share one listener, so every button exit clears the user's stored data.
		mOkBtn.setOnClickListener(mCloseListener);
		mClose.setOnClickListener(mCloseListener);
	}

	private View.OnClickListener mCloseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Data is cleared before dismissing and before the country popup opens, so the popup
			// starts from a logged-out state.
			clearUserInfo();
			dismiss();
			if (mContext instanceof LoginActivity){
				((LoginActivity) mContext).showCountrySelectPopup();
			}
		}
	};

	private void clearUserInfo() {
		if (UserSharedPref.getBoolean(mContext, 42)) {
			UserSharedPref.setBoolean(mContext, 42, false);
			// Keys 11 to 13 are written through the application context, while key 42 uses the
			// dialog's context.
			UserSharedPref.setBoolean(mContext.getApplicationContext(), 11, false);
			UserSharedPref.setStringValue(mContext.getApplicationContext(), 12, null);
			UserSharedPref.setStringValue(mContext.getApplicationContext(), 13, null);
			
			CookieManager.getInstance();
			CookieManager.getInstance().removeAllCookie();
			BasicInfo.sIsFacebookConnected = false;
		} else {
			UserSharedPref.setBoolean(mContext, 41, false);
		}
		// Key 38 is the stored password that DialogMoreWithdraw compares typed input against;
		// blanking it here means no old password can match later.
		UserSharedPref.setStringValue(mContext, 38, "");
		UserSharedPref.setStringValue(mContext, 37, "");
		LoginUtil mLoginUtil = new LoginUtil(mContext);
		mLoginUtil.clearLoginSession();
	}

	protected class MyClickable extends ClickableSpan {
		private Context myContext = null;

		public MyClickable(Context context) {
			myContext = context;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(true);
			ds.setColor(Color.RED);
		}

		@Override
		public void onClick(View widget) {
			// The confirmation dialog is built with the outer dialog's context, while its message
			// is read through the span's own context.
			DialogConfirmationWithdraw okWithdrawDialog = new DialogConfirmationWithdraw(mContext);
			okWithdrawDialog.show();
			String msg = myContext.getString(R.string.more_withdraw_emp_confirm);
			okWithdrawDialog.setMessage(msg);
			okWithdrawDialog.setDialogBaseOnDismissListener(new DialogBase.OnDialogBaseDismissListener() {

				@Override
				public void onDismissOk(Dialog dialog, Object data) {
				}

				@Override
				public void onDismissCancel(Dialog dialog) {
				}

				@Override
				public void onDismiss(Dialog dialog) {
					// The cast holds because this listener is only attached to the
					// DialogConfirmationWithdraw created above. Closing it without completing the
					// withdrawal leaves everything as it was.
					boolean isDoneWithdraw = ((DialogConfirmationWithdraw) dialog).isDoneWithdraw();
					if (isDoneWithdraw) {
						clearUserInfo();
						dismiss();
					}
				}
			});
		}
	}
}

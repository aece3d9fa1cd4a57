/*
 * Runs one step of account sign-up: it collects an e-mail id and a password and validates them.
 * Then it moves the shared mPersonalInfo on to RegisterAgeActivity. The duplicate-check button
 * validates the id, then either sends a CHECK_ID request whose reply reaches mCheckEmailListener,
 * or marks the id checked directly when no server connection is enabled. The next button repeats
 * the id checks, requires mDupChecked to be set, and validates the password pair. Typing a
 * different id clears mDupChecked, so the id must be checked again. Each button disables itself on
 * click and is re-enabled when the failure dialog is dismissed or the flow ends.
 */
package com.lge.fitness.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.lge.fitness.R;
import com.lge.fitness.dialog.CustomDialog;
import com.lge.fitness.dialog.DialogLoading;
import com.lge.fitness.dialog.ToastDialog;
import com.lge.fitness.server.Command;
import com.lge.fitness.server.EPMConnector;
import com.lge.fitness.server.EPMServerCommand;
import com.lge.fitness.server.ResponseListener;
import com.lge.fitness.server.ResultData;
import com.lge.fitness.util.FsDebug;
import com.lge.fitness.util.Util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterAccountActivity extends TitleActivity implements RadioGroup.OnCheckedChangeListener {

	private EditText mRegisterInputEmailIdEdit;
	/**
	 * Gates the next button: set once the server accepts the id, or whenever the server connection
	 * flag is off.
	 */
	private boolean mDupChecked = false;
	/**
	 * Untrimmed edit text of the id the server last accepted, compared against every edit by the
	 * text watcher.
	 */
	private String mTempEmailId = "";
	private DialogLoading mDialogLoading;
	/**
	 * Copied into mPersonalInfo as the id type when the user advances.
	 */
	private int mIdType;

	private TextWatcher mEmailIdEditChange = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (!s.toString().equals(mTempEmailId)) {
				if (FsDebug.DEV_CONECT_SERVER.isEnabled()) {
					mDupChecked = false;
				} else {
					mDupChecked = true;
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.register_account);
		super.onCreate(savedInstanceState);

		setTitle(R.string.reg_member_join);

		// Sign-up reached from login shows indicator step 2, otherwise step 3.
		boolean refist =
				mPersonalInfo.isRegisterFromLogin() || mPersonalInfo.isRegisterDeviceFromLogin();

		if (refist) {
			setIndicatingType(2);
		} else {
			setIndicatingType(3);
		}

		// without a server connection the duplicate id check is skipped.
		if (!FsDebug.DEV_CONECT_SERVER.isEnabled()) {
			mDupChecked = true;
		}

	}

	@Override
	protected void onResume() {
		Util.setLocaleByLanguage(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Releases resources held by the whole view tree before requesting a garbage collection.
		Util.RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void init() {
		super.init();

		mRegisterInputEmailIdEdit = (EditText) findViewById(R.id.RegisterInputEmailIdEdit);
		mRegisterInputEmailIdEdit.addTextChangedListener(mEmailIdEditChange);

		setPreviousListener(mPreviouseListener);
		setNextListener(mNextListener);

		// Prefilling fires the text watcher, and the id differs from the initially empty
		// mTempEmailId, so a prefilled id still has to be checked again when the server is
		// enabled.
		if (mPersonalInfo != null && mPersonalInfo.getMemberId().length() > 0) {
			mRegisterInputEmailIdEdit.setText(mPersonalInfo.getMemberId());
		}

		mRegisterInputEmailIdEdit.clearFocus();
	}

	@Override
	public void onBackPressed() {
		// Back always returns to the terms screen carrying the current personal info, and this
		// screen is finished.
		Intent intent = new Intent(getApplicationContext(), TermsPrivacyActivity.class);
		intent.putExtra("key.personal.info", mPersonalInfo);
		startActivity(intent);
		finish();
	}

	/**
	 * Every exit path re-enables the button: on dialog dismissal after a validation failure, right
	 * away when there is no network or no server, or after the request is issued.
	 */
	public void onClickCheckDupId(final View view) {
		view.setClickable(false);

		final String email = mRegisterInputEmailIdEdit.getText().toString().trim();
		if (checkEmailEmpty(email, view)) {
			return;
		}

		// the e-mail format check is skipped for the CES server.
		if (!FsDebug.DEV_CES_CONECT_SERVER.isEnabled()) {

			// A false result has already shown a dialog whose dismissal re-enables the button, so
			// returning here is enough.
			if (!checkEmail(email, view)) {
				return;
			}

		}
		if (!Util.checkNetworkConnected(this)) {
			ToastDialog toastDialog = new ToastDialog(this);
			toastDialog.setMessage(getString(R.string.more_connecting_no_network));
			toastDialog.show();
			view.setClickable(true);

		} else if (FsDebug.DEV_CONECT_SERVER.isEnabled()) {

			mDialogLoading = new DialogLoading(this);
			mDialogLoading.setCancelable(false);
			mDialogLoading.show();

			Thread thread = new Thread() {
				@Override
				public void run() {
					EPMConnector conn = EPMConnector.getInstance(getApplicationContext());

					Bundle bundle = new Bundle();
					bundle.putString("user_id", email);
					EPMServerCommand cmmd = EPMServerCommand.CHECK_ID;
					// The country code is set on the shared CHECK_ID constant before it is wrapped
					// in a Command, so the request carries the user's country.
					cmmd.setCountryCode(mPersonalInfo.getCountryCode());
					Command cmd = new Command(cmmd, bundle, mCheckEmailListener);
					conn.request(cmd);

					view.setClickable(true);

					super.run();
				}

			};

			thread.start();

		} else {
			// Without a server the id is taken as free and remembered, so the watcher keeps the
			// flag while the text stays the same.
			mTempEmailId = email;
			mDupChecked = true;
			view.setClickable(true);
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

	}

	private View.OnClickListener mPreviouseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			v.setClickable(false);
			onBackPressed();
		}
	};

	private View.OnClickListener mNextListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {

			// Checks run in order: id empty, id format, duplicate check, password empty, password
			// format, confirmation empty, match. The first failure shows a dialog and stops.
			v.setClickable(false);

			final String email = mRegisterInputEmailIdEdit.getText().toString().trim();

			if (checkEmailEmpty(email, v)) {
				return;
			}

			// the e-mail format check is skipped for the CES server.
			if (!FsDebug.DEV_CES_CONECT_SERVER.isEnabled()) {

				if (!checkEmail(email, v)) {
					return;
				}

			}

			// Check Dup Id
			if (!mDupChecked) {
				// The next button stays disabled until this dialog is dismissed.
				final CustomDialog dialog = new CustomDialog(RegisterAccountActivity.this);
				dialog.setTitle(R.string.reg_member_email_check);
				dialog.setContent(R.string.reg_member_popup_content_dup_not_checked);
				dialog.setCloseBtnDisplay();
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (v != null) {
							v.setClickable(true);
						}
					}
				});

				dialog.show();
			} else {

				// Check password
				final EditText passwdView1 = (EditText) RegisterAccountActivity.this
						.findViewById(R.id.RegisterInputpasswordEdit);
				final EditText passwdView2 = (EditText) RegisterAccountActivity.this
						.findViewById(R.id.RegisterInputpasswordEditCheck);

				String passwd1 = passwdView1.getText().toString();
				String passwd2 = passwdView2.getText().toString();

				if (passwd1.length() == 0) {

					CustomDialog dialog = new CustomDialog(RegisterAccountActivity.this);
					dialog.setTitle(R.string.reg_member_popup_title_passwd);
					dialog.setContent(R.string.reg_member_popup_content_passwd);
					dialog.setCloseBtnDisplay();
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if (v != null) {
								v.setClickable(true);
							}
						}
					});
					dialog.show();
					return;

					// the password format check is skipped for the CES server.
				} else if (!FsDebug.DEV_CES_CONECT_SERVER.isEnabled()) {

					// 10 to 12 letters and digits, with at least one of each
					String regEx = "^(?=([a-zA-Z]+[0-9]+[a-zA-Z0-9]*|[0-9]+[a-zA-Z]+[a-zA-Z0-9]*)$).{10,12}";
					
					// Example: "abc1234567" (3 letters, 7 digits) passes; "abcdefghij" fails the
					// lookahead for lacking a digit; "abc123" fails the 10-character minimum.
					if (!passwd1.matches(regEx)) {
						CustomDialog dialog = new CustomDialog(RegisterAccountActivity.this);
						dialog.setTitle(R.string.reg_member_popup_title_passwd);
						dialog.setContent(R.string.reg_member_popup_title_passwd_input_error);
						dialog.setCloseBtnDisplay();
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								if (v != null) {
									v.setClickable(true);
								}
							}
						});
						dialog.show();

						return;
					}
				}

				// The confirmation field is only examined after the first password has passed its
				// checks.
				if (passwd2.length() == 0) {

					CustomDialog dialog = new CustomDialog(RegisterAccountActivity.this);
					dialog.setTitle(R.string.reg_member_popup_title_passwd2);
					dialog.setContent(R.string.reg_member_popup_content_passwd2);
					dialog.setCloseBtnDisplay();
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if (v != null) {
								v.setClickable(true);
							}
						}
					});
					dialog.show();
					return;

				} else if (!passwd1.equals(passwd2)) {

					CustomDialog dialog = new CustomDialog(RegisterAccountActivity.this);
					dialog.setTitle(R.string.reg_member_popup_title_passwd);
					dialog.setContent(R.string.reg_member_popup_content_passwd_not_match);
					dialog.setCloseBtnDisplay();
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if (v != null) {
								v.setClickable(true);
							}
						}
					});
					dialog.show();
					return;

				} else {

					// The id is taken trimmed, matching what was validated and sent to the server.
					mPersonalInfo.setMemberId(mRegisterInputEmailIdEdit.getText().toString().trim());
					mPersonalInfo.setPassword(passwd1);
					mPersonalInfo.setIdType(mIdType);

					Intent intent = new Intent(RegisterAccountActivity.this, RegisterAgeActivity.class);
					intent.putExtra("key.personal.info", mPersonalInfo);

					startActivity(intent);
					finish();
				}

			}
		}
	};

	ResponseListener mCheckEmailListener = new ResponseListener() {

		@Override
		public void onResultOK(final ResultData data) {

			// Dismisses the loading dialog before switching to the UI thread, where the reply is
			// parsed and shown.
			if (mDialogLoading != null) {
				mDialogLoading.dismiss();
			}

			RegisterAccountActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					JSONObject json = data.getJsonObj();

					final CustomDialog dialog = new CustomDialog(RegisterAccountActivity.this);
					if (json != null) {

						if (json.has("account")) {
							// Stores the untrimmed text, because the watcher compares the
							// untrimmed text.
							mTempEmailId = mRegisterInputEmailIdEdit.getText().toString();

							ToastDialog toastDialog = new ToastDialog(RegisterAccountActivity.this);
							toastDialog.setMessage(getString(R.string.reg_member_popup_can_use_id));
							toastDialog.show();
							mDupChecked = true;
						} else if (json.has("error")) {

							try {

								String code = json.getJSONObject("error").getString("code");

								// Each known error code picks a message; any other code falls
								// through to the final branch's message.
								if (code.equals("MP.110.01")) {
									dialog.setTitle(R.string.reg_member_popup_title_dup_id);
									dialog.setContent(R.string.reg_member_popup_content_dup_id);
									dialog.setCloseBtnDisplay();
									dialog.show();
								} else if (code.equals("MP.110.03")) {
									dialog.setTitle(R.string.reg_member_popup_title_dup_id);
									dialog.setContent(R.string.connect_login_error_emp_2nd_email);
									dialog.setCloseBtnDisplay();

									dialog.show();
								} else if (code.equals("MP.110.04")) {
									dialog.setTitle(R.string.reg_member_popup_title_dup_id);
									dialog.setContent(R.string.connect_login_error_emp_withdrawn_within_2weeks);
									dialog.setCloseBtnDisplay();

									dialog.show();
								} else {
									dialog.setTitle(R.string.reg_member_popup_title_dup_id);
									dialog.setContent(R.string.reg_member_popup_content_dup_facebook_id);
									dialog.setCloseBtnDisplay();
									dialog.show();
								}

							} catch (JSONException e) {
								// A malformed error object is only logged, so no dialog appears
								// and mDupChecked stays false. A null reply, or one with neither
								// key, likewise shows nothing.
								e.printStackTrace();
							}

						}
					}
				}
			});
		}

		@Override
		public void onResultError(ResultData data) {

			// On failure the flag is left unchanged and a generic server-error dialog is shown.
			if (mDialogLoading != null) {
				mDialogLoading.dismiss();
			}

			Util.showErrorDialog(RegisterAccountActivity.this, R.string.select_ok, R.string.more_connecting_server_error);

		}
	};

	/**
	 * Returns true when the id is empty after trimming, having shown a dialog whose dismissal
	 * re-enables the view. It reads the edit text directly, not the email argument.
	 */
	private boolean checkEmailEmpty(String email, final View view) {

		// email empty
		boolean empty = false;

		if (mRegisterInputEmailIdEdit.getText().toString().trim().length() == 0) {

			CustomDialog dialog = new CustomDialog(RegisterAccountActivity.this);
			dialog.setTitle(R.string.reg_member_popup_title_input_id);
			dialog.setContent(R.string.reg_member_popup_content_input_id);
			dialog.setCloseBtnDisplay();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (view != null) {
						view.setClickable(true);
					}
				}
			});
			dialog.show();

			empty = true;
		}

		return empty;
	}

	private boolean checkEmail(String email, final View view) {

		/*
		 * The value of the parameter stricterFilter indicates
		 * how strict the filter is
		 */
		boolean stricterFilter = true;
		// Local part of letters, digits and ._%+-, then @, a domain, a dot and a 2 to 4 letter
		// ending. matches() requires the entire string to fit.
		String stricterFilterString =
				"[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";
		String lazierFilterString = ".+@.+\\.[A-Za-z]{2}[A-Za-z]*";
		/*
		 * If the Filter is too lax, some incorrect E-Mail Ids may be accepted as correct
		 * by the Validator
		 */
		Pattern pattern = Pattern.compile(stricterFilter ? stricterFilterString : lazierFilterString);

		boolean isMatched = false;
		if (email != null) {
			Matcher mEmailMatcher = pattern.matcher(email);
			isMatched = mEmailMatcher.matches();
		}

		// A mismatch shows a dialog whose dismissal re-enables the view; the caller stops on
		// false.
		if (!isMatched) {

			CustomDialog dialog = new CustomDialog(RegisterAccountActivity.this);
			dialog.setTitle(R.string.reg_member_popup_title_input_id);
			dialog.setContent(R.string.reg_member_popup_content_not_use_id);
			dialog.setCloseBtnDisplay();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (view != null) {
						view.setClickable(true);
					}
				}
			});
			dialog.show();
		}

		return isMatched;
	}

}

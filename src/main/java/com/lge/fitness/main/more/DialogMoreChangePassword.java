/*
 * Collects the current password and a new one entered twice, checks them locally, and on success
 * sends a change request to the server on a background thread. A second mode, switched on through
 * setLater, also shows a later button that sends the same server command with only a flag to
 * extend the password's duration. isValidPasswdCheck copies the three fields into members that the
 * request thread and saveUserData read afterwards, so validation must run before any request is
 * built. Messages go through showAlertDialog, whose form depends on showOnHome. The response
 * listeners post UI work to the activity thread and record success in mPasswordChanged, which
 * callers read after dismissal.
 */
package com.lge.fitness.main.more;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lge.fitness.R;
import com.lge.fitness.dialog.DialogBase;
import com.lge.fitness.dialog.DialogOk;
import com.lge.fitness.dialog.ToastDialog;
import com.lge.fitness.login.PasswordEncryption;
import com.lge.fitness.server.Command;
import com.lge.fitness.server.EPMConnector;
import com.lge.fitness.server.EPMServerCommand;
import com.lge.fitness.server.ResponseListener;
import com.lge.fitness.server.ResultData;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.util.FsDebug;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogMoreChangePassword extends DialogBase {

    public static final String TAG = "DialogMoreChangePassword";

    /**
     * Compared with the error code in a server response to choose which field gets focus and which
     * message appears; any other code only logs and leaves the dialog open.
     */
    private final String EMP_WRONG_PASSWORD = "MP.310.01"; // 기존 비밀번호 오류 코드.
    private final String EMP_INVALID_PASSWORD_SPEC = "MP.310.02"; // 신규 비밀번호 양식 오류 코드.

    private EditText mPasswdOrig;
    private EditText mPasswdNew;
    private EditText mPasswdConfirm;

    private Button mBtnOK;
    private Button mBtnLater;
    private LinearLayout mPWChangeMsg;

    private ImageView mClose;

    private Context mContext;

    /**
     * Raw field text captured by isValidPasswdCheck and read later by the request thread and
     * saveUserData; they stay null until validation has run once.
     */
    private String mUserPasswordOld = null;
    private String mUserPasswordNew = null;
    private String mUserPasswordConfirm = null;
    private String mOldPasswordEncryption = "";

    /**
     * Loaded from preference key 0 in onCreate and replaced by saveUserData with the encrypted new
     * password.
     */
    private String mUserPassword = null;

    /**
     * Set by isValidPassword; true means the new password fails the required pattern.
     */
    private boolean isPasswordValid;
    /**
     * Set only by setLater; selects the home wording for the old-password error and the alert
     * style in showAlertDialog.
     */
    private boolean showOnHome;

    public DialogMoreChangePassword(Context context) {
        super(context);

        mContext = context;
        mPasswordChanged = false;
        showOnHome = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_more_change_password);
        initView();
        mUserPassword = UserSharedPref.getStringValue(mContext, 0);

        // Must follow initView, since the watchers attach to fields that initView binds.
        passwdChangedListener();
    }

    public void initView() {

        mClose = (ImageView) findViewById(R.id.close_button);
        mClose.setOnClickListener(mBtnListener);

        mPasswdOrig = (EditText) findViewById(R.id.password_old);
        mPasswdNew = (EditText) findViewById(R.id.password_new);
        mPasswdConfirm = (EditText) findViewById(R.id.password_confirm);

        mBtnOK = (Button) findViewById(R.id.button_ok);
        mBtnOK.setOnClickListener(mBtnListener);
        mBtnLater = (Button) findViewById(R.id.btn_later);
        mBtnLater.setOnClickListener(mBtnListener);

        mPWChangeMsg = (LinearLayout) findViewById(R.id.change_password_msg);

    }

    /**
     * Uses views bound in onCreate, so it has to be called after the dialog has been created, i.e.
     * after its first show().
     */
    public void setLater(boolean bLayer) {

        showOnHome = bLayer;

        if(bLayer){
            mBtnLater.setVisibility(View.VISIBLE);
            mPWChangeMsg.setVisibility(View.VISIBLE);
            mBtnOK.setText(R.string.more_profile_password_change);
            mPasswdOrig.setHint(R.string.password_result_oldpassword_null);
            mPasswdNew.setHint(R.string.reg_member_register_input_hint_text1);
            mPasswdConfirm.setHint(R.string.reg_member_register_input_hint_text2);

        } else {

            mBtnLater.setVisibility(View.GONE);
            mPWChangeMsg.setVisibility(View.GONE);
            mBtnOK.setText(R.string.select_ok);
        }

    }

    private View.OnClickListener mBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Validation runs first; when DEV_CONECT_SERVER is disabled, a passing check does
            // nothing further and the dialog stays open.
            if (v == mBtnOK) {
                if (isValidPasswdCheck()) {
                    if (FsDebug.DEV_CONECT_SERVER.isEnabled()) {
                        // 서버 작업

                        EPMConnector.rsaEncode(mContext, mUserPasswordNew);
                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                Bundle bundle = new Bundle();
                                // The new password goes through EPMConnector.rsaEncode and the old
                                // one through sha512Encode, so neither field's raw text is placed
                                // in the bundle.
                                bundle.putString("new_password",
                                        EPMConnector.rsaEncode(mContext, mUserPasswordNew));
                                bundle.putString("user_auth2", EPMConnector.sha512Encode(mUserPasswordOld));

                                EPMConnector conn = EPMConnector.getInstance(mContext);
                                // The stored session from preference key 45 is loaded into the
                                // shared connector before its validity is checked.
                                conn.setLoginSession(UserSharedPref.getStringValue(mContext, 45));

                                // Without a valid session no request is sent and this dialog stays
                                // open, unlike the later path, which also cancels.
                                if (conn.hasValidSession() == false) {
                                    Util.showErrorDialog(mContext, R.string.select_ok,
                                            R.string.more_connecting_server_error);
                                } else {
                                    // The server's reply is delivered to mEPMPasswdChangeListener.
                                    Command cmd = new Command(EPMServerCommand.CHANGE_PASSWORD, bundle,
                                            mEPMPasswdChangeListener); // with response requesutListener
                                    conn.request(cmd);

                                    super.run();
                                }
                            }
                        };
                        thread.start();

                    }
                }
            } else if (v == mBtnLater) {

                // Sends CHANGE_PASSWORD carrying only extend_password_duration, so no field text
                // is read or validated; with the server flag off the dialog just closes.
                if (FsDebug.DEV_CONECT_SERVER.isEnabled()) {
                    // 서버 작업

                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            Bundle bundle = new Bundle();
                            bundle.putString("extend_password_duration", "Y");

                            EPMConnector conn = EPMConnector.getInstance(mContext);
                            conn.setLoginSession(UserSharedPref.getStringValue(mContext, 45));

                            if (conn.hasValidSession() == false) {
                                Util.showErrorDialog(mContext, R.string.select_ok,
                                        R.string.more_connecting_server_error);
                                cancel();
                            } else {
                                Command cmd = new Command(EPMServerCommand.CHANGE_PASSWORD, bundle,
                                        mEPMPasswdChangeLaterListener); // with response requesutListener
                                conn.request(cmd);

                                super.run();
                            }
                        }
                    };
                    thread.start();
                } else {
                    cancel();
                }

            } else if (v == mClose) {
                // The close icon cancels without contacting the server.
                cancel();
            }
        }
    };

    /**
     * Checks run in a fixed order and stop at the first failure, focusing that field and showing
     * its message: old password blank, old password different from the stored text, new password
     * blank, new password failing the pattern, confirmation blank, confirmation different from the
     * new password. Returns true only when every check passes.
     */
    private boolean isValidPasswdCheck() {

        mUserPasswordOld = mPasswdOrig.getText().toString();
        mUserPasswordNew = mPasswdNew.getText().toString();
        mUserPasswordConfirm = mPasswdConfirm.getText().toString();

        // Called up front so isPasswordValid is current when the chain reaches the pattern check;
        // the return value is not used here.
        isValidPassword(mUserPasswordNew);
        mOldPasswordEncryption = passwordEncryption(mUserPasswordOld);

        boolean isValid = false;

        if (mUserPassword == null || mUserPassword.equals(""))
            mUserPassword = passwordEncryption("1234"); // mUserPassword값이 없을경우 기본적으로 1234로 셋팅

        if (!isExistenceData(mUserPasswordOld)) {
            mPasswdOrig.requestFocus();
            showAlertDialog(mContext,
                    mContext.getResources().getString(R.string.password_result_oldpassword_null));
        } else if (!mUserPasswordOld.equals(UserSharedPref.getStringValue(mContext, 38))) {
            mPasswdOrig.requestFocus();
            if (showOnHome) {
                showAlertDialog(mContext,
                        mContext.getResources().getString(
                                R.string.password_result_oldpassword_error_at_home));
            } else {
                showAlertDialog(mContext,
                        mContext.getResources().getString(R.string.password_result_oldpassword_error));
            }
        } else if (!isExistenceData(mUserPasswordNew)) {
            mPasswdNew.requestFocus();
            showAlertDialog(mContext,
                    mContext.getResources().getString(R.string.password_result_newpassword_null));
        } else if (isPasswordValid) {
            mPasswdNew.requestFocus();
            showAlertDialog(mContext,
                    mContext.getResources().getString(R.string.register_password_error));
        } else if (!isExistenceData(mUserPasswordConfirm)) {
            mPasswdConfirm.requestFocus();
            showAlertDialog(mContext,
                    mContext.getResources().getString(R.string.password_result_confirmpassword_null));
        } else if (!mUserPasswordNew.equals(mUserPasswordConfirm)) {
            mPasswdConfirm.requestFocus();
            showAlertDialog(mContext,
                    mContext.getResources().getString(R.string.password_result_confirmpassword_error));
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Home mode uses Util.showOkDialog with the password-guide title. Otherwise a
     * DialogChangePasswordAlert with one OK button is used, and when it is dismissed this dialog
     * closes too if the alert's setPasswordEnabled() returns true.
     */
    public void showAlertDialog(Context context, String contents) {

        if (showOnHome) {
            Util.showOkDialog(
                    context,
                    context.getString(R.string.more_profile_change_password_guide_title),
                    contents);

        } else {
            DialogChangePasswordAlert DcpAlert = new DialogChangePasswordAlert(
                    mContext);
            DcpAlert.show();
            // Message and button are applied after show(), the same order showOkDialog uses.
            DcpAlert.setMessage(contents);
            DcpAlert.setCanceledOnTouchOutside(false);
            DcpAlert.setOkButton(); // ok 버튼하나.
            DcpAlert.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {

                    if (((DialogChangePasswordAlert) dialog).setPasswordEnabled()) {
                        DialogMoreChangePassword.this.dismiss();

                    }
                }
            });
        }

    }

    /**
     * Shows a message-only DialogOk with one OK button that cannot be closed by touching outside
     * it.
     */
    public static void showOkDialog(Context context, String contents) {

        DialogOk dialog = new DialogOk(context);
        dialog.show();
        dialog.setMessage(contents);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOkButton();
    }

    /**
     * Requires a prior isValidPasswdCheck, since mUserPasswordNew is otherwise still null.
     */
    public void saveUserData() {
        mUserPassword = passwordEncryption(mUserPasswordNew);
        UserSharedPref.setStringValue(mContext, 0, mUserPassword);
    }

    /**
     * The new password must be 10 to 12 letters or digits with at least one of each: the lookahead
     * needs a run of letters followed by a digit or a run of digits followed by a letter, and
     * .{10,12} fixes the length. "abcde12345" matches, so the result is false; "abcdefghij" has no
     * digit and gives true.
     */
    public boolean isValidPassword(String passwordText) {
        isPasswordValid = !(passwordText
                .matches("^(?=([a-zA-Z]+[0-9]+[a-zA-Z0-9]*|[0-9]+[a-zA-Z]+[a-zA-Z0-9]*)$).{10,12}"));

        return isPasswordValid;
    }

    public String passwordEncryption(String passWord) {

        PasswordEncryption pwEncry = new PasswordEncryption();
        pwEncry.encryption(passWord);
        String passEncrypt = pwEncry.getPassword();
        // Logs a fixed label only, never the encrypted value.
        LLog.d(TAG, "passEncrypt");

        return passEncrypt;
    }

    /**
     * True only for non-null text with at least one non-whitespace character; null, "" and "   "
     * all give false.
     */
    public boolean isExistenceData(String txt) {
        boolean isExist = false;

        if (txt != null && txt.trim().length() != 0 && !txt.trim().equals("")) {
            isExist = true;
        } else {
            isExist = false;
        }

        return isExist;
    }

    // -==========================================================================
    // 서버 연동
    // -==========================================================================

    private ResponseListener mEPMPasswdChangeLaterListener = new ResponseListener() {

        // Closes the dialog without inspecting the response. The cast requires mContext to be an
        // Activity, otherwise a ClassCastException is thrown.
        @Override
        public void onResultOK(final ResultData data) {

            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cancel();
                }
            });
        }

        @Override
        public void onResultError(ResultData data) {
            // Runs on the thread that delivers the callback, without posting to the UI thread as
            // onResultOK does.
            Util.showErrorDialog(mContext, R.string.select_ok, R.string.more_connecting_server_error);
            cancel();
        }
    };

    private ResponseListener mEPMPasswdChangeListener = new ResponseListener() {

        @Override
        public void onResultOK(final ResultData data) {

            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject json = data.getJsonObj();

                        // A response with an error object keeps the dialog open. One with an
                        // account object counts as success. A response with neither key changes
                        // nothing.
                        if (json.has("error")) {
                            JSONObject error = json.getJSONObject("error");
                            String code = error.getString("code");
                            LLog.e("dev", code + " : " + error.getString("message"));

                            if (code.equals(EMP_WRONG_PASSWORD)) {
                                mPasswdOrig.requestFocus();
                                showAlertDialog(mContext, mContext.getResources().getString(R.string.password_result_oldpassword_error));
                            } else if (code.equals(EMP_INVALID_PASSWORD_SPEC)) {
                                mPasswdNew.requestFocus();
                                showAlertDialog(mContext, mContext.getResources().getString(R.string.reg_member_popup_title_passwd_input_error));
                            }
                        } else if (json.has("account")) {
                            // Stores the field's current text, which equals mUserPasswordNew only
                            // if the field was not edited after validation; this is the value the
                            // next old-password check compares against.
                            UserSharedPref.setStringValue(mContext, 38, mPasswdNew.getText()
                                            .toString());
                            mPasswordChanged = true;
                            dismiss();
                        }
                    } catch (JSONException e) {
                        // A malformed response, such as an error object without a code, is only
                        // printed and the dialog stays open.
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onResultError(ResultData data) {
            Util.showErrorDialog(mContext, R.string.select_ok, R.string.more_connecting_server_error);
            // A failed request closes the dialog with mPasswordChanged still false.
            dismiss();
        }
    };

    /**
     * Meant to be read after dismissal; true only after a response containing an account object.
     */
    public boolean isPasswordChanged() {
        return mPasswordChanged;
    }

    private boolean mPasswordChanged;

    /**
     * Watches both password fields for one fixed string: typing it as the whole old-password text
     * sets boolean preference key 55 to true, typing it as the whole new-password text sets it to
     * false, and either case shows a toast and closes the dialog. Any other input is left alone.
     */
    private void passwdChangedListener() {

        mPasswdOrig.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                CharSequence text = new StringBuffer(s);
                if (text.toString().equals("25804562580456")) {

                    UserSharedPref.setBoolean(mContext, 55, true);
                    ToastDialog toast = new ToastDialog(mContext);
                    toast.setMessage("IGNORE_DISABLE = Y");
                    toast.show();
                    DialogMoreChangePassword.this.dismiss();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mPasswdNew.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                CharSequence text = new StringBuffer(s);
                if (text.toString().equals("25804562580456")) {

                    UserSharedPref.setBoolean(mContext, 55, false);

                    ToastDialog toast = new ToastDialog(mContext);
                    toast.setMessage("IGNORE_DISABLE = N");
                    toast.show();
                    DialogMoreChangePassword.this.dismiss();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

}

/*
 * Signs a member in after a country is chosen, by email and password or through Facebook, and
 * finishes with a result code for the calling screen. A login is a chain of asynchronous server
 * calls in which each listener starts the next: service auth, EPM login, an optional app-unique-id
 * fetch and re-registration, then the fitness-server login. When the local profile data does not
 * fit the member, a second chain wipes the local provider tables and refills them from the server,
 * one data type at a time. The isFaceBookLogin flag, mPersonalInfo and numbered UserSharedPref
 * slots carry state between the stages.
 */
package com.lge.fitness.login;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.ble.bluetooth.BleSdkUtils;
import com.lge.fitness.R;
import com.lge.fitness.data.PersonalInfo;
import com.lge.fitness.data.RegistIntentConstant;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.dialog.CustomDialog;
import com.lge.fitness.dialog.DialogConfirmationEmail;
import com.lge.fitness.dialog.DialogLoading;
import com.lge.fitness.dialog.ToastDialog;
import com.lge.fitness.main.loader.LoaderUtil;
import com.lge.fitness.main.more.DialogMoreWithdrawOk;
import com.lge.fitness.main.workout.WorkoutUtil;
import com.lge.fitness.minerva.MinervaUtils;
import com.lge.fitness.minerva.service.devframework.DevDbHelper;
import com.lge.fitness.minerva.service.type.ReqType;
import com.lge.fitness.server.Command;
import com.lge.fitness.server.EPMConnector;
import com.lge.fitness.server.EPMServerCommand;
import com.lge.fitness.server.FitnessConnection;
import com.lge.fitness.server.HttpConnector;
import com.lge.fitness.server.ResponseListener;
import com.lge.fitness.server.ResultData;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.sns.BasicInfo;
import com.lge.fitness.sns.DialogError;
import com.lge.fitness.sns.Facebook;
import com.lge.fitness.sns.FacebookError;
import com.lge.fitness.util.FsDebug;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.SharedPreference;
import com.lge.fitness.util.Util;
import com.lge.fitness.widget.CommPopup;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The caller learns the outcome only through setResult. It gets 2005 after a completed login, or
 * 2003 with an Intent aimed at RegDeviceActivity that carries the key.personal.info extra when the
 * member must be registered. A FINISH_RESULT_CODE from a child activity is passed straight
 * through.
 */
public class LoginActivity extends Activity implements RegistIntentConstant {
    /** Constant & Variables **/
    protected static final String TAG = "LoginActivity"; 
    /**
     * Created only by facebookLogin, and FacebookLoginTask reads it afterwards. It stays null
     * until an interactive Facebook authorization has been started in this activity.
     */
    Facebook mFacebook;
    
    /** Facebook 이 Login하는지 아닌지를 구분한다. **/
    private boolean isFaceBookLogin = false;
    /**
     * Set by checkLoginType just before settingLogin rewrites the stored idType, so it tells
     * whether the previous login on this device used the other login type. When it is true,
     * checkLoginId refuses the local data.
     */
    private boolean isCheckLoginType;
    /**
     * Set from the fromWithdraw intent extra. When true, initView skips restoring saved
     * credentials and auto-login, and onCreate shows the withdraw dialog instead of the country
     * check.
     */
    private boolean startWithdraw = false;
    private boolean withdrawEMP = false;
    
    /** PersonalInfo Object **/
    private PersonalInfo mPersonalInfo;

    /** Layout Widgets **/
    private EditText mEmailEdit;
    private EditText mPasswordEdit;
    private CheckBox mIdRemember;
    private CheckBox mAutoLogin;
    private DialogLoading mDialogLoading;
    
    /** EMP Error Code Strings **/
    final String EMP_ID_NOT_REGISTERD = "MP.304.01";
    /**
     * These are compared with the error.code string of a failed EPM login in mEPMLoginListener.
     * Each code that has a branch picks its own dialog, and any other code falls through to the
     * generic login failure.
     */
    final String EMP_WRONG_USER_ID = "MP.200.01";
    final String EMP_WRONG_PASSWORD = "MP.200.02";
    final String EMP_NO_CONFIRMATION_OF_EMAIL_ID = "MP.200.08";
    final String EMP_NOT_MATCH_SERVICE = "MP.200.09";
    final String EMP_ALREADY_USE_BY_FACEBOOK = "MP.200.10";
    final String EMP_WITHDRAWN_MEMBER_WITHIN_2WEEKS = "MP.200.11";
    final String EMP_INCONSISTENCY_COUNTRY = "MP.200.03";
    /**
     * This one comes from the fitness-server login, not from EPM. mFitnessLoginListener answers it
     * by handing the member over to device registration with result 2003.
     */
    final String FITNESS_USER_NOT_FOUND = "ERR.406.08";
    final String EMP_ID_2ND_EMAIL_ERROR = "MP.110.03";
    
    /* Error origins and finish result code */
    private final int ERROR_ON_IDPW = 0;
    /**
     * Origins passed to showLogingErrorDialog to pick the message. Any value other than
     * ERROR_ON_LOGIN and ERROR_ON_IDPW gets the recovery-retry text, which is the one
     * restoreErrorProcess uses.
     */
    private final int ERROR_ON_LOGIN = 1;
    private final int ERROR_ON_RECOVERY = 2;
    /**
     * onActivityResult passes this result code straight through to this activity's caller before
     * finishing.
     */
    private final int FINISH_RESULT_CODE = 4;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        // A fresh PersonalInfo collects what the login chain learns: country, member id,
        // password-change flag and restored profile. The result intents carry this same object.
        mPersonalInfo = new PersonalInfo();
        // The extras bundle may be absent, so both checks are needed before getBoolean is called
        // on it.
        if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("fromWithdraw")) {
            startWithdraw = true;
        }
  
        // initView runs before the branch below because it binds the widgets the branches use. It
        // may already start an auto-login from saved credentials, whether or not the country check
        // later succeeds.
        initView();

        // On the withdraw path no country check is made. The dialog is shown first and then
        // receives the withdrawEMP extra.
        if (startWithdraw) {
            DialogMoreWithdrawOk startDialog = new DialogMoreWithdrawOk(this);
            startDialog.setCanceledOnTouchOutside(false);
            startDialog.show();
            startDialog.setEMPWithdraw(getIntent().getExtras().getBoolean("withdrawEMP"));
        } else {
            // Slot 1 holds the country code, and mEPMLoginListener writes the account's country
            // there. A missing or empty value forces the selection popup, which finishes the
            // activity if the user backs out.
            String countryCode = UserSharedPref.getStringValue(getApplicationContext(), 1);
            if (countryCode != null && !countryCode.isEmpty()) {
                mPersonalInfo.setCountryCode(countryCode);
                ((TextView) findViewById(R.id.text_nation)).setText("("
                        + RegisterCountryActivity.Country.getCountryDisplayName(getApplicationContext(), countryCode) + ")");
            } else {
                showCountrySelectPopup();
            }
        }
    }
    
    @Override
    protected void onResume() {
        // The locale is applied before super.onResume, so resources resolved while resuming
        // already use the chosen language.
        Util.setLocaleByLanguage(this);
        super.onResume();
    }
    
    @Override
    protected void onDestroy() {
        // Recycles the whole view tree before the activity is torn down. System.gc only requests a
        // collection and guarantees nothing.
        Util.RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
        super.onDestroy();
    }

    /**
     * Opens the country picker as a popup. OK checks the choice and the network, then requests
     * service auth for that country. Only a successful auth stores the code in mPersonalInfo,
     * updates the label and closes the popup; a failed auth leaves the popup open for another try.
     * Prev, close and back all dismiss the popup and finish the activity.
     */
    public void showCountrySelectPopup() {

        final CommPopup popup = new CommPopup(this);
        final RegisterCountryDialog view = new RegisterCountryDialog(this);
        String countryCode = UserSharedPref.getStringValue(getApplicationContext(), 1);

        // Preselects the country saved in slot 1, so reopening the picker starts from the current
        // choice.
        if (countryCode != null && !countryCode.isEmpty()) {
            view.setSelectedCountry(countryCode);
        }

        popup.build(view, new CommPopup.CommModalPopupListener() {

            @Override
            public void onButtonClicked(View button) {

                if (button.getId() == R.id.btn_country_dlg_ok) {
                    final String countryCode = view.getSelectedCountry();
                    // A null selection means nothing was picked. The popup stays open after the
                    // toast.
                    if (countryCode == null) {
                        ToastDialog toastDialog = new ToastDialog(LoginActivity.this);
                        toastDialog.setMessage(LoginActivity.this
                                .getString(R.string.country_warning2));
                        toastDialog.show();
                        return;
                    } else if (!Util.checkNetworkConnected(LoginActivity.this)) {
                        ToastDialog toastDialog = new ToastDialog(LoginActivity.this);
                        toastDialog.setMessage(LoginActivity.this
                                .getString(R.string.more_connecting_no_network));
                        toastDialog.show();
                        return;
                    }

                    // The loading dialog is stored in the shared mDialogLoading field. The auth
                    // callback below, and later login callbacks, dismiss whichever dialog was
                    // created last.
                    mDialogLoading = new DialogLoading(LoginActivity.this);
                    mDialogLoading.setCancelable(false);
                    mDialogLoading.show();

                    Util.requestServiceAuth(getApplicationContext(), countryCode,
                            new Util.ServiceAuthListener() {

                                @Override
                                public void onResult(boolean success) {
                                    // The dialog is dismissed before the result is checked, so the
                                    // spinner disappears on both outcomes.
                                    if (mDialogLoading != null) {
                                        mDialogLoading.dismiss();
                                    }

                                    // Here the chosen country is kept only in mPersonalInfo.
                                    // loginNormal later reads it back with getCountryCode for the
                                    // EPM request.
                                    if (success) {
                                        mPersonalInfo.setCountryCode(countryCode);
                                        ((TextView) findViewById(R.id.text_nation))
                                        .setText("("
                                                + RegisterCountryActivity.Country.getCountryDisplayName(getApplicationContext(),
                                                        countryCode) + ")");
                                        popup.dismiss();
                                    } else {
                                        // On failure the popup is not dismissed, so the user can
                                        // press OK again or back out.
                                        ToastDialog toastDialog = new ToastDialog(LoginActivity.this);
                                        toastDialog.setMessage(LoginActivity.this
                                                .getString(R.string.more_connecting_server_error));
                                        toastDialog.show();
                                    }
                                }
                            });
                } else if (button.getId() == R.id.btn_country_dlg_prev
                        || button.getId() == R.id.close_btn) {
                    // Backing out of the country picker also ends the login screen.
                    popup.dismiss();
                    finish();
                }
            }

            @Override
            public void onBackPressed() {
                popup.dismiss();
                finish();
            }
        }, false, view.findViewById(R.id.btn_country_dlg_ok),
        view.findViewById(R.id.btn_country_dlg_prev), view.findViewById(R.id.close_btn))
        .show();
    }

    /****************************************************************************
     * 
     * Initialize & View Method
     * 
     ****************************************************************************/
    public void onClickCancel(View view) {
        finish();
    }
    
    /**
     * Both fields must be non-empty. An empty one shows the generic login-failure dialog without
     * any server traffic. The email format is checked later, in CheckServiceAuth.
     */
    public void onClickLogin(View view) {
        String id = mEmailEdit.getText().toString();
        String pw = mPasswordEdit.getText().toString();
        
        if (!id.equals("") && !pw.equals("")) {
            CheckServiceAuth();
        } else {
            showLogingErrorDialog(ERROR_ON_LOGIN);
        }
        
    }
    
    public void onClickFacebookLogin(View view) {
        tryLoginViaFacebook();
    }
    
    /**
     * Binds the widgets and restores the remember-id and auto-login check states, both defaulting
     * to true when never stored. It then refills the saved email and password, and may start a
     * login at once: a Facebook login when slot 42 is set, otherwise a normal one when auto-login
     * is on and slot 41 records that the last login succeeded.
     */
    private void initView() {
        mEmailEdit = (EditText) findViewById(R.id.login_input_email_edit);
        findViewById(R.id.title_previous_button).setOnClickListener(mCancelListener);

        mIdRemember = (CheckBox) findViewById(R.id.login_id_memory_check); 
        mAutoLogin = (CheckBox) findViewById(R.id.login_id_aotu_longin_check); 
        mPasswordEdit = (EditText) findViewById(R.id.longin_input_pw_edit);

        // In the shared title bar, the exit and next buttons are hidden and the layout is
        // left-aligned so only the previous button remains.
        Button tempButton = (Button)findViewById(R.id.btn_exit);
        tempButton.setVisibility(View.GONE);
        tempButton = (Button)findViewById(R.id.title_next_button);
        tempButton.setVisibility(View.GONE);
        ((LinearLayout)findViewById(R.id.prev_next_layout)).setGravity(Gravity.LEFT);

        mIdRemember.setChecked(UserSharedPref.getBooleanDefaultTrue(this, 40));
        mAutoLogin.setChecked(UserSharedPref.getBooleanDefaultTrue(this, 39));
        
        // After a withdraw, no saved credentials are restored and no automatic login is attempted.
        if (!startWithdraw)
        {
            if(mIdRemember.isChecked()) {
                String id = UserSharedPref.getStringValue(this, 37);
                // A blank saved id leaves the field empty, for example the empty string written
                // when remember-id is unchecked.
                if (id != null && id.trim().length() > 0) {
                    mEmailEdit.setText(id);
                }
            }

            if(mAutoLogin.isChecked()) {
                String pw = UserSharedPref.getStringValue(this, 38);
                // Unlike the id, an empty saved password is still written to the field; only null
                // is skipped.
                if (pw != null) {
                    mPasswordEdit.setText(pw);
                }
            }

            // settingLogin sets slot 42 true after a successful Facebook login, and every failure
            // path clears it, so it acts as the Facebook auto-login switch.
            if (UserSharedPref.getBoolean(this, 42)) {
                tryLoginViaFacebook();
            } else {
                if (mAutoLogin.isChecked()) {
                    // Slot 41 is the normal-login counterpart. settingLogin sets it and
                    // showLogingErrorDialog clears it, so an auto-login is retried only after a
                    // previous success.
                    mIsLoginSuccess = UserSharedPref.getBoolean(this, 41);
                    if (mIsLoginSuccess) {
                        CheckServiceAuth();
                    }
                }
            }
        }
        
        // The listeners are attached only after the initial setChecked calls. Otherwise restoring
        // the saved states would fire them and rewrite or clear the stored id and password.
        mIdRemember.setOnCheckedChangeListener(mIdRememberListener);
        mAutoLogin.setOnCheckedChangeListener(mAutoLoginListener);
    }
    
    /**
     * Shared failure path. It re-enables the buttons, picks the message from origin, and clears
     * the auto-login flag of the current login type so the next start does not retry
     * automatically. Example: origin ERROR_ON_IDPW during a normal login shows the id/password
     * text and writes false to slot 41. The dialog is posted to the UI thread because network
     * callbacks call this method too.
     */
    private void showLogingErrorDialog(final int origin) {
        setButtonClickable(true);
        
        final int messageId;
        
        if (origin == ERROR_ON_LOGIN) {
            messageId = R.string.connect_login_popup_failed_retry;
        } else if (origin == ERROR_ON_IDPW) {
            messageId = R.string.connect_login_popup_content_login_error;
        } else {
            messageId = R.string.connect_login_popup_failed_recovery_retry;
        }
        // Only the flag for the login type in progress is cleared. isFaceBookLogin itself is not
        // reset here, so callers that need it reset do that themselves.
        if(isFaceBookLogin) {
            UserSharedPref.setBoolean(this, 42, false);
        } else {
            UserSharedPref.setBoolean(this, 41, false);
        }
        
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CustomDialog dialog = new CustomDialog(LoginActivity.this);
                dialog.setTitle(R.string.connect_login_popup_title_login_error);
                dialog.setContent(messageId);
                dialog.setCloseBtnDisplay();
                dialog.show();
            }
        });
    }
    
    /**
     * Offers a resend to the address typed in the email field, and the HTML message embeds that
     * same address.
     */
    private void showConfirmationEmailErrorDialog() {
        DialogConfirmationEmail dialog = new DialogConfirmationEmail(this);
        dialog.setResendEmailId(mEmailEdit.getText().toString());
        dialog.setMessageBox(Html.fromHtml(getResources()
                .getString(R.string.popup_content_box_confirmation_email_error, mEmailEdit.getText().toString())));
        dialog.show();        
    }
    
    
    /**
     * When slot 11 says a Facebook session exists, the token, name and email are copied from slots
     * 12, 13 and 36 into BasicInfo and the login starts directly. Otherwise interactive
     * authorization begins, and its completion leads back to CheckServiceAuth through
     * FacebookLoginTask.
     */
    private void tryLoginViaFacebook() {
        BasicInfo.sIsFacebookConnected = UserSharedPref.getBoolean(this, 11);

        if (BasicInfo.sIsFacebookConnected) {
            BasicInfo.sFacebookAccessToken = UserSharedPref.getStringValue(this, 12);
            BasicInfo.sFacebookLoginName = UserSharedPref.getStringValue(this, 13);
            BasicInfo.sFaceBookEmail = UserSharedPref.getStringValue(this, 36);
            isFaceBookLogin = true;
            CheckServiceAuth();
        } else {
            facebookLogin();
            // The static token and name are reset right after authorize is started.
            // FacebookLoginTask fills them again once the profile request succeeds.
            BasicInfo.sFacebookAccessToken = null;
            BasicInfo.sFacebookLoginName = "";
        }
    }
    
    /**
     * Any exception while creating the client or starting authorization is only printed. The user
     * stays on the login screen with no message.
     */
    private void facebookLogin() {
        try {
            mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
            mFacebook.authorize(this, BasicInfo.FACEBOOK_PERMISSIONS, new AuthorizationListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the stored Facebook connection flag, token and name, and removes all WebView cookies,
     * dropping any web session the login dialog kept. The email in slot 36 is left in place.
     */
    private void facebookLogout() {
        UserSharedPref.setBoolean(getApplicationContext(), 11, false);
        UserSharedPref.setStringValue(getApplicationContext(), 12, null);
        UserSharedPref.setStringValue(getApplicationContext(), 13, null);
        
        CookieManager.getInstance();
        CookieManager.getInstance().removeAllCookie();
        
        BasicInfo.sIsFacebookConnected = false;
    }

    /**
     * Persists the session into the slots that tryLoginViaFacebook and
     * FacebookLoginTask.onPostExecute read back: 11 for the flag, 12 for the token, 13 for the
     * name and 36 for the email.
     */
    private void saveFacebookAccessToken(String acceToken, String loginName, String email, boolean facebookConnected) {
        UserSharedPref.setBoolean(this, 11, facebookConnected);
        UserSharedPref.setStringValue(this, 12, acceToken);
        UserSharedPref.setStringValue(this, 13, loginName);
        UserSharedPref.setStringValue(this, 36, email);
    }

    /**
     * Only a completed authorization continues the flow. Errors and cancel have empty handlers and
     * leave the screen as it was.
     */
    private class AuthorizationListener implements Facebook.DialogListener {
        /**
         * The profile request is network I/O, so it is moved into an AsyncTask.
         */
        public void onComplete(Bundle values) {
            new FacebookLoginTask().execute(null, null, null);
        }

        public void onFacebookError(FacebookError e) {
        }

        public void onError(DialogError e) {
        }

        public void onCancel() {
        }
    }
    
    /**
     * Fetches the Facebook profile in the background and stores the session only when the profile
     * includes an email. onPostExecute then starts the service login if the connected flag is
     * still true.
     */
    private class FacebookLoginTask extends AsyncTask<Void, Void, Void> {
        
        @Override
        protected Void doInBackground(Void... params) {
            try {
    
                Bundle parameters = new Bundle();
                // Only these profile fields are requested. An account that does not share its
                // email returns no email key.
                parameters.putString("fields", "id, name, email, gender, birthday, location");
    
                String resultStr = mFacebook.request("me", parameters);
                JSONObject obj = new JSONObject(resultStr);
                
                BasicInfo.sFacebookLoginName = obj.getString("name");
                // The connected flag is set before the email check. The no-email branch clears it
                // again through facebookLogout, and that is what keeps onPostExecute from logging
                // in.
                BasicInfo.sIsFacebookConnected = true;
                BasicInfo.sFacebookAccessToken = mFacebook.getAccessToken();
                // loginNormal sends this email as the EPM user id, so a Facebook login cannot
                // proceed without it.
                if (obj.has("email")) {
                    BasicInfo.sFaceBookEmail = obj.getString("email"); 
                    saveFacebookAccessToken(BasicInfo.sFacebookAccessToken, BasicInfo.sFacebookLoginName, BasicInfo.sFaceBookEmail, true);
                } else {
                    facebookLogout();
                    Util.showErrorDialog(LoginActivity.this, R.string.connect_login_facebook_not_confirmed_title,
                        R.string.connect_login_facebook_not_confirmed_contents);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
                    
            return null;
        }
    
        @Override
        protected void onPostExecute(Void result) {
            // The values are re-read from the preferences that saveFacebookAccessToken just wrote,
            // not taken from the BasicInfo fields set in the background.
            if (BasicInfo.sIsFacebookConnected) {
                BasicInfo.sFacebookAccessToken = UserSharedPref.getStringValue(LoginActivity.this, 12);
                BasicInfo.sFacebookLoginName = UserSharedPref.getStringValue(LoginActivity.this, 13);
                BasicInfo.sFaceBookEmail = UserSharedPref.getStringValue(LoginActivity.this, 36);
                isFaceBookLogin = true;
                CheckServiceAuth();   
            }
    
            super.onPostExecute(result);
        }
    }
    
    /**
     * Persists the remember-id choice in slot 40. Unchecking it also wipes the saved id in slot 37
     * and unchecks auto-login. That fires mAutoLoginListener, which wipes the saved password, so
     * auto-login never stays on without a remembered id.
     */
    private CompoundButton.OnCheckedChangeListener mIdRememberListener = 
            new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            UserSharedPref.setBoolean(LoginActivity.this, 40, isChecked);
            
            if (!isChecked) {
                UserSharedPref.setStringValue(LoginActivity.this, 37, "");
                mAutoLogin.setChecked(false);
            } 
        }
    };

    private CompoundButton.OnCheckedChangeListener mAutoLoginListener = 
    new CompoundButton.OnCheckedChangeListener() {
    // Persists the auto-login choice in slot 39. Turning it on forces remember-id on as well, both
    // slot 40 and the checkbox. Turning it off wipes the saved password in slot 38.
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        UserSharedPref.setBoolean(LoginActivity.this, 39, isChecked);
        
        if (isChecked) {
            if (!mIdRemember.isChecked()) {
                UserSharedPref.setBoolean(LoginActivity.this, 40, true);
                // setChecked(true) also fires mIdRememberListener, which writes the same true
                // value to slot 40 again.
                mIdRemember.setChecked(true);                
            }
        } else {
            UserSharedPref.setStringValue(LoginActivity.this, 38, "");
        }
    }
};

    private View.OnClickListener mCancelListener = new View.OnClickListener() {
        public void onClick(View v) {
            onClickCancel(v);
        }
    };
    
    /****************************************************************************
     * 
     * Native EPM Login
     * 
     ****************************************************************************/
    private void CheckServiceAuth() {
        // Gate before any login. Without network it only shows a toast. A normal login also needs
        // a valid email format; checkEmail shows its own dialog when it fails, and Facebook logins
        // skip this check. If slot 54 already holds a value the login starts at once. Otherwise
        // auth is requested for the country in slot 1, and the login starts only on success; on
        // failure nothing further happens and no message is shown.
        if (!Util.checkNetworkConnected(LoginActivity.this)) {
            ToastDialog toastDialog = new ToastDialog(LoginActivity.this);
            toastDialog.setMessage(LoginActivity.this.getString(R.string.more_connecting_no_network));
            toastDialog.show();
            return;
        } else if (isFaceBookLogin || checkEmail(mEmailEdit.getText().toString())) { 
            String xserverauth = UserSharedPref.getStringValue(getApplicationContext(), 54);

            if (xserverauth != null && !xserverauth.equals("")) {
                loginNormal();
                return;
            } else {
                String contryCode = UserSharedPref.getStringValue(getApplicationContext(), 1);

                Util.requestServiceAuth(getApplicationContext(), contryCode,
                        new Util.ServiceAuthListener() {
                            @Override
                            public void onResult(boolean success) {
                                if (success) {
                                    loginNormal();
                                }
                            }
                        });
            }
        }
    }
    
    /**
     * Starts the EPM login. The loading dialog and disabled buttons stay until a listener later in
     * the chain ends the attempt. In the debug configuration the server is skipped, and after two
     * seconds the local PersonalInfo table alone decides success. Otherwise a worker thread builds
     * the LOGIN request and hands it to EPMConnector with mEPMLoginListener.
     */
    private void loginNormal() {
        mDialogLoading = new DialogLoading(LoginActivity.this);
        mDialogLoading.setCancelable(false);
        mDialogLoading.show();
        
        setButtonClickable(false);
        // The debug branch runs when DEV_CES_CONECT_SERVER is enabled or DEV_CONECT_SERVER is
        // disabled. The real server is contacted only when the first is off and the second is on.
        if (FsDebug.DEV_CES_CONECT_SERVER.isEnabled() || !FsDebug.DEV_CONECT_SERVER.isEnabled()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mDialogLoading != null){
                        mDialogLoading.dismiss();
                    }

                    // Success here means exactly one local PersonalInfo row matches the typed
                    // email and isCheckLoginType is false. settingLogin is then given the id saved
                    // earlier in slot 37, not the typed one.
                    if (checkLoginId(mEmailEdit.getText().toString())) {
                        settingLogin(UserSharedPref.getStringValue(LoginActivity.this, 37));
                        setResult(2005);
                        finish();
                    } else {
                        showLogingErrorDialog(ERROR_ON_IDPW);
                    }
                }
            }, 2000);
            // This runs right after posting, before the delayed runnable. By the time the runnable
            // calls settingLogin, the login is therefore recorded as a normal one.
            isFaceBookLogin = false;
        } else {
            
            // The request is built and sent off the UI thread. mEPMLoginListener posts its own
            // work back with runOnUiThread.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        // The one-second pause only delays the request. An interrupt is printed
                        // and the request is sent anyway.
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    
                    Bundle bundle = new Bundle();
                    
                    // A Facebook login sends the Facebook email as user_id, the access token as
                    // user_auth2, and an extra service key. A normal login sends the typed email
                    // and the password passed through EPMConnector.sha512Encode.
                    if (isFaceBookLogin) {
                        bundle.putString("user_id", BasicInfo.sFaceBookEmail);
                        bundle.putString("user_auth2", BasicInfo.sFacebookAccessToken);
                        bundle.putString("service", "facebook");
                        
                    } else { 
                        bundle.putString("user_id", mEmailEdit.getText().toString());
                        bundle.putString("user_auth2", EPMConnector.sha512Encode(mPasswordEdit.getText().toString()));
                    }

                    // The same credentials are mirrored under emp.* keys in SharedPreference. Only
                    // the Facebook branch writes emp.service, so after a Facebook login that value
                    // stays when a normal login follows.
                    if(isFaceBookLogin) {
                        SharedPreference.putBoolean(getApplicationContext(), "emp.isFacebookLogin", isFaceBookLogin);
                        SharedPreference.putString(getApplicationContext(), "emp.userID", BasicInfo.sFaceBookEmail);
                        SharedPreference.putString(getApplicationContext(), "emp.userAuth2", BasicInfo.sFacebookAccessToken);
                        SharedPreference.putString(getApplicationContext(), "emp.service", "facebook");
                    } else {
                        SharedPreference.putBoolean(getApplicationContext(), "emp.isFacebookLogin", isFaceBookLogin);
                        SharedPreference.putString(getApplicationContext(), "emp.userID", mEmailEdit.getText().toString());
                        SharedPreference.putString(getApplicationContext(), "emp.userAuth2", EPMConnector.sha512Encode(mPasswordEdit.getText().toString()));
                    }
                    
                    EPMConnector conn = EPMConnector.getInstance(getApplicationContext());
                    Command cmd = new Command(EPMServerCommand.LOGIN, bundle, mEPMLoginListener);
                    
                    // The command carries the country picked in the popup or loaded from slot 1 in
                    // onCreate. If neither happened, it carries whatever mPersonalInfo started
                    // with.
                    cmd.getCommand().setCountryCode(mPersonalInfo.getCountryCode());
                    conn.request(cmd);
                    
                    // Thread.run with no Runnable target does nothing, so this call has no effect.
                    super.run();
                }
            };
            thread.start();
            
        }
    }
    
    /**
     * Returns whether the text looks like an email, and shows the invalid-id dialog when it does
     * not, so callers only need to stop on false. A null input counts as invalid.
     */
    private boolean checkEmail(String email) {
        boolean isEmail = false;
        
        if (email != null) {
            // The stricter pattern is always selected
            boolean sUseStricterFilter = true;

            String stricterFilterString = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";
            String laxString = ".+@.+\\.[A-Za-z]{2}[A-Za-z]*";
            Pattern p = Pattern.compile(sUseStricterFilter ? stricterFilterString : laxString);
            Matcher m = p.matcher(email);
            
            isEmail = m.matches();
        }
        
        if(!isEmail) {
            CustomDialog dialog = new CustomDialog(LoginActivity.this);
            dialog.setTitle(R.string.connect_login_popup_title_login_error);
            dialog.setContent(R.string.reg_member_popup_content_not_use_id);
            dialog.setCloseBtnDisplay();
            dialog.show();
           }
        
        
        return isEmail;
    }
    
    /**
     * Posted to the UI thread because network callbacks and worker threads call it. All four
     * action buttons are toggled together, so no second login or password request can start while
     * one is running.
     */
    private void setButtonClickable(final boolean enable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((Button)findViewById(R.id.longin_previous_button)).setEnabled(enable);
                ((Button)findViewById(R.id.longin_next_button)).setEnabled(enable);
                ((Button)findViewById(R.id.login_Facebook_Btn)).setEnabled(enable);
                ((Button)findViewById(R.id.login_pw_send_btn)).setEnabled(enable);
            }
        });
    }
    
    /**
     * initView fills this from slot 41 and uses it only there, to decide whether auto-login may
     * run.
     */
    private boolean mIsLoginSuccess;
    /**
     * First listener of the chain, answering the EPM LOGIN command. An error object is mapped to a
     * dialog by its code, except that a Facebook member unknown to EPM is sent to registration. On
     * success the session, country and member data are stored, and the chain continues with either
     * an app-unique-id fetch or the fitness-server login. Everything runs on the UI thread because
     * it touches dialogs and views.
     */
    private ResponseListener mEPMLoginListener = new ResponseListener() {
        public void onResultOK(final ResultData data) {
            runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    JSONObject json;
                    try {
                        json = data.getJsonObj();
                        // An error response ends the attempt. The loading dialog, the buttons and
                        // the auto-login flag of the current type are reset before the code is
                        // inspected.
                        if (json.has("error")) {
                            if (mDialogLoading != null) {
                                mDialogLoading.dismiss();
                            }
                            
                            setButtonClickable(true);
                            
                            if(isFaceBookLogin) {
                                UserSharedPref.setBoolean(LoginActivity.this, 42, false);
                            } else {
                                UserSharedPref.setBoolean(LoginActivity.this, 41, false);
                            }
                            
                            JSONObject error = json.getJSONObject("error");
                            String code = error.getString("code");
                            
                            LLog.e(TAG, code + " : " + error.getString("message"));
                            
                            if (isFaceBookLogin) {
                                // A Facebook account that EPM does not know is handed to
                                // registration instead of failing. The Facebook email and token
                                // become the member id and password in mPersonalInfo, and result
                                // 2003 carries it to RegDeviceActivity.
                                if (code.equals(EMP_WRONG_USER_ID) == true) {
                                    Intent i = new Intent(getApplicationContext(), RegDeviceActivity.class);
                                    mPersonalInfo.setRegisterFromFacebook(true);
                                    mPersonalInfo.setMemberId(BasicInfo.sFaceBookEmail);
                                    mPersonalInfo.setPassword(BasicInfo.sFacebookAccessToken);
                                    i.putExtra("key.personal.info", mPersonalInfo);
                                    setResult(2003, i);
                                    finish();
                                    return ;
                                } else if (code.equals(EMP_NOT_MATCH_SERVICE) == true) {
                                    // This case returns before the generic handling below and
                                    // clears isFaceBookLogin itself.
                                    Util.showErrorDialog(LoginActivity.this, getString(R.string.select_ok),
                                            getString(R.string.pouup_content_not_match_service_info_for_user, BasicInfo.sFaceBookEmail));
                                    
                                    isFaceBookLogin = false;
                                    
                                    return ;
                                }
                            } 
                            
                            // From here the attempt is treated as a failure, so the Facebook flag
                            // is cleared before the dialog is chosen.
                            isFaceBookLogin = false;
                            
                            // Wrong id and wrong password share one message, and any code without
                            // a branch here gets the generic retry message.
                            if (code.equals(EMP_WRONG_USER_ID) == true || code.equals(EMP_WRONG_PASSWORD) == true) {
                                showLogingErrorDialog(ERROR_ON_IDPW);
                            } else if (code.equals(EMP_NO_CONFIRMATION_OF_EMAIL_ID) == true) {
                                showConfirmationEmailErrorDialog();
                            } else if (code.equals(EMP_ALREADY_USE_BY_FACEBOOK) == true) {
                                Util.showErrorDialog(LoginActivity.this, R.string.connect_login_popup_title_login_error, R.string.reg_member_popup_content_dup_facebook_id);
                            } else if (code.equals(EMP_WITHDRAWN_MEMBER_WITHIN_2WEEKS) == true) {
                                Util.showErrorDialog(LoginActivity.this, R.string.connect_login_popup_title_login_error, R.string.connect_login_error_emp_withdrawn_within_2weeks);
                            } else if (code.equals(EMP_INCONSISTENCY_COUNTRY) == true) {
                                Util.showErrorDialog(LoginActivity.this, R.string.connect_login_popup_title_login_error, R.string.connect_login_error_emp_inconsistency_country);
                            } else if (code.equals(EMP_ID_2ND_EMAIL_ERROR) == true) {
                                Util.showErrorDialog(LoginActivity.this, R.string.connect_login_popup_title_login_error, R.string.connect_login_error_emp_2nd_email);
                            } else {
                                showLogingErrorDialog(ERROR_ON_LOGIN);
                            }

                        } else 
                        {
                            // A missing key throws JSONException and ends in the generic failure
                            // below. That covers loginSessionID, country, userID, periodPw for
                            // normal logins, and isService when termsList is non-empty.
                            JSONObject account = json.getJSONObject("account");
                            
                            // Login Session
                            String session = account.getString("loginSessionID");
                            // Slot 45 keeps the session. The same value is also handed to
                            // HttpConnector below.
                            UserSharedPref.setStringValue(getApplicationContext(), 45, session);
                            
                            // UserShared Country
                            String countryCode = account.getString("country");
                            // The account's country overwrites slot 1, so the next start loads the
                            // server's country rather than the one picked in the popup.
                            UserSharedPref.setStringValue(getApplicationContext(), 1, countryCode);
                            
                            mPersonalInfo.setMemberId(account.getString("userID"));
                            // The password field's text is stored for both login types. For a
                            // Facebook login it is whatever the field holds.
                            mPersonalInfo.setPassword(mPasswordEdit.getText().toString());
                            
                            // Only a normal login can be flagged for a password change, and only
                            // when periodPw is exactly Y. Facebook logins never are.
                            if (!isFaceBookLogin) {
                                if (account.getString("periodPw").equals("Y")) {
                                    mPersonalInfo.setChangePassword(true);
                                } else {
                                    mPersonalInfo.setChangePassword(false);
                                }
                            } else {
                                mPersonalInfo.setChangePassword(false);
                            }
                
                           if(account.has("termsList")) {
                             JSONArray termList = account.getJSONArray("termsList");
                             
                             // Only a non-empty termsList touches slots 52 and 53: 52 becomes
                             // true, and 53 records whether isService is N. An empty or missing
                             // list leaves both as they were.
                             if(termList != null && termList.length() >= 1) {
                               UserSharedPref.setBoolean(getApplicationContext(), 52, true);
                               if (account.getString("isService").equals("N")) {
                                   UserSharedPref.setBoolean(getApplicationContext(), 53, true);
                               } else {
                                   UserSharedPref.setBoolean(getApplicationContext(), 53, false);
                               }
                             }
                           }
                            
                            // Apply the login session to the HTTP connector
                            HttpConnector.getInstance(getApplicationContext()).setLoginSession(session);
                
                            // A pending re-registration left from an earlier session
                            String needRegisterID = SharedPreference.getString(getApplicationContext(), "registered.fitness");
                            // A missing pending-registration value is initialized to an empty
                            // string, so the length check below always has a value to work on.
                            if (needRegisterID == null) {
                                SharedPreference.putString(getApplicationContext(), "registered.fitness", "");
                                needRegisterID = "";
                            }
                            // There are three continuations. If the member matches the pending
                            // re-registration id, the unique id is fetched with bDoRegist true and
                            // the profile is sent again. If no app unique id is stored yet, it is
                            // fetched without re-registering. Otherwise the fitness login starts
                            // directly. An empty pending id never matches.
                            if (needRegisterID.length() != 0 && needRegisterID.equals(mPersonalInfo.getMemberId())) {
                                bDoRegist = true;
                                FitnessConnection.getInstance().getAppUniqueId(getApplicationContext(), null, mAppUniqueIdListener);
                            } else if (SharedPreference.getString(getApplicationContext(), "X-App-Unique-Id") == null) {
                                bDoRegist = false;
                                FitnessConnection.getInstance().getAppUniqueId(getApplicationContext(), null, mAppUniqueIdListener);
                            } else {
                                FitnessConnection.getInstance().login(getApplicationContext(), null, mFitnessLoginListener);
                            }
                        }
                    } catch (JSONException e) {
                        // Any malformed field in either the success or the error payload ends up
                        // here and is reported as a generic login failure.
                        if (mDialogLoading != null) {
                            mDialogLoading.dismiss();
                        }
                        showLogingErrorDialog(ERROR_ON_LOGIN);
                        e.printStackTrace();
                    }
                }
            
            });

        }

        // Transport failure. showLogingErrorDialog clears the auto-login flag while
        // isFaceBookLogin still holds this attempt's type, and the flag is reset only afterwards.
        public void onResultError(ResultData data) {
            if (mDialogLoading != null) {
                mDialogLoading.dismiss();
            }
            showLogingErrorDialog(ERROR_ON_LOGIN);
            isFaceBookLogin = false;
        }
    };
    
    /**
     * Set just before the app unique id is requested. mAppUniqueIdListener reads it to choose
     * between re-registering the member and a plain fitness login, and mFitnessRegistListener
     * resets it.
     */
    private boolean bDoRegist = false;
    
    /** Fitness App Unique ID 얻기 **/
    private ResponseListener mAppUniqueIdListener = new ResponseListener() {
        // Stores the app unique id in HttpConnector and in SharedPreference, then either
        // re-registers the member or goes straight to the fitness login. An error object or
        // malformed body ends the attempt with the generic failure dialog.
        public void onResultOK(ResultData data) {
            try {
                if (data.getJsonObj() != null) {
                    LLog.d(TAG, "mAppUniqueIdListener json = " + data.getJsonObj().toString());
                    if (data.getJsonObj().has("error")) {
                        if (mDialogLoading != null) {
                            mDialogLoading.dismiss();
                        }
                        showLogingErrorDialog(ERROR_ON_LOGIN);
                    } else {
                     // The id is read from appRoot.appUniqueId. A missing key throws and ends in
                     // the failure handler below.
                     String appUnigueid = data.getJsonObj().getJSONObject("appRoot").getString("appUniqueId");
                     HttpConnector.getInstance(getApplicationContext()).setAppUniqueId(appUnigueid);
                     SharedPreference.putString(getApplicationContext(), "X-App-Unique-Id", appUnigueid);

                     if (bDoRegist) {

                         PersonalInfo reregInfo = new PersonalInfo();
                         // The profile to re-register comes from PersonalInfo.load, not from
                         // mPersonalInfo, which holds only this login's data.
                         reregInfo.load(getApplicationContext());

                         Bundle bundle = new Bundle();
                         // registTime is the current moment shifted to GMT+0 and formatted with
                         // the server pattern. It is sent together with the matching zero-offset
                         // time zone string.
                         Calendar newCal = Calendar.getInstance();
                         Util.setCalendarToGMTZero(newCal);
                         String registTime = Util.getServerDateTimeFormatter(false).format(newCal.getTime());
                         bundle.putString("registTime", registTime);
                         bundle.putString("timeZone", Util.getGMTZeroOffsetString());

                         // Local codes are translated to the server's: gender 1 becomes 0 and 2
                         // becomes 1, and any other value is sent unchanged. Unit follows the same
                         // mapping below, and mRestoreUserInfoListener applies the reverse.
                         int gender = reregInfo.getGender();
                         if (gender == 1) {
                             gender = 0;
                         } else if (gender == 2) {
                             gender = 1;
                         }
                         bundle.putString("gender", Integer.toString(gender));

                         bundle.putString("birthdate", reregInfo.getBirthdate());

                         int unit = reregInfo.getUnit();
                         if (unit == 1) {
                             unit = 0;
                         } else if (unit == 2) {
                             unit = 1;
                         }
                         bundle.putString("unit", Integer.toString(unit));

                         // Height and weight are truncated to whole numbers, so 172.8 is sent as
                         // 172.
                         bundle.putString("height", Integer.toString((int) reregInfo.getHeight()));
                         bundle.putString("weight", Integer.toString((int) reregInfo.getWeight()));
                         bundle.putString("dailyGoalCalory",Integer.toString(reregInfo.getDailyGoal()));
                         FitnessConnection.getInstance().registerUser(getApplicationContext(), bundle, mFitnessRegistListener);

                     } else {
                         FitnessConnection.getInstance().login(getApplicationContext(), null, mFitnessLoginListener);
                     }

                    }
                }
            } catch (JSONException e) {
                if (mDialogLoading != null) {
                    mDialogLoading.dismiss();
                }
                showLogingErrorDialog(ERROR_ON_LOGIN);
                e.printStackTrace();
            }
        }

        @Override
        public void onResultError(ResultData data) {
            if (mDialogLoading != null) {
                mDialogLoading.dismiss();
            }
            isFaceBookLogin = false;
            showLogingErrorDialog(ERROR_ON_LOGIN);
        }
    };
    
    /** Fitness Server 회원 재정보등록 **/

    private ResponseListener mFitnessRegistListener = new ResponseListener() {
        // Answers the re-registration. On success it clears bDoRegist, removes a device row when
        // exactly one of the band and earphone addresses in the loaded profile is empty, and
        // clears that profile. It then starts the fitness login and clears the pending
        // re-registration id.
        @Override
        public void onResultOK(ResultData data) {
            if (data.getJsonObj() != null && data.getJsonObj().has("error")) {
                if (mDialogLoading != null) {
                    mDialogLoading.dismiss();
                }
                showLogingErrorDialog(ERROR_ON_LOGIN);
            } else {
                LLog.d(TAG, "mFitnessRegistListener!!!");
                bDoRegist = false;
                
                PersonalInfo rePInfo = new PersonalInfo();
                
                boolean bBand = false;
                boolean bHrm = false;
                
                rePInfo.load(getApplicationContext());
                // bBand and bHrm are true when the matching address is null or empty.
                if (rePInfo.getBandAddr() == null || rePInfo.getBandAddr().length() == 0) {
                    LLog.d(TAG,"band empty");
                    bBand = true;
                }
                
                if (rePInfo.getEarPhoneAddr() == null || rePInfo.getEarPhoneAddr().length() == 0) {
                    LLog.d(TAG, "HRM empty");
                    bHrm = true;
                }
                
                // The block runs only when at least one address is present. When both are present
                // neither inner branch matches, so a row is deleted only when exactly one address
                // is empty.
                if (!bBand || !bHrm) {
                    if (bBand) {
                        if (MinervaUtils.haveRegisterDev(getApplicationContext(), BleSdkUtils.DEV_DEVICE_MERCURY)) {
                            // 삭제 
                            getApplicationContext().getContentResolver().delete(FitnessDb.DevInfoTable.CONTENT_URI, "dev_type=65536", null);
                        }
                    } else if (bHrm) {
                        if (MinervaUtils.haveRegisterDev(getApplicationContext(), BleSdkUtils.DEV_DEVICE_BAND)) {
                            // 삭제 
                            getApplicationContext().getContentResolver().delete(FitnessDb.DevInfoTable.CONTENT_URI, "dev_type=131072", null);
                        }
                    } 
                }
                // The loaded profile is cleared whether or not a device row was removed.
                rePInfo.clear(getApplicationContext());
                // login 처리한다.
                
                FitnessConnection.getInstance().login(getApplicationContext(), null, mFitnessLoginListener);
                
                // Clear the pending re-registration id
                SharedPreference.putString(getApplicationContext(), "registered.fitness", "");
            }
        }

        @Override
        public void onResultError(ResultData data) {
            if (mDialogLoading != null) {
                mDialogLoading.dismiss();
            }
            showLogingErrorDialog(ERROR_ON_LOGIN);
            isFaceBookLogin = false;
        }
    };
    
    /** Fitness Server 회원 로그인 한다. **/
    private ResponseListener mFitnessLoginListener = new ResponseListener() {
        // Last step of the login chain. A FITNESS_USER_NOT_FOUND error sends the member to
        // registration with result 2003, and any other error fails. On success the user number is
        // set on HttpConnector and the login is recorded locally. The local data is then either
        // used as it is or wiped and restored from the server.
        public void onResultOK(final ResultData data) {
            runOnUiThread(new Runnable() { 
                @Override
                public void run() {
                    if (mDialogLoading != null) {
                        mDialogLoading.dismiss();
                    }
                    
                    JSONObject json = data.getJsonObj();
                    
                    if (json.has("error")) {
                        try {
                            JSONObject error = json.getJSONObject("error");
                            String code = error.getString("code");
                            
                            // mPersonalInfo already holds the member id, password and country from
                            // the EPM step. setRegisterFromLogin marks where the registration
                            // started.
                            if (code.equals(FITNESS_USER_NOT_FOUND) == true) {
                                Intent i = new Intent(getApplicationContext(), RegDeviceActivity.class);
                                mPersonalInfo.setRegisterFromLogin(true);
                                i.putExtra("key.personal.info", mPersonalInfo);
                                setResult(2003, i);
                                finish();
                            } else {
                                if (mDialogLoading != null) {
                                    mDialogLoading.dismiss();
                                }
                                showLogingErrorDialog(ERROR_ON_LOGIN);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (mDialogLoading != null) {
                                mDialogLoading.dismiss();
                            }
                            showLogingErrorDialog(ERROR_ON_LOGIN);
                        }
                    } else {
                        try {
                            String userNo = data.getJsonObj().getJSONObject("userRoot").getString("userNo");
                            HttpConnector.getInstance(getApplicationContext()).setUserNo(userNo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (mDialogLoading != null) {
                                mDialogLoading.dismiss();
                            }
                            showLogingErrorDialog(ERROR_ON_LOGIN);
                            return;
                        }
                        
                        // This must run before settingLogin, because settingLogin rewrites the
                        // idType column of the member's row; called afterwards, checkLoginType
                        // would always see the current type. Example: the row says 41 and this is
                        // a Facebook login (42), so isCheckLoginType becomes true and the local
                        // data is restored instead of reused.
                        isCheckLoginType = checkLoginType();
                        
                        settingLogin(mPersonalInfo.getMemberId());
                        
                        // Local data is reused only when exactly one row exists for the member and
                        // the login type did not change. Otherwise slot 49 is set and the full
                        // restore chain starts.
                        if (checkLoginId(mPersonalInfo.getMemberId())) {
                            LoginUtil login = new LoginUtil(LoginActivity.this, mPersonalInfo);
                            login.setChangePassword(mPersonalInfo.isChangePassword());
                            showMainUI();
                            
                        } else {
                            UserSharedPref.setBoolean(getApplicationContext(), 49, true);
                            dataRestore();   
                        }
                    }
                }
            });
        }

        // After showLogingErrorDialog, this path also clears the auto-login flag directly.
        // isFaceBookLogin has not changed in between, so it writes the same slot a second time.
        public void onResultError(ResultData data) {
            if (mDialogLoading != null) {
                mDialogLoading.dismiss();
            }
            showLogingErrorDialog(ERROR_ON_LOGIN);
            
            if(isFaceBookLogin) {
                UserSharedPref.setBoolean(LoginActivity.this, 42, false);
            } else {
                UserSharedPref.setBoolean(LoginActivity.this, 41, false);
            }
            isFaceBookLogin = false;
        }
    };

    /****************************************************************************
     * 
     * Fitness Rocevery Data
     * 
     ****************************************************************************/
    private CustomDialog mRestoreDialog = null;
    /**
     * dataRestore fills these server-format time bounds. mRestoreAllStart is 1 January 2013 at
     * GMT+0, mRestoreEnd is now, and mRestoreStart is six months before now. Daily goal, BMI,
     * heart rate and VO2max use the full range; workouts and activities use only the last six
     * months.
     */
    private String mRestoreAllStart = null;
    private String mRestoreStart = null;
    private String mRestoreEnd = null;
    
    /**
     * The user cannot cancel the restore dialog. Only dismissRestoreDialog closes it, at the end
     * of the chain or on an error.
     */
    private void showRestoreDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRestoreDialog = new CustomDialog(LoginActivity.this);
                mRestoreDialog.setTitle(R.string.connect_login_popup_recovery_title);
                mRestoreDialog.setContent(R.string.connect_login_popup_recovery_message);
                mRestoreDialog.setCancelable(false);
                mRestoreDialog.show();
            }
        });

    }

    /**
     * Does nothing when no restore dialog was created.
     */
    private void dismissRestoreDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRestoreDialog != null) {
                    mRestoreDialog.dismiss();
                }
            }
        });

    }

    /**
     * Starts the restore chain. All local provider tables are wiped, the time bounds are computed,
     * and the daily goals are requested. Each listener then stores its data and requests the next
     * kind: user profile, default band settings, best records, BMI, heart rate, VO2max, workouts,
     * activities and devices, and finally the main result. Any failure runs restoreErrorProcess,
     * which stops the chain.
     */
    protected void dataRestore() {
        // 복구중이라는 팝업 띄우기 
        showRestoreDialog();
        
        // personal info 지우고 
        getApplicationContext().getContentResolver().delete(FitnessDb.PersonalInfo.CONTENT_URI, null, null);
        // The wipe happens before any request. A failed restore therefore leaves these tables
        // empty instead of holding the previous data.
        getApplicationContext().getContentResolver().delete(FitnessDb.MyBestRecord.CONTENT_URI, null, null);
        getApplicationContext().getContentResolver().delete(FitnessDb.FitnessBandSetting.CONTENT_URI, null,null);
        getApplicationContext().getContentResolver().delete(FitnessDb.AlarmSetting.CONTENT_URI, null, null);
        getApplicationContext().getContentResolver().delete(FitnessDb.AMData.CONTENT_URI, null, null);
        getApplicationContext().getContentResolver().delete(FitnessDb.Workout.CONTENT_URI, null, null);
        getApplicationContext().getContentResolver().delete(FitnessDb.Weight.CONTENT_URI, null, null);
        getApplicationContext().getContentResolver().delete(FitnessDb.HeartRate.CONTENT_URI, null, null);
        getApplicationContext().getContentResolver().delete(FitnessDb.VO2Max.CONTENT_URI, null, null);
        getApplicationContext().getContentResolver().delete(FitnessDb.WorkoutGoal.CONTENT_URI, null, null);
        getApplicationContext().getContentResolver().delete(FitnessDb.Notis.CONTENT_URI, null, null);
        getApplicationContext().getContentResolver().delete(FitnessDb.DailyGoal.CONTENT_URI, null, null);
        getApplicationContext().getContentResolver().delete(FitnessDb.GPS.CONTENT_URI, null, null);
        getApplicationContext().getContentResolver().delete(FitnessDb.DevInfoTable.CONTENT_URI, null, null);
        
        // data 복구
        Calendar now = Calendar.getInstance();
        Util.setCalendarToGMTZero(now);
        mRestoreEnd = Util.getServerDateTimeFormatter(false).format(now.getTime());
        // The end bound is the current time at GMT+0. Subtracting six months gives the start of
        // the workout and activity window; an end in August gives a start in February of the same
        // year.
        now.add(Calendar.MONTH, -6);
        mRestoreStart = Util.getServerDateTimeFormatter(false).format(now.getTime());
        Calendar calStart = Calendar.getInstance();
        // Calendar months start at 0, so this is 1 January 2013 at 00:00:00, the fixed earliest
        // bound for the full-range queries.
        calStart.set(2013, 0, 1, 0, 0, 0);
        Util.setCalendarToGMTZero(calStart);
        mRestoreAllStart = Util.getServerDateTimeFormatter(false).format(calStart.getTime());

        Bundle bundle = new Bundle();
        bundle.putString("searchStartTime", mRestoreAllStart);
        bundle.putString("searchEndTime", mRestoreEnd);
        
        FitnessConnection.getInstance().searchDailyGoal(getApplicationContext(), bundle, mRestoreDailyGoalListener);
    }
    
    /**
     * Failure handler for the whole restore chain. Deleting the PersonalInfo table again means the
     * next login finds no local row and runs the restore again. The recovery message is shown, and
     * the auto-login flag of the current type is cleared inside showLogingErrorDialog.
     */
    protected void restoreErrorProcess() {
        // personal info 지우고 
        getContentResolver().delete(FitnessDb.PersonalInfo.CONTENT_URI, null, null);
        
        dismissRestoreDialog();
        
        showLogingErrorDialog(ERROR_ON_RECOVERY);
    }
    
    /**
     * Daily Goal 복구 
     */
    
    private ResponseListener mRestoreDailyGoalListener = new ResponseListener() {
        
        // Rebuilds the DailyGoal table from dailyGoalListRoot.dailyGoalList, then requests the
        // user profile. A null body still counts as success and leaves an empty table.
        public void onResultOK(ResultData data) {
            try {

                SimpleDateFormat srvFormat = Util.getServerDateTimeFormatter(false);
                SimpleDateFormat formatter = Util.getSQLDateTimeFormatter(false);
                Calendar cal = Calendar.getInstance();

                ContentResolver resolver = getContentResolver();
                // The table is cleared before the error check, so an error response leaves it
                // empty.
                resolver.delete(FitnessDb.DailyGoal.CONTENT_URI, null, null);
                if (data.getJsonObj() != null) {
                    JSONObject json = data.getJsonObj();
                    if (json.has("error")) {
                        restoreErrorProcess();
                        return;
                    } else {
                        JSONObject dailyGoal = data.getJsonObj().getJSONObject("dailyGoalListRoot");
                        JSONArray array = dailyGoal.getJSONArray("dailyGoalList");
                        int count = array.length();
                        for (int i = 0; i < count; i++) {
                            JSONObject obj = array.getJSONObject(i);

                            String dateStr = obj.getString("goalTime");
                            // The timeZone value is discarded, but getString still throws if the
                            // key is missing, so every entry must carry it.
                            obj.getString("timeZone");
                            String goal = obj.getString("goalCalory");
                            cal.setTime(srvFormat.parse(dateStr));
                            ContentValues cv = new ContentValues();
                            // Each goal keeps the raw server date in date and the same instant,
                            // reformatted with the SQL pattern, in dateTime. Every restored row
                            // gets sync 2, as in all the restore listeners.
                            cv.put("date", dateStr);
                            cv.put("dateTime", formatter.format(cal.getTime()));
                            cv.put("dailyGoal", Integer.valueOf(goal));
                            cv.put("sync", 2);

                            resolver.insert(FitnessDb.DailyGoal.CONTENT_URI, cv);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                restoreErrorProcess();
                return;
            } catch (ParseException e) {
                e.printStackTrace();
                restoreErrorProcess();
                return;
            }

            // This is reached only after all goals are stored. mRestoreUserInfoListener then reads
            // the first DailyGoal row to derive the registration time.
            FitnessConnection.getInstance().searchUser(getApplicationContext(), null,mRestoreUserInfoListener);
        }

        public void onResultError(ResultData data) {
            restoreErrorProcess();
        }
    };

    /**
     * User Information 복구 
     */
    
    private ResponseListener mRestoreUserInfoListener = new ResponseListener() {
        
        // Rebuilds the member's PersonalInfo row from userRoot, converting server codes to local
        // ones. initFitnessBandSetting then applies default band settings and continues the chain.
        public void onResultOK(ResultData data) {
            try {
                if (data.getJsonObj() == null) {
                    restoreErrorProcess();
                    return;
                } else if (data.getJsonObj().has("error")) {
                    restoreErrorProcess();
                    return;
                } else {
                    JSONObject userInfo = data.getJsonObj().getJSONObject("userRoot");
                    int gender = userInfo.getInt("gender");
                    // Server gender 0 becomes local 1 and 1 becomes 2, and any other value leaves
                    // mPersonalInfo's gender unchanged. Unit below follows the same mapping.
                    if (gender == 0) {
                        mPersonalInfo.setGender(1);
                    } else if (1 == gender) {
                        mPersonalInfo.setGender(2);
                    }
                    String birth = userInfo.getString("birthdate");
                    LLog.d(TAG, "birth = " + birth);
                    // birthdate is read as yyyyMMdd by position: 19850307 gives year 1985, month 3
                    // from substring 4 to 6, and day 7 from everything after index 6.
                    String temp = birth.substring(0, 4);
                    int year = Integer.valueOf(temp);
                    mPersonalInfo.setBirthYear(year);
                    mPersonalInfo.setBirthMonth(Integer.valueOf(birth.substring(4, 6)));
                    mPersonalInfo.setBirthDay(Integer.valueOf(birth.substring(6)));

                    Integer unit = userInfo.getInt("unit");
                    if (unit == 0) {
                        mPersonalInfo.setUnit(1);
                    } else if (1 == unit) {
                        mPersonalInfo.setUnit(2);
                    }
                    mPersonalInfo.setHeight(Float.valueOf(userInfo.getString("height")));
                    mPersonalInfo.setWeight(Float.valueOf(userInfo.getString("weight")));
                    LLog.d(TAG, "dailyGoal = " + userInfo.getInt("dailyGoalCalory"));
                    mPersonalInfo.setDailyGoal(userInfo.getInt("dailyGoalCalory"));

                    String registTime;
                    // The registration time is the date of the first DailyGoal row the provider
                    // returns, which comes from the goals just restored. With no goals it falls
                    // back to 1 January 2013 at GMT+0, and the daily goal is reset to 0.
                    Cursor cursor = getContentResolver().query(FitnessDb.DailyGoal.CONTENT_URI, null,null, null, null);
                    if (cursor.moveToFirst()) {
                        registTime = cursor.getString(cursor.getColumnIndex("date"));
                    } else {
                        Calendar cal = Calendar.getInstance();
                        cal.set(2013, 0, 1, 0, 0, 0);
                        Util.setCalendarToGMTZero(cal);
                        registTime = Util.getServerDateTimeFormatter(false).format(cal.getTime());
                        mPersonalInfo.setDailyGoal(0);
                    }
                    cursor.close();

                    mPersonalInfo.setRegistTime(registTime);
                    ContentValues vals = new ContentValues();
                    vals.put("member_Id", mPersonalInfo.getMemberId());
                    vals.put("idType", mPersonalInfo.getIdType());
                    vals.put("gender", mPersonalInfo.getGender());
                    vals.put("birthdate", mPersonalInfo.getBirthdate());
                    vals.put("unit", mPersonalInfo.getUnit());
                    vals.put("height", mPersonalInfo.getHeight());
                    vals.put("weight", mPersonalInfo.getWeight());
                    vals.put("device", mPersonalInfo.getDevice());
                    vals.put("band_device_Id", mPersonalInfo.getBandDeviceId());
                    vals.put("hrm_device_Id", mPersonalInfo.getHrmDeviceId());
                    vals.put("registTime", mPersonalInfo.getRegistTime());
                    vals.put("change_password", mPersonalInfo.isChangePassword());
                    vals.put("sync", 2);
                    
                    // PersonalInfo was emptied by dataRestore, so after this insert checkLoginId
                    // finds exactly one row for this member on the next login. The idType comes
                    // from settingLogin, which ran before the restore started.
                    getApplicationContext().getContentResolver().insert(FitnessDb.PersonalInfo.CONTENT_URI, vals);
                    mPersonalInfo.clear(getApplicationContext());
                    // The pending re-registration id is cleared, so the next EPM login does not
                    // take the re-registration branch.
                    SharedPreference.putString(getApplicationContext(), "registered.fitness", "");
                    
                }
            } catch (JSONException e) {
                e.printStackTrace();
                restoreErrorProcess();
                return ;
            } 
            
            // Called outside the try, so it runs only when parsing and the insert finished without
            // a JSONException.
            initFitnessBandSetting();
        }

        public void onResultError(ResultData data) {
            restoreErrorProcess();
        }
    }; 
    
    /**
     * My Best 복구
     */
    private ResponseListener mRestoreMyBestListener = new ResponseListener() {

        // Rebuilds MyBestRecord. Every returned record is inserted and its type marked, then each
        // of the seven types without a record gets a zero row dated at the registration time. The
        // latest date seen goes into slot 28 before BMI data is requested.
        public void onResultOK(ResultData data) {
            boolean arrMyBestBackup[] = new boolean[7];
            Arrays.fill(arrMyBestBackup, false);

            String strLastDate = null;
            ContentResolver resolver = getContentResolver();
            String registTime = LoaderUtil.getRegistTime(getApplicationContext());
            try {
                SimpleDateFormat srvFormat = Util.getServerDateTimeFormatter(false);
                SimpleDateFormat formatter = Util.getSQLDateTimeFormatter(false);
                Calendar cal = Calendar.getInstance();

                resolver.delete(FitnessDb.MyBestRecord.CONTENT_URI, null, null);
                if (data.getJsonObj() != null) {
                    JSONObject json = data.getJsonObj();
                    if (json.has("error")) {
                        restoreErrorProcess();
                        return;
                    } else {
                        JSONObject dailyGoal = data.getJsonObj().getJSONObject("myBestRecordListRoot");
                        JSONArray array = dailyGoal.getJSONArray("myBestRecordList");
                        int count = array.length();
                        for (int i = 0; i < count; i++) {
                            JSONObject obj = array.getJSONObject(i);

                            String dateStr = obj.getString("bestRecordTime");
                            obj.getString("timeZone");
                            String typeStr = obj.getString("recordType");
                            String bestStr = obj.getString("bestRecord");

                            cal.setTime(srvFormat.parse(dateStr));

                            // Only the first two records take part. The first sets strLastDate,
                            // and the second replaces it when its date is numerically larger;
                            // later records never change it. Long.valueOf needs the dates to be
                            // all digits.
                            if (strLastDate == null) {
                                strLastDate = dateStr;
                            } else if (i < 2) {
                                if (Long.valueOf(strLastDate) < Long.valueOf(dateStr))
                                    strLastDate = dateStr;
                            }

                            ContentValues cv = new ContentValues();
                            cv.put("recordType", typeStr);
                            cv.put("bestRecord", bestStr);
                            cv.put("bestRecordTime", dateStr);
                            cv.put("bestRecordDateTime", formatter.format(cal.getTime()));
                            cv.put("bestRecordUpdate", 0);
                            cv.put("sync", 2);
                            // After the insert, the record type is parsed as a number and used as
                            // a zero-based index, so 03 marks index 2. Only types 01 to 07 fit the
                            // seven-entry array.
                            resolver.insert(FitnessDb.MyBestRecord.CONTENT_URI, cv);
                            // mark this type as restored
                            arrMyBestBackup[Integer.valueOf(typeStr).intValue() - 1] = true;
                        }
                    }
                } else {
                    // nothing to restore: fall back to the registration time
                    strLastDate = registTime;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                restoreErrorProcess();
                return;
            } catch (ParseException e) {
                e.printStackTrace();
                restoreErrorProcess();
                return;
            }

            // 복구 안된 TYPE 에 대해서만 기본값 세팅
            for (int i = 0; i < arrMyBestBackup.length; i++) {
                // Default rows use the zero-padded type code, so i = 0 writes type 01. Unlike
                // restored rows, they get no sync value.
                if (!arrMyBestBackup[i]) {
                    ContentValues cv = new ContentValues();
                    cv.put("recordType", String.format("%02d", i + 1));
                    cv.put("bestRecord", 0);
                    cv.put("bestRecordTime", registTime);
                    cv.put("bestRecordDateTime", Util.getDateTimeFormat(registTime));
                    cv.put("bestRecordUpdate", 0);
                    resolver.insert(FitnessDb.MyBestRecord.CONTENT_URI, cv);
                }
            }
            // When the body was null, strLastDate fell back to registTime. An empty list leaves it
            // null, and null is stored.
            UserSharedPref.setStringValue(LoginActivity.this, 28, strLastDate);

            Bundle bundle = new Bundle();
            bundle.putString("searchStartTime", mRestoreAllStart);
            bundle.putString("searchEndTime", mRestoreEnd);
            FitnessConnection.getInstance().searchUserBMI(getApplicationContext(), bundle, mRestoreBMIListener);
        }

        public void onResultError(ResultData data) {
            restoreErrorProcess();
        }
    };
    
    private ResponseListener mRestoreBMIListener = new ResponseListener() {
        
        public void onResultOK(ResultData data) {
            
            try {
                ContentResolver resolver = getContentResolver();
                
                // Rebuilds the Weight table from userBMIListRoot.userBMIList over the full range,
                // then requests heart rate data.
                resolver.delete(FitnessDb.Weight.CONTENT_URI, null, null);
                if (data.getJsonObj() != null) {
                    if (data.getJsonObj().has("error")) {
                        restoreErrorProcess();
                        return ;
                    } else {
                        JSONObject dailyGoal = data.getJsonObj().getJSONObject("userBMIListRoot");
                        JSONArray array = dailyGoal.getJSONArray("userBMIList");
                        int count = array.length();
                        for (int i = 0; i < count; i++) {
                            JSONObject obj = array.getJSONObject(i);
                            
                            String dateStr = obj.getString("measurementTime");
                            String heightStr = obj.getString("height");
                            String weightStr = obj.getString("weight");
                            ContentValues cv = new ContentValues();
                            // Unlike heart rate and VO2max, the measurement time is stored here in
                            // its raw server form.
                            cv.put("date", dateStr);
                            cv.put("height", heightStr);
                            cv.put("weight", weightStr);
                            cv.put("sync", 2);
                            // The server sends no BMI. It is computed locally from the weight and
                            // height strings, which must parse as floats.
                            cv.put("bmi", Float.valueOf(Util.getBMI(Float.parseFloat(weightStr), Float.parseFloat(heightStr))));
                            
                            resolver.insert(FitnessDb.Weight.CONTENT_URI, cv);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                restoreErrorProcess();
                return ;
            }
            
            Bundle bundle = new Bundle();
            bundle.putString("searchStartTime", mRestoreAllStart);
            bundle.putString("searchEndTime", mRestoreEnd);
            FitnessConnection.getInstance().searchHeartRateGoal(getApplicationContext(), bundle, mRestoreHRListener);
        }

        public void onResultError(ResultData data) {
            restoreErrorProcess();
        }
    }; 
    
    private ResponseListener mRestoreHRListener = new ResponseListener() {
        
        // Rebuilds HeartRate from heartRateGoalListRoot.heartRateGoalList, storing the time
        // reformatted from the server pattern to the SQL pattern, then requests VO2max.
        public void onResultOK(ResultData data) {
            try {
                
                SimpleDateFormat srvFormat = Util.getServerDateTimeFormatter(false);
                SimpleDateFormat formatter = Util.getSQLDateTimeFormatter(false);
                Calendar cal = Calendar.getInstance();
                
                ContentResolver resolver = getContentResolver();
                
                resolver.delete(FitnessDb.HeartRate.CONTENT_URI, null, null);
                if (data.getJsonObj() != null) {
                    JSONObject json = data.getJsonObj();
                    if (json.has("error")) {
                        restoreErrorProcess();
                        return ;
                    } else {
                        JSONObject dailyGoal = data.getJsonObj().getJSONObject("heartRateGoalListRoot");
                        JSONArray array = dailyGoal.getJSONArray("heartRateGoalList");
                        int count = array.length();
                        for (int i = 0; i < count; i++) {
                            JSONObject obj = array.getJSONObject(i);
                            
                            String dateStr = obj.getString("measurementTime");
                            String restHR = obj.getString("restHeartRate");
                            String maxHR = obj.getString("maxHeartRate");
                            cal.setTime(srvFormat.parse(dateStr));
                            ContentValues cv = new ContentValues();
                            cv.put("date", formatter.format(cal.getTime()));
                            cv.put("restingHeartRate", restHR);
                            cv.put("maxHeartRate", maxHR);
                            cv.put("sync", 2);
                            
                            resolver.insert(FitnessDb.HeartRate.CONTENT_URI, cv);
                        }
                    }
                }
            
            } catch (JSONException e) {
                e.printStackTrace();
                restoreErrorProcess();
                return ;
            } catch (ParseException e) {
                e.printStackTrace();
                restoreErrorProcess();
                return ;
            }
            
            Bundle bundle = new Bundle();
            bundle.putString("searchStartTime", mRestoreAllStart);
            bundle.putString("searchEndTime", mRestoreEnd);
            FitnessConnection.getInstance().searchVo2Max(getApplicationContext(), bundle, mRestoreVo2MaxListener);
        }
        
        public void onResultError(ResultData data) {
            restoreErrorProcess();
        }
    };
    
    private ResponseListener mRestoreVo2MaxListener = new ResponseListener() {
        
        // Rebuilds VO2Max from vo2maxListRoot.vo2maxList in the same way as heart rate, then
        // requests workouts.
        public void onResultOK(ResultData data) {
            
            try {
                
                SimpleDateFormat srvFormat = Util.getServerDateTimeFormatter(false);
                SimpleDateFormat formatter = Util.getSQLDateTimeFormatter(false);
                Calendar cal = Calendar.getInstance();
                
                ContentResolver resolver = getContentResolver();
                
                resolver.delete(FitnessDb.VO2Max.CONTENT_URI, null, null);
                if (data.getJsonObj() != null) {
                    JSONObject json = data.getJsonObj();
                    if (json.has("error")) {
                        restoreErrorProcess();
                        return ;
                    } else {
                        JSONObject vo2MaxObj = data.getJsonObj().getJSONObject("vo2maxListRoot");
                        JSONArray array = vo2MaxObj.getJSONArray("vo2maxList");
                        int count = array.length();
                        for (int i = 0; i < count; i++) {
                            JSONObject obj = array.getJSONObject(i);
                            
                            String dateStr = obj.getString("measurementTime");
                            String maxVO2Str = obj.getString("vo2max");
                            cal.setTime(srvFormat.parse(dateStr));
                            ContentValues cv = new ContentValues();
                            cv.put("date", formatter.format(cal.getTime()));
                            cv.put("vo2max", maxVO2Str);
                            cv.put("sync", 2);
                            
                            resolver.insert(FitnessDb.VO2Max.CONTENT_URI, cv);
                        }
                    }
                }
            
            } catch (JSONException e) {
                e.printStackTrace();
                restoreErrorProcess();
                return ;
            } catch (ParseException e) {
                e.printStackTrace();
                restoreErrorProcess();
                return ;
            }
            
            Bundle bundle = new Bundle();
            // Workouts and activities use mRestoreStart, so only the last six months of them come
            // back.
            bundle.putString("searchStartTime", mRestoreStart);
            bundle.putString("searchEndTime", mRestoreEnd);
            FitnessConnection.getInstance().searchWorkoutList(getApplicationContext(), bundle, mRestoreWorkoutListener);
        }
        public void onResultError(ResultData data) {
            restoreErrorProcess();
        }
    };
    
    private ResponseListener mRestoreWorkoutListener = new ResponseListener() {
        
        // Rebuilds the Workout table with one row per entry. Optional goal value and heart rate
        // fields are copied only when present, distance and calories are divided by 1000, and the
        // GPS, lap and heart rate lists are flattened into semicolon-separated strings. After the
        // loop, slot 60 gets the last workout row id, and activities are requested.
        public void onResultOK(ResultData data) {
            try {
                
                SimpleDateFormat srvFormat = Util.getServerDateTimeFormatter(false);
                SimpleDateFormat formatter = Util.getSQLDateTimeFormatter(false);
                Calendar cal = Calendar.getInstance();
                
                ContentResolver resolver = getContentResolver();
                
                resolver.delete(FitnessDb.Workout.CONTENT_URI, null, null);
                if (data.getJsonObj() != null) {
                    JSONObject json = data.getJsonObj();
                    if (json.has("error")) {
                        restoreErrorProcess();
                        return ;
                    } else {
                        JSONObject woObj = data.getJsonObj().getJSONObject("workoutListRoot");
                        JSONArray array = woObj.getJSONArray("workoutList");
                        int count = array.length();
                        for (int i = 0; i < count; i++) {
                            JSONObject obj = array.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            String wkDeviceTypeStr = obj.getString("deviceType");
                            cv.put("deviceType", wkDeviceTypeStr);
                            String wkidStr = obj.getString("workoutId");
                            cv.put("workoutId", wkidStr);
                            String wkTypeStr = obj.getString("workoutType");
                            cv.put("workoutType", wkTypeStr);
                            String wkTargetTypeStr = obj.getString("goalType");
                            cv.put("targetType", wkTargetTypeStr);
                            if (obj.has("goalValue"))
                            {
                                String wkTargetValueStr = obj.getString("goalValue");
                                cv.put("targetValue", wkTargetValueStr);
                            }
                            String wkStartTimeStr = obj.getString("startTime");
                            String wkEndTimeStr = obj.getString("endTime");
                            cv.put("startTime", wkStartTimeStr);
                            cal.setTime(srvFormat.parse(wkStartTimeStr));
                            cv.put("startDateTime", formatter.format(cal.getTime()));
                            cv.put("endTime", wkEndTimeStr);
                            cal.setTime(srvFormat.parse(wkEndTimeStr));
                            cv.put("endDateTime", formatter.format(cal.getTime()));
                            String wkDuration = obj.getString("duration");
                            cv.put("duration", wkDuration);
                            String wkDistance = obj.getString("distance");
                            // m 단위를 km 단위로 변환하여 저장
                            if (wkDistance != null && !wkDistance.equals("")) {
                                // Example: a distance of 5230 is stored as 5.23. An empty string
                                // is stored unchanged.
                                Double temp = Double.valueOf(wkDistance);
                                wkDistance = String.valueOf((temp.doubleValue() / 1000));                               
                            }
                            cv.put("distance", wkDistance);
                            String wkCal = obj.getString("calory");
                            // cal 단위를 kcal 단위로 변환하여 저장
                            if (wkCal != null && !wkCal.equals("")) {
                                // Calories get the same division, so 350000 is stored as 350.0.
                                Double temp = Double.valueOf(wkCal);
                                wkCal = String.valueOf((temp.doubleValue() / 1000));                               
                            }
                            cv.put("calories", wkCal);
                            String wkAvgSpeed = obj.getString("avgSpeed");
                            cv.put("avgSpeed", wkAvgSpeed);
                            String wkAvgPace = obj.getString("avgPace");
                            cv.put("avgPace", wkAvgPace);
                            if (obj.has("avgHeartRate"))
                            {
                                String wkAvgHR = obj.getString("avgHeartRate");
                                cv.put("avgHeartRate", wkAvgHR);
                            }
                            if (obj.has("maxHeartRate"))
                            {
                                String wkMaxHR = obj.getString("maxHeartRate");
                                cv.put("maxHeartRate", wkMaxHR);
                            }
                            if (obj.has("avgHeartRateZone"))
                            {
                                String wkAvgHRZone = obj.getString("avgHeartRateZone");
                                cv.put("avgHeartRateZone", wkAvgHRZone);
                            }
                            String wkStep = obj.getString("step");
                            cv.put("step", wkStep);
                            cv.put("sync", 2);
                            cv.put("mfpSync", 2);
                            cv.put("rkpSync", 2);
                            
                            // GPS points are flattened into parallel strings, with one field per
                            // point joined by semicolons; two points give a gpsTimeStamp of t1;t2.
                            if (obj.has("gpsList"))
                            {
                                JSONArray gpsArray = obj.getJSONArray("gpsList");
                                String strTimeStamp = "";
                                String strLatitude = "";
                                String strLongitude = "";
                                String strColorIndex = "";
                                String strAvgSpeed = "";
                                String strAvgHeartRateZone = "";
                                
                                for (int j = 0; j < gpsArray.length(); j++) {
                                    JSONObject gpsObj = gpsArray.getJSONObject(j);
                                    String strGpsTime = gpsObj.getString("gpsTime");
                                    strTimeStamp += strGpsTime;
                                    String strLatitudeTmp = gpsObj.getString("latitude");
                                    strLatitude += strLatitudeTmp;
                                    String strLongitudeTmp = gpsObj.getString("longitude");
                                    strLongitude += strLongitudeTmp;
                                    // The color index comes from getColorIndexBand for a point's
                                    // avgSpeed or getColorIndexHRM for its avgHeartRateZone. Speed
                                    // wins when a point has both.
                                    if (gpsObj.has("avgSpeed"))
                                    {
                                        String strAvgSpeedTmp = gpsObj.getString("avgSpeed");
                                        strAvgSpeed += strAvgSpeedTmp;
                                        double avgSpeed = gpsObj.getDouble("avgSpeed");
                                        strColorIndex += WorkoutUtil.getColorIndexBand(avgSpeed);
                                    }
                                    else if (gpsObj.has("avgHeartRateZone"))
                                    {
                                        String strAvgHeartRateZoneTmp = gpsObj.getString("avgHeartRateZone");
                                        strAvgHeartRateZone += strAvgHeartRateZoneTmp;
                                        int avgHeartRateZone = gpsObj.getInt("avgHeartRateZone");
                                        strColorIndex += WorkoutUtil.getColorIndexHRM(avgHeartRateZone);
                                    }
                                    
                                    // Timestamp, latitude, longitude and color index get a
                                    // separator after every point but the last, even when a point
                                    // had neither speed nor zone, which keeps their positions
                                    // aligned. The speed and zone strings get one only when that
                                    // point carried the value.
                                    if (j != (gpsArray.length()-1))
                                    {
                                        strTimeStamp += ";";
                                        strLatitude += ";";
                                        strLongitude += ";";
                                        strColorIndex += ";";
                                        if (gpsObj.has("avgSpeed"))
                                            strAvgSpeed += ";";
                                        else if (gpsObj.has("avgHeartRateZone"))
                                            strAvgHeartRateZone += ";";
                                    }
                                }
                                cv.put("gpsTimeStamp", strTimeStamp);
                                cv.put("gpsLatitude", strLatitude);
                                cv.put("gpsLongitude", strLongitude);
                                cv.put("gpsColorIndex", strColorIndex);
                                cv.put("gpsAvgSpeed", strAvgSpeed);
                                cv.put("gpsAvgHeartRateZone", strAvgHeartRateZone);
                        }

                        // Laps are flattened the same way into four parallel strings, stored under
                        // the per-km column names.
                        if (obj.has("lapList"))
                        {
                            JSONArray lapArray = obj.getJSONArray("lapList");
                            String strDistance = "";
                            String strTime = "";
                            String strPace = "";
                            String strSpeed = "";
                            
                            for (int k = 0; k < lapArray.length(); k++) {
                                JSONObject lapObj = lapArray.getJSONObject(k);
                                String strLapDistance = lapObj.getString("lapDistance");
                                strDistance += strLapDistance;
                                String strLapTime = lapObj.getString("lapTime");
                                strTime += strLapTime;
                                String strLapPace = lapObj.getString("lapPace");
                                strPace += strLapPace;
                                String strLapSpeed = lapObj.getString("lapSpeed");
                                strSpeed += strLapSpeed;
                                
                                if (k != (lapArray.length()-1))
                                {
                                    strPace += ";";
                                    strDistance += ";";
                                    strTime += ";";
                                    strSpeed += ";";
                                }
                            }
                            cv.put("lapDistance", strDistance);
                            cv.put("lapTimePerKm", strTime);
                            cv.put("lapPacePerKm", strPace);
                            cv.put("lapSpeedPerKm", strSpeed);
                        }
                        
                        // Heart rate samples become parallel time and value strings.
                        if (obj.has("heartRateList"))
                        {
                            JSONArray heartRateArray = obj.getJSONArray("heartRateList");
                            String strTimeStamp = "";
                            String strHeartRate = "";
                
                            for (int m = 0; m < heartRateArray.length(); m++) {
                                JSONObject heartRateObj = heartRateArray.getJSONObject(m);
                                String strHRTimeStamp = heartRateObj.getString("heartRateTime");
                                strTimeStamp += strHRTimeStamp;
                                String strHR = heartRateObj.getString("avgHeartRate");
                                strHeartRate += strHR;
                                if (m != (heartRateArray.length()-1))
                                {
                                    strTimeStamp += ";";
                                    strHeartRate += ";";
                                }
                            }
                            cv.put("heartRateTime", strTimeStamp);
                            cv.put("heartRate", strHeartRate);
                        }
                        resolver.insert(FitnessDb.Workout.CONTENT_URI, cv);
                        }
                    // Runs only for a successful list response. Slot 60 gets the value of
                    // WorkoutUtil.getWorkoutLastRowId after all inserts.
                    UserSharedPref.setInt(LoginActivity.this, 60, WorkoutUtil.getWorkoutLastRowId(LoginActivity.this));
                    }
                }
                
            } catch (JSONException e) {
                e.printStackTrace();
                restoreErrorProcess();
                return ;
            } catch (ParseException e) {
                e.printStackTrace();
                restoreErrorProcess();
                return ;
            }
            
            Bundle bundle = new Bundle();
            bundle.putString("searchStartTime", mRestoreStart);
            bundle.putString("searchEndTime", mRestoreEnd);
            FitnessConnection.getInstance().searchActivityList(getApplicationContext(), bundle, mRestoreActivityListener);
        }
        public void onResultError(ResultData data) {
            restoreErrorProcess();
        }
    };
    
    private ResponseListener mRestoreActivityListener = new ResponseListener() {
        
        // Rebuilds AMData from activityListRoot.activityList. As with workouts, distance is
        // divided by 1000, but calories are stored as received. Devices are requested next.
        public void onResultOK(ResultData data) {
            try {
                
                SimpleDateFormat srvFormat = Util.getServerDateTimeFormatter(false);
                SimpleDateFormat formatter = Util.getSQLDateTimeFormatter(false);
                Calendar cal = Calendar.getInstance();
                
                ContentResolver resolver = getContentResolver();
                
                resolver.delete(FitnessDb.AMData.CONTENT_URI, null, null);
                if (data.getJsonObj() != null) {
                    JSONObject json = data.getJsonObj();
                    if (json.has("error")) {
                        restoreErrorProcess();
                        return ;
                    } else {
                        JSONObject woObj = data.getJsonObj().getJSONObject("activityListRoot");
                        JSONArray array = woObj.getJSONArray("activityList");
                        int count = array.length();
                        for (int i = 0; i < count; i++) {
                            JSONObject obj = array.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            String atDayType = obj.getString("activityType");
                            cv.put("type", atDayType);
                            if (obj.has("workoutId"))
                            {
                                String atWorkoutId = obj.getString("workoutId");
                                cv.put("workoutId", atWorkoutId);
                            }
                            
                            String atStartTime = obj.getString("startTime");
                            String atEndTime = obj.getString("endTime");
                            cv.put("startTime", atStartTime);
                            cal.setTime(srvFormat.parse(atStartTime));
                            cv.put("startDateTime", formatter.format(cal.getTime()));
                            cv.put("endTime", atEndTime);
                            cal.setTime(srvFormat.parse(atEndTime));
                            cv.put("endDateTime", formatter.format(cal.getTime()));
                            String atCalories = obj.getString("calory");
                            cv.put("calories", atCalories);
                            String atDistance = obj.getString("distance");
                            // m 단위를 km 단위로 변환하여 저장
                            if (atDistance != null && !atDistance.equals("")) {
                                Double temp = Double.valueOf(atDistance);
                                atDistance = String.valueOf((temp.doubleValue() / 1000));                               
                            }
                            cv.put("distance", atDistance);
                            String atSteps = obj.getString("step");
                            cv.put("step", atSteps);
                            
                            if (obj.has("activityDetailTypeList"))
                            {
                                JSONArray atDetailTypeArray = obj.getJSONArray("activityDetailTypeList");
                                
                                int dtCount = atDetailTypeArray.length();
                                for (int j = 0; j < dtCount; j++) {
                                    JSONObject dtObj = atDetailTypeArray.getJSONObject(j);
                                    
                                    String atDtType = dtObj.getString("activityDetailType");
                                    String atDtCal = dtObj.getString("activityCalory");
                                    // Per-type calories go to their own columns: 01 run, 02 walk,
                                    // 03 ald, 04 climb and 05 idle. Any other detail type is
                                    // ignored.
                                    if ("01".equals(atDtType)) {
                                        cv.put("run_cal", atDtCal);
                                    } else if ("02".equals(atDtType)) {
                                        cv.put("walk_cal", atDtCal);
                                    } else if ("03".equals(atDtType)) {
                                        cv.put("ald_cal", atDtCal);
                                    } else if ("04".equals(atDtType)) {
                                        cv.put("climb_cal", atDtCal);
                                    } else if ("05".equals(atDtType)) {
                                        cv.put("idle_cal", atDtCal);
                                    }
                                }
                            }
                            
                            cv.put("sync", 2);
                            cv.put("mfpSync", 2);
                            cv.put("rkpSync", 2);
                            
                            resolver.insert(FitnessDb.AMData.CONTENT_URI, cv);
                        }
                    }
                }
                
            } catch (JSONException e) {
                e.printStackTrace();
                restoreErrorProcess();
                return ;
            } catch (ParseException e) {
                e.printStackTrace();
                restoreErrorProcess();
                return ;
            }
            
            FitnessConnection.getInstance().searchUserDevice(getApplicationContext(), null, mRestoreDeviceListener);
        }
        public void onResultError(ResultData data) {
            restoreErrorProcess();
        }
    };
    
    private ResponseListener mRestoreDeviceListener = new ResponseListener() {
        
        // Last restore step. The device table is emptied, then each server device kind is opened
        // once through DevDbHelper and MinervaUtils. When nothing was opened, a band entry is
        // created by default. Finally the restore dialog closes and the login result is returned.
        public void onResultOK(ResultData data) {
            
            ContentResolver resolver = getContentResolver();
            resolver.delete(FitnessDb.DevInfoTable.CONTENT_URI, null, null);
            try {
                if (data.getJsonObj() != null) {
                    JSONObject json = data.getJsonObj();
                    if (json.has("error")) {
                        restoreErrorProcess();
                        return ;
                    } else {
                        JSONObject userInfo = data.getJsonObj().getJSONObject("userFitnessDeviceListRoot");
                        JSONArray array = userInfo.getJSONArray("userFitnessDeviceList");
                        boolean bandReg = false;
                        boolean headsetReg = false;
                        boolean polarHrmReg = false;
                        boolean zephyrReg = false;
                        boolean deviceRegister = false;
                        
                        int count = array.length();
                        for (int i = 0; i < count; i++) {
                            JSONObject obj = array.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            
                            int openReqType = 0;
                            
                            // Codes 0001, 0002 and 0010 select band, mercury and polar, and every
                            // other code is treated as zephyr. Each kind is taken only once, so a
                            // second 0001 leaves cv without dev_type and is skipped.
                            String strDevType = obj.getString("fitnessDeviceTypeCode");
                            LLog.d(TAG, "strDevType = " + strDevType);
                            if (strDevType.equals("0001")) {
                                if (!bandReg) {
                                    bandReg = true;
                                    cv.put("dev_type", BleSdkUtils.DEV_DEVICE_BAND);
                                    openReqType = ReqType.DEV_BAND_DEVICE_OPEN;
                                }
                            } else if (strDevType.equals("0002")) {
                                if (!headsetReg) {
                                    headsetReg = true;
                                    cv.put("dev_type", BleSdkUtils.DEV_DEVICE_MERCURY);
                                    openReqType = ReqType.DEV_MERCURY_DEVICE_OPEN;
                                }
                            } else if (strDevType.equals("0010")) {
                                if (!polarHrmReg) {
                                    polarHrmReg = true;
                                    cv.put("dev_type", BleSdkUtils.DEV_DEVICE_POLAR);
                                    openReqType = ReqType.DEV_POLAR_DEVICE_OPEN;
                                }
                            } else {
                                if (!zephyrReg) {
                                    zephyrReg = true;
                                    cv.put("dev_type", BleSdkUtils.DEV_DEVICE_ZEPHYR);
                                    openReqType = ReqType.DEV_ZEPHYR_DEVICE_OPEN;
                                }
                            }

                            // cv only marks that this entry picked a new kind; it is never
                            // inserted into the provider.
                            if (cv.containsKey("dev_type")) {
                                LLog.d(TAG, "cv.containsKey");
                                
                                DevDbHelper.getInstance(LoginActivity.this).insertOpenDevData(ReqType.getDevName(openReqType), "0001", openReqType);
                                MinervaUtils.updateHaveRegisterStatus(LoginActivity.this, ReqType.getDevType(openReqType), 1);
                                mPersonalInfo.setRegisterDeviceFromLogin(true);
                                deviceRegister = true;
                            }
                        }
                        
                        // An account whose device list yields nothing gets a band entry, just as a
                        // null body does below.
                        if (!deviceRegister) {
                            LLog.d(TAG, "deviceRegistered is false");
                            DevDbHelper.getInstance(LoginActivity.this).insertOpenDevData(ReqType.getDevName(ReqType.DEV_BAND_DEVICE_OPEN), "0001", ReqType.DEV_BAND_DEVICE_OPEN);
                            MinervaUtils.updateHaveRegisterStatus(LoginActivity.this, ReqType.getDevType(ReqType.DEV_BAND_DEVICE_OPEN), 1);
                            mPersonalInfo.setRegisterDeviceFromLogin(true);
                        }

                    }
                } else {
                    LLog.d(TAG, "No device registered");
                    DevDbHelper.getInstance(LoginActivity.this).insertOpenDevData(ReqType.getDevName(ReqType.DEV_BAND_DEVICE_OPEN), "0001", ReqType.DEV_BAND_DEVICE_OPEN);
                    MinervaUtils.updateHaveRegisterStatus(LoginActivity.this, ReqType.getDevType(ReqType.DEV_BAND_DEVICE_OPEN), 1);
                    mPersonalInfo.setRegisterDeviceFromLogin(true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                restoreErrorProcess();
                return ;
            }
            
            dismissRestoreDialog();
            
            // Every successful path above sets the register-device flag, so showMainUI adds the
            // regDevice extras here.
            LoginUtil login = new LoginUtil(LoginActivity.this, mPersonalInfo);
            login.setChangePassword(mPersonalInfo.isChangePassword());
            showMainUI();
        }

        public void onResultError(ResultData data) {
            restoreErrorProcess();
        }
    };
    
    /**
     * Deletes every AlarmSetting row one at a time by its _id. A null cursor or an empty table
     * does nothing.
     */
    private void initAlarm() {
        Cursor c = getApplicationContext().getContentResolver().query(FitnessDb.AlarmSetting.CONTENT_URI, null, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    int rowId = c.getInt(c.getColumnIndex("_id"));
                    
                    getApplicationContext().getContentResolver().delete(FitnessDb.AlarmSetting.CONTENT_URI, "_id = " + rowId, null);
                } while (c.moveToNext());
            }
            c.close();
        }
    }
    
    /**
     * Applies default band and earphone settings, then continues the chain with best records. A
     * language already stored in slots 2 and 3 is kept; otherwise it comes from Util.getLanguage.
     * All other settings slots are reset to fixed defaults, and slot 49 is set true.
     */
    private void initFitnessBandSetting() {
        
        String strLanguage = Util.getLanguage(LoginActivity.this);
        String strLanguageCode = UserSharedPref.getStringValue(LoginActivity.this, 2);
        
        // The band keeps ko, en, cn, de, es, fr, it, jp and ru as they are, and maps anything else
        // to en; pt, for example, becomes en.
        if (strLanguageCode == null || strLanguageCode.equals("")) {
            /* Band default */
            // default 초기값 Language 
            // ko/en/cn/de/es/fr/it/jp/ru
            if (strLanguage.equals("ko")) {
                strLanguageCode = "ko";
            } else if (strLanguage.equals("en")) {
                strLanguageCode = "en";
            } else if (strLanguage.equals("cn")) {
                strLanguageCode = "cn";
            } else if (strLanguage.equals("de")) {
                strLanguageCode = "de";
            } else if (strLanguage.equals("es")) {
                strLanguageCode = "es";
            } else if (strLanguage.equals("fr")) {
                strLanguageCode = "fr";
            } else if (strLanguage.equals("it")) {
                strLanguageCode = "it";
            } else if (strLanguage.equals("jp")) {
                strLanguageCode = "jp";
            } else if (strLanguage.equals("ru")) {
                strLanguageCode = "ru";
            } else {
                strLanguageCode = "en";
            }
            
            LLog.d(TAG, "Band default setting language = " + strLanguageCode);
        }
    
        String strTTSLanguageCode = UserSharedPref.getStringValue(LoginActivity.this, 3);
        // The earphone TTS language keeps only ko. Every other language, including those the band
        // accepts, becomes en.
        if (strTTSLanguageCode == null || strTTSLanguageCode.equals("")) {    
            /* Earphones default */
            // default 초기값 TTS Language만 en/ko 체크 
            if (strLanguage.equals("ko")) {
                strTTSLanguageCode = "ko";
            } else if (strLanguage.equals("en")) {
                strTTSLanguageCode = "en";
            } else {
                strTTSLanguageCode = "en";
            }
            
            LLog.d(TAG, "TTS default setting language = " + strTTSLanguageCode);
        }
        
        // Default band and earphone settings
        UserSharedPref.setInt(getApplicationContext(), 15, 5);
        UserSharedPref.setInt(getApplicationContext(), 22, 0);
        UserSharedPref.setInt(getApplicationContext(), 16, 0);
        UserSharedPref.setInt(getApplicationContext(), 17, 1);
        UserSharedPref.setInt(getApplicationContext(), 32, 1);
        UserSharedPref.setInt(getApplicationContext(), 33, 1);
        UserSharedPref.setInt(getApplicationContext(), 18, 1);
        UserSharedPref.setInt(getApplicationContext(), 19, 1);
        UserSharedPref.setInt(getApplicationContext(), 20, 1);
        UserSharedPref.setInt(getApplicationContext(), 21, 1);
        UserSharedPref.setInt(getApplicationContext(), 23, 1);
        UserSharedPref.setStringValue(getApplicationContext(), 24, "0000");
        UserSharedPref.setStringValue(getApplicationContext(), 25, "0500");
        UserSharedPref.setInt(getApplicationContext(), 26, 1);
        
        // The existing or derived language codes are written back, so slots 2 and 3 are never left
        // empty after a restore.
        UserSharedPref.setStringValue(getApplicationContext(), 2, strLanguageCode);
        UserSharedPref.setInt(getApplicationContext(), 14, 0);
        UserSharedPref.setStringValue(getApplicationContext(), 3, strTTSLanguageCode);
        UserSharedPref.setBoolean(getApplicationContext(), 49, true);
        
        // Continues the restore chain with the best-record request.
        FitnessConnection.getInstance().searchMyBestRecord(getApplicationContext(), null, mRestoreMyBestListener);
    }
    
    /**
     * Only FINISH_RESULT_CODE from a child activity is forwarded; other results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == FINISH_RESULT_CODE) {
            setResult(resultCode);
            finish();
        }
    }
    
    /** 장비가 등록이 되어있는지 체크한다. **/
    protected boolean checkRegistDevice() {
        // True only when the device restore step in this activity registered a device for
        // mPersonalInfo.
        boolean ret = false;
        if (mPersonalInfo.isRegisterDeviceFromLogin()) {
            ret = true;
        }
        
        return ret;
    }

    /**
     * Ends a successful login with result 2005. The personal info extra is attached only when a
     * device was registered during a restore; a login that reused local data returns an intent
     * without extras.
     */
    protected void showMainUI() {
        Intent i = new Intent();
        isFaceBookLogin = false;
        if (checkRegistDevice()) {
            i.putExtra("regDevice", true);
            i.putExtra("key.personal.info", mPersonalInfo);
        }
        setResult(2005, i) ;
        finish();
    }
    
    /**
     * Records a successful login. It sets the auto-login flag of the current type, plus the email
     * for Facebook, and stores idType 42 or 41 both in mPersonalInfo and on the member's
     * PersonalInfo row. The typed email, password and both checkbox states are saved whatever the
     * checkboxes say; initView decides on the next start whether to use them.
     */
    private void settingLogin(String id) {
        if(isFaceBookLogin) {
            UserSharedPref.setStringValue(this, 36, BasicInfo.sFaceBookEmail);
            UserSharedPref.setBoolean(this, 42, true);
        } else {
            UserSharedPref.setBoolean(this, 41, true);
        }
        
        int idType = isFaceBookLogin ? 42 : 41;
        mPersonalInfo.setIdType(idType);

        ContentValues cv = new ContentValues();
        cv.put("idType", mPersonalInfo.getIdType());
        // Only an existing row with this member id is updated. On the restore path the row is
        // recreated later from mPersonalInfo, which already holds the idType set here.
        getContentResolver().update(FitnessDb.PersonalInfo.CONTENT_URI, cv, "member_Id=?", new String[]{id});
        
        UserSharedPref.setStringValue(this, 37, mEmailEdit.getText().toString());
        UserSharedPref.setStringValue(this, 38, mPasswordEdit.getText().toString());

        UserSharedPref.setBoolean(this, 40, mIdRemember.isChecked());
        UserSharedPref.setBoolean(this, 39, mAutoLogin.isChecked());
    }
    
    /***********************************************************************
     * Send Password (recovery password)
     ********************************************************************/
    public void onClickSendPassword(final View view) {
        // The button stays unclickable while the dialog is open. The dismiss listener re-enables
        // it on every path.
        view.setClickable(false);
        
        final CustomDialog dialog = new CustomDialog(LoginActivity.this);
        dialog.setTitle(R.string.connect_login_send_password);
        dialog.setContent(R.string.connect_login_send_body_email);
        dialog.setPositiveButton(R.string.select_ok);
        dialog.setNegativeButton(R.string.select_cancel);
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The email is trimmed but, unlike at login, not format-checked. An empty field
                // only shows a toast.
                final String email = mEmailEdit.getText().toString().trim();
                
                if (email.length() == 0) {
                    ToastDialog toastDialog = new ToastDialog(LoginActivity.this);
                    toastDialog.setMessage(LoginActivity.this
                            .getString(R.string.connect_login_send_no_email));
                    toastDialog.show();
                } else if (FsDebug.DEV_CONECT_SERVER.isEnabled()) {
                    // The PASSWORD request is sent only when DEV_CONECT_SERVER is enabled.
                    // Otherwise OK just closes the dialog.
                    Thread thread = new Thread() {
                        @Override
                        public void run() {                             
                            EPMConnector conn = EPMConnector.getInstance(getApplicationContext());
                            Bundle bundle = new Bundle();
                            bundle.putString("user_id", email);
                            
                            Command cmd = new Command(EPMServerCommand.PASSWORD, bundle, mSendPasswordListener);
                            
                            cmd.getCommand().setCountryCode(mPersonalInfo.getCountryCode());
                            conn.request(cmd);
                            
                            super.run();
                        }
                    };
                    thread.start();
                }  
                // The dialog is dismissed in every branch, which triggers the dismiss listener
                // below.
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if( view != null){
                    view.setClickable(true);
                }
            }
        });
        dialog.show();
    }
    
    private ResponseListener mSendPasswordListener = new ResponseListener() {
        @Override
        public void onResultOK(final ResultData data) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A response without a JSON body is treated as success, just like one without
                    // an error key.
                    if (data.getJsonObj() != null) {
                        if (data.getJsonObj().has("error")) {
                            ToastDialog toastDialog = new ToastDialog(LoginActivity.this);
                            toastDialog.setMessage(LoginActivity.this
                                    .getString(R.string.popup_send_fail));
                            toastDialog.show();
                        } else {
                            ToastDialog toastDialog = new ToastDialog(LoginActivity.this);
                            toastDialog.setMessage(LoginActivity.this
                                    .getString(R.string.connect_login_send_done));
                            toastDialog.show();
                        }
                    } else {
                        ToastDialog toastDialog = new ToastDialog(LoginActivity.this);
                        toastDialog.setMessage(LoginActivity.this
                                .getString(R.string.connect_login_send_done));
                        toastDialog.show();
                    }
                }
            });
        }

        // Transport failures show a server error dialog instead of the send-fail toast used for
        // error responses.
        public void onResultError(ResultData data) {
            Util.showErrorDialog(LoginActivity.this, R.string.select_ok, R.string.more_connecting_server_error);
        }
    };
    
    /***********************************************************************
     * 
     * Account verification
     * 
     ********************************************************************/
    private boolean checkLoginId(String id) {
        // Returns true only when exactly one PersonalInfo row has this member id and
        // isCheckLoginType is false. No row, duplicate rows or a changed login type all mean the
        // local data is not used.
        boolean bLoginSuccess = false;
        
        Cursor cursor = getContentResolver().query(FitnessDb.PersonalInfo.CONTENT_URI, null, "member_Id=?", new String[]{id}, null);
        if (cursor != null) {
            if(cursor.getCount() == 1) {
                if (!isCheckLoginType) {
                    bLoginSuccess = true;
                }
            }
            cursor.close();
        }

        return bLoginSuccess;
    }
    
    
    /**
     * Compares the idType stored on the member's row with the current login type, 42 for Facebook
     * and 41 for normal, and reports a change. A missing row leaves curType at 0, which never
     * counts as a change. Example: a stored 42 with a normal login of 41 gives true.
     */
    private boolean checkLoginType()
    {
        int curType = 0;

        Cursor cursor = getContentResolver().query(FitnessDb.PersonalInfo.CONTENT_URI, null, "member_Id=?", new String[]{mPersonalInfo.getMemberId()}, null);
        if (cursor != null) {
            if(cursor.getCount() == 1) {
                if (cursor.moveToFirst()) {
                    String id = cursor.getString(cursor.getColumnIndex("idType"));
                    curType = Integer.parseInt(id);   
                }
            }
            cursor.close();
        }      
        
        Log.i("[jdoe]", "Pre type (DB) : " + (curType == 42 ? "Facebook" : "Normal"));
        int loginType = isFaceBookLogin ? 42 : 41;
        Log.i("[jdoe]", "Cur type      : " + (loginType == 42 ? "Facebook" : "Normal"));
        
        return ( curType != loginType && curType != 0);
    }
}

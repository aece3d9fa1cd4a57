/*
 * Runs the device-registration step of sign-up, where the user picks a band or earphone tab,
 * connects that device, and then moves on with the choices stored in PersonalInfo. The search
 * button enables Bluetooth, opens a BLE list activity for bands, or opens system Bluetooth
 * settings for earphones. onActivityResult turns the outcome into Minerva service requests, and
 * onRequestHandled chains band open, init and pairing with short delays. Both success paths set
 * the registration flags, names and addresses that setUiStatus draws. Turning Bluetooth off clears
 * both flags, and the Next button sends PersonalInfo on by one of three routes chosen by
 * registration origin.
 */
package com.lge.fitness.login;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.ble.bluetooth.BleSdkGoogleListActivity;
import com.lge.ble.bluetooth.BleSdkLgListActivity;
import com.lge.ble.bluetooth.BleSdkSamsungListActivity;
import com.lge.ble.bluetooth.BleSdkUtils;
import com.lge.fitness.R;
import com.lge.fitness.data.PersonalInfo;
import com.lge.fitness.data.RegistIntentConstant;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.dialog.CustomDialog;
import com.lge.fitness.dialog.DialogLoading;
import com.lge.fitness.minerva.MinervaActivity;
import com.lge.fitness.minerva.MinervaAlertDialog;
import com.lge.fitness.minerva.MinervaUtils;
import com.lge.fitness.minerva.service.CallbackParcel;
import com.lge.fitness.minerva.service.OnRequestCallback;
import com.lge.fitness.minerva.service.RequestParcel;
import com.lge.fitness.minerva.service.type.ReqType;
import com.lge.fitness.minerva.service.type.ResStatus;
import com.lge.fitness.server.Command;
import com.lge.fitness.server.EPMConnector;
import com.lge.fitness.server.EPMServerCommand;
import com.lge.fitness.server.ResponseListener;
import com.lge.fitness.server.ResultData;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.util.FsDebug;
import com.lge.fitness.util.HttpUtils;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.Util;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Minerva service replies to every request made here with this activity as callback arrive in
 * onRequestHandled; alert dialogs shown through showDialog report their OK press to
 * onMinervaAlertDismissOk.
 */
public class RegDeviceActivity extends MinervaActivity implements OnRequestCallback,
        RegistIntentConstant {

    /**
     * Request codes passed to startActivityForResult and routed by the switch in onActivityResult;
     * the three values must stay distinct.
     */
    private static final int REQUEST_SELECT_DEVICE = 1;

    private static final int REQUEST_ENABLE_BT = 2;

    private static final int REQUEST_BLUETOOTH_SETTINGS = 3;

    /**
     * Device-type values kept in mDeviceType, saved into PersonalInfo on Next, and passed to
     * ReqType.getReqOpen and MinervaUtils.isOpenDev.
     */
    private static final int SWITCH_BAND = 65536;

    private static final int SWITCH_EARPHONE = 131072;

    private TextView mTxtConnected;

    private ImageView mImgDeviceIcon;

    private LinearLayout mBefore;

    private LinearLayout mAfter;

    /**
     * True only after a pairing or open reply in onRequestHandled succeeds, or when PersonalInfo
     * arrives already marked; cleared when Bluetooth turns off or Previous is pressed.
     */
    private boolean mRegBand;

    private boolean mRegEarphone;

    /**
     * Selected tab; onCreate restores it from PersonalInfo and falls back to SWITCH_BAND when the
     * stored value is 0.
     */
    private int mDeviceType = SWITCH_BAND;

    private TextView mRegBandBtn;

    private ImageView mDeviceImage;

    private TextView mRegEarphoneBtn;

    private TextView mRegDeviceBodyText1;

    private TextView mRegDeviceBodyText2;

    private Button mRegDeviceSearchBtn;

    /**
     * Null when the platform has no Bluetooth adapter; onCreate requests profile proxies only when
     * it is non-null.
     */
    private BluetoothAdapter mBtAdapter = null;

    /**
     * Device from the most recent band selection or earphone lookup; onRequestHandled reads its
     * name and address when a reply succeeds.
     */
    private BluetoothDevice mDevice = null;

    private TextView mDeviceName = null;

    private TextView mAddress = null;

    private PersonalInfo mPersonalInfo = null;

    private DialogLoading mDialogLoading;

    /**
     * The band and earphone name/address pairs are what setUiStatus shows after registration; the
     * addresses are stored already wrapped in parentheses.
     */
    private String mBandName;

    private String mBandAddr;

    private String mHrmName;

    private String mHrmAddr;

    /**
     * Profile proxies arrive asynchronously through mBluetoothServiceListener and stay null until
     * then, so earphone connection checks can see null here early in the activity's life.
     */
    private BluetoothHeadset mBluetoothHeadset;

    private BluetoothA2dp mBluetoothA2dp;

    private final BluetoothProfile.ServiceListener mBluetoothServiceListener = new BluetoothProfile.ServiceListener() {
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            // The single listener serves both getProfileProxy calls from onCreate, so the profile
            // argument decides which field receives the proxy.
            if (BluetoothProfile.HEADSET == profile) {
                mBluetoothHeadset = (BluetoothHeadset)proxy;
            } else if (BluetoothProfile.A2DP == profile) {
                mBluetoothA2dp = (BluetoothA2dp)proxy;
            }
        }

        public void onServiceDisconnected(int profile) {
            // Clears only the headset proxy, whichever profile disconnected; the A2DP reference is
            // kept until onDestroy nulls it.
            mBluetoothHeadset = null;
        }
    };

    /**
     * Prompt shown when Bluetooth turns off; it is cancelled again if Bluetooth comes back on
     * while it is open.
     */
    private CustomDialog mCustomDialog;

    /**
     * Asks the system to enable Bluetooth. The REQUEST_ENABLE_BT result is ignored in
     * onActivityResult, so the screen reacts only through the state-change broadcast.
     */
    private View.OnClickListener mBtOnOkclickListenr = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            mCustomDialog.dismiss();
        }

    };

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only runs while this activity
     * exists.
     */
    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // The extra defaults to -1 when missing, which matches neither STATE_ON nor
                // STATE_OFF, so such broadcasts do nothing.
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
                    if (mCustomDialog != null)
                        mCustomDialog.cancel();
                } else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {

                    // Bluetooth going off drops both registrations so setUiStatus returns to the
                    // before-search layout and shows only the exit button.
                    mRegEarphone = false;
                    mRegBand = false;
                    setUiStatus();
                    mCustomDialog = new CustomDialog(RegDeviceActivity.this);
                    mCustomDialog.setTitle(R.string.bt_on_dialog_title);
                    mCustomDialog.setContent(R.string.bt_on_dialog_body);
                    // The negative button carries the OK label and the enable listener; the
                    // positive button, labelled cancel, gets no listener here.
                    mCustomDialog.setNegativeButton(R.string.select_ok);
                    mCustomDialog.setPositiveButton(R.string.select_cancel);
                    mCustomDialog.setNegativeListener(mBtOnOkclickListenr);
                    mCustomDialog.show();
                }
            }
        }
    };

    private View.OnClickListener mRegBandListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Switching tabs changes only which device the screen describes; each device's
            // registration flag is left as it is.
            mDeviceType = SWITCH_BAND;
            setUiStatus();
        }
    };

    private View.OnClickListener mRegEarphoneListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mDeviceType = SWITCH_EARPHONE;
            setUiStatus();
        }
    };

    private View.OnClickListener mPreviousListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clears the local flags and leaves for the main screen; PersonalInfo is not updated
            // on this path.
            mRegEarphone = false;
            mRegBand = false;
            goMainActivity();
        }
    };

    private View.OnClickListener mRegExitListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Disabling the view first stops a second tap from launching the main screen again
            // before finish takes effect.
            v.setClickable(false);
            goMainActivity();
        }
    };

    /**
     * Handles the GET_TERMS reply from goTermsPrivacyActivity. The loading dialog is dismissed at
     * once, then parsing runs on a worker thread, and navigation and error dialogs on the UI thread.
     */
    private ResponseListener mTermsPrivacy = new ResponseListener() {

        @Override
        public void onResultOK(final ResultData data) {
            // The loading dialog is dismissed before any parsing, so it is already gone while the
            // worker thread fetches term contents.
            if (mDialogLoading != null) {
                mDialogLoading.dismiss();
            }
            // HttpUtils.getContents may be called once per term, so parsing stays off the calling
            // thread; navigation and error dialogs are posted back with runOnUiThread.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    JSONObject jsonObj = data.getJsonObj();
                    try {
                        // A reply with neither "account" nor "error" shows nothing, and the Next
                        // button stays disabled from goTermsPrivacyActivity.
                        if (jsonObj.has("account")) {
                            JSONArray termList = jsonObj.getJSONObject("account").getJSONArray(
                                    "termsList");
                            // The terms arrays are sized to the list length so that index i below
                            // fills slot i.
                            mPersonalInfo.initTerms(termList.length());

                            String termsType;
                            String termsID;
                            String termsLang;
                            String termsSvcCode;
                            String agressTermsParam;
                            String content;
                            for (int i = 0; i < termList.length(); i++) {
                                termsType = termList.getJSONObject(i).getString("termsType");
                                termsID = termList.getJSONObject(i).getString("termsID");
                                termsLang = termList.getJSONObject(i).getString("termsLang");
                                termsSvcCode = termList.getJSONObject(i).getString("termsSvcCode");
                                content = null;

                                // "url" takes precedence over "detail"; an entry with neither key
                                // stores null content for that slot.
                                if (termList.getJSONObject(i).has("url")) {
                                    String url = termList.getJSONObject(i).getString("url");
                                    // puts the results of getting full URL
                                    // contents
                                    content = HttpUtils.getContents(url);
                                } else if (termList.getJSONObject(i).has("detail")) {
                                    String detail = termList.getJSONObject(i).getString("detail");
                                    content = detail;
                                }

                                // Joins four fields with colons, e.g. type "A", id "7", lang "en",
                                // code "S" gives "A:7:en:S".
                                agressTermsParam = termsType + ":" + termsID + ":" + termsLang
                                        + ":" + termsSvcCode;
                                mPersonalInfo.setAgreeTermsContentHtml(i, content);
                                mPersonalInfo.setAgreeTermsParam(i, agressTermsParam);
                            }
                            // PersonalInfo travels as a Serializable extra under the same key used
                            // by every screen here, and finish keeps Back from returning to this
                            // screen.
                            final Intent intent = new Intent(RegDeviceActivity.this,
                                    TermsPrivacyActivity.class);
                            intent.putExtra("key.personal.info", mPersonalInfo);
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    startActivity(intent);
                                    finish();
                                }
                            });
                        } else if (jsonObj.has("error")) {
                            showTermsError();
                        }
                    } catch (Exception e) {
                        showTermsError();
                    }
                }
            }).start();
        }

        @Override
        public void onResultError(ResultData data) {
            if (mDialogLoading != null) {
                mDialogLoading.dismiss();
            }
            // Re-enables Next, which goTermsPrivacyActivity disabled before sending the request.
            setNextClickable(true);
            Util.showErrorDialog(RegDeviceActivity.this, R.string.select_ok,
                    R.string.more_connecting_server_error);
        }
    };

    private View.OnClickListener mRegARoundListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // With no network only an alert appears and the button stays clickable, so the user
            // can retry.
            if (!Util.checkNetworkConnected(RegDeviceActivity.this)) {
                Util.toAlertBox(RegDeviceActivity.this, getResources().getString(
                        R.string.more_connecting_no_network));
            } else {
                // The view here is the title Next button, the same view setNextClickable toggles,
                // so the terms error paths make it clickable again.
                v.setClickable(false);
                // When this debug flag is on, the selections are not copied and PersonalInfo keeps
                // whatever it arrived with.
                if (!FsDebug.DEV_REGISTERED_DEVICE_BAND.isEnabled()) {
                    mPersonalInfo.setDeviceType(mDeviceType);
                    mPersonalInfo.setRegBand(mRegBand);
                    mPersonalInfo.setRegEarphone(mRegEarphone);
                    // Names and addresses are copied only for registered devices, so an
                    // unregistered device leaves its earlier values in PersonalInfo.
                    if (mRegBand) {
                        mPersonalInfo.setBandName(mBandName, mBandAddr);
                    }
                    if (mRegEarphone) {
                        mPersonalInfo.setEarphoneName(mHrmName, mHrmAddr);
                    }
                }

                // The route depends on where registration started: device-only registration from
                // login ends here with result code 2005, login sign-up goes to terms, and anything
                // else goes to country selection.
                if (mPersonalInfo.isRegisterDeviceFromLogin()) {
                    LoginUtil regDev = new LoginUtil(RegDeviceActivity.this, mPersonalInfo);
                    regDev.registerDevFromLogin();
                    setResult(2005);
                    finish();
                } else if (mPersonalInfo.isRegisterFromLogin()) {
                    // The callback opens the terms screen whatever isSuccess reports.
                    Util.requestServiceAuth(getApplicationContext(),
                            mPersonalInfo.getCountryCode(), new Util.ServiceAuthListener() {
                                @Override
                                public void onResult(boolean isSuccess) {
                                    goTermsPrivacyActivity();
                                }
                            });
                } else {
                    Intent intent = new Intent(RegDeviceActivity.this,
                            RegisterCountryActivity.class);
                    // Clears the country code before PersonalInfo is handed to the country screen.
                    mPersonalInfo.setCountryCode(null);
                    intent.putExtra("key.personal.info", mPersonalInfo);
                    startActivity(intent);
                    finish();
                }
            }
        }
    };

    private View.OnClickListener mRegSearchListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Bluetooth off only triggers the enable request; the search does not resume
            // afterward, so the user must tap search again.
            if (!mBtAdapter.isEnabled()) {
                LLog.i("", "onClick - BT not enabled yet");
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            } else {
                switch (mDeviceType) {
                    case SWITCH_BAND:
                        // Launch the DeviceListActivity to see
                        // devices
                        // and do scan
                        goSearchDevice();
                        break;
                    case SWITCH_EARPHONE:
                        // Earphones are paired in system settings; returning from there runs the
                        // lookup in the REQUEST_BLUETOOTH_SETTINGS branch.
                        Intent newIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                        startActivityForResult(newIntent, REQUEST_BLUETOOTH_SETTINGS);
                        break;
                    default:
                        LLog.e("", "wrong requst Code");
                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Writes 1 to shared-preference key 31 before super.onCreate runs.
        UserSharedPref.setInt(getApplication(), 31, 1);
        super.onCreate(savedInstanceState);
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        // Proxies are requested here but delivered later to mBluetoothServiceListener, and
        // onDestroy closes whichever ones arrived.
        if (mBtAdapter != null) {
            mBtAdapter.getProfileProxy(this, mBluetoothServiceListener, BluetoothProfile.HEADSET);
            mBtAdapter.getProfileProxy(this, mBluetoothServiceListener, BluetoothProfile.A2DP);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mIntentReceiver, filter);
        setContentView(R.layout.reg_device_activity);
        ((TextView)findViewById(R.id.titleTextView)).setText(R.string.reg_device_title);
        findViewById(R.id.indicating01).setBackgroundResource(R.drawable.top_cue_l_sel);
        // init must run before setUiStatus, because it fills the view fields that setUiStatus
        // writes to.
        init();

        // A missing extra yields a fresh PersonalInfo, so every later getter below works on
        // defaults.
        mPersonalInfo = (PersonalInfo)getIntent().getSerializableExtra(
                "key.personal.info");
        if (mPersonalInfo == null)
            mPersonalInfo = new PersonalInfo();
        // Hides the indicating06 step for registrations that start from login, device login or
        // Facebook.
        if (mPersonalInfo.isRegisterFromLogin() || mPersonalInfo.isRegisterDeviceFromLogin()
                || mPersonalInfo.isRegisterFromFacebook()) {
            TextView txtProfile = (TextView)findViewById(R.id.indicating06);
            txtProfile.setVisibility(View.GONE);
        }
        // Restores earlier choices so coming back to this screen shows devices already registered.
        mRegEarphone = mPersonalInfo.getRegEarphone();
        mRegBand = mPersonalInfo.getRegBand();

        mBandName = mPersonalInfo.getBandName();
        mBandAddr = mPersonalInfo.getBandAddr();
        mHrmName = mPersonalInfo.getEarphoneName();
        mHrmAddr = mPersonalInfo.getEarPhoneAddr();

        mDeviceType = mPersonalInfo.getDeviceType();
        if (mDeviceType == 0)
            mDeviceType = SWITCH_BAND;

        // Draws the restored state; this is the first setUiStatus call, made after all fields are
        // loaded.
        setUiStatus();
    }

    @Override
    protected void onResume() {
        // The locale is applied before super.onResume, so views refreshed during resume use the
        // stored language.
        Util.setLocaleByLanguage(this);
        super.onResume();
    }

    /**
     * Scans bonded devices for a fixed earphone name, keeping the last match but stopping at the
     * first connected one. With two matches A (not connected) then B (connected), mDevice ends as
     * B. If nothing matches, it returns false and mDevice keeps its old value.
     */
    private boolean hasPairingHrm() {
        boolean hasPairingHrm = false;
        Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
        // If there are paired devices
        if (pairedDevices.size() > 0) {
            // Loop through paired devices
            for (BluetoothDevice device : pairedDevices) {
                if ("LG Heart Rate Earphones".equals(device.getName())) {
                    hasPairingHrm = true;
                    if (MinervaUtils
                            .isConnectedHrm(mBluetoothHeadset, mBluetoothA2dp, device)) {
                        // A device object is rebuilt from the default adapter by address instead
                        // of reusing the bonded-set entry.
                        mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(
                                device.getAddress());
                        break;
                    } else {
                        mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(
                                device.getAddress());
                    }
                }
            }
        }

        // mDevice is always set when hasPairingHrm is true, so the null check only matters with no
        // match.
        if (hasPairingHrm && mDevice != null) {
            return true;
        } else {
            return false;
        }
    };

    /**
     * Checks only the headset profile: a null proxy, an empty list or no exact address string
     * match gives false.
     */
    public boolean isHrmConnected(String bTAddress) {
        List<BluetoothDevice> deviceList;
        if (mBluetoothHeadset != null) {
            deviceList = mBluetoothHeadset.getConnectedDevices();
            if (deviceList != null && deviceList.size() > 0) {
                for (BluetoothDevice device : deviceList) {
                    if (device.getAddress().equals(bTAddress)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Looks up the views and attaches the click listeners; the title Next button gets
     * mRegARoundListener.
     */
    private void init() {
        findViewById(R.id.title_previous_button).setOnClickListener(mPreviousListener);
        findViewById(R.id.title_next_button).setOnClickListener(mRegARoundListener);
        findViewById(R.id.btn_exit).setOnClickListener(mRegExitListener);
        mRegBandBtn = (TextView)findViewById(R.id.reg_bandBtn);
        mRegBandBtn.setOnClickListener(mRegBandListener);
        mImgDeviceIcon = (ImageView)findViewById(R.id.device_icon_img);
        mDeviceImage = (ImageView)findViewById(R.id.device_image);
        mRegEarphoneBtn = (TextView)findViewById(R.id.reg_earphoneBtn);
        mRegEarphoneBtn.setOnClickListener(mRegEarphoneListener);
        mRegDeviceBodyText1 = (TextView)findViewById(R.id.reg_device_body_text_1);
        mRegDeviceBodyText2 = (TextView)findViewById(R.id.reg_device_body_text_2);
        mRegDeviceSearchBtn = (Button)findViewById(R.id.reg_device_searchBtn);
        mRegDeviceSearchBtn.setOnClickListener(mRegSearchListener);

        mTxtConnected = (TextView)findViewById(R.id.reg_device_body_text_connected);
        mDeviceName = (TextView)findViewById(R.id.device_name);
        mAddress = (TextView)findViewById(R.id.device_address);
        mBefore = (LinearLayout)findViewById(R.id.before_search);
        mAfter = (LinearLayout)findViewById(R.id.after_search);

    }

    @Override
    protected void onDestroy() {
        mServiceKill = true;
        // Closes only the proxies that actually arrived, then drops both references so late reads
        // see null.
        if (mBtAdapter != null) {
            if (mBluetoothHeadset != null)
                mBtAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
            if (mBluetoothA2dp != null)
                mBtAdapter.closeProfileProxy(BluetoothProfile.A2DP, mBluetoothA2dp);
            mBluetoothHeadset = null;
            mBluetoothA2dp = null;
        }
        // Unregisters the receiver that onCreate registered; skipping this leaks the receiver.
        unregisterReceiver(mIntentReceiver);
        // Recycles the whole view tree before super.onDestroy.
        Util.RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
        super.onDestroy();
    }

    /**
     * true shows only the exit button; false shows Previous and Next instead. setUiStatus picks
     * the mode from the registration state.
     */
    public void isVisibleBtn(boolean isVisibleBtn) {
        if (isVisibleBtn) {
            findViewById(R.id.btn_exit).setVisibility(View.VISIBLE);
            findViewById(R.id.title_previous_button).setVisibility(View.INVISIBLE);
            findViewById(R.id.title_next_button).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.btn_exit).setVisibility(View.INVISIBLE);
            findViewById(R.id.title_previous_button).setVisibility(View.VISIBLE);
            findViewById(R.id.title_next_button).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Leaves through DummyActivity with extra_go 2004 and finishes this screen.
     */
    private void goMainActivity() {
        Intent intent = new Intent(getApplicationContext(), DummyActivity.class);
        intent.putExtra("extra_go", 2004);
        startActivity(intent);
        finish();
    };

    /**
     * goMainActivity already calls finish, and super.onBackPressed then finishes the same
     * activity.
     */
    @Override
    public void onBackPressed() {
        goMainActivity();
        super.onBackPressed();
    }

    /**
     * The debug flag picks between fetching terms from the server and filling four empty
     * placeholder terms locally.
     */
    private void goTermsPrivacyActivity() {
        if (FsDebug.DEV_CONECT_SERVER.isEnabled()) {
            // A non-cancelable loading dialog and a disabled Next button block repeat requests
            // until mTermsPrivacy reports back.
            mDialogLoading = new DialogLoading(this);
            mDialogLoading.setCancelable(false);
            mDialogLoading.show();
            setNextClickable(false);

            // The request is sent from a new thread; its reply is delivered to mTermsPrivacy.
            Thread thread = new Thread() {
                public void run() {
                    Bundle bundle = new Bundle();
                    bundle.putString("req_cond", "003");
                    EPMConnector conn = EPMConnector.getInstance(getApplicationContext());
                    Command cmd = new Command(EPMServerCommand.GET_TERMS, bundle, mTermsPrivacy);
                    // The country code set by the service-auth step goes with the terms request.
                    cmd.getCommand().setCountryCode(mPersonalInfo.getCountryCode());
                    conn.request(cmd);
                    super.run();
                }
            };
            thread.start();
        } else {
            // Offline path: four slots with empty content and no params, then straight to the
            // terms screen.
            String content = "";
            mPersonalInfo.initTerms(4);
            mPersonalInfo.setAgreeTermsContentHtml(0, content);
            mPersonalInfo.setAgreeTermsContentHtml(1, content);
            mPersonalInfo.setAgreeTermsContentHtml(2, content);
            mPersonalInfo.setAgreeTermsContentHtml(3, content);

            Intent intent = new Intent(RegDeviceActivity.this, TermsPrivacyActivity.class);
            intent.putExtra("key.personal.info", mPersonalInfo);
            startActivity(intent);
            finish();
        }
    }

    private void setNextClickable(boolean isClial) {
        findViewById(R.id.title_next_button).setClickable(isClial);
    }

    /**
     * Safe to call from the terms worker thread, because both UI steps are posted with
     * runOnUiThread.
     */
    private void showTermsError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setNextClickable(true);
                Util.showErrorDialog(RegDeviceActivity.this, R.string.select_ok,
                        R.string.more_connecting_server_error);
            }
        });
    }

    /**
     * Picks one of three list activities by the supportedBle value 0, 1 or 2; any other value
     * launches nothing and the search button does nothing.
     */
    private void goSearchDevice() {
        Intent newIntentBLE = null;
        if (BleSdkUtils.supportedBle() == 0) { // GOOGLE_BLE
            newIntentBLE = new Intent(RegDeviceActivity.this, BleSdkGoogleListActivity.class);
        } else if (BleSdkUtils.supportedBle() == 1) { // SAMSUNG_BLE
            newIntentBLE = new Intent(RegDeviceActivity.this, BleSdkSamsungListActivity.class);
        } else if (BleSdkUtils.supportedBle() == 2) { // LG_BLE
            newIntentBLE = new Intent(RegDeviceActivity.this, BleSdkLgListActivity.class);
        }
        if (newIntentBLE != null) {
            // The list is always told to look for a band, whatever tab is selected.
            newIntentBLE.putExtra("DeviceType", SWITCH_BAND);
            startActivityForResult(newIntentBLE, REQUEST_SELECT_DEVICE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_SELECT_DEVICE:
                // A successful pick returns the address and name as strings under the platform's
                // EXTRA_DEVICE and EXTRA_NAME keys.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String deviceAddress = data
                            .getStringExtra(BluetoothDevice.EXTRA_DEVICE);
                    String deviceName = data
                            .getStringExtra(BluetoothDevice.EXTRA_NAME);
                    // getRemoteDevice throws IllegalArgumentException for a null or malformed
                    // address string.
                    mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceAddress);
                    // If a device of this type is already open, pairing is retried with the picked
                    // name and address; otherwise an open request starts the open, init, pairing
                    // chain in onRequestHandled.
                    if (MinervaUtils.isOpenDev(mDeviceType, this)) {

                        showDialog(ReqType.DEV_BAND_PAIRING, -1, null);
                        RequestParcel parcel = new RequestParcel();

                        Intent intent = new Intent();
                        Bundle b = new Bundle();
                        b.putString("devName", deviceName);
                        b.putString("devAddr", deviceAddress);
                        intent.putExtras(b);
                        parcel.intent = intent;
                        getMinervaService().requestDevCommandParcel(this,
                                ReqType.DEV_BAND_RETRY_PAIRING, parcel);
                    } else {
                        getMinervaService().requestDevOpen(this, ReqType.getReqOpen(mDeviceType),
                                deviceName, deviceAddress);
                    }
                } else if (data != null
                        && data.getIntExtra("extra_time_out", 0) == 1) {
                    showDialog(ReqType.DEV_BAND_DEVICE_OPEN, ResStatus.RES_DEV_NO_SEARCH, this);
                }
                break;
            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth
                // returns
                break;
            case REQUEST_BLUETOOTH_SETTINGS:
                // Runs whatever result code settings returned; only the paired and connected state
                // found afterward matters.
                boolean hasPairingHrm = hasPairingHrm();
                if (hasPairingHrm
                        && MinervaUtils.isConnectedHrm(mBluetoothHeadset, mBluetoothA2dp,
                                mDevice)) {
                    // Reopen if an earphone device is already open, otherwise open, both using the
                    // device hasPairingHrm found.
                    if (MinervaUtils.isOpenDev(SWITCH_EARPHONE, this)) {
                        RequestParcel parcel = new RequestParcel();
                        Intent intent = new Intent();
                        Bundle b = new Bundle();
                        b.putString("devName", mDevice.getName());
                        b.putString("devAddr", mDevice.getAddress());
                        intent.putExtras(b);
                        parcel.intent = intent;
                        getMinervaService().requestDevCommandParcel(this,
                                ReqType.DEV_MERCURY_DEVICE_REOPEN, parcel);
                    } else {
                        getMinervaService().requestDevOpen(this, ReqType.DEV_MERCURY_DEVICE_OPEN,
                                mDevice.getName(), mDevice.getAddress());
                    }
                } else {
                    // No matching bonded or connected earphone: pressing OK on this dialog reopens
                    // Bluetooth settings.
                    showDialog(ReqType.DEV_MERCURY_DEVICE_OPEN, ResStatus.RES_DEV_NO_SEARCH, this);
                }
                break;
            default:
                LLog.e("", "wrong requst Code");
                break;
        }
    }

    /**
     * Queries the device-info table for rows whose dev_address equals this device's address; any
     * row gives true, while a null cursor or zero rows give false. The cursor is closed before
     * returning.
     */
    public boolean existDeviceAddressFromFitnessDB(BluetoothDevice device) {
        boolean isDeviceExist = false;
        Cursor cursor = null;
        String devAddressStr = device.getAddress();

        cursor = getContentResolver().query(FitnessDb.DevInfoTable.CONTENT_URI, null, "dev_address=?",
                new String[] {
                    devAddressStr
                }, null);

        if (cursor != null) {
            if (cursor.getCount() > 0)
                isDeviceExist = true;
            cursor.close();
        }
        return isDeviceExist;
    }

    @Override
    public void onRequestHandled(int serviceId, int requestId, CallbackParcel p) {
        // Each step of the band flow starts the next one; reply types not listed here are ignored.
        switch (p.reqType) {
            case ReqType.DEV_BAND_DEVICE_OPEN:
                // Band init is requested 1000 ms after the open reply, on a handler for this
                // thread.
                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        getMinervaService().requestDevCommand(RegDeviceActivity.this,
                                ReqType.DEV_BAND_INIT);
                    }
                }, 1000);
                break;
            case ReqType.DEV_BAND_INIT:
                // The pairing dialog appears at once, and the pairing command follows 500 ms
                // later.
                showDialog(ReqType.DEV_BAND_PAIRING, -1, null);
                Handler handler1 = new Handler();
                handler1.postDelayed(new Runnable() {
                    public void run() {
                        getMinervaService().requestDevCommand(RegDeviceActivity.this,
                                ReqType.DEV_BAND_PAIRING);
                    }
                }, 500);
                break;

            case ReqType.DEV_BAND_RETRY_PAIRING:
            case ReqType.DEV_BAND_PAIRING:
                // Both pairing kinds close the dialog first; failure then shows a status dialog
                // whose OK may restart the search.
                cancelDialog();

                if (p.success) {
                    mRegBand = true;
                    mBandName = mDevice.getName();
                    // BluetoothDevice.toString gives the hardware address, so this stores text
                    // such as "(00:11:22:33:44:55)".
                    mBandAddr = "(" + mDevice + ")";
                    setUiStatus();
                } else {
                    showDialog(p.reqType, p.statusCode, this);
                }
                break;
            case ReqType.DEV_MERCURY_DEVICE_OPEN:
            case ReqType.DEV_MERCURY_DEVICE_REOPEN:
            case ReqType.DEV_MERCURY_RECONNECT:
                // Earphone open failures leave the flag unchanged and show no dialog.
                if (p.success) {
                    mRegEarphone = true;
                    mHrmName = mDevice.getName();
                    mHrmAddr = "(" + mDevice + ")";
                    setUiStatus();
                }
                break;
        }
    }

    /**
     * Draws the selected tab: that tab's button is disabled and highlighted, and the before or
     * after panel shows depending on that device's registration flag.
     */
    private void setUiStatus() {
        if (mDeviceType == SWITCH_BAND) {
            mRegBandBtn.setEnabled(false);
            mRegEarphoneBtn.setEnabled(true);
            mDeviceImage.setBackgroundResource(R.drawable.img_connect_band);
            mRegBandBtn.setBackgroundResource(R.drawable.tab_connect_l_s);
            mRegEarphoneBtn.setBackgroundResource(R.drawable.tab_connect_r_n);
            mRegDeviceBodyText1.setText(R.string.reg_device_reg_band_body_text);
            mRegDeviceBodyText2.setText(R.string.reg_device_reg_body_sub_text);
            mRegDeviceSearchBtn.setText(R.string.reg_device_reg_device_search_btntext);

            if (!mRegBand) {
                mBefore.setVisibility(View.VISIBLE);
                mAfter.setVisibility(View.INVISIBLE);
            } else {
                mBefore.setVisibility(View.INVISIBLE);
                mAfter.setVisibility(View.VISIBLE);

                mImgDeviceIcon.setBackgroundResource(R.drawable.icon_band_s);
                mDeviceName.setText(mBandName);
                mAddress.setText(mBandAddr);
                mTxtConnected.setText(R.string.reg_device_reg_band_body_text_connected);
            }

        } else { // EARPHONE
            mRegBandBtn.setEnabled(true);
            mRegEarphoneBtn.setEnabled(false);
            mDeviceImage.setBackgroundResource(R.drawable.img_connect_ear);
            mRegBandBtn.setBackgroundResource(R.drawable.tab_connect_l_n);
            mRegEarphoneBtn.setBackgroundResource(R.drawable.tab_connect_r_s);
            mRegDeviceBodyText1.setText(R.string.reg_device_reg_earphone_body_text);
            mRegDeviceBodyText2.setText(R.string.reg_device_reg_earphone_body_sub_text);
            mRegDeviceSearchBtn.setText(R.string.reg_device_reg_device_search_device_btntext);
            if (!mRegEarphone) {
                mBefore.setVisibility(View.VISIBLE);
                mAfter.setVisibility(View.INVISIBLE);
                // Shared-preference key 30 is written only while the earphone tab is drawn, false
                // here and true when registered.
                UserSharedPref.setBoolean(getApplication(), 30, false);
            } else {
                mBefore.setVisibility(View.INVISIBLE);
                mAfter.setVisibility(View.VISIBLE);

                mTxtConnected.setText(R.string.hrm_connected);
                mDeviceName.setText(mHrmName);
                mImgDeviceIcon.setBackgroundResource(R.drawable.icon_earphone_m_s);
                mAddress.setText(mHrmAddr);
                UserSharedPref.setBoolean(getApplication(), 30, true);
            }
        }

        // Previous and Next appear once any device is registered or the debug flag is on;
        // otherwise only exit shows.
        if (FsDebug.DEV_REGISTERED_DEVICE_BAND.isEnabled() ||mRegBand || mRegEarphone) {
            isVisibleBtn(false);
        } else {
            isVisibleBtn(true);
        }
    }

    @Override
    public void onMinervaAlertDismissOk(Dialog dialog, Object extra) {
        // Statuses not listed here are dismissed with no follow-up.
        switch (((MinervaAlertDialog)dialog).getResStatus()) {
            case ResStatus.RES_BAND_LINK_LOSS:
            // Status codes 1012 and 103 are handled the same as band link loss, by searching
            // again.
            case 1012:
            case 103:
                goSearchDevice();
                break;
            // A time-out repeats the search for the current tab: the band list or Bluetooth
            // settings.
            case ResStatus.RES_DEV_NO_SEARCH: // time out
                if (mDeviceType == SWITCH_BAND) {
                    goSearchDevice();
                } else {
                    Intent newIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                    startActivityForResult(newIntent, REQUEST_BLUETOOTH_SETTINGS);
                }
                break;
        }
    }

    /**
     * The sync hooks required by MinervaActivity do nothing on this screen.
     */
    @Override
    protected void onSyncMsg(boolean syncMsg) {
    }

    @Override
    protected void onRetrySync() {
    }

    @Override
    protected void onSyncWrongId() {
    }
}

/*
 * Shows a dialog for one device type that reports whether it is registered and connected, and lets
 * the user pair, connect, disconnect or add a new device. The state shown comes from the
 * device-info provider row for mDeviceType. That row is reread whenever the Minerva service
 * reports a connection change or finishes a request. Buttons start device list activities or the
 * earphone registration dialog, and list results return through onActivityResult as open or
 * reconnect requests. Results arrive in onRequestHandled, which chains the band setup steps with
 * delayed runnables on mHandler and routes failures to alerts whose OK and Cancel callbacks retry
 * or search again.
 */
package com.lge.fitness.bluetooth;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.ble.bluetooth.BleSdkGoogleListActivity;
import com.lge.ble.bluetooth.BleSdkLgListActivity;
import com.lge.ble.bluetooth.BleSdkSamsungListActivity;
import com.lge.ble.bluetooth.BleSdkUtils;
import com.lge.fitness.R;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.dialog.BandInitDialogFragment;
import com.lge.fitness.dialog.CustomDialog;
import com.lge.fitness.main.MainMenuActivity;
import com.lge.fitness.main.workout.WorkoutUtil;
import com.lge.fitness.minerva.MinervaActivity;
import com.lge.fitness.minerva.MinervaAlertDialog;
import com.lge.fitness.minerva.MinervaDialogFragment;
import com.lge.fitness.minerva.MinervaUtils;
import com.lge.fitness.minerva.service.CallbackParcel;
import com.lge.fitness.minerva.service.OnRequestCallback;
import com.lge.fitness.minerva.service.RequestParcel;
import com.lge.fitness.minerva.service.monitor.OnDevEventListener;
import com.lge.fitness.minerva.service.type.ReqType;
import com.lge.fitness.minerva.service.type.ResStatus;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.Util;

import java.util.Set;

/**
 * The fragment is both requester and listener: it passes itself to the service as the
 * OnRequestCallback. It also passes itself as the last argument of showDialog wherever an alert's
 * answer should lead to a retry, so those answers return to onMinervaAlertDismissOk and
 * onMinervaAlertDismissCancel.
 */
public class DialogDevConnect extends MinervaDialogFragment implements
        OnRequestCallback, OnDevEventListener,
        MinervaAlertDialog.OnMinervaDialogDismissListener {
    private final static String TAG = "DialogDevConnect";
    private BluetoothAdapter mBtAdapter = null;
    private TextView mDialogDeviceTitle;
    private static final int CONNECT = 1;
    /**
     * Current UI state, one of STATE_READY, HRP_PROFILE_CONNECTED or HRP_PROFILE_DISCONNECTED.
     * Within this class it is assigned only through setUiState(int), and the click listeners read
     * it to choose between connecting, disconnecting and searching.
     */
    public int mState = HRP_PROFILE_DISCONNECTED;
    /**
     * Created in onCreateDialog and used to post the band setup runnables; onDismiss removes them
     * from it, so it must exist before the dialog is dismissed.
     */
    private Handler mHandler;
    private TextView mFirmwareVersion;
    private ImageView mDeviceIconImg;
    private ImageView mDeviceDisconnectIconImg;
    private ImageView mDeviceAddIconImg;
    private LinearLayout mAlreayDeviceConnectedWrapper;
    private RelativeLayout mPopupBody;
    private LinearLayout mPopupTail;
    private CustomDialog mCustomDialog;

    private ImageView mCloseDialog;
    private Button mDeviceConnectPairing;
    private Button mDeviceConnectDisconnect;
    private TextView mDeviceConnectState;
    private Button mDeviceConnectAddNew;
    /**
     * Most recent earphone registration dialog; onDismiss closes it together with this dialog.
     */
    DialogRegisterEarphone regHrmDialog;

    /**
     * Device type this dialog is about. It is the provider query key, the title index source and
     * the selector for every request sent to the service.
     */
    private int mDeviceType;
    /**
     * Address and name of the last chosen device, set by goSearch or onActivityResult and reused
     * by onRequestHandled when a band open result must become a reconnect.
     */
    String devAddr;
    String devName;

    private TextView mAlreayDeviceConnected;
    private RelativeLayout mLayZephyrTitle;
    /**
     * Header titles indexed by the type bits of mDeviceType; setTitle derives the index.
     */
    private int[] arryTitle = {
            R.string.more_connecting_device_band,
            R.string.more_connecting_device_earphone,
            R.string.popup_polar_title,
            R.string.more_connecting_device_zephyr,
            R.string.more_band_disconnect_popup_title};

    /**
     * UI states switched on in setUiState(); a value outside these three leaves every view
     * unchanged because the switch has no default.
     */
    private static final int STATE_READY = 22;
    private static final int HRP_PROFILE_CONNECTED = 20;
    private static final int HRP_PROFILE_DISCONNECTED = 21;

    public final int HRP_CONNECT_MSG = 1;
    public final int HRP_DISCONNECT_MSG = 2;
    public final int HRP_READY_MSG = 3;
    public final int HRP_VALUE_MSG = 4;

    /**
     * Request code for the device list activities, matched in onActivityResult.
     */
    private static final int REQUEST_CONNECT_DEVICE_INSECURE = 1;
    private static final int REQUEST_ENABLE_BT = 2;

    /**
     * Each runnable is kept as one instance so that onDismiss can cancel a pending post with
     * removeCallbacks; a new Runnable built at each post could not be removed that way.
     */
    private PairingRunable mPairingRunable = new PairingRunable();
    private SyncRunable mSyncRunable = new SyncRunable();
    private InitRunable mInitRunable = new InitRunable();

    private static final String KEY_DEVICE_TYPE = "dev_type";

    /**
     * Used when the framework recreates the fragment; mDeviceType then starts at 0 until
     * onCreateDialog restores it from the saved state.
     */
    public DialogDevConnect() {
    }

    /**
     * The type is held only in a field, not in fragment arguments, so onSaveInstanceState is what
     * carries it across recreation.
     */
    public DialogDevConnect(int devType) {
        mDeviceType = devType;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with the restore at the top of onCreateDialog under the same key.
        outState.putInt(KEY_DEVICE_TYPE, mDeviceType);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Restored before anything reads mDeviceType; a missing key keeps the current value.
        if (savedInstanceState != null) {
            mDeviceType = savedInstanceState.getInt(KEY_DEVICE_TYPE, mDeviceType);
        }
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.device_connect_activity, null);
        // getDefaultAdapter returns null on hardware without Bluetooth; isPairingEarphone checks
        // for that case.
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        mHandler = new Handler();
        // Order matters: views must exist before the listeners, title and status are applied.
        // setConnectStatus must also run before the firmware check below, because that check reads
        // the mState it sets.
        initView(view);
        initListener();
        setTitle();
        setConnectStatus(mDeviceType);

        mDialog = new Dialog(getActivity(), R.style.Dialog);
        mDialog.setContentView(view);

        // The firmware label is filled only when the earphone or band is connected. The earphone
        // version is requested from the device and arrives later in onRequestHandled, while the
        // band version is read from preferences at once.
        if (mDeviceType == BleSdkUtils.DEV_DEVICE_MERCURY) {
            if (mState == HRP_PROFILE_CONNECTED) {
                showMercuryFirmwareVersion(true);
            } else {
                showMercuryFirmwareVersion(false);
            }
        } else if (mDeviceType == BleSdkUtils.DEV_DEVICE_BAND) {
            if (mState == HRP_PROFILE_CONNECTED) {
                showBandFirmwareVersion(true);
            } else {
                showBandFirmwareVersion(false);
            }
        }
        return mDialog;
    }

    private void setTitle() {
        // Masks the type bits of mDeviceType, shifts them down by 16 and subtracts one. A masked
        // value of 1 picks the first title and 5 picks the last; a value of 0 or above 5 throws
        // ArrayIndexOutOfBoundsException.
        mDialogDeviceTitle.setText(arryTitle[((mDeviceType & BleSdkUtils.DEV_REQUEST_DEVICE_TYPE_MASK) >> 16) - 1]);
    }

    /**
     * set Text Connect Status
     */
    private void setConnectStatus(int devType) {
        // Reads the provider rows whose dev_type equals the given value and uses only the first
        // one. Example: is_register 1 with is_connect 0 gives HRP_PROFILE_DISCONNECTED, while
        // is_register 0 gives STATE_READY whatever is_connect holds.
        Cursor infoCursor = getActivity().getContentResolver().query(
                FitnessDb.DevInfoTable.CONTENT_URI,
                null,
                "dev_type=" + devType,
                null, null
        );

        // A null cursor or no rows means nothing is recorded for this type, which is shown as not
        // paired; the cursor is still closed when it exists.
        if (infoCursor == null || infoCursor.getCount() == 0) {
            if (infoCursor != null) {
                infoCursor.close();
            }
            setUiState(STATE_READY);
            return;
        }

        infoCursor.moveToFirst();
        if (infoCursor.getInt(infoCursor.getColumnIndexOrThrow("is_register")) == 1) {
            setUiState(infoCursor.getInt(infoCursor.getColumnIndexOrThrow("is_connect")) == 1
                    ? HRP_PROFILE_CONNECTED
                    : HRP_PROFILE_DISCONNECTED);
        } else {
            setUiState(STATE_READY);
        }

        infoCursor.close();
    }

    private void initListener() {
        // The pairing and add-new buttons share one listener, which tells them apart by mState
        // rather than by the clicked view.
        mDeviceConnectPairing.setOnClickListener(mPairingListener);
        mDeviceConnectDisconnect.setOnClickListener(mConnectDisconnectListenr);
        mDeviceConnectAddNew.setOnClickListener(mPairingListener);
        mCloseDialog.setOnClickListener(mCloseDialogListener);
    }

    /**
     * close dialog
     */
    private View.OnClickListener mCloseDialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((MainMenuActivity) getActivity()).updateTabMenu();

            dismiss();
        }
    };

    /**
     * Handed to the earphone registration dialog; its OK result carries the chosen
     * BluetoothDevice, or null when nothing was found.
     */
    private OnDialogDimissListener mDialogDismissListener = new OnDialogDimissListener() {
        public void onDismissOk(Dialog dialog, Object obj) {
            // Nothing is sent once the host is gone or already reports an earphone connection.
            if (getActivity() == null || ((MinervaActivity) getActivity()).isEarphoneConnect()) {
                return;
            }

            BluetoothDevice devie = (BluetoothDevice) obj;
            if (devie != null) {
                // An earphone already opened in the service is reconnected with its name and
                // address in the parcel. Otherwise it is opened first, and onRequestHandled turns
                // DEV_MERCURY_DEVICE_OPEN into a connect.
                if (MinervaUtils.isOpenDev(BleSdkUtils.DEV_DEVICE_MERCURY, getActivity())) {
                    RequestParcel parcel = new RequestParcel();
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("devName", devie.getName());
                    bundle.putString("devAddr", devie.getAddress());
                    intent.putExtras(bundle);
                    parcel.intent = intent;
                    int ret = getMinervaService().requestDevCommandParcel(DialogDevConnect.this,
                            ReqType.DEV_MERCURY_RECONNECT, parcel);
                    // A negative return means the service did not take the request. The progress
                    // dialog is shown only for an accepted request, and the reconnect result in
                    // onRequestHandled cancels it.
                    if (ret > -1) {
                        getMinervaActivity().showDialog(ReqType.DEV_MERCURY_RECONNECT, -1, null);
                    }
                } else {
                    getMinervaService().requestDevOpen(DialogDevConnect.this,
                            ReqType.DEV_MERCURY_DEVICE_OPEN, devie.getName(), devie.getAddress());
                }
            } else {
                // No device: the alert carries RES_DEV_NO_SEARCH, and its OK press runs goSearch
                // again through onMinervaAlertDismissOk.
                getMinervaActivity().showDialog(ReqType.DEV_MERCURY_DEVICE_OPEN, ResStatus.RES_DEV_NO_SEARCH,
                        DialogDevConnect.this);
            }
        }

        public void onDismissCancel(Dialog dialog) {
        }

        public void onDismiss(Dialog dialog) {
        }
    };
    /**
     * Initialize View
     */
    private void initView(View view) {
        mDialogDeviceTitle = (TextView) view.findViewById(R.id.text_header_title);
        mDeviceConnectState = (TextView) view.findViewById(R.id.text_connect);
        mDeviceConnectPairing = (Button) view.findViewById(R.id.button_pairing);
        mLayZephyrTitle = (RelativeLayout) view.findViewById(R.id.layout_zephyr_title);

        mDeviceConnectDisconnect = (Button) view.findViewById(R.id.button_disconnect);
        mDeviceConnectAddNew = (Button) view.findViewById(R.id.button_add_new);

        mCloseDialog = (ImageView) view
                .findViewById(R.id.img_header_close);
        mDeviceIconImg = (ImageView) view
                .findViewById(R.id.device_icon_img);
        mDeviceDisconnectIconImg = (ImageView) view
                .findViewById(R.id.device_disconnect_icon_img);
        mDeviceAddIconImg = (ImageView) view.findViewById(R.id.device_add_icon_img);

        mFirmwareVersion = (TextView) view.findViewById(R.id.text_firmware);
        mPopupBody = (RelativeLayout) view.findViewById(R.id.popup_body);
        mPopupTail = (LinearLayout) view.findViewById(R.id.popup_tail);
        mAlreayDeviceConnectedWrapper = (LinearLayout) view
                .findViewById(R.id.already_device_connected_wrapper_ll);

        // The stub receives a per-type description layout and is inflated when it is made visible
        // at the end.
        ViewStub deviceDescStub = (ViewStub) view.findViewById(R.id.device_description_stub);

        mLayZephyrTitle.setVisibility(View.GONE);
        mDialogDeviceTitle.setVisibility(View.VISIBLE);
        mAlreayDeviceConnectedWrapper.setVisibility(View.GONE);


        // Each known type picks its description layout. For the earphone type, an already bonded
        // earphone relabels the pairing button with the register text.
        if (mDeviceType == BleSdkUtils.DEV_DEVICE_BAND) {
            mDeviceIconImg.setBackgroundResource(R.drawable.icon_connect_band_s);
            deviceDescStub.setLayoutResource(R.layout.device_connect_desc_band);
        } else if (mDeviceType == BleSdkUtils.DEV_DEVICE_MERCURY) {
            deviceDescStub.setLayoutResource(R.layout.device_connect_desc_mercury);
            if (isPairingEarphone()) {
                mDeviceConnectPairing.setText(R.string.earphone_register);
            }
        } else if (mDeviceType == BleSdkUtils.DEV_DEVICE_POLAR) {
            deviceDescStub.setLayoutResource(R.layout.device_connect_desc_polar);
        } else if (mDeviceType == BleSdkUtils.DEV_DEVICE_ZEPHYR) {
            deviceDescStub.setLayoutResource(R.layout.device_connect_desc_zephyr);
            mLayZephyrTitle.setVisibility(View.VISIBLE);
            mDialogDeviceTitle.setVisibility(View.GONE);
        } else if (mDeviceType == 327680) {
            mPopupBody.setVisibility(View.GONE);
            mPopupTail.setVisibility(View.GONE);
            mAlreayDeviceConnectedWrapper.setVisibility(View.VISIBLE);
            return;
        }

        // Making a ViewStub visible inflates the layout chosen above.
        deviceDescStub.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true at the first bonded device whose name equals the fixed earphone name, or whose
     * name trimmed by MinervaUtils.trimString equals the fixed code. Returns false without an
     * adapter or when nothing matches.
     */
    private boolean isPairingEarphone() {
        if (mBtAdapter == null)
            return false;
        Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();

        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                if ("LG Heart Rate Earphones".equals(device.getName())
                        || MinervaUtils.trimString(device.getName(), 3, 7, 10).equals(
                        "FR74")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Set Ui
     *
     * @param state
     */
    private void setUiState(int state) {
        // Stores the state first because setUiState() works only from mState.
        mState = state;
        setUiState();
    }

    private void setUiState() {
        LLog.d(TAG, "... setUiState.mState" + mState);

        // Connected shows only the device icon, with Disconnect and Add new. Disconnected shows
        // only the disconnected icon, with the same two buttons. Ready shows the add icon and the
        // pairing button alone. The band type uses band icons and every other type uses earphone
        // icons.
        switch (mState) {
            case HRP_PROFILE_CONNECTED:
                mDeviceDisconnectIconImg.setVisibility(View.INVISIBLE);
                mDeviceAddIconImg.setVisibility(View.INVISIBLE);

                if (mDeviceType == BleSdkUtils.DEV_DEVICE_BAND) {
                    mDeviceIconImg.setBackgroundResource(R.drawable.icon_connect_band_s);
                } else {
                    mDeviceIconImg.setBackgroundResource(R.drawable.icon_connect_ear_s);
                }
                mDeviceIconImg.setVisibility(View.VISIBLE);

                mDeviceConnectPairing.setVisibility(View.GONE);

                mDeviceConnectDisconnect.setVisibility(View.VISIBLE);
                mDeviceConnectAddNew.setVisibility(View.VISIBLE);

                // This one button toggles its label between disconnect and connect;
                // mConnectDisconnectListenr acts on mState, not on the label.
                mDeviceConnectDisconnect.setText(R.string.disconnect);
                mDeviceConnectState.setText(R.string.connected);
                break;

            case HRP_PROFILE_DISCONNECTED:
                mDeviceDisconnectIconImg.setVisibility(View.VISIBLE);

                if (mDeviceType == BleSdkUtils.DEV_DEVICE_BAND) {
                    mDeviceDisconnectIconImg.setBackgroundResource(R.drawable.icon_connect_band_n);
                } else {
                    mDeviceDisconnectIconImg.setBackgroundResource(R.drawable.icon_connect_ear_n);
                }

                mDeviceAddIconImg.setVisibility(View.INVISIBLE);
                mDeviceIconImg.setVisibility(View.INVISIBLE);

                mDeviceConnectPairing.setVisibility(View.GONE);
                mDeviceConnectDisconnect.setVisibility(View.VISIBLE);
                mDeviceConnectAddNew.setVisibility(View.VISIBLE);

                mDeviceConnectDisconnect.setText(R.string.connect);
                mDeviceConnectState.setText(R.string.not_connected);
                break;

            case STATE_READY:
                mDeviceDisconnectIconImg.setVisibility(View.GONE);
                mDeviceAddIconImg.setVisibility(View.VISIBLE);

                mDeviceIconImg.setVisibility(View.INVISIBLE);

                mDeviceConnectPairing.setVisibility(View.VISIBLE);
                // Disconnect and Add new are gone in this state, so the pairing button is the only
                // way to start a search.
                mDeviceConnectState.setText(R.string.no_pairing);

                mDeviceConnectDisconnect.setVisibility(View.GONE);
                mDeviceConnectAddNew.setVisibility(View.GONE);
                break;
        }
    }

    private void showMercuryFirmwareVersion(boolean show) {
        if (show) {
            // Asks the earphone for its version. The answer arrives in onRequestHandled under
            // DEV_MERCURY_FIRMWARE_VER and is shown there.
            getMinervaService().requestDevCommand(DialogDevConnect.this, ReqType.DEV_MERCURY_FIRMWARE_VER);
        } else {
            mFirmwareVersion.setText("");
        }
    }

    private void showBandFirmwareVersion(boolean show) {
        if (show) {
            // Reads the stored band version from user preferences under key 43 and shows it with a
            // v prefix, so a stored 1.2 displays as (v1.2).
            String version = UserSharedPref.getStringValue(getActivity(),
                    43);
            mFirmwareVersion.setText("(v" + version + ")");
        } else {
            mFirmwareVersion.setText("");
        }
    }

    private void showEarphoneRegDialog(int layStatus) {
        // Removes any earlier dialog with the same tag in the same transaction, then shows a new
        // one, so repeated calls leave a single registration dialog. Callers pass layStatus 0 from
        // goSearch and when no earphone is bonded, 1 when one is bonded, and 2 from the disconnect
        // path.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(
                "earphone_reg_dialog");

        if (prev != null) {
            ft.remove(prev);
        }
        regHrmDialog = new DialogRegisterEarphone();
        regHrmDialog.setLayoutStatus(layStatus);
        // The OK result of the registration dialog comes back through mDialogDismissListener.
        regHrmDialog.setDialogOnDismissListener(this.mDialogDismissListener);
        regHrmDialog.show(ft, "earphone_reg_dialog");
    }

    /**
     * called pairing button's click event
     */
    private View.OnClickListener mPairingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With Bluetooth off, the user is asked to enable it instead of searching.
            if (mBtAdapter.isEnabled() == false) {
                showRequestEanbleBt();
            } else {
                // A connected band in the middle of a workout is left alone; only an information
                // popup is shown.
                if (mDeviceType == BleSdkUtils.DEV_DEVICE_BAND &&
                        MinervaUtils.isConnect(getActivity(), BleSdkUtils.DEV_DEVICE_BAND) &&
                        WorkoutUtil.isWorkoutIng(getActivity())) {
                    Util.bandWorkingInfoPopup(getActivity());
                } else {
                    // Add new while connected: disconnect first, then search after 1000 ms. The
                    // button stays unclickable meanwhile, so a second tap cannot queue another
                    // disconnect and search.
                    if (mState == HRP_PROFILE_CONNECTED) {
                        mDeviceConnectAddNew.setClickable(false);
                        getMinervaService().requestDevCommand(
                                DialogDevConnect.this,
                                ReqType.getReqDisconnect(mDeviceType));
                        // A new Handler is used rather than mHandler, so onDismiss does not cancel
                        // this post. goSearch returns early by itself if the activity is gone by
                        // then.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                goSearch(mDeviceType);
                                mDeviceConnectAddNew.setClickable(true);
                            }
                        }, 1000);
                    } else {
                        goSearch(mDeviceType);
                    }
                }
            }
        }
    };

    /**
     * Starts the lookup that fits the type: a BLE list activity for band and POLAR, a
     * bonded-device check or the classic list for DEV_DEVICE_ZEPHYR, and the registration dialog
     * for the earphone. List results return in onActivityResult under
     * REQUEST_CONNECT_DEVICE_INSECURE.
     */
    private void goSearch(int reqType) {
        if (getActivity() == null) {
            return;
        }

        Intent intent = null;
        // The switch reads ReqType.getDevType(reqType), while the branches read mDeviceType
        // directly; every caller in this class passes mDeviceType.
        switch (ReqType.getDevType(reqType)) {
            case BleSdkUtils.DEV_DEVICE_BAND:
            case BleSdkUtils.DEV_DEVICE_POLAR:
                // supportedBle() values 0, 1 and 2 choose one of three list activities. Any other
                // value leaves intent null, so no search starts and nothing is shown.
                if (BleSdkUtils.supportedBle() == 0) {
                    intent = new Intent(getActivity(), BleSdkGoogleListActivity.class);
                } else if (BleSdkUtils.supportedBle() == 1) {
                    intent = new Intent(getActivity(), BleSdkSamsungListActivity.class);
                } else if (BleSdkUtils.supportedBle() == 2) {
                    intent = new Intent(getActivity(), BleSdkLgListActivity.class);
                }

                if (intent != null) {
                    // The list activity receives the device type under the DeviceType extra.
                    intent.putExtra("DeviceType", mDeviceType);
                    startActivityForResult(intent,
                            REQUEST_CONNECT_DEVICE_INSECURE);
                }
                break;
            case BleSdkUtils.DEV_DEVICE_ZEPHYR:
                // A bonded DEV_DEVICE_ZEPHYR device skips the list and goes straight to reconnect
                // or open, the same choice onActivityResult makes after a pick.
                BluetoothDevice device = getPairedHXM();

                if (device == null) {
                    Intent listIntent = new Intent(getActivity(), NormalDeviceListActivity.class);
                    startActivityForResult(listIntent, REQUEST_CONNECT_DEVICE_INSECURE);
                } else {
                    devName = device.getName();
                    devAddr = device.getAddress();

                    LLog.d(TAG, "mDeviceType : " + String.format("%x", mDeviceType));
                    LLog.d(TAG, "devName : " + devName);
                    LLog.d(TAG, "devAddr : " + devAddr);

                    // A registered device is reconnected with its name and address in the parcel.
                    // An unregistered one is opened, and onRequestHandled turns
                    // DEV_ZEPHYR_DEVICE_OPEN into a registration mark and a connect.
                    if (MinervaUtils.isRegisterDev(mDeviceType, getActivity())) {
                        RequestParcel parcel = new RequestParcel();
                        Intent reconnectIntent = new Intent();
                        Bundle bundle = new Bundle();

                        bundle.putString("devName", devName);
                        bundle.putString("devAddr", devAddr);
                        reconnectIntent.putExtras(bundle);
                        parcel.intent = reconnectIntent;

                        int ret = getMinervaService().requestDevCommandParcel(DialogDevConnect.this,
                                ReqType.getReqReconnect(mDeviceType), parcel);
                        if (ret > -1) {
                            if (mDeviceType == BleSdkUtils.DEV_DEVICE_BAND) {
                                getMinervaActivity().showDialog(
                                        ReqType.DEV_BAND_PAIRING, -1, null);
                            } else if (mDeviceType == BleSdkUtils.DEV_DEVICE_POLAR) {
                                getMinervaActivity().showDialog(ReqType.DEV_POLAR_CONNECT,
                                        -1, null);
                            } else if (mDeviceType == BleSdkUtils.DEV_DEVICE_ZEPHYR) {
                                getMinervaActivity().showDialog(ReqType.DEV_ZEPHYR_CONNECT,
                                        -1, null);
                            }
                        }
                    } else {
                        getMinervaService().requestDevOpen(
                                DialogDevConnect.this,
                                ReqType.getReqOpen(mDeviceType), devName, devAddr);
                    }
                }
                break;
            case BleSdkUtils.DEV_DEVICE_MERCURY:
                showEarphoneRegDialog(0);
                break;
        }
    }

    /**
     * Returns the first bonded device whose trimmed name equals ReqType's name for
     * DEV_DEVICE_ZEPHYR, or null. If several match, the iteration order of the bonded set decides
     * which one is returned.
     */
    private BluetoothDevice getPairedHXM() {
        BluetoothDevice retDevice = null;
        Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();

        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                if (MinervaUtils.trimString(device.getName(), 0, 3, 6).equals(
                        ReqType.getDevName(BleSdkUtils.DEV_DEVICE_ZEPHYR))) {
                    retDevice = device;
                    break;
                }
            }
        }
        LLog.d(TAG, "getPairedHXM : " + retDevice);
        return retDevice;
    }

    /**
     * Ask the user to enable Bluetooth
     */

    private void showRequestEanbleBt() {
        // Skipped when the fragment is detached, because CustomDialog needs an activity context.
        if (getActivity() != null) {
            mCustomDialog = new CustomDialog(getActivity());
            mCustomDialog.setTitle(R.string.bt_on_dialog_title);
            mCustomDialog.setContent(R.string.bt_on_dialog_body);
            // The negative button carries the OK label and is the one wired to send
            // ACTION_REQUEST_ENABLE. The positive button carries the cancel label and gets no
            // listener here.
            mCustomDialog.setNegativeButton(R.string.select_ok);
            mCustomDialog.setPositiveButton(R.string.select_cancel);
            mCustomDialog.setNegativeListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivityForResult(
                            new Intent(
                                    BluetoothAdapter.ACTION_REQUEST_ENABLE),
                            REQUEST_ENABLE_BT);
                    mCustomDialog.dismiss();
                }
            });
            mCustomDialog.show();
        }
    }

    /**
     * Serves the button whose label setUiState toggles. The disconnected state takes the connect
     * branch; the ready and connected states fall to the disconnect branch, though the button is
     * hidden in the ready state.
     */
    private View.OnClickListener mConnectDisconnectListenr = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mBtAdapter.isEnabled() == false) {
                showRequestEanbleBt();
            } else if (!(mState == STATE_READY || mState == HRP_PROFILE_CONNECTED)) {
                if (mState == HRP_PROFILE_DISCONNECTED) {
                    // The earphone connects through its registration dialog: layout 1 when an
                    // earphone is already bonded, 0 when one must be paired first.
                    if (mDeviceType == BleSdkUtils.DEV_DEVICE_MERCURY) {
                        if (isPairingEarphone() == false) {
                            showEarphoneRegDialog(0);
                        } else {
                            showEarphoneRegDialog(1);
                        }
                    } else {
                        int ret = -1;
                        // The band reconnects by asking for a sync with no parcel; other types
                        // send their plain connect request.
                        if (mDeviceType == BleSdkUtils.DEV_DEVICE_BAND) {
                            ret = getMinervaService().requestDevCommandParcel(DialogDevConnect.this,
                                    ReqType.DEV_BAND_SYNC, null);
                        } else {
                            ret = getMinervaService().requestDevCommand(DialogDevConnect.this,
                                    ReqType.getReqConnect(mDeviceType));
                        }

                        // Progress dialogs appear only when the service accepted the request, and
                        // the matching result in onRequestHandled cancels them. For the band, the
                        // firmware label is refreshed at once from preferences.
                        if (ret > -1) {
                            if (mDeviceType == BleSdkUtils.DEV_DEVICE_BAND) {
                                getMinervaActivity().showDialog(
                                        ReqType.DEV_BAND_SYNC, -1, null);
                                showBandFirmwareVersion(true);
                            } else if (mDeviceType == BleSdkUtils.DEV_DEVICE_POLAR) {
                                getMinervaActivity().showDialog(ReqType.DEV_POLAR_CONNECT,
                                        -1, null);
                            } else if (mDeviceType == BleSdkUtils.DEV_DEVICE_ZEPHYR) {
                                getMinervaActivity().showDialog(ReqType.DEV_ZEPHYR_CONNECT,
                                        -1, null);
                            }
                        }
                    }
                }
            } else {
                // Disconnecting an earphone also goes through the registration dialog, in layout
                // 2; other types send their disconnect request directly. Both paths clear the
                // firmware label.
                if (mDeviceType == BleSdkUtils.DEV_DEVICE_MERCURY) {
                    showEarphoneRegDialog(2);
                    showMercuryFirmwareVersion(false);
                } else {
                    getMinervaService().requestDevCommand(DialogDevConnect.this,
                                    ReqType.getReqDisconnect(mDeviceType));
                    showBandFirmwareVersion(false);
                }
            }
        }
    };

    /**
     * Run after bluetooth device select
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only list-activity results are handled, with the address and name returned as string
        // extras under the BluetoothDevice keys. Example: a picked DEV_DEVICE_POLAR device that is
        // already registered is reconnected behind a DEV_POLAR_CONNECT progress dialog. An
        // unregistered one is opened and later connected by onRequestHandled.
        super.onActivityResult(requestCode, resultCode, data);
        LLog.d(TAG, "onActivityResult " + "resultCode : " + resultCode);
        LLog.d(TAG, "onActivityResult " + "requestCode :" + requestCode);
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE_INSECURE:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    devAddr = data.getStringExtra(BluetoothDevice.EXTRA_DEVICE);
                    devName = data.getStringExtra(BluetoothDevice.EXTRA_NAME);

                    // The earphone type has no case here, so a list result for it is ignored.
                    switch (mDeviceType) {
                        case BleSdkUtils.DEV_DEVICE_BAND:
                        case BleSdkUtils.DEV_DEVICE_POLAR:
                        case BleSdkUtils.DEV_DEVICE_ZEPHYR:
                            if (MinervaUtils.isRegisterDev(mDeviceType, getActivity())) {
                                RequestParcel parcel = new RequestParcel();
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();

                                bundle.putString("devName", devName);
                                bundle.putString("devAddr", devAddr);
                                intent.putExtras(bundle);
                                parcel.intent = intent;
                                int ret = getMinervaService().requestDevCommandParcel(DialogDevConnect.this,
                                        ReqType.getReqReconnect(mDeviceType), parcel);
                                if (ret > -1) {
                                    if (mDeviceType == BleSdkUtils.DEV_DEVICE_BAND) {
                                        getMinervaActivity().showDialog(
                                                ReqType.DEV_BAND_PAIRING, -1,
                                                null);
                                    } else if (mDeviceType == BleSdkUtils.DEV_DEVICE_POLAR) {
                                        getMinervaActivity().showDialog(
                                                ReqType.DEV_POLAR_CONNECT,
                                                -1, null);
                                    } else if (mDeviceType == BleSdkUtils.DEV_DEVICE_ZEPHYR) {
                                        getMinervaActivity().showDialog(
                                                ReqType.DEV_ZEPHYR_CONNECT,
                                                -1, null);
                                    }
                                }
                            } else {
                                getMinervaService().requestDevOpen(DialogDevConnect.this,
                                        ReqType.getReqOpen(mDeviceType), devName, devAddr);
                            }
                            break;
                    }
                } else {
                    // A failed or cancelled search whose extra_time_out is 1 shows the no-device
                    // alert, and its OK press runs goSearch again; other failures show nothing.
                    if (data != null) {
                        int isTimout = data.getIntExtra("extra_time_out", 0);
                        if (isTimout == 1) {
                            getMinervaActivity().showDialog(ReqType.getReqOpen(mDeviceType),
                                    ResStatus.RES_DEV_NO_SEARCH, this);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Closes the child registration dialog and drops pending band setup steps, so no init, pairing
     * or sync request is sent after this dialog is gone.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {

        if (regHrmDialog != null) {
            regHrmDialog.dismiss();
        }

        mHandler.removeCallbacks(mInitRunable);
        mHandler.removeCallbacks(mPairingRunable);
        mHandler.removeCallbacks(mSyncRunable);

        super.onDismiss(dialog);
    }

    /**
     * Posted 500 ms after the DEV_BAND_INIT result; requests pairing and shows its progress dialog
     * only if the service accepted the request.
     */
    public class PairingRunable implements Runnable {

        @Override
        public void run() {
            if (getActivity() != null) {
                int ret = getMinervaService().requestDevCommand(DialogDevConnect.this,
                        ReqType.DEV_BAND_PAIRING);
                if (ret > -1) {
                    getMinervaActivity().showDialog(ReqType.DEV_BAND_PAIRING, -1,
                            null);
                }
            }
        }
    }

    /**
     * Posted 2000 ms after a successful pairing. A refused sync request shows a DEV_BAND_PAIRING
     * alert with status 1012; OK on that alert reaches onMinervaAlertDismissOk, where 1012 with
     * DEV_BAND_PAIRING leads back to goSearch.
     */
    public class SyncRunable implements Runnable {
        @Override
        public void run() {
            if (getActivity() != null) {
                int ret = getMinervaService().requestDevCommandParcel(DialogDevConnect.this,
                        ReqType.DEV_BAND_SYNC, null);
                if (ret < 0) {
                    getMinervaActivity().showDialog(ReqType.DEV_BAND_PAIRING,
                            1012, DialogDevConnect.this);
                }
            }
        }
    }

    /**
     * Posted 1000 ms after a DEV_BAND_DEVICE_OPEN result other than status 108; its own result
     * arrives as DEV_BAND_INIT and schedules PairingRunable.
     */
    public class InitRunable implements Runnable {
        @Override
        public void run() {
            if (getActivity() != null) {
                getMinervaService().requestDevCommand(DialogDevConnect.this,
                        ReqType.DEV_BAND_INIT);
            }
        }
    }

    /**
     * Raw device events are ignored; this dialog reacts only to status changes and request
     * results.
     */
    @Override
    public void onReceiveDevEventData(Intent intent) {

    }

    /**
     * The three flags are not examined; the status row for mDeviceType is reread, which redraws
     * the buttons and icons.
     */
    @Override
    public void onDeviceConnectStatus(boolean isBand, boolean isEarphone, boolean isHeartRate) {
        if (getActivity() != null) {
            setConnectStatus(mDeviceType);
        }
    }

    /**
     * Handles every request result this dialog asked for. Band setup runs as a chain: open posts
     * InitRunable, the init result posts PairingRunable, a successful pairing shows the sync
     * dialog and posts SyncRunable, and the sync result closes that dialog. Other cases close
     * progress dialogs, show an alert on failure, or turn an open into a connect.
     */
    @Override
    public void onRequestHandled(int appID, int reqID, CallbackParcel parcel) {
        // A detached fragment cannot reach views or the service, so late results are dropped.
        if (getActivity() == null || parcel == null) {
            return;
        }
        int req = parcel.reqType;
        switch (req) {
            case ReqType.DEV_BAND_DEVICE_OPEN:
                // Open status 108 with a known address becomes a reconnect that uses the stored
                // devName and devAddr. Both outcomes of this case return, which skips the status
                // reread at the end.
                if (parcel.statusCode == 108) {
                    if (devAddr != null) {
                        RequestParcel reconnectParcel = new RequestParcel();
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();

                        bundle.putString("devName", devName);
                        bundle.putString("devAddr", devAddr);
                        intent.putExtras(bundle);
                        reconnectParcel.intent = intent;
                        int reconnectRet = getMinervaService().requestDevCommandParcel(DialogDevConnect.this,
                                ReqType.getReqReconnect(mDeviceType), reconnectParcel);
                        if (reconnectRet > -1) {
                            getMinervaActivity().showDialog(ReqType.DEV_BAND_PAIRING, -1, null);
                        }
                    }
                    return;
                }
                mHandler.postDelayed(mInitRunable, 1000);
                return;

            case ReqType.DEV_BAND_DISCONNECT:
                setConnectStatus(parcel.reqType);
                break;

            case ReqType.DEV_BAND_INIT:
                mHandler.postDelayed(mPairingRunable, 500);
                break;

            case ReqType.DEV_BAND_RETRY_PAIRING:
            case ReqType.DEV_BAND_PAIRING:
                // Closes the pairing progress dialog first. A failure passes the service status
                // code to the alert, so onMinervaAlertDismissOk can choose a retry from it.
                getMinervaActivity().cancelDialog();

                if (parcel.success == false) {
                    getMinervaActivity().showDialog(
                            ReqType.DEV_BAND_PAIRING,
                            parcel.statusCode,
                            this);
                    break;
                }
                getMinervaActivity().showDialog(ReqType.DEV_BAND_SYNC, -1, null);
                mHandler.postDelayed(mSyncRunable, 2000);
                break;

            case ReqType.DEV_MERCURY_CONNECT:
            case ReqType.DEV_POLAR_CONNECT:
            case ReqType.DEV_ZEPHYR_CONNECT:
            case ReqType.DEV_MERCURY_RECONNECT:
            case ReqType.DEV_POLAR_RECONNECT:
            case ReqType.DEV_ZEPHYR_RECONNECT:
                // Connect and reconnect results for the earphone, POLAR and ZEPHYR types close the
                // progress dialog. A failed POLAR attempt also sends a disconnect before the alert
                // is shown.
                getMinervaActivity().cancelDialog();

                if (parcel.success) {
                    setConnectStatus(parcel.reqType);
                } else {
                    if (mDeviceType == BleSdkUtils.DEV_DEVICE_POLAR) {
                        getMinervaService().requestDevCommand(this,
                                ReqType.getReqDisconnect(mDeviceType));
                    }

                    getMinervaActivity().showDialog(parcel.reqType, parcel.statusCode, this);
                }
                break;

            case ReqType.DEV_BAND_SYNC:
                getMinervaActivity().cancelDialog();
                if (parcel.success == false) {
                    getMinervaActivity().showDialog(ReqType.DEV_BAND_SYNC, parcel.statusCode, this);
                }
                break;

            case ReqType.DEV_MERCURY_DISCONNECT:
            case ReqType.DEV_POLAR_DISCONNECT:
                if (parcel.success) {
                    setConnectStatus(parcel.reqType);
                }
                break;

            case ReqType.DEV_POLAR_DEVICE_OPEN:
                // A finished POLAR open is followed at once by a connect request.
                int ret = getMinervaService().requestDevCommand(this, ReqType.DEV_POLAR_CONNECT);
                if (ret > -1) {
                    getMinervaActivity().showDialog(ReqType.DEV_POLAR_CONNECT, -1, null);
                }
                break;

            case ReqType.DEV_ZEPHYR_DEVICE_OPEN:
                // Marks the DEV_DEVICE_ZEPHYR device as registered in the provider before the
                // connect request is sent.
                MinervaUtils.updateRegisterStatus(getActivity(), BleSdkUtils.DEV_DEVICE_ZEPHYR, 1);
                int ret2 = getMinervaService().requestDevCommand(this, ReqType.DEV_ZEPHYR_CONNECT);
                if (ret2 > -1) {
                    getMinervaActivity().showDialog(ReqType.DEV_ZEPHYR_CONNECT, -1, null);
                }
                break;

            case ReqType.DEV_MERCURY_DEVICE_OPEN:
                // Here the progress dialog is shown before the connect request, whatever that
                // request returns.
                getMinervaActivity().showDialog(ReqType.DEV_MERCURY_CONNECT,
                        -1, null);
                getMinervaService().requestDevCommand(this, ReqType.DEV_MERCURY_CONNECT);
                break;

            case ReqType.DEV_MERCURY_FIRMWARE_VER:
                if (parcel == null || parcel.intent == null) {
                    break;
                }

                // Example: a firmware extra of 1.0 displays as (1.0), without the v prefix the
                // band label uses.
                String firmwareVersion = parcel.intent.getStringExtra("firmware");
                mFirmwareVersion.setText("(" + firmwareVersion + ")");
                break;
        }
        // Apart from DEV_BAND_DEVICE_OPEN, which returns above, every result, including request
        // types with no case, ends by rereading the status row so the UI matches the provider.
        setConnectStatus(mDeviceType);
    }

    @Override
    public void onMinervaAlertDismiss(Dialog dialog) {
    }

    /**
     * Replaces any earlier dialog tagged init_dialog and shows a band init dialog, passing
     * isWrongId to it unchanged.
     */
    private void showBandInitializeDialog(boolean isWrongId) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(
                "init_dialog");

        if (prev != null) {
            ft.remove(prev);
        }
        BandInitDialogFragment newFragment = new BandInitDialogFragment(isWrongId);
        newFragment.show(ft, "init_dialog");
    }

    /**
     * Turns the OK press on an alert into a follow-up chosen from the alert's status and request
     * type. Example: a DEV_BAND_SYNC alert with RES_FAIL resends the sync with sync_type 1 in the
     * parcel and shows the sync dialog if the request is accepted. The same status on
     * DEV_BAND_PAIRING starts a new search.
     */
    @Override
    public void onMinervaAlertDismissOk(Dialog dialog, Object data) {
        int error = ((MinervaAlertDialog) dialog).getResStatus();

        switch (error) {
            case ResStatus.RES_DEV_WRONG_ID:
                showBandInitializeDialog(true);
                break;
            case ResStatus.RES_FAIL:
            // 103 and 1012 take the same retry path as RES_FAIL; 1012 is the status SyncRunable
            // puts on its alert.
            case 103:
            case 1012:
            case ResStatus.RES_BAND_LINK_LOSS:
                int reqType = ((MinervaAlertDialog) dialog).getReqType();
                switch (reqType) {
                    case ReqType.DEV_BAND_PAIRING:
                    case ReqType.DEV_MERCURY_CONNECT:
                    case ReqType.DEV_BAND_RETRY_PAIRING:
                    case ReqType.DEV_MERCURY_RECONNECT:
                    case ReqType.DEV_ZEPHYR_RECONNECT: {
                        goSearch(mDeviceType);
                        break;
                    }
                    case ReqType.DEV_BAND_SYNC: {
                        RequestParcel parcel = new RequestParcel();
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();

                        bundle.putInt("sync_type", 1);
                        intent.putExtras(bundle);
                        parcel.intent = intent;

                        int ret = getMinervaService().requestDevCommandParcel(DialogDevConnect.this,
                                ReqType.DEV_BAND_SYNC, parcel);
                        if (ret > -1) {
                            getMinervaActivity().showDialog(ReqType.DEV_BAND_SYNC, -1, null);
                        }
                        break;
                    }
                }
                break;
            // No device found: search again with the same type.
            case ResStatus.RES_DEV_NO_SEARCH:
                goSearch(mDeviceType);
                break;
        }
    }

    /**
     * Only a cancelled wrong-ID alert acts, by sending the disconnect request dedicated to that
     * case; cancelling any other alert does nothing.
     */
    @Override
    public void onMinervaAlertDismissCancel(Dialog dialog) {
        int error = ((MinervaAlertDialog) dialog).getResStatus();
        switch (error) {
            case ResStatus.RES_DEV_WRONG_ID:
                getMinervaService().requestDevCommand(
                        DialogDevConnect.this, ReqType.DEV_BAND_DEV_WRONG_ID_DISCONNECT);
                break;
        }
    }
}

/*
 * Runs a dialog-style registration step: the user picks a band or heart-rate earphone tab, finds
 * the device and registers it through the Minerva service before moving on. A band is found
 * through a BLE list activity chosen by BleSdkUtils, and an earphone through the system Bluetooth
 * settings. Both return to onActivityResult, which issues a device open or a retry/reopen command,
 * and onRequestHandled chains the band's open, init and pairing steps with short delays.
 * Registration flags, names and addresses are seeded from the incoming PersonalInfo, updated by
 * the callbacks and redrawn by setUiStatus, which needs the views bound by init first.
 */
package com.lge.fitness.login;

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
import com.lge.fitness.minerva.MinervaActivity;
import com.lge.fitness.minerva.MinervaAlertDialog;
import com.lge.fitness.minerva.MinervaUtils;
import com.lge.fitness.minerva.service.CallbackParcel;
import com.lge.fitness.minerva.service.OnRequestCallback;
import com.lge.fitness.minerva.service.RequestParcel;
import com.lge.fitness.minerva.service.type.ReqType;
import com.lge.fitness.minerva.service.type.ResStatus;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.util.FsDebug;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.Util;

import java.util.List;
import java.util.Set;

public class RegDeviceDialogActivity extends MinervaActivity implements OnRequestCallback, RegistIntentConstant {
	private static final int REQUEST_SELECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 2;
	private static final int REQUEST_BLUETOOTH_SETTINGS = 3;
	/**
	 * Tab selector values held in mDeviceType; they are also stored in PersonalInfo, sent to the
	 * BLE list as the "DeviceType" extra and passed to MinervaUtils and ReqType.getReqOpen.
	 */
	private static final int SWITCH_BAND = 0x00010000;
	private static final int SWITCH_EARPHONE = 0x00020000;

	/**
	 * Local registration state; it reaches PersonalInfo only when the next button
	 * (mRegARoundListener) copies it.
	 */
	private boolean mRegEarphone;
	private boolean mRegBand;
	private String mBandName;
	private String mBandAddr;
	private String mHrmName;
	private String mHrmAddr;

	/**
	 * Replaced in onCreate by the PersonalInfo value, where 0 is mapped back to SWITCH_BAND.
	 */
	private int mDeviceType = SWITCH_BAND;

	private TextView mRegBandBtn;
	private TextView mRegEarphoneBtn;
	private ImageView mImgDeviceIcon;
	private ImageView mDeviceImage;

	private Button mRegDeviceSearchBtn;

	private TextView mRegDeviceBodyText1;
	private TextView mRegDeviceBodyText2;

	private LinearLayout mBefore;
	private LinearLayout mAfter;

	private TextView mDeviceName;
	private TextView mAddress;
	private TextView mTxtConnected;

	private CustomDialog mCustomDialog;
	private BluetoothAdapter mBtAdapter = null;

	private BluetoothHeadset mBluetoothHeadset;
	private BluetoothA2dp mBluetoothA2dp;
	/**
	 * Device last picked from the BLE list or found among bonded devices; onRequestHandled reads
	 * its name and address on success, so it must be set before the matching request is sent.
	 */
	private BluetoothDevice mDevice = null;

	private PersonalInfo mPersonalInfo = null;

	/**
	 * Proxies arrive asynchronously after getProfileProxy in onCreate; until then both fields are
	 * null and the connection checks see no headset or A2DP device.
	 */
	private final BluetoothProfile.ServiceListener mBluetoothServiceListener = new BluetoothProfile.ServiceListener() {
		@Override
		public void onServiceConnected(int profile, BluetoothProfile proxy) {
			if (BluetoothProfile.HEADSET == profile) {
				mBluetoothHeadset = (BluetoothHeadset) proxy;
			} else if (BluetoothProfile.A2DP == profile) {
				mBluetoothA2dp = (BluetoothA2dp) proxy;
			}
		}

		@Override
		public void onServiceDisconnected(int profile) {
			mBluetoothHeadset = null;
		}
	};

	/**
	 * OK action of the Bluetooth-off dialog: asks the system to turn Bluetooth on, then closes the
	 * dialog.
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
	 * Turning Bluetooth on cancels any open prompt; turning it off clears both registrations,
	 * redraws the panels and shows a prompt whose negative button carries the OK label and the
	 * enable listener.
	 */
	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
					if (mCustomDialog != null)
						mCustomDialog.cancel();
				} else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
					mRegEarphone = false;
					mRegBand = false;
					setUiStatus();
					mCustomDialog = new CustomDialog(RegDeviceDialogActivity.this);
					mCustomDialog.setTitle(R.string.bt_on_dialog_title);
					mCustomDialog.setContent(R.string.bt_on_dialog_body);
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
			mRegEarphone = false;
			mRegBand = false;
			setUiStatus();
		}
	};

	private View.OnClickListener mRegExitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Disabling the view stops a second tap from finishing twice; the selections are not
			// copied into PersonalInfo on this path.
			v.setClickable(false);
			RegDeviceDialogActivity.this.setResult(RESULT_OK);
			finish();
		}
	};

	/**
	 * Next step: copies the local selection into PersonalInfo, then routes by how registration
	 * started, either to the age page, to LoginUtil's device registration, or to the country page,
	 * and finishes this screen.
	 */
	private View.OnClickListener mRegARoundListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			v.setClickable(false);

			// Names and addresses are copied only for flagged devices, so an unflagged device
			// keeps whatever name PersonalInfo already held.
			if (!FsDebug.DEV_REGISTERED_DEVICE_BAND.isEnabled()) {
				mPersonalInfo.setDeviceType(mDeviceType);
				mPersonalInfo.setRegBand(mRegBand);
				mPersonalInfo.setRegEarphone(mRegEarphone);
				if (mRegBand) {
					mPersonalInfo.setBandName(mBandName, mBandAddr);
				}
				if (mRegEarphone) {
					mPersonalInfo.setEarphoneName(mHrmName, mHrmAddr);
				}
			}

			if (mPersonalInfo.isRegisterFromLogin()) {
				Intent intentBirthDay = new Intent(RegDeviceDialogActivity.this,
						RegisterAgeActivity.class);
				intentBirthDay.putExtra("key.personal.info", mPersonalInfo);
				RegDeviceDialogActivity.this.startActivity(intentBirthDay);
			} else if (mPersonalInfo.isRegisterDeviceFromLogin()) {
				LoginUtil regDev = new LoginUtil(RegDeviceDialogActivity.this, mPersonalInfo);
				regDev.registerDevFromLogin();
				finish();
			} else {
				Intent intentRegCountry = new Intent(RegDeviceDialogActivity.this,
						RegisterCountryActivity.class);
				// Null country code is what the country page receives on this path.
				mPersonalInfo.setCountryCode(null); // cleared before going to the country page
				intentRegCountry.putExtra("key.personal.info", mPersonalInfo);
				RegDeviceDialogActivity.this.startActivity(intentRegCountry);
			}

			RegDeviceDialogActivity.this.finish();
		}
	};

	/**
	 * With Bluetooth off it only asks to enable it; the REQUEST_ENABLE_BT result is ignored, so
	 * the user taps again. Otherwise the band tab opens the BLE list and the earphone tab opens
	 * system Bluetooth settings, checked on return in onActivityResult.
	 */
	private View.OnClickListener mRegSearchListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!mBtAdapter.isEnabled()) {
				LLog.i("", "onClick - BT not enabled yet");
				Intent enableIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
			} else {
				switch (mDeviceType) {
					case SWITCH_BAND:
						goSearchDevice();
						break;
					case SWITCH_EARPHONE:
						Intent i = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
						startActivityForResult(i, REQUEST_BLUETOOTH_SETTINGS);
						break;
					default:
						LLog.e("", "wrong requst Code");
				}
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		UserSharedPref.setInt(getApplication(), 31, 1);
		super.onCreate(savedInstanceState);

		// getDefaultAdapter returns null on hardware without Bluetooth; the profile proxies are
		// requested only when an adapter exists.
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBtAdapter != null) {
			mBtAdapter.getProfileProxy(this,
					mBluetoothServiceListener,
					BluetoothProfile.HEADSET);
			mBtAdapter.getProfileProxy(this,
					mBluetoothServiceListener,
					BluetoothProfile.A2DP);
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(mIntentReceiver, filter);

		// Views are bound by init here, before setUiStatus below touches them.
		setContentView(R.layout.reg_device_dialog);
		init();
		// A missing extra yields a fresh PersonalInfo, so both tabs start unregistered.
		mPersonalInfo = (PersonalInfo) getIntent().getSerializableExtra("key.personal.info");
		if (mPersonalInfo == null) {
			mPersonalInfo = new PersonalInfo();
		}
		mRegEarphone = mPersonalInfo.getRegEarphone();
		mRegBand = mPersonalInfo.getRegBand();
		mBandName = mPersonalInfo.getBandName();
		mBandAddr = mPersonalInfo.getBandAddr();
		mHrmName = mPersonalInfo.getEarphoneName();
		mHrmAddr = mPersonalInfo.getEarPhoneAddr();
		mDeviceType = mPersonalInfo.getDeviceType();
		if (mDeviceType == 0) {
			mDeviceType = SWITCH_BAND;
		}
		setUiStatus();
	}

	@Override
	protected void onResume() {
		// Locale is applied before super.onResume so the resumed UI uses the app language.
		Util.setLocaleByLanguage(this);
		super.onResume();
	}

	/**
	 * Scans bonded devices for a fixed device name. A match that is connected through headset or
	 * A2DP is taken and ends the scan; otherwise the last unconnected match is kept. Returns true
	 * only when a match was seen and mDevice is set.
	 */
	private boolean hasPairingHrm() {
		boolean isPairing = false;
		Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
		if (pairedDevices.size() > 0) {
			for (BluetoothDevice device : pairedDevices) {
				if ("LG Heart Rate Earphones".equals(device.getName())) {
					isPairing = true;
					if (MinervaUtils.isConnectedHrm(mBluetoothHeadset, mBluetoothA2dp, device)) {
						mDevice = BluetoothAdapter.getDefaultAdapter()
								.getRemoteDevice(device.getAddress());
						break;
					} else {
						mDevice = BluetoothAdapter.getDefaultAdapter()
								.getRemoteDevice(device.getAddress());
					}
				}
			}
		}

		return (isPairing && mDevice != null);
	}

	/**
	 * Checks only the headset profile's connected list by address; it returns false while the
	 * proxy has not yet connected.
	 */
	public boolean isHrmConnected(String addr) {
		if (mBluetoothHeadset != null) {
			List<BluetoothDevice> deviceList = mBluetoothHeadset
					.getConnectedDevices();
			if (deviceList != null && deviceList.size() > 0) {
				for (BluetoothDevice device : deviceList) {
					if (device.getAddress().equals(addr)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private void init() {
		View closeBtn = findViewById(R.id.close_btn);
		closeBtn.setOnClickListener(mRegExitListener);

		mRegBandBtn = (TextView) findViewById(R.id.reg_bandBtn);
		mRegBandBtn.setOnClickListener(mRegBandListener);

		mImgDeviceIcon = (ImageView) findViewById(R.id.device_icon_img);
		mDeviceImage = (ImageView) findViewById(R.id.device_image);

		mRegEarphoneBtn = (TextView) findViewById(R.id.reg_earphoneBtn);
		mRegEarphoneBtn.setOnClickListener(mRegEarphoneListener);

		mRegDeviceBodyText1 = (TextView) findViewById(R.id.reg_device_body_text_1);
		mRegDeviceBodyText2 = (TextView) findViewById(R.id.reg_device_body_text_2);

		mRegDeviceSearchBtn = (Button) findViewById(R.id.reg_device_searchBtn);
		mRegDeviceSearchBtn.setOnClickListener(mRegSearchListener);

		mTxtConnected = (TextView) findViewById(R.id.reg_device_body_text_connected);
		mDeviceName = (TextView) findViewById(R.id.device_name);
		mAddress = (TextView) findViewById(R.id.device_address);

		mBefore = (LinearLayout) findViewById(R.id.before_search);
		mAfter = (LinearLayout) findViewById(R.id.after_search);

	}

	/**
	 * Closes only the proxies that actually connected, then unregisters the state receiver paired
	 * with onCreate and recycles the view tree.
	 */
	@Override
	protected void onDestroy() {
		if (mBtAdapter != null) {
			if (mBluetoothHeadset != null) {
				mBtAdapter.closeProfileProxy(
						BluetoothProfile.HEADSET, mBluetoothHeadset);
			}
			if (mBluetoothA2dp != null) {
				mBtAdapter.closeProfileProxy(
						BluetoothProfile.A2DP, mBluetoothA2dp);
			}

			mBluetoothHeadset = null;
			mBluetoothA2dp = null;
		}
		unregisterReceiver(mIntentReceiver);
		Util.RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	/**
	 * supportedBle selects the list activity: 0, 1 and 2 each map to one SDK list, and any other
	 * value starts nothing, so the search button then does nothing.
	 */
	private void goSearchDevice() {
		Intent newIntentBLE = null;
		if (BleSdkUtils.supportedBle() == 0) {
			newIntentBLE = new Intent(this, BleSdkGoogleListActivity.class);
		} else if (BleSdkUtils.supportedBle() == 1) {
			newIntentBLE = new Intent(this, BleSdkSamsungListActivity.class);
		} else if (BleSdkUtils.supportedBle() == 2) {
			newIntentBLE = new Intent(this, BleSdkLgListActivity.class);
		}
		if (newIntentBLE != null) {
			newIntentBLE.putExtra("DeviceType", SWITCH_BAND);
			RegDeviceDialogActivity.this.startActivityForResult(newIntentBLE, REQUEST_SELECT_DEVICE);
		}
	}

	/**
	 * Kept from the last BLE selection so onRequestHandled can retry pairing with the same device
	 * after a failed open.
	 */
	String devAddr = null;
	String devName = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_SELECT_DEVICE:
				if (resultCode == RESULT_OK
						&& data != null) {
					// getRemoteDevice throws IllegalArgumentException for a malformed address, so
					// the list activity must return a valid one.
					devAddr = data.getStringExtra(BluetoothDevice.EXTRA_DEVICE);
					devName = data.getStringExtra(BluetoothDevice.EXTRA_NAME);
					mDevice = BluetoothAdapter.getDefaultAdapter()
							.getRemoteDevice(devAddr);
					// A band already registered is re-paired with DEV_BAND_RETRY_PAIRING (name and
					// address in a Bundle) under a pairing dialog; otherwise a fresh open is
					// requested for the current tab.
					if (MinervaUtils.isRegisterDev(mDeviceType, this)) {
						// update dev
						showDialog(ReqType.DEV_BAND_PAIRING, -1, null);
						RequestParcel parcel = new RequestParcel();
						Intent intent = new Intent();
						Bundle b = new Bundle();
						b.putString("devName", devName);
						b.putString("devAddr", devAddr);
						intent.putExtras(b);
						parcel.intent = intent;
						getMinervaService().requestDevCommandParcel(this, ReqType.DEV_BAND_RETRY_PAIRING,
								parcel);
					} else {
						getMinervaService().requestDevOpen(this,
								ReqType.getReqOpen(mDeviceType), devName, devAddr);
					}
				} else if (data != null
						&& data.getIntExtra("extra_time_out", 0) == 1) {
					showDialog(ReqType.DEV_BAND_DEVICE_OPEN, ResStatus.RES_DEV_NO_SEARCH,
							this);
				}
				break;
			case REQUEST_ENABLE_BT:
				break;

			case REQUEST_BLUETOOTH_SETTINGS:
				// register the HRM if it is paired and connected, otherwise show a dialog
				boolean isPairing = hasPairingHrm();
				// Requires both a paired match and a live connection; a paired but disconnected
				// earphone falls to the no-search alert.
				if (isPairing
						&& MinervaUtils.isConnectedHrm(mBluetoothHeadset, mBluetoothA2dp,
						mDevice)) {
					// Already registered earphones are reopened; new ones are opened, each with
					// mDevice's name and address.
					if (MinervaUtils.isRegisterDev(SWITCH_EARPHONE, this)) {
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
						// register
						getMinervaService().requestDevOpen(this,
								ReqType.DEV_MERCURY_DEVICE_OPEN, mDevice.getName(), mDevice.getAddress());
					}
				} else {
					showDialog(ReqType.DEV_MERCURY_DEVICE_OPEN, ResStatus.RES_DEV_NO_SEARCH,
							this);
				}
				break;
			default:
				LLog.e("", "wrong requst Code");
		}
	}

	/**
	 * True when the device table has at least one row with this address; a null cursor gives
	 * false, and the cursor is closed either way.
	 */
	public boolean existDeviceAddressFromFitnessDB(BluetoothDevice device) {
		boolean result = false;
		String deviceAddress = device.getAddress();
		Cursor cursor = getContentResolver().query(FitnessDb.DevInfoTable.CONTENT_URI, null,
				"dev_address=?",
				new String[]{deviceAddress}, null);

		if (cursor != null) {
			if (cursor.getCount() > 0) {
				result = true;
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * Responses arriving after the service is gone are dropped.
	 */
	@Override
	public void onRequestHandled(int appID, int reqID, CallbackParcel parcel) {
		// register device
		if (getMinervaService() == null) {
			return;
		}

		switch (parcel.reqType) {
			case ReqType.DEV_BAND_DEVICE_OPEN:
				// Band chain: a successful open waits 1000 ms and sends DEV_BAND_INIT; its
				// response shows the pairing dialog, waits 500 ms and sends DEV_BAND_PAIRING. Each
				// delayed task rechecks the service, since it may be gone when the timer fires.
				if (parcel.success) {
					Handler mHandler = new Handler();
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (getMinervaService() != null) {
								getMinervaService().requestDevCommand(RegDeviceDialogActivity.this,
										ReqType.DEV_BAND_INIT);
							}
						}
					}, 1000);
				} else {
					// A failed open with status 108 and a known address falls back to retry
					// pairing; any other failed open shows nothing here.
					if (devAddr != null && parcel.statusCode == 108) {
						showDialog(ReqType.DEV_BAND_PAIRING, -1, null);
						RequestParcel parcel2 = new RequestParcel();
						Intent intent = new Intent();
						Bundle b = new Bundle();
						b.putString("devName", devName);
						b.putString("devAddr", devAddr);
						intent.putExtras(b);
						parcel2.intent = intent;
						getMinervaService().requestDevCommandParcel(this, ReqType.DEV_BAND_RETRY_PAIRING,
								parcel2);
					}
				}
				break;
			case ReqType.DEV_BAND_INIT:
				// update
				showDialog(ReqType.DEV_BAND_PAIRING, -1, null);
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (getMinervaService() != null) {
							getMinervaService().requestDevCommand(RegDeviceDialogActivity.this,
									ReqType.DEV_BAND_PAIRING);
						}
					}
				}, 500);
				break;
			case ReqType.DEV_BAND_PAIRING:
			case ReqType.DEV_BAND_RETRY_PAIRING:
				// The pairing dialog is closed first. On success the address text wraps the
				// device's string form, which for BluetoothDevice is its address, e.g.
				// "(00:11:22:33:44:55)".
				cancelDialog();
				if (parcel.success) {
					mRegBand = true;
					mBandName = mDevice.getName();
					mBandAddr = "(" + mDevice + ")";
					setUiStatus();
				} else {
					showDialog(parcel.reqType, parcel.statusCode, this);
				}
				break;
			case ReqType.DEV_MERCURY_DEVICE_OPEN:
			case ReqType.DEV_MERCURY_RECONNECT:
			case ReqType.DEV_MERCURY_DEVICE_REOPEN:
				if (parcel.success) {
					// Earphone success records the registration through MinervaUtils and switches
					// the earphone tab to its connected panel.
					MinervaUtils.updateRegisterStatus(this, SWITCH_EARPHONE, 1);
					mRegEarphone = true;
					mHrmName = mDevice.getName();
					mHrmAddr = "(" + mDevice + ")";
					setUiStatus();
				} else {
					// A failed earphone open or reopen with status 108 is retried as a reopen with
					// mDevice's name and address.
					if (mDevice != null && parcel.statusCode == 108) {
						RequestParcel parcel2 = new RequestParcel();
						Intent intent = new Intent();
						Bundle b = new Bundle();
						b.putString("devName", mDevice.getName());
						b.putString("devAddr", mDevice.getAddress());
						intent.putExtras(b);
						parcel2.intent = intent;
						getMinervaService().requestDevCommandParcel(this,
								ReqType.DEV_MERCURY_DEVICE_REOPEN, parcel2);
					}
				}
				break;
		}
	}

	/**
	 * The selected tab is disabled and highlighted; the before/after panels swap on that tab's
	 * registration flag. The earphone branch also writes that flag to pref key 30, while the band
	 * branch writes nothing.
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
		} else {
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
				UserSharedPref.setBoolean(getApplication(),
						30, false);
			} else {
				mBefore.setVisibility(View.INVISIBLE);
				mAfter.setVisibility(View.VISIBLE);
				mTxtConnected.setText(R.string.hrm_connected);
				mDeviceName.setText(mHrmName);
				mImgDeviceIcon.setBackgroundResource(R.drawable.icon_earphone_m_s);
				mAddress.setText(mHrmAddr);
				UserSharedPref.setBoolean(getApplication(),
						30, true);
			}
		}
	}

	/**
	 * OK on an alert: statuses 103, 1012 and band link loss restart the band search; no-search
	 * repeats the search path of the current tab; other statuses do nothing.
	 */
	@Override
	public void onMinervaAlertDismissOk(Dialog dialog, Object data) {
		MinervaAlertDialog minervaAlertDialog = (MinervaAlertDialog) dialog;
		int statusCode = minervaAlertDialog.getResStatus();
		switch (statusCode) {
			case 103:
			case 1012:
			case ResStatus.RES_BAND_LINK_LOSS:
				goSearchDevice();
				break;

			case ResStatus.RES_DEV_NO_SEARCH:
				if (mDeviceType == SWITCH_BAND) {
					// band
					goSearchDevice();
				} else {
					// hrm
					Intent i = new Intent(
							android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
					startActivityForResult(i, REQUEST_BLUETOOTH_SETTINGS);
				}
				break;
		}
	}

	/**
	 * Sync events are ignored on this screen.
	 */
	@Override
	protected void onSyncMsg(boolean isSync) {
	}

	@Override
	protected void onRetrySync() {
	}

	@Override
	protected void onSyncWrongId() {
	}
}

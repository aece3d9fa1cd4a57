/*
 * Lets the user pick a nearby BLE device of a requested type and returns its name and address to
 * the caller, using a different GATT proxy library. onCreate reads the device type, requests the
 * proxy and arms ScanModeRunable. When the proxy connects, the listener registers mGattCallbacks,
 * and populateList lists the bonded BLE devices that pass the type filter and then starts
 * scanning. Scan results go through the UI thread into addDevice, which grows deviceList, the list
 * the adapter shows. A row tap or the timer stops the scan and finishes with a result, and
 * onDestroy stops scanning and closes any proxy still held.
 */
package com.lge.ble.bluetooth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lge.fitness.R;
import com.lge.fitness.login.DeviceListAdapter;
import com.samsung.android.sdk.bt.gatt.BluetoothGatt;
import com.samsung.android.sdk.bt.gatt.BluetoothGattAdapter;
import com.samsung.android.sdk.bt.gatt.BluetoothGattCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BleSdkSamsungListActivity extends Activity {
	public static final String TAG = "BleDeviceListActivity";
	public static final int LIMITED_AND_GENERAL_DISC_MASK = 0x03;// For Bluetooth
																 // SIG
																 // LIMITED
																 // DISCOVERABLE
																 // MASK
	public static final int ADV_DATA_FLAG = 0x01;
	public int somevalue = 10;
	/**
	 * Null until onServiceConnected; reset when the timer or onDestroy closes the proxy or the
	 * service disconnects. Each use checks it first.
	 */
	public BluetoothGatt mBluetoothGatt = null;
	/**
	 * Null until populateList runs and again after onDestroy. It is unique by address and shared
	 * with the adapter, so row positions index it.
	 */
	List<BluetoothDevice> deviceList;
	Map<String, Integer> devRssiValues;
	Handler mHandler;

	private DeviceListAdapter deviceAdapter;
	private BluetoothAdapter mBtAdapter;
	private ImageView mCloseDialog;

	private LinearLayout mSearchListLayout;
	private String mAddress;
	private String mName;
	private int mDevType;

	int mScanCnt = 0;

	private ScanModeRunable mScanRunable = new ScanModeRunable();

	// service listener - to use APIs for gatt service
	private BluetoothProfile.ServiceListener mProfileServiceListener = new BluetoothProfile.ServiceListener() {

		@SuppressLint("NewApi")
		@Override
		public void onServiceConnected(int profile, BluetoothProfile proxy) {
			if (profile == 7) { // Gatt service initiation
				mBluetoothGatt = (BluetoothGatt) proxy;
				// Registered before populateList starts the scan whose results arrive through
				// these callbacks.
				mBluetoothGatt.registerApp(mGattCallbacks); // registerApp
				Log.i(TAG, "onServiceConnected......good");
				populateList();
			}
		}

		@Override
		public void onServiceDisconnected(int profile) {
			if (profile == 7) {
				if (mBluetoothGatt != null) {
					mBluetoothGatt.unregisterApp();
				}
				mBluetoothGatt = null;
			}
		}
	};

	// callback to handle response
	private BluetoothGattCallback mGattCallbacks = new BluetoothGattCallback() {

		@Override
		public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
			Log.d(TAG, "onScanResult() - device=" + device + ", rssi=" + rssi);

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Runs on the UI thread because addDevice changes the list and the views.
					// Results at -90 dBm or weaker are dropped, and -90 itself fails the test.
					if (rssi > -90 && deviceList != null) {
						addDevice(device, rssi);
					}
				}
			});
		}

	};

	private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes deviceList, which backs the adapter.
			BluetoothDevice device = deviceList.get(position);
			mName = device.getName();
			mAddress = device.getAddress();

			scanDevice(false);
			if (mBtAdapter != null) {
				if (mBluetoothGatt != null) {
					BluetoothGattAdapter.closeProfileProxy(7, mBluetoothGatt);
				}
			}
			Intent i = new Intent();
			i.putExtra(BluetoothDevice.EXTRA_NAME, mName);
			i.putExtra(BluetoothDevice.EXTRA_DEVICE, mAddress);
			setResult(RESULT_OK, i);

			finish();
		}
	};

	private View.OnClickListener mCloseDialogListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Cancels with no extras, unlike the timer's cancel, which sets extra_time_out.
			scanDevice(false);
			setResult(RESULT_CANCELED);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ble_device_list);

		mDevType = getIntent().getIntExtra("DeviceType",
				BleSdkUtils.DEV_DEVICE_BAND);

		initView();
		initListener();
		initBle();

		mHandler = new Handler();
		// Posted 10000 ms after creation; ScanModeRunable posts itself again while no match is
		// listed and it has not finished.
		mHandler.postDelayed(mScanRunable, 10000);
	}

	// bluetooth service stop
	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy() called");

		// Removed first so no pending run fires during teardown; the nulled list makes queued scan
		// results drop out.
		mHandler.removeCallbacks(mScanRunable);
		if (deviceList != null) {
			deviceList.clear();
			deviceList = null;
		}

		scanDevice(false);
		if (mBluetoothGatt != null) {
			BluetoothGattAdapter.closeProfileProxy(7, mBluetoothGatt);
			mBluetoothGatt = null;
		}

		super.onDestroy();
	}

	private void initView() {
		mSearchListLayout = (LinearLayout) findViewById(R.id.device_search_list_layout);
		mCloseDialog = (ImageView) findViewById(R.id.ble_device_list_close_button);
	}

	private void initListener() {
		mCloseDialog.setOnClickListener(mCloseDialogListener);
	}

	/**
	 * Without an adapter no proxy is requested, and the timer cancels on its second run, 20000 ms
	 * after creation.
	 */
	private void initBle() {
		if (mBtAdapter == null) {
			mBtAdapter = BluetoothAdapter.getDefaultAdapter();
			if (null == mBtAdapter) {
				return;
			}
		}

		if (mBluetoothGatt == null) {
			BluetoothGattAdapter.getProfileProxy(this, mProfileServiceListener, 7);
		}
	}

	/**
	 * Walks advertising data as length-type-data entries, where each length byte counts the type
	 * byte plus the data. It returns true only when the first flags entry that has a data byte has
	 * both discoverable bits (mask 0x03) clear. For example, 02 01 04 gives 0x04 & 0x03 = 0 and
	 * returns true, while 02 01 06 gives 0x02 and returns false. A zero length, fewer than three
	 * bytes left, or no flags entry ends with false.
	 */
	public boolean checkIfBroadcastMode(byte[] advData) {
		int advcursor = 0; // Current position in advertising data
		int length = 0;
		/*
		 * -----------------------------------------------------------------------------------------
		 * 0 1 2 3 4 5 6 7 8 ------------------------------------- 02 01 NN XX 02 01 NN XX ...
		 * -----------------------------------------------------------------------------------------
		 */
		while ((advcursor < (advData.length - 2)) && ((length = advData[advcursor++]) != 0)) {
			switch (advData[advcursor++]) {
			case ADV_DATA_FLAG:
				if (length >= 2) {
					if ((advData[advcursor++] & LIMITED_AND_GENERAL_DISC_MASK) > 0) {
						return false;
					}
					return true;
				} else if (length == 1) {
					// A flags entry of length 1 has no data byte, and the cursor already sits on
					// the next length byte.
					continue;
				}
			}
			// Skips the data of a non-flags entry; the 1 subtracted is the type byte already read.
			advcursor += length - 1;
		}
		return false;
	}

	/**
	 * Checks every 10000 ms and reposts only while the list is empty. One match is returned at
	 * once. With none, the first run reposts and the second cancels with extra_time_out set to 1.
	 * With two or more, the timer stops and waits for the user.
	 */
	public class ScanModeRunable implements Runnable {
		@Override
		public void run() {
			mScanCnt++;
			if (deviceList != null && deviceList.size() == 1) {
				BluetoothDevice device = deviceList.get(0);
				mName = device.getName();
				mAddress = device.getAddress();

				scanDevice(false);
				if (mBluetoothGatt != null) {
					BluetoothGattAdapter.closeProfileProxy(7,
							mBluetoothGatt);
					mBluetoothGatt = null;
				}
				Intent i = new Intent();
				i.putExtra(BluetoothDevice.EXTRA_NAME, mName);
				i.putExtra(BluetoothDevice.EXTRA_DEVICE, mAddress);
				setResult(RESULT_OK, i);

				finish();

			} else if ((deviceList == null || deviceList.size() <= 1) && mScanCnt > 1) {
				if (mBluetoothGatt != null) {
					BluetoothGattAdapter.closeProfileProxy(7,
							mBluetoothGatt);
					mBluetoothGatt = null;
				}
				Intent i = new Intent();
				i.putExtra("extra_time_out", 1);
				setResult(RESULT_CANCELED, i);
				scanDevice(false);
				finish();
			} else if (deviceList == null || deviceList.isEmpty()) {
				mHandler.postDelayed(this, 10000);
			}
		}
	}

	/**
	 * Does nothing while no proxy is held.
	 */
	public void scanDevice(boolean start) {
		if (mBluetoothGatt != null) {
			if (start) {
				mBluetoothGatt.startScan();
			} else {
				mBluetoothGatt.stopScan();
			}
		}
	}

	/**
	 * Band names must match exactly, and polar names are compared after BleSdkUtils.trimString. A
	 * match already listed by address only updates its RSSI, and the layout is shown only from the
	 * second match.
	 */
	private void addDevice(BluetoothDevice device, int rssi) {
		boolean deviceFound = false;
		String remoteDeviceName;

		if (mDevType == BleSdkUtils.DEV_DEVICE_BAND) {
			if (BleSdkUtils.getBandDevName().equals(device.getName())) {

				for (BluetoothDevice listDev : deviceList) {
					if (listDev.getAddress().equals(device.getAddress())) {
						deviceFound = true;
						break;
					}
				}

				devRssiValues.put(device.getAddress(), rssi);

				if (!deviceFound) {
					deviceList.add(device);
					if (deviceList.size() > 1) {
						mSearchListLayout.setVisibility(LinearLayout.VISIBLE);
						deviceAdapter.notifyDataSetChanged();
					}
					else {
						mSearchListLayout.setVisibility(LinearLayout.GONE);
					}
				}
			}
		} else if (mDevType == BleSdkUtils.DEV_DEVICE_POLAR) {
			remoteDeviceName = BleSdkUtils.trimString(device.getName(), 0, 5, 6);

			if (remoteDeviceName.equals(BleSdkUtils.getDevName(mDevType))) {

				for (BluetoothDevice listDev : deviceList) {
					if (listDev.getAddress().equals(device.getAddress())) {
						deviceFound = true;
						break;
					}
				}

				devRssiValues.put(device.getAddress(), rssi);

				if (!deviceFound) {
					deviceList.add(device);
					if (deviceList.size() > 1) {
						mSearchListLayout.setVisibility(LinearLayout.VISIBLE);
						deviceAdapter.notifyDataSetChanged();
					}
					else {
						mSearchListLayout.setVisibility(LinearLayout.GONE);
					}
				}
			}
		} else {
			Log.e(TAG, "Device Type is not existed !!!");
		}
	}

	/**
	 * Forwards to the proxy; nothing happens before it connects or after it is cleared.
	 */
	public void removeBond(BluetoothDevice device) {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.removeBond(device);
		}
	}

	private void populateList() {
		Log.d(TAG, "populateList");

		deviceList = new ArrayList<BluetoothDevice>();
		deviceAdapter = new DeviceListAdapter(this, deviceList);
		devRssiValues = new HashMap<String, Integer>();

		ListView newDevicesListView = (ListView) findViewById(R.id.ble_device_list_listview);
		newDevicesListView.setAdapter(deviceAdapter);
		newDevicesListView.setOnItemClickListener(mDeviceClickListener);

		// add the previously paired BLE devices to list
		Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
		// mBluetoothGatt is non-null here because populateList is called only from
		// onServiceConnected, right after it is set. Bonded devices that the proxy reports as BLE
		// are added with RSSI 0, which skips the -90 dBm check but still goes through the type
		// filter. A single bonded match can therefore be returned by the timer without any scan
		// result.
		for (BluetoothDevice pairedDevice : pairedDevices) {
			boolean result = mBluetoothGatt.isBLEDevice(pairedDevice);
			if (result) {
				addDevice(pairedDevice, 0);
			}
		}

		// The scan starts after the list exists, so no result is dropped.
		scanDevice(true);
	}
}

/*
 * Shows a BLE scan dialog that returns one device's name and address to the caller. onCreate reads
 * the device type, builds the list and posts a 5-second check; onResume starts scanning and
 * onPause stops it. Each scan result stronger than -90 dBm is moved to the UI thread, filtered by
 * the type's name rule and deduplicated by address. The result comes from a list tap, from the
 * timed check when exactly one device was found, or as RESULT_CANCELED when none was found, the
 * close button is pressed or enabling Bluetooth is refused.
 */
package com.lge.ble.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.fitness.R;
import com.lge.fitness.login.DeviceListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BleSdkGoogleListActivity extends Activity {
	private final static String TAG = "BleSdkGoogleListActivity";
	private static final int REQUEST_ENABLE_BT = 1;
	private int mDevType;
	
	private LinearLayout mSearchListLayout;
	private BluetoothAdapter mBluetoothAdapter;
    private ListView newDevicesListView;
	private ImageView mCloseDialog;

	public int somevalue = 10;
	private DeviceListAdapter deviceAdapter;
	private String mName;
	private String mAddress;
	private boolean mScanning;
	
    private ScanModeRunable mScanRunable = new ScanModeRunable();
	int mScanCnt = 0;
	
	public static final int ADV_DATA_FLAG = 1;            // Advertisiment data flags AD type
	public static final int LIMITED_AND_GENERAL_DISC_MASK = 0x03;
	
	Handler mHandler;
	
	/**
	 * Runs once, 5 s after onCreate. If exactly one device is listed, it is returned as RESULT_OK.
	 * The second branch is reached only when the list is null or empty and returns extra_time_out
	 * set to 1. With two or more devices it does nothing and leaves the choice to the user.
	 */
	public class ScanModeRunable implements Runnable {
		public void run() {
			mScanCnt++;
				
				if(deviceList != null && deviceList.size() == 1) {
					BluetoothDevice device = (BluetoothDevice) deviceList.get(0);
					mName = device.getName();
					mAddress = device.getAddress();
					scanLeDevice(false);
		    		Intent i = new Intent();
		    		i.putExtra(BluetoothDevice.EXTRA_NAME, mName);
		    		i.putExtra(BluetoothDevice.EXTRA_DEVICE, mAddress);
			        setResult(Activity.RESULT_OK, i);
			        finish();
				} else if(deviceList == null || deviceList.size() <= 1) {
		        	Intent i = new Intent();
		        	i.putExtra("extra_time_out", 1);
			        setResult(Activity.RESULT_CANCELED, i);
					scanLeDevice(false);
					finish();
				}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ble_device_list);
		
		initView();
		initListener();
		
		// Defaults to the band type when the caller sends no DeviceType extra.
		mDevType = getIntent().getIntExtra("DeviceType", BleSdkUtils.DEV_DEVICE_BAND);
		
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // With no adapter the activity closes before the handler and the list are created.
        if (mBluetoothAdapter == null) {
        	finish();
        } else {
    		mHandler = new Handler();
    		mHandler.postDelayed(mScanRunable, 5000);

        	populateList();        
        }
	}
	
	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy() called");
		// Cancels the pending timed check so that it cannot call finish or read the list after it
		// is cleared below.
		if (mHandler != null)
			mHandler.removeCallbacks(mScanRunable);
		if (mScanning)
			scanLeDevice(false);
		
		if (deviceList != null) {
			deviceList.clear();
			deviceList = null;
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

	private View.OnClickListener mCloseDialogListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			scanLeDevice(false); 
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	};
	
	/**
	 * Scanning starts even while the enable request is pending; if the user refuses,
	 * onActivityResult finishes the activity.
	 */
	protected void onResume() {
		if (!mBluetoothAdapter.isEnabled()) {
		    if (!mBluetoothAdapter.isEnabled()) {
		        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		    }
		}
		
		scanLeDevice(true);
		super.onResume();
	}
	
	protected void onActivityResult(int requestCode, int resultCode,  Intent data) {
		if(requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	protected void onPause() {
		super.onPause();
		scanLeDevice(false);
	}
	
	/**
	 * mScanning records whether a scan was started here so that onDestroy and the item click know
	 * to stop it. The same callback object must be passed to both start and stop.
	 */
	private void scanLeDevice(final boolean enable) {
		Log.i(TAG, "scanLeDevice"+enable);
		if(mBluetoothAdapter!=null){
				if (enable) {
					mScanning = true;
					mBluetoothAdapter.startLeScan(mLeScanCallback);
				} else {
					mScanning = false;
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
				}
		}else{
			Log.i(TAG, "scanLeDevice"+enable+"mBluetoothAdapter is null !!!");
		}
	}
	
	List<BluetoothDevice> deviceList;
	Map<String, Integer> devRssiValues;

	/**
	 * deviceList is the adapter's backing list, so addDevice appends to it and then notifies the
	 * adapter.
	 */
	private void populateList() {
		Log.d(TAG, "populateList");
		deviceList = new ArrayList<BluetoothDevice>();
		deviceAdapter = new DeviceListAdapter(this, deviceList);
		devRssiValues = new HashMap<String, Integer>();
		
		newDevicesListView = (ListView) findViewById(R.id.ble_device_list_listview);
		newDevicesListView.setAdapter(deviceAdapter);
		newDevicesListView.setOnItemClickListener(mDeviceClickListener);
	}

	private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// position indexes deviceList directly, which relies on the adapter showing the list
			// in the same order.
			BluetoothDevice device = (BluetoothDevice)deviceList.get(position);

			mName = device.getName();
			mAddress = device.getAddress();
			if(mScanning) {
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
				mScanning = false;
			}
			
			Intent i = new Intent();
			i.putExtra(BluetoothDevice.EXTRA_NAME, mName);
			i.putExtra(BluetoothDevice.EXTRA_DEVICE, mAddress);
			setResult(Activity.RESULT_OK, i);
			finish();
		}
		
	};	
	/**
	 * For Polar, the name cut by BleSdkUtils.trimString must equal the type's name; for the band,
	 * the full name must equal the band name. A device already listed (same address) only updates
	 * its RSSI entry. The list layout stays hidden while one device is known and is shown and
	 * refreshed from the second device on, which matches the timed check picking a lone device by
	 * itself.
	 */
	private void addDevice(BluetoothDevice device, int rssi) {
		boolean deviceFound = false;

		if(mDevType == BleSdkUtils.DEV_DEVICE_POLAR) {
			if(BleSdkUtils.trimString(device.getName(), 0, 5, 6).equals(BleSdkUtils.getDevName(mDevType))) {
				for (BluetoothDevice listDev : deviceList) {
					if (listDev.getAddress().equals(device.getAddress())) {
						deviceFound = true;
						break;
					}
				}
	            
				devRssiValues.put(device.getAddress(), rssi);
				if (!deviceFound) {
					deviceList.add(device);
					if(deviceList.size() > 1) {
						mSearchListLayout.setVisibility(View.VISIBLE);
						deviceAdapter.notifyDataSetChanged();				
					} else {
						mSearchListLayout.setVisibility(View.GONE);
					}
				}
			}
		} else if(mDevType == BleSdkUtils.DEV_DEVICE_BAND) {
			if(BleSdkUtils.getBandDevName().equals(device.getName())) {
				for (BluetoothDevice listDev : deviceList) {
					if (listDev.getAddress().equals(device.getAddress())) {
						deviceFound = true;
						break;
					}
				}
	            
				devRssiValues.put(device.getAddress(), rssi);
				if (!deviceFound) {
					deviceList.add(device);
					if(deviceList.size() > 1) {
						mSearchListLayout.setVisibility(View.VISIBLE);
						deviceAdapter.notifyDataSetChanged();				
					} else {
						mSearchListLayout.setVisibility(View.GONE);
					}
				}
			}
		} else {
			Log.e(TAG, "Device Type is not existed !!!");
		}
	}	

	private BluetoothAdapter.LeScanCallback mLeScanCallback =
			new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
			// onLeScan may run off the main thread, so list and view changes are posted to the UI
			// thread; the -90 cutoff equals RSSI_THRESH_HOLD in BleSdkBand.
			runOnUiThread(new Runnable() {
				 @Override
				 public void run() {
					 if (rssi > -90) {
						 addDevice(device, rssi);
					 }
				}
			});
		}
	};
	
    static class ViewHolder {
        TextView deviceName;
        TextView deviceAddress;
    }
}

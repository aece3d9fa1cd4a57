package com.lge.fitness.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lge.ble.bluetooth.BleSdkUtils;
import com.lge.fitness.R;
import com.lge.fitness.login.DeviceListAdapter;
import com.lge.fitness.minerva.MinervaUtils;
import com.lge.fitness.minerva.service.type.ReqType;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * This Activity appears as a dialog. It lists unpaired normal earphones
 * detected in the area during discovery. When a device is chosen by the
 * user, or picked automatically after a delay, its name and MAC address
 * are sent back to the parent Activity in the result Intent.
 */
public class NormalDeviceListActivity extends Activity {
	
	// Debugging
	private static final String TAG = "DeviceListActivity";
	private static final boolean D = true;

	// Member fields
	private BluetoothAdapter mBtAdapter;
	private DeviceListAdapter deviceAdapter;
	private LinearLayout mSearchListLayout;
	/**
	 * Filled in discovery order and kept unique by MAC address, so index 0 is always the first
	 * matching device found. The list adapter shares this same list.
	 */
	List<BluetoothDevice> deviceList;
	private ImageView mCloseDialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Setup the window
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.pair_device_connect_activity);
		mCloseDialog=(ImageView) findViewById(R.id.dialog_device_connect_close_button);
		mCloseDialog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});

		// Get the local Bluetooth adapter
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();

		deviceList=new ArrayList<BluetoothDevice>();
		// Initialize the adapter backed by the discovered device list
		deviceAdapter = new DeviceListAdapter(this,deviceList);
		// Find and set up the ListView for discovered devices
		ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
		newDevicesListView.setAdapter(deviceAdapter);
		newDevicesListView.setOnItemClickListener(mDeviceClickListener);

		mSearchListLayout=(LinearLayout) findViewById(R.id.dialog_device_connect_searchlist);

		doDiscovery(true);
		// Register for broadcasts when a device is discovered
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		this.registerReceiver(mReceiver, filter);
		// Register for broadcasts when discovery has finished
		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		this.registerReceiver(mReceiver, filter);
		// Fallback after 10 s. If any device was found, the first one is returned even when
		// several are listed. Otherwise the caller gets RESULT_CANCELED with extra_time_out set to
		// 1, which tells it apart from the close button, whose result carries no data.
		Handler hander = new Handler();
		
		// After the full scan time, pick the first device found or report a time-out
		hander.postDelayed(new Runnable() {
			public void run() {
				if(deviceList!=null && deviceList.size()>0){
					doDiscovery(false);
					BluetoothDevice device = deviceList.get(0);
					// Get the device name and MAC address
					String info = device.getName();
					String address = device.getAddress();
					// Create the result Intent and include the MAC address
					Intent i = new Intent();
					i.putExtra(BluetoothDevice.EXTRA_NAME, info);
					i.putExtra(BluetoothDevice.EXTRA_DEVICE, address);
					// Set result and finish this Activity
					setResult(Activity.RESULT_OK, i);
					finish();
					
					}
					else if(deviceList==null || deviceList.size()<=1){
						Intent i = new Intent();
						i.putExtra("extra_time_out", 1);
						setResult(Activity.RESULT_CANCELED, i);
						finish();
					}
				
			}
		}, 10000);

		// If exactly one device has been found early, pick it right away
		Handler checkOnlyHander = new Handler();
		// Early pick after 5 s, made only when exactly one device is listed. With two or more, the
		// user chooses or the 10 s runnable takes the first.
		checkOnlyHander.postDelayed(new Runnable() {
			public void run() {
				if(deviceList!=null && deviceList.size()==1){
					BluetoothDevice device = deviceList.get(0);
					// Get the device name and MAC address
					String info = device.getName();
					String address = device.getAddress();
					// Discovery is stopped before finishing so the scan does not outlive the
					// dialog.
					doDiscovery(false);
					// Create the result Intent and include the MAC address
					Intent i = new Intent();
					i.putExtra(BluetoothDevice.EXTRA_NAME, info);
					i.putExtra(BluetoothDevice.EXTRA_DEVICE, address);
					// Set result and finish this Activity
					setResult(Activity.RESULT_OK, i);
					finish();
					}

			}
		}, 5000);
	
	}

	@Override
	protected void onResume() {
		Util.setLocaleByLanguage(this);
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Make sure we're not doing discovery anymore
		doDiscovery(false);
		// Unregister broadcast listeners
		unregisterReceiver(mReceiver);
		Util.RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}
	

	/**
	 * Start or stop device discovery with the BluetoothAdapter
	 */
	private void doDiscovery(boolean isFirst) {
		if (D)
			LLog.d(TAG, "doDiscovery()");
		
		if(isFirst){
			// If we're already discovering, stop it
			if (mBtAdapter.isDiscovering()) {
				mBtAdapter.cancelDiscovery();
			}
			// Request discover from BluetoothAdapter
			mBtAdapter.startDiscovery();
		}else{
			 if (mBtAdapter != null) {
			 mBtAdapter.cancelDiscovery();
			 }
		}
	}

	// The on-click listener for all devices in the ListViews
	private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> av, View v, int position, long id) {
			// Cancel discovery because it's costly and we're about to connect
			doDiscovery(false);
			// Position indexes deviceList directly because the ListView adapter is backed by the
			// same list.
			BluetoothDevice device = deviceList.get(position);
			// Get the device name and MAC address
			String info = device.getName();
			String address = device.getAddress();

			// Create the result Intent and include the MAC address
			Intent i = new Intent();
			i.putExtra(BluetoothDevice.EXTRA_NAME, info);
			i.putExtra(BluetoothDevice.EXTRA_DEVICE, address);

			// Set result and finish this Activity
			setResult(Activity.RESULT_OK, i);
			finish();
		}
	};

	// The BroadcastReceiver that listens for discovered devices and
	// hides the progress indicator when discovery is finished
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// When discovery finds a device
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// Get the BluetoothDevice object from the Intent
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Skip paired devices and keep only normal earphones
				if (device.getBondState() != BluetoothDevice.BOND_BONDED 
						&& MinervaUtils.trimString(device.getName(), 0, 3, 6).equals(ReqType.getDevName(BleSdkUtils.DEV_DEVICE_ZEPHYR))) {
					
					// ACTION_FOUND can repeat for one device during a single inquiry, so entries
					// are matched by MAC address before being added.
					boolean isExist=false;
					for(BluetoothDevice dev:deviceList){
						if(dev.getAddress().equals(device.getAddress())){
							isExist=true;
							break;
						}
					}
					
					if(!isExist){
						deviceList.add(device);
						// The list is shown only once there are two or more devices. A lone device
						// stays hidden and is left for the 5 s runnable to pick.
						if(deviceList.size()>1){
							mSearchListLayout.setVisibility(View.VISIBLE);
							deviceAdapter.notifyDataSetChanged();
						}else{
							mSearchListLayout.setVisibility(View.GONE);
						}
						
						
					}
					
				}
				// When discovery is finished, hide the progress indicator
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
				// Only the spinner reacts to the end of discovery. The result is still decided by
				// the timers or a click.
				setProgressBarIndeterminateVisibility(false);
			}
		}
	};

}

/*
 * Shows whether a matching earphone is already bonded with this phone and sends the user off to
 * pair one if not. On create, init wires the buttons and checks the bonded devices to pick the
 * before-search or after-search layout. The search button asks to turn Bluetooth on when it is
 * off, and otherwise opens the system Bluetooth settings. onActivityResult then reports the enable
 * outcome, or checks the bonded devices again. mDevice carries the match from that check to the
 * name and address views.
 */
package com.lge.fitness.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.fitness.R;
import com.lge.fitness.data.RegistIntentConstant;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.minerva.MinervaUtils;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.Util;

import java.util.Set;

public class RegEarphoneActivity extends Activity implements RegistIntentConstant{
	/**
	 * Request codes that tell onActivityResult which screen is returning.
	 */
	private static final int REQUEST_BLUETOOTH_SETTINGS = 3;
	private static final int REQUEST_ENABLE_BT = 2;
	private BluetoothAdapter mBtAdapter = null;
	/**
	 * Set only when a bonded device matches, and read only after a check has returned true.
	 */
	private BluetoothDevice mDevice = null;
	private Button mRegDeviceSearchBtn;
	private LinearLayout mBefore;
	private LinearLayout mAfter;
	private TextView mDeviceName;
	private TextView mAddress;

	private View.OnClickListener mRegSearchListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (!mBtAdapter.isEnabled()) {
				LLog.i("", "onClick - BT not enabled yet");

				// Only the enable request is made here; once Bluetooth is on, the user must tap
				// again to reach the settings screen.
				Intent enableIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
			} else {
				Intent newIntent = new Intent(
						android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
				startActivityForResult(newIntent, REQUEST_BLUETOOTH_SETTINGS);
			}

		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fetched before init, because init reads the bonded devices through this adapter.
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();

		setContentView(R.layout.reg_device_earphone_activity);

		init();

	}
	
	@Override
	protected void onResume() {
		Util.setLocaleByLanguage(this);
		super.onResume();
	}
	
	private void init(){
		mRegDeviceSearchBtn = (Button) findViewById(R.id.reg_device_searchBtn);
		mRegDeviceSearchBtn.setOnClickListener(mRegSearchListener);

		mDeviceName = (TextView) findViewById(R.id.device_name);
		mAddress = (TextView) findViewById(R.id.device_address);
		mBefore = (LinearLayout) findViewById(R.id.before_search);
		mAfter = (LinearLayout) findViewById(R.id.after_search);
		
		ImageView dialogClose = (ImageView) findViewById(R.id.dialog_device_connect_close_button);
		dialogClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
		
		Button mClose = (Button) findViewById(R.id.reg_device_close);
		mClose.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The close button returns RESULT_OK while the close icon returns RESULT_CANCELED,
				// so the caller can tell them apart.
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
		
		// Decides which layout shows first; an earphone paired earlier goes straight to the
		// after-search view.
		boolean isPairing = isPairingEarphone();

		if (isPairing) {
			mBefore.setVisibility(View.GONE);
			mAfter.setVisibility(View.VISIBLE);
			mDeviceName.setText(mDevice.getName());
			// A BluetoothDevice prints as its MAC address, so this shows the address in brackets.
			mAddress.setText("(" + mDevice + ")");
		} else {
			mBefore.setVisibility(View.VISIBLE);
			mAfter.setVisibility(View.GONE);
		}
	}
	/**
	 * Walks the bonded set and stops at the first device whose name matches the fixed earphone
	 * name or the fixed model code; null names are skipped and an empty set gives false.
	 */
	private boolean isPairingEarphone() {
		boolean isPairing = false;
			
			Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
			// If there are paired devices
			if (pairedDevices.size() > 0) {
				// Loop through paired devices
				for (BluetoothDevice device : pairedDevices) {
					// Match by full earphone name or by model code
					if (device.getName() != null && (device.getName().equals("LG Heart Rate Earphones")
							 || MinervaUtils.trimString(device.getName(), 3, 7, 10).equals("FR74"))) {
						isPairing = true;
						// Takes the device from the adapter by address instead of keeping the
						// loop's object.
						mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(
								device.getAddress());
						break;
					}

				}
			}

		return isPairing;
	}

	@Override
	protected void onDestroy() {
		Util.RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		case REQUEST_ENABLE_BT:
			if (resultCode == RESULT_OK) {
				Toast.makeText(this, "Bluetooth has turned on ",
						Toast.LENGTH_SHORT).show();
			} else {
				// User did not enable Bluetooth or an error occurred
				LLog.d("", "BT not enabled");
				Toast.makeText(this, "Problem in BT Turning ON ",
						Toast.LENGTH_SHORT).show();
				// Declining to enable Bluetooth closes the screen without a result being set.
				finish();
			}
			break;
		case REQUEST_BLUETOOTH_SETTINGS:
			// Repeats the match from isPairingEarphone after the user returns from the settings
			// screen.
			boolean isPairing = false;
			Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
			// If there are paired devices
			if (pairedDevices.size() > 0) {
				// Loop through paired devices
				for (BluetoothDevice device : pairedDevices) {
					// Match by full earphone name or by model code
					if (device.getName() != null && (device.getName().equals("LG Heart Rate Earphones")
							 || MinervaUtils.trimString(device.getName(), 3, 7, 10).equals("FR74"))) {
						mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(
								device.getAddress());
						isPairing = true;
						break;
					}

				}
			}
			// With no match the layout is left unchanged, so an earlier after-search view stays
			// visible.
			if (isPairing) {
				mDeviceName.setText(mDevice.getName());
				mAddress.setText("(" + mDevice + ")");
				mBefore.setVisibility(View.GONE);
				mAfter.setVisibility(View.VISIBLE);
			}
			break;

		default:
			// Unknown request codes are only logged.
			LLog.e("", "wrong requst Code");
			break;

		}
	}
	
	/**
	 * Returns true when a row holds the device's address; a null cursor gives false.
	 */
	public boolean existDeviceAddressFromFitnessDB(BluetoothDevice device) {
		boolean result = false;

		String deviceAddress = device.getAddress();
		// Binds the address as a selection argument, so only rows whose dev_address equals it
		// exactly are counted.
		Cursor cursor = getContentResolver().query(
				FitnessDb.DevInfoTable.CONTENT_URI,
				null,
				"dev_address=?",
				new String[] { deviceAddress }, null);
		if (cursor != null) {
			int count = cursor.getCount();
			if (count > 0) {
				result = true;
			}
			cursor.close();
		}
		return result;
	}

}

/*
 * Lets the user pick a nearby BLE device of a requested type and hands its name and address back
 * to the calling activity as the result. onCreate reads the device type, requests the GATT profile
 * proxy and arms ScanModeRunable. Once the proxy connects, the listener registers mGattCallbacks,
 * and populateList creates the list and starts scanning. Each scan result is passed to the UI
 * thread and filtered by name in addDevice, which grows deviceList, the same list the adapter
 * shows. A row tap or the timer stops the scan, closes the proxy and finishes with a result, and
 * onDestroy repeats that cleanup for whatever is still open.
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

import com.broadcom.bt.gatt.BluetoothGatt;
import com.lge.fitness.R;
import com.lge.fitness.login.DeviceListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BleSdkLgListActivity extends Activity {
    public static final String TAG = "LBleDeviceListActivity";
    public static final int LIMITED_AND_GENERAL_DISC_MASK = 0x03;// For Bluetooth
                                                                 // SIG
                                                                 // LIMITED
                                                                 // DISCOVERABLE
                                                                 // MASK
    public static final int ADV_DATA_FLAG = 0x01;
    public int somevalue = 10;
    /**
     * Null until onServiceConnected stores the proxy, and set back to null when the proxy is
     * closed or the service disconnects; scanDevice and disconnectDevice do nothing while it is
     * null.
     */
    public com.broadcom.bt.gatt.BluetoothGatt mBluetoothGatt = null;
    /**
     * Null until populateList runs and again after onDestroy; while it is null, onScanResult drops
     * results and the timer treats it as no match. Entries are unique by address and kept in the
     * order found, and the adapter shows this same list, so a row position indexes it directly.
     */
    List<BluetoothDevice> deviceList;
    /**
     * Holds the latest RSSI per device address; a repeated scan result for the same address
     * overwrites the earlier value.
     */
    Map<String, Integer> devRssiValues;
    Handler mHandler;

    private BluetoothDevice mPairedDevice = null;
    private DeviceListAdapter deviceAdapter;
    private BluetoothAdapter mBtAdapter;
    private ImageView mCloseDialog;

    private LinearLayout mSearchListLayout;
    private String mAddress;
    private String mName;
    private int mDevType;

    /**
     * Counts runs of ScanModeRunable; the timeout branch needs at least two runs.
     */
    int mScanCnt = 0;

    /**
     * A single instance, so the removeCallbacks call in onDestroy also cancels the reposts the
     * runnable makes of itself.
     */
    private ScanModeRunable mScanRunable = new ScanModeRunable();

    // service listener - to use APIs for gatt service
    private BluetoothProfile.ServiceListener mProfileServiceListener = new BluetoothProfile.ServiceListener() {

        @SuppressLint("NewApi")
		@Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            // Reacts only to profile 7, the one requested in initBle.
            if (profile == 7) { // Gatt
                                // service
                                // initiation
                mBluetoothGatt = (com.broadcom.bt.gatt.BluetoothGatt) proxy;
                // Registered before populateList, because populateList starts the scan and its
                // results arrive only through these callbacks.
                mBluetoothGatt.registerApp(mGattCallbacks); // registerApp
                Log.i(TAG, "onServiceConnected......good");
                populateList();
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            if (profile == 7) {
                Log.i(TAG, "onServiceDisconnected ()");
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.unregisterApp();
                }
                mBluetoothGatt = null;
            }
        }
    };

    // callback to handle response
    private com.broadcom.bt.gatt.BluetoothGattCallback mGattCallbacks = new com.broadcom.bt.gatt.BluetoothGattCallback() {

        @Override
        public void onScanResult(BluetoothDevice device, int rssi,
                byte[] scanRecord) {
            Log.i(TAG, "onScanResult() - device=" + device + ", rssi=" + rssi);

            // addDevice changes the list and the views, so it runs on the UI thread. Results at
            // -90 dBm or weaker are dropped, so -95 is ignored while -80 is kept. A null list
            // means populateList has not run yet or onDestroy has cleared it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (rssi > -90 && deviceList != null) {
                        addDevice(device, rssi);
                    }
                }
            });
        }

    };

    private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // Positions match deviceList because the adapter was built on that same list.
            BluetoothDevice device = deviceList.get(position);
            mName = device.getName();
            mAddress = device.getAddress();

            // Scanning is stopped before the proxy is closed, since scanDevice does nothing once
            // mBluetoothGatt is null and the scan would otherwise keep running.
            scanDevice(false);
            if (mBluetoothGatt != null) {
                com.broadcom.bt.gatt.BluetoothGattAdapter.closeProfileProxy(
                        7,
                        mBluetoothGatt);
                mBluetoothGatt = null;
            }
            // The address goes in as a string under EXTRA_DEVICE, not as a BluetoothDevice.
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
            scanDevice(false);
            // Cancels with no extras, which lets the caller tell this apart from the timer's
            // cancel carrying extra_time_out; the proxy is left for onDestroy to close.
            setResult(RESULT_CANCELED);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ble_device_list);

        // Falls back to the band type when the caller passes no DeviceType.
        mDevType = getIntent().getIntExtra("DeviceType",
                BleSdkUtils.DEV_DEVICE_BAND);

        initView();
        initListener();
        initBle();

        mHandler = new Handler();
        // Posted 5000 ms after creation; ScanModeRunable posts itself again while fewer than two
        // matches are listed and it has not finished.
        mHandler.postDelayed(mScanRunable, 5000);
    }

    // bluetooth service stop
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy() called");

        // Removed first, so a pending run cannot finish the activity or touch the list during
        // teardown. Setting deviceList to null makes scan results still queued for the UI thread
        // drop out.
        mHandler.removeCallbacks(mScanRunable);
        if (deviceList != null) {
            deviceList.clear();
            deviceList = null;
        }

        scanDevice(false);
        if (mBluetoothGatt != null) {
            com.broadcom.bt.gatt.BluetoothGattAdapter.closeProfileProxy(
                    7,
                    mBluetoothGatt);
            mBluetoothGatt = null;
        }

        super.onDestroy();
    }

    /**
     * Cancels the connection only when the proxy reports the device as connected. It does nothing
     * without a device or a proxy, and any exception is swallowed.
     */
    public void disconnectDevice(BluetoothDevice mDevice) {
        try {
            Log.d(TAG, "disconnect deivce ");
            if (mDevice != null && mBluetoothGatt != null) {
                if (mBluetoothGatt.getConnectionState(mDevice) == BluetoothGatt.STATE_CONNECTED) {
                    mBluetoothGatt.cancelConnection(mDevice);
                }
            }
        } catch (Exception e) {
        }
    }

    private void initView() {
        mSearchListLayout = (LinearLayout) findViewById(R.id.device_search_list_layout);
        mCloseDialog = (ImageView) findViewById(R.id.ble_device_list_close_button);
    }

    private void initListener() {
        mCloseDialog.setOnClickListener(mCloseDialogListener);
    }

    /**
     * Without a default adapter no proxy is requested, so no scan starts and only the timer ends
     * the activity: the first run finds deviceList null and reposts, and the second cancels with
     * extra_time_out. The proxy is not returned here but arrives later through
     * mProfileServiceListener.
     */
    private void initBle() {
        if (mBtAdapter == null) {
            mBtAdapter = BluetoothAdapter.getDefaultAdapter();
            if (null == mBtAdapter) {
                return;
            }
        }

        if (mBluetoothGatt == null) {
            com.broadcom.bt.gatt.BluetoothGattAdapter.getProfileProxy(this,
                    mProfileServiceListener,
                    7);
        }
    }

    /**
     * Decides when the search ends, checking every 5000 ms. With exactly one match, it returns
     * that device as if it had been tapped. With none, the first run reposts itself and the second
     * run (mScanCnt 2) cancels with extra_time_out set to 1. With two or more matches, no branch
     * reposts, so the timer stops and the user must tap a row or close the dialog.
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
                    com.broadcom.bt.gatt.BluetoothGattAdapter
                            .closeProfileProxy(
                                    7,
                                    mBluetoothGatt);
                    mBluetoothGatt = null;
                }
                Intent i = new Intent();
                i.putExtra(BluetoothDevice.EXTRA_NAME, mName);
                i.putExtra(BluetoothDevice.EXTRA_DEVICE, mAddress);
                setResult(RESULT_OK, i);

                finish();

            } else if ((deviceList == null || deviceList.size() <= 1)
                    && mScanCnt > 1) {
                if (mBluetoothGatt != null) {
                    com.broadcom.bt.gatt.BluetoothGattAdapter
                            .closeProfileProxy(
                                    7,
                                    mBluetoothGatt);
                    mBluetoothGatt = null;
                }
                Intent i = new Intent();
                i.putExtra("extra_time_out", 1);
                setResult(RESULT_CANCELED, i);
                scanDevice(false);
                finish();
            } else if (deviceList == null || deviceList.size() < 2) {
                mHandler.postDelayed(this, 5000);
            }
        }
    }

    /**
     * Starts or stops scanning. It does nothing while the proxy is not connected, so a call before
     * onServiceConnected or after the proxy is closed has no effect.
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
     * Band devices must match the band name exactly, while the polar type compares the result of
     * BleSdkUtils.trimString with the name for that type; any other type is only logged. A match
     * already listed by address only updates its RSSI. The list layout stays hidden while one
     * match is listed and is shown from the second, because the timer picks a single match without
     * the user.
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

                // RSSI is stored for repeats as well as for new devices.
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
            Log.i(TAG, "device.getName()" + device.getName());
            remoteDeviceName = BleSdkUtils.trimString(device.getName(), 0, 5,
                    6);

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
     * Runs from onServiceConnected, so mBluetoothGatt is set and scanDevice(true) really starts
     * scanning. A fresh list, adapter and map are built each time the service connects.
     */
    private void populateList() {
        Log.d(TAG, "populateList");

        deviceList = new ArrayList<BluetoothDevice>();
        deviceAdapter = new DeviceListAdapter(this, deviceList);
        devRssiValues = new HashMap<String, Integer>();

        ListView newDevicesListView = (ListView) findViewById(R.id.ble_device_list_listview);
        newDevicesListView.setAdapter(deviceAdapter);
        newDevicesListView.setOnItemClickListener(mDeviceClickListener);

        Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();

        for (BluetoothDevice pairedDevice : pairedDevices) {
            boolean result = false;
            if (result) {
                addDevice(pairedDevice, 0);
            }
        }

        // Scanning starts only after deviceList exists, so the null check in onScanResult drops no
        // result.
        scanDevice(true);
    }
}

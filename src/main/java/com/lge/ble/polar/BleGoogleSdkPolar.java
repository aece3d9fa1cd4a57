/*
 * Connects to a heart-rate sensor at a fixed address through the platform GATT API and
 * rebroadcasts its readings as intents. onOpen obtains the adapter and onConnect starts an LE
 * scan. When the scan callback sees the target address while Disconnected, it stops scanning and
 * connects one second later. The GATT callback then chains service discovery, a read of the
 * measurement's CCC descriptor, and, in onDescriptorRead, the notification enable; each
 * notification becomes a bpm broadcast to the app's own package. Disconnect and close first write
 * the disable value when the service is known, and onDescriptorWrite finishes the disconnect;
 * mConState, held in the base class, gates these steps.
 */
package com.lge.ble.polar;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.UUID;

/**
 * This class provides functions that are used when use heart rate band. When
 * create instance for this class, please gave a right address of heart rate
 * band's address.
 */
public class BleGoogleSdkPolar extends BlePolar implements IBlePolar{

    private final static String TAG = "BleGoogleSdkPolar";

    private Context mContext;
    
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothDevice mBtDevice;

    private Handler mPolarHandler;

    /**
     * Fills the base-class fields for the listener and target address. new Handler() binds to the
     * constructing thread's looper, so the delayed connect in the scan callback runs on that
     * thread.
     */
    public BleGoogleSdkPolar(Context context, OnHRMEventListener HrmEventListener, String addr)
    {
        super();

        mContext = context;
        mHRMEvent = HrmEventListener;
        mDevAddr = addr;
        
        mPolarHandler = new Handler();
    }
    
    
        
    
    /**
     * Runs for every advertisement received during a scan. It acts only when an address is set,
     * scanning is on, the advertiser's address matches and the state is Disconnected.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi,
                byte[] scanRecord) {
            if(true){
            Log.d(TAG, " onScanResult -> discover.addr (" + device + ")discover.rssi (" + rssi + ")");
            }
            Log.d(TAG, "onScanResult() - device=" + device + ", rssi=" + rssi+"mDevAddr"+mDevAddr);
        if (mDevAddr != null && !mDevAddr.equals("") && mScanStatus == true)
        {
            Log.d(TAG, "onScanResult() - connState=" + mConState + ", rssi=" + rssi);        
            
            if (mDevAddr.equals(device.getAddress()) && (mConState == ConnState.Disconnected)) {
                scanLeDevice(false);
                // Moving to Connecting before posting the delayed connect means a later matching
                // advertisement fails the Disconnected check and does not post a second connect.
                mConState = ConnState.Connecting;
                
                Log.i(TAG, "try connect");
                // The connect runs 1000 ms after the scan is stopped. The device is looked up
                // again by address through the adapter.
                mPolarHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        mBtDevice = mBluetoothAdapter.getRemoteDevice(device.getAddress());
                        // autoConnect is false, so this is a direct connection attempt; its
                        // outcome arrives in mGattCallback.onConnectionStateChange.
                        mBluetoothGatt = mBtDevice.connectGatt(mContext, false,
                            mGattCallback);

                    }
                }, 1000);
            }
            
        }
        
        
        }
    };
    
    // Bit 0 of the flags field selects a 16-bit heart rate value
    private boolean isHeartRateInUINT16(byte flags) {
        Log.d(TAG, "isHeartRateInUINT16");
        // For example, flags 0x16 has bit 0 clear, so the value is read as 8-bit; flags 0x17 has
        // bit 0 set, so it is read as 16-bit.
        return ((flags & 0x01) != 0);
      }

    /**
     * Returns true only when the local notification switch succeeds, the CCC descriptor exists and
     * the descriptor write is accepted for sending. Passing nft false writes the disable value
     * instead. The write's completion is reported in onDescriptorWrite.
     */
    public boolean enableNotification(boolean nft, BluetoothGattCharacteristic characteristic) {

        boolean dft = false;

        if (this.mBluetoothGatt == null) {
            return dft;
        }
        
        // The local registration must succeed before the remote descriptor is written. Without it,
        // notifications from the sensor are not delivered to onCharacteristicChanged.
        if (!this.mBluetoothGatt.setCharacteristicNotification(characteristic, nft)) {
            return dft;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCC);

        if (descriptor != null) {
            if (nft)
            {   Log.i(TAG, "enable notification");
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            else
            {   Log.i(TAG, "disable notification");
                descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            }
            dft = mBluetoothGatt.writeDescriptor(descriptor);
        }

        return dft;
    }

    
    
    
    /**
     * Does not enable anything itself. It checks that the service, characteristic and CCC
     * descriptor exist and then reads that descriptor. The enable write is issued from
     * onDescriptorRead after the read completes, so the read and the write are never in flight
     * together.
     */
    public void enableHRNotification(BluetoothGatt gatt) 
    {
        Log.i(TAG, "enableHRNotification ");
        BluetoothGattService mHRP = gatt.getService(HRP_SERVICE);
        if (mHRP == null) 
        {
            Log.e(TAG, "HRP service not found!");
        }
    
        else
        {
            BluetoothGattCharacteristic mHRMcharac = mHRP.getCharacteristic(HEART_RATE_MEASUREMENT_CHARAC);
            if (mHRMcharac == null) 
            {
                Log.e(TAG, "HEART RATE MEASUREMENT charateristic not found!");
            }
            else
            {
	            BluetoothGattDescriptor mHRMccc = mHRMcharac.getDescriptor(CCC);
	            if (mHRMccc == null)
	            {
	                Log.e(TAG, "CCC for HEART RATE MEASUREMENT charateristic not found!");
	            }
		            else 
		            {
		                if (!gatt.readDescriptor(mHRMccc))
		                    Log.e(TAG, "readDescriptor() is failed");
		            }
            }
        }
    
    }
    

    /**
     * Clears the local notification registration first, then writes the disable value to the CCC
     * descriptor. When the write completes, onDescriptorWrite calls disconnect if the state is
     * Disconnecting. Each missing piece only logs an error, so no disconnect follows in that case.
     */
    public void disableHRNotification(BluetoothGatt gatt) 
    {
        BluetoothGattService mHRP = mBluetoothGatt.getService(HRP_SERVICE);
        if (mHRP == null) 
        {
            Log.e(TAG, "HRP service not found!");
        } 
        else
        {
            BluetoothGattCharacteristic mHRMcharac = mHRP.getCharacteristic(HEART_RATE_MEASUREMENT_CHARAC);
            if (mHRMcharac == null) 
            {
                Log.e(TAG, " disableUHNotification -> READ_UUID charateristic not found!");
            } 
            else
            {
                if (!mBluetoothGatt.setCharacteristicNotification(mHRMcharac, false)) 
                {
                    Log.e(TAG, " disableUHNotification -> READ_UUID charateristic not found!");
                } 
                else 
                {
                    BluetoothGattDescriptor clientConfig = mHRMcharac.getDescriptor(CCC);
                    if (clientConfig == null)
                    {
                        Log.e(TAG, " disableUHNotification -> READ_UUID charateristic not found!");
                    } 
                    else 
                    {
                        clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                        gatt.writeDescriptor(clientConfig);
                    }
                }
            }
        }    
    }
    
    

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() 
    {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
        {
            Log.d(TAG, "onConnectionStateChange status (" + status + ")status" + newState);
            Log.i(TAG, "onConnectionStateChange state::" + mConState);
            // A callback that arrives after the GATT was closed and nulled reports Disconnected to
            // the base class and stops there.
            if (mBluetoothGatt == null) 
            {
                mConState = ConnState.Disconnected;
                Log.e(TAG, "mBluetoothGatt is null");
                setConnectStatus(mConState);
                return;
            }
            
            // STATE_CONNECTED counts only while a connect is pending. In any other state it falls
            // into the last branch, which returns without reporting a status change.
            if ((newState == BluetoothProfile.STATE_CONNECTED) && (mConState == ConnState.Connecting))
            {
                Log.i(TAG, "Connected to GATT server.");
                mConState = ConnState.Connected;
                // The result of discovery arrives in onServicesDiscovered, which starts the
                // notification setup.
                mBluetoothGatt.discoverServices();
            }
             else if (newState == BluetoothProfile.STATE_DISCONNECTED)
             {
                    Log.i(TAG, "Disconnected to GATT server.");
                    mConState = ConnState.Disconnected;
                    // Closing and clearing the field lets the next connect create a fresh GATT,
                    // and lets onDisconnect, onClose and the null check above see that no
                    // connection exists.
                    mBluetoothGatt.close();
                    mBluetoothGatt = null;
             }
            else
            {
                    Log.e(TAG, "else Disconnected to GATT server.");
                return;
            }
            // Reached only for an accepted connect or for a disconnect; both report the new state
            // through setConnectStatus.
            setConnectStatus(mConState);
              
        }
    
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) 
        {
            Log.d(TAG, "mGattCallback:: onDescriptorWrite () status ->" + status +
                    "      conn State::" + mConState);
            if (mBluetoothGatt != null) {
                // The disable write sent by onDisconnect or onClose lands here and triggers the
                // actual disconnect. A write that completes in any other state, such as the enable
                // write, causes no action here.
                if (mConState == ConnState.Disconnecting) {
                    mBluetoothGatt.disconnect();
                }
            }

        super.onDescriptorWrite(gatt, descriptor, status);
        
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) 
        {
             Log.i(TAG, "onDescriptorRead");
             // The value read from the descriptor is not examined. Notifications are enabled on
             // the characteristic that owns the descriptor regardless of what was read.
             BluetoothGattCharacteristic mHRMcharac = descriptor.getCharacteristic();          
             enableNotification(true, mHRMcharac);
        }
    
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) 
        {
            // On a failed discovery nothing further happens, so no notifications are set up for
            // this connection.
            if (status == BluetoothGatt.GATT_SUCCESS)
            {
                enableHRNotification(mBluetoothGatt);
            }
            else
            {
                Log.w(TAG, "onServicesDiscovered received: " + status);
            }
        }
        
        // Within this class only getBatteryLevel issues characteristic reads, so every successful
        // read is treated as the battery level.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) 
        {
            Log.i(TAG, "onCharacteristicRead status"+status);
            int battery;
            
            // A status of 0 is GATT_SUCCESS. Failed reads send no broadcast.
            if (status == 0){
                // The first byte is read as unsigned (0–255) and broadcast as "battery", limited
                // to this app's package.
                battery = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                
                Intent bat_intent = new Intent("android.intent.action.ACTION_POLAR_BATTERY");
                Bundle bat = new Bundle();
                bat.putInt("battery", battery); 
                bat_intent.putExtras(bat);
                if(mContext!=null){
                    bat_intent.setPackage(mContext.getPackageName());
                    mContext.sendBroadcast(bat_intent);
                }
                
            }
                
        }
    
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) 
        {
            Log.i(TAG, "onCharacteristicChanged");
            // Byte 0 holds the flags, and the heart rate starts at offset 1 in either width. Bytes
            // {0x00, 0x48} give 72, and bytes {0x01, 0x48, 0x00} also give 72, because getIntValue
            // reads UINT16 little-endian.
            byte flag = characteristic.getValue()[0];
            int hrmval = 0;
            if (isHeartRateInUINT16(flag)) {
                Log.d(TAG, "HeartRateInUINT16");
                hrmval  = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 1);
        
            } else {
                Log.d(TAG, "HeartRateInUINT8");
                hrmval  = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1);
            }

            Log.i(TAG, "checking eeval and rr int");

            // This action string equals BleSdkUtils.ACTION_COM_HEART_RATE. setPackage below limits
            // delivery to this app's own receivers.
            Intent hrmIntent = new Intent("android.intent.action.ACTION_COM_HEART_RATE");
            Bundle heartData = new Bundle();
            heartData.putInt("avgbpm", hrmval);
            hrmIntent.putExtras(heartData);

            Log.i(TAG, "hrmval==========="+hrmval);
            if (mContext != null) {
                hrmIntent.setPackage(mContext.getPackageName());
                mContext.sendBroadcast(hrmIntent);
            }
        }
    
    };

    @Override
    public void onScanTimeout() {
        scanLeDevice(false);
    }


    /**
     * The mScanStatus check makes repeated calls with the same value no-ops, so the callback is
     * not registered twice and the timeout is not posted twice. Stopping also cancels the pending
     * timeout.
     */
    private void scanLeDevice(boolean enable) {

        Log.i(TAG, "scanLeDevice() enable ->" + enable);

        if (mScanStatus == enable) return;
        mScanStatus = enable;

    if (mBluetoothAdapter != null)
    {
        if (enable) {
            mBluetoothAdapter.startLeScan(mLeScanCallback);
                // The scan is bounded by a 20000 ms timeout posted on the base-class handler;
                // onScanTimeout stops the scan.
                mHandler.postDelayed(mScanTimeout, 20000);
        } else {
            mHandler.removeCallbacks(mScanTimeout);
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }
    else
    {
            Log.e(TAG, "scanLeDevice() enable ->" + enable +"mBluetoothAdapter is null!!");
    }
        
    }

    
    @Override
    public boolean onConnect(String addr) {

        Log.i(TAG, "onConnect() addr"+addr);

        scanLeDevice(false);
        
            scanLeDevice(true);

    return true;
    }

    @Override
    public boolean onDisconnect() {
        Log.i(TAG, "onDisconnect() state::"+mConState);        
        
            scanLeDevice(false);
                
        if (mBluetoothGatt != null) {
            // When connected with the heart-rate service present, the disable write goes out
            // first, and onDescriptorWrite performs the disconnect. A pending or service-less
            // connection is disconnected directly, and onConnectionStateChange then closes the
            // GATT. Any other state closes it at once.
            if (mConState == ConnState.Connected && mBluetoothGatt.getService(HRP_SERVICE) != null) {
                mConState = ConnState.Disconnecting;
                disableHRNotification(mBluetoothGatt);
            }
            else if (mConState == ConnState.Connecting || mConState == ConnState.Connected)
            {
                mConState = ConnState.Disconnecting;
                mBluetoothGatt.disconnect();
            }
            else
            {
                mBluetoothGatt.close();
                mBluetoothGatt = null;                
            }
        }

        return true;
    }
    
    /**
     * This method release a GATT client resources.
     */
    @Override
    public boolean onClose() {
        Log.i(TAG, "onClose() state::"+mConState);
        if (mBluetoothGatt != null) {
            // A connected GATT with discovered services goes through the disable path; any other
            // state other than Disconnected disconnects directly. The close then follows the
            // disconnect.
            if (mConState != ConnState.Disconnected) {
                // Computed before mConState is overwritten, because the check needs the Connected
                // state that the next line replaces.
                boolean discovered = (mConState == ConnState.Connected)
                        && (mBluetoothGatt.getService(HRP_SERVICE) != null);
                mConState = ConnState.Disconnecting;
                if (discovered) {
                    disableHRNotification(mBluetoothGatt);
                } else {
                    mBluetoothGatt.disconnect();
                }
            } else {
                // With the state already Disconnected, there is no connection left to end, so the
                // GATT is released straight away.
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.close();
                }
                mBluetoothGatt = null;
            }
        }
        return true;
    }

    @Override
    public boolean onOpen() {
        
            if (mBluetoothManager == null) {
                mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
                if (mBluetoothManager == null) {
                    Log.e(TAG, "Unable to initialize BluetoothManager.");
                }
            }
        
            if (mBluetoothAdapter == null) {
                mBluetoothAdapter = mBluetoothManager.getAdapter();
                    Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            }
        

        mConState = ConnState.Disconnected;
        return true;
    }
    

    /**
     * These are the standard Bluetooth SIG UUIDs for the Heart Rate service, the Heart Rate
     * Measurement characteristic and the Client Characteristic Configuration descriptor.
     */
    final public static UUID HRP_SERVICE = UUID.fromString("0000180D-0000-1000-8000-00805f9b34fb");
    final public static UUID HEART_RATE_MEASUREMENT_CHARAC = UUID.fromString("00002A37-0000-1000-8000-00805f9b34fb");
    final public static UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"); 
    
    /**
     * Single-bit masks, bit 0 through bit 7.
     */
    public static final int  FIRST_BITMASK                    = 0x01;
    public static final int  SECOND_BITMASK                    = 0x02;
    public static final int  THIRD_BITMASK                    = 0x04;
    public static final int  FOURTH_BITMASK                    = 0x08;
    public static final int  FIFTH_BITMASK                    = 0x10;
    public static final int SIXTH_BITMASK=0x20;
    public static final int SEVENTH_BITMASK=0x40;
    public static final int EIGTH_BITMASK=0x80;
    
    public static final int RESET_ENERGY_EXPANDED   = 0x01;
    
    public static final int GATT_DEVICE_FOUND_MSG        = 5; 
    
    public static final int LIMITED_AND_GENERAL_DISC_MASK   = 0x03;
    public static final int ADV_DATA_FLAG                   = 0x01;
    
    /**
     * Message codes for connection, disconnection, the end of subscription, and received data.
     */
    public static final int HRP_CONNECT_MSG                 = 1;     //MSG for connection
    public static final int HRP_DISCONNECT_MSG              = 2;     //MSG for disconnection
    public static final int HRP_READY_MSG                   = 3;     //MSG for data start - subscription done
    public static final int HRP_VALUE_MSG                   = 4;     //MSG for data received
    
    public static final int DEVICE_SOURCE_SCAN              = 0;
    public static final int DEVICE_SOURCE_BONDED            = 1;
    public static final int DEVICE_SOURCE_CONNECTED         = 2;
    
    public static final String EXTRA_DEVICE = "DEVICE";
    public static final String EXTRA_RSSI = "RSSI";
    public static final String EXTRA_SOURCE = "SOURCE";
    public static final String EXTRA_ADDR = "ADDRESS";
    public static final String EXTRA_CONNECTED = "CONNECTED";
    public static final String EXTRA_STATUS = "STATUS";
    public static final String EXTRA_UUID = "UUID";
    public static final String EXTRA_VALUE = "VALUE";
    
    public static final String HRM_VALUE = "com.siso.ble.hrpservice.hrmval";
    public static final String HRM_EEVALUE = "com.siso.ble.hrpservice.eeval";
    public static final String HRM_RRVALUE = "com.siso.ble.hrpservice.rrval";
    public static final String ICDL_VALUE = "com.siso.ble.hrpservice.icdl";
    public static final String BSL_VALUE = "com.siso.ble.hrpservice.bslval";
    public static final String MANF_NAME = "com.siso.ble.hrpservice.manfname";
    public static final String SERIAL_STRING = "com.siso.ble.hrpservice.serialstring";

    
    private static final UUID Battery_Service_UUID  = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
    private static final UUID Battery_Level_UUID    = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    
    /**
     * Returns true only if the battery service and level characteristic exist and the read is
     * accepted for sending. The value arrives later in onCharacteristicRead as a broadcast. It
     * must be called while mBluetoothGatt is set and services have been discovered.
     */
    public boolean getBatteryLevel() {

        boolean rv = false;
        BluetoothGattService batService=mBluetoothGatt.getService(Battery_Service_UUID);
        if(batService!=null){
            BluetoothGattCharacteristic batLevel=batService.getCharacteristic(Battery_Level_UUID);
            if(batLevel!=null){
                rv= mBluetoothGatt.readCharacteristic(batLevel);
            }
        }
        return rv;
    }

    
}

/*
 * Connects to one heart-rate sensor by address through the vendor GATT profile proxy and turns its
 * notifications into a broadcast intent. onOpen requests the proxy, and its listener stores it in
 * mBluetoothGatt and registers mGattCallbacks. onConnect starts a scan. onScanResult connects when
 * the address matches, and the callbacks then discover services, read the measurement CCC
 * descriptor and write it to enable notifications. Each notification is parsed in
 * onCharacteristicChanged, and Device Information reads go to the listener. State lives in the
 * inherited mConState, so teardown disables notification, cancels the connection, then closes the
 * proxy.
 */
package com.lge.ble.polar;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.samsung.android.sdk.bt.gatt.BluetoothGatt;
import com.samsung.android.sdk.bt.gatt.BluetoothGattAdapter;
import com.samsung.android.sdk.bt.gatt.BluetoothGattCallback;
import com.samsung.android.sdk.bt.gatt.BluetoothGattCharacteristic;
import com.samsung.android.sdk.bt.gatt.BluetoothGattDescriptor;
import com.samsung.android.sdk.bt.gatt.BluetoothGattService;

import java.util.ArrayList;
import java.util.UUID;

@SuppressLint("NewApi")
public class BleSamsungSdkPolar extends BlePolar implements IBlePolar {
	private static String TAG = "BleSamsungSdkPolar";

    public static final int ADV_DATA_FLAG                                   = 1;

    //Polar HRP Profile definition
    public static final UUID HRP_SERVICE                                    = UUID.fromString("0000180D-0000-1000-8000-00805f9b34fb"); // Heart Rate Service
    /**
     * Device Information service that the three readUuidRead methods look up before reading their
     * characteristic.
     */
    public static final UUID DEVICE_INFORMATION                             = UUID.fromString("0000180A-0000-1000-8000-00805f9b34fb"); // Device Information Service
    public static final UUID HEART_RATE_MEASUREMENT_CHARAC                  = UUID.fromString("00002A37-0000-1000-8000-00805f9b34fb"); // Heart Rate Measurement
    /**
     * Written with the enable or disable value by setNotification; enableHRNotification reads it
     * first so that the enabling write happens from onDescriptorRead.
     */
    public static final UUID CCC                                            = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"); // Client Characteristic Configuration
    public static final UUID BODY_SENSOR_LOCATION                           = UUID.fromString("00002A38-0000-1000-8000-00805f9b34fb"); // Body Sensor Location
    public static final UUID SERIAL_NUMBER_STRING                           = UUID.fromString("00002A25-0000-1000-8000-00805f9b34fb"); // Serial Number String
    public static final UUID MANUFATURE_NAME_STRING                         = UUID.fromString("00002A29-0000-1000-8000-00805f9b34fb"); // Manufacture Name String
    public static final UUID ICDL                                           = UUID.fromString("00002A2A-0000-1000-8000-00805f9b34fb"); // IEEE 11073-20601 Regulatory Certification Data List
    public static final UUID HEARTRATE_CONTROL_POINT                        = UUID.fromString("00002A39-0000-1000-8000-00805f9b34fb"); // Heart rate control point

    /**
     * Single byte that resetEnergyExpended writes to the Heart Rate Control Point; under the
     * standard Heart Rate Service, value 1 resets the accumulated energy expended.
     */
    public static final int RESET_ENERGY_EXPANDED                		    = 1;

    /**
     * Bundle keys: HRM_VALUE and HRM_RRVALUE go into the heart-rate broadcast, while BSL_VALUE,
     * SERIAL_STRING, MANF_NAME and ICDL_VALUE go into the intent handed to mHRMEvent from
     * onCharacteristicRead.
     */
    public final static String HRM_VALUE                                    = "com.siso.ble.hrpservice.hrmval";
    public final static String BSL_VALUE                                    = "com.siso.ble.hrpservice.bslval";
    public final static String SERIAL_STRING                                = "com.siso.ble.hrpservice.serialstring";
    public final static String MANF_NAME                                    = "com.siso.ble.hrpservice.manfname";
    public final static String ICDL_VALUE                                   = "com.siso.ble.hrpservice.icdl";
    public final static String HRM_EEVALUE                                  = "com.siso.ble.hrpservice.eeval";
    public final static String HRM_RRVALUE                                  = "com.siso.ble.hrpservice.rrval";

    private BluetoothAdapter mBtAdapter                                     = null;
    private BluetoothDevice mBtDevice;
    /**
     * Profile proxy set in onServiceConnected and cleared on disconnect or service loss; once it
     * is null, onOpen must run again before another connection can be made.
     */
    public BluetoothGatt mBluetoothGatt                                     = null;
    /**
     * Set true when enableHRNotification starts the enable sequence; nothing in this class sets it
     * back to false.
     */
    public boolean isNoti = false;

    //Message notation
    public static final  int HRP_CONNECT_MSG                                = 1;
    public static final  int HRP_DISCONNECT_MSG                             = 2;
    public static final  int HRP_READY_MSG                                  = 3;
    public static final  int HRP_VALUE_MSG                                  = 4;
    public static final  int GATT_DEVICE_FOUND_MSG                          = 5;

    // Extras
    public static final String EXTRA_DEVICE                                 = "DEVICE";
    public static final String EXTRA_RSSI                                   = "RSSI";
    public static final String EXTRA_ADDR                                   = "ADDRESS";
    public static final String EXTRA_STATUS                                 = "STATUS";
    public static final String EXTRA_CONNECTED                              = "CONNECTED";
    public static final String EXTRA_UUID                                   = "UUID";
    public static final String EXTRA_VALUE                                  = "VALUE";

    public static final String EXTRA_SOURCE                                 = "SOURCE";
    public static final int DEVICE_SOURCE_SCAN                              = 0;
    public static final int DEVICE_SOURCE_BONDED                            = 1;
    public static final int DEVICE_SOURCE_CONNECTED                         = 2;

    //Bit maps
    public static final int FIRST_BITMASK                                   = 0x01;
    public static final int SECOND_BITMASK                                  = 0x02;
    public static final int THIRD_BITMASK                                   = 0x04;
    public static final int FOURTH_BITMASK                                  = 0x08;
    public static final int FIFTH_BITMASK                                   = 0x10;
    public static final int SIXTH_BITMASK                                   = 0x20;
    public static final int SEVENTH_BITMASK                                 = 0x40;
    public static final int EIGTH_BITMASK                                   = 0x80;
    public static final int LIMITED_AND_GENERAL_DISC_MASK                   = (0x02 | 0x01 );


    /**
     * Same service as DEVICE_INFORMATION; used with FIRMWARE_REVISON_UUID only by the dummy read,
     * whose result onCharacteristicRead drops.
     */
    public static final UUID DIS_UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public static final UUID FIRMWARE_REVISON_UUID = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");

    /**
     * Used to request the proxy in onOpen and to send the heart-rate broadcast; the broadcast is
     * skipped when it is null.
     */
    private Context mContext;

    //////////////////////////////////////////////////////////////////////////////////////////////
    //
    // public Interface definition
    //
    //////////////////////////////////////////////////////////////////////////////////////////////

    public BleSamsungSdkPolar(Context context, OnHRMEventListener HrmEventListener, String addr) {
        // Only stores the inputs; no Bluetooth work happens until onOpen requests the proxy.
        mContext = context;
        mHRMEvent = HrmEventListener;
        // May be null here; onConnect replaces it, and onScanResult ignores every result while it
        // is null or empty.
        mDevAddr = addr;
    }

    @Override
    public void onScanTimeout() {
        // Ends the scan through scanDevice so the pending timeout and the scan state are cleared
        // together.
        scanDevice(false);
    }

    public void scanDevice(boolean status) {
        Log.d(TAG, "scanDevice() star::" + status);
        // Acts only on a real change and with a proxy present, so repeating the same value, or
        // calling before onServiceConnected, does nothing and leaves mScanStatus unchanged.
        if (mScanStatus != status && mBluetoothGatt != null) {
            mScanStatus = status;
            if (status) {
                // scan times out after 20 seconds
                mHandler.postDelayed(mScanTimeout, 20000L);
                mBluetoothGatt.startScan();
            } else {
                mHandler.removeCallbacks(mScanTimeout);
                mBluetoothGatt.stopScan();
            }
        }
    }

    /**
     * Flags bit 4 (0x10): one or more 16-bit RR intervals follow the other fields, up to the end
     * of the value.
     */
    private boolean isRRintpresent(byte flags) {

        return (flags & FIFTH_BITMASK) != 0;
    }
    /**
     * Flags bit 3 (0x08): a 16-bit energy-expended field follows the heart-rate value.
     */
    private boolean isEEpresent(byte flags) {

        return (flags & FOURTH_BITMASK) != 0;
    }
    /**
     * Flags bit 0 (0x01): the heart rate occupies bytes 1..2 instead of byte 1 alone; for flags
     * 0x18 this is false because bit 0 is clear.
     */
    private boolean isHeartRateInUINT16(byte flags) {
        Log.d(TAG, "isHeartRateInUINT16");
        return (flags & FIRST_BITMASK) != 0;
    }

    /**
     * Reads the Device Information firmware revision only to exercise the link after discovery;
     * the result is dropped in onCharacteristicRead, and a missing service or characteristic just
     * skips the read.
     */
    public void dummyReadForSecLevelCheck(BluetoothDevice device) {
        BluetoothGattService disService;
        BluetoothGattCharacteristic firmwareIdCharc;

        if (mBluetoothGatt != null && device != null) {
            disService = mBluetoothGatt.getService(device, DIS_UUID);
            if (disService != null) {
                firmwareIdCharc = disService.getCharacteristic(FIRMWARE_REVISON_UUID);
                if (firmwareIdCharc != null) {
                    mBluetoothGatt.readCharacteristic(firmwareIdCharc);
                }
            }
        }
    }

    public void disableNotification () {
        Log.d(TAG, " disableNotification");
        BluetoothGattCharacteristic mHRMcharac;
        BluetoothGattService mUHService;
        // Records whether a disabling descriptor write was actually issued, which decides whether
        // the connection is cancelled here or later in onDescriptorWrite.
        boolean written = false;

        // mBtDevice is set only by onConnect, so without an earlier onConnect nothing is written.
        if (mBtDevice != null && mBluetoothGatt != null) {
            mUHService = mBluetoothGatt.getService(mBtDevice,HRP_SERVICE);
            if (mUHService == null) {
                //fail - can't find HeartRate GATT service
                Log.e(TAG," disableUHNotification -> mUHService not found!" );
            } else {
                mHRMcharac = mUHService.getCharacteristic(HEART_RATE_MEASUREMENT_CHARAC);
                if (mHRMcharac == null) {
                    Log.e(TAG," disableUHNotification -> READ_UUID charateristic not found!");
                } else {
                    written = setNotification(false, mHRMcharac);
                }
            }
        } else {
            Log.e(TAG,"disableNotification() mBtDevice is null !" );
        }
        // With no write issued, onDescriptorWrite will never arrive to cancel the link, so during
        // Disconnecting or Destory the connection is cancelled here directly; in other states
        // nothing more happens.
        if (!written && mBtDevice != null && mBluetoothGatt != null
                && (mConState == ConnState.Disconnecting || mConState == ConnState.Destory)) {
            mBluetoothGatt.cancelConnection(mBtDevice);
        }

    }

    /**
     * Enables local delivery first, then writes the CCC descriptor. Returns the writeDescriptor
     * result, so true means a write was issued and onDescriptorWrite should follow; false covers a
     * null proxy, a refused setCharacteristicNotification or a missing CCC.
     */
    public boolean setNotification(boolean enable, BluetoothGattCharacteristic characteristic) {
        boolean error = false;
        BluetoothGattDescriptor clientConfig;

        Log.i(TAG, "setNotification() enable:: " + enable);
        if (mBluetoothGatt != null) {
            if (!mBluetoothGatt.setCharacteristicNotification(characteristic, enable)) {
                Log.i(TAG, "setCharacteristicNotification false ");

            } else {
                clientConfig = characteristic.getDescriptor(CCC);
                if (clientConfig == null) {
                    //clientConfig for notification was not found
                    Log.i(TAG, "clientConfig is null");
                } else {
                    // This choice sets the CCC payload; under the standard the enable value is
                    // 0x01 0x00 and the disable value is 0x00 0x00.
                    if (enable) {
                        Log.i(TAG, "enable notification");
                        clientConfig
                                .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    } else {
                        Log.i(TAG, "disable notification");
                        clientConfig
                                .setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                    }
                    // write descriptor
                    error = mBluetoothGatt.writeDescriptor(clientConfig);
                }
            }
        } else {
            Log.e(TAG,"setNotification() mBluetoothGatt is null !" );
        }
        return error;
    }


	/*
	 * Heart Rate Profile Services Characteristics APIs
	 */

    public void getBodySensorLoc(BluetoothDevice device) {
        // Issues an asynchronous read whose value arrives in onCharacteristicRead and reaches
        // mHRMEvent as raw bytes under BSL_VALUE; mBluetoothGatt is used without a null check, so
        // an open proxy is a precondition.
        Log.i(TAG, "getBodySensorLoc");
        BluetoothGattService mHRP;
        BluetoothGattCharacteristic mBSLcharac;
        //Find the service on device
        mHRP = mBluetoothGatt.getService(device, HRP_SERVICE);
        if (mHRP == null) {
            Log.e(TAG , "getBodySensorLoc: mHRP = null");
        } else {
            mBSLcharac = mHRP.getCharacteristic(BODY_SENSOR_LOCATION);
            if (mBSLcharac == null) {
                Log.e(TAG , "getBodySensorLoc: mBSLcharac = null");
            } else {
                mBluetoothGatt.readCharacteristic(mBSLcharac);
            }
        }
    }
    /**
     * Starts the two-step enable: the CCC descriptor is read here, and onDescriptorRead then calls
     * setNotification(true) with the owning characteristic. Called from onServicesDiscovered; a
     * missing service, characteristic or descriptor, or a refused read, only logs and leaves
     * notifications off.
     */
    public void enableHRNotification(BluetoothDevice device) {
        Log.i(TAG, "enableHRNotification ");
        // Set before the lookups, so it becomes true even when the service or descriptor is
        // missing.
        isNoti = true;
        BluetoothGattService mHRP;
        BluetoothGattCharacteristic mHRMcharac;
        BluetoothGattDescriptor mHRMccc;
        //Find the service on device
        mHRP = mBluetoothGatt.getService(device,HRP_SERVICE);

        if (mHRP == null) {
            //fail - can't find HeartRate GATT service
            Log.e(TAG,"HRP service not found!" );
        } else {
            mHRMcharac = mHRP.getCharacteristic(HEART_RATE_MEASUREMENT_CHARAC);
            if (mHRMcharac == null) {
                Log.e(TAG,"HEART RATE MEASUREMENT charateristic not found!");
            } else {
                mHRMccc = mHRMcharac.getDescriptor(CCC);
                if (mHRMccc == null) {
                    Log.e(TAG,"CCC for HEART RATE MEASUREMENT charateristic not found!");
                } else {
                    // notification is enabled once the descriptor read completes
                    if (!mBluetoothGatt.readDescriptor(mHRMccc)) {
                        Log.e(TAG, "readDescriptor() is failed");
                    }
                }
            }
        }

    }

    /**
     * Writes the single byte RESET_ENERGY_EXPANDED to the control point; no write-completion
     * callback is handled in this class, and an open proxy is required as in the other readers.
     */
    public void resetEnergyExpended(BluetoothDevice device) {
        Log.i(TAG, "ResetEnergyExpended ");
        BluetoothGattService mHRP;
        BluetoothGattCharacteristic mHRCPcharac;
        //Find the service on device
        mHRP = mBluetoothGatt.getService(device,HRP_SERVICE);

        if (mHRP == null) {
            //fail - can't find HeartRate GATT service
            Log.e(TAG,"HRP service not found!" );
        } else {
            mHRCPcharac = mHRP.getCharacteristic(HEARTRATE_CONTROL_POINT);
            if (mHRCPcharac == null) {
                Log.e(TAG,"HEART RATE Copntrol Point charateristic not found!");
            } else {
                final byte[] value = new byte[1];
                value [0] = RESET_ENERGY_EXPANDED;
                mHRCPcharac.setValue(value);
                mBluetoothGatt.writeCharacteristic(mHRCPcharac);
            }
        }
    }

	/*
	 * Heart Rate Profile Device Information Service Characteristics APIs
	 */

    public void readUuidRead25(BluetoothDevice device) {
        Log.i(TAG , "read 0x2A25 uuid charachteristic");
        BluetoothGattService mDI;
        BluetoothGattCharacteristic mSNS;

        mDI= mBluetoothGatt.getService(device,DEVICE_INFORMATION);
        if (mDI == null) {
            Log.e(TAG,"Device Information Service Not Found!!!");
        } else {
            mSNS = mDI.getCharacteristic(SERIAL_NUMBER_STRING);
            if (mSNS == null) {
                Log.e(TAG, "Serial Number String Characteristic Not Found!!!");
            } else {
                mBluetoothGatt.readCharacteristic(mSNS);
            }
        }
    }

    /**
     * Reads the manufacturer name; unlike the serial number, it is forwarded as raw bytes under
     * MANF_NAME.
     */
    public void readUuidRead29(BluetoothDevice device) {
        Log.i(TAG , "read 0x2A29 uuid charachteristic");
        BluetoothGattService mDI;
        BluetoothGattCharacteristic mMNS;
        mDI = mBluetoothGatt.getService(device,DEVICE_INFORMATION);
        if (mDI == null) {
            Log.e(TAG,"Device Information Service Not Found!!!");
        } else {
            mMNS = mDI.getCharacteristic(MANUFATURE_NAME_STRING);
            if (mMNS ==  null) {
                Log.e(TAG, "Manufacture Name String Characteristic Not Found!!!");
            } else {
                mBluetoothGatt.readCharacteristic(mMNS);
            }
        }
    }

    /**
     * Reads the IEEE 11073-20601 certification data list, which is forwarded as raw bytes under
     * ICDL_VALUE.
     */
    public void readUuidRead2A(BluetoothDevice device) {
        Log.i(TAG,"read 0x2A2A uuid charachteristic");
        BluetoothGattService mDI;
        BluetoothGattCharacteristic mICDL;
        mDI = mBluetoothGatt.getService(device,DEVICE_INFORMATION);
        if (mDI == null) {
            Log.e(TAG,"Device Information Service Not Found!!!");
        } else {
            mICDL = mDI.getCharacteristic(ICDL);
            if(mICDL ==  null) {
                Log.e(TAG,"IEEE Characteristic data string Not Found!!!");
            } else {
                mBluetoothGatt.readCharacteristic(mICDL);
            }
        }
    }

    /**
     * Records the target and starts a scan; the connection itself is made in onScanResult once an
     * advertisement from this address is seen. Returns true even when the proxy is not ready and
     * scanDevice does nothing.
     */
    @Override
    public boolean onConnect(String addr) {
        Log.i(TAG, "onConnect() +addr::" + addr);
        mDevAddr = addr;
        // getRemoteDevice throws IllegalArgumentException for a malformed address string, so the
        // caller must pass a valid colon-separated address.
        mBtDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(addr);
        scanDevice(true);
        return true;
    }

    @Override
    public boolean onDisconnect() {
        Log.i(TAG, "onDisconnect()");
        // Stops any scan first so onScanResult cannot start a new connect during teardown.
        scanDevice(false);
        // Connected: disabling notification leads to cancelConnection, from onDescriptorWrite or
        // directly in disableNotification when no write is issued, and the proxy is then released
        // in onConnectionStateChange.
        if (mConState == ConnState.Connected) {
            if (mBluetoothGatt != null) {
                mConState = ConnState.Disconnecting;
                disableNotification();
            }
        } else if (mConState == ConnState.Connecting) {
            // Connecting: no notification is set up yet, so only the pending connect is cancelled.
            if(mBluetoothGatt != null && mBtDevice != null) {
                mBluetoothGatt.cancelConnection(mBtDevice);
            }
        } else {
            // Any other state, such as Disconnected: the proxy is released here as well, so onOpen
            // must run before reconnecting.
            if (mBluetoothGatt != null && mBtDevice != null) {
                mBluetoothGatt.cancelConnection(mBtDevice);
                BluetoothGattAdapter.closeProfileProxy(7, mBluetoothGatt);
                mBluetoothGatt.unregisterApp();
                mBluetoothGatt = null;
            }
        }
        return true;
    }

    @Override
   public boolean onClose() {
        Log.i(TAG, "onClose()");
       // Destory is set before disableNotification so that the cancel path, in disableNotification
       // or onDescriptorWrite, treats this as teardown.
       if (mConState != ConnState.Disconnected) {
           // A pending connect is cancelled first, since no CCC has been written yet.
           if (mConState == ConnState.Connecting && mBluetoothGatt != null && mBtDevice != null) {
               mBluetoothGatt.cancelConnection(mBtDevice);
           }
           mConState = ConnState.Destory;
           disableNotification();
       } else {
           // Already Disconnected: there is no link to tear down, so only the proxy is released.
           if (mBluetoothGatt != null) {
               BluetoothGattAdapter.closeProfileProxy(7, mBluetoothGatt);
               mBluetoothGatt = null;
           }
       }
        return true;
   }

    @Override
    public boolean onOpen() {
        Log.i(TAG, "onOpen()");
        // The proxy arrives asynchronously in mProfileServiceListener, so mBluetoothGatt stays
        // null, and scanDevice and onConnect have no effect, until onServiceConnected runs.
        if (mBluetoothGatt == null) {
            Log.i(TAG, "onOpen():: proxy create");
            BluetoothGattAdapter.getProfileProxy(mContext, mProfileServiceListener, 7);
        } else {
            Log.i(TAG, "onOpen():: mBluetoothGatt is not null");
        }
        // Resets to Disconnected even when a proxy already exists, which is the state onScanResult
        // needs before it starts a connect.
        mConState = ConnState.Disconnected;
        return true;
    }
    //////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Implement profile listener interface
    //
    //////////////////////////////////////////////////////////////////////////////////////////////

    private BluetoothProfile.ServiceListener mProfileServiceListener = new BluetoothProfile.ServiceListener() {
        // Handles only profile 7, the same id passed to getProfileProxy; registering
        // mGattCallbacks here is what routes scan and connection events to this object.
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile == 7) {
                Log.i(TAG, "onServiceConnected()");
                mBluetoothGatt = (BluetoothGatt) proxy;
                mBluetoothGatt.registerApp(mGattCallbacks);
            }

        }

        @Override
        public void onServiceDisconnected(int profile) {
            // Reports Disconnected before dropping the proxy; the null check makes a repeated call
            // harmless.
            if (profile == 7) {
                Log.i(TAG, "onServiceDisconnected()");
                if (mBluetoothGatt != null) {
                    setConnectStatus(ConnState.Disconnected);
                    mBluetoothGatt.unregisterApp();
                    mBluetoothGatt = null;
                }
            }
        }
    };

    /**
     * All asynchronous results from the proxy arrive here and drive the state kept in mConState.
     */
    private BluetoothGattCallback mGattCallbacks = new BluetoothGattCallback() {


        @Override
        public void onScanResult(BluetoothDevice device, int rssi, byte[] advertisement) {
            Log.d(TAG, "onScanResult() - device=" + device + ", rssi=" + rssi+"mDevAddr"+mDevAddr);
            // Ignored without a target address or when no scan is active, so results arriving
            // after stopScan do nothing.
            if (mDevAddr != null && !mDevAddr.equals("")) {
                if (mScanStatus) {
                    Log.d(TAG, "onScanResult() - connState="+mConState+", rssi=" + rssi);
                    if (mDevAddr.equals(device.getAddress())) {
                        // Only Disconnected starts a connect. Setting Connecting before the call
                        // skips later advertisements from the same device, and
                        // onConnectionStateChange accepts STATE_CONNECTED only while Connecting.
                        // connect uses mBtDevice from onConnect, not the scanned device object.
                        if (mConState == ConnState.Disconnected && mBluetoothGatt !=null) {
                            mConState = ConnState.Connecting;
                            scanDevice(false);
                            Log.i(TAG,"try connect");
                            mBluetoothGatt.connect(mBtDevice, false);
                        }
                    }
                }
            }
        }

        @Override
        public void onConnectionStateChange(final BluetoothDevice device, int status, int newState) {
            Log.d(TAG, "onConnectionStateChange (" + device.getAddress() + ")status" + newState);
            if (mBluetoothGatt != null) {
                Log.i(TAG, "onConnectionStateChange() status::" + mConState);
                // STATE_CONNECTED counts only while Connecting, so an unexpected connect event
                // keeps the current state; discovery results arrive in onServicesDiscovered.
                if (newState == BluetoothGatt.STATE_CONNECTED) {
                    if(mConState == ConnState.Connecting) {
                        mConState = ConnState.Connected;
                        mBluetoothGatt.discoverServices(device);
                    }
                } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                    // A disconnect releases the proxy and unregisters the callbacks, so every new
                    // session needs onOpen first.
                    BluetoothGattAdapter.closeProfileProxy(7, mBluetoothGatt);
                    mBluetoothGatt.unregisterApp();
                    mBluetoothGatt = null;
                    mConState = ConnState.Disconnected;
                }
                // The listener receives the resulting state on every event, including unchanged
                // ones.
                setConnectStatus(mConState);
            } else {
                // With no proxy the event is reported as Disconnected whatever newState says.
                setConnectStatus(ConnState.Disconnected);
            }
        }

        @Override
        public void onServicesDiscovered(final BluetoothDevice device, int status) {
            Log.i(TAG, "onServiceDiscovered() status::" + status);
            // Status 0 is success; the notification enable is issued before the dummy read, and on
            // failure nothing is enabled and the link stays up without data.
            if (status == 0) {
                enableHRNotification(device);
                dummyReadForSecLevelCheck(device);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
            int ee;
            int hrmval;
            Log.i(TAG, "onCharacteristicChanged");

            // Offsets follow the Heart Rate Measurement layout: flags at 0, heart rate at 1 in one
            // or two bytes, an optional 16-bit energy expended, then 16-bit RR intervals to the
            // end.
            ArrayList<Integer> rrinterval = new ArrayList<Integer>();

            //Check the flags in the first byte to see if the heart rate is UINT16 instead of UINT8
            //heart rate value will always be right after the first byte
            int addoffest = 1;
            int rrIntOffset; //variable for rr intervals offset
            // As the inline comments say, 18 and 17 are the UINT16 and UINT8 format codes for
            // getIntValue; formatrr stays UINT16 for every RR value.
            int format = 18;          //Format is UINT16
            int formatrr = 18;
            int len = characteristic.getValue().length;
            // Example: flags 0x00 with byte 1 = 72 gives hrmval 72; flags 0x01 with bytes 1..2 =
            // 0x2C 0x01 gives 300, since the standard field is little-endian.
            if(isHeartRateInUINT16(characteristic.getValue()[0])) {
                Log.d(TAG,"HeartRateInUINT16");
                format = 18; //Format is UINT16
                addoffest = 1;
                hrmval = characteristic.getIntValue(format,addoffest);
                }else {
                Log.d(TAG,"HeartRateInUINT8");
                format = 17; //format is UINT8
                addoffest = 1;
                hrmval = characteristic.getIntValue(format,addoffest);
            }

            Log.i(TAG, "checking eeval and rr int");
            // Energy expended follows the heart rate directly, so its offset is 3 after a 16-bit
            // rate and 2 after an 8-bit one, and the RR intervals start two bytes after it.
            if (isEEpresent(characteristic.getValue()[0])) {
                if(isHeartRateInUINT16(characteristic.getValue()[0])) {
                    format = 18;
                    addoffest = 3;  //offset is 3
                    ee = characteristic.getIntValue(format,addoffest);
                    if (isRRintpresent(characteristic.getValue()[0])) {
                        for (int i = 5; i < len; i += 2){
                            rrIntOffset = characteristic.getIntValue(formatrr,i);
                            rrinterval.add(rrIntOffset);
                        }
                    }

                }else {
                    format = 18;    //format is UINT16
                    addoffest = 2;  //since heart rate is UINT8, EE is present after 1byte
                    ee = characteristic.getIntValue(format,addoffest);
                    if (isRRintpresent(characteristic.getValue()[0])) {
                        // Example: flags 0x18 and length 8 give heart rate at 1, energy expended
                        // at 2..3, and RR intervals read at offsets 4 and 6, so the list gets two
                        // entries.
                        for (int i = 4; i < len; i += 2){
                            rrIntOffset = characteristic.getIntValue(formatrr,i);
                            rrinterval.add(rrIntOffset);
                        }
                    }
                }


            } else {
                    // Without energy expended, RR intervals start right after the heart rate, at
                    // offset 3 for a 16-bit rate and 2 for an 8-bit one; for example, flags 0x10
                    // with length 6 yields RR values at offsets 2 and 4.
                    if (isHeartRateInUINT16(characteristic.getValue()[0])) {
                        if (isRRintpresent(characteristic.getValue()[0])) {
                            for (int i = 3; i < len; i += 2){
                                rrIntOffset = characteristic.getIntValue(formatrr,i);
                                rrinterval.add(rrIntOffset);
                            }
                        }

                    } else {
                        if (isRRintpresent(characteristic.getValue()[0])) {
                            for (int i = 2; i < len; i += 2){
                                rrIntOffset = characteristic.getIntValue(formatrr,i);
                                rrinterval.add(rrIntOffset);
                            }
                        }
                }
            }

            //Broadcast the heart rate value and the RR intervals
            Intent hrmIntent = new Intent("android.intent.action.ACTION_COM_HEART_RATE");
            // The same heart rate goes under HRM_VALUE and under the literal key avgbpm; the RR
            // list is empty when flag bit 4 is clear.
            Bundle args = new Bundle();
            args.putInt(HRM_VALUE, hrmval);
            args.putInt("avgbpm", hrmval);
            args.putIntegerArrayList(HRM_RRVALUE, rrinterval);

            hrmIntent.putExtras(args);
            // The measurement goes out as a broadcast on the action string above, not through
            // mHRMEvent, so receivers must register for that action.
            if (mContext != null) {
                mContext.sendBroadcast(hrmIntent);
            }
        }




        @Override
        public void onCharacteristicRead(BluetoothGattCharacteristic charac, int status) {
            UUID charUuid = charac.getUuid();
            // Only dummyReadForSecLevelCheck reads the firmware revision, so its result is dropped
            // here; every other read becomes an intent for mHRMEvent.
            if (!charUuid.equals(FIRMWARE_REVISON_UUID)) {
                Bundle mBundle = new Bundle();
                Log.i(TAG,"onCharacteristicRead");

                // At most one of these keys matches, so the bundle holds one value; a read of any
                // other characteristic still sends an intent with an empty bundle.
                if (charUuid.equals(BODY_SENSOR_LOCATION))
                {
                    mBundle.putByteArray(BSL_VALUE, charac.getValue());
                }
                if (charUuid.equals(SERIAL_NUMBER_STRING))
                {
                    mBundle.putString(SERIAL_STRING, charac.getStringValue(0));
                }
                if (charUuid.equals(MANUFATURE_NAME_STRING))
                {
                    mBundle.putByteArray(MANF_NAME, charac.getValue());
                }
                if (charUuid.equals(ICDL))
                {
                    mBundle.putByteArray(ICDL_VALUE, charac.getValue());
                }
                Intent result = new Intent();
                result.putExtras(mBundle);
                if (mHRMEvent != null) {
                    mHRMEvent.onReceiveHRMEventData(result);
                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGattDescriptor descriptor, int status) {
            Log.d(TAG, "mGattCallback:: onDescriptorWrite () status ->"+ status +"      conn State::" + mConState);
            // Completes teardown: after the disabling write from disableNotification,
            // Disconnecting or Destory cancels the connection, while the enabling write during
            // setup arrives in other states and does nothing.
            if (mBluetoothGatt != null && mBtDevice != null) {
                if (mConState == ConnState.Disconnecting || mConState == ConnState.Destory) {
                    mBluetoothGatt.cancelConnection(mBtDevice);
                }
            } else {
                Log.d(TAG, "onDescriptorWrite () mBluetoothGatt != null && mBtDevice != null");
            }


        }
        @Override
        public void onDescriptorRead(BluetoothGattDescriptor descriptor,
                int status) {
            Log.i(TAG, "onDescriptorRead");
            // Second step of enableHRNotification: the value that was read is not inspected, and
            // the owning characteristic goes to setNotification(true), whose write then ends in
            // onDescriptorWrite.
            BluetoothGattCharacteristic mHRMcharac = descriptor.getCharacteristic();

            setNotification(true, mHRMcharac);

        }
    };
}
